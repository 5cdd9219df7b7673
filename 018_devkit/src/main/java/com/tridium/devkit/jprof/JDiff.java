/*
 * Downloads two HTML heap pages, pairs their per-class instance and byte counts by class name, and
 * writes a CSV with before, after and delta columns. main calls rows once per URL, loads the first
 * page into Cls records keyed by name, then updates or adds records from the second page and
 * writes every record. A class found on only one page keeps zero counts for the other page.
 */
package com.tridium.devkit.jprof;

import com.tridium.html.util.HtmlParser;
import com.tridium.html.util.HtmlRoot;
import com.tridium.html.util.HtmlTag;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.baja.nre.util.Array;

/**
 * JDiff compares two class heap HTML pages and spits
 * out a CSV report.
 *
 */
public class JDiff
{

  public static void main(String[] args) throws Exception
  {
    // Any argument count other than three prints the usage line and exits with status zero before
    // any URL is opened.
    if (args.length != 3) usage();

    Row[] before = rows(new URL(args[0]));
    Row[] after  = rows(new URL(args[1]));

    Map hash = new HashMap();
    for(int i=0; i<before.length; ++i)
    {
      Row r = before[i];
      Cls c = new Cls(r.cls);
      hash.put(c.name, c);
      c.instBefore = r.inst;
      c.bytesBefore = r.bytes;
    }

    for(int i=0; i<after.length; ++i)
    {
      Row r = after[i];
      // A class seen only on the second page gets a new record whose before counts stay zero, so
      // with 14 instances after its instance delta is 14.
      Cls c = (Cls)hash.get(r.cls);
      if (c == null) hash.put(r.cls, c = new Cls(r.cls));
      c.instAfter = r.inst;
      c.bytesAfter = r.bytes;
    }

    BufferedWriter out = new BufferedWriter(new FileWriter(new File(args[2])));
    out.write("Class, Instances Before, Instances After, Instance Delta, Bytes Before, Bytes After, Bytes Delta\n");
    // Records are written in the map's iteration order, which is not sorted by class name.
    Array arr = new Array(Cls.class, hash.values());
    for(int i=0; i<arr.size(); ++i)
    {
      Cls c = (Cls)arr.get(i);
      out.write(c.name+", "+c.instBefore+", "+c.instAfter+", "+c.instDelta()+", "+c.bytesBefore+", "+c.bytesAfter+", "+c.bytesDelta()+"\n");
    }
    out.close();
  }

  static void usage()
  {
    System.out.println("JDiff <host1> <host2> <outFile>"); System.exit(0);
  }

  static Row[] rows(URL url) throws Exception
  {
    HttpURLConnection conn = (HttpURLConnection)url.openConnection();

    HtmlParser parser = new HtmlParser();
    try
    {
      InputStream in = conn.getInputStream();
      try
      {
        parser.parse(in);
      }
      finally
      {
        in.close();
      }
    }
    finally
    {
      conn.disconnect();
    }
    final HtmlRoot root = parser.getParseRoot();

    HtmlTag table = root.getTagNode("HTML").getTagNode("BODY").getTagNode("TABLE");
    HtmlTag[] tr = table.getTagNodes("TR");
    // The first TR is skipped as a header, so a table with five TR elements yields four rows.
    Row[] rows = new Row[tr.length-1];
    for(int i=1; i<tr.length; ++i)
    {
      HtmlTag[] td = tr[i].getTagNodes("TD");
      // The class name is the link text in the first cell, and the counts are the second text node
      // of the second and third cells, trimmed and parsed.
      rows[i-1] = new Row(
        td[0].getTagNode("A").getTextNodes()[0].getText(),
        Integer.parseInt(td[1].getTextNodes()[1].getText().trim()),
        Integer.parseInt(td[2].getTextNodes()[1].getText().trim())
      );
    }
    return rows;
  }

  static class Cls
  {
    public Cls(String name)
    {
      this.name = name;
    }

    int instDelta() { return instAfter - instBefore; }
    int bytesDelta() { return bytesAfter - bytesBefore; }

    final String name;
    int instBefore, instAfter;
    int bytesBefore, bytesAfter;
  }

  static class Row
  {
    Row(String cls, int inst, int bytes)
    {
      this.cls = cls;
      this.inst = inst;
      this.bytes = bytes;
    }

    final String cls;
    final int inst;
    final int bytes;
  }
}
