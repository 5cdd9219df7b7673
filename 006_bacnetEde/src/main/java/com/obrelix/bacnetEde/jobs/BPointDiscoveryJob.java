/*
 * Builds point-discovery entries for one device from EDE data. run checks the license and the
 * config, then walks every EDE record and keeps those that are points of the configured device
 * instance. For each kept record it builds an object id, picks a primary property tag by object
 * type, and turns the record's non-default fields into facets through the static FacetNamingMap.
 * It then adds a BDiscoveryPoint holding a copy of the record. getPrimaryPropertyID and
 * makeFacetMap are pure helpers of run, and any exception fails the job.
 */
package com.obrelix.bacnetEde.jobs;

import com.tridium.bacnet.job.BDiscoveryPoint;
import com.obrelix.bacnetEde.BEdeConfig;
import com.obrelix.bacnetEde.BEdeReader;
import com.obrelix.bacnetEde.BEdeRecord;
import com.obrelix.bacnetEde.EdeCursor;
import com.obrelix.bacnetEde.wb.BWbEdeService;

import java.util.HashMap;
import java.util.Map;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetObjectType;
import javax.baja.bacnet.enums.BBacnetPropertyIdentifier;
import javax.baja.job.BSimpleJob;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BNumber;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BPointDiscoveryJob extends BSimpleJob {

    /*+ ------------------------------------------------------------ BEGIN BPointDiscoveryJob.def ------------------------------------------------------------ +*/
    ////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////
    public BPointDiscoveryJob() {
        super();
    }

    /**
     * The device instance is read from the config here, so config must not be null for this
     * constructor. The device argument is only kept and returned by device().
     */
    public BPointDiscoveryJob(BEdeConfig config, BBacnetDevice device) {
        this.config = config;
        this.device = device;
        this.deviceId = config.getDeviceObjInstance();
    }

    /**
     * Returns null when the job was made with the no-argument constructor.
     */
    public BBacnetDevice device() {
        return device;
    }

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BPointDiscoveryJob.class);
    private BEdeConfig config;
    /*+ ------------------------------------------------------------ END BPointDiscoveryJob.def ------------------------------------------------------------ +*/

    // CODE
    public void run(Context cx) throws Exception {
        BWbEdeService.checkLicense();
        if (null == config || null == config.getEdePath()) {
            failed(new BajaRuntimeException("EDE files not specified"));
            return;
        }
        try {
            BWbEdeService service = BWbEdeService.getService();
            BEdeReader reader = service.getReader(config);
            EdeCursor cursor = reader.getEdeCursor();
            log().message("Preparing to iterate through EDE points.");
            while (cursor.next()) {
                BEdeRecord record = (BEdeRecord) cursor.get();
                // Only records that report isPoint and belong to the configured device instance
                // become entries; all others are passed over silently.
                if (record.isPoint() && record.getDeviceObjInstant() == deviceId) {
                    BBacnetObjectType objectType = record.getObjectType();
                    int objInstance = record.getObjInstance();
                    BBacnetObjectIdentifier pointId = BBacnetObjectIdentifier.make(objectType.getOrdinal(), objInstance);
                    String name = record.getObjectName();
                    BFacets facetsMap = makeFacetMap(record);
                    // The primary property depends only on the object type in pointId, never on
                    // the record's own fields.
                    String primaryPropId = getPrimaryPropertyID(pointId);
                    // The shown value is the fixed string "Offline", because nothing is read from
                    // the device during this job.
                    BDiscoveryPoint dp = new BDiscoveryPoint(name, pointId, primaryPropId, BString.make("Offline"), facetsMap, false);
                    // The record copy is added as a dynamic slot named "EDERecord", so each point
                    // keeps its own EDE data.
                    dp.add("EDERecord", record.newCopy());
                    add(null, dp);
                    log().message("Adding point: " + objInstance);
                }
            }
        } catch (Exception e) {
            failed(e);
        }
    }

    /**
     * Maps the numeric object type to a property tag, following the case comments. Types 20, 25
     * and 27 share recordCount, and any type not listed, such as 0, falls through to presentValue.
     */
    private String getPrimaryPropertyID(BBacnetObjectIdentifier objectId) {
        int objectType = objectId.getObjectType();
        switch (objectType) {
            case 8: // device
                return BBacnetPropertyIdentifier.systemStatus.getTag();

            case 9: // event enrollment
                return BBacnetPropertyIdentifier.eventState.getTag();

            case 10: // file
                return BBacnetPropertyIdentifier.fileSize.getTag();

            case 15: // notification class
                return BBacnetPropertyIdentifier.notificationClass.getTag();

            case 16: // program
                return BBacnetPropertyIdentifier.programState.getTag();

            case 18: // averaging
                return BBacnetPropertyIdentifier.averageValue.getTag();

            case 20: // trend log
            case 25: // event log
            case 27: // trend log multiple
                return BBacnetPropertyIdentifier.recordCount.getTag();

            case 29: // structured view
                return BBacnetPropertyIdentifier.nodeType.getTag();

            default:
                return BBacnetPropertyIdentifier.presentValue.getTag();
        }
    }

    /**
     * Starts from empty facets and walks every property of the record. It keeps only properties
     * named in FacetNamingMap whose value differs from that property's default, converts each by
     * its value type, and merges it into the result. For example, a record with only
     * maxPresentValue set to 100 yields facets with max = 100.0.
     */
    private BFacets makeFacetMap(BEdeRecord record) {
        BFacets facets = BFacets.DEFAULT;
        SlotCursor properties = record.getProperties();
        while (properties.next()) {
            Property p = properties.property();
            // The raw map returns null for properties without a facet name, and those are skipped.
            String facetName = (String) FacetNamingMap.get(p);
            if (null != facetName) {
                BValue defaultValue = p.getDefaultValue();
                BValue bValue = record.get(p);
                // Values still equal to the property default are left out, so a field explicitly
                // set to its default value adds no facet.
                if (!bValue.equals(defaultValue)) {
                    BFacets temp = null;
                    // Numbers are stored through getDouble, so fractional parts are kept.
                    if (bValue instanceof BNumber) {
                        temp = BFacets.make(facetName, BDouble.make(((BNumber) bValue).getDouble()));
                    } else if (bValue instanceof BString) {
                        temp = BFacets.make(facetName, bValue.toString());
                    } else if (bValue instanceof BBoolean) {
                        temp = BFacets.make(facetName, ((BBoolean) bValue).getBoolean());
                    } else if (bValue instanceof BFacets) {
                        // A BFacets value is merged whole under its own keys, and facetName is not
                        // used.
                        temp = (BFacets) bValue;
                    } else if (bValue instanceof BEnumRange) {
                        temp = BFacets.make(facetName, (BEnumRange) bValue);
                    }

                    // Each non-default value is merged into the accumulated facets one property at
                    // a time, in the record's slot order.
                    facets = BFacets.make(facets, temp);
                }
            }

        }
        return facets;
    }

    // Config
    private int deviceId = -1;
    private BBacnetDevice device;

    // Facet Mapper: EDE record property to facet name
    private static Map FacetNamingMap;

    static {
        // Most entries keep the record property's own name as the facet name; maxPresentValue,
        // minPresentValue and units are renamed to "max", "min" and "units".
        Map<Property, String> temp = new HashMap<>();
        temp.put(BEdeRecord.description, BEdeRecord.description.getName());
        temp.put(BEdeRecord.hiLimit, BEdeRecord.hiLimit.getName());
        temp.put(BEdeRecord.lowLimit, BEdeRecord.lowLimit.getName());
        temp.put(BEdeRecord.maxPresentValue, "max");
        temp.put(BEdeRecord.minPresentValue, "min");
        temp.put(BEdeRecord.presentValueDefault, BEdeRecord.presentValueDefault.getName());
        temp.put(BEdeRecord.units, "units");
        temp.put(BEdeRecord.stateTextRange, BEdeRecord.stateTextRange.getName());
        temp.put(BEdeRecord.settable, BEdeRecord.settable.getName());
        temp.put(BEdeRecord.cov, BEdeRecord.cov.getName());
        FacetNamingMap = temp;
    }
}
