/*
 * Holds one search-metadata entry for library artifacts: the inherited coordinates plus four
 * string properties (vendor, metadata name, metadata value, search string), each defaulting to the
 * empty string. The service spec view builds these entries from its text fields, stores them in
 * the spec's metadata list keyed by artifact type, and shows them in a list through toString.
 */
package com.tridium.library.ui;

import com.tridium.library.BLibraryCoordinates;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BWbLibraryArtifactMetadata defines the search metadata for the library. More information
 * can be determined from the BLibraryCoordinates class.
 *
 */
@NiagaraType
@NiagaraProperties
({
        @NiagaraProperty(
                name = "vendor",
                type = "String",
                defaultValue = ""
        ),
        @NiagaraProperty(
                name= "metadataName",
                type = "String",
                defaultValue = ""
        ),
        @NiagaraProperty(
                name = "metadataValue",
                type = "String",
                defaultValue = ""
        ),
        @NiagaraProperty(
                name = "searchString",
                type = "String",
                defaultValue = ""
        )
})
public class BWbLibraryArtifactMetadata
        extends BLibraryCoordinates
{

    public String getVendor() {return getString(vendor);}
    public void setVendor(String v) {setString(vendor, v, null);}
    public static final Property vendor = newProperty(0, "", null);

    public String getMetadataName() {return getString(metadataName);}
    public void setMetadataName(String v) {setString(metadataName, v, null);}
    public static final Property metadataName = newProperty(0, "", null);

    public String getMetadataValue() {return getString(metadataValue);}
    public void setMetadataValue(String v) {setString(metadataValue, v, null);}
    // The spec view copies this value and the metadata name straight from free-text fields without
    // any format check, so either may be empty.
    public static final Property metadataValue = newProperty(0, "", null);

    public String getSearchString() {return getString(searchString);}
    public void setSearchString(String v) {setString(searchString, v, null);}
    // The search string is stored as typed, and nothing in this class reads it as a pattern.
    public static final Property searchString = newProperty(0, "", null);

    ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BWbLibraryArtifactMetadata.class);

    /**
     * Let the type be the toString value for display purposes.
     */
    @Override
    public String toString(Context cx)
    {
        // The artifact type, which the spec view treats as the file extension, is the display
        // text, so an entry with artifact type "pdf" shows in the metadata list as "pdf". The
        // Context argument is ignored.
        return getArtifactType();
    }

}
