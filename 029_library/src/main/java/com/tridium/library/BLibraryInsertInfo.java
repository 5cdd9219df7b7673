package com.tridium.library;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNameList;

/**
 * A struct describing one library entry: a file path, its coordinates, metadata names and values,
 * and a template ord. Every property is flagged READONLY, yet the setters below still write them.
 * Nothing in this class ties the lengths of metadataNames and metadataValues together.
 */
@NiagaraType
@NiagaraProperties({
    // filepath is kept as a plain String and is not resolved or checked here.
    @NiagaraProperty(
        name = "filepath",
            type = "String",
            defaultValue = "",
            flags = Flags.READONLY
    ),
    @NiagaraProperty(
        name = "groupId",
        type = "String",
        defaultValue = "",
        flags = Flags.READONLY
    ),
    @NiagaraProperty(
        name = "artifactId",
        type = "String",
        defaultValue = "",
        flags = Flags.READONLY
    ),
    @NiagaraProperty(
        name = "version",
        type = "String",
        defaultValue = "",
        flags = Flags.READONLY
    ),
    @NiagaraProperty(
        name = "packaging",
        type = "String",
        defaultValue = "",
        flags = Flags.READONLY
    ),
    @NiagaraProperty(
        name = "metadataNames",
        type = "BNameList",
        defaultValue = "BNameList.DEFAULT",
        flags = Flags.READONLY
    ),
    @NiagaraProperty(
        name = "metadataValues",
        type = "BNameList",
        defaultValue = "BNameList.DEFAULT",
        flags = Flags.READONLY
        ),
    @NiagaraProperty(
        name = "templateConfig",
            type = "BOrd",
            defaultValue = "BOrd.DEFAULT",
            flags = Flags.READONLY
    )
})
public class BLibraryInsertInfo extends BStruct

{
    /*-
    class BLibraryInsertInfo
    {
        properties
        {
            filepath: String {@ readonly}
            groupId: String {@ readonly}
            artifactId: String {@ readonly}
            version: String {@ readonly}
            packaging: String {@ readonly}
            metadataNames: BNameList {@ readonly}
            metadataValues: BNameList {@ readonly}
            templateConfig: BOrd {@ readonly}
        }
    }
    -*/

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "filepath"

    /**
     * Slot for the {@code filepath} property.
     * @see BLibraryInsertInfo#getFilepath
     * @see BLibraryInsertInfo#setFilepath
     */
    public static final Property filepath = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code filepath} property.
     * @see BLibraryInsertInfo#filepath
     */
    public String getFilepath() { return getString(filepath); }

    /**
     * Set the {@code filepath} property.
     * @see BLibraryInsertInfo#filepath
     */
    public void setFilepath(String v) { setString(filepath, v, null); }

    //endregion Property "filepath"

    //region Property "groupId"

    /**
     * Slot for the {@code groupId} property.
     * @see BLibraryInsertInfo#getGroupId
     * @see BLibraryInsertInfo#setGroupId
     */
    public static final Property groupId = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code groupId} property.
     * @see BLibraryInsertInfo#groupId
     */
    public String getGroupId() { return getString(groupId); }

    /**
     * Set the {@code groupId} property.
     * @see BLibraryInsertInfo#groupId
     */
    public void setGroupId(String v) { setString(groupId, v, null); }

    //endregion Property "groupId"

    //region Property "artifactId"

    /**
     * Slot for the {@code artifactId} property.
     * @see BLibraryInsertInfo#getArtifactId
     * @see BLibraryInsertInfo#setArtifactId
     */
    public static final Property artifactId = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code artifactId} property.
     * @see BLibraryInsertInfo#artifactId
     */
    public String getArtifactId() { return getString(artifactId); }

    /**
     * Set the {@code artifactId} property.
     * @see BLibraryInsertInfo#artifactId
     */
    public void setArtifactId(String v) { setString(artifactId, v, null); }

    //endregion Property "artifactId"

    //region Property "version"

    /**
     * Slot for the {@code version} property.
     * @see BLibraryInsertInfo#getVersion
     * @see BLibraryInsertInfo#setVersion
     */
    public static final Property version = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code version} property.
     * @see BLibraryInsertInfo#version
     */
    public String getVersion() { return getString(version); }

    /**
     * Set the {@code version} property.
     * @see BLibraryInsertInfo#version
     */
    public void setVersion(String v) { setString(version, v, null); }

    //endregion Property "version"

    //region Property "packaging"

    /**
     * Slot for the {@code packaging} property.
     * @see BLibraryInsertInfo#getPackaging
     * @see BLibraryInsertInfo#setPackaging
     */
    public static final Property packaging = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code packaging} property.
     * @see BLibraryInsertInfo#packaging
     */
    public String getPackaging() { return getString(packaging); }

    /**
     * Set the {@code packaging} property.
     * @see BLibraryInsertInfo#packaging
     */
    public void setPackaging(String v) { setString(packaging, v, null); }

    //endregion Property "packaging"

    //region Property "metadataNames"

    /**
     * Slot for the {@code metadataNames} property.
     * @see BLibraryInsertInfo#getMetadataNames
     * @see BLibraryInsertInfo#setMetadataNames
     */
    public static final Property metadataNames = newProperty(Flags.READONLY, BNameList.DEFAULT, null);

    /**
     * Get the {@code metadataNames} property.
     * @see BLibraryInsertInfo#metadataNames
     */
    public BNameList getMetadataNames() { return (BNameList)get(metadataNames); }

    /**
     * Set the {@code metadataNames} property.
     * @see BLibraryInsertInfo#metadataNames
     */
    public void setMetadataNames(BNameList v) { set(metadataNames, v, null); }

    //endregion Property "metadataNames"

    //region Property "metadataValues"

    /**
     * Slot for the {@code metadataValues} property.
     * @see BLibraryInsertInfo#getMetadataValues
     * @see BLibraryInsertInfo#setMetadataValues
     */
    public static final Property metadataValues = newProperty(Flags.READONLY, BNameList.DEFAULT, null);

    /**
     * Get the {@code metadataValues} property.
     * @see BLibraryInsertInfo#metadataValues
     */
    public BNameList getMetadataValues() { return (BNameList)get(metadataValues); }

    /**
     * Set the {@code metadataValues} property.
     * @see BLibraryInsertInfo#metadataValues
     */
    public void setMetadataValues(BNameList v) { set(metadataValues, v, null); }

    //endregion Property "metadataValues"

    //region Property "templateConfig"

    /**
     * Slot for the {@code templateConfig} property.
     * @see BLibraryInsertInfo#getTemplateConfig
     * @see BLibraryInsertInfo#setTemplateConfig
     */
    public static final Property templateConfig = newProperty(Flags.READONLY, BOrd.DEFAULT, null);

    /**
     * Get the {@code templateConfig} property.
     * @see BLibraryInsertInfo#templateConfig
     */
    public BOrd getTemplateConfig() { return (BOrd)get(templateConfig); }

    /**
     * Set the {@code templateConfig} property.
     * @see BLibraryInsertInfo#templateConfig
     */
    public void setTemplateConfig(BOrd v) { set(templateConfig, v, null); }

    //endregion Property "templateConfig"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    // The Type is loaded when the class is initialised.
    public static final Type TYPE = Sys.loadType(BLibraryInsertInfo.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    public static BLibraryInsertInfo EMPTY = new BLibraryInsertInfo();

    @Override
    public String toString(Context cx) {
        // 128 is only the starting capacity. Long paths or ords grow the buffer.
        StringBuilder buffer = new StringBuilder(128);
        // The coordinates use the same group:artifact:packaging:version order as
        // BLibraryCoordinates.toString. With default values this part is ":::".
        buffer.append(getGroupId());
        buffer.append(':').append(getArtifactId());
        buffer.append(':').append(getPackaging());
        buffer.append(':').append(getVersion());
        // Two " - " separated parts follow the coordinates. For example, "g:a:jar:1.0 - " is
        // followed by the file path and then the template ord text.
        buffer.append(" - ").append(getFilepath());
        // The context is passed on to the ord's own toString, so the ord text can vary with the
        // caller's context.
        buffer.append(" - ").append(getTemplateConfig().toString(cx));

        return buffer.toString();
    }

}
