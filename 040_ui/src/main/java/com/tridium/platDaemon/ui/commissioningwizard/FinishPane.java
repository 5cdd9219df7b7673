package com.tridium.platDaemon.ui.commissioningwizard;

import java.util.ArrayList;
import java.util.List;

import com.tridium.install.installable.BDistribution;
import com.tridium.install.installable.BInstallable;
import com.tridium.platform.daemon.BAppSurrogate;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.DaemonFileUtil;
import com.tridium.platform.daemon.message.ByteArrayFileTransferElement;
import com.tridium.platform.daemon.message.FileTransferMessage;
import com.tridium.platform.daemon.message.ReloadLicenseMessage;
import com.tridium.platform.daemon.message.StartAppMessage;
import com.tridium.platform.daemon.message.SystemPasswordMessage;
import com.tridium.platform.daemon.message.UpdateTimeMessage;
import com.tridium.platform.daemon.message.XmlResponseMessage;
import com.tridium.platform.license.LicenseInfo;
import com.tridium.platform.license.LicenseSync;
import com.tridium.platform.license.PortalLicenseUtil;
import javax.baja.file.FilePath;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.xml.XElem;

/**
 * FinishPane carries out the wizard's choices on the host, in the steps' order, through the daemon message of each:
 * the host's time synced with this computer (update time), the licences to add and update (one file transfer, then a
 * licence reload), the installables of the distribution solution (modules to the host's modules folder, distributions to
 * its sw folder, in one file transfer), the new system passphrase (system password) and, when done, the host's stations
 * that are not running started (start app). It shows each result; a refused request shows the daemon's message.
 */
public final class FinishPane
{
  private FinishPane() {}

  public static void openDialog(CommissioningWizardModel model)
  {
    BGridPane done = new BGridPane(1);
    carryOut(model, done);
    BDialog.message(model.getWizard(), LEX.getText("CommissioningWizard.finish.title"), done);
  }

  /** Names what finishing carries out, in the steps' order; given a pane, carries it out and shows each result there. */
  static List<String> carryOut(CommissioningWizardModel model, BGridPane done)
  {
    try { return carry(model, done); }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException(e.toString(), e); }
  }

  private static List<String> carry(CommissioningWizardModel model, BGridPane done) throws Exception
  {
    List<String> todo = new ArrayList<>();
    BDaemonSession s = model.daemonSession;
    if (model.isSyncLocalTime() && request(todo, done, "updateTime"))
    {
      BAbsTime now = BAbsTime.now();
      send(done, s, new UpdateTimeMessage(now, null, now.getTimeZone(), false), "updateTime");
    }
    LicenseSync<LicenseInfo> licences = model.isSkipLicense() || model.getLicenseSelection() == null ? null : model.getLicenseSelection().getLicenseSync();
    if (licences != null && !(licences.toAdd.isEmpty() && licences.toUpdate.isEmpty()))
    {
      List<LicenseInfo> all = new ArrayList<>(licences.toAdd);
      all.addAll(licences.toUpdate);
      FileTransferMessage message = new FileTransferMessage(s.getFileSpace());
      for (LicenseInfo l : all) if (install(todo, done, l)) PortalLicenseUtil.addFile(message, l);
      if (request(todo, done, "reloadLicenses"))
      {
        DaemonFileUtil.transfer(s, message, model.sessionTaskHandler, model.getWizard());
        send(done, s, new ReloadLicenseMessage(), "reloadLicenses");
      }
    }
    if (model.getDistSolution() != null)
    {
      FileTransferMessage message = new FileTransferMessage(s.getFileSpace());
      for (BInstallable i : model.getDistSolution().getToInstall())
      {
        FilePath path = new FilePath((i instanceof BDistribution ? "!sw/" : "!modules/") + i.getInstallableFileName());
        if (install(todo, done, i)) message.addElement(new ByteArrayFileTransferElement(path, i.getContent(), s.getFileSpace()));
      }
      if (done != null) DaemonFileUtil.transfer(s, message, model.sessionTaskHandler, model.getWizard());
    }
    if (!model.isSkipSystemPassword() && model.getNewSystemPassword() != null && request(todo, done, "systemPassword"))
      send(done, s, new SystemPasswordMessage(model.getNewSystemPassword(), model.getOldSystemPassword(), false,
        s.generateSharedSecretKey("commissioning")), "systemPassword");
    if (!model.isSkipStation() && model.isStartStation())
      for (BAppSurrogate app : model.getSurrogates())
        if (!app.isAppRunning() && request(todo, done, "startApp", app.getAppName()))
          send(done, s, new StartAppMessage("station", app.getAppName()), "startApp", app.getAppName());
    return todo;
  }

  /** Names the request; true when it is to be carried out. */
  private static boolean request(List<String> todo, BGridPane done, String key, Object... args)
  {
    todo.add(LEX.getText("CommissioningWizard.finish." + key, args));
    return done != null;
  }

  /** Names the installable; true when it is to be installed, which the pane shows. */
  private static boolean install(List<String> todo, BGridPane done, Object installable)
  {
    todo.add(LEX.getText("CommissioningWizard.review.install", new Object[] { installable }));
    if (done != null) done.add(null, new BLabel(LEX.getText("CommissioningWizard.finish.installed", new Object[] { installable })));
    return done != null;
  }

  /** Sends the request and shows its result: done, or refused with the daemon's message. */
  private static void send(BGridPane done, BDaemonSession s, XmlResponseMessage m, String key, Object... args) throws Exception
  {
    String refused = null;
    if (m.getMethod().equals("POST"))
    {
      XElem reply = s.post(m);
      if (reply == null || reply.name().equals("error")) refused = reply == null ? "" : reply.get("message", "");
    }
    else if (!s.sendMessage(null, m)) refused = m.getErrorMessage();
    String what = LEX.getText("CommissioningWizard.finish." + key, args);
    done.add(null, new BLabel(refused == null ? LEX.getText("CommissioningWizard.finish.done", new Object[] { what })
      : LEX.getText("CommissioningWizard.finish.refused", new Object[] { what, refused })));
  }

  private static final Lexicon LEX = Lexicon.make("platDaemon");
}
