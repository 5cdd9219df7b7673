/*
 * Defines a fixed enum of six SAML user property kinds, with ordinals 1 through 6 and email as the
 * default, and maps each kind to a user property object. The make methods look up a constant by
 * ordinal or by tag through the enum's shared range. generateSAMLUserProperty picks the concrete
 * property class from the ordinal. Expiration and prototypeName get dedicated classes, and every
 * other kind gets a standard property tagged with its type.
 */
package com.tridium.saml.attributes;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * SAMLUserPropertyType enum
 *
 *
 */

@NiagaraType
@NiagaraEnum(
        range = {
                @Range(ordinal = 1, value = "fullName"),
                @Range(ordinal = 2, value = "expiration"),
                @Range(ordinal = 3, value = "language"),
                @Range(ordinal = 4, value = "email"),
                @Range(ordinal = 5, value = "prototypeName"),
                @Range(ordinal = 6, value = "cellPhoneNumber")
        },
        defaultValue = "email"
)
public final class BSAMLUserPropertyType
        extends BFrozenEnum
{
    // These ordinals start at 1 and must match the @Range ordinals above, since the factory's
    // switch tests them.
    public static final int FULL_NAME = 1;
    public static final int EXPIRATION = 2;
    public static final int LANGUAGE = 3;
    public static final int EMAIL = 4;
    public static final int PROTOTYPE_NAME = 5;
    public static final int CELL_PHONE_NUMBER = 6;

    public static final BSAMLUserPropertyType fullName = new BSAMLUserPropertyType(FULL_NAME);
    public static final BSAMLUserPropertyType expiration = new BSAMLUserPropertyType(EXPIRATION);
    public static final BSAMLUserPropertyType language = new BSAMLUserPropertyType(LANGUAGE);
    public static final BSAMLUserPropertyType email = new BSAMLUserPropertyType(EMAIL);
    public static final BSAMLUserPropertyType prototypeName = new BSAMLUserPropertyType(PROTOTYPE_NAME);
    public static final BSAMLUserPropertyType cellPhoneNumber = new BSAMLUserPropertyType(CELL_PHONE_NUMBER);

    public static BSAMLUserPropertyType make(int ordinal)
    {
        // Any constant's range would serve here, because all constants share one frozen range;
        // fullName is only the handle.
        return (BSAMLUserPropertyType)fullName.getRange().get(ordinal, false);
    }

    public static BSAMLUserPropertyType make(String tag)
    {
        // The tag is the @Range value, so make("email") returns the email constant.
        return (BSAMLUserPropertyType)fullName.getRange().get(tag);
    }

    /**
     * Factory for creating SAML User Property Objects
     * @return a new BSAMLUserProperty object
     */
    public static BSAMLUserProperty generateSAMLUserProperty(BSAMLUserPropertyType type)
    {
        BSAMLUserProperty userProperty;
        // The type is set only on the standard property, so the generic class knows which
        // attribute it carries; make("language") yields ordinal 3 and a standard property typed
        // language.
        switch(type.getOrdinal())
        {
            case EXPIRATION:
                userProperty = new BSAMLExpirationUserProperty();
                break;
            case PROTOTYPE_NAME:
                userProperty = new BSAMLPrototypeUserProperty();
                break;
            case FULL_NAME:
            case LANGUAGE:
            case EMAIL:
            case CELL_PHONE_NUMBER:
            default:
                userProperty = new BSAMLStandardUserProperty();
                userProperty.setUserPropertyType(type);
        }
        return userProperty;
    }

    /*- Type Methods -*/
    public static final BSAMLUserPropertyType    DEFAULT = email;

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BSAMLUserPropertyType.class);

    /*- Constructor -*/
    private BSAMLUserPropertyType (int ordinal)
    {
        // The constructor is private, so the six constants above are the only instances.
        super(ordinal);
    }
}
