// Stand-in for the host framework: marks a web agent that can show collections (tables).
package com.tridium.web;

import javax.baja.sys.BInterface;

public interface BICollectionSupport extends BInterface
{
}
