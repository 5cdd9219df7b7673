// Stand-in for the host framework: the rules a password must meet.
package com.tridium.nre.security;

import javax.baja.xml.XElem;

public class PasswordStrength
{
  public PasswordStrength(int minLength, int minLower, int minUpper, int minDigits, int minSpecial)
  {
    this.minLength = minLength; this.minLower = minLower; this.minUpper = minUpper; this.minDigits = minDigits; this.minSpecial = minSpecial;
  }

  public static PasswordStrength makeFromXElem(XElem e)
  {
    return new PasswordStrength(e.geti("minimumLength", 10), e.geti("minimumLowerCase", 1), e.geti("minimumUpperCase", 1),
      e.geti("minimumDigits", 1), e.geti("minimumSpecial", 0));
  }

  public int getMinimumLength() { return minLength; }
  public int getMinimumLowerCase() { return minLower; }
  public int getMinimumUpperCase() { return minUpper; }
  public int getMinimumDigits() { return minDigits; }
  public int getMinimumSpecial() { return minSpecial; }

  public String toString() { return "length>=" + minLength + " lower>=" + minLower + " upper>=" + minUpper + " digits>=" + minDigits + " special>=" + minSpecial; }

  private final int minLength, minLower, minUpper, minDigits, minSpecial;
}
