package com.tridium.jetty;

import com.tridium.sys.Boot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

/** One station for the web tests, booted from a station file with its web server on a free loopback port. */
public final class TestStation
{
  public static synchronized BStation get() throws Exception
  {
    // booted again when another test has booted its own station (one station runs at a time)
    if (station == null || Sys.getStation() != station)
    {
      port = freePort();
      logDir = Files.createTempDirectory("weblog");
      // the project's station, its web server and fox service on free loopback ports and its request log in a temporary folder
      Path file = Files.createTempFile("station", ".txt");
      String text = Files.readString(Path.of("station/station.txt"))
        .replaceFirst("httpPort=loopback:\\d+", "httpPort=loopback:" + port + " logFileDirectory=file:" + logDir)
        .replace("port=18911", "port=" + freePort());
      Files.writeString(file, text);
      AUDIT_LOG.removeHandler(audit);
      AUDIT_LOG.addHandler(audit);
      WEB_LOG.removeHandler(web);
      WEB_LOG.addHandler(web);
      station = Boot.boot(file.toFile());
    }
    return station;
  }

  /** Runs one line in the shell of the running station; gives what it prints, trimmed. */
  public static String shell(String line)
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    Boot.command(line, new PrintStream(b, true, StandardCharsets.UTF_8));
    return b.toString(StandardCharsets.UTF_8).trim();
  }

  public static int freePort() throws Exception
  {
    try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
  }

  /** Log messages of a logger, as they come. */
  public static final class Messages extends Handler
  {
    public synchronized void publish(LogRecord r) { list.add(r.getMessage()); }
    public synchronized boolean contains(String s) { return list.stream().anyMatch(m -> m.contains(s)); }
    public void flush() {}
    public void close() {}
    private final List<String> list = new ArrayList<>();
  }

  /** A browser: keeps its cookies and does not follow redirects. */
  public static final class Client
  {
    public HttpResponse<String> get(String path) throws Exception { return send("GET", path, HttpRequest.BodyPublishers.noBody()); }

    public HttpResponse<String> send(String method, String path, HttpRequest.BodyPublisher body) throws Exception
    {
      return send(method, path, body, "application/x-www-form-urlencoded");
    }

    public HttpResponse<String> send(String method, String path, HttpRequest.BodyPublisher body, String contentType) throws Exception
    {
      HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).method(method, body)
        .timeout(java.time.Duration.ofSeconds(5));
      if (method.equals("POST")) b.header("Content-Type", contentType);
      return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    public HttpResponse<String> login(String context, String user, String password) throws Exception
    {
      return send("POST", context + "/j_security_check",
        HttpRequest.BodyPublishers.ofString("j_username=" + user + "&j_password=" + password));
    }

    public String cookie(String name)
    {
      return cookies.getCookieStore().getCookies().stream().filter(c -> c.getName().equals(name)).map(HttpCookie::getValue).findFirst().orElse(null);
    }

    public void setCookie(String name, String value)
    {
      HttpCookie c = new HttpCookie(name, value);
      c.setPath("/");
      c.setVersion(0);
      cookies.getCookieStore().add(URI.create("http://127.0.0.1:" + port + "/"), c);
    }

    private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).followRedirects(HttpClient.Redirect.NEVER).build();
  }

  private static final Logger AUDIT_LOG = Logger.getLogger("audit"), WEB_LOG = Logger.getLogger("web");
  public static final Messages audit = new Messages();
  public static final Messages web = new Messages();
  public static int port;
  public static Path logDir;
  private static BStation station;

  /** Waits up to five seconds for the condition (a failure, as while the server restarts, counts as false). */
  public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception
  {
    for (int i = 0; i < 50; ++i)
    {
      try { if (condition.call()) return true; } catch (Exception e) { /* not yet */ }
      Thread.sleep(100);
    }
    return condition.call();
  }

  private TestStation() {}
}
