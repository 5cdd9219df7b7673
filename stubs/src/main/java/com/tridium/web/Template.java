// Stand-in for the host framework: fills a text template of a module ($name and ${name} from the map).
package com.tridium.web;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;

public final class Template
{
  public static String process(BOrd template) throws IOException { return process(Collections.emptyMap(), template); }

  public static String process(Map<String, String> params, BOrd template) throws IOException
  {
    String text;
    try (InputStream in = ((BIFile)template.get()).getInputStream()) { text = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    Matcher m = VAR.matcher(text);
    StringBuffer b = new StringBuffer();
    while (m.find())
    {
      String name = m.group(1) != null ? m.group(1) : m.group(2);
      String v = params.get(name);
      m.appendReplacement(b, Matcher.quoteReplacement(v != null ? v : m.group()));
    }
    m.appendTail(b);
    return b.toString();
  }

  private static final Pattern VAR = Pattern.compile("\\$\\{([a-zA-Z0-9_]+)\\}|\\$([a-zA-Z0-9_]+)");
  private Template() {}
}
