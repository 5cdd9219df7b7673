// Stand-in for the host framework: an operating system group (name and id).
package com.tridium.nre.auth;

public class GroupAccount
{
  public GroupAccount(String name, String id) { this.name = name; this.id = id; }
  public String getName() { return name; }
  public String getId() { return id; }
  private final String name, id;
}
