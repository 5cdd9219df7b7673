// Stand-in for the host framework: a file that can be installed on a host (a module or a distribution), read from its description element.
package com.tridium.install.installable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.tridium.install.BDependency;
import com.tridium.install.BVersion;
import javax.baja.sys.BIcon;
import javax.baja.sys.BStruct;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

public abstract class BInstallable extends BStruct
{
  public abstract String getInstallableName();
  public abstract String getInstallableFileName();
  public abstract BVersion getVersion();

  public long getInstallableFileSize() { return content == null ? -1 : content.length; }
  public String getDescription() { return elem == null ? "" : elem.get("description", ""); }

  /** The "releaseDate" (yyyy-MM-dd, UTC) of the description; none for unreleased software. */
  public Optional<Long> getReleaseDate()
  {
    String d = elem == null ? null : elem.get("releaseDate", null);
    if (d == null || d.isEmpty()) return Optional.empty();
    try { SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd"); f.setTimeZone(TimeZone.getTimeZone("UTC")); return Optional.of(f.parse(d).getTime()); }
    catch (java.text.ParseException e) { throw new IllegalArgumentException("Bad releaseDate " + d); }
  }

  public String getReleaseDateString() { return elem == null ? "" : elem.get("releaseDate", ""); }

  public BDependency[] getAllDependencies() { return deps("dependency"); }

  public BIcon getIcon() { return BIcon.std(getType().getTypeName().toLowerCase() + ".png"); }

  public void lease(int millis) {}

  /** The bytes of the installable's file. */
  public byte[] getContent() { return content; }

  public String toString() { return getInstallableName() + " " + getVersion(); }

  protected BDependency[] deps(String name)
  {
    List<BDependency> l = new ArrayList<>();
    if (elem != null) for (XElem d : elem.elems(name)) l.add(BDependency.make(d));
    return l.toArray(new BDependency[0]);
  }

  /** Reads the zip content and its description element at that entry. */
  protected void load(byte[] content, String entry) throws IOException
  {
    this.content = content;
    try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(content)))
    {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; )
        if (e.getName().equals(entry))
        {
          try { elem = XParser.make(new ByteArrayInputStream(zin.readAllBytes())).parse(); return; }
          catch (Exception x) { throw new IOException("Bad " + entry + " in " + getInstallableFileName() + ": " + x.getMessage(), x); }
        }
    }
    throw new IOException("No " + entry + " in " + getInstallableFileName());
  }

  /** Whether the zip content holds that entry. */
  public boolean hasEntry(String entry)
  {
    if (content == null) return false;
    try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(content)))
    {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) if (e.getName().equals(entry)) return true;
    }
    catch (IOException e) { return false; }
    return false;
  }

  protected XElem elem;
  protected byte[] content;
}
