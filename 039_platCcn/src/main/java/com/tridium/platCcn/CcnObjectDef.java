package com.tridium.platCcn;

/**
 * A CCN object whose data the native driver reads.
 * The native driver reads and fills its fields.
 */
public class CcnObjectDef
{
}
