package com.tridium.library;

import javax.baja.file.BIFile;
import javax.baja.file.BajaFileUtil;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * A component holding the groupId, artifactId, version and packaging of one artifact, which
 * loadFromPom fills from a pom file. The libraryCoordinates property carries the same four names,
 * but loadFromPom writes only the top-level properties and never touches libraryCoordinates. The
 * two can therefore differ.
 */
@NiagaraType
@NiagaraProperties({
    // comments and artifactType are flagged READONLY, and nothing in this class sets them. They
    // keep whatever was assigned through their setters, or "" by default.
    @NiagaraProperty(
        name = "groupId",
        type = "String",
        defaultValue = ""
    ),
    @NiagaraProperty(
        name = "artifactId",
        type = "String",
        defaultValue = ""
    ),
    @NiagaraProperty(
        name = "version",
        type = "String",
        defaultValue = ""
    ),
    @NiagaraProperty(
        name = "packaging",
        type = "String",
        defaultValue = ""
    ),
    @NiagaraProperty(
        name = "comments",
        type = "String",
        defaultValue = "",
        flags = Flags.READONLY
    ),
    @NiagaraProperty(
        name = "artifactType",
        type = "String",
        defaultValue = "",
        flags = Flags.READONLY
    ),
    @NiagaraProperty(
        name = "libraryCoordinates",
        type = "BLibraryCoordinates",
        defaultValue = ""
    )
})
public class BLibraryArtifact extends BComponent

{

    /*-
    class BLibraryArtifact
    {
        properties
        {
            groupId: String
            artifactId: String
            version: String
            packaging: String
            comments: String {@ readonly}
            artifactType: String {@ readonly}
            libraryCoordinates: BLibraryCoordinates
        }
    }
    -*/

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "groupId"

    /**
     * Slot for the {@code groupId} property.
     * @see BLibraryArtifact#getGroupId
     * @see BLibraryArtifact#setGroupId
     */
    public static final Property groupId = newProperty(0, "", null);

    /**
     * Get the {@code groupId} property.
     * @see BLibraryArtifact#groupId
     */
    public String getGroupId() { return getString(groupId); }

    /**
     * Set the {@code groupId} property.
     * @see BLibraryArtifact#groupId
     */
    public void setGroupId(String v) { setString(groupId, v, null); }

    //endregion Property "groupId"

    //region Property "artifactId"

    /**
     * Slot for the {@code artifactId} property.
     * @see BLibraryArtifact#getArtifactId
     * @see BLibraryArtifact#setArtifactId
     */
    public static final Property artifactId = newProperty(0, "", null);

    /**
     * Get the {@code artifactId} property.
     * @see BLibraryArtifact#artifactId
     */
    public String getArtifactId() { return getString(artifactId); }

    /**
     * Set the {@code artifactId} property.
     * @see BLibraryArtifact#artifactId
     */
    public void setArtifactId(String v) { setString(artifactId, v, null); }

    //endregion Property "artifactId"

    //region Property "version"

    /**
     * Slot for the {@code version} property.
     * @see BLibraryArtifact#getVersion
     * @see BLibraryArtifact#setVersion
     */
    public static final Property version = newProperty(0, "", null);

    /**
     * Get the {@code version} property.
     * @see BLibraryArtifact#version
     */
    public String getVersion() { return getString(version); }

    /**
     * Set the {@code version} property.
     * @see BLibraryArtifact#version
     */
    public void setVersion(String v) { setString(version, v, null); }

    //endregion Property "version"

    //region Property "packaging"

    /**
     * Slot for the {@code packaging} property.
     * @see BLibraryArtifact#getPackaging
     * @see BLibraryArtifact#setPackaging
     */
    public static final Property packaging = newProperty(0, "", null);

    /**
     * Get the {@code packaging} property.
     * @see BLibraryArtifact#packaging
     */
    public String getPackaging() { return getString(packaging); }

    /**
     * Set the {@code packaging} property.
     * @see BLibraryArtifact#packaging
     */
    public void setPackaging(String v) { setString(packaging, v, null); }

    //endregion Property "packaging"

    //region Property "comments"

    /**
     * Slot for the {@code comments} property.
     * @see BLibraryArtifact#getComments
     * @see BLibraryArtifact#setComments
     */
    public static final Property comments = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code comments} property.
     * @see BLibraryArtifact#comments
     */
    public String getComments() { return getString(comments); }

    /**
     * Set the {@code comments} property.
     * @see BLibraryArtifact#comments
     */
    public void setComments(String v) { setString(comments, v, null); }

    //endregion Property "comments"

    //region Property "artifactType"

    /**
     * Slot for the {@code artifactType} property.
     * @see BLibraryArtifact#getArtifactType
     * @see BLibraryArtifact#setArtifactType
     */
    public static final Property artifactType = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code artifactType} property.
     * @see BLibraryArtifact#artifactType
     */
    public String getArtifactType() { return getString(artifactType); }

    /**
     * Set the {@code artifactType} property.
     * @see BLibraryArtifact#artifactType
     */
    public void setArtifactType(String v) { setString(artifactType, v, null); }

    //endregion Property "artifactType"

    //region Property "libraryCoordinates"

    /**
     * Slot for the {@code libraryCoordinates} property.
     * @see BLibraryArtifact#getLibraryCoordinates
     * @see BLibraryArtifact#setLibraryCoordinates
     */
    public static final Property libraryCoordinates = newProperty(0, new BLibraryCoordinates(), null);

    /**
     * Get the {@code libraryCoordinates} property.
     * @see BLibraryArtifact#libraryCoordinates
     */
    public BLibraryCoordinates getLibraryCoordinates() { return (BLibraryCoordinates)get(libraryCoordinates); }

    /**
     * Set the {@code libraryCoordinates} property.
     * @see BLibraryArtifact#libraryCoordinates
     */
    public void setLibraryCoordinates(BLibraryCoordinates v) { set(libraryCoordinates, v, null); }

    //endregion Property "libraryCoordinates"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BLibraryArtifact.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    public BLibraryArtifact loadFromPom(BIFile pomFile) {
        // Only a file whose extension is exactly "pom" is parsed. contentEquals is case-sensitive,
        // so "POM" is rejected. Any other file is logged and leaves this object unchanged.
        if(!(BajaFileUtil.getExtension(pomFile.getFileName()).contentEquals("pom"))) {
            BLibraryService.logger.
                    warning(BLibraryService.lex.getText("LibraryService.pomNotResolved", new Object[] {pomFile.getFileName()}));
            return this;
        }
        try {

            // The whole file is parsed into an XML tree. groupId, artifactId and version are read
            // as direct children of the root element.
            XElem pomXml = XParser.make(pomFile.getInputStream()).parse(true);

            // These three calls chain on the looked-up element without a null check. If one
            // element is absent, the call fails and the catch below logs it. Properties set before
            // the failure keep their new values. For example, a pom with no version still updates
            // groupId and artifactId.
            this.setGroupId(pomXml.elem("groupId").text().string());
            this.setArtifactId(pomXml.elem("artifactId").text().string());
            this.setVersion(pomXml.elem("version").text().string());
            XElem typeXml = pomXml.elem("packaging");
            // packaging is optional. When it is absent, the previous packaging value stays rather
            // than being reset to "".
            if(typeXml != null)
                this.setPackaging(typeXml.text().string());

        } catch (Exception e) {
            // Every failure, whether opening the stream, parsing or a missing element, gives the
            // same warning as a wrong extension and is not rethrown.
            BLibraryService.logger.
                    warning(BLibraryService.lex.getText("LibraryService.pomNotResolved", new Object[] {pomFile.getFileName()}));
        }

        // The method returns this on every path, whether or not anything was loaded, so the caller
        // cannot tell success from failure by the return value.
        return this;
    }

}
