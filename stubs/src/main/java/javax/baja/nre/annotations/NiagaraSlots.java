// Stand-in for the host framework: declares the slots of a type.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraSlots
{
  NiagaraAction[] actions() default {};

  NiagaraProperty[] properties() default {};

  NiagaraTopic[] topics() default {};
}
