package com.tridium.platCcn;

/**
 * A CCN table that the native driver reads or writes.
 * The native driver reads and fills its fields.
 */
public class CcnTableDef
{
}
