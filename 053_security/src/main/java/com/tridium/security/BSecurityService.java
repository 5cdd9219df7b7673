package com.tridium.security;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BIRestrictedComponent;

/**
 * The security service is responsible for storing certificate info, and controlling CRUD operations on that
 * data.
 * Components register themselves with the security service, so that it records which components
 * use which keystore aliases.
 */
@NiagaraType
@NiagaraProperty(
  name = "certificates",
  type = "nss:CertificateFolder",
  defaultValue = "new BCertificateFolder()"
)
public class BSecurityService
  extends BAbstractService
  implements BISecurityService, BIRestrictedComponent
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "certificates"

  /**
   * Slot for the <code>certificates</code> property.
   * This folder stores all of the certificate information
   * @see com.tridium.security.BSecurityService#getCertificates
   * @see com.tridium.security.BSecurityService#setCertificates
   */
  public static final Property certificates = newProperty(0, new BCertificateFolder(), null);

  /**
   * Get the <code>certificates</code> property.
   * This folder stores all of the certificate information
   * @see com.tridium.security.BSecurityService#certificates
   */
  public BCertificateFolder getCertificates() { return (BCertificateFolder)get(certificates); }

  /**
   * Set the <code>certificates</code> property.
   * This folder stores all of the certificate information
   * @see com.tridium.security.BSecurityService#certificates
   */
  public void setCertificates(BCertificateFolder v) { set(certificates, v, null); }

  //endregion Property "certificates"

  //region Type

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSecurityService.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public Type[] getServiceTypes()
  {
    // Listed under both the concrete type and the interface type, so a lookup by either finds this
    // service.
    return new Type[]{ TYPE, BISecurityService.TYPE };
  }

  @Override
  public void register(BISecurityInfoSource component)
  {
    BSecurityInfo securityInfo = component.getSecurityInfo();
    if (log.isLoggable(Level.FINE))
    {
      log.fine("Registering "+securityInfo.getSourceName()+" at "+securityInfo.getHyperlink());
    }

    // Registering creates the certificate entry for the alias if none exists.
    addDataToCertificates(securityInfo);

  }

  @Override
  public void unregister(BISecurityInfoSource component)
  {
    BSecurityInfo securityInfo = component.getSecurityInfo();
    // Removal happens before logging, using the same hyperlink the registration recorded.
    removeDataFromCertificates(securityInfo);
    if (log.isLoggable(Level.FINE))
    {
      log.fine("Unregistering "+securityInfo.getSourceName()+" at "+securityInfo.getHyperlink());
    }
  }

  private void addDataToCertificates(BSecurityInfo securityInfo)
  {
    // Only security info with an alias property is recorded; anything else registers without
    // effect.
    Property certAlias = securityInfo.getProperty("alias");
    if (certAlias != null)
    {
      String alias = securityInfo.getString(certAlias);
      BCertificateInfo info = getCertificates().getOrAddCertificate(alias);
      boolean found = false;
      // Matching on the hyperlink keeps a second registration of the same component from adding
      // another entry.
      for (BOrd ord : info.getUsedIn().getChildren(BOrd.class))
      {
        if (ord.equals(securityInfo.getHyperlink()))
        {
          found = true;
          break;
        }
      }
      if (!found)
      {
        // The trailing '?' gives a unique slot name when sources share a name. Entries are
        // transient, so they are not saved and only come back through registration.
        info.getUsedIn().add(securityInfo.getSourceName()+'?', securityInfo.getHyperlink(), Flags.READONLY | Flags.TRANSIENT); //$NON-NLS-1$
      }
    }
  }

  private void removeDataFromCertificates(BSecurityInfo securityInfo)
  {
    BOrd unregisteredComponent = securityInfo.getHyperlink();

    // Every certificate is searched, since the info passed in is not used to find the alias.
    // Certificate entries stay in the folder even when no usages remain.
    for (BCertificateInfo info : getCertificates().getCertificates())
    {
      SlotCursor<Property> properties = info.getUsedIn().getProperties();
      while (properties.next(BOrd.class))
      {
        BOrd ord = properties.get().as(BOrd.class);
        if (ord.equals(unregisteredComponent))
        {
          info.getUsedIn().remove(properties.property());
        }
      }
    }

  }

  private static final Logger log = Logger.getLogger("niagara.securityService");

}
