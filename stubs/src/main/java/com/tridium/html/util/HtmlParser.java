// Stand-in for the host framework: a lenient HTML parser building a tree of tags and texts.
package com.tridium.html.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the whole stream as UTF-8, closes it, and builds the tree in one pass. Comments and
 * declarations are skipped. A closing tag shuts the nearest open tag of that name and does nothing
 * when none is open. Void or self-closed tags get no children, and only the tag name is kept.
 */
public class HtmlParser
{
  public void parse(InputStream in)
    throws IOException
  {
    String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    in.close();
    root = new HtmlRoot();
    HtmlTag cur = root;
    int pos = 0;
    while (pos < s.length())
    {
      int lt = s.indexOf('<', pos);
      if (lt < 0) lt = s.length();
      if (lt > pos) add(cur, new HtmlText(decode(s.substring(pos, lt))));
      if (lt >= s.length()) break;
      if (s.startsWith("<!--", lt))
      {
        int end = s.indexOf("-->", lt);
        pos = end < 0 ? s.length() : end + 3;
        continue;
      }
      int gt = s.indexOf('>', lt);
      if (gt < 0) gt = s.length();
      String body = s.substring(lt + 1, gt).trim();
      pos = gt + 1;
      if (body.startsWith("!") || body.startsWith("?")) continue;
      if (body.startsWith("/"))
      {
        // close the nearest open tag of that name, and any left open inside it
        String name = body.substring(1).trim();
        for (HtmlTag t = cur; t != root; t = t.parent)
          if (t.name.equalsIgnoreCase(name)) { cur = t.parent; break; }
        continue;
      }
      Matcher m = NAME.matcher(body);
      if (!m.lookingAt()) { add(cur, new HtmlText("<" + body + ">")); continue; }
      HtmlTag tag = new HtmlTag(m.group());
      add(cur, tag);
      if (!body.endsWith("/") && !VOID.contains(tag.name.toLowerCase())) cur = tag;
    }
  }

  public HtmlRoot getParseRoot() { return root; }

  private static void add(HtmlTag parent, HtmlNode n)
  {
    n.parent = parent;
    parent.kids.add(n);
  }

  private static String decode(String s)
  {
    return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&");
  }

  private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9]*");
  private static final Set<String> VOID = Set.of("br", "hr", "img", "input", "meta", "link", "area", "base", "col", "param");

  private HtmlRoot root;
}
