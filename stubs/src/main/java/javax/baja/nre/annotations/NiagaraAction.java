// Stand-in for the host framework: declares an action slot of a type.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraAction
{
  String name();
  int flags() default 0;
}
