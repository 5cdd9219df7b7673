/*
 * A Workbench view over a BLexiconTool that rewrites module jars holding no class files into new
 * module jars in a chosen folder. doLoadValue builds the destination field, version field,
 * selection button and table, and refills them from the tool's saved destination, version and
 * selected files; deactivated saves the two fields back to the tool. doSelectModules checks each
 * chosen jar and adds it to both the tool's selection and the table. doMigrateModule walks the
 * table rows and copies each source jar entry by entry through writeToDestinationZip, which
 * replaces META-INF/module.xml with the output of generateModuleXml.
 */
package com.tridium.devkit.ui.lexicon;

import com.tridium.platform.ui.util.BFileChooserDialog;
import com.tridium.sys.module.BModuleFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.file.IFileFilter;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraSlots;
import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.ModuleException;
import javax.baja.sys.ModuleNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.file.ExtFileFilter;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.DefaultTableModel;
import javax.baja.ui.table.DynamicTableModel;
import javax.baja.util.Lexicon;
import javax.baja.workbench.view.BWbView;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;
import javax.baja.xml.XWriter;

@NiagaraSlots (
  actions =
  {
    @NiagaraAction (name = "migrateModule", flags = 4)
  }
)
public class BLexiconModuleMigrator
  extends BWbView
{
  public static final Action migrateModule = newAction(4, null);

  public void migrateModule() { invoke(migrateModule, null, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLexiconModuleMigrator.class);
  
  protected void doLoadValue(BObject value, Context context)
  {
    // The loaded value must be a BLexiconTool; every handler below reads and writes its saved
    // migration state.
    this.tool = (BLexiconTool)value;

    //Module Destination
    BGridPane moduleDestinationPane = new BGridPane(3);
    // destinationFolder starts as the user home, so the field shows that path until a saved
    // destination replaces it below.
    String destination = destinationFolder == null? "" : destinationFolder.getAbsolutePath();
    moduleDestinationField = new BTextField(destination, 40, true);
    moduleDestinationPane.add(null, new BLabel(Lexicon.make("devkit").getText( "lexiconModuleMigrator.view.destination" )+": "));
    moduleDestinationPane.add(null, moduleDestinationField); 

    changeDestinationCommand = new Command(this, Lexicon.make("devkit").module, "commands.changeDestination")
    {
      public CommandArtifact doInvoke() { doChangeDestination(); return null; }
    };
    BButton changeDestinationButton = new BButton(changeDestinationCommand, true, true);
    moduleDestinationPane.add(null, changeDestinationButton);

    versionField = new BTextField("", 15, true);
    moduleDestinationPane.add(null, new BLabel(Lexicon.make("devkit").getText( "lexiconModuleMigrator.view.version" )+": "));
    moduleDestinationPane.add(null, versionField);

    selectModulesCommand = new Command(this, Lexicon.make("devkit").module , "commands.selectModuleMigrate") {
      public CommandArtifact doInvoke() { doSelectModules(); return null; }
    };
    BButton selectionButton = new BButton(selectModulesCommand, true, true);
    BFlowPane selectionPane = new BFlowPane();
    selectionPane.setAlign(BHalign.center);
    selectionPane.add(null, selectionButton);
    
    //Table
    String[] cols = { "", Lexicon.make("devkit").getText("lexiconModuleMigrator.source"), Lexicon.make("devkit").getText("lexiconModuleMigrator.path") };
    tableModel = new DefaultTableModel(cols);
    // The table shows all three model columns: an empty first column, the jar's file name and its
    // absolute path.
    table = new BTable(new DynamicTableModel(tableModel, new int[] { 0, 1, 2 }));
    table.setMultipleSelection(true);
    
    //Migrate
    migrateCommand = new Command(this, Lexicon.make("devkit").module, "commands.migrate") 
    {
      public CommandArtifact doInvoke() { doMigrateModule(); return null; }
    };
    BButton buildButton = new BButton(migrateCommand, true, true);
    BFlowPane buttonPane = new BFlowPane();
    buttonPane.setAlign(BHalign.center);
    buttonPane.add(null, buildButton);

    //Assemble
    BGridPane topPane = new BGridPane(1);
    topPane.setRowGap(30);
    topPane.setHalign(BHalign.left);
    topPane.add(null, moduleDestinationPane);
    topPane.add(null, selectionPane);

    BEdgePane mainPane = new BEdgePane();
    mainPane.setTop(new BBorderPane(topPane));
    mainPane.setCenter(table);
    mainPane.setBottom(new BBorderPane(buttonPane));

    // An empty or missing saved destination leaves the default folder in place; a non-empty one
    // replaces both the folder and the shown text.
    if (tool.migrateModuleDestination != null && tool.migrateModuleDestination.length() > 0)
    {
      destinationFolder = new File(tool.migrateModuleDestination);
      moduleDestinationField.setText(tool.migrateModuleDestination);
    }
    if (tool.migrateModuleVersion != null && tool.migrateModuleVersion.length() > 0)
      versionField.setText(tool.migrateModuleVersion);
    // The table model is created afresh on each load, so refilling it from tool.selectedFiles
    // restores the earlier selection without doubling rows.
    for(File source: tool.selectedFiles)
    {
      String[] row = new String[3];
      row[0] = "";
      row[1] = source.getName();
      row[2] = source.getAbsolutePath();
      tableModel.addRow(row);
    }

    setContent(mainPane);
  }
  
  public void doChangeDestination()
  {
    BIFile file;
    try
    {
      // The chooser opens in the current destination folder and accepts only directories.
      file = BFileChooserDialog.chooseFile(this, null,
        Lexicon.make("devkit").getText( "lexiconModuleMigrator.destinationChooser.browser.title" ),
        Lexicon.make("devkit").getText( "lexiconModuleMigrator.destinationChooser.browser.message" ),
        BFileSystem.INSTANCE.makeDir(BFileSystem.INSTANCE.localFileToPath(destinationFolder), null),
        IFileFilter.directory, IFileFilter.directory);
    }
    catch(IOException ioe)
    {
      BDialog.error(this, Lexicon.make("devkit").getText( "lexiconModuleMigrator.destinationChooser.error.io" ));
      return;
    }
    // A null result leaves the destination unchanged.
    if (file == null) return;

    FilePath fp = file.getFilePath();
    File destination = BFileSystem.INSTANCE.pathToLocalFile(fp);    

    // Migration writes into destinationFolder, which this chooser and the restore in doLoadValue
    // change. The text field displays it and is stored to tool by deactivated().
    destinationFolder = destination;
    moduleDestinationField.setText(destinationFolder.getAbsolutePath());
  }
  
  public void doSelectModules()
  {
    BIFile[] files;
    try
    {
      // The first selection opens in the modules folder under the Niagara home; later ones open in
      // the parent folder of the last added jar.
      if (tool.migrateModuleSourceFolder == null)
        tool.migrateModuleSourceFolder = new File(Sys.getNiagaraHome(), "modules");

      files = BFileChooserDialog.chooseFiles(this, null,
        Lexicon.make("devkit").getText( "lexiconModuleMigrator.moduleChooser.browser.title" ),
        Lexicon.make("devkit").getText( "lexiconModuleMigrator.moduleChooser.browser.message" ),
        BFileSystem.INSTANCE.makeDir(BFileSystem.INSTANCE.localFileToPath(tool.migrateModuleSourceFolder), null),
        MODULE_FILTER, MODULE_FILTER);
    }
    catch(IOException ioe)
    {
      BDialog.error(this, Lexicon.make("devkit").getText( "lexiconModuleMigrator.moduleChooser.error.io" ));
      return;
    }

    for (BIFile file : files)
    {
      // Any rejection inside this loop returns at once, so files accepted earlier in the same
      // selection stay added but updateTable is not reached.
      if (file == null) return;

      if (!(file instanceof BModuleFile))
      {
        String[] sa = { file.getFileName() };
        BDialog.error(this, Lexicon.make("devkit").getText( "lexiconModuleMigrator.moduleChooser.error.jar", sa ));
        return;
      }

      // The module name is the file name before ".jar", so "example-rt.jar" gives "example-rt".
      String moduleName = file.getFileName();
      int end = moduleName.indexOf(".jar");
      moduleName = moduleName.substring(0, end);

      FilePath fp = file.getFilePath();
      File source = BFileSystem.INSTANCE.pathToLocalFile(fp);
      // The clash check applies only to absolute paths with the file scheme; it rejects a jar
      // whose name already exists in the destination folder.
      if (fp.isAbsolute() && fp.getScheme().equalsIgnoreCase("file"))
      {
        File destination = new File(destinationFolder, moduleName + ".jar");
        if (destination.exists())
        {
          String[] sa = { destination.getName() };
          BDialog.error(this, Lexicon.make("devkit").getText( "lexiconModuleMigrator.destinationChooser.error.exists", sa ));
          return;
        }
      }

      // isExistingModuleValid shows its own error dialog, so this only stops processing.
      if (!isExistingModuleValid(file))
        return;

      if (tableModel == null)
      {
        BDialog.error(this, Lexicon.make("devkit").getText( "lexiconModuleMigrator.destinationChooser.error.table" ));
        return;
      }

      // Add the module to the table
      if (tool.selectedFiles.add(source))
      {
        String[] row = new String[3];
        row[0] = "";
        row[1] = source.getName();
        row[2] = source.getAbsolutePath();
        tableModel.addRow(row);
      }
      // Remembering the parent folder makes the next chooser open where this jar was found.
      tool.migrateModuleSourceFolder = new File(source.getParent());
    }
    tableModel.updateTable(true);
  }
  
  private void writeToDestinationZip(ZipOutputStream zos, ZipFile sourceModule, ZipEntry sourceEntry)
  {
    //Copy the entry into the destination module, regenerating module.xml
    try
    {
      // The module.xml match ignores case, and the rebuilt document is always stored under the
      // upper-case name with an XML declaration before it.
      if (sourceEntry.getName().equalsIgnoreCase("meta-inf/module.xml"))
      {
        XElem moduleXml = generateModuleXml(sourceModule, sourceEntry);

        zos.putNextEntry(new ZipEntry("META-INF/module.xml"));
        final XWriter xwriter = new XWriter(zos);
        xwriter.write("<?xml version='1.0'?>\n");
        moduleXml.write(xwriter);
        xwriter.flush();
        zos.closeEntry();
      }
      else
      {
        // The manifest is renamed to upper case, but its bytes are copied unchanged like any other
        // entry.
        if (sourceEntry.getName().equalsIgnoreCase("meta-inf/manifest.mf")) // Rename manifest to uppercase
          zos.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        else
        {
          ZipEntry entry = new ZipEntry(sourceEntry);
          // Clearing the compressed size lets ZipOutputStream compute it as it writes, since a
          // size copied from the source entry need not match the new compression and would make
          // closeEntry fail.
          entry.setCompressedSize(-1);
          zos.putNextEntry(entry);
        }

        final InputStream in = sourceModule.getInputStream(sourceEntry);
        byte[] buffer = new byte[512];
        while (0 < in.available())
        {
          final int read = in.read(buffer);
          zos.write(buffer, 0, read);
        }
        in.close();
        zos.closeEntry();
      }

    }
    catch (Exception e)
    {
      // Wrapping in an unchecked exception lets this method run inside the stream forEach in
      // doMigrateModule; the wrapper's message is the cause's toString, so the error dialog there
      // gets non-empty text.
      throw new RuntimeException(e);
    }
  }
  
  private XElem generateModuleXml(ZipFile moduleJar, ZipEntry zipEntry)
    throws Exception
  {
    // A new module element is built instead of editing the parsed one, so only the attributes set
    // here and the dependencies, dirs, def and lexicons children reach the new jar.
    final XElem rootElem = new XElem("module");
    try (InputStream inputStream = moduleJar.getInputStream(zipEntry))
    {
      XParser parser = XParser.make(inputStream);
      final XElem manifest = parser.parse();

      rootElem.addAttr("name", manifest.attrValue(manifest.attrIndex("name")));
      // name, vendor, description and preferredSymbol come from the source module.xml;
      // bajaVersion, the nre, installable and autoload flags and the rt runtime profile are fixed
      // values for every migrated module.
      rootElem.addAttr("bajaVersion", "0");
      rootElem.addAttr("vendor", manifest.attrValue(manifest.attrIndex("vendor")));
      // A non-empty version field replaces the source vendorVersion for every module migrated in
      // this run; an empty field keeps each module's own value.
      String newVersion = versionField.getText();
      if (newVersion.length() > 0)
        rootElem.addAttr("vendorVersion", versionField.getText());
      else
        rootElem.addAttr("vendorVersion", manifest.attrValue(manifest.attrIndex("vendorVersion")));
      rootElem.addAttr("description", manifest.attrValue(manifest.attrIndex("description")));
      rootElem.addAttr("preferredSymbol", manifest.attrValue(manifest.attrIndex("preferredSymbol")));
      rootElem.addAttr("nre", "true");
      rootElem.addAttr("installable", "true");
      rootElem.addAttr("autoload", "true");
      // The build time and host are those of this migration run, not of the source module.
      rootElem.addAttr("buildMillis", String.valueOf(System.currentTimeMillis()));
      rootElem.addAttr("buildHost", Sys.getHostName());
      rootElem.addAttr("moduleName", manifest.attrValue(manifest.attrIndex("name")));
      rootElem.addAttr("runtimeProfile", "rt");
      // The dependencies element is copied, and a baja dependency is added when none of its
      // children is named baja.
      XElem dependencies = manifest.elem("dependencies");
      if (dependencies != null)
      {
        XElem dependElem = dependencies.copy();
        boolean bajaDependencyFound = false;
        //Ensure that baja module is part of dependencies
        for(XElem dependency : dependencies.elems())
        {
          // The name comparison ignores case, and children without a name attribute never count as
          // a baja dependency.
          if (dependency.attrIndex("name") >= 0 &&
              dependency.attrValue(dependency.attrIndex("name")).equalsIgnoreCase("baja"))
          {
            bajaDependencyFound = true;
            break;
          }
        }
        if (!bajaDependencyFound)
        {
          XElem bajaDependency = new XElem("dependency");
          bajaDependency.addAttr("name", "baja");
          bajaDependency.addAttr("vendor", "Tridium");
          bajaDependency.addAttr("vendorVersion", "4.0");
          dependElem.addContent(bajaDependency);
        }
        rootElem.addContent(dependElem);
      }
      else
      {
        // A source with no dependencies element gets one that holds only the baja dependency.
        XElem dependElem = new XElem("dependencies");
        XElem bajaDependency = new XElem("dependency");
        bajaDependency.addAttr("name", "baja");
        bajaDependency.addAttr("vendor", "Tridium");
        bajaDependency.addAttr("vendorVersion", "4.0");
        dependElem.addContent(bajaDependency);
        rootElem.addContent(dependElem);
      }
      XElem dirs = manifest.elem("dirs");
      if (dirs != null)
        rootElem.addContent(dirs.copy());
      XElem def = manifest.elem("def");
      if (def != null)
        rootElem.addContent(def.copy());
      XElem lexicons = manifest.elem("lexicons");
      if (lexicons != null)
        rootElem.addContent(lexicons.copy());
    }

    return rootElem;
  }

  private boolean isExistingModuleValid(BIFile moduleBIFile)
  {
    boolean valid = true;
    FilePath fp = moduleBIFile.getFilePath();
    File moduleFile = BFileSystem.INSTANCE.pathToLocalFile(fp);
    try (ZipFile moduleJar = new ZipFile(moduleFile))
    {
      // The upper-case entry name is tried first and the lower-case one second; a jar with neither
      // is rejected.
      ZipEntry zipEntry = moduleJar.getEntry("META-INF/module.xml");
      if (zipEntry == null)
        zipEntry = moduleJar.getEntry("meta-inf/module.xml");
      // This exception is caught by the general handler below, so a jar without module.xml gets
      // the contents error dialog.
      if (zipEntry == null)
        throw new BajaRuntimeException("Module does not include manifest.");

      XParser parser = XParser.make(moduleJar.getInputStream(zipEntry));
      // The parse result is discarded; parsing only checks that module.xml can be read as XML, and
      // a failure leads to the contents error.
      parser.parse();


      for (Enumeration<? extends ZipEntry> entries = moduleJar.entries(); entries.hasMoreElements(); )
      {
        ZipEntry entry = entries.nextElement();
        // Any entry ending in .class rejects the jar, so only modules without class files pass.
        if (entry.getName().endsWith(".class"))
        {
          BDialog.error(this, Lexicon.make("devkit").getText( "lexiconModuleBuilder.moduleChooser.error.class" ));
          return false;
        }
      }
    }
    catch (ModuleNotFoundException mnfe)
    {
      BDialog.error(this, Lexicon.make("devkit").getText( "lexiconModuleBuilder.moduleChooser.error.load" ));
      valid = false;
    }
    catch (ModuleException me)
    {
      BDialog.error(this, Lexicon.make("devkit").getText( "lexiconModuleBuilder.build.module.exception" ));
      valid = false;
    }
    catch (Exception e)
    {
      BDialog.error(this, Lexicon.make("devkit").getText( "lexiconModuleBuilder.moduleChooser.error.contents" ));
      valid = false;
    }
    return valid;
  }

  public void deactivated()
  {
    // Store off configuration data so it can be recovered later on.
    tool.migrateModuleDestination = moduleDestinationField.getText();
    // Saving both fields here lets doLoadValue restore the destination and version when the view
    // is loaded again.
    tool.migrateModuleVersion = versionField.getText();

    super.deactivated();
  }
  
  public void doMigrateModule()
  {
    // Rows are read from the table model, so only modules listed in the table are migrated.
    int rowCount = tableModel.getRowCount();
    for (int i = 0; i < rowCount; i++)
    {
      String moduleName = (String)tableModel.getValueAt(i,1);
      String modulePath = (String)tableModel.getValueAt(i,2);

      // doSave stays 0 when no file with the module's name exists yet, so that module is written
      // without asking.
      int doSave = 0;
      // The output file takes the source jar's file name, the same name that doSelectModules
      // checked for clashes.
      File file = new File(destinationFolder, moduleName);
      if (file.exists())
      {
        doSave = BDialog.confirm(this ,
          Lexicon.make("devkit").getText( "lexiconModuleBuilder.confirm.overwrite.title" ),
          Lexicon.make("devkit").getText( "lexiconModuleBuilder.confirm.overwrite.message" ),
          3 );
      }

      // Skip the module when overwriting was declined
      if (doSave == 2) continue;

      //Get source jar of old module and build new module
      try (ZipFile sourceFile = new ZipFile(modulePath))
      {
        // The output stream truncates any existing file of that name before the entries are copied
        // into it.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file)))
        {
          // An exception from any entry ends this module's copy and goes to the catch below; the
          // loop then continues with the next row.
          sourceFile.stream().forEach(sourceEntry -> writeToDestinationZip(zos, sourceFile, sourceEntry));
        }
      }
      catch(Exception e)
      {
        // The error dialog includes the exception message when there is one and uses a generic
        // text otherwise.
        if (e.getMessage() != null && e.getMessage().length() > 0)
        {
          String[] sa = { e.getMessage() };
          BDialog.error(this, Lexicon.make("devkit").getText( "lexiconModuleBuilder.build.errorMessage", sa ) );
        }
        else
        {
          BDialog.error(this, Lexicon.make("devkit").getText( "lexiconModuleBuilder.build.error" ) );
        }
      }
    }
    // The closing info dialog names the destination folder and is shown after the loop whether or
    // not any module raised an error.
    String[] sa = { destinationFolder.getAbsolutePath() };
    BDialog.info(this, Lexicon.make("devkit").getText( "lexiconModuleMigrator.build.success", sa));
  }
  
  BLexiconTool tool;
  // The user home is the default destination until the chooser or a saved destination replaces it.
  File destinationFolder = Sys.getNiagaraUserHome();
  Command changeDestinationCommand;
  Command selectModulesCommand;
  Command migrateCommand;
  BTable table;
  DefaultTableModel tableModel;
  
  BTextField moduleDestinationField;
  
  BTextField versionField;

  // These column indexes match the three columns the table model is built with in doLoadValue.
  public static final int MIG_EMPTY_COL = 0;
  public static final int MIG_SOURCE_COL = 1;
  public static final int MIG_PATH_COL = 2;
  public static final int MIG_COL_COUNT = 3;

  // This filter is passed to the module chooser as both of its filter arguments and matches the
  // jar extension.
  private static final IFileFilter MODULE_FILTER = new ExtFileFilter("Niagara Jar File", "jar");
}
