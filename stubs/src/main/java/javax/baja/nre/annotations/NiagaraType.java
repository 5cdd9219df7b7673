// Stand-in for the host framework: marks a host type, with the agents it is registered as.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraType
{
  AgentOn[] agent() default {};
  FileExt[] ext() default {};
}
