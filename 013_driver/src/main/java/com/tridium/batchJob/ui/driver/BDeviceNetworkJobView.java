package com.tridium.batchJob.ui.driver;

import com.tridium.batchJob.ui.JobTable;
import com.tridium.batchJob.ui.ViewQueryParameter;
import com.tridium.platform.ui.util.BButtonPane;
import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.platform.ui.util.CommandBindings;
import com.tridium.platform.ui.util.CommandUtil;
import com.tridium.ui.util.LabelUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.BJobStep;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.file.BIFile;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.naming.ViewQuery;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.util.Lexicon;
import javax.baja.util.LexiconText;
import javax.baja.workbench.view.BWbComponentView;

/**
 * BDeviceNetworkJobView is the base class for device network batch job views.
 * It defines a table that shows the steps that are part of the batch job.
 *
 * Subclasses may subclass the inner class Model to define a specialized TableModel and column names specific
 * to the job description. Several columns common to all job types are provided.
 * COL_TYPE gives specific information about the step that was run.
 * COL_START and COL_END give the start and end times of the step.
 * COL_BUTTONS provides a column of buttons specific to a given step. The ViewLogCommand is generic to all jobs and
 * can be used without subclassing.
 *
 * The job table is constructed at construct time using the static method JobTable.makeListTable. The model
 * backing the table may be replaced by the protected method setModel. The ViewLogCommand uses
 * JobTable.showLogDialog to allow a user to view the log file of the job.
 * getColumnOffset is a method that can be overridden to customize the table for a given job.
 */
public class BDeviceNetworkJobView
    extends BWbComponentView
    implements CommandBindings.Support
{

////////////////////////////////////////////////////////////////
// Public
////////////////////////////////////////////////////////////////

  public BDeviceNetworkJobView()
  {
    // Registration is done by hand: doLoadValue registers the whole job tree, and
    // handleComponentEvent registers steps and details added later.
    this.autoRegisterForComponentEvents = false;

    BGridPane upperPane = new BGridPane(2);
    upperPane.setHalign(BHalign.left);
    LabelUtil.addLabelWidgetPair(upperPane, LexiconText.make("batchJob", "DeviceNetworkJobView.user"), userLabel = new BLabel());
    LabelUtil.addLabelWidgetPair(upperPane, LexiconText.make("batchJob", "DeviceNetworkJobView.started"), startedLabel = new BLabel());
    LabelUtil.addLabelWidgetPair(upperPane, LexiconText.make("batchJob", "DeviceNetworkJobView.ended"), endedLabel = new BLabel());
    LabelUtil.addLabelWidgetPair(upperPane, LexiconText.make("batchJob", "DeviceNetworkJobView.state"), stateLabel = new BLabel());

    CommandBindings bindings = new CommandBindings();
    OpenCommand openCommand;
    bindings.addCommand(openCommand = new OpenCommand(), BCommandEnablePolicy.singleSelection);

    bindings.addCommand(cancelDeviceCommand = new CancelDeviceCommand(), BCommandEnablePolicy.singleSelection);
    bindings.setSupport(this);

    // getColumnOffset and getJobListOrd are called from this constructor, so overrides run before
    // subclass fields are initialized and must not rely on them.
    int COLUMN_OFFSET = getColumnOffset();

    // The button column index is shifted by the subclass offset. For example, an offset of 2 puts
    // the buttons in column 6.
    table = JobTable.makeListTable(model = new Model(), bindings, COL_BUTTONS + COLUMN_OFFSET, openCommand, null);

    BButtonPane buttons = new BButtonPane();
    buttons.add(new ViewLogCommand());
    // The job list button exists only when a subclass supplies a job list ord.
    if (getJobListOrd() != null) buttons.add(new JobListCommand());
    buttons.add(cancelJobCommand = new CancelJobCommand());
    buttons.add(cancelDeviceCommand);
    buttons.add(disposeCommand = new DisposeCommand());

    setContent(
      new BBorderPane(
        new BEdgePane(
          new BBorderPane(upperPane, BInsets.make(4, 5, 4, 5)),
          new BBorderPane(buttons, BInsets.make(4, 5, 4, 5)),
          null, null,
          new BBorderPane(new BScrollPane(table), BBorder.inset, BInsets.DEFAULT)),
        BBorder.inset,
        BInsets.make(0, 0, 0, 0)));
  }

  /**
   * When the job record is loaded in realize mode register for
   * component events.
   */
  protected void doLoadValue(
    BObject value,
    Context cx)
    throws Exception
  {
    job = (BDeviceNetworkJob)value;

    model.load(job);
    // Integer.MAX_VALUE as depth covers the job and all of its descendants, including step
    // details.
    job.lease(Integer.MAX_VALUE);

    userLabel.setText(job.getSubmitUser());
    startedLabel.setText(job.getStartTime().toString());
    endedLabel.setText(job.getEndTime().toString());
    stateLabel.setText(job.getJobState().toString());

    // Do this after the job is loaded because the enabled state
    // depends on the job state
    cancelJobCommand.checkEnabled();
    disposeCommand.checkEnabled();

    // Registration comes last so that events are only handled once the model and labels hold the
    // loaded values.
    registerForComponentEvents(job, Integer.MAX_VALUE);

  }

  /**
   * Return the ord that points to the job list.
   * Default behavior returns null, so no jobListCommand is added to the button pane.
   * Override and return an ord that points to a job list.
   */
  protected BOrd getJobListOrd() { return null; }

  public BDeviceNetworkJob getDeviceNetworkJob()
  {
    BObject currentValue = getCurrentValue();
    return (BDeviceNetworkJob)currentValue;
  }

  public BObject getOrdBase() { return getDeviceNetworkJob().getOrdBase(); }

  /**
   * When an event comes in, look at the model and see if we can find the
   * record and update the table.
   */
  @SuppressWarnings("deprecation")
  public void handleComponentEvent(BComponentEvent evt)
  {
    // Serializes event handling. Model methods also synchronize on the model itself.
    synchronized (eventLock)         // protect against race conditions
    {
      // Only property changes on the job itself update the header labels. Each value is shown as
      // its toString.
      if (evt.getSourceComponent() instanceof BDeviceNetworkJob && evt.getSlot().isProperty() &&
          evt.getId() != 1)
      {
        Property p = (Property)evt.getSlot();
        String text = evt.getValue().toString();
        if (p == BDeviceNetworkJob.submitUser)
          userLabel.setText(text);
        else if (p == BDeviceNetworkJob.startTime)
          startedLabel.setText(text);
        else if (p == BDeviceNetworkJob.endTime)
          endedLabel.setText(text);
        else if (p == BDeviceNetworkJob.jobState)
        {
          stateLabel.setText(text);
          // Need to check the enabled state of these because they depend on the
          // state of the job
          cancelJobCommand.checkEnabled();
          disposeCommand.checkEnabled();
        }
      }
      else if (evt.getSourceComponent() instanceof BJobStepDetails)
      {
        // Any change inside a step's details goes through updateDetails, which adds a row only for
        // an unseen start time.
        model.updateDetails((BJobStepDetails)evt.getSourceComponent());
      }
      // event id 1: property added
      else if (evt.getId() == 1 &&
               evt.getValue() instanceof BJobStepDetails)
      {
        // The new details is registered so that its later changes arrive through the
        // BJobStepDetails branch above.
        model.updateDetails((BJobStepDetails)evt.getValue());
        registerForComponentEvents((BComponent)evt.getValue(), Integer.MAX_VALUE);
      }
      else if (evt.getId() == 1 &&
        evt.getValue() instanceof BJobStep)
      {
        // A step may arrive with details already beneath it. Those are added here, and the step is
        // registered to full depth so that details added later raise events.
        BJobStep step = (BJobStep) evt.getValue();
        registerForComponentEvents(step,  Integer.MAX_VALUE);
        for (BJobStepDetails detail :  step.getChildren(BJobStepDetails.class))
        {
          model.updateDetails(detail);
        }
      }
    }
  }

////////////////////////////////////////////////////////////////
// Model
////////////////////////////////////////////////////////////////

  /**
   * The TableModel that backs the job table.
   */
  protected class Model
    extends TableModel
  {

    /**
     * The start time is the row key. Details whose start time is already shown add no row, but the
     * table is still refreshed so changed values redraw. Two different details with equal start
     * times show as one row.
     */
    public synchronized void updateDetails(BJobStepDetails details)
    {
      if (!startTimes.contains(details.getStartTime()))
      {
        rows.add(details);
        startTimes.add(details.getStartTime());
      }

      updateTable(true);
    }

    public synchronized void load(BDeviceNetworkJob job)
      throws Exception
    {
      BJobStepDetails[] recs = job.getJobStepDetails();
      Set<BAbsTime> tempStartTimes = new HashSet<BAbsTime>();

      // Every record becomes a row. Its start time is recorded so that later updateDetails calls
      // for the same step refresh the table instead of adding a row.
      for (BJobStepDetails rec : recs)
        tempStartTimes.add(rec.getStartTime());

      // Rows are appended to whatever the model already holds.
      rows.addAll(Arrays.asList(recs));
      startTimes.addAll(tempStartTimes);

      updateTable(true);
    }

    public int getRowCount() { return rows.size(); }

    /**
     * Five columns, matching COL_DEVICE through COL_BUTTONS.
     */
    public int getColumnCount() { return 5; }

    public String getColumnName(int col)
    {
      switch (col)
      {
        case COL_DEVICE: return lex.getText("DeviceNetworkJobView.col.device");
        case COL_TYPE: return lex.getText("DeviceNetworkJobView.col.type");
        case COL_START: return lex.getText("DeviceNetworkJobView.col.start");
        case COL_END: return lex.getText("DeviceNetworkJobView.col.end");
        // The button column has no header text.
        case COL_BUTTONS: return "";
        default: throw new ArrayIndexOutOfBoundsException();
      }
    }

    public Object getValueAt(int row, int col)
    {
      switch (col)
      {
        case COL_DEVICE:
          if (details(row) instanceof BDeviceStepDetails)
          {
            String result = ((BDeviceStepDetails)details(row)).getDeviceDisplayName();
            // Falls back to the device id when the display name is empty.
            return result.length() == 0 ? ((BDeviceStepDetails)details(row)).getDeviceId().toString() : result;
          } else
          {
            return lex.getText("DeviceNetworkJobView.col.device.none");
          }
        case COL_TYPE: return details(row).getStepDescription();
        case COL_START: return details(row).getStartTime().toString();
        // A null end time means the step has not ended, so the cell is left blank.
        case COL_END: return details(row).getEndTime().isNull() ? "" : details(row).getEndTime().toString();
        case COL_BUTTONS: return details(row).getState();
        default: throw new ArrayIndexOutOfBoundsException();
      }
    }

    public BJobStepDetails details(int row) { return rows.get(row); }

    public BImage getRowIcon(int row)
    {
      return JobTable.stateToIcon(details(row).getState());
    }

    protected List<BJobStepDetails> rows = new ArrayList<BJobStepDetails>();
    protected Set<BAbsTime> startTimes = new HashSet<BAbsTime>();
  }

  /**
   * The new model starts from its own rows; existing rows are not copied. Events and commands use
   * the replaced model from here on.
   */
  protected void setModel(Model model)
  {
    this.model = model;
    table.setModel(model);
    model.updateTable(true);
  }

  protected int getColumnOffset() { return 0; }

  /**
   * The cancel device command is only enabled for a device step
   * whose device is neither complete nor already canceling.
   */
  public void setBoundCommandEnabled(Command command, boolean bindingBasedState)
  {
    // Commands other than cancel device, and a disabled binding state, pass straight through.
    if (command == cancelDeviceCommand && bindingBasedState)
    {
      // Runs only when the bindings would enable the command, which under singleSelection means
      // exactly one row is selected.
      BJobStepDetails details = model.details(model.getTable().getSelection().getRow());
      if (!(details instanceof BDeviceStepDetails))
      {
        command.setEnabled(false);
        return;
      }
      BDeviceStepDetails deviceStepDetails = (BDeviceStepDetails)details;
      // The device state comes from the device's stage within the loaded job, not from the step
      // details.
      BJobState deviceState = deviceStepDetails.getForEachDeviceStage(job).getDeviceState(deviceStepDetails.getDeviceId());
      if (deviceState.isComplete() || deviceState == BJobState.canceling)
      {
        command.setEnabled(false);
        return;
      }
    }
    command.setEnabled(bindingBasedState);
  }

////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////

  private class OpenCommand
    extends Command
  {

    public OpenCommand()
    {
      super(BDeviceNetworkJobView.this, lex, "DeviceNetworkJobView.openCommand");
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        BJobStepDetails details = model.details(model.getTable().getSelection().getRow());
        // A complete step opens its log file; an unfinished one opens its own nav ord instead.
        if (details.getState().isComplete())
        {
          // Open the device log view if the task is done
          BIFile logFile = details.findLogFile(getOrdBase());
          BOrd ord = BOrd.make(((BINavNode)getOrdBase()).getNavOrd(), logFile.getOrdInSession());
          // The step's start time zone is passed to the log view as displayTzId.
          ord = BOrd.make(ord, new ViewQuery("?displayTzId=" + ViewQueryParameter.encode(BString.make(details.getStartTime().getTimeZone().getId()))));
          getWbShell().hyperlink(ord);
        }
        else
        {
          // Open the nav hierarchy if the task is still running
          getWbShell().hyperlink(details.getNavOrd());
        }
      }
      catch (Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }

  }

  private class ViewLogCommand
    extends Command
  {

    public ViewLogCommand()
    {
      super(BDeviceNetworkJobView.this, lex, "DeviceNetworkJobView.viewLogCommand");
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        JobTable.showLogDialog(model.getTable(), job);
      }
      catch (Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }

  }

  private class JobListCommand
    extends Command
  {

    public JobListCommand()
    {
      super(BDeviceNetworkJobView.this, lex, "DeviceNetworkJobView.jobListCommand");
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        // The job list ord is resolved relative to the absolute ord of the session that holds the
        // job.
        BOrd ord = BOrd.make(BOrd.toSession(getOrdBase()).getAbsoluteOrd(), getJobListOrd());
        getWbShell().hyperlink(ord);
      }
      catch (Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }
  }

  private class CancelJobCommand
    extends Command
  {

    /**
     * Construct command and disable it until the job state is known.
     */
    public CancelJobCommand()
    {
      super(BDeviceNetworkJobView.this, lex, "DeviceNetworkJobView.cancelJobCommand");
      // Stays disabled until doLoadValue calls checkEnabled.
      setEnabled(false);
    }

    /**
     * Check whether command should be enabled.
     */
    public void checkEnabled()
    {
      try
      {
        // Enabled only while the job is running. Runtime exceptions propagate unchanged, and
        // checked ones are wrapped.
        setEnabled(getDeviceNetworkJob().getJobState() == BJobState.running);
      }
      catch (RuntimeException re)
      {
        throw re;
      }
      catch (Exception e)
      {
        throw new BajaRuntimeException(e);
      }
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        job.cancel();
      }
      catch (Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }

  }

  private class CancelDeviceCommand
    extends Command
  {

    public CancelDeviceCommand()
    {
      super(BDeviceNetworkJobView.this, lex, "DeviceNetworkJobView.cancelDeviceCommand");
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        // Deselecting afterwards lets the singleSelection policy disable this command until a row
        // is chosen again.
        model.details(model.getSelection().getRow()).cancel();
        model.getSelection().deselectAll();
      }
      catch (Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }

  }

  private class DisposeCommand
    extends Command
  {

    public DisposeCommand()
    {
      super(BDeviceNetworkJobView.this, lex, "DeviceNetworkJobView.disposeCommand");
      // Stays disabled until doLoadValue calls checkEnabled.
      setEnabled(false);
    }

    public void checkEnabled()
    {
      // Enabled when no job is loaded or the loaded job is complete, so a running job cannot be
      // disposed.
      setEnabled(!(getCurrentValue() instanceof BDeviceNetworkJob) || getDeviceNetworkJob().getJobState().isComplete());
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        if (BDialog.YES == BDialog.confirm(model.getTable(),
          lex.getText("DeviceNetworkJobView.disposeCommand.dlgTitle"),
          lex.getText("DeviceNetworkJobView.disposeCommand.dlgMessage")))
        {
          BBatchJobService svc = (BBatchJobService)BOrd.make("service:batchJob:BatchJobService").get(getOrdBase());
          // The shell is sent to the job list before the job is disposed. Without a job list ord,
          // the view stays where it is.
          if (getJobListOrd() != null) getWbShell().hyperlink(BOrd.make(svc.getAbsoluteOrd(), BDeviceNetworkJobView.this.getJobListOrd()));
          // The service identifies the job to dispose by its start time.
          svc.disposeJob(job.getStartTime());
        }
      }
      catch (Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }

  }

////////////////////////////////////////////////////////////////
// View Stuff
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceNetworkJobView.class);

/////////////////////////////////////////////////////////
// Attributes
/////////////////////////////////////////////////////////

  private BDeviceNetworkJob job = null;
  protected Model model;
  private BTable table;
  private BLabel userLabel, startedLabel, endedLabel, stateLabel;
  private CancelJobCommand cancelJobCommand;
  private CancelDeviceCommand cancelDeviceCommand;
  private DisposeCommand disposeCommand;

  private static final Lexicon lex = Lexicon.make("batchJob");
  public static final int COL_DEVICE  = 0;
  public static final int COL_TYPE    = 1;
  public static final int COL_START   = 2;
  public static final int COL_END     = 3;
  /**
   * Column for the buttons of the job table
   */
  public static final int COL_BUTTONS = 4;
  private final Object eventLock = new Object();
}
