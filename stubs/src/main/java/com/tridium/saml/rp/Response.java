// Stand-in for the host framework: a SAML 2.0 response read with the JDK's XML parser; checkValidity checks the status, destination, issuer, XML signature (the identity provider's key from the scheme; unsigned responses are refused), time conditions, audience and recipient.
package com.tridium.saml.rp;

import com.tridium.saml.SAMLConfigurationException;
import com.tridium.saml.SAMLException;
import com.tridium.saml.SAMLResponseException;
import com.tridium.saml.authnScheme.BSAMLAuthenticationScheme;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.baja.util.Lexicon;
import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Response
{
  public static final String PROTOCOL = "urn:oasis:names:tc:SAML:2.0:protocol";
  public static final String ASSERTION = "urn:oasis:names:tc:SAML:2.0:assertion";
  public static final String DSIG = XMLSignature.XMLNS;
  public static final String SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";

  public Response(BSAMLAuthenticationScheme scheme, String xml, String url) throws SAMLException
  {
    this.scheme = scheme;
    this.url = url;
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      f.setExpandEntityReferences(false);
      root = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }
    catch (Exception e)
    {
      throw new SAMLResponseException(text("saml.exception.parseResponse"));
    }
    List<Element> assertions = children(root, ASSERTION, "Assertion");
    if (!PROTOCOL.equals(root.getNamespaceURI()) || !"Response".equals(root.getLocalName()) || assertions.size() != 1)
      throw new SAMLResponseException(text("saml.exception.parseResponse"));
    assertion = assertions.get(0);
    if (root.hasAttributeNS(null, "ID")) root.setIdAttributeNS(null, "ID", true);
    if (assertion.hasAttributeNS(null, "ID")) assertion.setIdAttributeNS(null, "ID", true);
  }

  /** Throws unless the response is one this station may accept now; requestId, when given, must be the InResponseTo. */
  public void checkValidity(String requestId) throws SAMLException
  {
    Element code = child(child(root, PROTOCOL, "Status"), PROTOCOL, "StatusCode");
    if (code == null || !SUCCESS.equals(code.getAttribute("Value")))
      fail("saml.exception.status");

    String dest = root.getAttribute("Destination");
    if (!dest.isEmpty() && !dest.equals(url))
      fail("saml.exception.destination");

    String idp = scheme.getIdentityProviderEntityId();
    Element issuer = child(root, ASSERTION, "Issuer");
    if (idp.isEmpty() || !idp.equals(text(child(assertion, ASSERTION, "Issuer"))) || (issuer != null && !idp.equals(text(issuer))))
      fail("saml.exception.issuer");

    checkSignature();

    Instant now = Instant.now();
    Element cond = child(assertion, ASSERTION, "Conditions");
    if (cond != null)
    {
      if (!inTime(cond, now)) fail("saml.exception.expired");
      List<Element> restrictions = children(cond, ASSERTION, "AudienceRestriction");
      for (Element r : restrictions)
      {
        boolean named = false;
        for (Element a : children(r, ASSERTION, "Audience")) named |= scheme.getServiceProviderEntityId().equals(text(a));
        if (!named) fail("saml.exception.audience");
      }
    }

    Element subject = child(assertion, ASSERTION, "Subject");
    if (getNameId() == null) fail("saml.exception.noNameId");
    for (Element sc : children(subject, ASSERTION, "SubjectConfirmation"))
    {
      Element data = child(sc, ASSERTION, "SubjectConfirmationData");
      if (data == null) continue;
      if (!inTime(data, now)) fail("saml.exception.expired");
      if (data.hasAttribute("Recipient") && !data.getAttribute("Recipient").equals(url)) fail("saml.exception.destination");
      if (requestId != null && !requestId.equals(data.getAttribute("InResponseTo"))) fail("saml.exception.inResponseTo");
    }
  }

  public String getNameId()
  {
    String id = text(child(child(assertion, ASSERTION, "Subject"), ASSERTION, "NameID"));
    return id == null || id.isEmpty() ? null : id;
  }

  /** Each attribute of the assertion's attribute statements, by name, with its values' text. */
  public Map<String, List<String>> getUserAttributes()
  {
    Map<String, List<String>> map = new LinkedHashMap<>();
    for (Element st : children(assertion, ASSERTION, "AttributeStatement"))
      for (Element a : children(st, ASSERTION, "Attribute"))
      {
        List<String> values = map.computeIfAbsent(a.getAttribute("Name"), k -> new ArrayList<>());
        for (Element v : children(a, ASSERTION, "AttributeValue")) values.add(text(v));
      }
    return map;
  }

  /** The response or its assertion must carry a signature over itself that the identity provider's key verifies. */
  private void checkSignature() throws SAMLException
  {
    PublicKey key = idpKey();
    boolean signed = false;
    for (Element e : new Element[] { root, assertion })
    {
      for (Element sig : children(e, DSIG, "Signature"))
      {
        try
        {
          DOMValidateContext cx = new DOMValidateContext(key, sig);
          XMLSignature s = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(cx);
          List<?> refs = s.getSignedInfo().getReferences();
          String id = e.getAttribute("ID");
          if (id.isEmpty() || refs.size() != 1 || !("#" + id).equals(((Reference)refs.get(0)).getURI()) || !s.validate(cx))
            fail("saml.exception.signature");
          signed = true;
        }
        catch (SAMLException x) { throw x; }
        catch (Exception x) { fail("saml.exception.signature"); }
      }
    }
    if (!signed) fail("saml.exception.unsigned");
  }

  private PublicKey idpKey() throws SAMLException
  {
    String b64 = scheme.getIdentityProviderCertificate().replaceAll("-----[A-Z ]+-----|\\s", "");
    if (b64.isEmpty()) throw new SAMLConfigurationException(text("saml.exception.noCertificate"));
    try
    {
      byte[] der = Base64.getDecoder().decode(b64);
      try { return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)).getPublicKey(); }
      catch (Exception notCert) { return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der)); }
    }
    catch (Exception e)
    {
      throw new SAMLConfigurationException(text("saml.exception.noCertificate"));
    }
  }

  private static boolean inTime(Element e, Instant now)
  {
    String nb = e.getAttribute("NotBefore"), na = e.getAttribute("NotOnOrAfter");
    return (nb.isEmpty() || !now.isBefore(Instant.parse(nb))) && (na.isEmpty() || now.isBefore(Instant.parse(na)));
  }

  private static List<Element> children(Element parent, String ns, String name)
  {
    List<Element> l = new ArrayList<>();
    if (parent != null)
      for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        if (n instanceof Element && ns.equals(n.getNamespaceURI()) && name.equals(n.getLocalName())) l.add((Element)n);
    return l;
  }

  private static Element child(Element parent, String ns, String name)
  {
    List<Element> l = children(parent, ns, name);
    return l.isEmpty() ? null : l.get(0);
  }

  private static String text(Element e) { return e == null ? null : e.getTextContent().trim(); }

  private static String text(String key) { return Lexicon.make("saml").getText(key); }

  private static void fail(String key) throws SAMLResponseException { throw new SAMLResponseException(text(key)); }

  private final BSAMLAuthenticationScheme scheme;
  private final String url;
  private final Element root;
  private final Element assertion;
}
