package com.tridium.library;

import javax.baja.file.BIFile;
import javax.baja.file.BajaFileUtil;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * Includes pertinent info for library artifact
 */
@NiagaraType
@NiagaraProperties({
        // The same six properties appear on BLibraryArtifact. comments and artifactType are
        // READONLY, and no factory or loader here sets them.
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
        )
})
public class BLibraryCoordinates extends BStruct

{
    /*-
    class BLibraryCoordinates
    {
        properties
        {
            groupId: String
            artifactId: String
            version: String
            packaging: String
            comments: String {@ readonly}
            artifactType: String {@ readonly}
        }
    }
    -*/

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "groupId"

    /**
     * Slot for the {@code groupId} property.
     * @see BLibraryCoordinates#getGroupId
     * @see BLibraryCoordinates#setGroupId
     */
    public static final Property groupId = newProperty(0, "", null);

    /**
     * Get the {@code groupId} property.
     * @see BLibraryCoordinates#groupId
     */
    public String getGroupId() { return getString(groupId); }

    /**
     * Set the {@code groupId} property.
     * @see BLibraryCoordinates#groupId
     */
    public void setGroupId(String v) { setString(groupId, v, null); }

    //endregion Property "groupId"

    //region Property "artifactId"

    /**
     * Slot for the {@code artifactId} property.
     * @see BLibraryCoordinates#getArtifactId
     * @see BLibraryCoordinates#setArtifactId
     */
    public static final Property artifactId = newProperty(0, "", null);

    /**
     * Get the {@code artifactId} property.
     * @see BLibraryCoordinates#artifactId
     */
    public String getArtifactId() { return getString(artifactId); }

    /**
     * Set the {@code artifactId} property.
     * @see BLibraryCoordinates#artifactId
     */
    public void setArtifactId(String v) { setString(artifactId, v, null); }

    //endregion Property "artifactId"

    //region Property "version"

    /**
     * Slot for the {@code version} property.
     * @see BLibraryCoordinates#getVersion
     * @see BLibraryCoordinates#setVersion
     */
    public static final Property version = newProperty(0, "", null);

    /**
     * Get the {@code version} property.
     * @see BLibraryCoordinates#version
     */
    public String getVersion() { return getString(version); }

    /**
     * Set the {@code version} property.
     * @see BLibraryCoordinates#version
     */
    public void setVersion(String v) { setString(version, v, null); }

    //endregion Property "version"

    //region Property "packaging"

    /**
     * Slot for the {@code packaging} property.
     * @see BLibraryCoordinates#getPackaging
     * @see BLibraryCoordinates#setPackaging
     */
    public static final Property packaging = newProperty(0, "", null);

    /**
     * Get the {@code packaging} property.
     * @see BLibraryCoordinates#packaging
     */
    public String getPackaging() { return getString(packaging); }

    /**
     * Set the {@code packaging} property.
     * @see BLibraryCoordinates#packaging
     */
    public void setPackaging(String v) { setString(packaging, v, null); }

    //endregion Property "packaging"

    //region Property "comments"

    /**
     * Slot for the {@code comments} property.
     * @see BLibraryCoordinates#getComments
     * @see BLibraryCoordinates#setComments
     */
    public static final Property comments = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code comments} property.
     * @see BLibraryCoordinates#comments
     */
    public String getComments() { return getString(comments); }

    /**
     * Set the {@code comments} property.
     * @see BLibraryCoordinates#comments
     */
    public void setComments(String v) { setString(comments, v, null); }

    //endregion Property "comments"

    //region Property "artifactType"

    /**
     * Slot for the {@code artifactType} property.
     * @see BLibraryCoordinates#getArtifactType
     * @see BLibraryCoordinates#setArtifactType
     */
    public static final Property artifactType = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code artifactType} property.
     * @see BLibraryCoordinates#artifactType
     */
    public String getArtifactType() { return getString(artifactType); }

    /**
     * Set the {@code artifactType} property.
     * @see BLibraryCoordinates#artifactType
     */
    public void setArtifactType(String v) { setString(artifactType, v, null); }

    //endregion Property "artifactType"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BLibraryCoordinates.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    public static BLibraryCoordinates makeEmpty()
    {
        // All fields are "", so toString gives ":::".
        return new BLibraryCoordinates();
    }

    // The third argument, typeId, goes into packaging, not version. The argument order matches the
    // order toString prints: group, artifact, packaging, version.
    public static BLibraryCoordinates make(String groupId, String artifactId,
                                           String typeId, String version)
    {
        BLibraryCoordinates lc = new BLibraryCoordinates();
        lc.setGroupId(groupId);
        lc.setArtifactId(artifactId);
        lc.setPackaging(typeId);
        lc.setVersion(version);

        return lc;
    }

    // artifactId and packaging come from the source file's base name and extension, not from its
    // contents. Only groupId and version are taken from the arguments.
    public static BLibraryCoordinates make(BIFile source, String groupId, String version)
    {
        BLibraryCoordinates lc = new BLibraryCoordinates();
        lc.setGroupId(groupId);
        lc.setArtifactId(BajaFileUtil.getBase(source.getFileName()));
        lc.setPackaging(BajaFileUtil.getExtension(source.getFileName()));
        lc.setVersion(version);

        return lc;
    }

    public BLibraryCoordinates loadFromPom(BIFile pomFile) {
        // Only the exact, case-sensitive extension "pom" is parsed. Any other file is logged and
        // leaves this struct unchanged.
        if(!(BajaFileUtil.getExtension(pomFile.getFileName()).contentEquals("pom"))) {
            BLibraryService.logger.
                    warning(BLibraryService.lex.getText("LibraryService.pomNotResolved", new Object[] {pomFile.getFileName()}));
            return this;
        }
        try {

            // The whole file is parsed. groupId, artifactId and version are read as direct
            // children of the root element.
            XElem pomXml = XParser.make(pomFile.getInputStream()).parse(true);

            // These three lookups have no null check. If an element is absent, the call fails and
            // the catch logs it. Properties already set before the failure keep their new values.
            this.setGroupId(pomXml.elem("groupId").text().string());
            this.setArtifactId(pomXml.elem("artifactId").text().string());
            this.setVersion(pomXml.elem("version").text().string());
            XElem typeXml = pomXml.elem("packaging");
            // packaging is optional. When it is absent, the earlier packaging value is kept.
            if(typeXml != null)
                this.setPackaging(typeXml.text().string());

        } catch (Exception e) {
            // Open, parse and lookup failures all give the same warning as a wrong extension and
            // are swallowed.
            BLibraryService.logger.
                    warning(BLibraryService.lex.getText("LibraryService.pomNotResolved", new Object[] {pomFile.getFileName()}));
        }

        // The method returns this on every path, so the return value does not show whether loading
        // succeeded.
        return this;
    }


    @Override
    public String toString(Context cx) {
        // 128 is only the starting capacity. Longer coordinates simply grow the buffer.
        StringBuilder buffer = new StringBuilder(128);
        // The result has the form group:artifact:packaging:version, for example "g:a:jar:1.0".
        // Empty fields leave adjacent colons.
        buffer.append(getGroupId());
        buffer.append(':').append(getArtifactId());
        buffer.append(':').append(getPackaging());
        buffer.append(':').append(getVersion());

        return buffer.toString();
    }

    // Only the four fields that make accepts are carried over, with packaging passed as typeId.
    // comments and artifactType are not copied, so the copy has "" for both.
    BLibraryCoordinates copy(){
        return BLibraryCoordinates.make(getGroupId(), getArtifactId(), getPackaging(),
                getVersion());
    }
}
