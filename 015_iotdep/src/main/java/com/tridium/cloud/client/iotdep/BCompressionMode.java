/*
 * Frozen enum of the ways a message body can be compressed: None, GZip and Deflate, with ordinals
 * 0, 1 and 2. The private constructor makes these three the only values.
 */
package com.tridium.cloud.client.iotdep;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * How message bodies are compressed before they are sent.
 */
public final class BCompressionMode
  extends BFrozenEnum
{
  public static final BCompressionMode None = new BCompressionMode(0);
  public static final BCompressionMode GZip = new BCompressionMode(1);
  public static final BCompressionMode Deflate = new BCompressionMode(2);

  private BCompressionMode(int ordinal) { super(ordinal); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCompressionMode.class);
}
