// Stand-in for the host framework: a node of a parsed HTML page.
package com.tridium.html.util;

public abstract class HtmlNode
{
  HtmlTag parent;
}
