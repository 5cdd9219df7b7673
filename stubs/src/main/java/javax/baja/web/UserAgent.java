// Stand-in for the host framework: what kind of client sent a request, from its User-Agent header.
package javax.baja.web;

public final class UserAgent
{
  public UserAgent(String header) { this.header = header == null ? "" : header; }

  public boolean isNiagara4WebStart() { return header.contains("WebStart/4"); }
  public boolean isNiagaraAxWebStart() { return header.contains("WebStart/3"); }
  public boolean isNiagaraWebLauncher() { return header.contains("WebLauncher"); }
  public String toString() { return header; }

  private final String header;

  public boolean isIE() { return header.contains("MSIE") || header.contains("Trident/"); }
}
