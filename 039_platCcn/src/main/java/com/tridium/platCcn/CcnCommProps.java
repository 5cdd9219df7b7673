package com.tridium.platCcn;

/**
 * The comm port the native CCN driver opens.
 */
public class CcnCommProps
{
  public CcnCommProps(String commPortName)
  {
    this.commPortName = commPortName;
  }

  public String getCommPortName() { return commPortName; }

  private String commPortName;
}
