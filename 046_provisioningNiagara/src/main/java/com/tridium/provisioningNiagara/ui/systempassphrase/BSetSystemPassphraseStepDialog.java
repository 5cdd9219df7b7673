/*
 * Modal dialog that gathers an old passphrase, a new passphrase typed twice and a FIPS preference,
 * and turns them into a BSetSystemPassphraseJobStep. The static show method builds the dialog,
 * opens it and then returns whatever result holds. The OK and Cancel buttons are linked to the two
 * actions, whose do-methods check the input, set result and close the dialog. result stays null
 * when the user cancels, or closes the dialog before a valid entry is accepted.
 */
package com.tridium.provisioningNiagara.ui.systempassphrase;

import com.tridium.platDaemon.ui.FipsOptionsHelper;
import com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep;
import com.tridium.workbench.fieldeditors.BPasswordFE;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.SecurityUtil;
import javax.baja.security.BPassword;
import javax.baja.sys.Action;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.util.UiLexicon;
import javax.baja.ui.wizard.BWizardHeader;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraActions(
  {
    // Both actions take a BWidgetEvent so they can be linked straight to each button's
    // actionPerformed topic in buildButtonPane.
    @NiagaraAction(
      name = "okButtonPressed",
      parameterType = "BWidgetEvent",
      defaultValue = "new BWidgetEvent()"
    ),
    @NiagaraAction(
      name = "cancelButtonPressed",
      parameterType = "BWidgetEvent",
      defaultValue = "new BWidgetEvent()"
    )
  }
)
public class BSetSystemPassphraseStepDialog extends BDialog
{

  /**
   * Get the {@code okButtonPressed} action.
   */
  public static final Action okButtonPressed = newAction(0, new BWidgetEvent(), null);

  /**
   * Invoke the {@code okButtonPressed} action.
   *
   * @see #okButtonPressed
   */
  public void okButtonPressed(BWidgetEvent parameter) { invoke(okButtonPressed, parameter, null); }

  /**
   * Get the {@code cancelButtonPressed} action.
   */
  public static final Action cancelButtonPressed = newAction(0, new BWidgetEvent(), null);

  /**
   * Invoke the {@code cancelButtonPressed} action.
   *
   * @see #cancelButtonPressed
   */
  public void cancelButtonPressed(BWidgetEvent parameter) { invoke(cancelButtonPressed, parameter, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSetSystemPassphraseStepDialog.class);

  /**
   * Creates the dialog. See the static show method.
   */
  public BSetSystemPassphraseStepDialog(BWidget owner) throws Exception
  {
    // The true flag asks for a modal dialog; show reads getResult right after open, which relies
    // on open waiting until the dialog closes.
    super(owner, lex.getText("SetSystemPassphraseStepDialog.title"), true);
    // buildDialog must run first because buildButtonPane is what assigns okButton; with the order
    // swapped, setDefaultButton would be given null.
    setContent(buildDialog());
    setDefaultButton(okButton);
  }

  /**
   * Opens the dialog and returns the job step it creates.
   */
  public static BSetSystemPassphraseJobStep show(BWidget owner)
    throws Exception
  {
    BSetSystemPassphraseStepDialog dialog = new BSetSystemPassphraseStepDialog(owner);
    dialog.setBoundsCenteredOnOwner();
    dialog.setResizable(false);
    dialog.open();
    // Null here means Cancel was pressed or no entry was accepted; callers must treat it as "no
    // step".
    return dialog.getResult();
  }

  /**
   * Assembles header, content and bottom panel
   */
  private BWidget buildDialog() throws Exception
  {
    BEdgePane pane = new BEdgePane();

    // The header goes on top, the passphrase fields in the center and the OK/Cancel buttons at the
    // bottom.
    pane.setTop(buildHeader());
    pane.setCenter(buildContent());
    pane.setBottom(buildButtonPane());

    return pane;
  }

  private BWidget buildHeader()
  {
    try
    {
      BWizardHeader header = new BWizardHeader(null,
        lex.getText("SetSystemPassphraseStepDialog.title"),
        lex.get("SetSystemPassphraseStepDialog.description"));
      return header;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw e;
    }
  }

  /*
   * builds a grid populated with edit widgets for passphrase entry and a
   * check box for the fips preference flag
   */
  private BWidget buildContent() throws Exception
  {
    // With two columns, each label and its field form one row, and the FIPS checkbox lands alone
    // in the left cell of a fourth row.
    BGridPane contentGrid = new BGridPane(2);
    contentGrid.add(null, new BLabel(lex.getText("SetSystemPassphraseStepDialog.oldPassphrase")));
    contentGrid.add(null, oldPassword);
    contentGrid.add(null, new BLabel(lex.getText("SetSystemPassphraseStepDialog.newPassphrase")));
    contentGrid.add(null, newPassword);
    contentGrid.add(null, new BLabel(lex.getText("SetSystemPassphraseStepDialog.newConfirm")));
    contentGrid.add(null, newConfirm);
    // fips flag
    isFipsCheckBox = new BCheckBox(lex.getText("SetSystemPassphraseStepDialog.label.fipsMode"));
    // The checkbox starts out matching the FIPS option that FipsOptionsHelper currently reports,
    // and the user may change it.
    isFipsCheckBox.setSelected(FipsOptionsHelper.getInstance().checkFipsOption(null));
    isFipsCheckBox.setEnabled(true);
    contentGrid.add(null, isFipsCheckBox);

    BBorderPane contentBorderPane = new BBorderPane(contentGrid);

    return new BEdgePane(null, contentBorderPane, null, null,
      new BLabel(lex.getText("SetSystemPassphraseStepDialog.topText")));
  }

  private BWidget buildButtonPane() throws Exception
  {
    okButton = new BButton(UiLexicon.bajaui().getText("dialog.ok"));
    cancelButton = new BButton(UiLexicon.bajaui().getText("dialog.cancel"));
    okButton.setEnabled(true);

    // Each link routes a button's actionPerformed event into the matching action, which ends in
    // doOkButtonPressed or doCancelButtonPressed; the two link names must differ.
    linkTo("linkA", okButton, BButton.actionPerformed, okButtonPressed);
    linkTo("linkB", cancelButton, BButton.actionPerformed, cancelButtonPressed);

    BGridPane buttonPane = new BGridPane(2);
    buttonPane.setColumnAlign(BHalign.fill);
    buttonPane.setUniformColumnWidth(true);
    buttonPane.add(null, okButton);
    buttonPane.add(null, cancelButton);

    return new BBorderPane(buttonPane, 7, 7, 7, 7);
  }

  //////////////////////////////////////////////////////////////////////////
  // Events
  //////////////////////////////////////////////////////////////////////////

  public void doOkButtonPressed(BWidgetEvent event) throws Exception
  {
    // saveValue returns what the user typed; both new-passphrase fields are read before any checks
    // run.
    BPassword p1 = (BPassword) newPassword.saveValue();
    BPassword p2 = (BPassword) newConfirm.saveValue();

    // A null value, or one that is empty after trimming (for example "   "), shows an error and
    // returns without closing, so the user can correct the entry. getValue runs inside
    // doPrivileged so the read uses this code's own permissions.
    if ((p1 == null) || (AccessController.doPrivileged((PrivilegedAction<String>) p1::getValue).trim().length() == 0) ||
        (p2 == null) || (AccessController.doPrivileged((PrivilegedAction<String>) p2::getValue).trim().length() == 0))
    {
      BDialog.error(this, lex.getText("SetSystemPassphraseStepDialog.noPassphrase"));
      return;
    }

    // The comparison uses the untrimmed strings, so "abc" and "abc " count as a mismatch and keep
    // the dialog open.
    if (!SecurityUtil.equals(AccessController.doPrivileged((PrivilegedAction<String>) p1::getValue), AccessController.doPrivileged((PrivilegedAction<String>) p2::getValue)))
    {
      BDialog.error(this, lex.getText("SetSystemPassphraseStepDialog.passphraseMismatch"));
      return;
    }

    // The old passphrase is not checked here and goes into the step as entered; the new value is
    // read from the editor again rather than reusing p1.
    result = new BSetSystemPassphraseJobStep((BPassword) oldPassword.saveValue(),
      (BPassword) newPassword.saveValue(), isFipsCheckBox.isSelected());
    close();
  }

  public void doCancelButtonPressed(BWidgetEvent event) throws Exception
  {
    close();
  }

  //////////////////////////////////////////////////////////////////////////
  // Access
  //////////////////////////////////////////////////////////////////////////

  public BSetSystemPassphraseJobStep getResult()
  {
    return result;
  }

  ////////////////////////////////////////////////////////////////////////////////////////
  // FIELDS
  ////////////////////////////////////////////////////////////////////////////////////////

  public static final Lexicon lex = Lexicon.make("provisioningNiagara");

  // Stays null until OK passes both the empty check and the match check.
  private BSetSystemPassphraseJobStep result;

  private BButton okButton;
  private BButton cancelButton;

  // The editors exist before construction finishes, so buildContent can place them and
  // doOkButtonPressed can read them.
  private BPasswordFE oldPassword = new BPasswordFE();
  private BPasswordFE newPassword = new BPasswordFE();
  private BPasswordFE newConfirm = new BPasswordFE();
  // Assigned in buildContent; doOkButtonPressed reads it, so the content must be built before OK
  // can fire.
  private BCheckBox   isFipsCheckBox = null;
}
