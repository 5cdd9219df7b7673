// Stand-in for the host framework: the document node above a parsed HTML page's top elements.
package com.tridium.html.util;

public class HtmlRoot
  extends HtmlTag
{
  HtmlRoot() { super(""); }
}
