package javax.baja.platform.security;

/**
 * This service allows to update the Platform security configuration.
 */
public interface PlatformSecurityConfigManager
{
  /**
   * Returns true if the Credentials used to access the PlatformAccount are valid.
   */
  public boolean isPlatformAccountValid();
  
  /**
   * Replaces the Platform Account used by the NiagaraStation for Start/Stop operations.
   * 
   * @param request change request containing the new Platform Account Credential
   */
  public void replacePlatformAccount(BPlatformAccountChangeRequest request);
  
  /**
   * Sets the system passphrase to the one passed in the BSystemPassphraseChangeRequest.
   * 
   * The System passphrase is used to encrypt personal data during import/export.
   * All passphrase present in the incoming call have to match.
   * 
   * @param request change request containing the 3 passphrases
   */
  public void setSystemPassphrase(BSystemPassphraseChangeRequest request);
  
  /**
   * Returns true if the System Passphrase obtained from the OS is set and meets requirements.
   */
  public boolean isSystemPassphraseValid();
  
}
