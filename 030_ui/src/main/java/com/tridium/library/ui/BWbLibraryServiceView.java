package com.tridium.library.ui;

import com.tridium.library.BLibraryCoordinates;
import com.tridium.library.BLibraryInsertInfo;
import com.tridium.platform.ui.util.BFileChooserDialog;
import com.tridium.ui.util.ValidatingTextController;
import com.tridium.workbench.service.BWbServiceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.file.IFileFilter;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.SyntaxException;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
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
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.text.BTextEditor;
import javax.baja.ui.text.TextModel;
import javax.baja.util.BNameList;
import javax.baja.workbench.view.BWbView;

/**
 * View for the workbench LibraryService.
 */
@NiagaraType(
  agent = @AgentOn(types = "library:WbLibraryService")
)
@NiagaraAction(
  name  = "editFilePath",
  flags = Flags.HIDDEN
)
public class BWbLibraryServiceView extends BWbView
{
//region Action
////////////////////////////////////////////////////////////////
// Action
////////////////////////////////////////////////////////////////
  
  public void editFilePath() { invoke(editFilePath, null, null); }
  /**
   * Hidden action, so it has no menu entry. Line 151 links it to the path field's textModified,
   * and the framework dispatches it to doEditFilePath.
   */
  public static final Action editFilePath = newAction(Flags.HIDDEN, null);
  
//endregion

//region Type
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbLibraryServiceView.class);
  
//endregion
  
//region Constructor
////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////
  
  @Override
  protected void doLoadValue(BObject value, Context cx)
  {
    // set the library service from the passed in bobject
    libraryService = (BWbLibraryService)value;
    
    // create top pane contents
    BFlowPane fileNamePane = new BFlowPane();
    fileNamePane.setVgap(10);
    filePathField = new BTextField("", 60, true); 
    fileNamePane.add(null, filePathField);
    selectFileCommand = new Command(this, BWbLibraryService.lex.getText("commands.selectFile"))
    {
      @Override
      public CommandArtifact doInvoke()
      {
        doSelectFile();
        return null;
      }
    }; 
    BButton selectModuleButton = new BButton(selectFileCommand, true, true);
    fileNamePane.add(null, selectModuleButton);
    groupField = new BTextField("", 40, true);
    artifactField = new BTextField("", 40, true);
    typeField = new BTextField("", 15, true);
    versionField = new BTextField("", 40, true);

    // Replacing the model is what hooks textFieldValidate into each edit of artifact and group.
    // Type and version have no such hook, so button state follows only these two fields.
    artifactField.setModel(new TextModel() {
      @Override
      protected void textModified()
      {
        textFieldValidate();
      }
    });

    groupField.setModel(new TextModel() {
      @Override
      protected void textModified()
      {
        textFieldValidate();
      }
    });

    /*
     * Enforce that the group and artifact fields are valid according to the provided
     * regular expressions. 
     */
    artifactField.setController(ValidatingTextController.make(updatedText -> updatedText.matches(artifactRegex)));
    // String.matches needs the whole text to match. So artifact accepts 0 to 64 word characters,
    // and group accepts word characters, hyphens, dots and underscores. Both let empty text
    // through, so emptiness is left to textFieldValidate.
    groupField.setController(ValidatingTextController.make(updatedText -> updatedText.matches(groupIdRegex)));
    
    // Two columns: every label must be followed by its field, or all later rows shift out of
    // pairing.
    BGridPane topPane = new BGridPane(2);
    topPane.setHalign(BHalign.left);
    topPane.add(null, new BLabel(BWbLibraryService.lex.getText("WbLibraryService.serviceView.file") + ": "));
    topPane.add(null, fileNamePane);
    topPane.add(null, new BLabel(BWbLibraryService.lex.getText("WbLibraryService.serviceView.group") + ": "));
    topPane.add(null, groupField);
    topPane.add(null, new BLabel(BWbLibraryService.lex.getText("WbLibraryService.serviceView.artifact") + ": "));
    topPane.add(null, artifactField);
    topPane.add(null, new BLabel(BWbLibraryService.lex.getText("WbLibraryService.serviceView.type") + ": "));
    topPane.add(null, typeField);
    topPane.add(null, new BLabel(BWbLibraryService.lex.getText("WbLibraryService.serviceView.version") + ": "));
    topPane.add(null, versionField);
    // Every change to the path text fires editFilePath. That re-derives the artifact, type, group
    // and metadata fields from the file name and overwrites what the user entered there.
    linkTo(filePathField, BTextEditor.textModified, editFilePath);
    
    metadataNameField = new BTextField("", 40, true);
    metadataValueField = new BTextField("", 40, true);
    searchPatternField = new BTextField("", 40, true);
    
    // Only metadata name and search pattern edits rerun searchFieldValidate; the metadata value
    // field does not affect the list button.
    metadataNameField.setModel(new TextModel() {
      @Override
      protected void textModified()
      {
        searchFieldValidate();
      }
    });

    searchPatternField.setModel(new TextModel() {
      @Override
      protected void textModified()
      {
        searchFieldValidate();
      }
    });


    topPane.add(null, new BLabel(BWbLibraryService.lex.getText("WbLibraryService.serviceView.metadataName") + ": "));
    topPane.add(null, metadataNameField);
    topPane.add(null, new BLabel(BWbLibraryService.lex.getText("WbLibraryService.serviceView.metadataValue") + ": "));
    topPane.add(null, metadataValueField);
    topPane.add(null, new BLabel(BWbLibraryService.lex.getText("WbLibraryService.serviceView.searchPattern") + ": "));
    topPane.add(null, searchPatternField);

    // create center pane controls
    resultsPane = new BTextEditorPane("", 8, 40, false);

    // create Commands and buttons for the bottom pane, which is a flow pane
    insertArtifactCommand = new Command(this, BWbLibraryService.lex.getText("commands.insertArtifact"))
    {
      @Override
      public CommandArtifact doInvoke()
      {
        doInsertArtifact();
        return null;
      }
    };
    listArtifactVersionsCommand = new Command(this, BWbLibraryService.lex.getText("commands.listVersions"))
    {
      @Override
      public CommandArtifact doInvoke()
      {
        doListArtifactVersions();
        return null;
      }
    };
    artifactExistsCommand = new Command(this, BWbLibraryService.lex.getText("commands.artifactExists"))
    {
      @Override
      public CommandArtifact doInvoke()
      {
        doArtifactExists();
        return null;
      }
    };
    resolveArtifactCommand = new Command(this, BWbLibraryService.lex.getText("commands.resolveArtifact"))
    {
      @Override
      public CommandArtifact doInvoke()
      {
        doResolveArtifact();
        return null;
      }
    };

    // create the bottom pane
    BFlowPane buttonPane = new BFlowPane();
    buttonPane.setVgap(10);
    buttonPane.setAlign(BHalign.center);
    
    insertArtifactButton = new BButton(insertArtifactCommand, true, true);
    // All four buttons start disabled, and only the validate methods enable them.
    insertArtifactButton.setEnabled(false);
    buttonPane.add(null, insertArtifactButton);
    
    artifactExistsButton = new BButton(artifactExistsCommand,true, true);
    artifactExistsButton.setEnabled(false);
    buttonPane.add(null, artifactExistsButton);
    
    resolveArtifactButton = new BButton(resolveArtifactCommand, true, true);
    resolveArtifactButton.setEnabled(false);
    buttonPane.add(null, resolveArtifactButton);
    
    listArtifactButton = new BButton(listArtifactVersionsCommand, true, true);
    listArtifactButton.setEnabled(false);
    buttonPane.add(null, listArtifactButton);
    
    // all three panes are in a edge pane
    BEdgePane mainPane = new BEdgePane();
    mainPane.setTop(new BBorderPane(topPane));
    mainPane.setCenter(resultsPane);
    mainPane.setBottom(new BBorderPane(buttonPane));
  
    // Set the view's content
    setContent(mainPane);
  }

  /**
   * Enables insert, exists and resolve when group and artifact are both non-empty. The list button
   * is disabled with them; otherwise searchFieldValidate decides it, as it also needs a metadata
   * name and a search pattern.
   */
  private void textFieldValidate()
  {
    String artifact = artifactField.getText();
    String group = groupField.getText();

    if (artifact.length() < 1 || group.length() < 1)
    {
      insertArtifactButton.setEnabled(false);
      artifactExistsButton.setEnabled(false);
      resolveArtifactButton.setEnabled(false);
      listArtifactButton.setEnabled(false);
    }
    else
    {
      insertArtifactButton.setEnabled(true);
      artifactExistsButton.setEnabled(true);
      resolveArtifactButton.setEnabled(true);
      searchFieldValidate();
    }
  }

  /**
   * Example: group "g", artifact "a", metadata name "n" and an empty search pattern leave the list
   * button disabled.
   */
  private void searchFieldValidate()
  {
    String artifact = artifactField.getText();
    String group = groupField.getText();
    String metaName = metadataNameField.getText();
    String search = searchPatternField.getText();

    if (artifact.length() < 1 || group.length() < 1 || metaName.length() < 1 || search.length() < 1)
    {
      listArtifactButton.setEnabled(false);
    }
    else
    {
      listArtifactButton.setEnabled(true);
    }
  }

  //endregion
  
  //region UI Commands
  ////////////////////////////////////////////////////////////////
  // UI Commands
  ////////////////////////////////////////////////////////////////
  
  /**
   * Invokes the file chooser and puts the ord of the selected file in the file path field.
   */
  public void doSelectFile()
  {
    BIFile file;
    try
    {
      // The chooser starts in the "templates" directory under the user home, and makeDir is called
      // on it first. An IOException there shows an error dialog and leaves the path field
      // untouched.
      File templates = new File(Sys.getNiagaraUserHome(), "templates");
      file = BFileChooserDialog.chooseFile(this, null, 
                                      BWbLibraryService.lex.getText("WbLibraryService.fileName.browser.title"), 
                                      BWbLibraryService.lex.getText("WbLibraryService.fileName.browser.message"),
                                      BFileSystem.INSTANCE.makeDir(BFileSystem.INSTANCE.localFileToPath(templates), null),
                                      IFileFilter.all, IFileFilter.all);
    }
    catch(IOException e1)
    {
      BDialog.error(this, BWbLibraryService.lex.getText("WbLibraryService.fileChooser.error.io"));
      return;
    }

    // if nothing was selected there is nothing for us to do
    if (file == null) return;
    
    // doInsertArtifact later resolves this session ord string. doEditFilePath then fills the other
    // fields from its file name.
    filePathField.setText(file.getOrdInSession().toString());
    doEditFilePath();
  }
  
  /**
   * Inserts the specified file as an artifact in the library.
   */
  public void doInsertArtifact()
  {
    BOrd fileOrd = BOrd.make(filePathField.getText());
    // The path text must be an ord that resolves to a file. A null result gets a prompt to choose
    // a template instead of an insert.
    BIFile templateFile = null;
    try
    {
      templateFile = (BIFile)fileOrd.resolve().get();
    }
    catch(Exception e)
    {
      // leave templateFile null so the prompt below is shown
    }
    
    if(templateFile == null)
    {
      resultsPane.setText(BWbLibraryService.lex.getText("WbLibraryService.resultsPane.selectTemplateFile"));
      return;
    }
    
    // Type and version are not validated while typing, so all four coordinates are checked for
    // emptiness here.
    if((groupField.getText().length() < 1) || (artifactField.getText().length() < 1) ||
         (typeField.getText().length() < 1) || (versionField.getText().length() < 1))
    {
      resultsPane.setText(BWbLibraryService.lex.getText("WbLibraryService.resultsPane.defineCoordinates"));
      return;
    }
    
    // validate the groupId before continuing 
    if(!groupField.getText().matches(groupFieldRegex))
    {
      // groupFieldRegex is stricter than the per-keystroke groupIdRegex. "a.b" and "a-b_c" pass;
      // ".a", "a.", "a..b" and empty text fail.
      resultsPane.setText(BWbLibraryService.lex.getText("WbLibraryService.serviceSpecView.groupFormatError"));
      return;
    }
    
    // determine if the artifact exists
    BLibraryCoordinates coordinates = BLibraryCoordinates.make(groupField.getText(), artifactField.getText(),
                                                               typeField.getText(), versionField.getText());
    BOrd artifactOrd = libraryService.resolveArtifact(coordinates);
    // Both null and BOrd.NULL mean the coordinates resolve to nothing. Any other ord means the
    // artifact already exists, and the insert is refused.
    if((artifactOrd != null) && (artifactOrd != BOrd.NULL))
    {
      resultsPane.setText(BWbLibraryService.lex.getText("WbLibraryService.resultsPane.artifactFound", 
        new Object[] { artifactOrd.toString(Context.NULL) }));
      return;
    }
    
    // we are safe to insert the artifact
    BLibraryInsertInfo insertInfo = makeInsertInfo();
    // The stored path comes from the resolved file's FilePath, not from the ord text in the field.
    insertInfo.setFilepath(templateFile.getFilePath().toString());
    
    libraryService.insertArtifact(insertInfo);
    resultsPane.setText(BWbLibraryService.lex.getText("WbLibraryService.resultsPane.artifactInserted",
      new Object[] { insertInfo.toString(null) }));
  }
  
  /**
   * List artifacts in the library using the specified metadata and search patterns.
   */
  public void doListArtifactVersions()
  {
    // The checks below cover only the search fields; group, artifact, type and version go into the
    // search as typed.
    BLibraryInsertInfo insertInfo = makeInsertInfo();
    
    if(metadataNameField.getText().length() == 0)
    {
      resultsPane.setText(BWbLibraryService.lex.getText("WbLibraryService.resultsPane.searchMetaNameEmpty"));
      return;
    }
    if(searchPatternField.getText().length() == 0)
    {
      resultsPane.setText(BWbLibraryService.lex.getText("WbLibraryService.resultsPane.searchPatternEmpty"));
      return;
    }

    ArrayList<String> metadataNameList = new ArrayList<String>();
    ArrayList<String> searchPatternList = new ArrayList<String>();
    
    metadataNameList.add(metadataNameField.getText());
    searchPatternList.add(searchPatternField.getText());

    // Each list holds exactly one entry here, so the array always has length 1.
    insertInfo.setMetadataNames(BNameList.make(metadataNameList.toArray(new String[1])));
    // This overwrites any metadata value copied in by makeInsertInfo, so the search matches
    // against the search pattern, not the metadata value field.
    insertInfo.setMetadataValues(BNameList.make(searchPatternList.toArray(new String[1])));

    // call the service's simpleSearch to return a vector of BLibraryCoordinates objects matching the search parameters
    BVector results = libraryService.simpleSearch(insertInfo);
    
    // the results are the properties of the returned vector
    Property[] propertiesArray = results.getPropertiesArray();
    
    if(propertiesArray.length > 0)
    {
      ArrayList<String> resultsArray = new ArrayList<>();
      for(int i = 0; i < propertiesArray.length; i++)
      {
        Property property = propertiesArray[i];
        BValue bValue = results.get(property);
        // Only BLibraryCoordinates children are listed and other values are skipped. If none
        // remain, the not-found message below is shown.
        if(bValue instanceof BLibraryCoordinates)
        {
          resultsArray.add(BWbLibraryService.lex.getText("WbLibraryService.resultsPane.artifactFound",
                                   new Object[] { bValue.toString() }));
        }
      }
      if(resultsArray.size() > 0)
      {
        StringBuilder sb = new StringBuilder();
        resultsArray.forEach(line -> sb.append(line).append('\n'));
        
        // put the results in the text pane and be done
        resultsPane.setText(sb.toString());
        return;
      }
    }
    
    resultsPane.setText(BWbLibraryService.lex.getText("WbLibraryService.resultsPane.artifactNotFound"));
  }
  
  /**
   * Makes a BLibraryInsertInfo from the current state of all of the textboxes.
   * @return an insert info bean
   */
  private BLibraryInsertInfo makeInsertInfo()
  {
    BLibraryInsertInfo insertInfo = new BLibraryInsertInfo();
    
    insertInfo.setGroupId(groupField.getText());
    insertInfo.setArtifactId(artifactField.getText());
    insertInfo.setPackaging(typeField.getText());
    insertInfo.setVersion(versionField.getText());
    
    ArrayList<String> metadataNameList = new ArrayList<String>();
    ArrayList<String> metadataValueList = new ArrayList<String>();
    
    // Metadata names and values are set only when their field has text. An empty field leaves the
    // bean's default in place.
    if(metadataNameField.getText().length() > 0)
    {
      metadataNameList.add(metadataNameField.getText());
      insertInfo.setMetadataNames(BNameList.make(metadataNameList.toArray(new String[1])));
    }
    if(metadataValueField.getText().length() > 0)
    {
      metadataValueList.add(metadataValueField.getText());
      insertInfo.setMetadataValues(BNameList.make(metadataValueList.toArray(new String[1])));
    }
    
    return insertInfo;
  }
  
  /**
   * See if the specified artifact exists in the library.
   */
  public void doArtifactExists()
  {
    BLibraryCoordinates coordinates = 
      BLibraryCoordinates.make(groupField.getText(), artifactField.getText(), typeField.getText(), versionField.getText());

    BBoolean exists = libraryService.artifactExists(coordinates);
    // Any result other than BBoolean.TRUE, including null, is reported as not existing.
    if(exists == BBoolean.TRUE)
    {
      resultsPane.setText(BWbLibraryService.lex.getText(
          "WbLibraryService.resultsPane.artifactExists", new Object[] { coordinates.toString() }));
    }
    else
    {
      resultsPane.setText(BWbLibraryService.lex.getText(
          "WbLibraryService.resultsPane.artifactNotExist", new Object[] { coordinates.toString() }));
    }
  }
  
  /**
   * Resolves the specified artifact and shows its Ord.
   */
  public void doResolveArtifact()
  {
    BLibraryCoordinates coordinates = 
      BLibraryCoordinates.make(groupField.getText(),artifactField.getText(),typeField.getText(),versionField.getText());

    BOrd artifactOrd = libraryService.resolveArtifact(coordinates);
    // Same rule as in doInsertArtifact: null and BOrd.NULL both count as not found.
    if((artifactOrd != null) && (artifactOrd != BOrd.NULL))
    {
      resultsPane.setText(BWbLibraryService.lex.getText("WbLibraryService.resultsPane.artifactFound",
          new Object[] { artifactOrd.toString(Context.NULL) }));
    }
    else
    {
      resultsPane.setText(BWbLibraryService.lex.getText("WbLibraryService.resultsPane.artifactNotFound",
          new Object[] { coordinates.toString() }));
    }
  }
  
  /**
   * This sets the artifactIds and round trip metadata (type, metadataName, metadataValue, searchPattern)
   * from the template file name. This will make the workflow from template file name to "insert" file name
   * much quicker.
   */
  public void doEditFilePath()
  {
    try
    {
      // set the artifactId based on the file name
      String fileName = getFileName(BOrd.make(filePathField.getText()));
      
      String fileExtension = getFileExtension(fileName);
      
      // The artifact is set from the base name before the spec lookup, so it keeps that value even
      // if no metadata entry matches.
      artifactField.setText(getFileBase(fileName));
      
      // the first step in getting round trip is to reconstitute the libraryServiceSpec
      // get a serviceManager and then get the spec from it
      BWbServiceManager serviceManager = BWbServiceManager.make();
      // The spec the service manager returns for this service must be a BWbLibraryServiceSpec.
      BWbLibraryServiceSpec libraryServiceSpec = (BWbLibraryServiceSpec)serviceManager.getSpec(libraryService);
      
      // pull off all of the BWbLibraryArtifactMetadata objects
      for(BWbLibraryArtifactMetadata artifactMetadata : libraryServiceSpec.getMetadataList().getChildren(BWbLibraryArtifactMetadata.class))
      {
        // Case-sensitive match on the whole extension; the first matching metadata entry wins and
        // later ones are ignored. Example: "boiler.ntpl" sets artifact "boiler" and takes group
        // and metadata from the entry whose type is "ntpl".
        if(artifactMetadata.getArtifactType().equals(fileExtension))
        {
          // get all of the values and set them if the type matched
          typeField.setText(artifactMetadata.getArtifactType());
          groupField.setText(artifactMetadata.getGroupId());
          metadataNameField.setText(artifactMetadata.getMetadataName());
          metadataValueField.setText(artifactMetadata.getMetadataValue());
          searchPatternField.setText(artifactMetadata.getSearchString());
          
          return;
        }
      }
      // if we get here (without hitting return) that means that we could not find the type in our metadata list
      // so just put the file extension in the type field and return
      typeField.setText(getFileExtension(fileName));
    }
    catch(IOException | SyntaxException e)
    {
      // Reached when the path text is not an ord ending in a file path. The fields already filled stay as
      // they are.
      resultsPane.setText(BWbLibraryService.lex.getText("WbLibraryService.resultsPane.selectTemplateFile"));
    }
  }
  
  private String getFileExtension(String fileName)
  {
    // A dot at index 0 counts as no extension. "a.b.c" gives "c", ".hidden" gives "", and "name."
    // gives "".
    if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
    {
      return fileName.substring(fileName.lastIndexOf(".") + 1);
    }
    else
    {
      return "";
    }
  }
  
  private String getFileBase(String fileName)
  {
    // Mirrors getFileExtension. "a.b.c" gives "a.b", ".hidden" and "name" come back whole, and
    // "name." gives "name".
    if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
    {
      return fileName.substring(0, fileName.lastIndexOf("."));
    }
    else
    {
      return fileName;
    }
  }
  
  private String getFileName(BOrd ord) throws IOException
  {
    OrdQuery[] queries = ord.parse();
    // The last query of the ord must be a file path, and the ord must have at least one query.
    // Parse errors surface as a SyntaxException, any other text as the IOException declared here.
    if(queries.length == 0 || !(queries[queries.length - 1] instanceof FilePath))
      throw new IOException(ord.toString());
    FilePath filePath = (FilePath)queries[queries.length - 1];
    return  filePath.getName();
  }
  //endregion
  
  //region Variable Declarations
  ////////////////////////////////////////////////////////////////
  // Private Variables
  ////////////////////////////////////////////////////////////////
  
  BWbLibraryService libraryService;   // service this view is presenting
  
  BTextField filePathField;           // the text field with the ord pointing to the selected file
  BTextField groupField;
  BTextField artifactField;
  BTextField typeField;
  BTextField versionField;
  /**
   * Supplies the metadata name both on insert and as the name searched by the list command.
   */
  BTextField metadataNameField;       
  BTextField metadataValueField;
  BTextField searchPatternField;
  
  BButton insertArtifactButton;
  BButton artifactExistsButton;
  BButton resolveArtifactButton;
  BButton listArtifactButton;
  
  BTextEditorPane resultsPane;
  
  // define the commands for the view
  Command selectFileCommand;
  Command insertArtifactCommand;
  Command listArtifactVersionsCommand;
  Command artifactExistsCommand;
  Command resolveArtifactCommand;

  /**
   * Defines whether or not the artifact value is valid.
   * For our purposes, an artifact value may be at most 64 word characters.
   */
  private String artifactRegex = "^\\w{0,64}";

  /**
   * Defines whether or not the group id is valid.
   * For our purposes, a group id may only be composed of 0 or more word characters, hyphens and dots.
   */
  private String groupIdRegex = "^[\\w\\-\\._]*$";

  /**
   * Defines whether or not the group was properly formatted.
   * For our purposes, a group in the form of 
   * group1 is acceptable
   * group1.group1_1 is acceptable
   * .group1 is not acceptable 
   */
  private String groupFieldRegex = "^[\\w\\-_](\\.?[\\w\\-_])*$";
  
  //the file for a template (extension must be "ntpl")
  private static final IFileFilter TEMPLATE_FILTER = new ExtFileFilter("Niagara Template File", "ntpl");
  //endregion
}
