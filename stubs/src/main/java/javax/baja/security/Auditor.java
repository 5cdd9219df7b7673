// Stand-in for the host framework: records audit events.
package javax.baja.security;

public interface Auditor
{
  void audit(AuditEvent event);
}
