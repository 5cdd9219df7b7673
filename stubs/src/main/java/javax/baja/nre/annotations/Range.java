// Stand-in for the host framework: one tag and ordinal of a frozen enum's range.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Range
{
  String value();
  int ordinal() default -1;
}
