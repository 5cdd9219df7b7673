/*
 * Shows a module file's name, size, description, version, release date, status and dependencies in
 * a scrollable Workbench view. The constructor builds the label ledger and the dependency grid
 * once. doLoadValue accepts a file, a module installable or a module part, resolves both the
 * installable and its module part from it, then fills the labels and rebuilds the dependency list.
 * The content pane is installed only on the first load and reused afterward.
 */
package com.tridium.platDaemon.ui;

import com.tridium.install.BDependency;
import com.tridium.install.installable.BModuleInstallable;
import com.tridium.install.part.BModulePart;
import com.tridium.install.part.BPart;
import com.tridium.platform.daemon.DaemonFileUtil;
import com.tridium.sys.license.LicenseUtil;
import com.tridium.ui.theme.Theme;
import com.tridium.ui.util.LabelUtil;

import java.util.Optional;

import javax.baja.file.BIFile;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BLabel;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BScrollBarPolicy;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.util.LexiconText;
import javax.baja.workbench.view.BWbView;

public class BModuleView extends BWbView
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BModuleView.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  ////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BModuleView()
  {
    BGridPane outerGrid = new BGridPane(1);
    outerGrid.setValign(BValign.top);
    outerGrid.setStretchColumn(0);
    outerGrid.setColumnAlign(BHalign.fill);

    BGridPane ledger = new BGridPane(2);
    ledger.setStretchColumn(1);
    // Leaves a 10-pixel gap between each caption and its value.
    ledger.setColumnGap(10);

    LabelUtil.addLabelWidgetPair(ledger, LexiconText.make(TYPE, "ModuleFileView.fileName"), fileNameLabel = new BLabel());
    LabelUtil.addLabelWidgetPair(ledger, LexiconText.make(TYPE, "ModuleFileView.fileSize"), fileSizeLabel = new BLabel());
    LabelUtil.addLabelWidgetPair(ledger, LexiconText.make(TYPE, "ModuleFileView.moduleName"), moduleNameLabel = new BLabel());
    LabelUtil.addLabelWidgetPair(ledger, LexiconText.make(TYPE, "ModuleFileView.desc"), descLabel = new BLabel());
    LabelUtil.addLabelWidgetPair(ledger, LexiconText.make(TYPE, "ModuleFileView.version"), versionLabel = new BLabel());
    LabelUtil.addLabelWidgetPair(ledger, LexiconText.make(TYPE, "ModuleFileView.releaseDate"), releaseDateLabel = new BLabel());
    LabelUtil.addLabelWidgetPair(ledger, LexiconText.make(TYPE, "ModuleFileView.status"), statusLabel = new BLabel());

    outerGrid.add(null, ledger);

    outerGrid.add(null, new BBorderPane(depsGrid = new BGridPane(1), LabelUtil.makeLabel(LexiconText.make(TYPE, "ModuleFileView.depsHeader"), true)));
    depsGrid.setHalign(BHalign.left);

    // Pads the layout by 10 pixels on every side inside the scroll pane.
    this.topScroll = new BScrollPane(new BBorderPane(new BEdgePane(null, null, null, null, outerGrid), 10, 10, 10, 10));
    topScroll.setBorderPolicy(BScrollBarPolicy.asNeeded);
    topScroll.setViewportBackground(Theme.scrollPane().getControlBackground());
  }

  ////////////////////////////////////////////////////////////////
// Update the View
////////////////////////////////////////////////////////////////

  protected void doLoadValue(BObject value, Context context) throws Exception
  {
    BModuleInstallable inst;
    BModulePart module;
    if (value instanceof BIFile)
    {
      // A file is wrapped in a new installable, and the module part is taken from it.
      inst = BModuleInstallable.make((BIFile)value, true, false);
      module = inst.getModulePart();
    }
    else if (value instanceof BModuleInstallable)
    {
      inst = (BModuleInstallable)value;
      // An existing installable is leased with Integer.MAX_VALUE before its contents are read.
      inst.lease(Integer.MAX_VALUE);
      module = inst.getModulePart();
    }
    else
    {
      // Any other value must be a BModulePart whose installable is a BModuleInstallable, or a cast
      // here throws ClassCastException.
      module = (BModulePart)value;
      inst = (BModuleInstallable)module.getInstallable();
      inst.lease(Integer.MAX_VALUE);
    }

    fileNameLabel.setText(inst.getInstallableFileName());
    fileSizeLabel.setText(DaemonFileUtil.fileSize(inst.getInstallableFileSize()));

    moduleNameLabel.setText(module.getPartName());
    descLabel.setText(module.getDescription());
    versionLabel.setText(module.getVersion().toString());
    statusLabel.setText(module.getStatus().toString(context));

    Optional<Long> releaseDateLong = module.getReleaseDate();
    if (releaseDateLong.isPresent())
    {
      releaseDateLabel.setText(LicenseUtil.formatDate(releaseDateLong.get()));
    }
    else
    {
      // Falls back to "none" when the platDaemon lexicon gives no text for the key.
      releaseDateLabel.setText(LexiconText.make("platDaemon", "ModuleFileView.releaseDate.none").get(context, "none"));
    }

    // Cleared before refilling so reloading does not add duplicate rows.
    depsGrid.removeAll();

    // Dependencies are listed in property order, unsorted, with an icon for each part type.
    SlotCursor<Property> cursor = module.getDependencies().getProperties();
    while (cursor.next())
    {
      BDependency dep = (BDependency)cursor.get();
      depsGrid.add(null, new BLabel(BImage.make(BPart.getPartTypeIcon(dep.getPartType())), dep.toString()));
    }

    // The scroll pane gets an inset border on the first load.
    if (topScroll.getParent() == null)
      setContent(new BBorderPane(topScroll, BBorder.inset, BInsets.DEFAULT));
  }

  ////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private BLabel          fileNameLabel;
  private BLabel          fileSizeLabel;
  private BLabel          moduleNameLabel;
  private BLabel          descLabel;
  private BLabel          versionLabel;
  private BLabel          statusLabel;
  private BLabel          releaseDateLabel;
  private BGridPane       depsGrid;
  private BScrollPane     topScroll;
}
