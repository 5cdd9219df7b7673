// Stand-in for the oBIX toolkit: told of changed objects of a watch and of its close.
package obix.net;

import obix.Obj;

public interface WatchListener
{
  void changed(Obj obj);
  void closed(SessionWatch watch);
}
