/*
 * Drives a JavaFX dialog that loads GOOSE publications from a chosen file into a
 * SubscriptionModel. It lets the user map data set elements onto the inputs of a selected logical
 * node by dragging rows from one tree table to another. init must run before Load, and before any
 * choice-box selection, because both use subModel and the choice items, which init creates.
 * Publications show as a four-level tree: IED, control block, data set, then data set elements.
 * Each choice rebuilds an input tree of ExtRef inputs and their data attributes. A drop writes a
 * mapping and marks the publication subscribed, OK commits pending changes and closes the stage,
 * and getContent hands the model out only when it reports itself accepted.
 */
package main.java.subscription;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import main.java.dataModel.AnyLN;
import main.java.dataModel.DataModelObject;
import main.java.dataModel.IED;
import main.java.dataModel.LDevice;
import main.java.dataModel.Private;
import main.java.utils.ErrorAlert;

public class SubscriptionController implements Initializable{
    
    /**
     * Shared store for the most recently used file path under ID_RECENT_FILE; read by initialize
     * and HandleBrowse, written by HandleBrowse and HandleOK.
     */
    private Preferences pref = Preferences.userRoot().node("eu.jpembedded.hedera");
    private String ID_RECENT_FILE = "RecentFile";
    /**
     * Null until a Load succeeds, so HandleOK uses it to tell whether anything was loaded; each
     * Load replaces it.
     */
    private SubscriptionInput input;
    /**
     * Received in init and passed unchanged to loadPublications on every Load.
     */
    private Private priv;
    
    @FXML
    private GridPane mainPane;
    @FXML
    private TextField filePathTextField;
    @FXML
    private TreeTableView<GoosePublicationNode> gooseTableTree;
    @FXML
    private TreeTableColumn<GoosePublicationNode, CheckBox> subscribeTableTreeColumn;
    @FXML
    private TreeTableColumn<GoosePublicationNode, String> descriptionTableTreeColumn;
    @FXML
    private TreeTableColumn<GoosePublicationNode, String> publicationTypeTableTreeColumn;
    @FXML
    private ChoiceBox<LNodeChoice> logicalNodeChoiceBox;
    @FXML
    private TreeTableView<InputNode> inputTableTree;
    @FXML
    private TreeTableColumn<InputNode, String> inputTableTreeColumn;
    @FXML
    private TreeTableColumn<InputNode, String> typeTableTreeColumn;
    @FXML
    private TreeTableColumn<InputNode, String> mappingTableTreeColumn;
    
    /**
     * Root whose LDevices fill the logical node choice box in init.
     */
    private IED iedParent;
    /**
     * Created anew in each init call; stays null until then, which the Load handler and the choice
     * listener rely on.
     */
    private SubscriptionModel subModel;
    
    /**
     * Handles click on the Browse button shown next to FileField in the mainPane
     */
    @FXML
    public void HandleBrowse() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Choose SCD file");
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("All files", "*.*");
        fileChooser.getExtensionFilters().addAll(extFilter);
        
        // Get, if file is valid, file last used by Hedera
        String path = pref.get(ID_RECENT_FILE, System.getProperty("user.home"));
        // Falls back to the home directory when the stored path is empty or no longer exists. With
        // nothing stored the default is the home path itself, so the dialog opens in its parent:
        // home /home/u opens /home.
        if (!path.isEmpty() && Files.exists(Paths.get(path))) {
            // Get the parent directory of the file - it will be an initial directory
            Path p = Paths.get(path);
            fileChooser.setInitialDirectory(new File(p.getParent().toString()));
        } else {
            fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
        }
        
        // Blocks until the user chooses; a cancelled dialog returns null and leaves the field and
        // preference untouched.
        File file = fileChooser.showOpenDialog(mainPane.getScene().getWindow());
        if(file != null) {
            filePathTextField.setText(file.getAbsolutePath());
            // Remembered at once, so the next Browse starts in this file's directory even if OK is
            // never pressed.
            pref.put(ID_RECENT_FILE, filePathTextField.getText());
        }
    }
    
    /**
     * Handles click on the Load button shown in the mainPane
     */
    @FXML
    public void HandleLoad() {
        String path = filePathTextField.getText();
        // The empty check comes first because Paths.get("") would resolve to the working directory
        // and pass the existence check.
        if(path.isEmpty()) {
            ErrorAlert alert = new ErrorAlert("File path cannot be empty.");
            alert.showAndWait();
        } else if(!Files.exists(Paths.get(path))){
            ErrorAlert alert = new ErrorAlert("Invalid file path.");
            alert.showAndWait();
        } else {
            File file = new File(path);
            input = new SubscriptionInput(file);
            // Must fill subModel before the tree is built, since createPublicationTreeItems reads
            // subModel.getPublications().
            subModel.loadPublications(input, priv);
            
            // A hidden root with a null value lets several IED items sit at the top level; the
            // cell factories would fail on its null value, which is why it is never shown.
            TreeItem<GoosePublicationNode> dummyRoot = new TreeItem<>(null);
            dummyRoot.setExpanded(true);
            createPublicationTreeItems(dummyRoot);
            gooseTableTree.setRoot(dummyRoot);
            gooseTableTree.setShowRoot(false);
        }
    }

    /**
     * Handles click on the OK button shown in the mainPane
     */
    @FXML
    public void HandleOK() {
        // Commits only when a file was loaded and the model reports pending changes; otherwise an
        // ErrorAlert retyped as INFORMATION tells the user nothing changed.
        if(null != input && subModel.hasSubscriptionsToChange()){
            pref.put(ID_RECENT_FILE, filePathTextField.getText());
            subModel.commit();
        } else {
            ErrorAlert alert = new ErrorAlert("No subscriptions were made.");
            alert.setAlertType(Alert.AlertType.INFORMATION);
            alert.showAndWait();
        }
        // The stage closes in both branches, so OK with no changes acts like Cancel after the
        // notice.
        Stage subStage = (Stage)mainPane.getScene().getWindow();
        subStage.close();
    }
    
    /**
     * Handles click on the Cancel button shown in the mainPane
     */
    @FXML
    public void HandleCancel() {
        Stage subStage = (Stage)mainPane.getScene().getWindow();
        subStage.close();
    }

    @FXML
    public void DragDetected(MouseEvent event) {
        TreeItem<GoosePublicationNode> item = gooseTableTree.getSelectionModel().getSelectedItem();
        // The drag source is taken from the current selection, not the row under the mouse.
        GoosePublicationNode node = null == item ? null : item.getValue();
        // Only data set elements (level 4) can be dragged. Other rows, and no selected row,
        // consume the event without starting a drag.
        if (null != node && node.getLevel() == 4) {
            // The string is only a marker for the drop target's hasString check. The dragged
            // element is read again from gooseTableTree's selection when the drop happens, never
            // from the dragboard.
            Dragboard db = gooseTableTree.startDragAndDrop(TransferMode.ANY);
            ClipboardContent cc = new ClipboardContent();
            cc.putString("kocyk");
            db.setContent(cc);
        }
        event.consume();
    }

    @FXML
    public void KeyPressed(KeyEvent event) {
        // Same removal rule as the context menu item: only a level-1 data attribute row loses its
        // mapping, and ExtRef rows at level 0 are ignored.
        if (KeyCode.DELETE.equals(event.getCode())) {
            TreeItem<InputNode> selectedNode = inputTableTree.getSelectionModel().getSelectedItem();
            if (null != selectedNode) {
                InputNode inputNode = selectedNode.getValue();
                if (1 == inputNode.getLevel()) {
                    inputNode.getData().getDa(inputNode.getItemIdx()).removeMapping();
                }
            }
        }
    }
    /**
     * Initialises JavaFX components shown in mainPane
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Defaults to empty here, unlike HandleBrowse, so a first run shows an empty field and
        // Load reports the missing path.
        String recent = pref.get(ID_RECENT_FILE, "");
        filePathTextField.setText(recent);
        // Keep the recent file path from being selected when the stage opens
        filePathTextField.deselect();
        
        // Set tree table tooltip
        Tooltip tooltip = new Tooltip();
        tooltip.setText("Drag&drop data set items to create mapping.");
        gooseTableTree.setTooltip(tooltip);

        // Initialise TreeTable columns
        subscribeTableTreeColumn.setCellValueFactory(new Callback<TreeTableColumn.CellDataFeatures<GoosePublicationNode, CheckBox>, ObservableValue<CheckBox>>() {
            @Override
            public ObservableValue<CheckBox> call(TreeTableColumn.CellDataFeatures<GoosePublicationNode, CheckBox> param) {
                // Only control block rows (level 2) get a checkbox. A new CheckBox is made each
                // time the factory runs and is bound two-way to the publication's subscribed
                // property, so ticking it and dropping a mapping share state; null leaves the cell
                // empty.
                if (param.getValue().getValue().hasCheckbox()) {
                    CheckBox checkBox = new CheckBox();
                    checkBox.selectedProperty().bindBidirectional(param.getValue().getValue().getPublication().isSubscribed());

                    return new SimpleObjectProperty<>(checkBox);
                } else {
                    return null;
                }
            }

        });
        
        descriptionTableTreeColumn.setCellValueFactory(param -> {
            // Text comes from GoosePublicationNode.getValue, which picks a label by tree level.
            return new SimpleStringProperty(param.getValue().getValue().getValue());
        });
        
        
        publicationTypeTableTreeColumn.setCellValueFactory(param -> {
            
            GoosePublicationNode gNode = param.getValue().getValue();
            // Only data set element rows show a type, and a null element type also leaves the cell
            // empty.
            if (gNode.getLevel() == 4) {
                DataSetElem dse = gNode.getPublication().getDataField(gNode.getItemIdx());
                String type = dse.getType();
                if (null != type) {
                    return new SimpleStringProperty(type);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        });
        
        inputTableTreeColumn.setCellValueFactory(param -> {
           // These input columns return the model's own observables, so later changes to name,
           // type or mapping refresh the cells; getMapping gives null for ExtRef rows, leaving
           // their mapping cell blank.
           return param.getValue().getValue().getName();
        });
        typeTableTreeColumn.setCellValueFactory(param -> {
           return param.getValue().getValue().getType();
        });
        mappingTableTreeColumn.setCellValueFactory(param -> {
           return param.getValue().getValue().getMapping();
        });
        
        logicalNodeChoiceBox.getSelectionModel().selectedItemProperty().addListener(
                (ObservableValue<? extends LNodeChoice> observable, LNodeChoice oldValue, LNodeChoice newValue) -> {
                    TreeItem<InputNode> dummyRoot = new TreeItem<>(null);
                    dummyRoot.setExpanded(true);
                    // Every selection change throws away the old input tree and builds a fresh one
                    // from subModel.getInputsFor for the new logical node.
                    createInputTreeItems(dummyRoot, subModel.getInputsFor(newValue));
                    inputTableTree.setRoot(dummyRoot);
                    inputTableTree.setShowRoot(false);
                });

        // Initialise input table context menu
        MenuItem removeMappingMenuItem = new MenuItem("Remove mapping");
        ContextMenu inputTableContextMenu = new ContextMenu(removeMappingMenuItem);
        // One shared menu item whose handler clears the mapping of the selected data attribute
        // row, matching the Delete key.
        removeMappingMenuItem.setOnAction(event -> {
            TreeItem<InputNode> selectedNode = inputTableTree.getSelectionModel().getSelectedItem();
            if (null != selectedNode) {
                InputNode inputNode = selectedNode.getValue();
                if (1 == inputNode.getLevel()) {
                    inputNode.getData().getDa(inputNode.getItemIdx()).removeMapping();
                }
            }
            event.consume();
        });
        // Rows accept dropped data set items and carry the context menu
        inputTableTree.setRowFactory(ttv -> {
            
            TreeTableRow<InputNode> row = new TreeTableRow<>();

            row.setOnDragOver(event -> {
                // A drop is offered only when a logical node is chosen, the drag began in
                // gooseTableTree with string content, the target row is a level-1 data attribute,
                // and the two types match or either is null.
                if (!logicalNodeChoiceBox.getSelectionModel().isEmpty()) {
                    if (event.getGestureSource() == gooseTableTree && event.getDragboard().hasString()) {
                        // Only data attribute rows (level 1) accept a drop. ExtRef rows and the
                        // empty rows below the last entry never do.
                        if (null != row.getItem() && 1 == row.getItem().getLevel()) {
                            TreeItem<GoosePublicationNode> selectedItem
                                    = gooseTableTree.getSelectionModel().getSelectedItem();
                            GoosePublicationNode gpn = selectedItem.getValue();
                            DataSetElem dse = gpn.getPublication().getDataField(gpn.getItemIdx());
                            InputNode inNode = row.getItem();
                            String dseType = dse.getType();
                            String inType = inNode.getType().getValue();
                            // Example: element type "X" over input type "Y" returns before
                            // accepting, so the row refuses the drop; with either type null it is
                            // accepted.
                            if (null != dseType && null != inType && !dseType.equals(inType)) {
                                return;
                            }
                            event.acceptTransferModes(TransferMode.ANY);
                        }
                    }
                }
                event.consume();
            });
            // The type test is repeated because the drop reads the selection again; on success the
            // mapping is written onto the target attribute and the publication is marked
            // subscribed.
            row.setOnDragDropped(event -> {
                TreeItem<GoosePublicationNode> selectedItem
                        = gooseTableTree.getSelectionModel().getSelectedItem();
                GoosePublicationNode gpn = selectedItem.getValue();
                GoosePublication goosePub = gpn.getPublication();
                DataSetElem dse = goosePub.getDataField(gpn.getItemIdx());
                InputNode inNode = row.getItem();
                String dseType = dse.getType();
                String inType = inNode.getType().getValue();
                if (null == dseType || null == inType || dseType.equals(inType)) {
                    inNode.getData()
                            .getDa(inNode.getItemIdx())
                            .setMapping(dse);
                    goosePub.setSubscribed(true);
                }
            });

            // The item's enabled state follows the tree's selected row, not necessarily the row
            // clicked. It is enabled only for a level-1 row whose mapping text is non-empty.
            row.setOnContextMenuRequested(event -> {
                boolean menuItemEnabled = false;
                TreeItem<InputNode> selectedNode = inputTableTree.getSelectionModel().getSelectedItem();
                if (null != selectedNode) {
                    InputNode inputNode = selectedNode.getValue();
                    menuItemEnabled = 
                            1 == inputNode.getLevel() && //selected node is DataAttribute and
                            !inputNode.getMapping().getValue().isEmpty();//has mapping
                }
                removeMappingMenuItem.setDisable(!menuItemEnabled);
            });
            // One context menu instance is shared by every row the factory creates.
            row.setContextMenu(inputTableContextMenu);
            return row;
        });

    }
    
    /**
     * Inits fields and binds iedParent with initialised content
     * @param iedParent root of the package containing data model
     */
    public void init(IED iedParent, Private priv) {
        this.iedParent = iedParent;
        this.priv = priv;
        subModel = new SubscriptionModel();   
        
        List<LDevice> ldevices = new ArrayList<>();
        
        // Walks the IED's descendants and keeps those whose element name is "LDevice", casting
        // them on that basis.
        List<DataModelObject> dmObjects = this.iedParent.getChildrenDeeper();
        for (DataModelObject dmObj : dmObjects) {
            if ("LDevice".equals(dmObj.getElementName())) {
                ldevices.add((LDevice) dmObj);
            }
        }
        // Adds one choice per LDevice and logical node pair, in device order and then in child
        // order; each init call appends to the existing items.
        for (LDevice ldev : ldevices) {
            for (AnyLN anyLN : ldev.getChildrenAnyLN()) {
                logicalNodeChoiceBox.getItems().add(new LNodeChoice(ldev, anyLN));
            }
        }
    }
    
    /**
     * Gets content editable in the SubscriptionController
     * @return content editable in the SubscriptionController
     */
    public SubscriptionModel getContent() {
        // Callers get null unless the model reports itself accepted.
        return subModel.isAccepted()? subModel : null;
    }

    private void createPublicationTreeItems(TreeItem<GoosePublicationNode> dummyRoot) {
        // Groups publications by parent IED name so each IED gets one top-level item, which holds
        // the first publication seen for that IED.
        Map<String, TreeItem<GoosePublicationNode>> iedNodes = new HashMap<>();

        for (GoosePublication goPub : subModel.getPublications()) {
            IED parentIed = goPub.getParentIed();
            TreeItem<GoosePublicationNode> iedTreeItem = iedNodes.get(parentIed.getName());
            if (iedTreeItem == null) {
                iedTreeItem = new TreeItem<>(new GoosePublicationNode(goPub, 1));
                iedNodes.put(parentIed.getName(), iedTreeItem);
                iedTreeItem.setExpanded(true);
                dummyRoot.getChildren().add(iedTreeItem);
            }
            // Each publication adds its own control block (level 2) and data set (level 3) item,
            // plus one level-4 item per data set index. Example: two publications of one IED with
            // 3 and 2 elements give 1 IED item, 2 control block items, 2 data set items and 5
            // element items.
            TreeItem<GoosePublicationNode> cbTreeItem = new TreeItem<>(new GoosePublicationNode(goPub, 2));
            iedTreeItem.getChildren().add(cbTreeItem);
            cbTreeItem.setExpanded(true);
            TreeItem<GoosePublicationNode> dsTreeItem = new TreeItem<>(new GoosePublicationNode(goPub, 3));
            cbTreeItem.getChildren().add(dsTreeItem);
            dsTreeItem.setExpanded(true);
            for (int i = 0; i < goPub.getDataSetSize(); i++) {
                TreeItem<GoosePublicationNode> dseTreeItem = new TreeItem<>(new GoosePublicationNode(goPub, 4, i));
                dsTreeItem.getChildren().add(dseTreeItem);
            }
        }
    }

    private void createInputTreeItems(TreeItem<InputNode> dummyRoot, List<ExtRefInput> inputs) {
        // Each ExtRef input becomes a level-0 item with index 0, and each of its data attributes
        // becomes a level-1 child carrying that attribute's index.
        for (ExtRefInput input : inputs) {
            TreeItem<InputNode> extRefInputNode = new TreeItem<>(new InputNode(input, 0, 0));
            extRefInputNode.setExpanded(true);
            dummyRoot.getChildren().add(extRefInputNode);
            for (int daIdx = 0; daIdx < input.getDaCount(); daIdx++) {
                TreeItem<InputNode> daNode = new TreeItem<>(new InputNode(input, 1, daIdx));
                extRefInputNode.getChildren().add(daNode);
            }
        }
    }

    /**
     * Row value for the input tree. Level 0 stands for a whole ExtRef input and level 1 for its
     * data attribute at itemIdx; each getter chooses its source by level.
     */
    private static class InputNode {

        private final ExtRefInput data;
        private final int level;
        private final int itemIdx;

        public InputNode(ExtRefInput data, int level, int idx) {
            this.data = data;
            this.level = level;
            this.itemIdx = idx;
        }

        public ObservableValue<String> getName() {
            if (0 == level) {
                return data.getName();
            } else {
                return data.getDa(itemIdx).getName();
            }
        }

        public ObservableValue<String> getType() {
            if (0 == level) {
                return data.getType();
            } else {
                return data.getDa(itemIdx).getType();
            }
        }

        public ObservableValue<String> getMapping() {
            if (0 == level) {
                return null;
            } else {
                return data.getDa(itemIdx).getMapping();
            }
        }

        public int getLevel() {
            return level;
        }

        public int getItemIdx() {
            return itemIdx;
        }

        public ExtRefInput getData() {
            return data;
        }
    }

    /**
     * Row value for the publication tree. branch holds the level 1–4 set in
     * createPublicationTreeItems, and itemIdx only matters at level 4, where it picks the data set
     * element.
     */
    private static class GoosePublicationNode {

        private final GoosePublication publication;
        private final int branch;
        private final int itemIdx;

        public GoosePublicationNode(GoosePublication goPub, int branch) {
            this.publication = goPub;
            this.branch = branch;
            this.itemIdx = 0;
        }

        public GoosePublicationNode(GoosePublication goPub, int branch, int itemIdx) {
            this.publication = goPub;
            this.branch = branch;
            this.itemIdx = itemIdx;
        }

        public boolean hasCheckbox() {
            // True only at control block level, which is the one level with a checkbox column
            // cell.
            return 2 == branch;
        }

        /**
         * Builds the label by level. Control block and data set names lose their first two
         * characters; a name shorter than two characters throws StringIndexOutOfBoundsException
         * and shows "-", while a name of exactly two becomes empty. Unknown levels fall through to
         * "".
         */
        public String getValue() {
            try {
                switch (branch) {
                    case 0:
                        return "";
                    case 1:
                        return "[IED]  " + publication.getParentIed().getName();
                    case 2:
                        return "[GO]   " + publication.getGseCommunication().getLdInst()
                                + "." +
                                publication.getGseCommunication().getCbName().substring(2);
                    case 3:
                        return "[DS]   " + publication.getDataSet().getName().substring(2);
                    case 4:
                        return "[FCDH] " + DataSetElem.stringify(publication.getDataField(itemIdx));
                }
            } catch (StringIndexOutOfBoundsException ex) {
                return "-";
            }
            return "";
        }

        public GoosePublication getPublication() {
            return publication;
        }

        public int getLevel() {
            return branch;
        }

        public int getItemIdx() {
            return itemIdx;
        }
    }
}
