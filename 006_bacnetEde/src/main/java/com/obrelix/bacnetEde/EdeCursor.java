/*
 * Turns the lines of an EDE CSV file into BEdeRecord rows, one line at a time. advanceCursor and
 * nextDevice both pull lines from the same CSVReader, skip comment and header lines, and parse
 * each kept line into a single BEdeRecord that is reused for every line. Cells map to record
 * properties by position through recordProps, and the state-text cell is resolved through the
 * table built by the reader. Because the record is shared, a row from row() changes when the
 * cursor moves; safeCopy keeps a snapshot.
 */
package com.obrelix.bacnetEde;

import com.obrelix.bacnetEde.util.CSVReader;

import java.io.IOException;
import java.util.Hashtable;

import javax.baja.bacnet.enums.BBacnetEngineeringUnits;
import javax.baja.bacnet.enums.BBacnetObjectType;
import javax.baja.collection.AbstractTableCursor;
import javax.baja.collection.BITable;
import javax.baja.collection.Row;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.units.BUnit;

public
class EdeCursor
  extends AbstractTableCursor<BEdeRecord> {

  /**
   * advanceCursor and nextDevice share this reader, so calling either one moves the same line
   * position.
   */
  public EdeCursor (BITable<BEdeRecord> edeReader, CSVReader reader, Hashtable stateTexts, Hashtable units) {
    super(edeReader);
    stateTextLookup = stateTexts;
    unitsLookup = units;
    this.reader = reader;
  }

  @Override
  public Context getContext () {
    return null;
  }

  @Override
  protected boolean advanceCursor () {
    if (null == this.reader) {
      return false;
    }

    try {
      String[] currentLine;
      // Reads past skippable lines. A null or empty line array means the end of the file.
      do {
        currentLine = this.reader.readLine();
        if (null == currentLine || currentLine.length == 0)
          return false;

      } while (skipLine(currentLine));

      // make an EDE record from this line
      parseRecord(currentLine);

      return true;

    } catch (IOException e) {
      // A read error ends iteration and is printed, not rethrown. A parse error, such as a missing
      // required cell or a row with too few cells, propagates to the caller, as in nextDevice.
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Reads forward until it parses a device line, then returns true with record holding that
   * device. Non-device lines on the way are parsed too and then overwritten. For example, with a
   * point line, then a device line, then another point line, one call parses the first two lines
   * and stops, which leaves the second point line for the next read.
   */
  public boolean nextDevice () {
    boolean deviceFound = false;
    if (null == this.reader) {
      return false;
    }

    try {

      while (!deviceFound) {

        String[] currentLine = this.reader.readLine();
        if (null == currentLine || currentLine.length == 0)
          return deviceFound;

        // skip over comment lines
        if (skipLine(currentLine))
          continue;

        // make an EDE record from this line
        parseRecord(currentLine);

        deviceFound = record.isDevice();

      }

      return deviceFound;

    } catch (IOException ioe) {
      ioe.printStackTrace();
    }

    return false;
  }

  private boolean skipLine (String[] line) {
    // skip over comment and header lines
    if (null != line && line.length > 0) {
      // Uppercasing makes the prefix test ignore case, so "project_name" is skipped just like
      // "PROJECT_NAME".
      String val = line[0].toUpperCase();
      if (val.startsWith("#")
         || val.startsWith(HEADER_ROW_PROJ_NAME)
         || val.startsWith(HEADER_ROW_AUTHOR)
         || val.startsWith(HEADER_ROW_VERSION)
         || val.startsWith(HEADER_ROW_TIMESTAMP)
         || val.startsWith(HEADER_ROW_RESOURCES)
         || val.startsWith(HEADER_ROW_LAYOUT)
        )
        return true;
    }

    return false;
  }

  @Override
  public Row<BEdeRecord> row () {
    // The row wraps the shared record and is cached on it, so repeated calls return the same row
    // object.
    return record.getRow(getTable());
  }

  private void parseRecord (String[] cols) {
    if (null == cols || cols.length == 0)
      return;

    // Cell i goes to recordProps[i]. hiLimit takes index 11 and lowLimit takes index 12, so the
    // high limit comes first in a line.
    for (int i = 0; i < recordProps.length; i++) {

      // The first five entries of recordProps are the required ones, so a reorder must keep those
      // five at the front.
      boolean required = (i < 5);

      parseRecordVal(cols[i], recordProps[i], required);
    }
  }

  private void parseRecordVal (String val, Property prop, boolean required) {

    if (null == val || val.equals("")) {
      if (required)
        throw new BajaRuntimeException("Required value missing for EDE property type: " + prop.getDefaultDisplayName(null));

      // The reset is needed because the record is reused. Without it, an empty optional cell would
      // keep the value from the previous line.
      record.set(prop, prop.getDefaultValue());
      return;
    }

    if (prop.getType().is(BInteger.TYPE)) {
      record.set(prop, BInteger.make(val));
    } else if (prop.getType().is(BDouble.TYPE)) {
      record.set(prop, BDouble.make(val));
    } else if (prop.getType().is(BBoolean.TYPE)) {
      // Only "y", in either case, gives true. Values such as "yes", "1" or "true" all give false.
      BBoolean boolVal = val.toLowerCase().equals("y") ? BBoolean.TRUE : BBoolean.FALSE;
      record.set(prop, boolVal);
    } else if (prop.getType().is(BString.TYPE)) {
      record.set(prop, BString.make(val));
    } else if (prop.getType().is(BBacnetObjectType.TYPE)) {
      // The object type is given as an int ordinal.
      // Convert it to the right BBacnetObjectType enum.
      try {
        int i = Integer.parseInt(val);
        BBacnetObjectType objType = BBacnetObjectType.make(i);
        record.set(prop, objType);
      } catch (Exception e) {
        // A non-numeric ordinal is reported with the cell text that caused it.
        throw new BajaRuntimeException("Bacnet Object Type not found for row: " + val + " reason: " + e.getMessage());
      }
    } else if (prop.getType().is(BEnumRange.TYPE)) {
      // State Text.. It returns an Ordinal text value..
      // we need to look that up in the state text table;
      BEnumRange range = (BEnumRange) stateTextLookup.get(val);
      // An id that is not in the table gives BEnumRange.NULL. That includes every id when no
      // state-texts file was given.
      if (null == range) {
        range = BEnumRange.NULL;
      }
      record.set(prop, range);
    } else if (prop == BEdeRecord.units) {
      // BACnet units ordinal mapped to Niagara units.
      int i = Integer.parseInt(val);
      // The cell must be an integer, or NumberFormatException propagates. An ordinal with no
      // Niagara unit falls back to BFacets.DEFAULT.
      BUnit niagaraUnits = BBacnetEngineeringUnits.getNiagaraUnits(i);
      if (null != niagaraUnits) {
        BFacets map = BFacets.make("units", niagaraUnits);
        record.setUnits(map);
      } else {
        record.setUnits(BFacets.DEFAULT);
      }
    }
  }

  ////////////////////////////////////////////////////////////////
  // Array of EDE CSV file Header properties
  // required EDE properties: idx 0 -> 4
  ////////////////////////////////////////////////////////////////
  private static Property[] recordProps = {
     BEdeRecord.keyName,
     BEdeRecord.deviceObjInstant,
     BEdeRecord.objectName,
     BEdeRecord.objectType,
     BEdeRecord.objInstance,

     BEdeRecord.description,
     BEdeRecord.presentValueDefault,
     BEdeRecord.minPresentValue,
     BEdeRecord.maxPresentValue,
     BEdeRecord.settable,
     BEdeRecord.cov,
     BEdeRecord.hiLimit,
     BEdeRecord.lowLimit,
     BEdeRecord.stateTextRange,
     BEdeRecord.units,
     BEdeRecord.vendorSpecificAddress
  };

  /**
   * These are matched as prefixes against the uppercased first cell in skipLine. Lines that start
   * with any of them are metadata, not records.
   */
  public final static String HEADER_ROW_PROJ_NAME = "PROJECT_NAME";
  public final static String HEADER_ROW_VERSION = "VERSION_OF_REFERENCEFILE";
  public final static String HEADER_ROW_TIMESTAMP = "TIMESTAMP_OF_LAST_CHANGE";
  public final static String HEADER_ROW_AUTHOR = "AUTHOR_OF_LAST_CHANGE";
  public final static String HEADER_ROW_LAYOUT = "VERSION_OF_LAYOUT";
  public final static String HEADER_ROW_RESOURCES = "LIMITED_RESOURCES";

  private Hashtable stateTextLookup;
  private Hashtable unitsLookup;
  /**
   * The one record that every parse fills. Callers of row() and nextDevice see its current
   * contents.
   */
  private BEdeRecord record = new BEdeRecord();

  private CSVReader reader;

}
