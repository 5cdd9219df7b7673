package com.tridium.devkit.disassemble.pool;

/**
 * A pool entry that can be the value of a ConstantValue attribute.
 */
public abstract class ConstantValueEntry
  extends PoolEntry
{
}
