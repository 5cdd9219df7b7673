package com.tridium.platDaemon.ui.commissioningwizard;

import com.tridium.install.installable.BDistribution;
import com.tridium.install.installable.BInstallable;
import com.tridium.platform.daemon.DaemonFileUtil;
import com.tridium.platform.daemon.message.ByteArrayFileTransferElement;
import com.tridium.platform.daemon.message.FileTransferMessage;
import javax.baja.file.FilePath;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

/**
 * FinishPane carries out the wizard's choices on the host: it sends the installables of the distribution solution
 * (modules to the host's modules folder, distributions to its sw folder) in one file transfer and shows what it did.
 */
public final class FinishPane
{
  private FinishPane() {}

  public static void openDialog(CommissioningWizardModel model)
  {
    BGridPane done = new BGridPane(1);
    try
    {
      if (model.getDistSolution() != null)
      {
        FileTransferMessage message = new FileTransferMessage(model.daemonSession.getFileSpace());
        for (BInstallable i : model.getDistSolution().getToInstall())
        {
          FilePath path = new FilePath((i instanceof BDistribution ? "!sw/" : "!modules/") + i.getInstallableFileName());
          message.addElement(new ByteArrayFileTransferElement(path, i.getContent(), model.daemonSession.getFileSpace()));
          done.add(null, new BLabel(LEX.getText("CommissioningWizard.finish.installed", new Object[] { i })));
        }
        DaemonFileUtil.transfer(model.daemonSession, message, model.sessionTaskHandler, model.getWizard());
      }
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException(e.toString(), e); }
    BDialog.message(model.getWizard(), LEX.getText("CommissioningWizard.finish.title"), done);
  }

  private static final Lexicon LEX = Lexicon.make("platDaemon");
}
