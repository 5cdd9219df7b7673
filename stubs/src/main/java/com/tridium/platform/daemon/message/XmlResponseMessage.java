// Stand-in for the host framework: a daemon message answered with an XML element, or with an error text.
package com.tridium.platform.daemon.message;

import javax.baja.xml.XElem;

public class XmlResponseMessage extends DaemonMessage
{
  public XmlResponseMessage() { this("platformInfo", "GET"); }
  protected XmlResponseMessage(String messageString, String method) { super(messageString, method); }

  public XElem getResponse() { return response; }
  public void setResponse(XElem response) { this.response = response; }
  public String getErrorMessage() { return errorMessage; }
  public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }

  private XElem response;
  private String errorMessage;
}
