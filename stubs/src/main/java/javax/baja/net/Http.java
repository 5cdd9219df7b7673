// Stand-in for the host framework: HTTP constants.
package javax.baja.net;

public final class Http
{
  public static String getReasonPhrase(int rc)
  {
    switch (rc)
    {
      case 100: return "Continue";
      case 200: return "OK";
      case 302: return "Found";
      case 400: return "Bad Request";
      case 401: return "Unauthorized";
      case 403: return "Forbidden";
      case 404: return "Not Found";
      case 500: return "Internal Server Error";
      default: return String.valueOf(rc);
    }
  }

  private Http() {}
}
