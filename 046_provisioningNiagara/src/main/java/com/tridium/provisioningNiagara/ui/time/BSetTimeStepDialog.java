/*
 * Modal dialog that builds a BSetTimeJobStep: either one with no arguments when "use supervisor
 * time" is checked, or one carrying a date, an hours-and-minutes time and a time zone entered by
 * the user. The constructor assembles header, body and buttons. The checkbox starts selected, with
 * the date and time editors disabled and the time zone editor read-only. Each click runs
 * doCheckBoxClicked, which flips those editors. OK reads the same toggle command to choose the
 * step constructor. show opens the dialog and returns result, which is null after Cancel.
 */
package com.tridium.provisioningNiagara.ui.time;

import com.tridium.platform.ui.util.BBox;
import com.tridium.provisioningNiagara.time.BSetTimeJobStep;
import com.tridium.ui.util.LabelUtil;
import com.tridium.workbench.fieldeditors.BDateFE;
import com.tridium.workbench.fieldeditors.BTimeZoneFE;

import javax.baja.gx.BInsets;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDate;
import javax.baja.sys.BFacets;
import javax.baja.sys.BTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.util.UiLexicon;
import javax.baja.ui.wizard.BWizardHeader;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

@NiagaraType
@NiagaraActions(
  {
    // These actions take no argument; linkTo connects the buttons' and the checkbox's
    // actionPerformed topics to them.
    @NiagaraAction(
      name = "okButtonPressed"
    ),
    @NiagaraAction(
      name = "cancelButtonPressed"
    ),
    @NiagaraAction(name = "checkBoxClicked")
  }
)
public class BSetTimeStepDialog extends BDialog
{
  /**
   * Get the {@code okButtonPressed} action.
   */
  public static final Action okButtonPressed = newAction(0, null);

  /**
   * Invoke the {@code okButtonPressed} action.
   * 
   * @see #okButtonPressed
   */
  public void okButtonPressed() { invoke(okButtonPressed, null, null); }

  /**
   * Get the {@code cancelButtonPressed} action.
   */
  public static final Action cancelButtonPressed = newAction(0, null);

  /**
   * Invoke the {@code cancelButtonPressed} action.
   * 
   * @see #cancelButtonPressed
   */
  public void cancelButtonPressed() { invoke(cancelButtonPressed, null, null); }

  // Fired on every checkbox click through linkC, so the editors follow the checkbox state.
  public static final Action checkBoxClicked = newAction(0, null);
  public void checkBoxClicked() { invoke(checkBoxClicked, null, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  @Override
  public Type getType()
  {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BSetTimeStepDialog.class);


  public BSetTimeStepDialog(BWidget owner)
  {
    // The true flag asks for a modal dialog, so show reads the result only once the dialog has
    // closed.
    super(owner, LEX.getText("SetTimeStepFactory.displayName"), true);
    this.setContent(buildDialog());
    // This must follow buildDialog, since okButton is only assigned inside buildButtonPane.
    this.setDefaultButton(okButton);
  }


  public static BSetTimeJobStep show(BWidget owner)
  {
    BSetTimeStepDialog dialog = new BSetTimeStepDialog(owner);
    dialog.setBoundsCenteredOnOwner();
    dialog.setResizable(false);
    dialog.open();
    // Returns null when Cancel was pressed or the dialog was closed without OK.
    return dialog.getResult();
  }

////////////////////////////////////////////////////////////////
// BSetTimeStepDialog
////////////////////////////////////////////////////////////////
  private BWidget buildDialog()
  {
    BEdgePane pane = new BEdgePane();
    pane.setTop(buildHeader());
    pane.setCenter(buildBody());
    pane.setBottom(buildButtonPane());

    return pane;
  }

  private BWidget buildHeader()
  {
    return new BWizardHeader(null,
      LEX.getText("SetTimeStepFactory.displayName"),
      LEX.get("SetTimeStepFactory.description"));
  }

  private BWidget buildBody()
  {
    BGridPane contentPane = new BGridPane(1);
    contentPane.setHalign(BHalign.center);
    contentPane.setColumnAlign(BHalign.center);

    // The checkbox is built from a ToggleCommand, and both OK and the click handler read the
    // supervisor choice from cmdSupervisor rather than from the checkbox.
    cmdSupervisor = new ToggleCommand(this, LEX.getText("SetTimeStepDialog.supervisorTime"));
    BCheckBox useSupervisorTime = new BCheckBox(cmdSupervisor);
    useSupervisorTime.setSelected(true);
    linkTo("linkC", useSupervisorTime, BCheckBox.actionPerformed, checkBoxClicked);

    //Create the date field
    BAbsTime now = BAbsTime.now();
    // Date, time and zone are all seeded from the same BAbsTime.now(), so their starting values
    // agree.
    date = new BDateFE(now);
    date.setEnabled(false);

    //Create the time field
    time = BWbFieldEditor.makeFor(now.getTime(), HOUR_MINUTE);
    // The HOUR_MINUTE facets make the editor show only hours and minutes; for example, 14:37:52 is
    // shown as 14:37.
    time.loadValue(now.getTime(), HOUR_MINUTE);
    time.setEnabled(false);

    //Create the time zone field
    timeZone = new BTimeZoneFE();
    timeZone.loadValue(now.getTimeZone());
    // The preferred size is computed first so fillerBox gets the zone editor's preferred width and
    // zero height; sitting in the last row, it keeps the right column at least that wide.
    timeZone.computePreferredSize();
    BBox fillerBox = new BBox(timeZone.getPreferredWidth(), 0);
    // The zone editor is made read-only rather than disabled, and doCheckBoxClicked flips it the
    // same way.
    timeZone.setReadonly(true);

    // Rows are: the checkbox and an empty cell, then the date, time and zone label/editor pairs,
    // then an empty cell and the filler. Column 1, which holds the editors, takes any extra width.
    BGridPane contentGrid = new BGridPane(2);
    contentGrid.setRowGap(5);
    contentGrid.setColumnGap(5);
    contentGrid.setColumnAlign(BHalign.left);
    contentGrid.setStretchColumn(1);
    contentGrid.add(null, useSupervisorTime);
    contentGrid.add(null, new BNullWidget());
    LabelUtil.addLabelWidgetPair(contentGrid, LEX.getText("SetTimeStepDialog.date"), date);
    LabelUtil.addLabelWidgetPair(contentGrid, LEX.getText("SetTimeStepDialog.time"), time);
    LabelUtil.addLabelWidgetPair(contentGrid, LEX.getText("SetTimeStepDialog.timeZone"), timeZone);
    contentGrid.add(null, new BNullWidget());
    contentGrid.add(null, fillerBox);


    contentPane.add(null, contentGrid);
    return new BBorderPane(contentPane, insets);
  }

  private BWidget buildButtonPane()
  {
    okButton = new BButton(UiLexicon.bajaui().getText("dialog.ok"));
    BButton cancelButton = new BButton(UiLexicon.bajaui().getText("dialog.cancel"));
    okButton.setEnabled(true);

    linkTo("linkA", okButton, BButton.actionPerformed, okButtonPressed);
    linkTo("linkB", cancelButton, BButton.actionPerformed, cancelButtonPressed);

    BGridPane buttonPane = new BGridPane(2);
    buttonPane.setColumnAlign(BHalign.fill);
    buttonPane.setUniformColumnWidth(true);
    buttonPane.add(null, okButton);
    buttonPane.add(null, cancelButton);

    return new BBorderPane(buttonPane, insets);
  }

  //////////////////////////////////////////////////////////////////////////
  // Events
  //////////////////////////////////////////////////////////////////////////

  public void doOkButtonPressed()
    throws Exception
  {
    // When supervisor time is chosen, the no-argument step is used and the editors' values are
    // ignored.
    if (cmdSupervisor.isSelected())
    {
      result = new BSetTimeJobStep();
    }
    else
    {
      // BDate.make keeps only the date part of the BAbsTime that the date editor saves; the time
      // and zone come from their own editors.
      result = new BSetTimeJobStep(BDate.make((BAbsTime)date.saveValue()),
                                   (BTime)time.saveValue(),
                                   (BTimeZone)timeZone.saveValue());
    }
    close();
  }

  public void doCancelButtonPressed()
    throws Exception
  {
    close();
  }

  public void doCheckBoxClicked()
  {
    // Checked means supervisor time, so the editors are locked; unchecked unlocks them for manual
    // entry.
    boolean useSupervisorTime = cmdSupervisor.isSelected();
    date.setEnabled(!useSupervisorTime);
    time.setEnabled(!useSupervisorTime);
    timeZone.setReadonly(useSupervisorTime);
  }

  //////////////////////////////////////////////////////////////////////////
  // Access
  //////////////////////////////////////////////////////////////////////////

  private BSetTimeJobStep getResult()
  {
    // Private, because only show reads the result after the modal dialog closes.
    return result;
  }

  ////////////////////////////////////////////////////////////////////////////////////////
//  FIELDS
  ////////////////////////////////////////////////////////////////////////////////////////

  private static final Lexicon LEX = Lexicon.make("provisioningNiagara");

  // Null until OK is pressed; Cancel leaves it unset.
  private BSetTimeJobStep result;
  private BDateFE date;
  private BWbFieldEditor time;

  // "HH:mm" shows 24-hour hours and minutes, for example 09:05 or 21:30.
  private static final BFacets HOUR_MINUTE = BFacets.make("timeFormat", "HH:mm");

  private BTimeZoneFE timeZone;

  private ToggleCommand cmdSupervisor;

  private BButton okButton;

  // The same 7-unit inset is shared by the body and the button pane borders.
  private BInsets insets = BInsets.make(7);
}
