// Stand-in for the host framework: a queued item that can merge with a later one of the same key.
package javax.baja.util;

public interface ICoalesceable
{
  Object getCoalesceKey();
  ICoalesceable coalesce(ICoalesceable c);
}
