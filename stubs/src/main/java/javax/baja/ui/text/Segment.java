// Stand-in for the host framework: a run of text of one kind (its type), as a text parser splits it.
package javax.baja.ui.text;

public class Segment
{
  public static final int NORMAL = 0;
  public static final int WHITESPACE = 1;
  public static final int NEWLINE = 3;

  public Segment(int type, String text) { this.type = type; this.text = text; }

  public int type;
  public String text;

  public String toString() { return type + ":" + text.replace("\n", "\\n"); }
}
