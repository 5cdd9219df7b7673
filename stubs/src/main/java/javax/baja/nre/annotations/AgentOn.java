// Stand-in for the host framework: names the types an agent is registered on.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AgentOn
{
  String[] types() default {};
  /** Whether the agent is the preferred one of its types. */
  Preference defaultAgent() default Preference.PREFERRED;
  enum Preference { PREFERRED, NOT_PREFERRED }
}
