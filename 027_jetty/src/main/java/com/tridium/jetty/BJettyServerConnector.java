/*
 * Holds the int settings of one connector as properties of a struct, each with a getter and a
 * setter. acceptorThreads defaults to -1 and the other three settings default to 0.
 */
package com.tridium.jetty;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Settings of one Jetty ServerConnector. The validator of BJettyWebServer reads
 * "acceptorThreads" and "selectorThreads" by name. -1 acceptors and 0 selectors
 * leave Jetty's counts for the cores; a size of 0 keeps Jetty's default.
 */
@NiagaraProperties({
  // These names are the ones the web server's validator looks up.
  @NiagaraProperty(name = "acceptorThreads", type = "int", defaultValue = "-1"),
  @NiagaraProperty(name = "selectorThreads", type = "int", defaultValue = "0"),
  @NiagaraProperty(name = "outputBufferSize", type = "int", defaultValue = "0"),
  @NiagaraProperty(name = "outputAggregationSize", type = "int", defaultValue = "0")
})
public final class BJettyServerConnector
  extends BStruct
{
  // Each newProperty call has flags 0 and the same default as its annotation entry, so keep the
  // two in step when a default changes.
  public static final Property acceptorThreads = newProperty(0, -1, null);
  // Getters read the int slot directly, and setters write it with a null context.
  public int getAcceptorThreads() { return getInt(acceptorThreads); }
  public void setAcceptorThreads(int v) { setInt(acceptorThreads, v, null); }

  public static final Property selectorThreads = newProperty(0, 0, null);
  public int getSelectorThreads() { return getInt(selectorThreads); }
  public void setSelectorThreads(int v) { setInt(selectorThreads, v, null); }

  public static final Property outputBufferSize = newProperty(0, 0, null);
  public int getOutputBufferSize() { return getInt(outputBufferSize); }
  public void setOutputBufferSize(int v) { setInt(outputBufferSize, v, null); }

  public static final Property outputAggregationSize = newProperty(0, 0, null);
  public int getOutputAggregationSize() { return getInt(outputAggregationSize); }
  public void setOutputAggregationSize(int v) { setInt(outputAggregationSize, v, null); }

  @Override
  public Type getType() { return TYPE; }
  // The type loaded for this class, which getType returns.
  public static final Type TYPE = Sys.loadType(BJettyServerConnector.class);
}
