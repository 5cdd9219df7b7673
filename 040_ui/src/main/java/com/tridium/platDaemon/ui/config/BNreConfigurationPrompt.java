/*
 * Builds a dialog that fetches an NRE memory configuration over a daemon session and lets the user
 * redistribute memory among pools with a multi-thumb slider. The constructor reads the
 * configuration, then lays out a description grid, a colour legend whose size labels hold the
 * chosen values, a memory bar and the slider. Slider changes arrive through the
 * handleSliderModified action and are written into the size labels. updateBar, ResetCommand and
 * SaveCommand then read those labels back as the current values. Pool order is system (only when
 * the version is 2 or later), heap, meta, ramDisk, codeCache, and every list, index and thumb name
 * follows it. prompt returns the instance only when the dialog result is 1, and the caller then
 * reads changesOccurred, ramDiskChangeOccurred and updateMessage.
 */
package com.tridium.platDaemon.ui.config;

import com.tridium.nre.platform.NREMemoryPool;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.message.GetNreMemoryMessage;
import com.tridium.platform.daemon.message.UpdateNreMemoryMessage;
import com.tridium.platform.ui.util.BCommandDialog;
import com.tridium.platform.ui.util.CommandUtil;
import com.tridium.platform.ui.util.DialogCommand;
import com.tridium.ui.util.LabelUtil;

import java.net.ConnectException;
import java.util.ArrayList;

import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.BPen;
import javax.baja.gx.BRectGeom;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraSlots;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.TextUtil;
import javax.baja.security.AuthenticationException;
import javax.baja.sys.Action;
import javax.baja.sys.BDouble;
import javax.baja.sys.BVector;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BOrientation;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.shape.BRect;
import javax.baja.ui.util.UiLexicon;
import javax.baja.ui.wizard.BWizardHeader;
import javax.baja.util.Lexicon;
import javax.baja.util.LexiconText;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * The NREConfiguration prompt retrieves the current configuration and
 * enables the user to change the memory allocations.
 *
 */
@NiagaraType
@NiagaraSlots(
  actions =
  {
    @NiagaraAction
    (
      name = "handleSliderModified",
      parameterType = "BMultiSliderEvent",
      defaultValue = "new BMultiSliderEvent()"
    )
  }
)
public class BNreConfigurationPrompt extends BEdgePane
{

////////////////////////////////////////////////////////////////
// Action
////////////////////////////////////////////////////////////////

/*+ ------------ BEGIN AUTO GENERATED CODE ------------+*/

  public void handleSliderModified(BMultiSliderEvent param)
  {
    // Routing through invoke makes the action framework call doHandleSliderModified with the
    // event.
    invoke(handleSliderModified, param, null);
  }

  // Action slot with no flags and an empty event as default; the constructor links the slider's
  // valuesModified to it.
  public static final Action handleSliderModified = newAction(0, new BMultiSliderEvent(), null);

  @Override
  public Type getType()
  {
    return TYPE;
  }

  // TYPE is also the base for every LexiconText.make key in this class.
  public static final Type TYPE = Sys.loadType(BNreConfigurationPrompt.class);

/*+ ------------ END AUTO GENERATED CODE ------------+*/

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  private BNreConfigurationPrompt(BDaemonSession daemonSession)
    throws ConnectException, AuthenticationException
  {
    // Everything below depends on this fetch, so it runs first; connection and authentication
    // failures propagate out of the constructor, and parse failures surface as
    // BajaRuntimeException.
    currentConfiguration = NreMemoryConfiguration.getNreMemoryConfiguration(daemonSession);

    // Cached version drives every system-pool branch; below 2 systemMemoryPool and systemSize stay
    // null, so each access to them must sit behind a version check.
    nreConfigServletVersion = currentConfiguration.version;

    // first configure the top description
    BGridPane descriptionPane = new BGridPane(2);
    // Two columns pair each bold label with its description text.
    descriptionPane.setRowAlign(BValign.top);
    descriptionPane.setColumnAlign(BHalign.left);

    // Guarded because systemMemoryPool is only parsed from version 2 on and would be null here
    // otherwise.
    if(nreConfigServletVersion >= 2)
    {
      // The pool's minimum size is passed as the single format argument of the lexicon text.
      LabelUtil.addLabelWidgetPair(descriptionPane,
        LexiconText.make(TYPE, "PlatformAdministration.dialog.nreConfigurationPrompt.systemDescriptionLabel"),
        new BLabel(lex.getText("PlatformAdministration.dialog.nreConfigurationPrompt.systemDescription",
          new Object[]{currentConfiguration.systemMemoryPool.getMinimumSize()}), BHalign.left));
    }

    LabelUtil.addLabelWidgetPair(descriptionPane,
      LexiconText.make(TYPE, "PlatformAdministration.dialog.nreConfigurationPrompt.heapDescriptionLabel"),
      new BLabel(
        lex.getText("PlatformAdministration.dialog.nreConfigurationPrompt.heapDescription",
          new Object[]{currentConfiguration.heapSpaceMemoryPool.getMinimumSize()}), BHalign.left));

    LabelUtil.addLabelWidgetPair(descriptionPane,
      LexiconText.make(TYPE, "PlatformAdministration.dialog.nreConfigurationPrompt.metaDescriptionLabel"),
      new BLabel(
        lex.getText("PlatformAdministration.dialog.nreConfigurationPrompt.metaDescription",
          new Object[]{currentConfiguration.metaSpaceMemoryPool.getMinimumSize()}), BHalign.left));

    LabelUtil.addLabelWidgetPair(descriptionPane,
      LexiconText.make(TYPE, "PlatformAdministration.dialog.nreConfigurationPrompt.ramDescriptionLabel"),
      new BLabel(
        lex.getText("PlatformAdministration.dialog.nreConfigurationPrompt.ramDescription",
          new Object[]{currentConfiguration.ramDiskMemoryPool.getMinimumSize()}), BHalign.left));

    LabelUtil.addLabelWidgetPair(descriptionPane,
      LexiconText.make(TYPE, "PlatformAdministration.dialog.nreConfigurationPrompt.codeDescriptionLabel"),
      new BLabel(
        lex.getText("PlatformAdministration.dialog.nreConfigurationPrompt.codeDescription",
          new Object[]{currentConfiguration.codeCacheMemoryPool.getMinimumSize()}), BHalign.left));

    // configure the slider legend
    BFlowPane legend = new BFlowPane();

    if(nreConfigServletVersion >= 2)
    {
      // Each legend entry is a 15 by 15 swatch, a bold name, a size label stored in a field, and
      // an MB unit label.
      legend.add(null, new BRect(BRectGeom.make(0d, 0d, 15d, 15d), BColor.white.toBrush(), BColor.black.toBrush(), BPen.make(1d)));
      legend.add(null, LabelUtil.makeLabel(LexiconText.make(TYPE, "PlatformAdministration.dialog.nreConfigurationPrompt.systemLabel"), true));
      // systemSize is assigned inline; its text is later parsed with Integer.parseInt, so it must
      // only ever hold an integer, optionally padded.
      legend.add(null, systemSize = new BLabel(String.valueOf(currentConfiguration.systemMemoryPool.getCurrentSize())));
      legend.add(null, new BLabel("MB"));
    }

    legend.add(null, new BRect(BRectGeom.make(0d, 0d, 15d, 15d), BColor.whiteSmoke.toBrush(), BColor.black.toBrush(), BPen.make(1d)));
    legend.add(null, LabelUtil.makeLabel(LexiconText.make(TYPE, "PlatformAdministration.dialog.nreConfigurationPrompt.heapLabel"), true));
    // Initial text is unpadded while later updates are padded; readers trim before parsing, so
    // both forms work.
    legend.add(null, heapSpaceSize = new BLabel(String.valueOf(currentConfiguration.heapSpaceMemoryPool.getCurrentSize())));
    legend.add(null, new BLabel("MB"));

    legend.add(null, new BRect(BRectGeom.make(0d, 0d, 15d, 15d), BColor.lightGrey.toBrush(), BColor.black.toBrush(), BPen.make(1d)));
    legend.add(null, LabelUtil.makeLabel(LexiconText.make(TYPE, "PlatformAdministration.dialog.nreConfigurationPrompt.metaLabel"), true));
    legend.add(null, metaSpaceSize = new BLabel(String.valueOf(currentConfiguration.metaSpaceMemoryPool.getCurrentSize())));
    legend.add(null, new BLabel("MB"));

    legend.add(null, new BRect(BRectGeom.make(0d, 0d, 15d, 15d), BColor.darkGrey.toBrush(), BColor.black.toBrush(), BPen.make(1d)));
    legend.add(null, LabelUtil.makeLabel(LexiconText.make(TYPE, "PlatformAdministration.dialog.nreConfigurationPrompt.ramLabel"), true));
    legend.add(null, ramDiskSize = new BLabel(String.valueOf(currentConfiguration.ramDiskMemoryPool.getCurrentSize())));
    legend.add(null, new BLabel("MB"));

    legend.add(null, new BRect(BRectGeom.make(0d, 0d, 15d, 15d), BColor.grey.toBrush(), BColor.black.toBrush(), BPen.make(1d)));
    legend.add(null, LabelUtil.makeLabel(LexiconText.make(TYPE, "PlatformAdministration.dialog.nreConfigurationPrompt.codeLabel"), true));
    legend.add(null, codeCacheSize = new BLabel(String.valueOf(currentConfiguration.codeCacheMemoryPool.getCurrentSize())));
    legend.add(null, new BLabel("MB"));

    // One-column grid centred so the flow-laid legend sits in the middle of the dialog.
    BGridPane legendGrid = new BGridPane(1);
    legendGrid.setHalign(BHalign.center);
    legendGrid.add("legend_center", legend);

    // configure the visual slider
    ArrayList<Double> currentSizes = new ArrayList<Double>();
    // The three lists are filled in the same pool order, so index i refers to one pool in all of
    // them.
    ArrayList<Double> minimumSizes = new ArrayList<Double>();
    ArrayList<Double> maximumSizes = new ArrayList<Double>();

    if(nreConfigServletVersion >= 2)
    {
      currentSizes.add(Double.valueOf(currentConfiguration.systemMemoryPool.getCurrentSize()));
    }

    currentSizes.add(Double.valueOf(currentConfiguration.heapSpaceMemoryPool.getCurrentSize()));
    currentSizes.add(Double.valueOf(currentConfiguration.metaSpaceMemoryPool.getCurrentSize()));
    currentSizes.add(Double.valueOf(currentConfiguration.ramDiskMemoryPool.getCurrentSize()));
    currentSizes.add(Double.valueOf(currentConfiguration.codeCacheMemoryPool.getCurrentSize()));

    if(nreConfigServletVersion >= 2)
    {
      minimumSizes.add(Double.valueOf(currentConfiguration.systemMemoryPool.getMinimumSize()));
    }

    minimumSizes.add(Double.valueOf(currentConfiguration.heapSpaceMemoryPool.getMinimumSize()));
    minimumSizes.add(Double.valueOf(currentConfiguration.metaSpaceMemoryPool.getMinimumSize()));
    minimumSizes.add(Double.valueOf(currentConfiguration.ramDiskMemoryPool.getMinimumSize()));
    minimumSizes.add(Double.valueOf(currentConfiguration.codeCacheMemoryPool.getMinimumSize()));

    if(nreConfigServletVersion >= 2)
    {
      maximumSizes.add(Double.valueOf(currentConfiguration.systemMemoryPool.getMaximumSize()));
    }

    maximumSizes.add(Double.valueOf(currentConfiguration.heapSpaceMemoryPool.getMaximumSize()));
    maximumSizes.add(Double.valueOf(currentConfiguration.metaSpaceMemoryPool.getMaximumSize()));
    maximumSizes.add(Double.valueOf(currentConfiguration.ramDiskMemoryPool.getMaximumSize()));
    maximumSizes.add(Double.valueOf(currentConfiguration.codeCacheMemoryPool.getMaximumSize()));

    // Copied into primitive arrays for the BMultiSlider constructor; with version 2 or later each
    // array has 5 entries, otherwise 4.
    double[] currentSizesArray = new double[currentSizes.size()];
    double[] minimumSizesArray = new double[minimumSizes.size()];
    double[] maximumSizesArray = new double[maximumSizes.size()];

    for(int i = 0; i < currentSizes.size(); i++)
    {
      currentSizesArray[i] = currentSizes.get(i).doubleValue();
    }

    for(int i = 0; i < minimumSizes.size(); i++)
    {
      minimumSizesArray[i] = minimumSizes.get(i).doubleValue();
    }

    for(int i = 0; i < maximumSizes.size(); i++)
    {
      maximumSizesArray[i] = maximumSizes.get(i).doubleValue();
    }

    // Slider spans 0 to totalMemoryPool and starts at the fetched current sizes, with minimum and
    // maximum arrays given per thumb.
    memoryPoolSlider = new BMultiSlider(0d, currentConfiguration.totalMemoryPool, 1d, currentSizesArray, minimumSizesArray, maximumSizesArray);

    memoryPoolSlider.setOrientation(BOrientation.horizontal);
    // updateBar must run after both the bar and all size labels exist, since it reads the labels
    // to draw the initial sizes.
    memoryPoolBar = new BNreMemoryPoolBar(currentConfiguration.totalMemoryPool, currentConfiguration.version);
    updateBar();
    // Linked after the initial updateBar, so each later valuesModified event from the slider fires
    // handleSliderModified.
    this.linkTo(null, memoryPoolSlider, BMultiSlider.valuesModified, handleSliderModified);

    BGridPane visualPane = new BGridPane(1);
    visualPane.setColumnAlign(BHalign.fill);
    visualPane.add("legend", legendGrid);
    visualPane.add("visual", memoryPoolBar);
    visualPane.add("slider", memoryPoolSlider);

    // Header with a warning icon plus a title and description from the lexicon.
    setTop(new BWizardHeader(BImage.make("module://icons/x32/warning.png"),
      lex.getText("PlatformAdministration.dialog.nreConfigurationPrompt.header"),
      lex.getText("PlatformAdministration.dialog.nreConfigurationPrompt.description")));
    setCenter(new BBorderPane(descriptionPane));
    // Bottom area padded by 10 on three sides and 0 on the top.
    setBottom(new BBorderPane(visualPane, 0d, 10d, 10d, 10d));
    // Commands are created last because their constructors call updateEnabledState, which parses
    // the size labels and reads currentConfiguration; both must already be set or it would throw.
    resetCommand = new ResetCommand();
    saveCommand = new SaveCommand();
  }

////////////////////////////////////////////////////////////////
// Public Operations
////////////////////////////////////////////////////////////////

  public static BNreConfigurationPrompt prompt(BWidget owner, BDaemonSession daemonSession)
    throws ConnectException, AuthenticationException
  {
    // The configuration is fetched before any dialog opens, so connection or authentication errors
    // reach the caller with nothing shown.
    BNreConfigurationPrompt result = new BNreConfigurationPrompt(daemonSession);
    // Buttons are Reset, Save and Cancel; only a result of 1, the id SaveCommand gives to
    // DialogCommand, returns the prompt, and any other result yields null.
    if(1 == BCommandDialog.open(owner, lex.getText("PlatformAdministration.dialog.nreConfigurationPrompt.title"), result,
      new DialogCommand[]{result.resetCommand, result.saveCommand, DialogCommand.makeCancel(result)}, null,
      BInsets.make(0d, 10d, 10d, 10d), BInsets.make(0d, 0d, 0d, 0d)))
    {
      // The caller reads changesOccurred, ramDiskChangeOccurred and updateMessage from the
      // returned prompt.
      return result;
    }

    return null;
  }

////////////////////////////////////////////////////////////////
// Action Handlers
////////////////////////////////////////////////////////////////

  public void doHandleSliderModified(BMultiSliderEvent multiSliderEvent)
  {
    // changes have occurred, so enable the buttons
    resetCommand.setEnabled(true);
    // This enabling is provisional; both states are recomputed at the end from the new label
    // values.
    saveCommand.setEnabled(true);

    // update the labels
    double[] newMemoryValues = multiSliderEvent.getValues();

    // index walks the event values in slider order; with version 2, values [a,b,c,d,e] map
    // system=a, heap=b, meta=c, ramDisk=d, codeCache=e, and below 2 heap takes the first value.
    int index = 0;

    if(nreConfigServletVersion >= 2)
    {
      // The cast truncates the fraction, so 64.7 becomes 64; padLeft widens the text to at least
      // three characters, and every reader trims it before parsing.
      systemSize.setText(TextUtil.padLeft(Integer.valueOf((int) newMemoryValues[index++]).toString(), 3));
    }

    heapSpaceSize.setText(TextUtil.padLeft(Integer.valueOf((int) newMemoryValues[index++]).toString(), 3));
    metaSpaceSize.setText(TextUtil.padLeft(Integer.valueOf((int) newMemoryValues[index++]).toString(), 3));
    ramDiskSize.setText(TextUtil.padLeft(Integer.valueOf((int) newMemoryValues[index++]).toString(), 3));
    // Last pool, so the index is read without incrementing.
    codeCacheSize.setText(TextUtil.padLeft(Integer.valueOf((int) newMemoryValues[index]).toString(), 3));
    // Runs after the labels are updated because the bar takes its values from the label text.
    updateBar();

    // Overrides the unconditional enabling above; for example, dragging back to the fetched sizes
    // disables Save again.
    resetCommand.updateEnabledState();
    saveCommand.updateEnabledState();
  }

  // Uses the label text rather than slider values, so the labels stay the single source of the
  // displayed sizes; any non-integer text would throw NumberFormatException here.
  private void updateBar()
  {
    if(nreConfigServletVersion >= 2)
    {
      // Guarded because systemSize is never created below version 2.
      memoryPoolBar.setSystemValue(Integer.parseInt(systemSize.getText().trim()));
    }

    memoryPoolBar.setHeapValue(Integer.parseInt(heapSpaceSize.getText().trim()));
    memoryPoolBar.setMetaValue(Integer.parseInt(metaSpaceSize.getText().trim()));
    memoryPoolBar.setRAMValue(Integer.parseInt(ramDiskSize.getText().trim()));
    memoryPoolBar.setCodeValue(Integer.parseInt(codeCacheSize.getText().trim()));

    // Explicit repaint so the new segment sizes are drawn right away.
    memoryPoolBar.repaint();
  }

////////////////////////////////////////////////////////////////
// InnerClasses
////////////////////////////////////////////////////////////////

  /**
   * Represents the wrapping of an entity for current configuration data.
   *
   */
  private static class NreMemoryConfiguration
  {
    /**
     * Package-visible fields read directly by the enclosing prompt and commands.
     */
    NREMemoryPool heapSpaceMemoryPool;
    NREMemoryPool metaSpaceMemoryPool;
    NREMemoryPool codeCacheMemoryPool;
    NREMemoryPool ramDiskMemoryPool;
    /**
     * Remains null unless the version is 2 or later.
     */
    NREMemoryPool systemMemoryPool;
    /**
     * Used as the slider's upper bound and passed to the memory bar.
     */
    int totalMemoryPool;

    /**
     * The version field enables backward compatibility with older configuration responses.
     */
    int version;

    /**
     * Returns the memory configuration for this nre, retrieved through the daemon session.
     *
     * @return the configuration instance
     * @throws ConnectException If there is a problem with the connection to the server.
     * @throws AuthenticationException If the connection to the server is successfully spawned, but authentication
     * with the daemon fails.
     */
    static NreMemoryConfiguration getNreMemoryConfiguration(BDaemonSession session)
      throws ConnectException, AuthenticationException
    {
      NreMemoryConfiguration configuration = new NreMemoryConfiguration();

      // now parse out the response
      XElem nreMemoryConfigurationElem;

      try
      {
        // Sends GetNreMemoryMessage over the session and parses the response stream as an XML
        // document.
        nreMemoryConfigurationElem = XParser.make(session.getInputStream(GetNreMemoryMessage.getInstance())).parse();
      }
      catch(ConnectException | AuthenticationException e)
      {
        // Rethrown unchanged so the two checked exceptions reach prompt's caller; every other
        // failure is wrapped in the unchecked BajaRuntimeException below.
        throw e;
      }
      catch(Exception e)
      {
        throw new BajaRuntimeException("Failed to parse remote nre configuration (" + e + ")");
      }

      // Defaults to 1 before the read, so a missing or non-integer version attribute leaves the
      // response treated as version 1.
      configuration.version = 1;

      try
      {
        configuration.version = nreMemoryConfigurationElem.geti("version");
      }
      catch(Exception e)
      {
        // at this point, the version has already been defaulted to 1
      }

      // Not inside a try block, so a failure here propagates as geti reports it instead of being
      // wrapped like the pool errors.
      configuration.totalMemoryPool = nreMemoryConfigurationElem.geti("totalMemory");

      try
      {
        // The first missing or malformed pool element aborts parsing, and the catch below wraps
        // it.
        configuration.heapSpaceMemoryPool = parseMemoryPool("heapSpace", nreMemoryConfigurationElem, configuration.version);
        configuration.metaSpaceMemoryPool = parseMemoryPool("metaSpace", nreMemoryConfigurationElem, configuration.version);
        configuration.ramDiskMemoryPool = parseMemoryPool("ramDisk", nreMemoryConfigurationElem, configuration.version);
        configuration.codeCacheMemoryPool = parseMemoryPool("codeCache", nreMemoryConfigurationElem, configuration.version);

        // the system memory pool is only present from version 2 on
        if(configuration.version >= 2)
        {
          // The system element is only expected from version 2, matching the other version-2
          // branches.
          configuration.systemMemoryPool = parseMemoryPool("system", nreMemoryConfigurationElem, configuration.version);
        }
      }
      catch(Exception e)
      {
        throw new BajaRuntimeException("Failed to parse remote nre configuration sub-elements (" + e + ")");
      }

      return configuration;
    }

    private static NREMemoryPool parseMemoryPool(String poolName, XElem parentElement, int version) throws Exception
    {
      // elem yields null for an absent child, which is turned into an exception naming the pool.
      XElem subElem = parentElement.elem(poolName);

      if(subElem == null)
      {
        throw new Exception("Missing " + poolName + " element");
      }

      // Maximum keeps this fixed value unless the response is version 3 or later and supplies its
      // own.
      int maximumSize = 0xFFFF;

      // default, current and minimum are read for every version.
      int defaultSize = subElem.geti("default");
      int currentSize = subElem.geti("current");
      int minimumSize = subElem.geti("minimum");

      if(version >= 3)
      {
        maximumSize = subElem.geti("maximum");
      }

      // The pool is built from minimum, maximum and default, and the current size is applied
      // afterwards.
      NREMemoryPool toUpdate = new NREMemoryPool(minimumSize, maximumSize, defaultSize);
      toUpdate.setCurrentSize(currentSize);

      return toUpdate;
    }
  }

  /**
   * ResetCommand is responsible for resetting all of the configuration settings
   * to their defaults. The button becomes enabled only if the settings differ from
   * the defaults. When reset is pressed, the defaults are returned to the labels
   * and memory pool.
   *
   */
  private class ResetCommand extends DialogCommand
  {
    /**
     * Id -1 differs from 1, so finishing with Reset never makes prompt return the instance.
     */
    public ResetCommand()
    {
      super(BNreConfigurationPrompt.this, -1, lex.
        getText("PlatformAdministration.dialog.nreConfigurationPrompt.reset"), null, null, null);
      // Initially enabled only when the fetched labels differ from the defaults.
      updateEnabledState();
    }

    @Override
    public CommandArtifact doInvoke()
    {
      try
      {
        // Labels are set to the defaults first so updateBar and both enabled checks below see the
        // reset values.
        if(nreConfigServletVersion >= 2)
        {
          systemSize.setText(TextUtil.padLeft(String.valueOf(currentConfiguration.systemMemoryPool.getDefaultSize()), 3));
        }

        heapSpaceSize.setText(TextUtil.padLeft(String.valueOf(currentConfiguration.heapSpaceMemoryPool.getDefaultSize()), 3));
        metaSpaceSize.setText(TextUtil.padLeft(String.valueOf(currentConfiguration.metaSpaceMemoryPool.getDefaultSize()), 3));
        ramDiskSize.setText(TextUtil.padLeft(String.valueOf(currentConfiguration.ramDiskMemoryPool.getDefaultSize()), 3));
        codeCacheSize.setText(TextUtil.padLeft(String.valueOf(currentConfiguration.codeCacheMemoryPool.getDefaultSize()), 3));

        // Thumb names follow count, so with version 2 system is thumb0 and heap thumb1, while
        // below 2 heap is thumb0, matching the order of the slider's arrays.
        BVector values = new BVector();

        int count = 0;

        if(nreConfigServletVersion >= 2)
        {
          values.add("thumb" + count++, BDouble.make(currentConfiguration.systemMemoryPool.getDefaultSize()));
        }

        values.add("thumb" + count++, BDouble.make(currentConfiguration.heapSpaceMemoryPool.getDefaultSize()));
        values.add("thumb" + count++, BDouble.make(currentConfiguration.metaSpaceMemoryPool.getDefaultSize()));
        values.add("thumb" + count++, BDouble.make(currentConfiguration.ramDiskMemoryPool.getDefaultSize()));
        // Final entry, so count is not incremented.
        values.add("thumb" + count, BDouble.make(currentConfiguration.codeCacheMemoryPool.getDefaultSize()));

        memoryPoolSlider.setThumbValues(values);
        memoryPoolSlider.repaint();

        // Redrawn from the labels that were just reset.
        updateBar();

        // After a reset the labels equal the defaults, so Reset disables itself, while Save stays
        // enabled if the defaults differ from the fetched current sizes.
        updateEnabledState();
        saveCommand.updateEnabledState();
      }
      catch(Throwable t)
      {
        // Errors are reported through CommandUtil.error instead of propagating; null is returned
        // in either case.
        CommandUtil.error(this, t);
      }
      return null;
    }

    public void updateEnabledState()
    {
      // Compares label values against defaults, whereas SaveCommand compares them against the
      // fetched current sizes.
      boolean nonDefault =
        currentConfiguration.heapSpaceMemoryPool.getDefaultSize() != Integer.parseInt(heapSpaceSize.getText().trim()) ||
          currentConfiguration.metaSpaceMemoryPool.getDefaultSize() != Integer.parseInt(metaSpaceSize.getText().trim()) ||
          currentConfiguration.ramDiskMemoryPool.getDefaultSize() != Integer.parseInt(ramDiskSize.getText().trim()) ||
          currentConfiguration.codeCacheMemoryPool.getDefaultSize() != Integer.parseInt(codeCacheSize.getText().trim());

      if(nreConfigServletVersion >= 2)
      {
        // The system pool joins the check only from version 2, where systemSize exists.
        nonDefault |= currentConfiguration.systemMemoryPool.getDefaultSize() != Integer.parseInt(systemSize.getText().trim());
      }

      setEnabled(nonDefault);
    }
  }

  /**
   * SaveCommand is responsible for saving or in this case reading in the new values.
   * The button becomes enabled only if changes have been made to the current settings.
   *
   */
  private class SaveCommand extends DialogCommand
  {
    public SaveCommand()
    {
      // Id 1 is the result prompt tests for before returning the instance.
      super(BNreConfigurationPrompt.this, 1,
        UiLexicon.bajaui().getText("commands.save.label"), null, null, null);
      updateEnabledState();
    }

    @Override
    public CommandArtifact doInvoke()
      throws Exception
    {
      try
      {
        // Values come from the labels, which hold the last slider or reset values.
        int heapSpaceValue = Integer.parseInt(heapSpaceSize.getText().trim());
        int metaSpaceValue = Integer.parseInt(metaSpaceSize.getText().trim());
        int ramDiskValue = Integer.parseInt(ramDiskSize.getText().trim());
        int codeCacheValue = Integer.parseInt(codeCacheSize.getText().trim());

        // Stays 0 below version 2 and is still passed to the update message.
        int systemValue = 0;

        if(nreConfigServletVersion >= 2)
        {
          systemValue = Integer.parseInt(systemSize.getText().trim());
        }

        // The result fields are set only when some value differs from the fetched current size;
        // otherwise they keep false, false and null.
        if(heapSpaceValue != currentConfiguration.heapSpaceMemoryPool.getCurrentSize() ||
          metaSpaceValue != currentConfiguration.metaSpaceMemoryPool.getCurrentSize() ||
          ramDiskValue != currentConfiguration.ramDiskMemoryPool.getCurrentSize() ||
          codeCacheValue != currentConfiguration.codeCacheMemoryPool.getCurrentSize() ||
          (nreConfigServletVersion >= 2 && systemValue != currentConfiguration.systemMemoryPool.getCurrentSize()))
        {
          changesOccurred = true;
          // Tracked separately from changesOccurred: true only when the ramDisk value itself
          // changed.
          ramDiskChangeOccurred = ramDiskValue != currentConfiguration.ramDiskMemoryPool.getCurrentSize();

          // When every value equals its default, the no-argument message is built even though
          // values differ from current; for example, resetting then saving takes this branch,
          // while one non-default pool sends all values with the version.
          if(heapSpaceValue == currentConfiguration.heapSpaceMemoryPool.getDefaultSize() &&
            metaSpaceValue == currentConfiguration.metaSpaceMemoryPool.getDefaultSize() &&
            ramDiskValue == currentConfiguration.ramDiskMemoryPool.getDefaultSize() &&
            codeCacheValue == currentConfiguration.codeCacheMemoryPool.getDefaultSize() &&
            (nreConfigServletVersion < 2 || systemValue == currentConfiguration.systemMemoryPool.getDefaultSize()))
          {
            updateMessage = new UpdateNreMemoryMessage();
          }
          else
          {
            updateMessage = new UpdateNreMemoryMessage(
              nreConfigServletVersion, heapSpaceValue, metaSpaceValue, ramDiskValue, codeCacheValue, systemValue);
          }
        }

        updateEnabledState();
        resetCommand.updateEnabledState();

      }
      catch(Throwable t)
      {
        CommandUtil.error(this, t);
      }
      // Runs after the try block, whether the values were recorded or an error was reported.
      super.doInvoke();
      return null;
    }

    public void updateEnabledState()
    {
      // Enabled only when some label differs from the fetched current size, not the default.
      boolean nonDefault =
        currentConfiguration.heapSpaceMemoryPool.getCurrentSize() != Integer.parseInt(heapSpaceSize.getText().trim()) ||
          currentConfiguration.metaSpaceMemoryPool.getCurrentSize() != Integer.parseInt(metaSpaceSize.getText().trim()) ||
          currentConfiguration.ramDiskMemoryPool.getCurrentSize() != Integer.parseInt(ramDiskSize.getText().trim()) ||
          currentConfiguration.codeCacheMemoryPool.getCurrentSize() != Integer.parseInt(codeCacheSize.getText().trim());

      if(nreConfigServletVersion >= 2)
      {
        nonDefault |= currentConfiguration.systemMemoryPool.getCurrentSize() != Integer.parseInt(systemSize.getText().trim());
      }

      setEnabled(nonDefault);
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private NreMemoryConfiguration currentConfiguration;
  // Size labels hold the chosen value in MB as integer text and are parsed by updateBar,
  // ResetCommand and SaveCommand.
  private BLabel heapSpaceSize;
  private BLabel metaSpaceSize;
  private BLabel codeCacheSize;
  private BLabel ramDiskSize;
  // Only created when the version is 2 or later.
  private BLabel systemSize;
  private ResetCommand resetCommand;
  private SaveCommand saveCommand;
  // Zero until the constructor copies the fetched version into it.
  private int nreConfigServletVersion = 0;

  private BMultiSlider memoryPoolSlider;
  // Redrawn by updateBar from the label values.
  private BNreMemoryPoolBar memoryPoolBar;

  // Public results for prompt's caller, written only by SaveCommand.doInvoke.
  public boolean changesOccurred = false;
  public boolean ramDiskChangeOccurred = false;
  // Null unless Save found at least one value that differs from the fetched current sizes.
  public UpdateNreMemoryMessage updateMessage = null;


////////////////////////////////////////////////////////////////
// Lexicon
////////////////////////////////////////////////////////////////

  private static Lexicon lex = Lexicon.make("platDaemon");
}
