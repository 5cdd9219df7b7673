package com.tridium.platform.tcpip.dhcpd;

/**
 * Exception used when dhcpd is unsupported.
 */
public class DhcpdUnsupportedException extends UnsupportedOperationException
{  
	/**
	 * Constructor
	 * @param message The exception message.
	 */
	public DhcpdUnsupportedException(String message)
	{
		// As an UnsupportedOperationException this is unchecked, so methods that throw it need not
		// declare it.
		super(message);
	}

	/**
   * java.lang.Serializable version number
   */
  private static final long serialVersionUID = 1L;
}
