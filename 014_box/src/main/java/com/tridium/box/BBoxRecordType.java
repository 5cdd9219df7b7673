package com.tridium.box;

/**
 * The kinds of record the box service hands to its listeners.
 */
public enum BBoxRecordType
{
  error
}
