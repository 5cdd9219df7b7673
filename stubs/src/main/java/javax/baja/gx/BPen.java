// Stand-in for the host framework: a pen, made from text such as "2 capRound joinBevel dash(4,2)".
package javax.baja.gx;

public final class BPen
{
  public static final int CAP_BUTT = 101, CAP_SQUARE = 102, CAP_ROUND = 103;
  public static final int JOIN_MITER = 201, JOIN_ROUND = 202, JOIN_BEVEL = 203;
  public static final BPen DEFAULT = make("1");

  public static BPen make(String s)
  {
    BPen p = new BPen();
    for (String t : s.trim().split("\\s+"))
    {
      switch (t)
      {
        case "capButt": p.cap = CAP_BUTT; break;
        case "capSquare": p.cap = CAP_SQUARE; break;
        case "capRound": p.cap = CAP_ROUND; break;
        case "joinMiter": p.join = JOIN_MITER; break;
        case "joinRound": p.join = JOIN_ROUND; break;
        case "joinBevel": p.join = JOIN_BEVEL; break;
        default:
          if (t.startsWith("dash(") && t.endsWith(")"))
          {
            String[] d = t.substring(5, t.length() - 1).split(",");
            p.dash = new double[d.length];
            for (int i = 0; i < d.length; ++i) p.dash[i] = Double.parseDouble(d[i]);
          }
          else p.width = Double.parseDouble(t);
      }
    }
    return p;
  }

  private BPen() {}

  public double getWidth() { return width; }
  public int getCap() { return cap; }
  public int getJoin() { return join; }
  public double[] getDash() { return dash.clone(); }

  private double width = 1;
  private int cap = CAP_BUTT;
  private int join = JOIN_MITER;
  private double[] dash = new double[0];
  public static BPen make(double width) { return make(String.valueOf(width)); }
}
