// Stand-in for the host framework: declares a topic of a type.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraTopic
{
  String name();
  String eventType() default "";
}
