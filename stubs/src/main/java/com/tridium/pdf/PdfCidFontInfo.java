// Stand-in for the host framework: the CJK fonts a PDF can name without embedding them (Adobe's CID fonts), with their
// character maps (UCS-2, written as UTF-16BE bytes).
package com.tridium.pdf;

public final class PdfCidFontInfo
{
  public enum CJK
  {
    UNKNOWN(null, null, null),
    JAPANESE("KozMinPro-Regular", "UniJIS-UCS2-H", "Japan1"),
    KOREAN("HYSMyeongJo-Medium", "UniKS-UCS2-H", "Korea1"),
    SIMPLIFIED_CHINESE("STSong-Light", "UniGB-UCS2-H", "GB1"),
    TRADITIONAL_CHINESE("MSung-Light", "UniCNS-UCS2-H", "CNS1");

    CJK(String font, String cmap, String ordering) { this.font = font; this.cmap = cmap; this.ordering = ordering; }
    public String getCMap() { return cmap; }
    public String getOrdering() { return ordering; }
    private final String font, cmap, ordering;
  }

  /** The CJK font that a font description names, or UNKNOWN. */
  public static CJK cjkFontType(String description)
  {
    String d = description == null ? "" : description.toLowerCase();
    for (CJK c : CJK.values()) if (c.font != null && d.contains(c.font.toLowerCase())) return c;
    return CJK.UNKNOWN;
  }

  public static String getFontNameForType(CJK type) { return type.font; }

  /** The Java encoding of the text bytes the font's character map reads. */
  public static String getFontEncodingForType(CJK type) { return "UTF-16BE"; }

  private PdfCidFontInfo() {}
}
