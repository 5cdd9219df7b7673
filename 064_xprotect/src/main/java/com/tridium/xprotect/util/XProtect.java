package com.tridium.xprotect.util;

/**
 * Base of the xprotect utility classes.
 */
public abstract class XProtect
{
}
