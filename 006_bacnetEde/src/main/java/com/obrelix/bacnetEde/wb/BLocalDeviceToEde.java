/*
 * Exports the local BACnet device's export table as a delimited EDE-style CSV file. export() sets
 * the shared delimiter, then writes in order: six label/value header rows, the column title row,
 * one row for the device, and one row per export object, recursing into export folders.
 * writeDevice must run before writeObjects because it stores the device instance number that every
 * object row repeats. During recursion, the folderName field carries the current folder path and
 * is restored after each sub-folder. Control points fill their value columns through
 * exportControlPoint and its helpers; other objects leave those columns empty.
 */
package com.obrelix.bacnetEde.wb;

import com.tridium.bacnet.stack.server.BBacnetExportFolder;
import com.tridium.bacnet.stack.server.BBacnetExportTable;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.alarm.ext.BOffnormalAlgorithm;
import javax.baja.alarm.ext.offnormal.BOutOfRangeAlgorithm;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetEngineeringUnits;
import javax.baja.bacnet.export.BIBacnetExportObject;
import javax.baja.bacnet.export.BLocalBacnetDevice;
import javax.baja.control.BControlPoint;
import javax.baja.control.BIWritablePoint;
import javax.baja.control.BPointExtension;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.file.BExporter;
import javax.baja.file.ExportOp;
import javax.baja.file.types.text.BCsvFile;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.registry.TypeInfo;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.NoSuchSlotException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * Registers the exporter as an agent on BACnet export tables without making it the default agent
 * for that type.
 */
@NiagaraType(
  agent=@AgentOn( types = {"bacnet:BacnetExportTable"},
    defaultAgent= AgentOn.Preference.NOT_PREFERRED)
)
@NiagaraProperties({
  // These properties supply the values of the header rows written by writeHeader.
  @NiagaraProperty( name="projectName", type="String", defaultValue=""),
  @NiagaraProperty( name="versionOfReferenceFile", type="String", defaultValue=""),
  @NiagaraProperty( name="timestampOfLastChange", type="BAbsTime", defaultValue="BAbsTime.DEFAULT", flags=1),
  @NiagaraProperty( name="authorOfDocument", type="String", defaultValue=""),
  @NiagaraProperty( name="versionOfLayout", type="String", defaultValue="BString.make(\"2.1\")"),
  @NiagaraProperty( name="limitedResources", type="String", defaultValue=""),
  @NiagaraProperty( name="fileDelimiter", type="String", defaultValue=",")
})
public class BLocalDeviceToEde extends BExporter {
  ////////////////////////////////////////////////////////////////
// Properties and Accessors
////////////////////////////////////////////////////////////////
  /*@formatter:off*/
  /* +------------------------------------------------------------+
   * | BEGIN GENERATED CODE >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
   * +------------------------------------------------------------+ */

  //region Property "projectName"

  /**
   * Slot for the {@code projectName} property.
   *
   * @see #getProjectName
   * @see #setProjectName
   */
  public static final Property projectName = newProperty(0, "", null);

  /**
   * Get the {@code projectName} property.
   *
   * @see #projectName
   */
  public String getProjectName() {
    return getString(projectName);
  }

  /**
   * Set the {@code projectName} property.
   *
   * @see #projectName
   */
  public void setProjectName(String v) {
    setString(projectName, v, null);
  }

  //endregion Property "projectName"

  //region Property "versionOfReferenceFile"

  /**
   * Slot for the {@code versionOfReferenceFile} property.
   *
   * @see #getVersionOfReferenceFile
   * @see #setVersionOfReferenceFile
   */
  public static final Property versionOfReferenceFile = newProperty(0, "", null);

  /**
   * Get the {@code versionOfReferenceFile} property.
   *
   * @see #versionOfReferenceFile
   */
  public String getVersionOfReferenceFile() {
    return getString(versionOfReferenceFile);
  }

  /**
   * Set the {@code versionOfReferenceFile} property.
   *
   * @see #versionOfReferenceFile
   */
  public void setVersionOfReferenceFile(String v) {
    setString(versionOfReferenceFile, v, null);
  }

  //endregion Property "versionOfReferenceFile"

  //region Property "timestampOfLastChange"

  /**
   * Slot for the {@code timestampOfLastChange} property.
   *
   * @see #getTimestampOfLastChange
   * @see #setTimestampOfLastChange
   */
  public static final Property timestampOfLastChange = newProperty(1, BAbsTime.DEFAULT, null);

  /**
   * Get the {@code timestampOfLastChange} property.
   *
   * @see #timestampOfLastChange
   */
  public BAbsTime getTimestampOfLastChange() {
    return (BAbsTime) get(timestampOfLastChange);
  }

  /**
   * Set the {@code timestampOfLastChange} property.
   *
   * @see #timestampOfLastChange
   */
  public void setTimestampOfLastChange(BAbsTime v) {
    set(timestampOfLastChange, v, null);
  }

  //endregion Property "timestampOfLastChange"

  //region Property "authorOfDocument"

  /**
   * Slot for the {@code authorOfDocument} property.
   *
   * @see #getAuthorOfDocument
   * @see #setAuthorOfDocument
   */
  public static final Property authorOfDocument = newProperty(0, "", null);

  /**
   * Get the {@code authorOfDocument} property.
   *
   * @see #authorOfDocument
   */
  public String getAuthorOfDocument() {
    return getString(authorOfDocument);
  }

  /**
   * Set the {@code authorOfDocument} property.
   *
   * @see #authorOfDocument
   */
  public void setAuthorOfDocument(String v) {
    setString(authorOfDocument, v, null);
  }

  //endregion Property "authorOfDocument"

  //region Property "versionOfLayout"

  /**
   * Slot for the {@code versionOfLayout} property.
   *
   * @see #getVersionOfLayout
   * @see #setVersionOfLayout
   */
  public static final Property versionOfLayout = newProperty(0, BString.make("2.1"), null);

  /**
   * Get the {@code versionOfLayout} property.
   *
   * @see #versionOfLayout
   */
  public String getVersionOfLayout() {
    return getString(versionOfLayout);
  }

  /**
   * Set the {@code versionOfLayout} property.
   *
   * @see #versionOfLayout
   */
  public void setVersionOfLayout(String v) {
    setString(versionOfLayout, v, null);
  }

  //endregion Property "versionOfLayout"

  //region Property "limitedResources"

  /**
   * Slot for the {@code limitedResources} property.
   *
   * @see #getLimitedResources
   * @see #setLimitedResources
   */
  public static final Property limitedResources = newProperty(0, "", null);

  /**
   * Get the {@code limitedResources} property.
   *
   * @see #limitedResources
   */
  public String getLimitedResources() {
    return getString(limitedResources);
  }

  /**
   * Set the {@code limitedResources} property.
   *
   * @see #limitedResources
   */
  public void setLimitedResources(String v) {
    setString(limitedResources, v, null);
  }

  //endregion Property "limitedResources"

  //region Property "fileDelimiter"

  /**
   * Slot for the {@code fileDelimiter} property.
   *
   * @see #getFileDelimiter
   * @see #setFileDelimiter
   */
  public static final Property fileDelimiter = newProperty(0, ",", null);

  /**
   * Get the {@code fileDelimiter} property.
   *
   * @see #fileDelimiter
   */
  public String getFileDelimiter() {
    return getString(fileDelimiter);
  }

  /**
   * Set the {@code fileDelimiter} property.
   *
   * @see #fileDelimiter
   */
  public void setFileDelimiter(String v) {
    setString(fileDelimiter, v, null);
  }

  //endregion Property "fileDelimiter"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  // Type handle that getType() returns for this exporter.
  public static final Type TYPE = Sys.loadType(BLocalDeviceToEde.class);

  /* +------------------------------------------------------------+
   * | END GENERATED CODE <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
   * +------------------------------------------------------------+ */
  /*@formatter:on*/

  ////////////////////////////////////////////////////////////////
// BExporter Overrides
////////////////////////////////////////////////////////////////
  public static final String HEADER_ROW_PROJ_NAME = "PROJECT_NAME";
  // Labels in the first column of the header rows, each paired with a property value by
  // makeHeaderRow.
  public static final String HEADER_ROW_VERSION = "VERSION_OF_REFERENCEFILE";
  public static final String HEADER_ROW_TIMESTAMP = "TIMESTAMP_OF_LAST_CHANGE";
  public static final String HEADER_ROW_AUTHOR = "AUTHOR_OF_LAST_CHANGE";
  public static final String HEADER_ROW_LAYOUT = "VERSION_OF_LAYOUT";
  public static final String HEADER_ROW_RESOURCES = "LIMITED_RESOURCES";
  // Sixteen column titles, the same count as TOTAL_COLS. writeHeader swaps each comma for the
  // configured delimiter.
  public static final String HEADER_ROW_COLS =
    "#keyname," +
      "device obj.-instance," +
      "object-name," +
      "object-type," +
      "object-instance," +
      "description," +
      "present-value-default," +
      "min-present-value," +
      "max-present-value," +
      "commandable," +
      "supports COV," +
      "hi-limit," +
      "low-limit," +
      "state-text-reference," +
      "unit-code," +
      "vendor-specific-address";

  // Uses the icon that BWbEdeService exposes.
  @Override
  public BIcon getIcon() {
    return BWbEdeService.icon;
  }

  // Marks the output as a CSV file so it is handled as that file type.
  @Override
  public TypeInfo getFileType() {
    return BCsvFile.TYPE.getTypeInfo();
  }

  @Override
  public String getFileExtension() {
    return "csv";
  }

  // The export table comes from the op and its parent is cast to BLocalBacnetDevice, so the table
  // must sit directly under the local device. Any exception while writing is logged at WARNING and
  // rethrown, so the caller still sees the failure.
  @Override
  public void export(ExportOp op)
    throws Exception {
    // Runs before the writer is created or anything is written, so if it throws, no rows are
    // written.
    BWbEdeService.checkLicense();
    PrintWriter out = new PrintWriter(op.getOutputStream());
    BBacnetExportTable table = (BBacnetExportTable) op.get();
    // Leases the table to depth 3 before its children are read.
    table.lease(3);
    // Set before any write, because every row builder reads this field.
    this.delim = getFileDelimiter();
    BComplex parent = table.getParent();

    try {
      writeHeader(out);
      writeDevice((BLocalBacnetDevice) parent, out);
      writeObjects(table, out, null);
    } catch (Exception e) {
      log.log(Level.WARNING, "Error creating export", e);
      throw e;
    }

  }

  //region private implementation
///////////////////////////////////////////////////////////////////////////////////////////////
//Writing master file
///////////////////////////////////////////////////////////////////////////////////////////////
  private void writeHeader(PrintWriter out)
    throws IOException {
    // Header rows go out in a fixed order: project name, reference file version, timestamp,
    // author, layout version, limited resources.
    out.print(makeHeaderRow(HEADER_ROW_PROJ_NAME, getProjectName()));
    out.print(makeHeaderRow(HEADER_ROW_VERSION, getVersionOfReferenceFile()));
    // The timestamp row uses the current time at export, not the timestampOfLastChange property.
    out.print(makeHeaderRow(HEADER_ROW_TIMESTAMP, BAbsTime.now().toString(null)));
    out.print(makeHeaderRow(HEADER_ROW_AUTHOR, getAuthorOfDocument()));
    out.print(makeHeaderRow(HEADER_ROW_LAYOUT, getVersionOfLayout()));
    out.print(makeHeaderRow(HEADER_ROW_RESOURCES, getLimitedResources()));
    // With delimiter ";" the title row becomes "#keyname;device obj.-instance;...".
    out.print(HEADER_ROW_COLS.replace(",", this.delim));
    out.println();
    out.flush();
  }

  // Builds a single header row and pads it with delimiters so it spans the table width. With
  // TOTAL_COLS 16, the loop runs for i = 2..15 and appends 14 delimiters. The row is then name,
  // delim, val, delim plus those 14, giving 16 delimiters in all, followed by a newline.
  private String makeHeaderRow(String name, String val) {
    StringBuilder tail = new StringBuilder();

    for (int i = 2; i < TOTAL_COLS; ++i) {
      tail.append(this.delim);
    }

    return name + this.delim + val + this.delim + tail.toString() + "\n";
  }

  // One logger serves the whole exporter. FINE level turns on the per-row and stack-trace logging
  // below.
  private static final Logger log = Logger.getLogger("BacnetEDEExport");

  ///////////////////////////////////////////////////////////////////////////////////////////////
//Writing Device Object
///////////////////////////////////////////////////////////////////////////////////////////////
  private void writeDevice(BLocalBacnetDevice device, PrintWriter out)
    throws IOException {
    // BACnet object type code of a device object
    int objectType = 8;
    // Stored in a field because writeObjects prints it as the device instance of every object row.
    this.deviceInstanceNumber = device.getObjectId().getInstanceNumber();
    // The device object is its own instance, so the same number fills both the device-instance and
    // object-instance columns.
    int objInstanceNumber = this.deviceInstanceNumber;
    String keyName = device.getDisplayName(null);
    String objectName = device.getName();
    String description = device.getDescription();
    out.print(keyName + this.delim);
    out.print(objInstanceNumber + this.delim);
    out.print(objectName + this.delim);
    out.print(objectType + this.delim);
    out.print(objInstanceNumber + this.delim);
    out.print(description + this.delim);
    // A device row has no present-value default, min or max, so these three columns stay empty.
    out.print("" + this.delim + "" + this.delim + "" + this.delim);
    // Commandable and supports-COV are both written as "N" for the device.
    out.print("N" + this.delim + "N" + this.delim);
    // The remaining five columns (hi-limit, low-limit, state text, unit code, vendor address) are
    // left empty. This gives 16 delimiters in the device row.
    out.print("" + this.delim + "" + this.delim);
    out.print("" + this.delim);
    out.print("" + this.delim);
    out.print("" + this.delim);
    out.println();
    out.flush();
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////
//Writing Objects
///////////////////////////////////////////////////////////////////////////////////////////////
  private void writeObjects(BComponent exportParent, PrintWriter out, String inputFolderPrefix)
    throws IOException {
    // Writes one row per export object under exportParent and descends into sub-folders.
    // inputFolderPrefix is null at the top level. On recursive calls it carries the folder path,
    // which becomes a prefix on key names (joined with "_") and object names (joined with ".").
    if (log.isLoggable(Level.FINE)) {
      log.fine("Called with folder prefix " + inputFolderPrefix + exportParent.getSlotPath());
    }

    // A null prefix leaves folderName unchanged, so the top-level call uses its current value
    // (null at first).
    if (inputFolderPrefix != null) {
      this.folderName = inputFolderPrefix;
    }

    // Only export tables and export folders are walked. Any other component logs a warning and
    // produces no rows.
    if (!exportParent.getType().is(BBacnetExportTable.TYPE) && !exportParent.getType().is(BBacnetExportFolder.TYPE)) {
      log.warning("writeObjects: Cannot export not BacnetExport type " + exportParent.getTypeDisplayName(null));
    } else {
      BIBacnetExportObject[] children = (BIBacnetExportObject[]) exportParent.getChildren(BIBacnetExportObject.class);

      for (BIBacnetExportObject obj : children) {
        // Non-component export objects are skipped with a warning, because display names and slots
        // are only read from components.
        if (!obj.getType().is(BComponent.TYPE)) {
          log.warning("Found BacnetExportObject type that is not a BComponent: " + obj.toString());
        } else {
          BComponent comp = (BComponent) obj;
          String keyName;
          // For example, object "Temp" in folder "AHU1" gets key "AHU1_Temp" and object name
          // "AHU1.Temp".
          if (this.folderName != null) {
            keyName = this.folderName + "_" + comp.getDisplayName(null);
          } else {
            keyName = comp.getDisplayName(null);
          }

          log.fine(keyName);
          out.print(keyName + this.delim);
          out.print(this.deviceInstanceNumber + this.delim);
          String objectName;
          if (this.folderName != null) {
            objectName = this.folderName + "." + obj.getObjectName();
          } else {
            objectName = obj.getObjectName();
          }

          out.print(objectName + this.delim);
          BBacnetObjectIdentifier objectId = obj.getObjectId();
          int objectType = objectId.getObjectType();
          out.print(objectType + this.delim);
          int instanceNumber = objectId.getInstanceNumber();
          out.print(instanceNumber + this.delim);
          String desc = "";

          try {
            // Reads the slot by name. Components without a "description" slot throw
            // NoSuchSlotException, which leaves desc empty.
            BValue bValue = comp.get("description");
            desc = bValue.toString();
          } catch (NoSuchSlotException e) {
            // no description slot: leave the column empty
          }

          out.print(desc + this.delim);
          // Number of delimiters that close a row for an object that is not a control point. They
          // leave the value, limit and unit columns empty.
          int tailLength = 10;
          BOrd objectOrd = obj.getObjectOrd();
          // The object ORD is resolved relative to exportParent. Only a resolved control point
          // gets filled value columns.
          if (objectOrd != null && !objectOrd.equals(BOrd.NULL)) {
            BObject exportObj = objectOrd.get(exportParent);
            if (null != exportObj && exportObj.getType().is(BControlPoint.TYPE)) {
              this.exportControlPoint(exportObj, out);
              out.println();
              out.flush();
              // Control-point rows are complete at this point, so the loop moves to the next child
              // and skips the padding and the folder check below.
              continue;
            }
          }

          for (int j = 0; j < tailLength; ++j) {
            out.print(this.delim);
          }

          out.println();
          out.flush();
          // Folder rows are written first, then their contents. For folder "Zone" inside "AHU1",
          // folderName becomes "AHU1_Zone" for the recursive call.
          if (obj.getType().is(BBacnetExportFolder.TYPE)) {
            String oldPrefix = null;
            if (this.folderName != null) {
              oldPrefix = this.folderName;
              this.folderName = this.folderName + "_" + comp.getDisplayName(null);
            } else {
              this.folderName = comp.getDisplayName(null);
            }

            this.writeObjects((BComponent) obj, out, this.folderName);
            // Restoring the previous prefix keeps later siblings from inheriting the sub-folder's
            // path.
            if (oldPrefix != null) {
              this.folderName = oldPrefix;
            } else {
              this.folderName = null;
            }
          }
        }
      }

    }
  }

  // Fills the columns after the description for a control point, in title-row order: fallback
  // value, min, max, commandable, supports COV, hi/low limits, an empty state-text column, and
  // unit code. Nothing follows the unit code.
  private void exportControlPoint(BObject exportPoint, PrintWriter out) {
    BControlPoint point = (BControlPoint) exportPoint;
    BAbstractProxyExt proxyExt = point.getProxyExt();

    try {
      // A missing slot or a non-status value (the latter through the catch) yields an empty
      // column. The stack trace is logged only when FINE logging is on.
      BValue bValue = point.get("fallback");
      if (null != bValue) {
        BValue fallbackValue = ((BStatusValue) bValue).getValueValue();
        out.print(fallbackValue.toString() + this.delim);
      } else {
        out.print("" + this.delim);
      }
    } catch (Exception e) {
      out.print("" + this.delim);
      if (log.isLoggable(Level.FINE)) {
        log.log(Level.WARNING, "Acquiring fallback value", e);
      }
    }

    // Each result already ends with the delimiter when the proxy extension exists. When proxyExt
    // is null, both are empty strings with no delimiter.
    String minPresentValue = getFacetsValue(proxyExt, "min");
    String maxPresentValue = getFacetsValue(proxyExt, "max");
    out.print(minPresentValue + maxPresentValue);
    // Only points implementing BIWritablePoint are reported as commandable.
    if (point.getType().is(BIWritablePoint.TYPE)) {
      out.print("Y" + this.delim);
    } else {
      out.print("N" + this.delim);
    }

    // Supports COV is always written as "N".
    out.print("N" + this.delim);
    String limits = this.getLimits(point);
    // getLimits already ends with a delimiter. The extra delimiter here leaves the
    // state-text-reference column empty.
    out.print(limits + this.delim);
    BFacets pointFacets = proxyExt.getPointFacets();
    String unitCode = this.getUnitCode(pointFacets);
    out.print(unitCode);
  }

  // Returns the facet's string form followed by the delimiter. With facet min = 0 and delimiter
  // ",", the result is "0,". A missing facet still yields "," so the column stays in place.
  private String getFacetsValue(BAbstractProxyExt proxyExt, String facetKey) {
    String value = "";
    if (null != proxyExt) {
      BFacets pointFacets = proxyExt.getPointFacets();
      BObject facetVal = pointFacets.getFacet(facetKey);
      if (null != facetVal) {
        value = value + facetVal.toString();
      }

      value = value + this.delim;
    }

    return value;
  }

  // Maps the "units" facet to its BACnet engineering-units ordinal, followed by the delimiter.
  // Null facets give just the delimiter, leaving the unit-code column empty.
  private String getUnitCode(BFacets facets) {
    String value = this.delim;
    if (null != facets) {
      BUnit units = (BUnit) facets.getFacet("units");
      BBacnetEngineeringUnits engineeringUnits = BBacnetEngineeringUnits.make(units);
      value = engineeringUnits.getOrdinal() + this.delim;
    }

    return value;
  }

  // Takes the high and low limits from the first alarm extension whose offnormal algorithm is
  // out-of-range, and stops at that match. With high 80 and low 20 and delimiter ",", the result
  // is "80.0,20.0,".
  private String getLimits(BControlPoint point) {
    StringBuilder limits = new StringBuilder();
    BPointExtension[] extensions = point.getExtensions();

    for (BPointExtension ext : extensions) {
      if (ext.getType().is(BAlarmSourceExt.TYPE)) {
        BAlarmSourceExt alarmExt = (BAlarmSourceExt) ext;
        BOffnormalAlgorithm offNorm = alarmExt.getOffnormalAlgorithm();
        if (offNorm.getType().is(BOutOfRangeAlgorithm.TYPE)) {
          BOutOfRangeAlgorithm oora = (BOutOfRangeAlgorithm) offNorm;
          double highLimit = oora.getHighLimit();
          double lowLimit = oora.getLowLimit();
          limits.append(highLimit).append(this.delim);
          limits.append(lowLimit).append(this.delim);
          break;
        }
      }
    }

    // Points with no out-of-range alarm report "0.00" for both limits, never empty columns.
    if (limits.length() == 0) {
      limits.append("0.00").append(this.delim).append("0.00").append(this.delim);
    }

    return limits.toString();
  }

  //endregion private implementation
  private int deviceInstanceNumber = -1;
  // Null until export() copies the fileDelimiter property into it.
  private String delim;
  // Used only by makeHeaderRow to pad header rows.
  private static final int TOTAL_COLS = 16;
  // Current folder path prefix during the recursive walk. It is null at the table level and
  // restored after each sub-folder.
  private String folderName;
}
