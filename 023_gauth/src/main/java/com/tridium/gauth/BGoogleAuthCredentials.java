package com.tridium.gauth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.baja.agent.BIAgent;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.SecurityUtil;
import javax.baja.security.BICredentials;
import javax.baja.security.BPassword;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Credentials class containing a username, password, and google token
 **/
@NiagaraType
  /*
    The user's authentication token.
   */
@NiagaraProperty(
  name = "token",
  type = "String",
  defaultValue = ""
)
public class BGoogleAuthCredentials extends BUsernameAndPassword implements BIAgent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  // Property "token"

  /**
   * Slot for the {@code token} property.
   * The user's authentication token.
   * @see #getToken
   * @see #setToken
   */
  public static final Property token = newProperty(0, "", null);

  /**
   * Get the {@code token} property.
   * The user's authentication token.
   * @see #token
   */
    public String getToken() { return getString(token); }

  /**
   * Set the {@code token} property.
   * The user's authentication token.
   * @see #token
   */
    public void setToken(String v) { setString(token, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGoogleAuthCredentials.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BGoogleAuthCredentials(String username, BPassword password)
  {
    super(username, password);
  }

  public BGoogleAuthCredentials(String username, String password)
  {
    this(username, BPassword.make(password));
  }

  /**
   * Default constructor
   */
  public BGoogleAuthCredentials()
  {
  }

////////////////////////////////////////////////////////////////
// Encodable
////////////////////////////////////////////////////////////////

  /**
   * Encode these credentials into binary form.
   *
   * @see #decodeCredentials(byte[], Context)
   */
  @Override
  public byte[] encodeCredentials(Context cx)
    throws IOException
  {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bout);
    BString.make(getUsername()).encode(out);
    getPassword().encode(out, cx);
    BString.make(getToken()).encode(out);
    out.flush();
    return bout.toByteArray();
  }

  /**
   * Decode this credentials from binary form.
   */
  @SuppressWarnings("deprecation,RedundantCast")
  @Override
  public BICredentials decodeCredentials(byte[] encoding, Context cx)
    throws IOException
  {
    ByteArrayInputStream bin = new ByteArrayInputStream(encoding);
    DataInputStream in = new DataInputStream(bin);
    BGoogleAuthCredentials copy = (BGoogleAuthCredentials)newCopy();
    copy.set(username, (BValue)BString.DEFAULT.decode(in));
    copy.set(password, (BValue)BPassword.DEFAULT.decode(in));
    copy.set(token, (BValue)BString.DEFAULT.decode(in));
    return copy;
  }

  @Override
  public boolean equivalent(Object obj)
  {
    return obj != null && obj.getClass() == getClass() &&
           SecurityUtil.equals(((BGoogleAuthCredentials)obj).getUsername(), this.getUsername()) &&
           ((BGoogleAuthCredentials)obj).getPassword().validate(this.getPassword()) &&
           SecurityUtil.equals(((BGoogleAuthCredentials)obj).getToken(), this.getToken());
  }
}
