/*
 * Turns a SAML attribute into a user's expiration time. The first value, trimmed, is parsed as an
 * ISO 8601 instant and made into an absolute time from its epoch milliseconds. A value that does
 * not parse raises a SAMLException whose localized message carries the value. An empty list fails
 * earlier, in firstValue.
 */
package com.tridium.saml.attributes;

import com.tridium.saml.SAMLException;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.List;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * The user's expiration: the attribute's first value, an ISO 8601 instant (e.g. 2030-01-31T00:00:00Z).
 */
public class BSAMLExpirationUserProperty
  extends BSAMLUserProperty
{
  public BSAMLExpirationUserProperty()
  {
    setUserPropertyType(BSAMLUserPropertyType.expiration);
  }

  public BValue makeBValueFromAttribute(List<String> values) throws SAMLException
  {
    String value = firstValue(values);
    try
    {
      // For example, 2030-01-31T00:00:00Z parses to its epoch milliseconds, and surrounding spaces
      // are dropped first.
      return BAbsTime.make(Instant.parse(value.trim()).toEpochMilli());
    }
    catch (DateTimeParseException e)
    {
      throw new SAMLException(Lexicon.make("saml").getText("saml.exception.badExpiration", value), e);
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSAMLExpirationUserProperty.class);
}
