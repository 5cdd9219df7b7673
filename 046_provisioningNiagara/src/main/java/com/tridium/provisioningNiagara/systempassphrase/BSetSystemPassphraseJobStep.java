/*
 * Changes the system passphrase on one device as a batch job step, working through that device's
 * platform daemon session. The old passphrase, the new passphrase and a FIPS flag are stored as
 * component properties, set either by the constructors or later through the setters. doRun opens a
 * connection helper for the device and checks the new passphrase against the platform's strength
 * requirements. It then sends a system password message to the daemon, sets the FIPS passphrase
 * cookie, and marks the step details as successful. The only parallel-execution conflict the step
 * reports is its own target device.
 */
package com.tridium.provisioningNiagara.systempassphrase;

import com.tridium.batchJob.driver.BIPrivilegedDeviceJobStep;
import com.tridium.platDaemon.ui.FipsOptionsHelper;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.message.SystemPasswordMessage;
import com.tridium.provisioningNiagara.ProvisioningConnectionUtil;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.Set;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.driver.BDeviceJobStep;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.batchJob.driver.DeviceNetworkJobOp;
import javax.baja.driver.BDevice;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPassword;
import javax.baja.sys.BBoolean;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BPasswordStrength;

/**
 * This class represents a jobstep used to set the new system passphrase
 *
 */
@NiagaraType
@NiagaraProperties(
   {
      // The two BPassword properties default to BPassword.DEFAULT and the flag defaults to false,
      // so a step built with the no-argument constructor carries these values until the setters
      // are called.
      @NiagaraProperty(
         name = "oldPassword",
         type = "BPassword",
         defaultValue = "BPassword.DEFAULT"
      ),
      @NiagaraProperty(
         name = "newPassword",
         type = "BPassword",
         defaultValue = "BPassword.DEFAULT"
      ),
      @NiagaraProperty(
         name = "isFips",
         type = "BBoolean",
         defaultValue = "BBoolean.FALSE"
      )
   }
)
public class BSetSystemPassphraseJobStep
   extends BDeviceJobStep
   implements BIPrivilegedDeviceJobStep
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep(0)1.0$ @*/

////////////////////////////////////////////////////////////////
// Property "oldPassword"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code oldPassword} property.
   * @see com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep#getOldPassword
   * @see com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep#setOldPassword
   */
  public static final Property oldPassword = newProperty(0, BPassword.DEFAULT, null);

  /**
   * Get the {@code oldPassword} property.
   * @see com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep#oldPassword
   */
  public BPassword getOldPassword() { return (BPassword)get(oldPassword); }

  /**
   * Set the {@code oldPassword} property.
   * @see com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep#oldPassword
   */
  public void setOldPassword(BPassword v) { set(oldPassword, v, null); }

////////////////////////////////////////////////////////////////
// Property "newPassword"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code newPassword} property.
   * @see com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep#getNewPassword
   * @see com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep#setNewPassword
   */
  public static final Property newPassword = newProperty(0, BPassword.DEFAULT, null);

  /**
   * Get the {@code newPassword} property.
   * @see com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep#newPassword
   */
  public BPassword getNewPassword() { return (BPassword)get(newPassword); }

  /**
   * Set the {@code newPassword} property.
   * @see com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep#newPassword
   */
  public void setNewPassword(BPassword v) { set(newPassword, v, null); }

////////////////////////////////////////////////////////////////
// Property "isFips"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code isFips} property.
   * @see com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep#getIsFips
   * @see com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep#setIsFips
   */
  public static final Property isFips = newProperty(0, BBoolean.FALSE.getBoolean(), null);

  /**
   * Get the {@code isFips} property.
   * @see com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep#isFips
   */
  public boolean getIsFips() { return getBoolean(isFips); }

  /**
   * Set the {@code isFips} property.
   * @see com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep#isFips
   */
  public void setIsFips(boolean v) { setBoolean(isFips, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  // The type is loaded once, when the class initializes, and getType returns it for every
  // instance.
  public static final Type TYPE = Sys.loadType(BSetSystemPassphraseJobStep.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

   public BSetSystemPassphraseJobStep()
   {
   }

   // The properties are set through their setters, so the values are stored as slots on this
   // component rather than in plain Java fields.
   public BSetSystemPassphraseJobStep(BPassword oldPassword, BPassword newPassword, boolean isFips)
   {
      setOldPassword(oldPassword);
      setNewPassword(newPassword);
      setIsFips(isFips);
   }

   // Same as the three-argument form with the FIPS flag set to false, so the FIPS cookie update at
   // the end of doRun always receives false.
   public BSetSystemPassphraseJobStep(BPassword oldPassword, BPassword newPassword)
   {
      this(oldPassword, newPassword, false);
   }

   // The daemon session comes from the connection helper, and the same session supplies the
   // password strength rules, carries the passphrase message and receives the cookie update. These
   // calls are made in order inside one run.
   @Override
   protected void doRun(BBatchJobService svc, BDeviceStepDetails details, BDevice device, DeviceNetworkJobOp op) throws Exception
   {
      // The helper is tied to both the device and the step details and is reused below to build
      // the shared secret and send the message.
      ProvisioningConnectionUtil util = new ProvisioningConnectionUtil(device, details);
      // A single session object is fetched once so that the strength check, the host properties
      // and the cookie update all refer to the same daemon connection.
      BDaemonSession daemonSession = util.getDaemonSession();

      // check if the new password is strong enough
      BPasswordStrength passwordStrength = new BPasswordStrength(daemonSession.getPlatformPasswordStrengthRequirements());
      // The plain text of the new passphrase is read inside AccessController.doPrivileged, so the
      // read uses this class's own permissions rather than the caller's. It is passed to a
      // strength checker built from the requirements the platform session reports.
      passwordStrength.isPasswordValid(AccessController.doPrivileged((PrivilegedAction<String>) getNewPassword()::getValue));

      // Both passphrases are unwrapped to plain text under doPrivileged and rewrapped with
      // BPassword.make, which produces fresh BPassword values for the message instead of passing
      // the property values themselves.
      BPassword oldPassword = BPassword.make(AccessController.doPrivileged((PrivilegedAction<String>) getOldPassword()::getValue));
      BPassword newPassword = BPassword.make(AccessController.doPrivileged((PrivilegedAction<String>) getNewPassword()::getValue));
      // The new passphrase comes before the old one in this constructor's argument order. The last
      // argument is a shared secret key generated for this session under the "setsystempassphrase"
      // label.
      SystemPasswordMessage message = new SystemPasswordMessage(newPassword, oldPassword, false, util.generateDaemonSessionSharedSecretKey("setsystempassphrase"));
      // The message goes out before the FIPS cookie update, so the cookie is only touched once the
      // send call has returned.
      util.sendDaemonMessage(message);

      // ensure the fips mode cookie is in the correct state
      FipsOptionsHelper.getInstance().updateSystemPassphraseCookie(daemonSession.getHostProperties().isFips() && getIsFips(), daemonSession);
      // Success is recorded only when every call above returns without throwing.
      details.success();
   }

   // The device itself is returned as the only conflict, so two passphrase changes on the same
   // device are not run side by side.
   @Override
   public Set<BDevice> getParallelExecutionConflicts(BBatchJobService svc, BDevice device, Set<BDevice> allDevices, DeviceNetworkJobOp op)
   {
      return Collections.singleton(device);
   }

}
