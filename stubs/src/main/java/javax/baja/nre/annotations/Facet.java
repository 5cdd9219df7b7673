// Stand-in for the host framework: a facet of a declared slot.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Facet
{
  String name() default "";
  String value();
}
