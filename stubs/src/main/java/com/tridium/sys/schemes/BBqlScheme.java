// Stand-in for the host framework: the "bql" ord scheme: compiles the body and resolves it against the base.
package com.tridium.sys.schemes;

import javax.baja.bql.BqlQuery;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;

public class BBqlScheme extends BOrdScheme
{
  public static final BBqlScheme INSTANCE = new BBqlScheme();

  public BBqlScheme() { super("bql"); }

  public OrdQuery parse(String body) { return BqlQuery.make(body); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    BqlQuery q = query instanceof BqlQuery ? (BqlQuery)query : BqlQuery.make(query.getBody());
    return q.resolve(base);
  }
}
