package com.tridium.videoDriver.videoStream;

import com.tridium.util.EscUtil;

import java.util.Enumeration;

import javax.baja.data.BIDataValue;
import javax.baja.net.HttpConnection;
import javax.baja.net.UrlConnection;
import javax.baja.nre.util.Array;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;

/**
 * HttpResponseHeaderUtil is a utility that contains helper methods
 * working with HTTP response headers.
 *
 */
public class HttpResponseHeaderUtil
{   
  /**
   * Method to encode an HTTP response header as BFacets and store it
   * as the HTTP response header of the playback parameters.
   *
   * @param playbackParams A BPlaybackParams object. Its video facets are
   *                       combined with the HTTP response header facets.
   * @param urlConnection  The UrlConnection from which the
   *                     response header will be retrieved.
   *
   * @return The original BPlaybackParams object with the addition
   *         of the HTTP response header facet
   */
  public static BPlaybackParams encodeHttpResponseHeader(BPlaybackParams playbackParams,
                                                         UrlConnection urlConnection)
  {
    // Replaces any earlier header facets. The same params object is changed and returned.
    playbackParams.setHttpRspHeader( BFacets.make(
        playbackParams.getVideoFacets(), responseHeaderToFacets(urlConnection)));

    return playbackParams;
  }

  /**
   * Method to extract an HTTP response header from an HttpConnection.
   */
  public static BFacets responseHeaderToFacets(HttpConnection connection)
  {
    Enumeration rspHeaderNames = connection.getResponseHeaderNames();
    Array facetKeys = new Array(String.class);
    Array facetValues = new Array(BString.class);

    // Add the version on as a pseudo header field in order to be able to encode
    // the version
    facetKeys.add(HTTP_HEADER_RESPONSE_VERSION_KEY);
    String responseVersion = connection.getResponseVersion();
    if (responseVersion == null)
      responseVersion = "";
    facetValues.add(BString.make(responseVersion));

    // Note that names are from Enumeration, values are from connection
    while (rspHeaderNames.hasMoreElements())
    {
      String rspHeaderName = (String) rspHeaderNames.nextElement();
      String rspHeaderVal = connection.getResponseHeader(rspHeaderName);
      // Names and values are both slot-escaped, so readers must unescape them. Each pass adds one
      // key and one value, keeping the two arrays index-aligned.
      facetKeys.add(EscUtil.slot.escape(rspHeaderName));
      facetValues.add(BString.make(EscUtil.slot.escape(rspHeaderVal)));
    }

    // trim yields exact-length typed arrays. Key i pairs with value i.
    return BFacets.make((String []) facetKeys.trim(), (BIDataValue []) facetValues.trim());
  }
  

  /**
   * The BFacet identifier used to encode HTTP response version string.
   */
  public final static String HTTP_HEADER_RESPONSE_VERSION_KEY = "ResponseVersion";
}
