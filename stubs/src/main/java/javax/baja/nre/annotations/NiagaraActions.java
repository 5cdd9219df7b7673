// Stand-in for the host framework: the action slots of a type.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraActions
{
  NiagaraAction[] value();
}
