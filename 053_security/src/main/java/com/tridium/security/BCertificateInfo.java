package com.tridium.security;

import com.tridium.crypto.core.io.CoreCryptoManager;
import com.tridium.nre.security.SecurityInitializer;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.X509Certificate;
import java.util.function.Function;

import javax.baja.control.BControlPoint;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;
import javax.baja.util.Lexicon;

/**
 * The BCertificateInfo is a node that stores all certificate information available for a given certificate.
 * The information does not have to be fully populated, and for a bulk of aliases, it most likely 
 * will not, they will simply contain the alias.  The information must be added to the certificate from somewhere
 * else.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "alias",
    type = "String",
    defaultValue = "",
    facets = @Facet(
      name = "BFacets.FIELD_EDITOR", 
      value = "BString.make(\"workbench:CertificateAliasFE\")"
    )
  ),
  @NiagaraProperty(
    name = "expiry",
    type = "nss:CertificateExpiryPoint",
    defaultValue = "new BCertificateExpiryPoint()",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "usedIn",
    type = "baja:Folder",
    defaultValue = "new BFolder()",
    flags = Flags.READONLY | Flags.TRANSIENT
  )
})
public class BCertificateInfo
  extends BComponent
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "alias"

  /**
   * Slot for the <code>alias</code> property.
   * This is the keystore alias which represents this certificate.
   * @see com.tridium.security.BCertificateInfo#getAlias
   * @see com.tridium.security.BCertificateInfo#setAlias
   */
  public static final Property alias = newProperty(0, "", BFacets.make(BFacets.FIELD_EDITOR, BString.make("workbench:CertificateAliasFE")));

  /**
   * Get the <code>alias</code> property.
   * This is the keystore alias which represents this certificate.
   * @see com.tridium.security.BCertificateInfo#alias
   */
  public String getAlias() { return getString(alias); }

  /**
   * Set the <code>alias</code> property.
   * This is the keystore alias which represents this certificate.
   * @see com.tridium.security.BCertificateInfo#alias
   */
  public void setAlias(String v) { setString(alias, v, null); }

  //endregion Property "alias"

  //region Property "expiry"

  /**
   * Slot for the <code>expiry</code> property.
   * This is the point which shows the days until expiry.  If the certificate
   * has expired, its status is set to down.
   * @see com.tridium.security.BCertificateInfo#getExpiry
   * @see com.tridium.security.BCertificateInfo#setExpiry
   */
  public static final Property expiry = newProperty(Flags.READONLY, new BCertificateExpiryPoint(), null);

  /**
   * Get the <code>expiry</code> property.
   * This is the point which shows the days until expiry.  If the certificate
   * has expired, its status is set to down.
   * @see com.tridium.security.BCertificateInfo#expiry
   */
  public BCertificateExpiryPoint getExpiry() { return (BCertificateExpiryPoint)get(expiry); }

  /**
   * Set the <code>expiry</code> property.
   * This is the point which shows the days until expiry.  If the certificate
   * has expired, its status is set to down.
   * @see com.tridium.security.BCertificateInfo#expiry
   */
  public void setExpiry(BCertificateExpiryPoint v) { set(expiry, v, null); }

  //endregion Property "expiry"

  //region Property "usedIn"

  /**
   * Slot for the <code>usedIn</code> property.
   * The folder that contains the components that use this certificate.
   * @see com.tridium.security.BCertificateInfo#getUsedIn
   * @see com.tridium.security.BCertificateInfo#setUsedIn
   */
  public static final Property usedIn = newProperty(Flags.READONLY | Flags.TRANSIENT, new BFolder(), null);

  /**
   * Get the <code>usedIn</code> property.
   * The folder that contains the components that use this certificate.
   * @see com.tridium.security.BCertificateInfo#usedIn
   */
  public BFolder getUsedIn() { return (BFolder)get(usedIn); }

  /**
   * Set the <code>usedIn</code> property.
   * The folder that contains the components that use this certificate.
   * @see com.tridium.security.BCertificateInfo#usedIn
   */
  public void setUsedIn(BFolder v) { set(usedIn, v, null); }

  //endregion Property "usedIn"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCertificateInfo.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  /**
   * The possible parent is always a certificate folder.
   */
  @Override
  public boolean isParentLegal(BComponent parent)
  {
    return parent instanceof BCertificateFolder;
  }
  
  @Override
  public void changed(Property property, Context cx)
  {
    // Changes applied while decoding are ignored; descendantsStarted does the first evaluation
    // instead.
    if ( cx != Context.decoding )
    {
      if (property == alias)
      {
        // Re-evaluates right away so the point shows the new alias without waiting for the next
        // hourly run.
        getExpiry().execute();
      }
    }
    super.changed(property, cx);
  }

  @Override
  public void descendantsStarted() throws Exception
  {
    super.descendantsStarted();
    // The expiry point is re-executed every hour while started; descendantsStopped cancels this
    // ticket.
    updateTicket = Clock.schedulePeriodically(
      getExpiry(), BRelTime.HOUR, BControlPoint.execute, null
    );
    // With no alias, the first evaluation is skipped; onExecute would only mark the point
    // disabled.
    if ( ( getAlias() != null ) && ( !getAlias().isEmpty() ) )
    {
      getExpiry().execute();
    }
  }

  @Override
  public void descendantsStopped() throws Exception
  {
    if (updateTicket != null)
    {
      // The ticket is cancelled but kept, so a later start replaces it with a new schedule.
      updateTicket.cancel();
    }
    super.descendantsStopped();
  }
  
  public X509Certificate getCertificate()
  {
    // The alias is passed as stored, including an empty string.
    return certificateMapper.apply(getAlias());
  }

  public BCertificateInfo()
  {
    // Uses the station keystore as the certificate source.
    this(BCertificateInfo::getCertificateForAlias);
  }

  /**
   * Constructs an instance of BCertificateInfo.
   * @param certificateMapper a function that provides a certificate for a certificate alias.
   */
  public BCertificateInfo(Function<String, X509Certificate> certificateMapper)
  {
    // Any function from alias to certificate can stand in for the keystore lookup; a null result
    // is reported as not found.
    this.certificateMapper = certificateMapper;
  }

  private static X509Certificate getCertificateForAlias(String alias)
  {
    X509Certificate certificate = null;

    try
    {
      // Keystore access runs with this code's own permissions rather than those of the calling
      // code.
      certificate = AccessController.doPrivileged((PrivilegedExceptionAction<X509Certificate>)() ->
      {
        CoreCryptoManager ccm = CoreCryptoManager.get(SecurityInitializer.getInstance().getSecurityInfoProvider());
        return ccm.getKeyStore().getCertificate(alias);
      });
    }
    catch (PrivilegedActionException e)
    {
      // Checked failures from the lookup come back unchecked; the expiry point catches them and
      // sets fault.
      throw new RuntimeException(e.getException());
    }

    return certificate;
  }

  private final Function<String, X509Certificate> certificateMapper;
  private Clock.Ticket updateTicket;

  private static final Lexicon lex = Lexicon.make(BCertificateInfo.class);

}
