package com.tridium.saml.rp.servlet;

import com.tridium.authn.LoginFailureCause;
import com.tridium.saml.SAMLConfigurationException;
import com.tridium.saml.SAMLException;
import com.tridium.saml.SAMLResponseException;
import com.tridium.saml.attributes.BSAMLAttributeMapping;
import com.tridium.saml.attributes.BSAMLUserProperty;
import com.tridium.saml.attributes.BSAMLUserPropertyType;
import com.tridium.saml.authnScheme.BSAMLAuthenticationScheme;
import com.tridium.saml.rp.Response;
import com.tridium.saml.utils.SAMLUtils;
import com.tridium.util.EscUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.baja.authn.BSSOAuthenticationScheme;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserPrototype;
import javax.baja.user.BUserPrototypes;
import javax.baja.user.BUserService;
import javax.baja.util.Lexicon;
import javax.baja.web.servlets.UnauthenticatedServlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that consumes the SAMLResponse from the Identity Provider via HTTP POST or HTTP Redirect.
 *
 */
public class SAMLConsumerServlet 
  extends UnauthenticatedServlet
{
  private static final long serialVersionUID = 6507261819415400352L;
  
  /**
   * Processes the SAMLResponse from the IdP via POST method 
   * 
   * @param request the HttpServletRequest.
   * @param response the HttpServletResponse.
   */
  @Override
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    try
    {
      String rawSAMLResponse = getSAMLResponseFromParameter(request);
      
      if (SAMLUtils.isLoggable(Level.FINEST))
      {
        SAMLUtils.log(Level.FINEST, "rawSAMLResponse:\n" + rawSAMLResponse);
      }
      
      String samlXMLResponse = processRawSAMLResponse(rawSAMLResponse, false, false);
      
      if (SAMLUtils.isLoggable(Level.FINEST))
      {
        SAMLUtils.log(Level.FINEST, "samlXMLResponse:\n" + samlXMLResponse);
      }
      
      processSAMLResponse(request, samlXMLResponse);
      
      // Redirect back to the app
      response.sendRedirect("/j_security_check");
    }
    catch (SAMLException e)
    {
      SAMLUtils.log(Level.WARNING, e.getMessage(), e);
      request.getSession().setAttribute("loginFailureCause", LoginFailureCause.SSO_FAILURE);
      request.getSession().setAttribute("loginFailureInfo", String.format("SAML login failed (%s)", e.getGenericErrorMessage()));
      response.sendRedirect("/login?auth=fail");
    }
    catch (Exception e)
    {
      SAMLUtils.log(Level.WARNING, e.getMessage(), e);
      request.getSession().setAttribute("loginFailureCause", LoginFailureCause.SSO_FAILURE);
      response.sendRedirect("/login?auth=fail");
    }
  }
  
  /**
   * Processes the SAMLResponse from the IdP via GET method 
   * 
   * @param request the HttpServletRequest.
   * @param response the HttpServletResponse.
   */
  @Override
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    try
    {
      String rawSAMLResponse = getSAMLResponseFromQuery(request);
      String samlXMLResponse = processRawSAMLResponse(rawSAMLResponse, true, true);
      processSAMLResponse(request, samlXMLResponse);
      response.sendRedirect("/j_security_check");
    }
    catch (SAMLException e)
    {
      SAMLUtils.log(Level.WARNING, e.getMessage(), e);
      request.getSession().setAttribute("loginFailureCause", LoginFailureCause.SSO_FAILURE);
      request.getSession().setAttribute("loginFailureInfo", String.format("SAML login failed (%s)", e.getGenericErrorMessage()));
      response.sendRedirect("/login?auth=fail");
    }
    catch (Exception e)
    {
      SAMLUtils.log(Level.WARNING, e.getMessage(), e);
      request.getSession().setAttribute("loginFailureCause", LoginFailureCause.SSO_FAILURE);
      response.sendRedirect("/login?auth=fail");
    }
  }
  
  /**
   * Obtains the raw response from the IdP sent by parameter in a POST request
   * 
   * @param request The HttpServletRequest received from the IdP.
   * @return The Base64-encoded response.
   * @throws SAMLResponseException if no response is received.
   */
  private String getSAMLResponseFromParameter(HttpServletRequest request) throws SAMLException
  {
    String parameter = request.getParameter(SAML_RESPONSE_NAME);
    
    if (parameter == null)
    {
      throw new SAMLResponseException(Lexicon.make("saml").get("saml.exception.noResponseInParam"));
    }
    
    return parameter;
  }
  
  /**
   * Obtains the raw response from the IdP sent by query in a GET request
   * 
   * @param request The HttpServletRequest received from the IdP.
   * @return The Base64-encoded response.
   * @throws SAMLResponseException if no response is received.
   */
  private String getSAMLResponseFromQuery(HttpServletRequest request) throws SAMLException
  {
    String query = request.getQueryString();
    
    if (query == null)
    {
      throw new SAMLResponseException(Lexicon.make("saml").get("saml.exception.noResponseInQuery"));
    }
    
    String[] queries = query.split("&");
    
    for (String queryItem : queries)
    {
      String[] queryPieces = queryItem.split("=");
      
      if (SAML_RESPONSE_NAME.equals(queryPieces[0]))
      {
        return queryPieces[1];
      }
    }
    
    throw new SAMLResponseException(Lexicon.make("saml").get("saml.exception.noResponseInQuery"));
  }
  
  /**
   * Processes the raw response.
   * 
   * @param rawResponse raw, Base64-encoded response.
   * @param inflate whether to inflate.
   * @param urlDecode whether to URL decode.
   * @return String containing SAML Response XML.
   */
  private String processRawSAMLResponse(String rawResponse, boolean inflate, boolean urlDecode) throws SAMLException
  {
    try
    {
      String urlDecodedResponse = urlDecode ? URLDecoder.decode(rawResponse, "UTF-8") : rawResponse;
      
      // Strip CR/LF characters so line-wrapped responses can be Base64 decoded
      urlDecodedResponse = urlDecodedResponse.replaceAll("\\r|\\n", "");
      
      byte[] decodedBytes = Base64.getDecoder().decode(urlDecodedResponse);
      
      if (inflate)
      {
        Inflater i = new Inflater(true); // true means ignore header and checksum
        
        ByteArrayInputStream bais = new ByteArrayInputStream(decodedBytes);
        InflaterInputStream iis = new InflaterInputStream(bais, i);
        BufferedInputStream in = new BufferedInputStream(iis);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        byte[] buffer = new byte[1024];
        int numBytesRead;
        
        try
        {
          while ((numBytesRead = in.read(buffer, 0, buffer.length)) != -1)
          {
            baos.write(buffer, 0, numBytesRead);
            
            if (baos.size() > MAX_INFLATED_SIZE)
            {
              throw new IOException("SAMLResponse inflates past " + MAX_INFLATED_SIZE + " bytes");
            }
          }
        }
        finally
        {
          i.end();
          in.close();
        }
        
        decodedBytes = baos.toByteArray();
      }
      
      return new String(decodedBytes, "UTF-8");
    }
    catch (IOException e)
    {
      Lexicon lex = Lexicon.make("saml");
      throw new SAMLException(lex.get("saml.exception.decodeResponse"), e);
    }
  }
  
  /**
   * Processes the SAMLResponse.
   * 
   * @param request the HttpServletRequest.
   * @param samlXMLResponse the String containing the XML from the SAML response.
   */
  private void processSAMLResponse(HttpServletRequest request, String samlXMLResponse) throws SAMLException, IllegalStateException
  {
    // Get the SSO scheme from the session
    BSSOAuthenticationScheme ssoScheme = (BSSOAuthenticationScheme)request.getSession().getAttribute("ssoScheme");
    
    if (ssoScheme == null || !(ssoScheme instanceof BSAMLAuthenticationScheme))
    {
      throw new SAMLException(Lexicon.make("saml").get("saml.exception.noSSOScheme"));
    }
    
    // Parse the saml xml
    Response samlResponse = new Response((BSAMLAuthenticationScheme)ssoScheme, samlXMLResponse, request.getRequestURL().toString());
    
    // Validate the response
    samlResponse.checkValidity(null);
    
    // Get the NameID
    String nameId = samlResponse.getNameId(); 
    
    // Create BUser and push to db
    prepareUser(nameId, (BSAMLAuthenticationScheme)ssoScheme, samlResponse);
    
    // Add NameID to session
    final SAMLAuthenticationInfo authenticationInfo = new SAMLAuthenticationInfo(nameId);
    
    AccessController.doPrivileged((PrivilegedAction<Object>)() -> {
      request.getSession().setAttribute("saml.authnInfo", authenticationInfo);
      request.getSession().removeAttribute("loginFailureCause");
      request.getSession().removeAttribute("loginFailureInfo");
      return null;
    });
  }
  
  /**
   * Gets or creates the BUser attached to the nameId and applies updated attributes from the SAMLResponse.
   * Puts the new user in the database.
   * 
   * @param nameId the String containing the NameId returned in the SAML Response.
   * @param authnScheme the BSAMLAuthenticationScheme instance.
   * @param samlResponse the Response object containing the response info. 
   */
  private void prepareUser(String nameId, BSAMLAuthenticationScheme authnScheme, Response samlResponse) throws SAMLException
  {
    // Check userservice for user
    BUserService bus = (BUserService)Sys.getService(BUserService.TYPE);
    
    BUser user = bus.getUser(nameId);
    boolean addUser = false;
    
    if (user == null)
    {
      user = new BUser();
      addUser = true;
    }
    
    // Set the default login authenticator on the user 
    user.setAuthenticator(authnScheme.getDefaultAuthenticator());
    
    // Get the user attributes from the SAMLResponse, if any
    Map<String, List<String>> rawUserAttributes = samlResponse.getUserAttributes();
    
    // Prepare user attributes for updateUserFromPrototype 
    Map<String, BValue> userAttributes = prepareAttributes(rawUserAttributes, authnScheme);
        
    // Get the prototype
    BUserPrototypes userPrototypes = bus.getUserPrototypes();
    BString prototypeName = (BString)userAttributes.get("prototypeName");
    BValue proto = userPrototypes.get(SlotPath.escape(prototypeName.getString()));
    
    if (!(proto instanceof BUserPrototype))
    {
      // If this prototype does not exist, throw an exception 
      throw new SAMLConfigurationException(Lexicon.make("saml").get("saml.exception.badPrototype"));
    }
    
    BUserPrototype prototype = (BUserPrototype)proto;
    
    // Update user to make it match the prototype
    boolean executeTemplate = !prototypeName.getString().equals(user.getPrototypeName());
    prototype.updateUserFromPrototype(user, userAttributes, executeTemplate);
    user.setFlags(BUser.authenticationSchemeName, user.getFlags(BUser.authenticationSchemeName) | Flags.READONLY);
    user.setFlags(BUser.prototypeName, user.getFlags(BUser.prototypeName) | Flags.READONLY);
    
    if (addUser)
    {
      bus.add(EscUtil.slot.escape(nameId), user);
    }
  }
  
  /**
   * Prepares user attributes for updateUserFromPrototype.
   * 
   * @param rawUserAttributes the attributes from the SAML Response.
   * @param authnScheme the BSAMLAuthenticationScheme.
   * @return Map<String, BValue> the prepared attributes.
   */
  private Map<String, BValue> prepareAttributes(Map<String, List<String>> rawUserAttributes, BSAMLAuthenticationScheme authnScheme)
  {
    // Build the attribute map
    Map<String, BValue> userAttributes = new HashMap<>();
        
    // Ordinals handled by a mapping are removed from this set; the rest are looked up by their tag below
    Set<Integer> propertyTypes = new HashSet<>(types);
    Set<BSAMLAttributeMapping> mappings = authnScheme.getAttributeMappings();
    
    // Look for the user attributes defined in the SAML scheme mappings and add them to the map
    for (BSAMLAttributeMapping mapping : mappings)
    {
      BSAMLUserProperty userProperty = mapping.getUserProperty();
      BSAMLUserPropertyType mappingType = userProperty.getUserPropertyType();
      int mappingTypeOrdinal = mappingType.getOrdinal();
      
      if (propertyTypes.contains(mappingTypeOrdinal))
      {
        List<String> attributeValues = rawUserAttributes.get(mapping.getSAMLAttributeName());
        
        if (attributeValues != null)
        {
          try
          {
            userAttributes.put(mappingType.getTag(), userProperty.makeBValueFromAttribute(attributeValues));
            propertyTypes.remove(mappingTypeOrdinal);
          }
          catch (SAMLException e)
          {
            SAMLUtils.log(Level.FINE, Lexicon.make("saml").getText("saml.exception.cannotParseAttribute", new String[] {mapping.getSAMLAttributeName()}), e);
          }
        }
      }
      else 
      {
        SAMLUtils.log.log(Level.FINE, Lexicon.make("saml").getText("saml.exception.duplicateAttribute", new String[] {mappingType.getTag(), mapping.getSAMLAttributeName()}));
      }
    }
    
    // Add any attributes that match exact BUserPrototypeAttributeType names
    for (int typeOrdinal : propertyTypes)
    {
      BSAMLUserPropertyType propertyType = BSAMLUserPropertyType.make(typeOrdinal);
      List<String> attributeValues = rawUserAttributes.get(propertyType.getTag());
      
      if (attributeValues != null)
      {
        try
        {
          BSAMLUserProperty property = BSAMLUserPropertyType.generateSAMLUserProperty(propertyType);
          userAttributes.put(propertyType.getTag(), property.makeBValueFromAttribute(attributeValues));
        }
        catch (SAMLException e)
        {
          SAMLUtils.log(Level.FINE, Lexicon.make("saml").getText("saml.exception.cannotParseAttribute", new String[] {propertyType.getTag()}), e);
        }
      }
    }
    
    // If prototypeName not set (via mapping or direct id) then set to alternate default prototype
    if (userAttributes.get("prototypeName") == null)
    {
      userAttributes.put("prototypeName", BString.make(BUserService.getService().getUserPrototypes().getAlternateDefaultPrototype()));
    }
    
    userAttributes.put("authenticationSchemeName", BString.make(authnScheme.getName()));
    
    return userAttributes;
  }
  
  private static final String SAML_RESPONSE_NAME = "SAMLResponse";
  
  // Bound on an inflated Redirect-binding response; a real SAML response stays far below it
  private static final int MAX_INFLATED_SIZE = 1024 * 1024;
  
  // Set of the ordinals of all the BSAMLUserPropertyTypes
  private static final Set<Integer> types = Collections.unmodifiableSet(Arrays.stream(BSAMLUserPropertyType.DEFAULT.getRange().getOrdinals()).boxed().collect(Collectors.toSet()));
}
