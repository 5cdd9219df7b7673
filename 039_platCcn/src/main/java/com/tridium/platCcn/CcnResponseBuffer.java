package com.tridium.platCcn;

/**
 * The answer of the native CCN driver to a call.
 * The native driver reads and fills its fields.
 */
public class CcnResponseBuffer
{
}
