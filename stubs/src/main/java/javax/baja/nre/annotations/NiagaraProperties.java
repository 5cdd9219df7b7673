// Stand-in for the host framework: the property slots of a type.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraProperties
{
  NiagaraProperty[] value();
}
