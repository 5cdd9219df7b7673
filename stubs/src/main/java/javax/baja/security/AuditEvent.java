// Stand-in for the host framework: one audited operation.
package javax.baja.security;

public final class AuditEvent
{
  public AuditEvent(String operation, String target, String slotName, String oldValue, String value, String userName)
  {
    this.operation = operation;
    this.target = target;
    this.slotName = slotName;
    this.oldValue = oldValue;
    this.value = value;
    this.userName = userName;
  }

  public String getOperation() { return operation; }
  public String getTarget() { return target; }
  public String getSlotName() { return slotName; }
  public String getOldValue() { return oldValue; }
  public String getValue() { return value; }
  public String getUserName() { return userName; }

  public String toString()
  {
    return operation + " target=" + target + " slot=" + slotName + " old=" + oldValue + " value=" + value + " user=" + userName;
  }

  private final String operation, target, slotName, oldValue, value, userName;
}
