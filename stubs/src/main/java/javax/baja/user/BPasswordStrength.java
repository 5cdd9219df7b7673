// Stand-in for the host framework: checks a password against a platform's strength rules.
package javax.baja.user;

import com.tridium.nre.security.PasswordStrength;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPasswordStrength extends BObject
{
  public BPasswordStrength(PasswordStrength rules) { this.rules = rules; }

  /** True when the password has the rules' minimum length and counts of lower, upper, digit and special characters. */
  public boolean isPasswordValid(String password)
  {
    int lower = 0, upper = 0, digits = 0, special = 0;
    for (char c : password.toCharArray())
    {
      if (Character.isLowerCase(c)) lower++;
      else if (Character.isUpperCase(c)) upper++;
      else if (Character.isDigit(c)) digits++;
      else special++;
    }
    return password.length() >= rules.getMinimumLength() && lower >= rules.getMinimumLowerCase()
      && upper >= rules.getMinimumUpperCase() && digits >= rules.getMinimumDigits() && special >= rules.getMinimumSpecial();
  }

  private final PasswordStrength rules;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPasswordStrength.class);
}
