package com.tridium.library.ui;

import com.tridium.workbench.service.BWbServiceSpec;

import javax.baja.agent.BIAgent;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BVector;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BWbLibraryServiceSpec is used to define the metadata that is used to
 * search for library artifacts.
 *
 */
@NiagaraType
(
        /*
            - -- BEGIN AGENT ANNOTATION -- -
         */
        agent = @AgentOn(types = {"library:WbLibraryService"
            }
        )
        /*
            - -- END AGENT ANNOTATION -- -
         */
)
@NiagaraProperty
(
        name = "metadataList",
        type = "BVector",
        defaultValue = "new BVector()"
)
public class BWbLibraryServiceSpec
        extends BWbServiceSpec
        implements BIAgent
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /**
     * Slot for the {@code metadataList} property.
     * @see #getMetadataList
     * @see #setMetadataList
     */
    public static final Property metadataList = newProperty(0, new BVector(), null);

    /** Get the {@code metadataList} property.
     * @see #metadataList
     */
    public BVector getMetadataList() { return (BVector)get(metadataList); }

    /** Set the {@code metadataList} property.
     * @see #metadataList
     */
    public void setMetadataList(BVector v) { set(metadataList, v, null); }

    //endregion Property "metadataList"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    // Type handle for the spec.
    public static final Type TYPE = Sys.loadType(BWbLibraryServiceSpec.class);

    //endregion Type

    //region Constructors

    public BWbLibraryServiceSpec()
    {
        // Marks the service to start automatically, so serviceStarted runs and the repository
        // folder exists without user action.
        setAutoStart(true);
    }


    //endregion Constructors

    //@formatter:on
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
