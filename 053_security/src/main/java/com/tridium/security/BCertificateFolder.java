package com.tridium.security;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;

/**
 * Folder for storing certificate information.  
 */
@NiagaraType
public final class BCertificateFolder 
  extends BFolder
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//region Type

  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BCertificateFolder.class);

//endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  /**
   * Determines if a certificate folder is parented by a security service.
   */
  @Override
  public boolean isParentLegal(BComponent parent)
  {
    return parent instanceof BSecurityService;
  }
  
  /**
   * Determines if a certificate object is a legal child for this folder.
   */
  @Override
  public boolean isChildLegal(BComponent child)
  {
    return child instanceof BCertificateInfo;
  }
  
  /**
   * Returns all certificate objects contained within this folder.
   * @return All certificate objects contained within this folder.
   */
  public BCertificateInfo[] getCertificates()
  {
    // Only BCertificateInfo children are returned; any other child kind is skipped.
    return getChildren(BCertificateInfo.class);
  }
  
  /**
   * Retrieves the certificate object for the given alias.  If no
   * certificate exists for the provided alias, a new one is created
   * and returned.
   * @param alias The alias of the certificate to be returned.
   */
  public BCertificateInfo getOrAddCertificate(String alias)
  {
    // Linear scan that returns the first entry whose alias matches.
    for (BCertificateInfo certificateInfo : getCertificates())
    {
      // The alias must not be null, or equals throws here.
      if (alias.equals(certificateInfo.getAlias()))
      {
        return certificateInfo;
      }
    }
    
    //If we are still here, that means that the certificate doesn't exist
    //and we need to create it.
    
    //First, create a new CertificateInfo with the default values, and set the alias
    BCertificateInfo info = new BCertificateInfo();
    // A new entry uses the default certificate source, which reads the station keystore.
    info.setAlias(alias);
    // The alias is made read-only so a created entry stays bound to the alias it was looked up by.
    info.setFlags(BCertificateInfo.alias, Flags.READONLY);
    
    //Now add the certificate info to this folder with a new name, to avoid name collisions
    Property newProp = add(SlotPath.escape(alias)+'?', info);
    
    //Now get the newly added certificate Info
    return get(newProp).as(BCertificateInfo.class);
  }
}
