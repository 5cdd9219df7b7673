// Stand-in for the host framework: reads an XML feed over HTTP(S), following redirects.
package com.tridium.weather.nws;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * A host may be pointed elsewhere, e.g. at a stand-in on this machine, with the system property
 * {@code weather.feed.<host>=<host:port>}.
 */
public final class FeedReader
{
  public static XElem getFeed(String host, String path, int maxRedirects, boolean https) throws Exception
  {
    String target = System.getProperty("weather.feed." + host, host);
    URL url = new URL((https ? "https://" : "http://") + target + path);
    for (int i = 0; ; ++i)
    {
      HttpURLConnection c = (HttpURLConnection)url.openConnection();
      c.setInstanceFollowRedirects(false);
      c.setConnectTimeout(30000);
      c.setReadTimeout(30000);
      int code = c.getResponseCode();
      if (code / 100 == 3 && c.getHeaderField("Location") != null)
      {
        if (i >= maxRedirects) throw new IOException("Too many redirects: " + url);
        url = new URL(url, c.getHeaderField("Location"));
        continue;
      }
      if (code != 200) throw new IOException("HTTP " + code + " from " + url);
      try (InputStream in = c.getInputStream()) { return XParser.make(in).parse(); }
    }
  }

  private FeedReader() {}
}
