package com.tridium.platform;

import javax.baja.nav.BINavNode;

/**
 * BSessionNavNode is a nav child that a factory adds under a daemon session.
 */
public interface BSessionNavNode
  extends BINavNode
{
}
