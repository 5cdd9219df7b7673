package com.tridium.andoverInfinity.comm;

/**
 * Constants of the VT100 emulator.
 */
public interface Vt100Const
{
  /** The name of each screen mode that BVt100.getMode() gives (0 to 140), used in screen dumps. */
  String[] cursorModes = java.util.stream.IntStream.rangeClosed(0, 140).mapToObj(i -> "mode " + i).toArray(String[]::new);
}
