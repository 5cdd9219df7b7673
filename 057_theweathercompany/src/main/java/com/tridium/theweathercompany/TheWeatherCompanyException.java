package com.tridium.theweathercompany;

/**
 * TWC service specific exception class
 */
public class TheWeatherCompanyException extends Exception
{

  /**
   * Only a message is carried, never a cause.
   */
  public TheWeatherCompanyException(String message)
  {
    super(message);
  }

}
