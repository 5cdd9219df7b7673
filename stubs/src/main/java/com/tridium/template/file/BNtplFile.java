// Stand-in for the host framework: a template file (.ntpl/.napl). In this form its lines are "uid=", "vendor=", "type=<type spec of the template's root component>" and "module=<name>[ <version>]" for each module it needs.
package com.tridium.template.file;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.baja.file.BDataFile;
import javax.baja.file.BIFileStore;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNtplFile extends BDataFile
{
  public BNtplFile() {}
  public BNtplFile(BIFileStore store) { super(store); }

  /** The entries of the file, in order; "module" keys are gathered by getModules. */
  public Map<String, String> getEntries() throws Exception
  {
    Map<String, String> m = new LinkedHashMap<>();
    for (String l : lines())
    {
      int i = l.indexOf('=');
      if (i > 0 && !l.startsWith("module=")) m.put(l.substring(0, i).trim(), l.substring(i + 1).trim());
    }
    return m;
  }

  /** The modules the template needs: name to version ("" for any). */
  public Map<String, String> getModules() throws Exception
  {
    Map<String, String> m = new LinkedHashMap<>();
    for (String l : lines())
      if (l.startsWith("module="))
      {
        String[] p = l.substring(7).trim().split("\\s+");
        m.put(p[0], p.length > 1 ? p[1] : "");
      }
    return m;
  }

  private List<String> lines() throws Exception
  {
    List<String> l = new ArrayList<>();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8)))
    {
      for (String s; (s = r.readLine()) != null; ) if (!s.isBlank() && !s.startsWith("#")) l.add(s.trim());
    }
    return l;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNtplFile.class);
}
