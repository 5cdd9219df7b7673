package com.tridium.pdf.gx;

import java.io.IOException;

import javax.baja.gx.IPathGeom;

/**
 * PathSupport writes the segments of a path geometry as PDF path operators.
 */
public class PathSupport
{
  /**
   * Write the path's move (m), line (l), cubic curve (c) and close (h) operators, with y flipped
   * as the graphics flips it. The caller paints the path.
   */
  public static void doPath(PdfGraphics g, IPathGeom path)
    throws IOException
  {
    PdfStream stream = g.target.getContentStream();
    for (IPathGeom.Segment s : path.getSegments())
    {
      double[] a = s.getArgs();
      StringBuilder b = new StringBuilder();
      for (int i = 0; i + 1 < a.length; i += 2)
        b.append(g.transX(a[i])).append(' ').append(g.transY(a[i+1])).append(' ');
      switch (s.getCommand())
      {
        case 'M': stream.println(b + "m"); break;
        case 'L': stream.println(b + "l"); break;
        case 'C': stream.println(b + "c"); break;
        case 'Z': stream.println("h"); break;
        default: throw new IllegalArgumentException("Path command " + s.getCommand());
      }
    }
  }
}
