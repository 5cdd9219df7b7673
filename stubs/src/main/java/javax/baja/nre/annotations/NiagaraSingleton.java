// Stand-in for the host framework: marks a type whose INSTANCE is its only instance.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraSingleton
{
}
