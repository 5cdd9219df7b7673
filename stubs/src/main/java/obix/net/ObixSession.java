// Stand-in for the oBIX toolkit: an HTTP session to an oBIX server (read, invoke, write, watches, batch).
package obix.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import obix.*;
import obix.io.ObixDecoder;
import obix.io.ObixEncoder;

public class ObixSession implements javax.baja.naming.BISession
{
  public ObixSession(Uri lobby) { this.lobby = lobby; }

  public Uri getLobbyUri() { return lobby; }
  public Uri resolve(Uri u) { return lobby.resolve(u); }

  public Obj read(Uri uri) throws Exception { return send("GET", uri, null); }
  public Obj write(Obj obj) throws Exception { return send("PUT", obj.getHref(), obj); }
  public Obj invoke(Uri uri, Obj in) throws Exception { return send("POST", uri, in); }

  public SessionWatch makeWatch(String name, long pollPeriod, WatchListener listener) throws Exception
  {
    Obj lobbyObj = read(lobby);
    Obj ws = lobbyObj.get("watchService");
    Obj wsObj = read(lobby.resolve(ws.getHref()));
    Obj make = wsObj.get("make");
    Uri makeUri = lobby.resolve(ws.getHref()).resolve(make.getHref());
    Obj w = invoke(makeUri, null);
    SessionWatch sw = new SessionWatch(this, w, listener);
    sw.setPollPeriod(pollPeriod);
    return sw;
  }

  public BatchIn makeBatch() throws Exception
  {
    Obj b = read(lobby).get("batch");
    return new BatchIn(this, lobby.resolve(b.getHref()));
  }

  Obj send(String method, Uri uri, Obj body) throws Exception
  {
    Uri abs = lobby.resolve(uri);
    HttpURLConnection c = (HttpURLConnection)new URL(abs.get()).openConnection();
    c.setRequestMethod(method);
    c.setConnectTimeout(5000);
    c.setReadTimeout(10000);
    if (body != null)
    {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "text/xml");
      try (OutputStream out = c.getOutputStream()) { out.write(ObixEncoder.toString(body).getBytes(StandardCharsets.UTF_8)); }
    }
    if (c.getResponseCode() != 200) throw new Exception("HTTP " + c.getResponseCode() + " " + abs);
    Obj res;
    try (InputStream in = c.getInputStream()) { res = ObixDecoder.decode(in); }
    if (res.getHref() != null) res.setHref(abs.resolve(res.getHref()));
    if (res.isErr()) throw new ErrException(res);
    return res;
  }

  public String toString() { return "ObixSession " + lobby; }

  Uri lobby;
}
