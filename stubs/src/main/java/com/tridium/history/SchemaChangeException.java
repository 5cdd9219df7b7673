// Stand-in for the host framework: a history's record schema can't be changed that way.
package com.tridium.history;

public class SchemaChangeException extends Exception
{
  public SchemaChangeException(String msg) { super(msg); }
}
