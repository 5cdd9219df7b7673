// Stand-in for the host framework: the SAML single sign-on scheme: the identity provider's entity id and signing certificate, this station's entity id, and the attribute mappings (its child components).
package com.tridium.saml.authnScheme;

import com.tridium.saml.attributes.BSAMLAttributeMapping;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.baja.authn.BSSOAuthenticationScheme;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSAMLAuthenticationScheme extends BSSOAuthenticationScheme
{
  /** The Issuer that the identity provider writes in its responses. */
  public static final Property identityProviderEntityId = newProperty(0, "", null);
  /** The identity provider's signing certificate, or its public key (X.509 encoded), in Base64 or PEM. */
  public static final Property identityProviderCertificate = newProperty(0, "", null);
  /** This station's entity id, the Audience that responses must name. */
  public static final Property serviceProviderEntityId = newProperty(0, "", null);

  public String getIdentityProviderEntityId() { return getString(identityProviderEntityId); }
  public String getIdentityProviderCertificate() { return getString(identityProviderCertificate); }
  public String getServiceProviderEntityId() { return getString(serviceProviderEntityId); }

  /** The authenticator that users of this scheme log in with: the scheme's type. */
  public String getDefaultAuthenticator() { return getType().toString(); }

  public Set<BSAMLAttributeMapping> getAttributeMappings()
  {
    return new LinkedHashSet<>(Arrays.asList(getChildren(BSAMLAttributeMapping.class)));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSAMLAuthenticationScheme.class);
}
