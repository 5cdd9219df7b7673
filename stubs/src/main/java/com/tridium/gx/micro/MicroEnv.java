// Stand-in for the host framework: the environment of the micro (embedded) graphics, which makes font peers.
package com.tridium.gx.micro;

import javax.baja.gx.BFont;

public class MicroEnv
{
  public MicroFontPeer makeFontPeer(BFont font) { return new MicroFontPeer(font); }
}
