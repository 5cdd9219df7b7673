/*
 * Tests the SAML consumer servlet that the station file mounts at /saml, feeding it responses
 * built and signed in the test. The signing key pair is generated here, and its public half is set
 * as the scheme's identity provider certificate. A full sign-on goes over real HTTP to the booted
 * web server. The other tests call the servlet's doPost or doGet directly with proxied request,
 * response and session objects, then read back the redirect location and the session attributes.
 * Together they cover both bindings, user creation from mapped attributes, a bound on inflated
 * size, and refusal of unsigned, altered, misaddressed and wrongly signed responses.
 */
package com.tridium.saml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tridium.saml.attributes.BSAMLAttributeMapping;
import com.tridium.saml.attributes.BSAMLUserPropertyType;
import com.tridium.saml.authnScheme.BSAMLAuthenticationScheme;
import com.tridium.saml.rp.servlet.SAMLAuthenticationInfo;
import com.tridium.sys.Boot;
import com.tridium.web.BMountedServlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserPrototype;
import javax.baja.user.BUserService;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The SAML consumer servlet as the station file mounts it, fed responses signed by a key made here. */
public class SAMLConsumerServletTest
{
  /**
   * The free port, the /saml URL built on it, the key pair and the scheme are set once in boot and
   * shared by every test.
   */
  static int port;
  static KeyPair idp;
  static BSAMLAuthenticationScheme scheme;
  static String URL;

  @BeforeAll
  static void boot() throws Exception
  {
    // Closing the probe socket frees the port again before the station takes it.
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    URL = "http://127.0.0.1:" + port + "/saml";
    Path file = Files.createTempFile("station", ".txt");
    // The station file from the working directory is copied with its loopback httpPort replaced,
    // so the web server listens on the free port.
    Files.writeString(file, Files.readString(Path.of("station/station.txt")).replaceFirst("httpPort=loopback:\\d+", "httpPort=loopback:" + port));
    Boot.boot(file.toFile());
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(2048);
    idp = g.generateKeyPair();
    scheme = (BSAMLAuthenticationScheme)c("/Services/AuthenticationService/saml");
    scheme.setString(BSAMLAuthenticationScheme.identityProviderEntityId, "urn:test:idp");
    // The scheme trusts the issuer urn:test:idp, which every response below names, and this key's
    // public half in Base64.
    scheme.setString(BSAMLAuthenticationScheme.identityProviderCertificate, Base64.getEncoder().encodeToString(idp.getPublic().getEncoded()));
    // two mappings for the full name: the first one found in the response wins, the second is a duplicate
    scheme.add("displayName", mapping("displayName", BSAMLUserPropertyType.fullName));
    scheme.add("cn", mapping("cn", BSAMLUserPropertyType.fullName));
    // An operator prototype is added so that the prototypeName attribute in each response names
    // one that exists.
    BUserPrototype operator = new BUserPrototype();
    BUserService.getService().getUserPrototypes().add("operator", operator);
  }

  static BComponent c(String path) { return (BComponent)BOrd.make("slot:" + path).get(Sys.getStation()); }

  static BSAMLAttributeMapping mapping(String attribute, BSAMLUserPropertyType type)
  {
    BSAMLAttributeMapping m = new BSAMLAttributeMapping();
    m.setString(BSAMLAttributeMapping.samlAttributeName, attribute);
    // The mapping keeps its default text property and only changes which user field it fills.
    m.getUserProperty().setUserPropertyType(type);
    return m;
  }

  @Test
  void signOnLogsTheSessionIn() throws Exception
  {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(2048);
    // A sign-on signed with the trusted key ends with 200 from /spy/ on the same session.
    assertEquals(200, signOn("dave", idp).statusCode());
    // signed with another key: refused, and the session stays out
    HttpResponse<String> refused = signOn("eve", g.generateKeyPair());
    // A sign-on signed with a fresh, untrusted key ends with 302 from /spy/, and no user is
    // created for it.
    assertEquals(302, refused.statusCode());
    assertNull(BUserService.getService().getUser("eve"));
  }

  /** Starts a sign-on with the station's SAML scheme, posts the signed response to /saml and goes on as a browser. */
  static HttpResponse<String> signOn(String user, KeyPair key) throws Exception
  {
    // Cookies carry the session across requests, and redirects are followed by hand so each
    // Location header can be checked.
    HttpClient http = HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
    String base = "http://127.0.0.1:" + port;
    // Opening the login page with scheme=saml leaves the scheme in the session for the servlet to
    // use.
    http.send(HttpRequest.newBuilder(URI.create(base + "/login?scheme=saml")).build(), HttpResponse.BodyHandlers.ofString());
    HttpResponse<String> r = http.send(HttpRequest.newBuilder(URI.create(URL))
      .header("Content-Type", "application/x-www-form-urlencoded")
      .POST(HttpRequest.BodyPublishers.ofString("SAMLResponse=" + URLEncoder.encode(b64(response(user, "urn:station:saml", key)), "UTF-8")))
      .build(), HttpResponse.BodyHandlers.ofString());
    String next = r.headers().firstValue("Location").get();
    // With the trusted key the chain goes to j_security_check and then to the root; otherwise it
    // goes to the login page with auth=fail, and that page shows a failure text.
    boolean in = key == idp;
    assertTrue(next.endsWith(in ? "/j_security_check" : "/login?auth=fail"));
    r = http.send(HttpRequest.newBuilder(URI.create(next)).build(), HttpResponse.BodyHandlers.ofString());
    assertEquals(in ? base + "/" : null, r.headers().firstValue("Location").orElse(null));
    if (!in) assertTrue(r.body().contains("Single sign-on failed"));
    return http.send(HttpRequest.newBuilder(URI.create(base + "/spy/")).build(), HttpResponse.BodyHandlers.ofString());
  }

  @Test
  void postBindingAddsTheUser() throws Exception
  {
    Map<String, Object> session = new HashMap<>();
    // POST returns the j_security_check redirect, and the session keeps the NameID under
    // saml.authnInfo. The new user's fields are then checked against the response's attribute
    // values and the saml scheme name.
    assertEquals("/j_security_check", post(response("alice", "urn:station:saml", true), session));
    assertEquals("alice", ((SAMLAuthenticationInfo)session.get("saml.authnInfo")).getNameId());
    BUser alice = BUserService.getService().getUser("alice");
    assertEquals("Alice A", alice.get("fullName").toString());
    assertEquals("alice@example.com", alice.get("email").toString());
    assertEquals("operator", alice.getPrototypeName());
    assertEquals("saml", alice.get(BUser.authenticationSchemeName).toString());
  }

  @Test
  void redirectBindingInflates() throws Exception
  {
    Map<String, Object> session = new HashMap<>();
    // The Redirect binding arrives by doGet with the deflated response in the query string, and a
    // RelayState parameter ahead of it.
    assertEquals("/j_security_check", call("doGet", Map.of(), "RelayState=x&" + redirectQuery(response("carol", "urn:station:saml", true)), session));
    assertEquals("operator", BUserService.getService().getUser("carol").getPrototypeName());
  }

  @Test
  void redirectBindingRefusesAResponseThatInflatesPastTheBound() throws Exception
  {
    // a signed response with 2 MB of white space before its end tag
    String xml = response("frank", "urn:station:saml", true).replace("</samlp:Response>", " ".repeat(2 * 1024 * 1024) + "</samlp:Response>");
    Map<String, Object> session = new HashMap<>();
    // The query itself is small, but its inflated form passes the bound, so the failure redirect
    // comes with no session record and no user.
    assertEquals("/login?auth=fail", call("doGet", Map.of(), redirectQuery(xml), session));
    assertNull(session.get("saml.authnInfo"));
    assertNull(BUserService.getService().getUser("frank"));
  }

  @Test
  void refusesUnsignedTamperedAndForeignResponses() throws Exception
  {
    String signed = response("mallory", "urn:station:saml", true);
    // Three variants must each fail: one has no signature, one has its NameID changed after
    // signing, and one is signed but addressed to another audience.
    for (String xml : new String[] {
      response("mallory", "urn:station:saml", false),
      signed.replace(">mallory<", ">admin<"),
      response("mallory", "urn:other:sp", true) })
    {
      Map<String, Object> session = new HashMap<>();
      assertEquals("/login?auth=fail", post(xml, session));
      assertTrue(session.get("loginFailureInfo").toString().startsWith("SAML login failed"));
      assertNull(session.get("saml.authnInfo"));
    }
    assertNull(BUserService.getService().getUser("mallory"));
    // The existing admin keeps its password, so the response naming admin changed nothing on that
    // account.
    assertEquals("admin-demo", BUserService.getService().getUser("admin").getPassword());
  }

  static String post(String xml, Map<String, Object> session) throws Exception
  {
    // The POST binding carries the response in Base64 without deflation.
    return call("doPost", Map.of("SAMLResponse", b64(xml)), null, session);
  }

  static String b64(String xml) { return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)); }

  /** The query of the Redirect binding: the response deflated, in Base64, URL-encoded. */
  static String redirectQuery(String xml) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Passing true for nowrap gives raw deflate without the zlib header and trailer, the form the
    // Redirect binding uses.
    try (DeflaterOutputStream d = new DeflaterOutputStream(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true)))
    {
      d.write(xml.getBytes(StandardCharsets.UTF_8));
    }
    return "SAMLResponse=" + URLEncoder.encode(Base64.getEncoder().encodeToString(out.toByteArray()), "UTF-8");
  }

  /** Calls the mounted servlet with the scheme in the session, as the login page leaves it; returns where it redirects. */
  static String call(String method, Map<String, String> params, String query, Map<String, Object> attrs) throws Exception
  {
    attrs.put("ssoScheme", scheme);
    // The session proxy reads and writes the caller's map, so attributes can be checked
    // afterwards; every other session method returns null.
    HttpSession session = proxy(HttpSession.class, (m, a) -> {
      if (m.equals("getAttribute")) return attrs.get(a[0]);
      if (m.equals("setAttribute")) attrs.put((String)a[0], a[1]);
      return null;
    });
    // The request proxy answers only parameters, the query string, the session and the request
    // URL; any other call returns null.
    HttpServletRequest req = proxy(HttpServletRequest.class, (m, a) -> {
      switch (m)
      {
        case "getParameter": return params.get(a[0]);
        case "getQueryString": return query;
        case "getSession": return session;
        case "getRequestURL": return new StringBuffer(URL);
        default: return null;
      }
    });
    // The one-slot array lets the lambda record the redirect, and it stays null when the servlet
    // never redirects.
    String[] location = new String[1];
    HttpServletResponse resp = proxy(HttpServletResponse.class, (m, a) -> {
      if (m.equals("sendRedirect")) location[0] = (String)a[0];
      return null;
    });
    HttpServlet servlet = ((BMountedServlet)c("/Web/saml")).getHttpServlet();
    // getMethod finds only public methods, so this call depends on the mounted servlet declaring
    // doGet and doPost public.
    servlet.getClass().getMethod(method, HttpServletRequest.class, HttpServletResponse.class).invoke(servlet, req, resp);
    return location[0];
  }

  interface Answer { Object answer(String method, Object[] args); }

  @SuppressWarnings("unchecked")
  static <T> T proxy(Class<T> cls, Answer a)
  {
    // Calls are routed by method name alone, so overloads of one name get the same answer.
    return (T)Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[] { cls }, (p, m, args) -> a.answer(m.getName(), args));
  }

  /** A response from the identity provider for the user, to the audience, with the assertion signed or not. */
  static String response(String user, String audience, boolean sign) throws Exception
  {
    // When sign is true the response is signed with the trusted key; when false it is returned
    // unsigned.
    return response(user, audience, sign ? idp : null);
  }

  /** A response from the identity provider for the user, to the audience, its assertion signed with the key (if one). */
  static String response(String user, String audience, KeyPair key) throws Exception
  {
    Instant now = Instant.now();
    // The response and the assertion carry the IDs r1 and a1, and both the destination and the
    // recipient are the servlet's URL. The conditions run from 60 seconds ago to 300 seconds
    // ahead.
    String xml = "<samlp:Response xmlns:samlp='urn:oasis:names:tc:SAML:2.0:protocol' xmlns:saml='urn:oasis:names:tc:SAML:2.0:assertion'"
      + " ID='r1' Version='2.0' Destination='" + URL + "'><saml:Issuer>urn:test:idp</saml:Issuer>"
      + "<samlp:Status><samlp:StatusCode Value='urn:oasis:names:tc:SAML:2.0:status:Success'/></samlp:Status>"
      + "<saml:Assertion ID='a1' Version='2.0'><saml:Issuer>urn:test:idp</saml:Issuer>"
      + "<saml:Subject><saml:NameID>" + user + "</saml:NameID><saml:SubjectConfirmation Method='urn:oasis:names:tc:SAML:2.0:cm:bearer'>"
      + "<saml:SubjectConfirmationData Recipient='" + URL + "' NotOnOrAfter='" + now.plusSeconds(300) + "'/></saml:SubjectConfirmation></saml:Subject>"
      + "<saml:Conditions NotBefore='" + now.minusSeconds(60) + "' NotOnOrAfter='" + now.plusSeconds(300) + "'>"
      + "<saml:AudienceRestriction><saml:Audience>" + audience + "</saml:Audience></saml:AudienceRestriction></saml:Conditions>"
      + "<saml:AttributeStatement>" + attr("cn", "alice") + attr("displayName", "Alice A") + attr("email", "alice@example.com")
      + attr("prototypeName", "operator") + "</saml:AttributeStatement></saml:Assertion></samlp:Response>";
    if (key == null) return xml;
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    Element assertion = (Element)doc.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion").item(0);
    // Marking ID as an ID attribute lets the reference #a1 resolve to the assertion element.
    assertion.setIdAttributeNS(null, "ID", true);
    XMLSignatureFactory x = XMLSignatureFactory.getInstance("DOM");
    // Makes an enveloped RSA-SHA256 signature over the assertion alone, with exclusive
    // canonicalization, and appends it inside the assertion, so changing any text in the assertion
    // later breaks it.
    x.newXMLSignature(x.newSignedInfo(
        x.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec)null),
        x.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
        List.of(x.newReference("#a1", x.newDigestMethod(DigestMethod.SHA256, null),
          List.of(x.newTransform(Transform.ENVELOPED, (TransformParameterSpec)null),
            x.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec)null)), null, null))), null)
      .sign(new DOMSignContext(key.getPrivate(), assertion));
    StringWriter w = new StringWriter();
    // The signed document is serialized back to a string, which the tests then send as is or edit.
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
    return w.toString();
  }

  static String attr(String name, String value)
  {
    // Each attribute carries exactly one value.
    return "<saml:Attribute Name='" + name + "'><saml:AttributeValue>" + value + "</saml:AttributeValue></saml:Attribute>";
  }
}
