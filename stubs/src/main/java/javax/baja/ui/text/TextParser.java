// Stand-in for the host framework: drives a syntax parser over a text; the subclass reads the
// current character, advances, and cuts segments, which the host text editor colors by type.
package javax.baja.ui.text;

import java.util.ArrayList;
import java.util.List;

public abstract class TextParser
{
  /** Splits the text into segments, joining neighbours of the same type (newlines stay single). */
  public Segment[] parse(String text)
  {
    this.text = text;
    pos = 0; mark = 0;
    current = text.isEmpty() ? -1 : text.charAt(0);
    List<Segment> list = new ArrayList<>();
    while (current != -1)
    {
      Segment s = nextSegment();
      Segment last = list.isEmpty() ? null : list.get(list.size() - 1);
      if (last != null && last.type == s.type && s.type != Segment.NEWLINE) last.text += s.text;
      else list.add(s);
    }
    return list.toArray(new Segment[0]);
  }

  protected abstract Segment nextSegment();

  protected void advance()
  {
    if (pos < text.length()) ++pos;
    current = pos < text.length() ? text.charAt(pos) : -1;
  }

  /** The text from the end of the last segment to the current character. */
  protected Segment newSegment(int type)
  {
    Segment s = new Segment(type, text.substring(mark, pos));
    mark = pos;
    return s;
  }

  /** A newline, or a run of spaces and tabs, at the current character; else null. */
  protected Segment parseWhitespace()
  {
    if (current == '\n') { advance(); return newSegment(Segment.NEWLINE); }
    if (current == '\r') { advance(); if (current == '\n') advance(); return newSegment(Segment.NEWLINE); }
    if (current != ' ' && current != '\t') return null;
    while (current == ' ' || current == '\t') advance();
    return newSegment(Segment.WHITESPACE);
  }

  protected int current;
  private String text;
  private int pos;
  private int mark;
}
