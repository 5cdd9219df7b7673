package com.tridium.library.ui;

import com.tridium.ui.util.ValidatingTextController;
import com.tridium.workbench.service.BWbServiceManager;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.list.DefaultListModel;
import javax.baja.ui.list.ListController;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.text.TextModel;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.view.BWbView;

/**
 * View for the library service that edits the metadata list stored in the service's spec. Each
 * entry is keyed by its file extension.
 */
@NiagaraType
(
        /*
            - -- BEGIN AGENT ANNOTATION -- -
         */
        agent = @AgentOn(types = {"library:WbLibraryService"
            }
        )
        /*
            - -- END AGENT ANNOTATION -- -
         */
)
public class BWbLibraryServiceSpecView
        extends BWbView
{


    ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BWbLibraryServiceSpecView.class);

    ////////////////////////////////////////////////////////////////
// Model
////////////////////////////////////////////////////////////////

    protected void doLoadValue(BObject value, Context cx)
            throws Exception
    {
        // The list and its model are rebuilt on every load, so no state carries over from an
        // earlier value.
        listModel = new DefaultListModel();
        coordinatesList = new BList();
        coordinatesList.setModel(listModel);
        coordinatesList.setController(new LController());
        coordinatesList.setMultipleSelection(false);

        // The loaded value must be the library service. Its spec is found through the Workbench
        // service manager.
        libraryService = (BWbLibraryService)value;
        BWbServiceManager serviceManager = BWbServiceManager.make();
        BWbLibraryServiceSpec libraryServiceSpec = (BWbLibraryServiceSpec)serviceManager.getSpec(libraryService);
        // The list shows the spec's own child entries, so removals and replacements below operate
        // on the same objects.
        for (BWbLibraryArtifactMetadata artifactMetadata : libraryServiceSpec.getMetadataList().getChildren(BWbLibraryArtifactMetadata.class))
        {
            listModel.addItem(artifactMetadata);
        }

        // Delete command and button
        Command deleteCommand =
                new Command(this, lexicon.module, "commands.deleteMetadata")
                {public CommandArtifact doInvoke() { deleteMetadata(); return null; }};
        BButton deleteButton = new BButton(deleteCommand, true, true);

        // Save command and button
        Command saveCommand =
                new Command(this, lexicon.module, "commands.saveMetadata")
                {public CommandArtifact doInvoke() { saveMetadata(); return null; }};
        saveButton = new BButton(saveCommand, true, true);
        // Save stays disabled until both the extension and group fields hold text.
        saveButton.setEnabled(false);

        // Display vector items in the list view.
        BEdgePane listPane = new BEdgePane();
        listPane.setCenter(coordinatesList);
        BGridPane buttonBox = new BGridPane(1);
        buttonBox.setColumnAlign(BHalign.fill);
        buttonBox.add(null, deleteButton);
        listPane.setBottom(new BBorderPane(buttonBox));

        // Create fields for file extension, group id, metadata name, metadata value, search pattern.
        fileExtensionField = new BTextField("", 15, true);
        groupField = new BTextField("", 40, true);
        metadataNameField = new BTextField("", 40, true);
        metadataValueField = new BTextField("", 40, true);
        searchPatternField = new BTextField("", 40, true);

        // Assign textfield models that re-check the save button on every change.
        fileExtensionField.setModel(new TextModel() {
            // Only the extension and group fields affect whether save is enabled.
            protected void textModified()      {
                // Enable the save button only while the required fields have data.
                textFieldValidate();
            }
        });

        // Assign textfield models that re-check the save button on every change.
        groupField.setModel(new TextModel() {
            protected void textModified()      {
                // Enable the save button only while the required fields have data.
                textFieldValidate();
            }
        });

        // Edits that would not match the pattern are rejected as typed. The extension pattern
        // allows zero to 12 word characters, so the field can be emptied but a 13th character is
        // refused.
        fileExtensionField.setController(ValidatingTextController.make(updatedText -> updatedText.matches(extensionRegex)));
        // The typing pattern is looser than groupFieldRegex so partial input like "a." can be
        // entered. The stricter check happens on save.
        groupField.setController(ValidatingTextController.make(updatedText -> updatedText.matches(groupIdRegex)));

        BGridPane topPane = new BGridPane(2);
        topPane.setHalign(BHalign.left);
        topPane.setValign(BValign.top);
        topPane.add(null, new BLabel(BWbLibraryService.lex.getText("WbLibraryService.serviceSpecView.fileExtension") + ": "));
        topPane.add(null, fileExtensionField);
        topPane.add(null, new BLabel(BWbLibraryService.lex.getText("WbLibraryService.serviceView.group") + ": "));
        topPane.add(null, groupField);
        topPane.add(null, new BLabel(BWbLibraryService.lex.getText("WbLibraryService.serviceView.metadataName") + ": "));
        topPane.add(null, metadataNameField);
        topPane.add(null, new BLabel(BWbLibraryService.lex.getText("WbLibraryService.serviceView.metadataValue") + ": "));
        topPane.add(null, metadataValueField);
        topPane.add(null, new BLabel(BWbLibraryService.lex.getText("WbLibraryService.serviceView.searchPattern") + ": "));
        topPane.add(null, searchPatternField);

        BGridPane savePane = new BGridPane(1);
        savePane.add(null, saveButton);

        BEdgePane edgePane = new BEdgePane();
        edgePane.setLeft(new BBorderPane(listPane, BWbLibraryService.lex.getText("WbLibraryService.serviceSpecView.metadata")));
        edgePane.setCenter(new BBorderPane(topPane));
        edgePane.setBottom(new BBorderPane(savePane));

        // Layout: metadata list with its delete button on the left, edit fields in the center,
        // save button at the bottom.
        setContent(edgePane);
    }


    /**
     * Enable the save button only when both the file extension
     * and the group fields contain text.
     */
    private void textFieldValidate()
    {
        String extension = fileExtensionField.getText();
        String group = groupField.getText();

        // Extension and group are the required fields; name, value and search pattern may stay
        // empty.
        if ( (extension.length() < 1) || (group.length() < 1))
            saveButton.setEnabled(false);
        else
            saveButton.setEnabled(true);
    }

    /**
     * Check to see if an item in the list
     * has been selected.  If one has then
     * update the text fields with the
     * item data.
     */
    public void resetView()
    {
        try
        {
            enterBusy();
            // A negative index means nothing is selected, and the fields are then left untouched.
            int selection = coordinatesList.getSelection().getItem();
            if (selection < 0)
                return;

            fileExtensionField.setText("");
            groupField.setText("");
            metadataNameField.setText("");
            metadataValueField.setText("");
            searchPatternField.setText("");
            // The fields are cleared before loading, so a null entry leaves them blank.
            BWbLibraryArtifactMetadata selectedMetadata = (BWbLibraryArtifactMetadata)listModel.getItem(coordinatesList.getSelection().getItem());
            if (selectedMetadata.isNull())
                return;
            else
            {
                fileExtensionField.setText(selectedMetadata.getArtifactType());
                groupField.setText(selectedMetadata.getGroupId());
                metadataNameField.setText(selectedMetadata.getMetadataName());
                metadataValueField.setText(selectedMetadata.getMetadataValue());
                searchPatternField.setText(selectedMetadata.getSearchString());
                // Re-evaluates save, because setting text here may not pass through the same path
                // as typing.
                textFieldValidate();
            }

        }
        catch (Exception ignored)
        {
        }  // do nothing if selection is invalid
        finally
        {
            // Runs on the early returns too, so busy state is always exited.
            exitBusy();
        }
    }

    /**
     * Delete the selected artifact metadata item from the list and from the
     * service spec's metadata list, after confirmation.
     */
    public void deleteMetadata()
    {
        if (coordinatesList.getSelection().getItem() < 0)
            return;
        // Works only on the current selection.
        BWbLibraryArtifactMetadata selectedMetadata = (BWbLibraryArtifactMetadata)listModel.getItem(coordinatesList.getSelection().getItem());
        if (!selectedMetadata.isNull())
        {
            int confirm = BDialog.confirm(this,
                    BWbLibraryService.lex.getText("WbLibraryService.serviceSpecView.deleteTitle"),
                    BWbLibraryService.lex.getText("WbLibraryService.serviceSpecView.deleteText"));
            // 4 is the "yes" answer of the confirm dialog
            if (confirm == 4)
            {
                // Removes the entry from both the list model and the spec so the two stay in step.
                listModel.removeItem(selectedMetadata);
                BWbServiceManager serviceManager = BWbServiceManager.make();
                BWbLibraryServiceSpec libraryServiceSpec = (BWbLibraryServiceSpec)serviceManager.getSpec(libraryService);
                libraryServiceSpec.getMetadataList().remove(selectedMetadata);
                resetView();
            }
        }
    }

    /**
     * Save the current "active" set of text fields to the metadata list.  Note
     * that this call can either be modifying an existing entry (metadata file
     * extension already exists), or adding a metadata item that has not yet been
     * saved (new entry).
     */
    public void saveMetadata()
    {
        String extension = fileExtensionField.getText();
        String group = groupField.getText();
        String metaName = metadataNameField.getText();
        String metaValue = metadataValueField.getText();
        String searchPattern = searchPatternField.getText();

        // Repeats the enable rule, since save can also be reached through its command.
        if ( (extension.length() < 1) || (group.length() < 1))
        {
            BDialog.error(this, BWbLibraryService.lex.getText("WbLibraryService.serviceSpecView.textEntryEmpty"));
            return;
        }

        // Verify that the group string is formatted correctly.
        if (!group.matches(groupFieldRegex))
        {
            BDialog.error(this, BWbLibraryService.lex.getText("WbLibraryService.serviceSpecView.groupFormatError"));
            return;
        }

        BWbServiceManager serviceManager = BWbServiceManager.make();
        BWbLibraryServiceSpec libraryServiceSpec = (BWbLibraryServiceSpec)serviceManager.getSpec(libraryService);

        // Create metadata item.
        BWbLibraryArtifactMetadata metadata = new BWbLibraryArtifactMetadata();
        metadata.setArtifactType(extension);
        metadata.setGroupId(group);
        metadata.setMetadataName(metaName);
        metadata.setMetadataValue(metaValue);
        metadata.setSearchString(searchPattern);
        // Check to see if the entry exists already
        for (int i = 0; i < listModel.getItemCount(); i++)
        {
            BWbLibraryArtifactMetadata metadataEntry = (BWbLibraryArtifactMetadata)listModel.getItem(i);
            // Entries are matched by exact, case-sensitive extension. The first match is replaced
            // and no new entry is added.
            if (metadataEntry.getArtifactType().equals(extension))
            {
                // Item has been changed, update the item.
                listModel.setItem(i, metadata);
                // Since the item exists, update the matching entry in the service spec too.
                for (BWbLibraryArtifactMetadata artifactMetadata : libraryServiceSpec.getMetadataList().getChildren(BWbLibraryArtifactMetadata.class))
                {
                    if (artifactMetadata.getArtifactType().equals(extension))
                    {
                        // Replaces the slot named by the extension, which is the name given to it
                        // when it was added.
                        libraryServiceSpec.getMetadataList().set(extension, metadata);
                        break;
                    }
                }
                resetView();
                return;
            }
        }
        // Item did not exist, so it needs to be added to the list and service spec.
        listModel.addItem(metadata);
        // The extension becomes the slot name, which is how later saves locate and replace this
        // entry.
        libraryServiceSpec.getMetadataList().add(extension, metadata);
        resetView();
    }


    // Refreshes the edit fields whenever a list item is clicked.
    class LController extends ListController
    {
        protected void itemReleased(BMouseEvent event, int itemIndex)
        {
            // The base handler runs first so the selection already points at the released item
            // when resetView reads it.
            super.itemReleased(event, itemIndex);
            resetView();
        }
    }

    // Allows word characters and no more than 12 characters.
    private String extensionRegex = "^\\w{0,12}";

    // Any run of word characters, hyphens and dots; used only to filter typing.
    private String groupIdRegex = "^[\\w\\-\\._]*$";

    // Word characters and hyphens, with single periods between them.
    private String groupFieldRegex = "^[\\w\\-_](\\.?[\\w\\-_])*$";

    // These fields are all assigned in doLoadValue and are used only after a load.
    BWbLibraryService libraryService;
    DefaultListModel listModel;
    BList coordinatesList;

    BTextField fileExtensionField;
    BTextField groupField;
    BTextField metadataNameField;
    BTextField metadataValueField;
    BTextField searchPatternField;
    BButton saveButton;

    ////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

    static UiLexicon lexicon = new UiLexicon(BWbLibraryService.class);

}
