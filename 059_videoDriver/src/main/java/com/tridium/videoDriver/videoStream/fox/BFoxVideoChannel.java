/*
 * A fox channel for video, named by a fixed string.
 */
package com.tridium.videoDriver.videoStream.fox;

import com.tridium.fox.sys.BFoxChannel;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The fox channel that video is tunnelled over.
 */
public class BFoxVideoChannel extends BFoxChannel
{
  public BFoxVideoChannel() {}

  /**
   * A fixed constant, the same for every instance.
   */
  public String getChannelName() { return "FoxVideoChannel"; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxVideoChannel.class);
}
