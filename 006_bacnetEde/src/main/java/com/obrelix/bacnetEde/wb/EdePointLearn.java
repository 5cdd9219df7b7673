/*
 * Drives the discovery (learn) table of the EDE point manager. When a point discovery job
 * finishes, its discovered-point children become the table rows. For each row, toTypes proposes
 * the control point types the user may add it as, putting writable types first when the object is
 * an output or the EDE facets mark it settable. isExisting matches a station point to a row by
 * object id, property identifier and array index. The six columns are fixed property columns,
 * labelled from the BACnet network lexicon.
 */
package com.obrelix.bacnetEde.wb;

import com.tridium.bacnet.asn.AsnConst;
import com.tridium.bacnet.asn.AsnUtil;
import com.tridium.bacnet.job.BDiscoveryPoint;
import com.obrelix.bacnetEde.BEdeRecord;
import com.obrelix.bacnetEde.jobs.BPointDiscoveryJob;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.bacnet.util.PropertyInfo;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.job.BJob;
import javax.baja.nre.util.Array;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

public abstract class EdePointLearn extends MgrLearn implements AsnConst
{
  public EdePointLearn(BEdeBacnetPointManager manager) { super(manager); }

  /**
   * Casts a table row back to its discovery point; any other row object throws ClassCastException.
   */
  protected BDiscoveryPoint lr(Object o) { return (BDiscoveryPoint)o; }

  BPointDiscoveryJob getDiscoveryJob() { return (BPointDiscoveryJob)getJob(); }

  protected MgrColumn[] makeColumns()  { return dcols; }

  /**
   * Loads the discovered points into the learn table once the job completes
   */
  public void jobComplete(BJob job)
  {
    // Leases the job one level deep so its discovered-point children are loaded before getChildren
    // reads them.
    job.lease(1);
    BDiscoveryPoint[] root = (BDiscoveryPoint[])job.getChildren(BDiscoveryPoint.class);
    updateRoots(root);
  }

  public MgrTypeInfo[] toTypes(Object dis)
  {
    BDiscoveryPoint lr = lr(dis);
    BFacets facets = null;
    Array<MgrTypeInfo> typeList = new Array<MgrTypeInfo>(MgrTypeInfo.class);

    int objectType = lr.getObjectId().getObjectType();
    int propId = lr.getPropertyId();
    //get the EDE settable flag from facets
    facets = lr.getFacets();
    // Only a BBoolean facet whose text equals BBoolean.TRUE counts as settable; a missing or
    // non-boolean facet leaves settable false.
    BObject bObject = facets.get(BEdeRecord.settable.getName());
    boolean settable = false;
    if(null != bObject && bObject.getType().is(BBoolean.TYPE))
    {
      if(bObject.toString().equals(BBoolean.TRUE.toString())) settable=true;
    }
    // Output objects and settable points offer writable types first
    boolean writableFirst = false;
    // Example: an analog output (type 1) with a real or double value gets NumericWritable,
    // NumericPoint, StringPoint, StringWritable; the same value on a non-output, non-settable
    // object puts NumericPoint first.
    if((objectType == 1) ||   // analog output
       (objectType == 4) ||   // binary output
       (objectType == 14) ||  // multi-state output
       (settable == true))writableFirst = true;
    BEdeBacnetPointManager mgr = (BEdeBacnetPointManager) getManager();
    // The device's property info decides the ASN type; only when the device has none is it taken
    // from the type of the discovered value.
    PropertyInfo propInfo = mgr.getDevice().getPropertyInfo(objectType, propId);
    int asnType = -1;
    if (propInfo == null) asnType = AsnUtil.getAsnType(lr.getValue().getType());
    else    asnType = propInfo.getAsnType();
    // Codes -3, -1 and 0 return null, so no add types are offered for that row; -2 offers types
    // only for a positive array index.
    switch (asnType)
    {
      case -3:
      {
        return null;
      }
      case -2:
      {
        // We pre-filter array point indexing to supported point types.
        if (lr.getPropertyArrayIndex() > 0)
        {
          switch (lr.getObjectId().getObjectType())
          {
            case 1:   // analog output
            case 2:   // analog value
            {
              addNumericTypes(typeList,true);
              addBooleanTypes(typeList,true);
              addEnumTypes(typeList,true);
              addStringTypes(typeList,false);
              return (MgrTypeInfo[]) typeList.trim();
            }
            case 4:   // binary output
            case 5:   // binary value
            {
              addBooleanTypes(typeList,true);
              addEnumTypes(typeList,true);
              addNumericTypes(typeList,true);
              addStringTypes(typeList,false);
              return (MgrTypeInfo[]) typeList.trim();
            }
            case 14:  // multi-state output
            case 19:  // multi-state value
            {
              addEnumTypes(typeList,true);
              addNumericTypes(typeList,true);
              addBooleanTypes(typeList,true);
              addStringTypes(typeList,false);
              return (MgrTypeInfo[]) typeList.trim();
            }
            default:
            {
              addNumericTypes(typeList,settable);
              addBooleanTypes(typeList,settable);
              addEnumTypes(typeList,settable);
              addStringTypes(typeList,false);
              return (MgrTypeInfo[]) typeList.trim();
            }
          }
        }
        else  //not an array or weird array index
        {
          return null;
        }
      }
      case -1:
      {
        return null;
      }
      case 0:
      {
        return null;
      }
      case 1:   // boolean
      {
        addBooleanTypes(typeList,writableFirst);
        break;
      }
      case 2:   // unsigned
      case 3:   // signed
      {
        // Integer values map to numeric, enum and boolean points.
        addNumericTypes(typeList,writableFirst);
        addEnumTypes(typeList,writableFirst);
        addBooleanTypes(typeList,writableFirst);
        break;
      }
      case 4:   // real
      case 5:   // double
      {
        addNumericTypes(typeList,writableFirst);
        break;
      }
      case 9:   // enumerated
      {
        // Boolean types go in only when property info names the BacnetBinaryPv type; without
        // property info an enumerated value gets only enum types.
        if((null != propInfo) && (propInfo.getType().equals("bacnet:BacnetBinaryPv")))
          addBooleanTypes(typeList,writableFirst);
        addEnumTypes(typeList,writableFirst);
        break;
      }
      default:
      {
        break;
      }
    }
    // All types add strings
    addStringTypes(typeList,false);
    // trim returns an array sized to the entries added; for an ASN type not matched above it holds
    // only the two string types.
    return (MgrTypeInfo[]) typeList.trim();
  }

  /**
   * Each add helper appends exactly two entries, writable before plain point when writableFirst is
   * true and the reverse otherwise, so call order sets the family order in the list.
   */
  void addNumericTypes(Array typeList, boolean writableFirst)
  {
    if(writableFirst == true)
    {
      typeList.add(MgrTypeInfo.make(BNumericWritable.TYPE));
      typeList.add(MgrTypeInfo.make(BNumericPoint.TYPE));
    }
    else
    {
      typeList.add(MgrTypeInfo.make(BNumericPoint.TYPE));
      typeList.add(MgrTypeInfo.make(BNumericWritable.TYPE));
    }
  }

  void addBooleanTypes(Array typeList, boolean writableFirst)
  {
    if(writableFirst == true)
    {
      typeList.add(MgrTypeInfo.make(BBooleanWritable.TYPE));
      typeList.add(MgrTypeInfo.make(BBooleanPoint.TYPE));
    }
    else
    {
      typeList.add(MgrTypeInfo.make(BBooleanPoint.TYPE));
      typeList.add(MgrTypeInfo.make(BBooleanWritable.TYPE));
    }
  }

  void addEnumTypes(Array typeList, boolean writableFirst)
  {
    if(writableFirst == true)
    {
      typeList.add(MgrTypeInfo.make(BEnumWritable.TYPE));
      typeList.add(MgrTypeInfo.make(BEnumPoint.TYPE));
    }
    else
    {
      typeList.add(MgrTypeInfo.make(BEnumPoint.TYPE));
      typeList.add(MgrTypeInfo.make(BEnumWritable.TYPE));
    }
  }

  /**
   * Every call in this class passes false, so StringPoint always comes before StringWritable.
   */
  private void addStringTypes(Array typeList, boolean writableFirst)
  {
    if(writableFirst == true)
    {
      typeList.add(MgrTypeInfo.make(BStringWritable.TYPE));
      typeList.add(MgrTypeInfo.make(BStringPoint.TYPE));
    }
    else
    {
      typeList.add(MgrTypeInfo.make(BStringPoint.TYPE));
      typeList.add(MgrTypeInfo.make(BStringWritable.TYPE));
    }
  }

  /**
   * Check if learned point is already existing in station or not
   */
  public boolean isExisting(Object dis, BComponent comp)
  {
    BDiscoveryPoint learn = lr(dis);
    // Only control points are compared; their proxy extension is cast to a BACnet proxy, which
    // throws for a point with any other proxy type.
    if (comp.getType().is(BControlPoint.TYPE))
    {
      BControlPoint dbPoint = (BControlPoint)comp;
      BBacnetProxyExt ext = (BBacnetProxyExt) dbPoint.getProxyExt();
      // An empty index becomes -1, so an unindexed row only matches a point whose array index is
      // -1; a non-numeric index throws NumberFormatException.
      int ndx = (learn.getIndex().length() > 0) ? Integer.parseInt(learn.getIndex()) : -1;
      return ext.getObjectId().equals(learn.getObjectId()) &&
              ext.getPropertyId().getTag().equals(learn.getPropertyIdentifier()) &&
              (ext.getPropertyArrayIndex() == ndx);
    }
    return false;
  }

  /**
   * Labels are looked up once when the class loads, from the BACnet network lexicon rather than
   * this module's own.
   */
  static Lexicon lex = Lexicon.make(BBacnetNetwork.class);
  static String lexName           = lex.getText("learn.objectName");
  static String lexObjectId       = lex.getText("learn.objectId");
  static String lexPropertyId     = lex.getText("pointManager.property");
  static String lexIndex          = lex.getText("pointManager.index");
  static String lexValue          = lex.getText("pointManager.value");
  static String lexDescription    = lex.getText("pointManager.description");

  MgrColumn dcolName              = new MgrColumn.Prop(lexName, BDiscoveryPoint.objectName, 0);
  MgrColumn dcolObjectId          = new MgrColumn.Prop(lexObjectId, BDiscoveryPoint.objectId, 0);
  MgrColumn dcolPropertyId        = new MgrColumn.Prop(lexPropertyId, BDiscoveryPoint.propertyIdentifier, 0);
  MgrColumn dcolIndex             = new MgrColumn.Prop(lexIndex, BDiscoveryPoint.index, 0);
  MgrColumn dcolValue             = new MgrColumn.Prop(lexValue, BDiscoveryPoint.value, 0);
  MgrColumn dcolDescription       = new MgrColumn.Prop(lexDescription, BDiscoveryPoint.description, 0);

  /**
   * This array order is the learn table's column order; makeColumns returns it as is, so each
   * instance shares one set of column objects.
   */
  MgrColumn[] dcols =
    {
            dcolName, dcolObjectId, dcolPropertyId, dcolIndex, dcolValue, dcolDescription
    };
}
