/*
 * Provides a history import manager for BACnet history device extensions, and adds EDE-based
 * discovery to its discover command. doDiscover runs the base discovery and lets the user pick an
 * EDE configuration. It writes the device object's instance number into that configuration,
 * submits a history import discovery job through the EDE workbench service and hands the job to
 * the learn object. When the job completes, the learn table is filled from the job's discovered
 * log children. Each log is matched to existing imports by object id, is offered an import type
 * chosen from its object type, and prefills a new row with name, object id, name format and
 * discovered data type.
 */
package com.obrelix.bacnetEde.wb;

import com.tridium.bacnet.history.BBacnetHistoryDeviceExt;
import com.tridium.bacnet.history.BBacnetHistoryImport;
import com.tridium.bacnet.history.BBacnetTrendLogMultipleImport;
import com.tridium.bacnet.ui.history.TrendLogLearn;
import com.tridium.driver.util.StringUtil;
import com.obrelix.bacnetEde.BEdeConfig;
import com.obrelix.bacnetEde.jobs.BEdeDiscoveryLog;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.config.BBacnetConfigDeviceExt;
import javax.baja.bacnet.config.BBacnetDeviceObject;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.driver.ui.history.ArchiveManagerController;
import javax.baja.driver.ui.history.BHistoryImportManager;
import javax.baja.driver.ui.history.ImportModel;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.timezone.BTimeZone;
import javax.baja.ui.BDialog;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * History import manager with EDE discovery for the bacnet:BacnetHistoryDeviceExt
 */
@NiagaraType(agent = @AgentOn(types = {"bacnet:BacnetHistoryDeviceExt"}, defaultAgent = AgentOn.Preference.NOT_PREFERRED))
public class BEdeBacnetHistoryImportManager
    extends BHistoryImportManager
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/


//region Type

  @Override
  public javax.baja.sys.Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = Sys.loadType(BEdeBacnetHistoryImportManager.class);

//endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public MgrController makeController()
  {
    return new Controller(this);
  }

  protected MgrLearn makeLearn()
  {
    return new Learn(this);
  }

  protected ImportModel makeImportModel()
  {
    return new Model(this);
  }


  // The cached extension is returned when set. Otherwise the manager's current value is returned,
  // and it must be a BBacnetHistoryDeviceExt or the cast throws.
  public BBacnetHistoryDeviceExt getDeviceExt()
  {
    if(deviceExt!=null) return deviceExt;
    return (BBacnetHistoryDeviceExt)getCurrentValue();
  }
  
  public BBacnetDevice getDevice()
  {
    // The cast throws ClassCastException if the extension's device is not a BBacnetDevice.
    return (BBacnetDevice)getDeviceExt().getDevice();
  }


    class Model
      extends ImportModel
    {

      public Model(BEdeBacnetHistoryImportManager manager)
      {
        super( manager );
      }
      
      public javax.baja.sys.Type[] getIncludeTypes()
      {
        // Only BBacnetHistoryImport components appear in the database table, which is what the
        // learn object's cast in isExisting depends on.
        return new javax.baja.sys.Type[]{BBacnetHistoryImport.TYPE};
      }

      public MgrTypeInfo[] getNewTypes()
      {
        // The extension's import types arrive as one string of type specs separated by semicolons.
        // A value such as "m:A;m:B" yields two entries, each resolved to its TypeInfo and offered
        // by the New command.
        Array<TypeInfo> ret = new Array(TypeInfo.class);
        BString blist = BEdeBacnetHistoryImportManager.this.getDeviceExt().getImportTypes();
        String[] infos = StringUtil.getStringArray( blist.getString(), ";");
        for(String info: infos)
        {
          ret.add(BTypeSpec.make(info).getTypeInfo());
        }
        return MgrTypeInfo.makeArray((TypeInfo[]) ret.trim());
      }

      @Override
      protected MgrColumn[] makeColumns()
      {
        // Six slots are added. Name stays at index 0, Type goes to 1, base columns from index 1 on
        // shift right by one, then index 2 is overwritten by the object id column, and the last
        // five hold the added columns. With 4 base columns the layout is: Name, Type, object id,
        // base 2, base 3, then time zone, name format, local name, discovered type and
        // always-by-time at indices 5 to 9.
        MgrColumn[] cols = super.makeColumns();
        MgrColumn[] result = new MgrColumn[cols.length + 6];

        result[0] = cols[0];                    // "Name" column
        result[1] = new MgrColumn.Type();       // "Type" column
        System.arraycopy(cols, 1, result, 2, cols.length - 1);
        result[2] = BEdeBacnetHistoryImportManager.this.objectIdCol;

        // The time zone column reads the "timeZone" config property, takes its label from the
        // driver lexicon and defaults to BTimeZone.DEFAULT.
        result[result.length - 5] = new TimeZoneConfigColumn( "timeZone", lexDriver.getText( "HistoryConfig.timeZone" ), 3, BTimeZone.DEFAULT);
        result[result.length - 4] = BEdeBacnetHistoryImportManager.this.localHistoryNameFormatCol;
        result[result.length - 3] = BEdeBacnetHistoryImportManager.this.localHistoryNameCol;
        result[result.length - 2] = BEdeBacnetHistoryImportManager.this.discHistTypeCol;
        result[result.length - 1] = BEdeBacnetHistoryImportManager.this.alwaysByTimeCol;

        return result;
      }
    }

    class Learn
       extends TrendLogLearn
    {
      public Learn(BEdeBacnetHistoryImportManager manager)
      {
        super( manager );
      }
      

      public boolean isExisting(Object dis, BComponent db)
      {
        // An existing import matches a discovered log only when their BACnet object ids are equal.
        return ((BBacnetHistoryImport)db).getObjectId().equals(disc(dis).getObjectId());
      }


      public boolean isMatchable(Object dis, BComponent db)
      {
        // Any discovered log may be matched to any existing import. Pairing is then decided by
        // isExisting.
        return true;
      }
      

      public MgrTypeInfo[] toTypes(Object dis)
      {
        return BEdeBacnetHistoryImportManager.this.myTypes(dis);
      }
      

      public void toRow(Object dis, MgrEditRow row)
         throws Exception
      {
        // The row name is the EDE object name escaped for use as a slot name. The name format cell
        // takes the property's default value, and the discovered data type string goes into the
        // discovered-history-type column.
        row.setName(SlotPath.escape( disc(dis).getObjectName()));
        row.setCell(BEdeBacnetHistoryImportManager.this.objectIdCol, disc(dis).getObjectId());
        BValue importedHistoryNameFormat = BBacnetHistoryImport.localHistoryNameFormat.getDefaultValue();
        row.setCell(BEdeBacnetHistoryImportManager.this.localHistoryNameFormatCol, importedHistoryNameFormat);
        row.setCell(BEdeBacnetHistoryImportManager.this.discHistTypeCol, BString.make(disc(dis).getDataType()));
      }
     
      // fill the learn table with the logs discovered by the job
      public void jobComplete(BJob job)
      {
          // The job type is not checked here. Every BEdeDiscoveryLog child of the finished job
          // becomes a learn row.
          BEdeDiscoveryLog[] lastLearn =
              (BEdeDiscoveryLog[]) job.getChildren( BEdeDiscoveryLog.class );
          updateRoots(lastLearn);
      }
    }
    
    protected MgrTypeInfo[] myTypes(Object dis)
    {
      MgrTypeInfo[] types;
      // A log whose object type number is 27 is offered BBacnetTrendLogMultipleImport, and any
      // other log is offered BBacnetHistoryImport. Both arrays hold one entry, so the loop below,
      // which starts at index 1, does not run and the single type is returned.
      if (((BEdeDiscoveryLog)dis).getObjectId().getObjectType() == 27)
        types = MgrTypeInfo.makeArray(BBacnetTrendLogMultipleImport.TYPE);
      else
        types = MgrTypeInfo.makeArray(BBacnetHistoryImport.TYPE);
      // Entries are compared with the default type by string form, ignoring case. A match found
      // after index 0 is swapped to the front so it becomes the first choice.
      String defaultType = MgrTypeInfo.make(getDefaultType()).toString();
      if(types.length >0)
      {
        for(int i=1; i<types.length; i++)
        {
          if(types[i].toString().equalsIgnoreCase(defaultType))
          {
            swap(types,0,i);
            return types;
          }
        }
        return types;
      }
      return types;
    }
    
    protected javax.baja.sys.Type getDefaultType()
    {
       return BBacnetHistoryImport.TYPE;
    }
    
    private void swap(Object[] types, int i, int j)
    {
       Object temp = types[i];
       types[i] = types[j];
       types[j] = temp;
    }

    class Controller
      extends ArchiveManagerController
    {

      public Controller(BEdeBacnetHistoryImportManager manager)
      {
        super( manager );
        cancel.setFlags(7);
      }
      

      @Override
      public CommandArtifact doDiscover(Context cx)
         throws Exception
      {
        // The base discover runs before the license check and the EDE chooser. Cancelling the
        // dialog returns null without submitting a job.
        super.doDiscover( cx );
        BWbEdeService.checkLicense();
        BEdeConfigSelector content = new BEdeConfigSelector();
        int open = BDialog.open( getManager(), "EDE File Chooser", content, BDialog.OK_CANCEL );
        if(open == BDialog.OK)
        {
          BEdeConfig config = content.getSelectedConfig();
          BWbEdeService service = BWbEdeService.getService();

          if(null != config)
          {
            // Get the device, and exec service
            BBacnetDevice device = BEdeBacnetHistoryImportManager.this.getDevice();
            // The device, its config extension and its device object are leased in turn so each is
            // loaded before the next is read. For example, a device object with instance 1001 sets
            // 1001 on the chosen config before it is submitted.
            device.lease();
            BBacnetConfigDeviceExt deviceConfig = device.getConfig();
            deviceConfig.lease();
            BBacnetDeviceObject deviceObject = deviceConfig.getDeviceObject();
            deviceObject.lease();
            int id = deviceObject.getObjectId().getInstanceNumber();
            config.setDeviceObjInstance( id );
            BOrd jobOrd = service.submitHistoryImportDiscovery( config, device, cx );
            BJob job = (BJob) jobOrd.get();
            job.lease();
            BEdeBacnetHistoryImportManager.this.registerForComponentEvents(job);
            BEdeBacnetHistoryImportManager.this.getLearn().setJob( job );    // Learn gets the job too so that we can check for completion
          }
          else
          {
            // This discover has no surrounding try, so the exception reaches the caller unwrapped.
            throw new BajaRuntimeException("No configuration selected. " +
                                               "Please select a configuration to process EDE.");        
          }

        }

        return null;
      }
    }
    



    // This column shows a property's value unescaped, so escaped slot-style names read normally.
    // Its label is the property's default display name.
    public static class LocalHistoryNameCol extends MgrColumn.Prop
    {

      public LocalHistoryNameCol(Property prop, int flags)
      {
        super(prop.getDefaultDisplayName(null), prop, flags);
        this.prop = prop;
      }

      /** Returns the unescaped value of the property in the row. */
      public Object get(Object row)
      {
        BComplex complex = (BComplex) row;
        // The value is read through the stored property, converted with toString and unescaped.
        return SlotPath.unescape(complex.get(prop).toString());
      }

      public String toDisplayString(Object row, Object value, Context cx)
      {
          String s = value.toString();
          // Unescaping the value passed in keeps the display correct even when the value did not
          // come from get.
          return SlotPath.unescape(s);
      }

      Property prop;
    }

  // This config column edits the time zone with the driver's time zone selection field editor
  // instead of the default editor for the value's type.
  private static class TimeZoneConfigColumn extends ImportModel.ConfigColumn
  {
    public TimeZoneConfigColumn(String propName, String displayName, int flags, BValue defaultValue)
    {
      super( propName, displayName, flags, defaultValue );
    }

    public BWbEditor toEditor(MgrEditRow[] rows, int colIndex, BWbEditor currentEditor)
        throws Exception
    {
      // The editor is loaded from the first edited row only. With several rows, the others' values
      // are not shown.
      BValue val = rows[0].getCell( colIndex );
      BFacets facets = BFacets.make("fieldEditor",
                                    BString.make("driver:TimeZoneSelectionFE" ));
      BWbFieldEditor editor = BWbFieldEditor.makeFor(val, facets);
      // An existing editor of the same class is reused, and only its value and facets are
      // reloaded.
      if (currentEditor != null && (currentEditor.getClass() == editor.getClass()))
      {
        // reuse the editor
        editor = (BWbFieldEditor)currentEditor;
      }
      editor.loadValue(val, facets);
      return editor;
    }
  }


  // This is the lexicon of the module that holds BDeviceNetwork, and it supplies the time zone
  // column's label.
  private static Lexicon lexDriver = Lexicon.make(BDeviceNetwork.class);

  // objectIdCol
  MgrColumn objectIdCol = new MgrColumn.Prop(BBacnetHistoryImport.objectId, 1);
  // The column fields are built once per manager and shared by the model and the learn object.
  // Because of this, the setCell calls in toRow reach the same columns that makeColumns places in
  // the table.
  MgrColumn localHistoryNameFormatCol = new MgrColumn.Prop(BBacnetHistoryImport.localHistoryNameFormat, 3);
  MgrColumn localHistoryNameCol = new LocalHistoryNameCol(BBacnetHistoryImport.localHistoryName, 0);
  // the discovered history type
  MgrColumn discHistTypeCol = new MgrColumn.Prop(BBacnetHistoryImport.discoveryHistoryType, 7);
  // alwaysRequestByReferenceTime
  MgrColumn alwaysByTimeCol = new MgrColumn.Prop(BBacnetHistoryImport.alwaysRequestByReferenceTime, 3);

    private BBacnetHistoryDeviceExt deviceExt;
}
