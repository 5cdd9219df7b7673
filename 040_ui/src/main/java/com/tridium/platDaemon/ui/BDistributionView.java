/*
 * Shows a distribution's details, contained parts, dependencies and exclusions in one scrollable
 * Workbench view. The constructor takes optional unmeetable dependencies and failed exclusions
 * from the caller, indexes them, and builds the label ledger and three section grids once.
 * doLoadValue then refills every label and grid from the loaded distribution, using those indexes
 * to style problem entries as errors and to add asterisk-keyed footers. The open distribution is
 * kept in a field and closed when a different value is loaded or when the view is deactivated.
 */
package com.tridium.platDaemon.ui;

import com.tridium.install.BDependency;
import com.tridium.install.BVersion;
import com.tridium.install.InstallableFilter;
import com.tridium.install.PartSpec;
import com.tridium.install.SignedDistFilter;
import com.tridium.install.UnmeetableDependency;
import com.tridium.install.installable.BDistribution;
import com.tridium.install.installable.BDistributionFile;
import com.tridium.install.part.BNrePart;
import com.tridium.install.part.BPart;
import com.tridium.platform.daemon.DaemonFileUtil;
import com.tridium.sys.license.LicenseUtil;
import com.tridium.ui.theme.Theme;
import com.tridium.ui.theme.custom.nss.StyleUtils;
import com.tridium.ui.util.LabelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.UnaryOperator;

import javax.baja.gx.BImage;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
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

public class BDistributionView extends BWbView
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BDistributionView.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  ////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BDistributionView()
  {
      // Passing nulls leaves both lookup collections empty, so no dependency or exclusion is ever
      // highlighted.
      this(null, null);
  }

  ////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BDistributionView(UnmeetableDependency[] unmeetableDeps, Map<BDependency,
                           BPart> failedExclusions)
  {
      // Keyed by part spec so doLoadValue can match each of the distribution's dependencies by the
      // same key; a later entry with an equal part spec replaces an earlier one.
      if (unmeetableDeps != null)
          for (UnmeetableDependency unmeetableDep : unmeetableDeps)
              this.unmeetableDepByPartSpec.put(unmeetableDep.dependency.getPartSpec(), unmeetableDep);

      // Only the dependency keys are kept; the BPart values are never read by this view.
      if (failedExclusions != null)
          this.failedExclusionsList.addAll(failedExclusions.keySet());

      BGridPane outerGrid = new BGridPane(1);
      outerGrid.setStretchColumn(0);
      outerGrid.setColumnAlign(BHalign.fill);
      outerGrid.setValign(BValign.top);

      BGridPane ledger = new BGridPane(2);
      ledger.setStretchColumn(1);
      ledger.setValign(BValign.top);
      LabelUtil.addLabelWidgetPair(ledger, LexiconText.make(TYPE, "DistributionFileView.fileName"), fileNameLabel = new BLabel());
      LabelUtil.addLabelWidgetPair(ledger, LexiconText.make(TYPE, "DistributionFileView.fileSize"), fileSizeLabel = new BLabel());
      LabelUtil.addLabelWidgetPair(ledger, LexiconText.make(TYPE, "DistributionFileView.distName"), distNameLabel = new BLabel());
      LabelUtil.addLabelWidgetPair(ledger, LexiconText.make(TYPE, "DistributionFileView.desc"), descLabel = new BLabel());
      LabelUtil.addLabelWidgetPair(ledger, LexiconText.make(TYPE, "DistributionFileView.version"), versionLabel = new BLabel());
      LabelUtil.addLabelWidgetPair(ledger, LexiconText.make(TYPE, "DistributionFileView.releaseDate"), releaseDateLabel = new BLabel());
      outerGrid.add(null, ledger);

      outerGrid.add(null, new BBorderPane(partsGrid = new BGridPane(1), LabelUtil.makeLabel(LexiconText.make(TYPE, "DistributionFileView.partsHeader"), true)));
      partsGrid.setHalign(BHalign.left);

      outerGrid.add(null, new BBorderPane(depsGrid = new BGridPane(1), LabelUtil.makeLabel(LexiconText.make(TYPE, "DistributionFileView.depsHeader"), true)));
      depsGrid.setHalign(BHalign.left);

      outerGrid.add(null, new BBorderPane(exclGrid = new BGridPane(1), LabelUtil.makeLabel(LexiconText.make(TYPE, "DistributionFileView.exclHeader"), true)));
      exclGrid.setHalign(BHalign.left);

      notesLabel = new BLabel();
      notesLabel.setHalign(BHalign.left);

      // The whole layout is built once here, and the same scroll pane is reused as the content on
      // every load.
      this.topScroll = new BScrollPane(new BBorderPane(new BEdgePane(null, notesLabel, null, null, outerGrid), 4, 4, 4, 4));
      topScroll.setBorderPolicy(BScrollBarPolicy.asNeeded);
      topScroll.setViewportBackground(Theme.scrollPane().getControlBackground());
  }

  ////////////////////////////////////////////////////////////////
// Update the View
////////////////////////////////////////////////////////////////

  @Override
  protected void doLoadValue(BObject value, Context context) throws Exception
  {
      // Closes the previously loaded distribution before replacing it, ignoring close errors so
      // the load still proceeds; reloading the same object keeps it open.
      if (this.dist != null && this.dist != value)
      {
          try { this.dist.close(); } catch (Exception ignore) {}
          this.dist = null;
      }
      if (value instanceof BDistributionFile)
      {
          // A distribution file is opened into a distribution that this view later closes; any
          // other value is cast directly and throws ClassCastException if it is not a
          // BDistribution.
          this.dist = ((BDistributionFile)value).makeDistribution(false);
      }
      else
      {
          this.dist = (BDistribution)value;
      }

      fileNameLabel.setText(dist.getInstallableFileName());
      fileSizeLabel.setText(DaemonFileUtil.fileSize(dist.getInstallableFileSize()));
      distNameLabel.setText(dist.getInstallableName());
      descLabel.setText(dist.getDescription());
      versionLabel.setText(dist.getVersion().toString());

      Optional<Long> releaseDateLong = dist.getReleaseDate();
      if (releaseDateLong.isPresent())
          releaseDateLabel.setText(LicenseUtil.formatDate(releaseDateLong.get()));
      else
          releaseDateLabel.setText(LexiconText.make("platDaemon", "DistributionFileView.releaseDate.none").get(context, "none"));

      // Exclusions indexed by part spec so each dependency can be paired with an exclusion on the
      // same part.
      Map<PartSpec, BDependency> exclusionByPartSpec = new HashMap<>();
      for (BDependency excl : dist.getAllExclusions())
          exclusionByPartSpec.put(excl.getPartSpec(), excl);

      // Each grid is cleared before refilling so reloading does not pile up old rows.
      depsGrid.removeAll();
      // Visually indicate an unmeetable dependency
      UnaryOperator<BLabel> highlight = label -> {
          StyleUtils.addStyleClass(label, "error");
          return label;
      };
      // Dependency labels sorted by part name
      Map<String, BLabel> depLabels = new TreeMap<>();

      boolean anyUnmeetable = false;

      // List of each failed filter class present.
      ArrayList<Class<? extends InstallableFilter>> failedFilters = new ArrayList<>();
      // For each dependency, determine whether it is an exclusion dependency or a satisfied/unsatisfied dependency
      for (BDependency dep : dist.getAllDependencies())
      {
          UnmeetableDependency unmeetable = unmeetableDepByPartSpec.get(dep.getPartSpec());
          BDependency exclusion = exclusionByPartSpec.get(dep.getPartSpec());
          // An nre-core part with no exact exclusion falls back to one recorded under the wildcard
          // spec "nre-core-*" with the same part type spec.
          if (exclusion == null && dep.getPartType().equals(BNrePart.TYPE) && dep.getPartName().startsWith("nre-core"))
          {
              PartSpec patternPartSpec = new PartSpec("nre-core-*", dep.getPartTypeSpec());
              exclusion = exclusionByPartSpec.get(patternPartSpec);
          }
          // A matching exclusion is passed in the context as an "exclusion" facet so the
          // dependency's text can take it into account.
          Context depContext = exclusion == null ? context : new BasicContext(context, BFacets.make("exclusion", exclusion.encodeToString()));
          if (unmeetable == null)
          {
              StringBuilder dependencyText = new StringBuilder(dep.toString(depContext));
              depLabels.put(dep.getPartName(), new BLabel(BImage.make(BPart.getPartTypeIcon(dep.getPartType())), dependencyText.toString()));
          }
          // An unmeetable dependency has been found
          else
          {
              // Get the class of the filter that failed
              Class<? extends InstallableFilter> filterClass = null;
              // filterClass stays null when no filter is recorded, and null then forms its own
              // group in failedFilters.
              if (unmeetable.failedFilter != null) { filterClass = unmeetable.failedFilter.getClass(); }
              // Get the index of the filter class. A new unique one will automatically be added if it isn't found.
              int index = failedFilters.indexOf(filterClass);
              // The first time a filter class is seen it is appended, and its position sets the
              // marker count: the first class (index 0) gets "*", the second (index 1) gets "**".
              if (index < 0)
              {
                  failedFilters.add(filterClass);
                  index = failedFilters.indexOf(filterClass);
              }

              StringBuilder dependencyText = new StringBuilder(unmeetable.toString(depContext));
              // Add asterisks at the end of the text based on the filter's unique index
              for (int i = 0; i <= index; i++)
              {
                  dependencyText.append("*");
              }
              depLabels.put(dep.getPartName(), highlight.apply(new BLabel(BImage.make(BPart.getPartTypeIcon(dep.getPartType())), dependencyText.toString())));
              anyUnmeetable = true;
          }
      }
      // Labels are added only after the loop so the grid follows the TreeMap's sorted part-name
      // order.
      depLabels.values().forEach(label -> depsGrid.add(null, label));
      // If there are any unmeetable dependencies, add the appropriate footer(s).
      if (anyUnmeetable)
      {
          // Footers follow failedFilters order, so the prefix grows by one asterisk per entry and
          // matches the markers on the dependency labels. SignedDistFilter gets the
          // failed-signature text, and every other class, including null, gets the generic footer.
          StringBuilder prefix = new StringBuilder();
          // For each failed filter
          for (Class<? extends InstallableFilter> filter : failedFilters)
          {
              prefix.append("*");
              if (filter == (SignedDistFilter.class))
              {
                  depsGrid.add(null, highlight.apply(new BLabel(prefix + " " + getLexicon().getText("CommissioningWizard.dist.failedSignature"))));
              }
              else
              {
                  depsGrid.add(null, highlight.apply(new BLabel(prefix + " " + getLexicon().getText("DistributionView.unmeetable.footer"))));
              }
          }

      }
    

      exclGrid.removeAll();
      boolean platformExcluded = false;
      // For each given exclusion dependency
      for (BDependency exclusion : exclusionByPartSpec.values())
      {
          // Check if this exclusion is one of the failed exclusions
          if (failedExclusionsList.contains(exclusion))
          {
              platformExcluded = true;
              exclGrid.add(null, highlight.apply(new BLabel(BImage.make(BPart.getPartTypeIcon(exclusion.getPartType())), exclusion.toString() + "*")));
          }
          else
          {
              // For all other exclusion types, display the image and exclusion string.
              exclGrid.add(null, new BLabel(BImage.make(BPart.getPartTypeIcon(exclusion.getPartType())), exclusion.toString()));
          }
      }

      if (platformExcluded)
      {
          // A single footer is added, no matter how many exclusions failed.
          exclGrid.add(null, highlight.apply(new BLabel(getLexicon().getText("DistributionView.excl.footer"))));
      }
      partsGrid.removeAll();

      boolean hasParts = false;
      SlotCursor<Property> cursor = dist.getParts().getProperties();
      while (cursor.next())
      {
          // Each property of the parts container is assumed to be a BPart; the cast throws
          // otherwise.
          BPart part = (BPart)cursor.get();
          partsGrid.add(null, new BLabel(BImage.make(BPart.getPartTypeIcon(part.getType())), BVersion.formatNameVersion(part, context)));
          hasParts = true;
      }

    // The note is shown only when the distribution lists at least one part, and is cleared
    // otherwise so a previous note does not linger.
    if (hasParts)
      notesLabel.setText(getLexicon().getText("DistributionView.notInstallableMessage"));
    else
      notesLabel.setText("");

      setContent(topScroll);
  }

  @Override
  public void deactivated()
  {
      // With nothing open, the view only deactivates normally.
      if (this.dist == null) { super.deactivated(); return; }

      // Guard against re-entrant calls
      if (this.deactivating)
      {
          // A nested call made while super.deactivated() runs returns at once, leaving the close
          // to the outer call.
          return;
      }
      this.deactivating = true;
      super.deactivated();

      try
      {
          // dist is cleared only if close succeeds; if close throws, dist stays set and the flag
          // is still reset below.
          this.dist.close();
          this.dist = null;
      }
      catch (Exception ignore) {}
      this.deactivating = false;
  }

  ////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private       BDistribution   dist;         // Currently loaded dist

  /**
   * True only while deactivated() is running, to block re-entry.
   */
  private       boolean         deactivating = false;

  private       BLabel          fileNameLabel;
  private       BLabel          fileSizeLabel;
  private       BLabel          distNameLabel;
  private       BLabel          descLabel;
  private       BLabel          versionLabel;
  private       BGridPane       depsGrid;
  private       BGridPane       exclGrid;
  private       BGridPane       partsGrid;
  private       BScrollPane     topScroll;
  private       BLabel notesLabel;
  private       BLabel          releaseDateLabel;
  /**
   * Filled once by the constructor and read on every load.
   */
  private       Map<PartSpec, UnmeetableDependency> unmeetableDepByPartSpec = new HashMap<>();
  private       ArrayList<BDependency> failedExclusionsList = new ArrayList<>();
}
