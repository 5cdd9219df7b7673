package com.tridium.eibnetIp.datatypes;

/**
 * A KNX address (group or individual) that has a 16-bit integer form.
 */
public interface EibAddress
{
  int toInteger() throws IllegalArgumentException;
}
