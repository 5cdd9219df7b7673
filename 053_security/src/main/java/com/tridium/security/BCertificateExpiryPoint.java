package com.tridium.security;

import java.security.cert.X509Certificate;

import javax.baja.control.BNumericPoint;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.Lexicon;

/**
 * The BCertificateExpiryPoint is a point showing the number of days until a certificate expires. Its status
 * goes down when the certificate has expired. This point itself does not have a configured source, but is
 * executed by its parent BCertificateInfo object.
 */
@NiagaraType
@NiagaraProperty(
  name = "faultCause",
  type = "String",
  defaultValue = "",
  flags = Flags.READONLY | Flags.TRANSIENT
)
public class BCertificateExpiryPoint extends BNumericPoint
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "faultCause"

  /**
   * Slot for the <code>faultCause</code> property.
   * This is used to show the reason for a down or fault status.
   * @see com.tridium.security.BCertificateExpiryPoint#getFaultCause
   * @see com.tridium.security.BCertificateExpiryPoint#setFaultCause
   */
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  /**
   * Get the <code>faultCause</code> property.
   * This is used to show the reason for a down or fault status.
   * @see com.tridium.security.BCertificateExpiryPoint#faultCause
   */
  public String getFaultCause() { return getString(faultCause); }

  /**
   * Set the <code>faultCause</code> property.
   * This is used to show the reason for a down or fault status.
   * @see com.tridium.security.BCertificateExpiryPoint#faultCause
   */
  public void setFaultCause(String v) { setString(faultCause, v, null); }

  //endregion Property "faultCause"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCertificateExpiryPoint.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public boolean isParentLegal(BComponent parent)
  {
    // Only a BCertificateInfo may hold this point, which is what lets getParentCertificate cast
    // without checking.
    return parent instanceof BCertificateInfo;
  }

  /**
   * The parent certificate will always be a BCertificateInfo object.
   */
  public BCertificateInfo getParentCertificate()
  {
    // Needs the point to be parented; a parentless point fails here before any status is set.
    return (BCertificateInfo)getParent().as(BCertificateInfo.class);
  }

  /**
   * Runs from the parent's hourly schedule and on alias changes. An empty alias only marks the
   * point disabled and returns, leaving the value and fault cause from the last run.
   */
  public void onExecute(BStatusValue out, Context cx)
  {
    BCertificateInfo parent = getParentCertificate();

    String alias = parent.getAlias();
    if ((alias == null) || (alias.isEmpty()))
    {
      out.setStatus(BStatus.makeDisabled(out.getStatus(), true));
      return;
    }

    out.setStatus(BStatus.makeDisabled(out.getStatus(), false));

    try
    {
      X509Certificate certificate = parent.getCertificate();
      if (certificate == null)
      {
        // Thrown so that a missing keystore entry takes the fault path below, reported with the
        // not-found text.
        throw new IllegalArgumentException(lex.getText("certificateInfo.certNotFound", new Object[]{parent.getAlias()}));
      }
      BAbsTime expiryDate = BAbsTime.make(certificate.getNotAfter().getTime(), BTimeZone.GMT);
      // Time from now until the notAfter instant, so the day count drops below zero once the
      // certificate has expired.
      BRelTime delta = BAbsTime.now().delta(expiryDate);
      ((BStatusNumeric)out).setValue(delta.getDays());
      out.setStatus(BStatus.makeFault(out.getStatus(), false));
      // Expiry is judged against a fresh clock reading, not the one used for the day count.
      if (expiryDate.isBefore(BAbsTime.now()))
      {
        out.setStatus(BStatus.makeDown(out.getStatus(), true));
        setFaultCause(lex.get("certificateInfo.expired"));
      }
      else
      {
        out.setStatus(BStatus.makeDown(out.getStatus(), false));
        setFaultCause("");
      }
    }
    catch (Exception e)
    {
      // Any failure sets fault and leaves the value from the last successful run.
      out.setStatus(BStatus.makeFault(out.getStatus(), true));
      setFaultCause(lex.getText("certificateInfo.couldNotGetCert", new Object[]{parent.getAlias(), e.getMessage()}));
    }
  }

  private static final Lexicon lex = Lexicon.make(BCertificateExpiryPoint.class);
}
