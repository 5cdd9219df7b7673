/*
 * Carries a user's name, prototype name and version so two stations can compare users without
 * sending whole users. Instances are immutable and travel as one string made by encode and read
 * back by decode.
 */
package com.tridium.nd.user;

import javax.baja.user.BUser;

/**
 * The name, prototype and version of a user, as the stations compare them when they sync.
 */
public final class UserStatus
{
  public UserStatus(BUser user) { this(user.getName(), user.getPrototypeName(), user.getVersion()); }

  UserStatus(String userName, String prototypeName, String version)
  {
    this.userName = userName;
    this.prototypeName = prototypeName;
    this.version = version;
  }

  public String getUserName() { return userName; }
  public String getPrototypeName() { return prototypeName; }
  public String getVersion() { return version; }

  String encode() { return userName + SEP + prototypeName + SEP + version; }
  /**
   * The split limit of -1 keeps trailing empty fields, so a status with an empty version still
   * splits into three parts and p[2] is "".
   */
  static UserStatus decode(String s) { String[] p = s.split(SEP, -1); return new UserStatus(p[0], p[1], p[2]); }

  public String toString() { return userName + " (" + prototypeName + ") v" + version; }

  private static final String SEP = "\u001e";
  private final String userName;
  private final String prototypeName;
  private final String version;
}
