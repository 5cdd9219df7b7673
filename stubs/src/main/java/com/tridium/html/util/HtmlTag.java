// Stand-in for the host framework: an element of a parsed HTML page and its children.
package com.tridium.html.util;

import java.util.ArrayList;
import java.util.List;

public class HtmlTag
  extends HtmlNode
{
  HtmlTag(String name) { this.name = name; }

  /** The first child element of that name (any case), or null. */
  public HtmlTag getTagNode(String tag)
  {
    HtmlTag[] tags = getTagNodes(tag);
    return tags.length == 0 ? null : tags[0];
  }

  /** The child elements of that name (any case), in document order. */
  public HtmlTag[] getTagNodes(String tag)
  {
    List<HtmlTag> list = new ArrayList<>();
    for (HtmlNode n : kids)
      if (n instanceof HtmlTag && ((HtmlTag)n).name.equalsIgnoreCase(tag)) list.add((HtmlTag)n);
    return list.toArray(new HtmlTag[0]);
  }

  /** The text children of this element, in document order. */
  public HtmlText[] getTextNodes()
  {
    List<HtmlText> list = new ArrayList<>();
    for (HtmlNode n : kids) if (n instanceof HtmlText) list.add((HtmlText)n);
    return list.toArray(new HtmlText[0]);
  }

  final String name;
  final List<HtmlNode> kids = new ArrayList<>();
}
