/*
 * Reads a doc comment line by line and trims each line. Lines before the first line starting with
 * @ form the description. Each @ line starts a tag, and the lines after it are joined to that tag
 * with newlines. Each finished tag goes through addTag, which sorts it by its first word into the
 * public fields. parse returns this, so a call can be chained.
 */
package com.tridium.devkit.bajadoc;

import com.tridium.help.bajadoc.DescriptionPart;
import com.tridium.help.bajadoc.Tag;

import java.util.ArrayList;

/**
 * CommentParser splits the text of a doc comment into its
 * description and its tags: the param, throws (or exception) and
 * return tags apart, each named by its first word, and all others.
 */
public class CommentParser
{
  public CommentParser parse(String javadoc)
  {
    // A null comment leaves the fields as they were; on a fresh parser that is empty arrays and a
    // null description.
    if (javadoc == null) return this;

    ArrayList<Tag> all = new ArrayList<>();
    ArrayList<Tag> params = new ArrayList<>();
    ArrayList<Tag> throwList = new ArrayList<>();
    StringBuilder desc = new StringBuilder();
    StringBuilder tag = null;
    for (String line : javadoc.split("\n"))
    {
      String t = line.trim();
      if (t.startsWith("@"))
      {
        // A tag is finished only when the next @ line or the end arrives, so a tag can span lines.
        if (tag != null) addTag(tag.toString(), all, params, throwList);
        tag = new StringBuilder(t.substring(1));
      }
      else
      {
        StringBuilder b = tag != null ? tag : desc;
        if (b.length() > 0) b.append('\n');
        b.append(t);
      }
    }
    if (tag != null) addTag(tag.toString(), all, params, throwList);

    description = desc.toString().trim();
    tags = all.toArray(new Tag[0]);
    paramTags = params.toArray(new Tag[0]);
    throwTags = throwList.toArray(new Tag[0]);
    return this;
  }

  private void addTag(String text, ArrayList<Tag> all, ArrayList<Tag> params, ArrayList<Tag> throwList)
  {
    String[] kv = text.split("\\s+", 2);
    String rest = kv.length > 1 ? kv[1].trim() : "";
    if (kv[0].equals("param") || kv[0].equals("throws") || kv[0].equals("exception"))
    {
      String[] nv = rest.split("\\s+", 2);
      // For "param x the count", the tag is named x with text "the count"; a bare "param x" gets
      // empty text.
      Tag t = new Tag(nv[0], DescriptionPart.makeBasicText(nv.length > 1 ? nv[1].trim() : ""));
      (kv[0].equals("param") ? params : throwList).add(t);
    }
    else if (kv[0].equals("return"))
    {
      // Only the last return tag is kept; it is not added to tags.
      returnTag = new Tag(kv[0], DescriptionPart.makeBasicText(rest));
    }
    else
    {
      all.add(new Tag(kv[0], DescriptionPart.makeBasicText(rest)));
    }
  }

  public String description;
  public Tag[] tags = new Tag[0];
  public Tag[] paramTags = new Tag[0];
  public Tag[] throwTags = new Tag[0];
  public Tag returnTag;
}
