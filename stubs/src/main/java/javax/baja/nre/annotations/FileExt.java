// Stand-in for the host framework: a file extension that a file type is registered for.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FileExt
{
  String name();
}
