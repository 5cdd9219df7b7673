// Stand-in for the host framework: a tag, an id with a value.
package javax.baja.tag;

import javax.baja.data.BIDataValue;

public final class Tag
{
  public Tag(Id id, BIDataValue value) { this.id = id; this.value = value; }

  public Id getId() { return id; }
  public BIDataValue getValue() { return value; }
  public String toString() { return id + "=" + value; }

  private final Id id;
  private final BIDataValue value;
}
