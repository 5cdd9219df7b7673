package com.tridium.saml.rp.servlet;

import java.io.Serializable;

/**
 * The session's record of a SAML sign-on: the NameID that the identity provider vouched for.
 */
public final class SAMLAuthenticationInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  public SAMLAuthenticationInfo(String nameId)
  {
    this.nameId = nameId;
  }

  public String getNameId()
  {
    return nameId;
  }

  private final String nameId;
}
