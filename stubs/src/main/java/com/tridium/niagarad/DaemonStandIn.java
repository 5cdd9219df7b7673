// Stand-in for the platform daemon (the host's management server): a small HTTP/1.1 server on loopback that logs
// clients in with SCRAM (and an optional SRP-6a key exchange), keeps sessions (cookie, CSRF token) and answers the
// daemon messages from a folder: java com.tridium.niagarad.DaemonStandIn <port> <folder> [user] [password]
package com.tridium.niagarad;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.tridium.crypto.core.bundle.CryptographicAlgorithmBundle;
import com.tridium.crypto.core.exchange.IKeyExchanger;
import com.tridium.crypto.core.exchange.KeyExchange;
import com.tridium.nre.auth.QnxPlatformAlgorithmBundle;
import com.tridium.nre.auth.ScramAlgorithmBundle;
import com.tridium.nre.auth.ScramClient;
import com.tridium.nre.security.KeyDerivationAlgorithmBundle;
import com.tridium.nre.security.PBEValidator;
import com.tridium.nre.security.SecretBytes;
import com.tridium.nre.security.SessionKey;

public final class DaemonStandIn
{
  public static void main(String[] args) throws Exception
  {
    DaemonStandIn d = new DaemonStandIn(Integer.parseInt(args[0]), new File(args[1]),
      args.length > 2 ? args[2] : "admin", args.length > 3 ? args[3] : "Secret123");
    System.out.println("Daemon stand-in on 127.0.0.1:" + d.getPort() + " serving " + d.root);
    d.thread.join();
  }

  public DaemonStandIn(int port, File root, String user, String password) throws IOException
  {
    this.root = root.getCanonicalFile();
    this.user = user;
    this.password = password;
    // Binds the loopback address only and speaks plain HTTP with no TLS, so only clients on the
    // same machine can connect. The real platform daemon accepts connections from the network and
    // can serve platform TLS.
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    thread = new Thread(this::accept, "DaemonStandIn");
    thread.start();
  }

  public int getPort() { return server.getLocalPort(); }
  public void close() throws IOException { server.close(); }

  /** Status fields reported by stations (reportStatus). */
  public final Map<String, String> status = new ConcurrentHashMap<>();
  public volatile int reboots;
  /** Makes the next state-changing request fail with 403 and a new CSRF token. */
  public volatile boolean rotateCsrf;

  private void accept()
  {
    try { while (true) { Socket s = server.accept(); new Thread(() -> serve(s), "DaemonStandIn-conn").start(); } }
    catch (IOException e) { /* closed */ }
  }

////////////////////////////////////////////////////////////////
// HTTP
////////////////////////////////////////////////////////////////

  private static final class Req
  {
    String method, path, query = "";
    Map<String, String> headers = new LinkedHashMap<>();
    Map<String, String> params;
    byte[] body = new byte[0];
    String header(String n) { return headers.get(n.toLowerCase()); }
  }

  static final class Resp
  {
    int code = 200;
    String type = "text/xml";
    byte[] body = new byte[0];
    Map<String, String> headers = new LinkedHashMap<>();
    Resp(int code, String xml) { this.code = code; if (xml != null) body = xml.getBytes(StandardCharsets.UTF_8); }
  }

  private void serve(Socket s)
  {
    try (Socket sock = s)
    {
      InputStream in = new java.io.BufferedInputStream(sock.getInputStream());
      OutputStream out = sock.getOutputStream();
      for (String line; (line = line(in)) != null && !line.isEmpty(); )
      {
        Req r = new Req();
        String[] p = line.split(" ");
        r.method = p[0];
        String uri = p[1];
        for (String h; (h = line(in)) != null && !h.isEmpty(); )
          r.headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
        int q = uri.indexOf('?');
        r.path = URLDecoder.decode(q < 0 ? uri : uri.substring(0, q), StandardCharsets.UTF_8);
        if (q >= 0) r.query = uri.substring(q + 1);
        r.params = params(r.query);
        int len = r.header("content-length") == null ? 0 : Integer.parseInt(r.header("content-length"));
        Session sess = sessions.get(cookie(r));
        boolean authed = sess != null && sess.authenticated;
        if (len > 0 && "100-continue".equalsIgnoreCase(r.header("expect")) && !authed && !isAOk(r, sess))
        {
          write(out, r, challenge(r, sess));
          continue;
        }
        if (len > 0 && "100-continue".equalsIgnoreCase(r.header("expect"))) { out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes()); out.flush(); }
        r.body = in.readNBytes(len);
        System.out.println("daemon: " + r.method + " " + uri);
        Resp resp = upgradeTokens.contains(String.valueOf(r.header("upgraderequesttoken"))) ? route(r, null, sock, out)
          : authed || isAOk(r, sess) ? serveAuthenticated(r, sessionOf(r, sess), sock, out) : challenge(r, sess);
        if (resp == null) return;
        write(out, r, resp);
      }
    }
    catch (IOException | RuntimeException e) { /* connection ends */ }
  }

  private static String line(InputStream in) throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != '\n'; ) { if (c < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1); if (c != '\r') b.write(c); }
    return b.toString(StandardCharsets.ISO_8859_1);
  }

  private void write(OutputStream out, Req r, Resp resp) throws IOException
  {
    StringBuilder h = new StringBuilder("HTTP/1.1 ").append(resp.code).append(" X\r\n");
    // Every response names the same fixed daemon version in its Server header, whatever the host
    // runs. The real daemon reports the version it has installed.
    resp.headers.put("Server", "niagarad/4.10.0");
    resp.headers.put("Niagara-Started", started);
    resp.headers.put("Content-Type", resp.type);
    resp.headers.put("Content-Length", String.valueOf(resp.body.length));
    for (Map.Entry<String, String> e : resp.headers.entrySet()) h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
    out.write(h.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
    if (!r.method.equals("HEAD")) out.write(resp.body);
    out.flush();
  }

  private static String cookie(Req r)
  {
    String c = r.header("cookie");
    if (c == null) return "";
    for (String part : c.split(";")) if (part.trim().startsWith("NIAGARA_DAEMON_SESSION_ID=")) return part.trim().substring(26);
    return "";
  }

  /** The parameters of a query or form body ("a=1&b"), decoded; a name without "=" has "". */
  private static Map<String, String> params(String query)
  {
    Map<String, String> m = new LinkedHashMap<>();
    for (String kv : query.split("&"))
      if (!kv.isEmpty()) m.put(dec(kv.split("=", 2)[0]), kv.contains("=") ? dec(kv.split("=", 2)[1]) : "");
    return m;
  }

  private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
  private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
  private static String attr(String s) { return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"); }

////////////////////////////////////////////////////////////////
// Login
////////////////////////////////////////////////////////////////

  private static final class Session
  {
    String id, user, csrf;
    byte[] key;
    boolean scramVerified, srp, authenticated;
    IKeyExchanger exchanger;
    byte[] salted;
    final java.util.Set<String> sharedKeys = ConcurrentHashMap.newKeySet();
  }

  private static final class Conversation { String user, bare, serverFirst; byte[] salted; }

  private static Map<String, String> props(String header)
  {
    Map<String, String> m = new LinkedHashMap<>();
    for (String t : header.trim().split("\\s+"))
    {
      int eq = t.indexOf('=');
      if (eq > 0) m.put(t.substring(0, eq), t.substring(eq + 1)); else m.putIfAbsent("scheme", t);
    }
    return m;
  }

  private boolean isAOk(Req r, Session sess)
  {
    String a = r.header("authorization");
    return a != null && a.endsWith(" A-OK") && sess != null && sess.scramVerified && (!sess.srp || sess.key != null);
  }

  private Session sessionOf(Req r, Session sess)
  {
    sess.authenticated = true;
    return sess;
  }

  private final ScramAlgorithmBundle bundle = QnxPlatformAlgorithmBundle.getInstance();
  private final KeyDerivationAlgorithmBundle kdf = (KeyDerivationAlgorithmBundle)CryptographicAlgorithmBundle.getInstance("srp6-sha256");
  private final boolean offerSrp = !"none".equals(System.getProperty("daemon.keyExchange", "srp6"));

  /** The SCRAM steps: every answer is a 401 whose WWW-Authenticate carries the next server message. */
  private Resp challenge(Req r, Session sess)
  {
    Resp resp = new Resp(401, null);
    String scheme = "SCRAM-SHA512";
    String a = r.header("authorization");
    Map<String, String> p = a == null ? Map.of() : props(a);
    String action = p.getOrDefault("action", "");
    try
    {
      if (action.equals("sendClientFirstMessage"))
      {
        String first = ScramClient.dec(p.get("clientFirstMessage"));
        Conversation c = new Conversation();
        c.bare = first.substring(first.indexOf(",,") + 2);
        c.user = ScramClient.attr(c.bare, "n");
        // Only the one user given at start is known. The salt is derived from the user name and
        // the folder rather than stored, and the iteration count is fixed. An unknown user gets a
        // random password, so that user's proof fails at the final step. The real daemon checks
        // the host's platform user accounts.
        byte[] salt = MessageDigest.getInstance("SHA-256").digest((c.user + root).getBytes(StandardCharsets.UTF_8));
        String nonce = ScramClient.attr(c.bare, "r") + HexFormat.of().formatHex(random(12));
        c.serverFirst = "r=" + nonce + ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=4096";
        c.salted = bundle.saltPassword(c.user.equals(user) ? password : HexFormat.of().formatHex(random(16)), salt, 4096);
        conversations.put(nonce, c);
        resp.headers.put("WWW-Authenticate", scheme + " action=sendServerFirstMessage serverFirstMessage=" + ScramClient.enc(c.serverFirst)
          + " keyExchangeConfirmation=" + (offerSrp && "srp6".equals(p.get("keyExchange")) ? "srp6" : "none"));
        return resp;
      }
      if (action.equals("sendClientFinalMessage"))
      {
        String fin = ScramClient.dec(p.get("clientFinalMessage"));
        Conversation c = conversations.get(ScramClient.attr(fin, "r"));
        String noProof = fin.substring(0, fin.lastIndexOf(",p="));
        String auth = c.bare + "," + c.serverFirst + "," + noProof;
        byte[] storedKey = bundle.hash(bundle.hmac(c.salted, "Client Key".getBytes(StandardCharsets.UTF_8)));
        byte[] sig = bundle.hmac(storedKey, auth.getBytes(StandardCharsets.UTF_8));
        byte[] clientKey = Base64.getDecoder().decode(ScramClient.attr(fin, "p"));
        for (int i = 0; i < clientKey.length; ++i) clientKey[i] ^= sig[i];
        if (!MessageDigest.isEqual(bundle.hash(clientKey), storedKey))
        {
          resp.headers.put("WWW-Authenticate", scheme + " action=authenticationFailed authnFailureCause=" + enc("Invalid user name or password"));
          return resp;
        }
        conversations.remove(ScramClient.attr(fin, "r"));
        Session s = new Session();
        s.id = HexFormat.of().formatHex(random(16));
        s.user = c.user;
        s.csrf = HexFormat.of().formatHex(random(8));
        s.scramVerified = true;
        s.srp = offerSrp;
        s.salted = c.salted;
        if (!s.srp) s.key = SessionKey.make(s.user.getBytes(), HexFormat.of().parseHex(s.id)).getKey();
        sessions.put(s.id, s);
        byte[] server = bundle.hmac(bundle.hmac(c.salted, "Server Key".getBytes(StandardCharsets.UTF_8)), auth.getBytes(StandardCharsets.UTF_8));
        resp.headers.put("Set-Cookie", "NIAGARA_DAEMON_SESSION_ID=" + s.id + "; Path=/; HttpOnly");
        resp.headers.put("WWW-Authenticate", scheme + " action=sendServerFinalMessage serverFinalMessage=" + ScramClient.enc("v=" + Base64.getEncoder().encodeToString(server)));
        return resp;
      }
      if (action.equals("sendClientFirstSrp6Message") && sess != null && sess.scramVerified)
      {
        sess.exchanger = KeyExchange.makeServer(kdf, sess.salted);
        sess.exchanger.init();
        byte[] b = sess.exchanger.doInitialStep(new SecretBytes(Base64.getDecoder().decode(p.get("keyExchangeClientA")), false));
        resp.headers.put("WWW-Authenticate", scheme + " action=sendServerFirstSrp6Message keyExchangeServerB=" + Base64.getEncoder().encodeToString(b));
        return resp;
      }
      if (action.equals("sendClientFinalSrp6Message") && sess != null && sess.exchanger != null)
      {
        byte[] m2 = sess.exchanger.doExchangeStep(Base64.getDecoder().decode(p.get("keyExchangeM1")));
        sess.key = sess.exchanger.getKey();
        resp.headers.put("WWW-Authenticate", scheme + " action=sendServerFinalSrp6Message keyExchangeM2=" + Base64.getEncoder().encodeToString(m2));
        return resp;
      }
    }
    catch (Exception e)
    {
      resp.headers.put("WWW-Authenticate", scheme + " action=authenticationFailed authnFailureCause=" + enc(String.valueOf(e.getMessage())));
      return resp;
    }
    resp.headers.put("WWW-Authenticate", scheme + " realm=platform keyExchange=" + (offerSrp ? "srp6" : "none")
      + " keyExchangeMethods=srp6-sha256 keyExchangeCiphers=aes256");
    return resp;
  }

  private static byte[] random(int n) { byte[] b = new byte[n]; RANDOM.nextBytes(b); return b; }

////////////////////////////////////////////////////////////////
// Messages
////////////////////////////////////////////////////////////////

  private static final String[] STATE_CHANGE = { "sharedKey", "reboot", "reportStatus", "startApp", "updateStation", "rebootLimits", "gc", "fileTransfer",
    "updateTime", "updateSSLSettings", "updateStationCertAlias", "systemPassword" };

  private Resp serveAuthenticated(Req r, Session sess, Socket sock, OutputStream out) throws IOException
  {
    Resp resp;
    if (r.path.equals("/batch"))
    {
      StringBuilder x = new StringBuilder("<batch>\n");
      for (String l : new String(r.body, StandardCharsets.UTF_8).split("\r\n"))
      {
        if (l.isEmpty()) continue;
        Req item = new Req();
        item.method = "GET";
        int q = l.indexOf('?');
        item.path = dec(q < 0 ? l : l.substring(0, q));
        item.query = q < 0 ? "" : l.substring(q + 1);
        item.params = params(item.query);
        Resp one = route(item, sess, null, null);
        String body = new String(one.body, StandardCharsets.UTF_8).replaceFirst("^<\\?xml[^>]*>", "").trim();
        x.append(one.code == 200 && body.startsWith("<") ? body : "<error message=\"" + attr(one.code + " " + body) + "\"/>").append('\n');
      }
      resp = new Resp(200, x.append("</batch>").toString());
    }
    else resp = route(r, sess, sock, out);
    if (resp != null && resp.code < 400) resp.headers.put("DaemonCSRFToken", sess.csrf);
    return resp;
  }

  private Resp route(Req r, Session sess, Socket sock, OutputStream out) throws IOException
  {
    String name = r.path.startsWith("/") ? r.path.substring(1) : r.path;
    if (java.util.Arrays.asList(STATE_CHANGE).contains(name) && !(name.equals("sharedKey") && r.params.containsKey("ping"))
      && !(name.equals("systemPassword") && r.method.equals("GET")))
    {
      if (rotateCsrf) { rotateCsrf = false; sess.csrf = HexFormat.of().formatHex(random(8)); }
      if (!sess.csrf.equals(r.params.get("csrfToken")))
      {
        Resp resp = new Resp(403, null);
        resp.type = "text/plain";
        resp.headers.put("DaemonCSRFToken", sess.csrf);
        return resp;
      }
    }
    if ("validateEncoding".equals(r.params.get("transaction")))
    {
      Resp resp = new Resp(200, null);
      try { resp.headers.put("Validation-Result", String.valueOf(PBEValidator.matches(r.params.get("encodingValidator"), passPhrase()))); }
      catch (Exception e) { resp.headers.put("Validation-Result", "false"); }
      return resp;
    }
    switch (name)
    {
      case "": return text("niagarad");
      case "platformInfo":
        // The daemon version here is fixed and fips is always false. hostId comes from the
        // daemon.hostId system property, or else is built from the port. The real daemon reports
        // its own version, FIPS mode and host id.
        return new Resp(200, "<platformInfo daemonVersion=\"4.10.0\" hostId=\"" + attr(System.getProperty("daemon.hostId", "stand-in-" + getPort()))
          + "\" osName=\"" + attr(System.getProperty("os.name")) + "\" started=\"" + started + "\" fips=\"false\"/>");
      case "servlets":
      {
        // the host offers its DHCP server and link settings when their files are in its etc folder
        StringBuilder x = new StringBuilder("<servlets>");
        for (String s : new String[] { "platformInfo", "batch", "reboot", "linkcfg", "dhcpd", "modules", "file", "dir", "fileTransfer", "sharedKey", "passwordStrength", "reportStatus", "stream", "systempw" })
          if (!s.equals("linkcfg") && !s.equals("dhcpd") || new File(root, s.equals("dhcpd") ? "etc/dhcpd.conf" : "etc/link.cfg").isFile())
            x.append("<servlet name=\"").append(s).append("\"/>");
        return new Resp(200, x.append("</servlets>").toString());
      }
      case "dir":
      {
        File d = file(r.params.get("path"));
        if (!d.isDirectory()) return error(404, "No directory " + r.params.get("path"));
        StringBuilder x = new StringBuilder("<directory path=\"" + attr(d.getPath()) + "\">");
        for (File f : d.listFiles()) x.append("<entry name=\"").append(attr(f.getName())).append("\" size=\"").append(f.length()).append("\" dir=\"").append(f.isDirectory()).append("\"/>");
        return new Resp(200, x.append("</directory>").toString());
      }
      case "file":
      {
        File f = file(r.params.get("path"));
        if (!f.isFile()) return error(404, "No file " + r.params.get("path"));
        Resp resp = new Resp(200, null);
        resp.type = "application/octet-stream";
        resp.body = Files.readAllBytes(f.toPath());
        return resp;
      }
      case "linkcfg":
      {
        // the host supports the standard mode and the mode its link.cfg names
        java.util.Set<String> modes = new java.util.TreeSet<>(java.util.List.of("standard"));
        File cfg = new File(root, "etc/link.cfg");
        for (String l : cfg.isFile() ? Files.readAllLines(cfg.toPath()) : java.util.List.<String>of())
          if (l.trim().startsWith("mode ")) modes.add(l.trim().substring(5).trim());
        StringBuilder x = new StringBuilder("<linkcfg link_file_path=\"!etc/link.cfg\"><linkmodes>");
        for (String m : modes) x.append("<linkmode name=\"").append(attr(m)).append("\"/>");
        return new Resp(200, x.append("</linkmodes></linkcfg>").toString());
      }
      case "dhcpd":
      {
        // an adapter of this machine serves DHCP when etc/dhcpd.conf names it
        File conf = new File(root, "etc/dhcpd.conf");
        String text = conf.isFile() ? Files.readString(conf.toPath()) : "";
        StringBuilder x = new StringBuilder("<dhcpd conf_file_path=\"!etc/dhcpd.conf\">");
        for (java.net.NetworkInterface n : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces()))
          x.append("<adapter id=\"").append(attr(n.getName())).append("\" enabled=\"")
           .append(java.util.regex.Pattern.compile("\\b" + java.util.regex.Pattern.quote(n.getName()) + "\\b").matcher(text).find()).append("\"/>");
        return new Resp(200, x.append("</dhcpd>").toString());
      }
      case "modules":
      {
        StringBuilder x = new StringBuilder("<modules>");
        File[] jars = new File(root, "modules").listFiles((dir, n) -> n.endsWith(".jar"));
        for (File f : jars == null ? new File[0] : jars)
        {
          // name, vendor and version from the jar's META-INF/module.xml; a jar without one is named by its file name
          javax.baja.xml.XElem m = new javax.baja.xml.XElem("module");
          try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(f))
          {
            java.util.zip.ZipEntry e = z.getEntry("META-INF/module.xml");
            if (e != null) m = javax.baja.xml.XParser.make(z.getInputStream(e)).parse();
          }
          catch (Exception e) { /* not a module jar: named by its file name */ }
          x.append("<moduleItem path=\"/niagara/modules/").append(enc(f.getName())).append("\" size=\"").append(f.length()).append("\"><module name=\"")
           .append(attr(m.get("name", f.getName().replaceAll("(-[a-z]+)?\\.jar$", "")))).append('"');
          for (String a : new String[] { "vendor", "vendorVersion" })
            if (m.get(a, null) != null) x.append(' ').append(a).append("=\"").append(attr(m.get(a))).append('"');
          x.append("/></moduleItem>");
        }
        return new Resp(200, x.append("</modules>").toString());
      }
      case "passwordStrength":
      {
        // the rules of etc/passwordStrength.properties; each one missing there is the daemon's default
        java.util.Properties rules = folderProps("etc/passwordStrength.properties");
        StringBuilder x = new StringBuilder("<passwordStrength");
        for (String[] k : PASSWORD_RULES)
          x.append(' ').append(k[0]).append("=\"").append(attr(rules.getProperty(k[0], k[1]))).append('"');
        return new Resp(200, x.append("/>").toString());
      }
      case "sharedKey":
      {
        if (r.params.containsKey("ping")) return ok();
        byte[] shared = new SessionKey(new SecretBytes(sess.key, true), null).generateSharedSecret(r.params.get("name")).getKey();
        javax.crypto.Mac m;
        try { m = javax.crypto.Mac.getInstance("HmacSHA256"); m.init(new javax.crypto.spec.SecretKeySpec(shared, "HmacSHA256")); }
        catch (java.security.GeneralSecurityException e) { throw new IOException(e); }
        String proof = HexFormat.of().formatHex(m.doFinal(r.params.get("name").getBytes(StandardCharsets.UTF_8)));
        if (!proof.equals(r.params.get("proof"))) return error(400, "Shared key does not match the session key");
        sess.sharedKeys.add(r.params.get("name"));
        return ok();
      }
      // No host is restarted. The message only counts reboots, sets a new start time for the
      // Niagara-Started header and drops every session, so clients must log in again. The real
      // daemon reboots the machine.
      case "reboot":
        reboots++;
        started = String.valueOf(System.currentTimeMillis() + reboots);
        sessions.clear();
        return ok();
      case "reportStatus":
        r.params.forEach((k, v) -> { if (!k.equals("csrfToken")) status.put(k, v); });
        return ok();
      // Only checks that stations/<name> is a folder and starts nothing. The real daemon launches
      // the station.
      case "startApp":
        return new File(root, "stations/" + r.params.get("name")).isDirectory() ? ok() : error(400, "No station named " + r.params.get("name"));
      case "updateStation":
      {
        // the station the daemon runs (none: no station) and, under stations/<name>, its start options
        String n = r.params.get("name");
        java.util.Properties d = folderProps("user/daemon/daemon.properties");
        if (n == null) d.remove("station"); else d.setProperty("station", n);
        store(d, "user/daemon/daemon.properties");
        if (n == null) return ok();
        java.util.Properties st = folderProps("stations/" + n + "/station.properties");
        st.setProperty("autoStart", r.params.getOrDefault("autoStart", "false"));
        st.setProperty("restartOnFailure", r.params.getOrDefault("restartOnFailure", "false"));
        store(st, "stations/" + n + "/station.properties");
        return ok();
      }
      case "rebootLimits":
      {
        java.util.Properties d = folderProps("user/daemon/daemon.properties");
        d.setProperty("failureRebootLimit", r.params.get("limit"));
        d.setProperty("failureRebootLimitPeriod", r.params.get("period"));
        store(d, "user/daemon/daemon.properties");
        return ok();
      }
      case "gc":
      {
        Runtime rt = Runtime.getRuntime();
        long before = rt.freeMemory();
        System.gc();
        return new Resp(200, "<gc freeBefore=\"" + before + "\" freeAfter=\"" + rt.freeMemory() + "\" total=\"" + rt.totalMemory() + "\"/>");
      }
      // The settings are only written to etc/time.properties after the time zone is parsed. The
      // host clock and time zone stay as they were, whereas the real daemon changes them.
      case "updateTime":
      {
        java.util.Properties t = new java.util.Properties();
        for (String k : new String[] { "millis", "timeZone", "timeServer", "useTimeServer" })
          if (r.params.containsKey(k)) t.setProperty(k, r.params.get(k));
        if (t.getProperty("millis") == null || t.getProperty("timeZone") == null) return error(400, "No time or time zone");
        try { java.time.ZoneId.of(t.getProperty("timeZone")); }
        catch (java.time.DateTimeException e) { return error(400, "Unknown time zone " + t.getProperty("timeZone")); }
        store(t, "etc/time.properties");
        return ok();
      }
      case "sslSettings":
        return new Resp(200, "<sslSettings keyAlias=\"" + attr(folderProps("etc/ssl.properties").getProperty("keyAlias", "")) + "\"/>");
      case "updateSSLSettings":
      {
        java.util.Properties ssl = folderProps("etc/ssl.properties");
        ssl.setProperty("keyAlias", r.params.get("keyAlias"));
        store(ssl, "etc/ssl.properties");
        return ok();
      }
      case "updateStationCertAlias":
      {
        String n = r.params.get("name");
        if (n == null || !new File(root, "stations/" + n).isDirectory()) return error(400, "No station named " + n);
        java.util.Properties st = folderProps("stations/" + n + "/station.properties");
        st.setProperty("certAlias", r.params.get("alias"));
        store(st, "stations/" + n + "/station.properties");
        return ok();
      }
      case "systemPassword":
      {
        // asked for: whether the pass phrase is still the default one, never set through this message
        if (r.method.equals("GET")) return new Resp(200, "<systemPassword default=\"" + !new File(root, "etc/systemPassphrase").isFile() + "\"/>");
        Map<String, String> b = params(new String(r.body, StandardCharsets.UTF_8));
        if (!sess.sharedKeys.contains(b.get("key"))) return error(400, "No shared key " + b.get("key") + " in this session");
        if (!"true".equals(r.params.get("resetOnly")) && !passPhrase().equals(b.get("old"))) return error(400, "The old pass phrase does not match");
        int[] rule = new int[PASSWORD_RULES.length];
        java.util.Properties rules = folderProps("etc/passwordStrength.properties");
        for (int i = 0; i < rule.length; i++) rule[i] = Integer.parseInt(rules.getProperty(PASSWORD_RULES[i][0], PASSWORD_RULES[i][1]));
        com.tridium.nre.security.PasswordStrength strength = new com.tridium.nre.security.PasswordStrength(rule[0], rule[1], rule[2], rule[3], rule[4]);
        if (!new javax.baja.user.BPasswordStrength(strength).isPasswordValid(b.get("new"))) return error(400, "The new pass phrase does not meet the password rules: " + strength);
        File f = new File(root, "etc/systemPassphrase");
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), b.get("new"));
        return ok();
      }
      case "fileTransfer":
      {
        java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(r.body);
        for (String h; (h = line(in)) != null && !h.isEmpty(); )
        {
          String[] p = h.split(" ");
          File f = file(dec(p[0]));
          if (p[1].equals("-")) { Files.deleteIfExists(f.toPath()); continue; }
          f.getParentFile().mkdirs();
          Files.write(f.toPath(), in.readNBytes(Integer.parseInt(p[1])));
        }
        return ok();
      }
      case "stream":
      {
        File f = file(r.params.get("path"));
        if (!f.isFile()) return error(404, "No file " + r.params.get("path"));
        if (!"websocket".equalsIgnoreCase(r.header("upgrade"))) { String t = HexFormat.of().formatHex(random(8)); upgradeTokens.add(t); return new Resp(200, "<upgrade token=\"" + t + "\"/>"); }
        if (!upgradeTokens.remove(r.header("upgraderequesttoken"))) return error(401, "No upgrade token");
        websocket(r, out, Files.readAllLines(f.toPath()));
        return null;
      }
      default:
        Resp ui = PlatDaemonUiRequests.answer(root, user, password, name, r.params);
        return ui == null ? error(404, "No such message " + name) : ui;
    }
  }

  /** Answers the upgrade and sends each line as a text frame, then a close frame. */
  private void websocket(Req r, OutputStream out, java.util.List<String> lines) throws IOException
  {
    String accept;
    try { accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((r.header("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes())); }
    catch (java.security.NoSuchAlgorithmException e) { throw new IOException(e); }
    out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes());
    for (String l : lines)
    {
      byte[] b = (l + "\n").getBytes(StandardCharsets.UTF_8);
      out.write(0x81);
      if (b.length < 126) out.write(b.length); else { out.write(126); out.write(b.length >> 8); out.write(b.length & 255); }
      out.write(b);
    }
    out.write(new byte[] { (byte)0x88, 2, 3, (byte)0xe8 });
    out.flush();
    try { Thread.sleep(200); } catch (InterruptedException e) { /* closing */ }
  }

  /** The file of a daemon path: "!" and "/" are the folder, "~" its user folder; nothing outside it. */
  private File file(String path) throws IOException
  {
    String rel = path.startsWith("!") || path.startsWith("/") ? path.substring(1) : path.startsWith("~") ? "user/" + path.substring(1) : path;
    File f = new File(root, rel).getCanonicalFile();
    if (!f.getPath().startsWith(root.getPath())) throw new IOException("Outside the daemon folder: " + path);
    return f;
  }

  /** The password rules of etc/passwordStrength.properties and the daemon's default of each. */
  private static final String[][] PASSWORD_RULES = { { "minimumLength", "12" }, { "minimumLowerCase", "1" }, { "minimumUpperCase", "1" }, { "minimumDigits", "1" }, { "minimumSpecial", "1" } };

  /** The system pass phrase: etc/systemPassphrase once set, else -Ddaemon.passPhrase, else the password. */
  private String passPhrase() throws IOException
  {
    File f = new File(root, "etc/systemPassphrase");
    return f.isFile() ? Files.readString(f.toPath()) : System.getProperty("daemon.passPhrase", password);
  }

  private java.util.Properties folderProps(String path) throws IOException
  {
    java.util.Properties p = new java.util.Properties();
    File f = file(path);
    if (f.isFile()) try (InputStream in = new java.io.FileInputStream(f)) { p.load(in); }
    return p;
  }

  private void store(java.util.Properties p, String path) throws IOException
  {
    File f = file(path);
    f.getParentFile().mkdirs();
    try (OutputStream out = new java.io.FileOutputStream(f)) { p.store(out, null); }
  }

  static Resp ok() { return new Resp(200, "<ok/>"); }
  private static Resp text(String s) { Resp r = new Resp(200, s); r.type = "text/plain"; return r; }
  static Resp error(int code, String msg) { return new Resp(code, "<error message=\"" + attr(msg) + "\"/>"); }

  private static final SecureRandom RANDOM = new SecureRandom();
  private final File root;
  private final String user, password;
  private final ServerSocket server;
  private final Thread thread;
  private volatile String started = String.valueOf(System.currentTimeMillis());
  private final Map<String, Session> sessions = new ConcurrentHashMap<>();
  private final Map<String, Conversation> conversations = new ConcurrentHashMap<>();
  private final java.util.Set<String> upgradeTokens = ConcurrentHashMap.newKeySet();
}
