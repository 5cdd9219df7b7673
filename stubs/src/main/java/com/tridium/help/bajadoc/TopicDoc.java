// Stand-in for the host framework: bajadoc model, a documented topic slot.
package com.tridium.help.bajadoc;

public class TopicDoc
  extends Doc
{
  public TopicDoc(String name, int flags, JavaType eventType, DescriptionPart[] description, Tag[] tags)
  {
    super(name, 0, description, tags);
    this.flags = flags;
    this.eventType = eventType;
  }

  public String toString() { return "TopicDoc " + name() + " : " + eventType + " flags=" + flags; }

  private final int flags;
  private final JavaType eventType;
}
