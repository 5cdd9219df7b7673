package com.tridium.pdf.gx;

import com.tridium.gx.micro.MicroFontPeer;
import com.tridium.pdf.PdfCidFontInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.baja.gx.Size;

/**
 * PdfDocument numbers the objects of one PDF file, hands out its pages, streams and font ids, and
 * writes the file (header, catalog, page tree, pages, fonts, cross-reference table and trailer)
 * when it is closed.
 */
public class PdfDocument
{
  /**
   * The page size is in PDF points (1/72 inch).
   */
  public PdfDocument(OutputStream out, Size pageSize)
  {
    this.out = out;
    this.pageSize = pageSize;
  }

  public Size getPageSize() { return pageSize; }

  public int getPageTreeId() { return PAGE_TREE_ID; }

  public PdfPage getCurrentPage() { return currentPage; }

  /**
   * Start a new page, which is the current page from now on, and return the graphics that draw on it.
   */
  public PdfGraphics newPage()
  {
    currentPage = new PdfPage(this, nextId++, 0);
    pages.add(currentPage);
    PdfGraphics g = new PdfGraphics();
    g.setPage(currentPage);
    return g;
  }

  public PdfStream createStream() { return new PdfStream(this, nextId++, 0); }

  public PdfImageStream createImageStream() { return new PdfImageStream(this, nextId++, 0); }

  public PdfImageMaskStream createImageMaskStream() { return new PdfImageMaskStream(this, nextId++, 0); }

  /**
   * The id of the font object of a micro font, one per PostScript name.
   */
  public int getFontId(MicroFontPeer peer)
  {
    return fonts.computeIfAbsent(peer.getPostScriptName(), n -> nextId++);
  }

  /**
   * The id of the composite font object of a CJK font, one per font name.
   */
  public int getReferenceFontId(String fontName, PdfCidFontInfo.CJK type)
  {
    Integer id = cidFonts.get(fontName);
    if (id != null) return id;
    cidFonts.put(fontName, nextId);
    cidTypes.put(fontName, type);
    nextId += 3;  // the font, its CID font and its descriptor
    return nextId - 3;
  }

////////////////////////////////////////////////////////////////
// Writing
////////////////////////////////////////////////////////////////

  public void markOffset(int oid) { offsets.put(oid, buf.size()); }

  public void write(String s) { write(s.getBytes(StandardCharsets.ISO_8859_1)); }

  public void write(byte[] b) { buf.write(b, 0, b.length); }

  public void writeln(String s) { write(s + "\n"); }

  /**
   * Write the whole file to the output stream.
   */
  public void close()
    throws IOException
  {
    write("%PDF-1.4\n");
    object(CATALOG_ID, "<< /Type /Catalog /Pages " + PAGE_TREE_ID + " 0 R >>");
    StringBuilder kids = new StringBuilder();
    for (PdfPage p : pages) kids.append(p.getObjectId()).append(" 0 R ");
    object(PAGE_TREE_ID, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
    for (PdfPage p : pages) p.toPdf();
    for (Map.Entry<String, Integer> f : fonts.entrySet())
      object(f.getValue(), "<< /Type /Font /Subtype /Type1 /BaseFont /" + f.getKey() + " /Encoding /WinAnsiEncoding >>");
    for (Map.Entry<String, Integer> f : cidFonts.entrySet())
    {
      int id = f.getValue();
      PdfCidFontInfo.CJK type = cidTypes.get(f.getKey());
      object(id, "<< /Type /Font /Subtype /Type0 /BaseFont /" + f.getKey() + " /Encoding /" + type.getCMap()
        + " /DescendantFonts [" + (id + 1) + " 0 R] >>");
      object(id + 1, "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /" + f.getKey()
        + " /CIDSystemInfo << /Registry (Adobe) /Ordering (" + type.getOrdering() + ") /Supplement 0 >>"
        + " /FontDescriptor " + (id + 2) + " 0 R >>");
      object(id + 2, "<< /Type /FontDescriptor /FontName /" + f.getKey()
        + " /Flags 6 /FontBBox [0 -200 1000 900] /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 700 /StemV 80 >>");
    }

    int xref = buf.size();
    writeln("xref");
    writeln("0 " + nextId);
    writeln("0000000000 65535 f ");
    for (int i = 1; i < nextId; ++i)
    {
      Integer off = offsets.get(i);
      writeln(off == null ? "0000000000 00000 f " : String.format("%010d 00000 n ", off));
    }
    writeln("trailer");
    writeln("<< /Size " + nextId + " /Root " + CATALOG_ID + " 0 R >>");
    writeln("startxref");
    writeln(String.valueOf(xref));
    write("%%EOF\n");
    buf.writeTo(out);
    out.flush();
  }

  private void object(int id, String body)
  {
    markOffset(id);
    writeln(id + " 0 obj");
    writeln(body);
    writeln("endobj");
  }

  private static final int CATALOG_ID = 1;
  private static final int PAGE_TREE_ID = 2;

  private final OutputStream out;
  private final Size pageSize;
  private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
  private final Map<Integer, Integer> offsets = new LinkedHashMap<>();
  private final List<PdfPage> pages = new ArrayList<>();
  private final Map<String, Integer> fonts = new LinkedHashMap<>();
  private final Map<String, Integer> cidFonts = new LinkedHashMap<>();
  private final Map<String, PdfCidFontInfo.CJK> cidTypes = new LinkedHashMap<>();
  private PdfPage currentPage;
  private int nextId = 3;
}
