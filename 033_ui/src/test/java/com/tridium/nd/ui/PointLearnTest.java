/*
 * Runs a point learn against the booted test station's "remote" station. A manager subclass hands
 * out a learn with a Name and an Out column. The learn is loaded on the remote station and bql
 * discovery of numeric points is run over it. The learned rows are then checked for a ZoneTemp
 * point and for an out value carrying a status.
 */
package com.tridium.nd.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.nd.BNiagaraStation;
import com.tridium.jetty.TestStation;
import java.util.ArrayList;
import java.util.List;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.util.BTypeSpec;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;
import org.junit.jupiter.api.Test;

/** The point learn of a remote station: bql over the fox point channel of the booted station's "remote". */
class PointLearnTest
{
  @Test
  void bqlDiscoverListsTheRemotePoints() throws Exception
  {
    TestStation.get();
    BNiagaraStation remote = (BNiagaraStation)BOrd.make("slot:/Drivers/NiagaraNetwork/remote").get(Sys.getStation());

    // The one-element array lets the anonymous manager return a learn that is only built
    // afterwards, because the learn's constructor needs the manager.
    NiagaraLearn[] learn = new NiagaraLearn[1];
    BNiagaraStationManager m = new BNiagaraStationManager()
    {
      protected MgrLearn makeLearn() { return learn[0]; }
    };
    learn[0] = new NiagaraLearn(m)
    {
      protected MgrColumn[] makeColumns() { return new MgrColumn[] { new Column("Name", "name", 0, UNESCAPE), new Column("Out", "out") }; }
      public MgrTypeInfo[] toTypes(Object discovery) { return new MgrTypeInfo[0]; }
    };
    m.loadValue(remote.getParentComponent(), null);
    learn[0].load(remote);
    assertEquals("name,out,icon.encodeToString", learn[0].getBqlProjection());
    // The finally block disengages the remote's session from its connection whether discovery
    // returns or throws.
    try { learn[0].bqlDiscover(remote, BTypeSpec.make("control:NumericPoint")); }
    finally { remote.getSession().getConnection().disengage(remote.getSession()); }

    List<String> names = new ArrayList<>();
    for (Object n : learn[0].getRoots()) names.add(String.valueOf(((NiagaraLearn.Node)n).get(learn[0].getColumns()[0])));
    assertTrue(names.contains("ZoneTemp"), names.toString());
    String out = String.valueOf(((NiagaraLearn.Node)learn[0].getRoots()[0]).get(learn[0].getColumns()[1]));
    // The pattern wants a number, optional text, a space and a word in braces. For example, 72.5
    // °F {ok} passes.
    assertTrue(out.matches("-?[0-9.]+.* \\{\\w+}"), out);
  }
}
