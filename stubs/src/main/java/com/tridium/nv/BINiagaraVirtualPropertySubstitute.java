// Stand-in for the host framework: a value that stands in a virtual component for a remote property: it reads
// the remote value (nvRead), filters its facets and gives the value to write back (nvWrite, null for none).
package com.tridium.nv;

import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

public interface BINiagaraVirtualPropertySubstitute
{
  BFacets nvFilterFacets(BFacets facets);
  void nvRead(BNiagaraVirtualComponent vParent, BValue val, Context cx);
  BValue nvWrite(BNiagaraVirtualComponent vParent);
}
