package com.tridium.provisioningNiagara.ui;

import com.tridium.nd.BNiagaraStation;

import java.util.ArrayList;
import java.util.List;

import javax.baja.batchJob.BJobStep;
import javax.baja.batchJob.BValueList;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.provisioningNiagara.BNiagaraNetworkJob;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BToolBar;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.list.DefaultListModel;
import javax.baja.util.Lexicon;
import javax.baja.workbench.view.BWbView;

/**
 * The editor of a BNiagaraNetworkJob: the stations it runs on, the steps run once and the steps
 * run on each station, and its alert flags. Subclasses load it and save it to a job.
 */
@NiagaraType
public abstract class BNiagaraNetworkJobEditor
  extends BWbView
{
  public static final Action handleListUpdated = newAction(0, new BWidgetEvent(), null);
  public void handleListUpdated(BWidgetEvent event) { invoke(handleListUpdated, event, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraNetworkJobEditor.class);

  /** The view shows the buttons, the lists of stations and steps and the alert flags. */
  protected BNiagaraNetworkJobEditor()
  {
    BGridPane pane = new BGridPane(1);
    for (BWidget w : new BWidget[] { buttons, stations, initialSteps, forEachDeviceSteps, alertOnStepFailureCheckBox, alertOnJobSuccessCheckBox })
      pane.add(null, w);
    setContent(pane);
  }

  /** The job the editor's lists and flags describe. */
  protected abstract BNiagaraNetworkJob saveJob();

  /** Called whenever a list changes. */
  public void doHandleListUpdated(BWidgetEvent event) {}

  /** A list of the editor; each change calls handleListUpdated. */
  public abstract class EditorList extends BList
  {
    EditorList() { setModel(model); }

    public DefaultListModel getModel() { return model; }

    protected void addListItem(Object item)
    {
      model.addItem(item);
      handleListUpdated(new BWidgetEvent(0, this));
    }

    protected List<Object> items()
    {
      List<Object> l = new ArrayList<>();
      for (int i = 0; i < model.getItemCount(); i++) l.add(model.getItem(i));
      return l;
    }

    private final DefaultListModel model = new DefaultListModel();
  }

  /** The stations of the job, by the ord of their slot path. */
  public class StationList extends EditorList
  {
    public void load(BDeviceNetwork network) { this.network = network; }

    /** Adds the stations of the network whose slot path ords or names are given. */
    public void addDevices(BString[] ids)
    {
      for (BString id : ids)
        for (BNiagaraStation s : network.getChildren(BNiagaraStation.class))
          if (s.getSlotPathOrd().toString().equals(id.getString()) || s.getName().equals(id.getString()))
            addListItem(s);
    }

    public void saveToJob(BNiagaraNetworkJob job)
    {
      BValueList list = job.getStations();
      for (Object o : items()) list.add(null, BString.make(((BComponent)o).getSlotPathOrd().toString()));
    }

    private BDeviceNetwork network;
  }

  /** The steps of one stage of the job. */
  public class JobStepList extends EditorList
  {
    /** The steps need nothing of the base or the network. */
    public void load(BObject base, BDeviceNetwork network) {}

    public void addJobStep(BJobStep step) { addListItem(step); }

    /** Puts a copy of each step into the stage. */
    public void saveToStage(BJobStep stage)
    {
      for (Object o : items()) stage.add(null, ((BJobStep)o).newCopy());
    }
  }

  /** The buttons of the editor. */
  public static class BButtonBar extends BToolBar
  {
    public void add(Command command) { add(command, true, true); }
    public void add(Command command, boolean showLabel, boolean showIcon) { add(null, new BButton(command, showLabel, showIcon)); }
  }

  protected final BButtonBar buttons = new BButtonBar();
  protected final StationList stations = new StationList();
  protected final JobStepList initialSteps = new JobStepList();
  protected final JobStepList forEachDeviceSteps = new JobStepList();
  protected final BCheckBox alertOnStepFailureCheckBox = new BCheckBox(lex.getText("NiagaraNetworkJobEditor.alertOnStepFailure"));
  protected final BCheckBox alertOnJobSuccessCheckBox = new BCheckBox(lex.getText("NiagaraNetworkJobEditor.alertOnJobSuccess"));

  protected static final Lexicon lex = Lexicon.make("provisioningNiagara");
}
