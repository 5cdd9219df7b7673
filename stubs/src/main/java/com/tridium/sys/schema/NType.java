// Stand-in for the host framework: the runtime side of a type, which caches the type's script fields.
package com.tridium.sys.schema;

public interface NType
{
  Object getFields();
  void setFields(Object fields);
}
