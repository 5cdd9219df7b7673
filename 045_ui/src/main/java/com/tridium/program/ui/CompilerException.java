package com.tridium.program.ui;

import javax.baja.sys.BajaException;

/**
 * CompilerException is thrown when there is an exception during compilation.
 */
public class CompilerException
    extends BajaException
{
  /**
   * Create CompilerException with message.
   */
  public CompilerException(String msg)
  {
    super(msg);
  }    
      
  /**
   * A fixed serial version lets serialized instances stay readable after class changes.
   */
  private static final long serialVersionUID = -3684770969424611995L;
}
