// Stand-in for the host framework: a run of text in a parsed HTML page, entities decoded.
package com.tridium.html.util;

public class HtmlText
  extends HtmlNode
{
  HtmlText(String text) { this.text = text; }

  public String getText() { return text; }
  public String toString() { return text; }

  private final String text;
}
