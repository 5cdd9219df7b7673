/*
 * Fetches a JSON document over HTTP or HTTPS with the Niagara connection classes and parses the
 * body into a JSONObject, following 301 and 302 redirects up to a limit the caller gives.
 * getJsonFeed loops, opening a new connection for each hop and taking host, path and scheme from
 * each Location header until a reply that is not a redirect arrives. The final URL and status code
 * are kept in instance fields that getUrl and getStatusCode read afterwards, so an instance holds
 * only the results of its latest call, and calls sharing one instance overwrite each other's
 * results. Both timeouts come from system properties read once at class load.
 */
package com.tridium.theweathercompany;

import com.tridium.json.JSONException;
import com.tridium.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;

import javax.baja.naming.BIpHost;
import javax.baja.net.HttpConnection;
import javax.baja.net.HttpsConnection;
import javax.baja.weather.BWeatherService;

public class FeedReader
{
  ////////////////////////////////////////////////////////////////
  // Methods
  ////////////////////////////////////////////////////////////////

  public JSONObject getJsonFeed(String host, String uri,
    int maxRedirects, boolean secure) throws IOException
  {
    // Reset so the getters never report a previous call; a failure before any reply that is not a
    // redirect leaves statusCode null.
    statusCode = null;
    savedUrl = null;

    int retries = 0;
    String urlHost = host;
    String urlUri = uri;
    boolean isSecure = secure;

    // Built before the loop so the first redirect has a URL to compare against, and so getUrl
    // reports the requested address even if connecting throws.
    savedUrl = new URL((isSecure ? "https://" : "http://") + urlHost + urlUri);

    while (true)
    {
      HttpConnection conn = null;

      // The port follows the scheme only, 443 or 80; a port given in a redirect URL is not passed
      // on.
      if (isSecure)
        conn = new HttpsConnection(new BIpHost(urlHost), 443, urlUri);
      else
        conn = new HttpConnection(new BIpHost(urlHost), 80, urlUri);


      conn.setUserAgent("Weather Service");
      conn.setTimeout(READ_TIMEOUT);
      conn.connect(CONNECT_TIMEOUT);

      // 301 moved permanently, 302 found
      if (conn.getStatusCode() == 301 ||
        conn.getStatusCode() == 302)
      {
        // retries is incremented before the test, so with maxRedirects 3 the first two redirects
        // are followed and the third throws; a limit of 0 or 1 rejects the first redirect.
        if (++retries < maxRedirects)
        {
          if (BWeatherService.log.isLoggable(Level.FINE))
            BWeatherService.log.log(Level.FINE, "Redirecting connection request");

          String location = conn.getResponseHeader("Location");
          if (location == null || location.isEmpty()) { conn.close(); throw new IOException("Redirect without a location"); }

          // A Location starting with '/' is resolved against the current scheme and host, so
          // "/a?b=1" keeps the host and becomes the new path and query.
          if (location.charAt(0) == '/')
            location = (isSecure ? "https://" : "http://") + urlHost + location;

          URL url;
          try
          {
            url = new URL(location);
          }
          catch (IOException e)
          {
            conn.close();
            throw e;
          }

          // Only the previous hop's URL is compared, which catches a redirect that points back at
          // itself.
          if (savedUrl.equals(url))
          {
            conn.close();
            throw new IOException("Redirect URL same as requested URL");
          }

          savedUrl = url;
          urlHost = url.getHost();
          String query = url.getQuery();
          // The query is put back after '?' because urlUri is handed to the connection as one
          // path-and-query string.
          urlUri = url.getPath() + (query == null ? "" : '?' + query);
          isSecure = "https".equals(url.getProtocol());
          // Each hop closes its connection before the loop opens the next one.
          conn.close();
        }
        else
        {
          conn.close();
          throw new IOException("Maximum number of redirects exceeded");
        }
      }
      else
      {
        statusCode = conn.getStatusCode();

        // Integer division keeps the hundreds digit: 200 and 204 give 2 and pass, while 304 gives
        // 3 and 404 gives 4 and throw, with statusCode still holding that code.
        if ((statusCode / 100) != 2)
        {
          conn.close();
          throw new IOException("Bad Status Code for Host - "
            + savedUrl.getHost() + ": " + statusCode);
        }
        JSONObject element;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream())))
        {
          StringBuilder response = new StringBuilder();
          String line;
          // readLine drops line terminators, so each line is rejoined with '\n', which the JSON
          // parser treats as whitespace.
          while ((line = r.readLine()) != null)
            response.append(line).append('\n');

          // A body that is not a JSON object, such as an empty reply or a top-level array, fails
          // here and reaches the caller as an IOException.
          element = new JSONObject(response.toString());
        }
        catch (IOException | JSONException e)
        {
          conn.close();
          throw new IOException("Could not parse response: " + e.getMessage(), e);

        }

        // close the connection
        conn.close();

        return element;
      }
    }
  }

  /**
   * Get the HTTP status code. This value is non-null after a successful call
   * to the getJsonFeed method. A status code of 200 means everything worked.
   */
  public Integer getStatusCode()
  {
    return statusCode;
  }

  /**
   * Get the URL that was used.  If the URL encountered a redirect, then this
   * value will be different than passed to getJsonFeed method.
   */
  public URL getUrl()
  {
    return savedUrl;
  }

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  private Integer statusCode;
  /**
   * Replaced on every followed redirect, so after success it names the URL the body came from.
   */
  private URL savedUrl;

  ////////////////////////////////////////////////////////////////
  // Static
  ////////////////////////////////////////////////////////////////

  final static int READ_TIMEOUT =
    AccessController.doPrivileged((PrivilegedAction<Integer>)(() ->
    Integer.getInteger("weather.nws.readTimeout", 15000)))
    .intValue();

  /**
   * Read inside doPrivileged so the property lookup runs with this class's permissions rather than
   * each caller's; an unset or non-integer property yields 15000, the same default READ_TIMEOUT
   * uses.
   */
  final static int CONNECT_TIMEOUT =
    AccessController.doPrivileged((PrivilegedAction<Integer>)(() ->
    Integer.getInteger("weather.nws.connectTimeout", 15000)))
    .intValue();


}
