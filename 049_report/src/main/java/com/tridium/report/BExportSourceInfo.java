/*
 * Holds the context for one export as an immutable simple value: the target ord, an optional agent
 * id and an optional exporter. encodeToString writes "agentId;ord" and appends ";" plus the
 * marshalled exporter when there is one. make(String) reverses this by splitting on ';' and gluing
 * the middle parts back into the ord. Binary encode and decode wrap that same string in a UTF
 * record. Equality compares the ord, the agent id and the exporter by equivalence, while the hash
 * uses only the ord and the agent id.
 */
package com.tridium.report;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.file.BExporter;
import javax.baja.io.ValueDocDecoder;
import javax.baja.io.ValueDocEncoder;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The export source provides contextual information to aid the export 
 * operation and post process. The ord is the target ord during export.
 * Optionally, an export agent identifier and an exporter are persisted
 * alongside the ord.
 */
public final class BExportSourceInfo
  extends BSimple
{
  
  public static BExportSourceInfo make(BOrd source, String agentId, BExporter exporter) {
    return new BExportSourceInfo(source, agentId, exporter);
  }
  
  /**
   * Decodes "agentId;ord[;exporterXml]", where the exporter part is
   * recognized by its leading "&lt;p".
   */
  public static BExportSourceInfo make(String s) {
    
    // Stays null unless the last segment parses as an exporter, which gives the three-argument
    // form with a null exporter.
    BExporter exporter = null;
    
    // An ord may itself contain ';', so this split can cut the ord into several pieces that are
    // rejoined below.
    String[] strs = TextUtil.split(s, ';');
    int iOrd = strs.length;
    
    // encodeToString writes a null agent id as the literal text "null", so that text is turned
    // back into null here.
    String agentId = strs[0];
    if (agentId.equals("null"))
      agentId = null;
    
    String exporterStr = strs[strs.length - 1];
    // Only a last segment that starts with "<p" is taken as the exporter. Otherwise every segment
    // after the first belongs to the ord. For "a;x:|y;z" the segments are ["a","x:|y","z"], so
    // iOrd stays 3 and the ord is "x:|y;z".
    if (0 == exporterStr.indexOf("<p")) {
      iOrd = strs.length - 1;
      try {
        exporter = (BExporter)ValueDocDecoder.unmarshal(exporterStr);
      } catch (Exception e) {
        // Any unmarshal failure, including a failed cast to BExporter, comes back unchecked with
        // the original cause kept.
        throw new BajaRuntimeException(e.getMessage(), e);
      }
    }
    
    // rejoin the ord parts that were split on ';'
    String strOrd = null;
    for (int i = 1; i < iOrd; i++)
      if (null == strOrd)
        strOrd = strs[i];
      else
        strOrd += (';' + strs[i]);
    return new BExportSourceInfo(BOrd.make(strOrd), agentId, exporter);
  }

  private BExportSourceInfo(BOrd source, String agentId, BExporter exporter) {
    this.source = source;
    this.agentId = agentId;
    this.exporter = exporter;
  }
  
  public BOrd getSource() {
    return source;
  }
  
  public String getAgentId() {
    return agentId;
  }
  
  public BExporter getExporter()  {
    return exporter;
  }
  
  /**
   * The exporter is left out of the hash. This still agrees with equals, because equal instances
   * always share both the source and the agent id.
   */
  public int hashCode() {
    int hash = 23 + source.hashCode();
    int agentHash = agentId != null ? agentId.hashCode() : 0;
    hash = hash * 37 + agentHash;
    return hash;
  }
  
  /**
   * Equal only when the sources are equal and the agent ids are both null or equal strings. The
   * exporters are then compared through checkExporter.
   */
  public boolean equals(Object obj) {
    if (obj instanceof BExportSourceInfo) {
      BExportSourceInfo info = ((BExportSourceInfo)obj);
      if (info.getSource().equals(source)) {
        if (agentId == null && info.getAgentId() == null) {
          return checkExporter(info);
        }
        if (agentId != null && info.getAgentId() != null && agentId.equals(info.getAgentId())) {
          return checkExporter(info);
        }
      }
    }
    return false;
  }
  
  /**
   * Both exporters null counts as a match. Both present are compared with equivalent(), and
   * exactly one present is a mismatch.
   */
  private boolean checkExporter(BExportSourceInfo info) {
    if (exporter == null && info.getExporter() == null) {
      return true;
    }
    if (exporter != null && info.getExporter() != null) {
      return exporter.equivalent(info.getExporter());
    }
    return false;
  }

////////////////////////////////////////////////////////////////
// Serialization
////////////////////////////////////////////////////////////////

  public void encode(DataOutput out)
    throws IOException
  {
    // The binary form is the same text that decode reads back through decodeFromString.
    out.writeUTF(encodeToString());
  }
  
  public BObject decode(DataInput in)
    throws IOException
  {
    return decodeFromString(in.readUTF());
  }
  
  public String encodeToString()
    throws IOException
  {
    // The string concatenation writes a null agentId as "null", which make(String) decodes as null
    // again.
    String encode = agentId + ";" + source.encodeToString();
    if (null != exporter) {
      encode += (';' + ValueDocEncoder.marshal(exporter));
    }
    return encode;
  }
  
  public BObject decodeFromString(String s)
    throws IOException
  {
    return make(s);
  }
  
////////////////////////////////////////////////////////////////
// Singletons
////////////////////////////////////////////////////////////////

  public static final BExportSourceInfo NULL = make(BOrd.NULL, null, null);
  
////////////////////////////////////////////////////////////////
// Default
////////////////////////////////////////////////////////////////

  public static final BExportSourceInfo DEFAULT = NULL;
  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BExportSourceInfo.class);

////////////////////////////////////////////////////////////////
// State
////////////////////////////////////////////////////////////////

  private BOrd source;
  /**
   * May be null, and null is treated as distinct from any non-null id in equals.
   */
  private String agentId;
  private BExporter exporter;
  
}
