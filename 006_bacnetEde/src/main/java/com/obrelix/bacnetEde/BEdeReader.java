/*
 * Loads an EDE point list from configured files and exposes it as a table of BEdeRecord rows.
 * Construction resolves the file ords from a BEdeConfig, then reads the state-text and units files
 * once into in-memory lookup tables. Each cursor() call opens a fresh CSV reader over the EDE file
 * and hands it, with those tables, to an EdeCursor that parses one record per line. The columns
 * come from the BEdeRecord type, so each record property appears as a table column.
 */
package com.obrelix.bacnetEde;

import com.tridium.bql.collection.TypeColumnList;
import com.obrelix.bacnetEde.util.CSVReader;

import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.bacnet.enums.BBacnetEngineeringUnits;
import javax.baja.collection.BITable;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNotification;

@NiagaraType(
)
public
class BEdeReader
  extends BObject
  implements BITable<BEdeRecord>
{
  @Override
  public Type getType() { return TYPE; }

  /**
   * Available for use by tools.
   */
  public static final Type TYPE = Sys.loadType(BEdeReader.class);

  /**
   * Only the EDE and units ords are required. The state-texts ord is optional, and a null or empty
   * delimiter keeps the default comma.
   */
  public BEdeReader (BEdeConfig config) {
    BOrd ordEde = config.getEdePath();
    BOrd ordUnits = config.getUnitsPath();
    BOrd ordStatetexts = config.getStateTextsPath();
    String delim = config.getDelimiter();
    
    try {
      // This is not an UnresolvedException, so it escapes the catch below and fails construction.
      if (null == ordEde || ordEde == BOrd.DEFAULT || null == ordUnits || ordUnits == BOrd.DEFAULT)
        throw new BajaRuntimeException("Invalid File Path. File Path needed for target EDE file.");
      
      edeCsv = (BIFile) ordEde.get();
      unitsCsv = (BIFile) ordUnits.get();
      
      if (null != ordStatetexts && ordStatetexts != BOrd.DEFAULT) {
        stateTextsCsv = (BIFile) ordStatetexts.get();
      }
  
      // Only the first character is used, so a delimiter of ";x" acts as ';'.
      if (null != delim && !delim.isEmpty()) {
        delimiter = delim.charAt(0);
      }
    } catch (UnresolvedException ue) {
      BNotification note = new BNotification();
      note.add("title", BString.make("Invalid File Path"));
      note.add("message", BString.make("Failed to resolve file path: " + ue.getMessage()));
      log.log(Level.WARNING, "Failed to parse EDE files", ue);
      return;
    }
    
    // Parsing happens once, here. Every later cursor reuses the tables built now.
    parseEDE();
  }
  
  public BAbsTime getTimeLastUsed() {
    return timeLastUsed;
  }
  
  /**
   * Closes only the reader created by the most recent cursor() call, because each call replaces
   * the stored reader.
   */
  public void close(){
    try {
      if (null != reader) {
        reader.close();
      }
    } catch (IOException ioe) {
      throw new BajaRuntimeException(ioe);
    }
  }
  
  // ///////////////////////////////////////////////////////
  // BITable
  // ///////////////////////////////////////////////////////
  /**
   * Get a cursor to navigate this table. The caller must
   * call close on this cursor when finished with it.
   */
  public TableCursor<BEdeRecord> cursor() {
    // Each call starts a new pass from the top of the EDE file and refreshes the time reported by
    // getTimeLastUsed.
    timeLastUsed = BAbsTime.now();
    this.reader = new CSVReader(edeCsv, delimiter);
    // The cursor receives these same table objects, not copies, so it sees what parseEDE stored in
    // them.
    return new EdeCursor(this, this.reader, stateTextTable, unitsTable);
  }
  
  public EdeCursor getEdeCursor() {
    // The cast holds because cursor() returns an EdeCursor.
    return (EdeCursor) cursor();
  }
  
  /**
   * Return the column definition for this table, built
   * lazily from the record type.
   *
   * @return ColumnList for this
   */
  public ColumnList getColumns() {
    if (columnList == null) {
      // Built once and cached. It lists BEdeRecord's properties, which matches the row cells that
      // look up record slots by column name.
      columnList = new TypeColumnList(BEdeRecord.TYPE, Context.NULL);
    }
  
    if(log.isLoggable(Level.FINE))
      log.fine("DEBUG columnlist --> " + columnList);
  
    return columnList;
  }
  
  /**
   * Get the collection facets.  @return facet instance.
   */
  public BFacets getTableFacets() {
    return BFacets.NULL;
  }
  
  // ///////////////////////////////////////////////////////
  // Internals
  // ///////////////////////////////////////////////////////
  
  private void parseEDE () {
    buildStateTextMap();
    buildUnitsTable();
    if (enableDebug) {
      dumpUnits();
      dumpStateTexts();
    }
  }
  
  /**
   * Reads lines of the form ordinal, text and maps each text to the BACnet engineering unit for
   * that ordinal. Lines whose first cell starts with COMMENT_LINE are skipped, and an empty line
   * array ends the read.
   */
  private void buildUnitsTable () {
    if (null == unitsCsv)
      return;
    
    CSVReader reader = new CSVReader(this.unitsCsv, delimiter);
    
    try {
      String[] readline;
      while (null != (readline = reader.readLine())) {
        if (readline.length > 0) {
          String ordinal = readline[0];
          if (ordinal.startsWith(COMMENT_LINE)) {
            continue;
          }
          
          // A non-numeric first cell throws NumberFormatException out of the constructor. For
          // example, the line "5,myUnit" stores the key "myUnit" with the unit made from ordinal
          // 5.
          BBacnetEngineeringUnits unit = BBacnetEngineeringUnits.make(Integer.parseInt(ordinal));
          String text = readline[1];
          // A repeated text replaces the earlier entry, so the last such line wins.
          unitsTable.put(text, unit);
        } else {
          break;
        }
      }
    } catch (IOException ioe) {
      throw new BajaRuntimeException(ioe);
    } finally {
      try {
        reader.close();
      } catch (IOException ioe) {
        log.log(Level.WARNING, "Failed to close units file", ioe);
      }
    }
  }
  
  /**
   * Each line maps the text id in its first cell to an enum range built from the remaining cells,
   * in column order.
   */
  private void buildStateTextMap () {
    if (null == stateTextsCsv) {
      return;
    }
  
    CSVReader reader = new CSVReader(this.stateTextsCsv, delimiter);
  
    try {
      String[] readLine;
      while (null != (readLine = reader.readLine())) {
        if (readLine.length > 0) {
          String textId = readLine[0];
        
          // skip comment lines
          if (textId.startsWith("#"))
            continue;
        
          List<String> stateTextVals = new LinkedList<>();
        
          for (int col = 1; col < readLine.length; col++) {
            String val = readLine[col];
            // Each cell is escaped before it is used as a range tag, and cells that are empty
            // after escaping are dropped.
            val = SlotPath.escape(val);
          
            if (val.equals(""))
              continue;
          
            stateTextVals.add(val);
          }
        
          String[] tags = stateTextVals.toArray(new String[0]);
        
          // Ordinals follow the positions of the kept tags, so a dropped blank shifts the states
          // after it. For example, "7,Off,,On" gives Off at 0 and On at 1, not 2.
          BEnumRange range = BEnumRange.make(tags);
          // A repeated id replaces the earlier range.
          stateTextTable.put(textId, range);
        
        } else {
          // no values in the line. must be at the end.
          break;
        }
      }
    } catch (IOException ioe) {
      throw new BajaRuntimeException(ioe);
    } finally {
      try {
        reader.close();
      } catch (IOException ioe) {
        log.log(Level.WARNING, "Failed to close state texts file", ioe);
      }
    }
  }
  
  /**
   * When true, parseEDE prints both lookup tables to standard output.
   */
  private boolean enableDebug = false;
  
  public static final String COMMENT_LINE = "#";
  
  private void dumpUnits () {
    Set keySet = unitsTable.keySet();
    for (Object aKeySet : keySet) {
      String key = (String) aKeySet;
      BBacnetEngineeringUnits units = unitsTable.get(key);
      System.out.println(units);
    }
  }
  
  private void dumpStateTexts () {
    Set keySet = stateTextTable.keySet();
    for (Object aKeySet : keySet) {
      String key = (String) aKeySet;
      BEnumRange range = stateTextTable.get(key);
      System.out.println(range);
    }
  }
  
  // ///////////////////////////////////////////////////////
  // Attribute
  // ///////////////////////////////////////////////////////
  
  public final static Logger log = Logger.getLogger(TYPE.getTypeName());
  
  private BIFile edeCsv;
  private BIFile unitsCsv;
  private BIFile stateTextsCsv;
  private char delimiter = ',';
  
  /**
   * Keyed by the text id from the state-texts file. EdeCursor looks up the state-text cell of each
   * EDE line in this table.
   */
  private Hashtable<String, BEnumRange> stateTextTable = new Hashtable<>();
  
  /**
   * Keyed by the unit text from the units file.
   */
  private Hashtable<String, BBacnetEngineeringUnits> unitsTable = new Hashtable<>();
  
  /**
   * Set at construction and refreshed by each cursor() call.
   */
  private BAbsTime timeLastUsed = BAbsTime.now();
  
  /**
   * The reader from the latest cursor() call, which close() releases.
   */
  private CSVReader reader;
  private ColumnList columnList;
  
}
