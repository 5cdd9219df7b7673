// Stand-in for the host framework: a compiled query of the bql ord scheme; the compiler is the query module's.
package javax.baja.bql;

import com.tridium.bql.compiler.BqlParser;
import com.tridium.bql.compiler.BqlTokenizer;

import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;

public abstract class BqlQuery implements OrdQuery
{
  public static BqlQuery make(String bql)
  {
    BqlQuery q = new BqlParser().parse(new BqlTokenizer(bql));
    if (q.body == null) q.body = bql;
    return q;
  }

  public abstract OrdTarget resolve(OrdTarget base);

  public String getScheme() { return "bql"; }
  public String getBody() { return body == null ? toString() : body; }
  public void setBody(String body) { this.body = body; }
  public String toString() { return body == null ? super.toString() : body; }

  private String body;
}
