/*
 * Carries what to play as three struct properties: the source's ord, its video facets and the
 * stream's HTTP response header. Each property has a getter and a setter.
 */
package com.tridium.videoDriver.videoStream;

import javax.baja.naming.BOrd;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * What to play: the ord of the video source, its video facets and the
 * HTTP response header of the stream.
 */
public class BPlaybackParams extends BStruct
{
  /**
   * BOrd.NULL until set; the setter passes a null context to set.
   */
  public static final Property videoSourceOrd = newProperty(0, BOrd.NULL, null);
  public BOrd getVideoSourceOrd() { return (BOrd)get(videoSourceOrd); }
  public void setVideoSourceOrd(BOrd v) { set(videoSourceOrd, v, null); }

  public static final Property videoFacets = newProperty(0, BFacets.NULL, null);
  public BFacets getVideoFacets() { return (BFacets)get(videoFacets); }
  public void setVideoFacets(BFacets v) { set(videoFacets, v, null); }

  /**
   * BFacets.NULL until set, the same default as videoFacets.
   */
  public static final Property httpRspHeader = newProperty(0, BFacets.NULL, null);
  public BFacets getHttpRspHeader() { return (BFacets)get(httpRspHeader); }
  public void setHttpRspHeader(BFacets v) { set(httpRspHeader, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPlaybackParams.class);
}
