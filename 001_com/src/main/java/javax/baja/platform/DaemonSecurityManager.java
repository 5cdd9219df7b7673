package javax.baja.platform;

/**
 * A DaemonSecurityManager allows an operating system specific implementation of the 
 * DaemonSecurityInitializer to perform the task of mapping the running 
 * daemon processes to platform users.
 */
public interface DaemonSecurityManager
{
  /**
   * This method is deprecated.  Please use useSingleAdminAccount(String adminUser, char[] adminPassword) instead.
   * 
   * Given an administrator username and password, create a user
   * on the underlying platform.  In the case of Windows, this would also
   * involve adding the user to the "Administrators" group. In the case
   * of Unix, this would involve adding the user to the "root" group. 
   * @throws Exception if the user cannot be added
   */

    @Deprecated
    default void useSingleAdminAccount(String adminUser, String adminPassword) throws Exception {
      // Bridges the deprecated String overload to the char[] one, so implementations only need to
      // provide the char[] version. toCharArray returns a new array on each call, so an
      // implementation may clear the array it receives without altering the caller's String,
      // though the String itself still cannot be wiped. A null adminPassword throws
      // NullPointerException here, before any implementation code runs, while a null adminUser is
      // passed through unchanged. Exceptions thrown by the char[] overload propagate to the caller
      // as they are.
      useSingleAdminAccount(adminUser, adminPassword.toCharArray());
    }
                                                                        
    /**
     * Returns whether this DaemonSecurityManager supports single user authorization.
     * @return Whether this DaemonSecurityManager supports single user authorization.
     * @throws Exception if an error occurs
     */
    public boolean isSingleUserAuthorizationSupported() throws Exception;

    /**
     * Given an administrator username and password, create a user
     * on the underlying platform.  In the case of Windows, this would also
     * involve adding the user to the "Administrators" group. In the case
     * of Unix, this would involve adding the user to the "root" group. 
     * @throws Exception if the user cannot be added
     */
    public void useSingleAdminAccount(String adminUser, char[] adminPassword) throws Exception;

    /**
     * Returns whether this DaemonSecurityManager supports OS group authorization.
     * @return Whether this DaemonSecurityManager supports OS group authorization.
     * @throws Exception if an error occurs
     */
    public boolean isOsGroupAuthorizationSupported() throws Exception;

    /**
     * Use the admin group for the daemon's authorization
     */
    public void useAdminGroup(String adminGroup) throws Exception;

    /**
     * Use os groups for the daemon's authentication.
     */
    public void useOsGroups(String adminOsGroup, 
                                            String userOsGroup) throws Exception;
    
    //////////////////////////////////////////////////////////////////
    // Platform accounts management
    //////////////////////////////////////////////////////////////////
    
    /**
     * Adds a new user account on the platform.
     * @param userName user name
     * @param password user password
     * @throws Exception if an error occurs
     */
    public void addPlatformUser(String userName, char[] password) throws Exception;
    
    /**
     * Returns true if the daemon has access to the OS commands needed to modify user accounts
     * of the underlying platform.
     * @throws Exception if an error occurs
     */
    public boolean supportsPlatformAccountManagement() throws Exception;
    
    /**
     * Updates an existing user's password on the platform.
     * @param userName user name
     * @param oldPassword old user password
     * @param newPassword new user password
     * @throws Exception if an error occurs
     */
    public void updatePlatformUserPassword(String userName, char[] oldPassword, char[] newPassword) throws Exception;
    
    /**
     * Removes an existing user from the platform.
     * @param userName user name
     * @throws Exception on error
     */
    public void removePlatformUser(String userName) throws Exception;
    
    /**
     * Updates the System passphrase that should be used when encrypting personal data. 
     * @param oldSystemPassphrase old system passphrase
     * @param newSystemPassphrase new system passphrase
     * @throws Exception on error
     */
     public void updateSystemPassphrase(char[] oldSystemPassphrase, char[] newSystemPassphrase) throws Exception;
    
    /**
     * Returns the list of users created in the platform.
     * @return an array of users
     */
    public String[] listPlatformUsers();
}
