// Stand-in for the host framework: the BACnet object types by their standard numbers (proprietary numbers are kept as given).
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetObjectType extends BFrozenEnum
{
  public static final BBacnetObjectType analogInput = new BBacnetObjectType(0);
  public static final BBacnetObjectType analogOutput = new BBacnetObjectType(1);
  public static final BBacnetObjectType analogValue = new BBacnetObjectType(2);
  public static final BBacnetObjectType binaryInput = new BBacnetObjectType(3);
  public static final BBacnetObjectType binaryOutput = new BBacnetObjectType(4);
  public static final BBacnetObjectType binaryValue = new BBacnetObjectType(5);
  public static final BBacnetObjectType calendar = new BBacnetObjectType(6);
  public static final BBacnetObjectType command = new BBacnetObjectType(7);
  public static final BBacnetObjectType device = new BBacnetObjectType(8);
  public static final BBacnetObjectType eventEnrollment = new BBacnetObjectType(9);
  public static final BBacnetObjectType file = new BBacnetObjectType(10);
  public static final BBacnetObjectType group = new BBacnetObjectType(11);
  public static final BBacnetObjectType loop = new BBacnetObjectType(12);
  public static final BBacnetObjectType multiStateInput = new BBacnetObjectType(13);
  public static final BBacnetObjectType multiStateOutput = new BBacnetObjectType(14);
  public static final BBacnetObjectType notificationClass = new BBacnetObjectType(15);
  public static final BBacnetObjectType program = new BBacnetObjectType(16);
  public static final BBacnetObjectType schedule = new BBacnetObjectType(17);
  public static final BBacnetObjectType averaging = new BBacnetObjectType(18);
  public static final BBacnetObjectType multiStateValue = new BBacnetObjectType(19);
  public static final BBacnetObjectType trendLog = new BBacnetObjectType(20);
  public static final BBacnetObjectType lifeSafetyPoint = new BBacnetObjectType(21);
  public static final BBacnetObjectType lifeSafetyZone = new BBacnetObjectType(22);
  public static final BBacnetObjectType accumulator = new BBacnetObjectType(23);
  public static final BBacnetObjectType pulseConverter = new BBacnetObjectType(24);
  public static final BBacnetObjectType eventLog = new BBacnetObjectType(25);
  public static final BBacnetObjectType globalGroup = new BBacnetObjectType(26);
  public static final BBacnetObjectType trendLogMultiple = new BBacnetObjectType(27);
  public static final BBacnetObjectType DEFAULT = analogInput;

  private static final BBacnetObjectType[] STANDARD = {
    analogInput, analogOutput, analogValue, binaryInput, binaryOutput, binaryValue, calendar, command, device,
    eventEnrollment, file, group, loop, multiStateInput, multiStateOutput, notificationClass, program, schedule,
    averaging, multiStateValue, trendLog, lifeSafetyPoint, lifeSafetyZone, accumulator, pulseConverter, eventLog,
    globalGroup, trendLogMultiple };

  public static BBacnetObjectType make(int ordinal)
  {
    if (ordinal < 0 || ordinal > 1023) throw new IllegalArgumentException("not a BACnet object type: " + ordinal);
    // Numbers 0 to 27 give the shared constants, and any other number from 0 to 1023 gives a new
    // instance on each call. The BACnet standard defines more object types from 28 up
    // (load-control is 28). The framework's enum has named constants for these, but this stub has
    // none.
    return ordinal < STANDARD.length ? STANDARD[ordinal] : new BBacnetObjectType(ordinal);
  }

  private BBacnetObjectType(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetObjectType.class);
}
