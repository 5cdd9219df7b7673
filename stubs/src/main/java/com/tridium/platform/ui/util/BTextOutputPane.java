// Stand-in for the host framework: a read-only text pane that shows output.
package com.tridium.platform.ui.util;

import javax.baja.ui.BWidget;

public class BTextOutputPane extends BWidget
{
  public void setText(String text) { this.text = text; editor.caret = 0; }
  public String getText() { return text; }
  /** Stops following the output. */
  public void stop() { stopped = true; }
  public Editor getEditor() { return editor; }

  protected String describe() { return "text:\n" + text.replaceAll("(?m)^", "    ").replaceAll("\\s+$", ""); }

  /** The editor of the text; the caret is an offset. */
  public class Editor
  {
    public Model getModel() { return new Model(); }
    public void moveCaretPosition(int position) { caret = position; }
    public int getCaretPosition() { return caret; }
    private int caret;
  }

  public class Model
  {
    public int getEndPosition() { return text.length(); }
  }

  private String text = "";
  private boolean stopped;
  private final Editor editor = new Editor();
}
