/*
 * Drives the main editor window for SCL files. FXML handlers open a file, either from a chooser or
 * by running the receive command, parse and validate it with SCLParser, and rebuild the
 * TreeTableView from the root of the SCLObject singleton. Edits go through each row's context menu
 * and the selected object's form. Every edit regenerates the XML text with generateOutputFile,
 * which feeds the highlighted read-only code view, and most edits also revalidate it. Shared state
 * is the parser, invalidElements (rows drawn bold), the two halves of the error panel, isEditable,
 * currentFilePath and openedFile, and user Preferences for folders and command settings. Send and
 * receive run external processes on worker threads and report back through Platform.runLater.
 */
package main.java.application;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.IntFunction;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.image.ImageView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import javax.xml.parsers.ParserConfigurationException;

import main.java.application.License.LicenseState;
import main.java.dataModel.DAI;
import main.java.dataModel.DOI;
import main.java.dataModel.DataModelObject;
import main.java.dataModel.DataSet;
import main.java.dataModel.FCDA;
import main.java.dataModel.IED;
import main.java.dataModel.LDevice;
import main.java.dataModel.LN;
import main.java.dataModel.LN0;
import main.java.dataModel.Private;
import main.java.dataModel.SCL;
import main.java.dataModel.SDI;
import main.java.dataModel.dataTypeTemplates.DataTypeTemplates;
import main.java.dataSetsCreator.DataSetCreator;
import main.java.newFileChoice.NewFileChoice;
import main.java.subscription.Subscription;
import main.java.subscription.SubscriptionModel;
import main.java.utils.ConfirmationDialog;
import main.java.utils.Constants;
import main.java.utils.ErrorAlert;

import org.fxmisc.flowless.VirtualizedScrollPane;
import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.LineNumberFactory;
import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class MainWindowController implements Initializable {

	/**
	 * Parser of the loaded file. It is null until New or Open succeeds, and generateOutputFile and
	 * SaveFile test exactly that to decide whether there is anything to write.
	 */
	private SCLParser parser;

	/**
	 * Per-user preferences that remember folders, command paths, arguments and the download toggle
	 * across sessions; the ID_ strings below are the keys read and written throughout this
	 * controller.
	 */
	private Preferences pref = Preferences.userRoot().node("eu.jpembedded.hedera");
	private String ID_RECENT_FOLDER = "RecentFolder";
	private String ID_RECENT_SENDCOMMAND = "RecentSendCommand";
	private String ID_RECENT_SENDARGUMENTS = "RecentSendArgument";
	private String ID_RECENT_RECVCOMMAND = "RecentRecvCommand";
	private String ID_RECENT_RECVARGUMENTS = "RecentRecvArgument";
	private String ID_RECENT_DIRECTORY = "RecentDirectory";
	private String ID_LICENSE_DIRECTORY = "RecentLicense";
	private String ID_DOWNLOAD_ENABLE = "DownloadEnable";
	
	/**
	 * Absolute path of the document on disk, or the literal "none" for a document created from a
	 * template. reloadFile, the export flow and the close handler compare against that sentinel.
	 */
	private String currentFilePath = "none";
	/**
	 * Set to false when the licence carries a manufacturer ID and the opened file's jpe:id is
	 * missing or fails the check. While false, forms, Insert entries and the editing actions of
	 * the context menu are disabled, and addManufacturerId leaves the file untouched.
	 */
	private boolean isEditable = true;
	/**
	 * Model objects of exact class LN0, LN, DOI, SDI or DAI whose getDttObject() returned null at
	 * the last check. The row factory styles these rows bold italic, and setIEDErrorMessage
	 * reports how many there are.
	 */
	private ArrayList<DataModelObject> invalidElements = new ArrayList<DataModelObject>();
	/**
	 * The error panel has two halves: this one holds validation output (type 1), otherMessage
	 * holds the model check (type 2). setErrorMessage replaces one half and redraws both, so
	 * updating one keeps the other.
	 */
	private String sclErrorMessage = "";
	private String otherErrorMessage = "";
	/**
	 * Target of a plain save. It is set after a successful open and after each successful write;
	 * while it is null, saveOutputFile asks for a location.
	 */
	private File openedFile = null;
	
    @FXML //  fx:id="resources"
    private ResourceBundle resources; // Value injected by FXMLLoader

    @FXML
    private GridPane mainAnchorPane;
    
    @FXML //  fx:id="elementFormGridPane"
    private GridPane elementFormGridPane;

    @FXML //  fx:id="location"
    private URL location; // Value injected by FXMLLoader

    @FXML //  fx:id="helpButton"
    private Button helpButton; // Value injected by FXMLLoader

    @FXML //  fx:id="newButton"
    private Button newButton; // Value injected by FXMLLoader

    @FXML //  fx:id="saveButton"
    private Button saveButton; // Value injected by FXMLLoader

    @FXML //  fx:id="openButton"
    private Button openButton; // Value injected by FXMLLoader

    @FXML //  fx:id="sendButton"
    private Button sendButton; // Value injected by FXMLLoader

    @FXML //  fx:id="exportButton"
    private Button exportButton; // Value injected by FXMLLoader

    @FXML //  fx:id="discardObjectButton"
    private Button discardObjectButton; // Value injected by FXMLLoader

    @FXML //  fx:id="saveObjectButton"
    private Button saveObjectButton; // Value injected by FXMLLoader

    @FXML //  fx:id="dataModelObjectLabel"
    private Label dataModelObjectLabel; // Value injected by FXMLLoader

    @FXML //  fx:id="dataModelTree"
    private TreeTableView<DataModelObject> dataModelTree; // Value injected by FXMLLoader

    @FXML //  fx:id="treeObjColumn"
    private TreeTableColumn<DataModelObject, String> treeObjColumn; // Value injected by FXMLLoader

    @FXML //  fx:id="sclTextArea"
    private TextArea sclTextArea; // Value injected by FXMLLoader

    @FXML //  fx:id="schemaErrorTextArea"
    private TextArea schemaErrorTextArea; // Value injected by FXMLLoader

    @FXML //  fx:id="errorImageView"
    private ImageView errorImageView; // Value injected by FXMLLoader

    @FXML
    private ScrollPane sclTextPane;
    
    @FXML //  fx:id="configurationsGridPane"
    private GridPane configurationsGridPane; // Value injected by FXMLLoader

    @FXML //  fx:id="mainWindowTabPane"
    private TabPane mainWindowTabPane; // Value injected by FXMLLoader

    @FXML //  fx:id="configurationNameTab"
    private Tab configurationNameTab; // Value injected by FXMLLoader

    @FXML //  fx:id="syntaxViewTab"
    private Tab syntaxViewTab; // Value injected by FXMLLoader

    @FXML //  fx:id="leftConfigurationLabel"
    private Label leftConfigurationLabel; // Value injected by FXMLLoader

    @FXML //  fx:id="directoryLabel"
    private Label directoryLabel; // Value injected by FXMLLoader
    
    @FXML //  fx:id="sendArgumentsLabel"
    private Label sendArgumentsLabel; // Value injected by FXMLLoader

    @FXML //  fx:id="directoryTextField"
    private TextField directoryTextField; // Value injected by FXMLLoader

    @FXML //  fx:id="sendDirectoryBrowseButton"
    private Button sendDirectoryBrowseButton; // Value injected by FXMLLoader

    @FXML //  fx:id="sendCommandLabel"
    private Label sendCommandLabel; // Value injected by FXMLLoader

    @FXML //  fx:id="sendCommandTextField"
    private TextField sendCommandTextField; // Value injected by FXMLLoader

    @FXML //  fx:id="sendLocationBrowseButton"
    private Button sendLocationBrowseButton; // Value injected by FXMLLoader

    @FXML //  fx:id="sendArgumentsTextArea"
    private TextArea sendArgumentsTextArea; // Value injected by FXMLLoader

    @FXML //  fx:id="recvCommandLabel"
    private Label recvCommandLabel; // Value injected by FXMLLoader

    @FXML //  fx:id="downloadCheckBox"
    private CheckBox downloadCheckBox; // Value injected by FXMLLoader

    @FXML //  fx:id="recvCommandTextField"
    private TextField recvCommandTextField; // Value injected by FXMLLoader

    @FXML //  fx:id="recvArgumentsLabel"
    private Label recvArgumentsLabel; // Value injected by FXMLLoader

    @FXML //  fx:id="recvLocationBrowseButton"
    private Button recvLocationBrowseButton; // Value injected by FXMLLoader

    @FXML //  fx:id="recvArgumentsTextArea"
    private TextArea recvArgumentsTextArea; // Value injected by FXMLLoader

    @FXML //  fx:id="fullCommandTextArea"
    private TextArea fullCommandTextArea; // Value injected by FXMLLoader

    @FXML //  fx:id="promptLabel"
    private Label promptLabel; // Value injected by FXMLLoader
    
    @FXML //  fx:id="licenseLocationTextField"
    private TextField licenseLocationTextField; // Value injected by FXMLLoader

    @FXML //  fx:id="licenseInfoTextArea"
    private TextArea licenseInfoTextArea; // Value injected by FXMLLoader

    @FXML //  fx:id="licenseParamTextArea"
    private TextArea licenseParamTextArea; // Value injected by FXMLLoader
    
    /**
     * Starts a new document from a template picked in NewFileChoice, once checkIfFileSaved has let
     * the user keep or drop pending changes. An empty template name means no choice was made, and
     * nothing changes. Unlike Open, the validation result is ignored, both error halves are
     * cleared (type 0), currentFilePath becomes "none" and the document is editable whatever the
     * licence says.
     */
    @FXML
    private void HandleNewButton(ActionEvent event) {
    	if(checkIfFileSaved()) {
    		//open dialog to choice template 
			String templateName = NewFileChoice.openWindow();
			File file = null;
			if(!templateName.isEmpty()) {
				file = new File(Constants.TEMPLATES_PATH + templateName);
			} 
			//parse selected file
			if(file != null) {
				try {
					// The model is a singleton, so it is cleared before the new parser runs. The
					// tree is built from its root only after parse and validate have returned.
					SCLObject.getInstance().clear();
					parser = new SCLParser(file);
					parser.parse();
					parser.validate();
					currentFilePath = "none";
					// The same root TreeItem is stored in SCLObject and set on the view;
					// addDataModelChild then mirrors every model child beneath it recursively.
					TreeItem<DataModelObject> treeRoot = new TreeItem<DataModelObject>(SCLObject.getInstance().getRoot());
					SCLObject.getInstance().setTreeRoot(treeRoot);
					dataModelTree.setRoot(treeRoot);
		            addDataModelChild(SCLObject.getInstance().getRoot(), treeRoot);
		            treeRoot.setExpanded(true);
		            Stage stage = (Stage) mainAnchorPane.getScene().getWindow();
		            stage.setTitle(Constants.getTitle() + " (new)" );
		            // The invalid list is emptied here but not rechecked, unlike Open, which calls
		            // checkCorrectnessIED after loading.
		            parser.setIEDElementsTypes();
		            isEditable = true;
		            invalidElements.clear();
		            setErrorMessage("", 0);
				} catch (SAXException | IOException | ParserConfigurationException e) {
					e.printStackTrace();
				}
			}
		}
    }

    /**
     * Loads a file picked in a FileChooser or, when the download box is ticked, the temp file
     * filled by executeRecvCommand, which is null when the download produced nothing. A parse
     * error with a position is shown, for example, as "Line number: 12, Column number: 5" followed
     * by the parser's message on the next line. Other failures show only the message. In both
     * cases the view keeps its old root, because it is replaced only after parsing succeeds.
     */
    @FXML
    private void HandleOpenButton(ActionEvent event) {
    	if(checkIfFileSaved()) {
    		File file = null;
    		
			if(!downloadCheckBox.isSelected()) {
				//choose file
				final FileChooser chooser = new FileChooser();
				chooser.setTitle("Select SCL file to open");
				ExtensionFilter sclFilter = new FileChooser.ExtensionFilter("SCL file", "*.icd", "*.cid", "*.scd");
				ExtensionFilter allFilesFilter = new FileChooser.ExtensionFilter("All files", "*.*");
				chooser.getExtensionFilters().addAll(sclFilter,allFilesFilter);
				// The remembered folder is used only while it still exists; otherwise the dialog
				// starts in the user's home directory.
				if(Files.exists(Paths.get(pref.get(ID_RECENT_FOLDER, System.getProperty("user.home"))))) {
		    		chooser.setInitialDirectory(new File(pref.get(ID_RECENT_FOLDER, System.getProperty("user.home"))));
		    	} else {
		    		chooser.setInitialDirectory(new File(System.getProperty("user.home")));
		    	}
		    	file = chooser.showOpenDialog(mainAnchorPane.getScene().getWindow());
			} else {
				file = executeRecvCommand();
			}		
			
			//parse selected file
			if(file != null) {
				try {
					// Stored before parsing, so the folder is remembered even if the file then
					// fails to parse.
					pref.put(ID_RECENT_FOLDER, file.getParent());
					SCLObject.getInstance().clear();
					parser = new SCLParser(file);
					parser.parse();
					// Whatever validate returns becomes the type 1 half of the error panel.
					setErrorMessage(parser.validate(), 1);
					TreeItem<DataModelObject> treeRoot = new TreeItem<DataModelObject>(SCLObject.getInstance().getRoot());
					SCLObject.getInstance().setTreeRoot(treeRoot);
					dataModelTree.setRoot(treeRoot);
		            addDataModelChild(SCLObject.getInstance().getRoot(), treeRoot);
		            treeRoot.setExpanded(true);
		            currentFilePath = file.getAbsolutePath();
		            parser.setIEDElementsTypes();
		            invalidElements.clear();
		           
		            // Marks each LN0, LN, DOI, SDI and DAI below every IED whose type link is
		            // null, then refreshes the type 2 message.
		            checkCorrectnessIED();
		            //check company ID
		            if(!License.getInstance().getManufacturerId().isEmpty()) {
		            	// With a licensed manufacturer ID, the file must carry a jpe:id element
		            	// whose first occurrence passes checkManufacturerID. A mismatch opens the
		            	// file read-only with an alert, and a missing element opens it read-only
		            	// without one. With no licensed ID, every file is editable.
		            	NodeList dtt = SCLObject.getInstance().getRoot().getElement().getElementsByTagName("jpe:id");
		            	if(dtt != null && dtt.getLength() > 0) {
		            		if(License.getInstance().checkManufacturerID(dtt.item(0).getTextContent())) {
		            			isEditable = true;
		            		} else {
		            			isEditable = false;
		            			new ErrorAlert("Wrong file ID. File is open in read-only mode.").showAndWait();
		            		}
		            	} else {
		            		isEditable = false;
		            	}
		            } else {
		            	isEditable = true;
		            }
		            
		            Stage stage = (Stage) mainAnchorPane.getScene().getWindow();
		            String title = Constants.getTitle() + " (" + file.getName() + ")";
		            if(!isEditable) {
		            	title += " read only" ;  
		            }
		            stage.setTitle(title);
		            
		            // In the demo licence state, LDevices over the LN limit are trimmed right
		            // after loading, before the user can edit or save.
		            if(License.getInstance().getState().equals(LicenseState.DEMO)) {
		            	removeLNAboveTheLimit();
		            }
		            // Set only after every step above has run, so a load that throws leaves the
		            // previous save target in place.
		            openedFile = file;
				} catch (SAXParseException e) {
		        	// Non-positive line or column numbers are left out. With no line number the
		        	// alert shows only the message, and a column is shown only together with a
		        	// line.
		        	String message = "";
                    if(e.getLineNumber() > 0) {
                        message = "Line number: " + e.getLineNumber(); 
                        if(e.getColumnNumber() > 0) {
                            message += ", Column number: " + e.getColumnNumber();
                        }
                        message += "\n";
                    }
                    message += e.getLocalizedMessage();
                    new ErrorAlert(message).showAndWait();
				} catch (SAXException | IOException | ParserConfigurationException e) {
					new ErrorAlert(e.getLocalizedMessage()).showAndWait();
				}
			}
		}
    }

    /**
     * Keeps the first four entries of each LDevice's getChildrenLN and deletes the rest from both
     * the DOM element and the model list. It then refreshes that subtree, and shows a single alert
     * if any LDevice was trimmed. The trigger tests getChildrenAnyLN, while the trimming works on
     * getChildrenLN.
     */
    private void removeLNAboveTheLimit() {
    	boolean error = false;
    	ArrayList<DataModelObject> lDevicesList = new ArrayList<>();
    	// findAllElementsWithGivenType fills lDevicesList; the exact-class test in the loop
    	// filters the collected objects again.
    	SCLParser.findAllElementsWithGivenType(SCLObject.getInstance().getRoot(), new LDevice(), lDevicesList);
    	for(DataModelObject lDevice : lDevicesList) {
    		if(lDevice.getClass().equals(LDevice.class) && ((LDevice)lDevice).getChildrenAnyLN().size() > 4) {
    			int childrenSize = ((LDevice)lDevice).getChildrenLN().size();
    			ArrayList<LN> toLeave = new ArrayList<LN>();
    			// DOM removals happen inside the loop, but the model list is rebuilt only
    			// afterwards, so indexes into getChildrenLN stay stable during the walk. For
    			// example, with six entries, indexes 0 to 3 are kept and 4 and 5 leave the XML.
    			for(int i = 0; i < childrenSize; i++) {
    				if(i < 4) {
    					toLeave.add(((LDevice)lDevice).getChildrenLN().get(i));
    				} else {
    					lDevice.getElement().removeChild(((LDevice)lDevice).getChildrenLN().get(i).getElement());
    				}
    			}
    			((LDevice)lDevice).getChildrenLN().clear();
    			((LDevice)lDevice).getChildrenLN().addAll(toLeave);
    			
    			SCLParser.refreshTreeView(lDevice);
    			error = true;
    		}
    	}
    	if(error) {
    		new ErrorAlert("The number of logical nodes instances is limited in demo version.").showAndWait();
    	}
	}

	/**
	 * Returns whether the file was written, so the close handler and checkIfFileSaved can stop
	 * when saving did not happen. The literal comparison holds, so saveAs is false and
	 * saveOutputFile reuses openedFile, prompting only when no file has been opened or saved yet.
	 */
	@FXML
    private boolean HandleSaveButton(ActionEvent event) {
    	boolean saveAs = true;
    	if("fnx".equals("fnx")) {
    		saveAs = false;
    	}
    	return SaveFile(saveAs);
    }
	
    /**
     * Writes the manufacturer code into the first jpe:id element below the root, or appends a new
     * jpe:id child to the root when there is none. It does nothing for read-only files or when the
     * licence has no manufacturer ID, so a file opened read-only is not re-stamped.
     */
    private void addManufacturerId() {
    	if(!License.getInstance().getManufacturerId().isEmpty() && isEditable) {
    		NodeList dtt = SCLObject.getInstance().getRoot().getElement().getElementsByTagName("jpe:id");
        	if(dtt != null && dtt.getLength() > 0) {
        		dtt.item(0).setTextContent(License.getInstance().generateManufacturerCode());
        	} else {
        		Element element1 = SCLParser.getDocument().createElement("jpe:id");
    			element1.setTextContent(License.getInstance().generateManufacturerCode());
    			SCLObject.getInstance().getRoot().getElement().appendChild(element1);
        	}
    	}
	}

	/**
	 * Regenerates and revalidates the output first, because the save decision then reads
	 * schemaErrorTextArea, which generateAndSaveFile has just refreshed. Any text there counts,
	 * including the type 2 message about invalid tree elements. With no text, or after the user
	 * confirms, cleanFile may prune unused types and saveOutputFile writes the file. Returns false
	 * when there is no parser, the user declines, or the write is cancelled or fails.
	 */
	private boolean SaveFile(boolean saveAs) {
		boolean saved = false;
		if(parser != null) {
			addManufacturerId();
			generateAndSaveFile(false);
			
			//ask for confirmation if errors occur
			if(schemaErrorTextArea.getText().isEmpty()) {
				cleanFile();
				saved = saveOutputFile(saveAs);
			} else {
				Optional<ButtonType> result = new ConfirmationDialog("Confirmation", "Some errors occur in output file. Save anyway?").showAndWait();
				if(result.isPresent() && result.get().getButtonData() == ButtonData.OK_DONE) {
					cleanFile();
					saved = saveOutputFile(saveAs);
				}
			}
		}
		return saved;
	}

    /**
     * Offers to delete the Data Type Templates entries that SCLParser reports as unused. Each one
     * is removed from the model, from the section's DOM element and from the tree. Afterwards the
     * output is regenerated, so the write that follows no longer contains them.
     */
    private void cleanFile() {
    	ArrayList<DataModelObject> unusedList = SCLParser.getUnusedDataTypeTemplatesElements();
		if(!unusedList.isEmpty()) {
			ConfirmationDialog dialog = new ConfirmationDialog("Confirmation", "There are some types in Data Type Templates section which are not used. Do you want to remove them now?");
			dialog.initializeYesNoDialog();
			Optional<ButtonType> cleanResult = dialog.showAndWait();
			if(cleanResult.isPresent() && cleanResult.get().getButtonData() == ButtonData.YES) {
				for(DataModelObject elem : unusedList) {
					((SCL) SCLObject.getInstance().getRoot()).getChildrenDataTypeTemplates().removeChild(elem);
					((SCL) SCLObject.getInstance().getRoot()).getChildrenDataTypeTemplates().getElement().removeChild(elem.getElement());
					SCLParser.refreshTreeView(((SCL) SCLObject.getInstance().getRoot()).getChildrenDataTypeTemplates());
				}
				generateAndSaveFile(false);
			}
		}
	}

    /**
     * Refused in the demo licence state. Otherwise the manufacturer code is stamped, the XML
     * regenerated, and executeCommand uploads it. generateOutputFile returns false when nothing is
     * loaded or serialisation gave null, which is reported as a missing file.
     */
    @FXML
    private void HandleSendButton(ActionEvent event) {
    	if(License.getInstance().getState().equals(LicenseState.DEMO)) {
    		new ErrorAlert("This function is not available in demo version.").showAndWait();
    	} else {
    		addManufacturerId();
        	if(generateOutputFile()) {
        		executeCommand();
    		} else {
    			new ErrorAlert("File is missing. Create a new file or load an existing one.").showAndWait();
    		}
    	}
    }

    /**
     * Uses the manual on disk at Constants.MANUAL_EXTRSC_FILE when it exists, and falls back to
     * the class-path copy below only when it is absent.
     */
    @FXML
    private void HandleHelpButton(ActionEvent event) {
    	File pdfFile = new File(Constants.MANUAL_EXTRSC_FILE);
    	if(!pdfFile.exists()) {
    		try (InputStream manualStream = getClass().getResourceAsStream("/resources/other/FNX61850_Manual.pdf")) {
				// Used only when the manual is not found on disk next to the application. It is
				// copied out of the class path, so the manual packed in a jar opens too.
				pdfFile = File.createTempFile("FNX61850_Manual", ".pdf");
				pdfFile.deleteOnExit();
				Files.copy(manualStream, pdfFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				System.out.println(e.toString());
			}
    	}

    	// Opened off the JavaFX thread: on Linux the desktop call waits for the GTK loop that this
    	// thread runs, and the window would hang.
    	File manual = pdfFile;
    	new Thread(() -> {
    		try {
    			Desktop.getDesktop().open(manual);
    		} catch (IOException e) {
    			System.out.println(e.toString());
    		}
    	}).start();
    }

    /**
     * The literal comparison holds, so Export acts as Save As: SaveFile(true) asks for a location
     * before writing.
     */
    @FXML
    private void HandleExportButton(ActionEvent event) {
    	if("fnx".equals("fnx")) {
    		SaveFile(true);
    	} else {
    		String droseraLocation = System.getProperty("user.dir") + "\\Drosera.jar";
        	if(License.getInstance().getState().equals(LicenseState.DEMO)) {
        		new ErrorAlert("This function is not available in demo version.").showAndWait();
        	} else if(!Files.exists(Paths.get(droseraLocation))) {
        		new ErrorAlert("Drosera is not available for current application version.").showAndWait();
        	} else {
        		File file = null;
        		if(generateOutputFile()) {
        			if(SCLObject.getInstance().isModified()) {
        				ConfirmationDialog dialog = new ConfirmationDialog("Export", "Changes are not saved. Do you want to save the file before export?");
    					dialog.initializeYesNoCancelDialog("Save", "Don't Save", "Cancel");
    					Optional<ButtonType> result = dialog.showAndWait();
    					if(result.isPresent()) {
    						if(result.get().getButtonData() == ButtonData.CANCEL_CLOSE) {
    							return;
    						} else if(result.get().getButtonData() == ButtonData.YES) {
    							if(currentFilePath.equals("none")) {
    								HandleSaveButton(null);
    								file = new File(currentFilePath);
    							} else {
    								saveCurrentFile();
    								file = new File(currentFilePath);
    							}
    						} else if(result.get().getButtonData() == ButtonData.NO) {
    							try {
									Path tmpFile = Files.createTempFile("", ".cid");
									tmpFile.toFile().deleteOnExit();
									file = tmpFile.toFile();
	    							Files.write(Paths.get(file.toString()), SCLObject.getInstance().getFileContent().getBytes(StandardCharsets.UTF_8));
								} catch (IOException e) {
									System.out.println(e.getMessage());
								}
    						}
    					}
        			} else if(currentFilePath.equals("none")) {
        				try {
							Path tmpFile = Files.createTempFile("", ".cid");
							tmpFile.toFile().deleteOnExit();
							file = tmpFile.toFile();
	        				Files.write(Paths.get(file.toString()), SCLObject.getInstance().getFileContent().getBytes(StandardCharsets.UTF_8));
						} catch (IOException e) {
							System.out.println(e.getMessage());
						}
        			} else {
            			file = new File(currentFilePath);
            		}
        			final ArrayList<String> jarArgs = new ArrayList<String>();
    				jarArgs.add(file.getAbsolutePath());
    				disableMainPane(true);
    				File tmpFile = file;
    				new Thread(() -> launchDrosera(droseraLocation, jarArgs, tmpFile)).start();
    			} else {
    				new ErrorAlert("File is missing. Create a new file or load an existing one.").showAndWait();
    			}
    			
    		}
    	}
    }
    
    /**
     * Runs "java -jar" with the given jar and the file path as arguments on the calling thread,
     * waits for it, and compares the file's modification time before and after. If the time
     * changed, it asks on the FX thread whether to reload. The finally block re-enables the main
     * pane through runLater, so the window is restored when the process fails, exits non-zero or
     * is interrupted.
     */
    private void launchDrosera(String jarFile, List<String> arguments, File fileToExecute) {
    	long lastModified = fileToExecute.lastModified();
    	List<String> jarAndArgs = new ArrayList<>();
        jarAndArgs.add(0, "java");
        jarAndArgs.add(1, "-jar");
        jarAndArgs.add(2, jarFile);
        jarAndArgs.addAll(arguments);
        Process proc;
		try {
			proc = Runtime.getRuntime().exec(jarAndArgs.toArray(new String[0]));
			final BufferedReader errors=new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			final BufferedReader input=new BufferedReader(new InputStreamReader(proc.getInputStream()));
			proc.waitFor();
			if(proc.exitValue() != 0) {
				throw new IOException("Failed to execure jar");
			} 
			
			// A changed timestamp is taken as the file having been edited by the launched program,
			// which triggers the reload question.
			if(lastModified != fileToExecute.lastModified()) {
				Platform.runLater(() -> {
					ConfirmationDialog dialog = new ConfirmationDialog("Reload file", "File was changed by other application. Do you want to reload it now?");
					dialog.initializeYesNoDialog();
					Optional<ButtonType> result = dialog.showAndWait();
					if(result.isPresent() && result.get().getButtonData() == ButtonData.YES) {
						reloadFile(fileToExecute);
					}
				});
			}
		} catch (IOException | InterruptedException e) {
			System.out.println(e.getMessage());
		} finally {
			Platform.runLater(() -> disableMainPane(false));
		}    	
	}
    
    /**
     * Shows the prompt label and greys out the whole main pane while an external tool runs;
     * calling it with false undoes both.
     */
    private void disableMainPane(boolean disabled) {
    	promptLabel.setVisible(disabled);
    	mainAnchorPane.setDisable(disabled);
    }
    
    /**
     * Re-parses a file and rebuilds the tree without changing currentFilePath or openedFile, so
     * later saves still target the original file. The validation result is not shown. When a real
     * path is set, the "(*" marker is removed from the title and the model is marked unmodified.
     * For a document still at "none", the marker is added once and the model is marked modified.
     */
    private void reloadFile(File file) {
    	//parse selected file
		if(file != null) {
			try {
				SCLObject.getInstance().clear();
				parser = new SCLParser(file);
				parser.parse();
				parser.validate();
				TreeItem<DataModelObject> treeRoot = new TreeItem<DataModelObject>(SCLObject.getInstance().getRoot());
				SCLObject.getInstance().setTreeRoot(treeRoot);
				dataModelTree.setRoot(treeRoot);
	            addDataModelChild(SCLObject.getInstance().getRoot(), treeRoot);
	            treeRoot.setExpanded(true);
	            if(!currentFilePath.equals("none")) {
	            	Stage stage = (Stage) mainAnchorPane.getScene().getWindow();
		            String title = stage.getTitle();
		            // Example: a title ending in "(*plant.cid)" becomes "(plant.cid)".
		            title = title.replace("(*", "(");
		            SCLObject.getInstance().setModified(false);
		            stage.setTitle(title);
	            } else {
	            	Stage stage = (Stage) mainAnchorPane.getScene().getWindow();
		            String title = stage.getTitle();
		            if(!title.contains("(*")) {
	                    title = title.replace("(", "(*");
	                }
		            SCLObject.getInstance().setModified(true);
		            stage.setTitle(title);
	            }
	            parser.setIEDElementsTypes();
			} catch (SAXParseException e) {
	        	String message = "";
                if(e.getLineNumber() > 0) {
                    message = "Line number: " + e.getLineNumber(); 
                    if(e.getColumnNumber() > 0) {
                        message += ", Column number: " + e.getColumnNumber();
                    }
                    message += "\n";
                }
                message += e.getLocalizedMessage();
                new ErrorAlert(message).showAndWait();
			} catch (SAXException | IOException | ParserConfigurationException e) {
				new ErrorAlert(e.getLocalizedMessage()).showAndWait();
			}
		}
	}

	/**
	 * Reverts the form to the selected object's current values through updateForm; the model is
	 * not changed.
	 */
	@FXML
    private void HandleDiscardObjectButton(ActionEvent event) {
    	DataModelObject dmObj = dataModelTree.getSelectionModel().getSelectedItem().getValue();
    	dmObj.updateForm();
    }

    /**
     * Commits the form to the selected object with updateObject, redraws the tree, regenerates and
     * revalidates the output, and adds the modified marker to the title. An object under an
     * LDevice gets its type link recomputed and is rechecked together with all its descendants. An
     * edit inside Data Type Templates can affect any instance, so every LN and LN0 is retyped and
     * the whole IED part rechecked.
     */
    @FXML
    private void HandleSaveObjectButton(ActionEvent event) {
    	if(dataModelTree.getSelectionModel().getSelectedItem() != null) {
    		DataModelObject dmObj = dataModelTree.getSelectionModel().getSelectedItem().getValue();
    		
	    	dmObj.updateObject();
	    	dataModelTree.refresh();
	    	dataModelObjectLabel.setText(dmObj.getTextValue());
	    	generateAndSaveFile(false);
    		SCLObject.getInstance().setModified(true);
            Stage stage = (Stage) mainAnchorPane.getScene().getWindow();
            String title = stage.getTitle();
            // The "(*" marker is inserted only once; the contains test stops a second edit from
            // producing "(**".
            if(!title.contains("(*")) {
                title = title.replace("(", "(*");
            }
            stage.setTitle(title);
	    	//check if is IED child or DTT child and update invalids arrylist and error message
	    	if(isIEDChild(dmObj)) {
	    		dmObj.setDttObject();
	    		checkCorrectnessElement(dmObj);
				for(DataModelObject elem : dmObj.getChildrenDeeper()) {
					checkCorrectnessElement(elem);
				}
				setIEDErrorMessage();
	    	} else if(isDTTChild(dmObj)) {
	    		resetAllElementsDTTObjects();
	    		checkCorrectnessIED();
	    	}
    	}
    }

    /**
     * Lets the user pick the upload executable. The dialog opens in the folder of the last
     * remembered command, and falls back to the home directory when that preference is empty or
     * its folder no longer exists. The chosen path is stored at once, and the text change triggers
     * updateCommand through the listener added in initialize.
     */
    @FXML
    private void HandleSendLocationBrowse(ActionEvent event) {
    	final FileChooser chooser = new FileChooser();
		chooser.setTitle("Choose location");
		ExtensionFilter allFilesFilter = new FileChooser.ExtensionFilter("All files", "*.*");
		chooser.getExtensionFilters().addAll(allFilesFilter);
		String prefPath = pref.get(ID_RECENT_SENDCOMMAND, System.getProperty("user.home"));
		if(prefPath.isEmpty()) {
			prefPath = System.getProperty("user.home");
		}
		// getParent turns the remembered file path into its folder; when the default home
		// directory is used, this gives the folder above the home directory.
		Path path = Paths.get(new File(prefPath).getParent());
    	if(Files.exists(path)) {
    		chooser.setInitialDirectory(new File(path.toString()));
    	} else {
    		chooser.setInitialDirectory(new File(System.getProperty("user.home")));
    	}
    								
    	File file = chooser.showOpenDialog(mainAnchorPane.getScene().getWindow());
    	if(file != null) {
    		sendCommandTextField.setText(file.getAbsolutePath());
    		pref.put(ID_RECENT_SENDCOMMAND, sendCommandTextField.getText());
    	}
    }

    /**
     * Same flow as the send browser, but for the download command and its own preference key.
     */
    @FXML
    private void HandleRecvLocationBrowse(ActionEvent event) {
    	final FileChooser chooser = new FileChooser();
		chooser.setTitle("Choose location");
		ExtensionFilter allFilesFilter = new FileChooser.ExtensionFilter("All files", "*.*");
		chooser.getExtensionFilters().addAll(allFilesFilter);
		String prefPath = pref.get(ID_RECENT_RECVCOMMAND, System.getProperty("user.home"));
		if(prefPath.isEmpty()) {
			prefPath = System.getProperty("user.home");
		}
		Path path = Paths.get(new File(prefPath).getParent());
    	if(Files.exists(path)) {
    		chooser.setInitialDirectory(new File(path.toString()));
    	} else {
    		chooser.setInitialDirectory(new File(System.getProperty("user.home")));
    	}
    								
    	File file = chooser.showOpenDialog(mainAnchorPane.getScene().getWindow());
    	if(file != null) {
    		recvCommandTextField.setText(file.getAbsolutePath());
    		pref.put(ID_RECENT_RECVCOMMAND, recvCommandTextField.getText());
    	}
    }
    
    /**
     * Same flow again for the licence file. Only the path is stored here; HandleLoadLicense reads
     * it.
     */
    @FXML
    private void HandleLicenseLocationBrowse() {
    	final FileChooser chooser = new FileChooser();
		chooser.setTitle("Choose location");
		ExtensionFilter allFilesFilter = new FileChooser.ExtensionFilter("All files", "*.*");
		chooser.getExtensionFilters().addAll(allFilesFilter);
		String prefPath = pref.get(ID_LICENSE_DIRECTORY, System.getProperty("user.home"));
		if(prefPath.isEmpty()) {
			prefPath = System.getProperty("user.home");
		}
		Path path = Paths.get(new File(prefPath).getParent());
    	if(Files.exists(path)) {
    		chooser.setInitialDirectory(new File(path.toString()));
    	} else {
    		chooser.setInitialDirectory(new File(System.getProperty("user.home")));
    	}
    								
    	File file = chooser.showOpenDialog(mainAnchorPane.getScene().getWindow());
    	if(file != null) {
    		licenseLocationTextField.setText(file.getAbsolutePath());
    		pref.put(ID_LICENSE_DIRECTORY, licenseLocationTextField.getText());
    	}
    }
    
    /**
     * Clears both licence panes, remembers the path typed in the field, reads the licence, and
     * shows the parameters and info that License then reports. The licence state it produces
     * decides the DEMO and LIMITED checks used across this controller.
     */
    @FXML
    private void HandleLoadLicense() {
    	licenseParamTextArea.setText("");
    	licenseInfoTextArea.setText("");
    	String licensePath = licenseLocationTextField.getText();
    	pref.put(ID_LICENSE_DIRECTORY, licensePath);
    	License.getInstance().readLicence(licensePath);
    	licenseParamTextArea.setText(License.getInstance().getParams());
    	licenseInfoTextArea.setText(License.getInstance().getInfo());
    }
    
    /**
     * Unlike the file browsers, the remembered value is the directory itself, so it is used
     * directly instead of its parent.
     */
    @FXML
    private void HandleSendDirectoryBrowse(ActionEvent event) {
    	final DirectoryChooser chooser = new DirectoryChooser();
		chooser.setTitle("Choose location");
		String prefPath = pref.get(ID_RECENT_DIRECTORY, System.getProperty("user.home"));
		if(prefPath.isEmpty()) {
			prefPath = System.getProperty("user.home");
		}
		Path path = Paths.get(prefPath);
    	if(Files.exists(path)) {
    		chooser.setInitialDirectory(new File(path.toString()));
    	} else {
    		chooser.setInitialDirectory(new File(System.getProperty("user.home")));
    	}
    								
    	File file = chooser.showDialog(mainAnchorPane.getScene().getWindow());
    	if(file != null) {
    		directoryTextField.setText(file.getAbsolutePath());
    		pref.put(ID_RECENT_DIRECTORY, directoryTextField.getText());
    	}						
    }

  //Tree
    private Callback<TreeTableView<DataModelObject>, TreeTableRow<DataModelObject>> dataModelTreeRowFactory 
		= new Callback<TreeTableView<DataModelObject>, TreeTableRow<DataModelObject>>() {	
			// Builds each tree row together with its own context menu. The menu items are created
			// once per row and reconfigured in onShowing for whatever item the row holds at that
			// moment, because JavaFX reuses rows for different items as the tree scrolls.
			@Override
	        public TreeTableRow<DataModelObject> call(TreeTableView<DataModelObject> ttv) {
	            final TreeTableRow<DataModelObject> row = new TreeTableRow<DataModelObject>() {
					// The style is reset explicitly because a reused row may still carry the bold
					// style of an invalid item it showed before.
					@Override
					protected void updateItem(DataModelObject item, boolean empty) {
						super.updateItem(item, empty);
						 if(!empty && item != null) {
							if(!invalidElements.contains(item)) {
								setStyle("");
							} else {
								setStyle("-fx-font-style: italic;-fx-font-weight:bold;");
							}
						}
					}
	            };

	            ContextMenu menu = new ContextMenu();
	            
	            // Detaches the selected object from its parent's DOM element when both have one,
	            // and from the parent in the model. It then rebuilds the parent's tree children
	            // and selects the parent. Removed IED descendants are dropped from invalidElements
	            // before the full recheck. A removal inside Data Type Templates first retypes
	            // every LN and LN0, since instances may have lost their type.
	            MenuItem removeMenuItem = new MenuItem("Remove");
	            removeMenuItem.setOnAction(new EventHandler<ActionEvent>() {
	                @Override
	                public void handle(ActionEvent event) {
	                    TreeItem<DataModelObject> selectedTreeItem = dataModelTree.getSelectionModel().getSelectedItem();
	                    DataModelObject objectToRemove = selectedTreeItem.getValue();
	                    DataModelObject parentObject = objectToRemove.getParent();
	                    TreeItem<DataModelObject> parentItem = selectedTreeItem.getParent();
	                    
	                    //remove from XML file if not private
	                    if(objectToRemove.getElement() != null && parentObject.getElement() != null) {
	                    	parentObject.getElement().removeChild(objectToRemove.getElement());
	                    }
	                    //remove from data object structure
	                    parentObject.removeChild(dataModelTree.getSelectionModel().getSelectedItem().getValue());
	                    //refresh tree
	                    parentItem.getChildren().clear();
	                    addDataModelChild(parentObject, parentItem);
	                    //select parent after refresh
	                    dataModelTree.getSelectionModel().select(parentItem);
	                    			                   
	                    //check if is IED or DTT child and update invalids array list and error message
	                    if(isIEDChild(objectToRemove)) {
	                    	//remove from invalids
	                    	invalidElements.remove(objectToRemove);
	                    	// getChildrenDeeper covers the whole removed subtree, so no stale
	                    	// descendant stays in the invalid list and inflates the count.
	                    	for(DataModelObject elem : objectToRemove.getChildrenDeeper()) {
	    						invalidElements.remove(elem);
	    					}
	                    	checkCorrectnessIED();
	                    } else if(isDTTChild(objectToRemove)) {
	                    	resetAllElementsDTTObjects();
	                    	checkCorrectnessIED();
	                    }
	                }
	            });
	            
	            Menu insertMenu = new Menu("Insert");
	            
	            // Expand and Collapse apply recursively to the whole subtree of the selected item,
	            // not just to the item itself.
	            MenuItem expandMenuItem = new MenuItem("Expand");
	            expandMenuItem.setOnAction(new EventHandler<ActionEvent>() {
	                @Override
	                public void handle(ActionEvent event) {
	                    expandCollapseDataModelChild(dataModelTree.getSelectionModel().getSelectedItem(), true);
	                }
	            });
	            MenuItem collapseMenuItem = new MenuItem("Collapse");
	            collapseMenuItem.setOnAction(new EventHandler<ActionEvent>() {
	                @Override
	                public void handle(ActionEvent event) {
	                    expandCollapseDataModelChild(dataModelTree.getSelectionModel().getSelectedItem(), false);
	                }
	            });
	            	            
	            Menu addToDataSetMenu = new Menu("Add to Data Set");
	            MenuItem editDataSetMenuItem = new MenuItem("Edit Data Set");
	            MenuItem gooseSubscriptionMenuItem = new MenuItem("GOOSE subscribe");
	            MenuItem copyMenuItem = new MenuItem("Copy");
	            Menu moveMenu = new Menu("Move");
	            MenuItem upMenuItem = new MenuItem("Up");
	            MenuItem downMenuItem = new MenuItem("Down");
	            MenuItem defineChildrenMenuItem = new MenuItem("Define children");
	            moveMenu.getItems().addAll(upMenuItem, downMenuItem);
	            
	            // Moves the selected object one place up among its siblings with moveChild, which
	            // updates both the model and the XML, then redraws the parent. The object is
	            // reselected by value; findTreeElement falls back to the parent item when it
	            // cannot find the object among the parent's children.
	            upMenuItem.setOnAction(new EventHandler<ActionEvent>() {
	                @Override
	                public void handle(ActionEvent event) {
	                    TreeItem<DataModelObject> parentItem = dataModelTree.getSelectionModel().getSelectedItem().getParent();
	                    DataModelObject objectToMove = dataModelTree.getSelectionModel().getSelectedItem().getValue();
	                    DataModelObject parent = objectToMove.getParent();
	                    if(parent != null) {
	                    	//move in the model and XML file
	                    	parent.moveChild(objectToMove, true);
	                    	
	                    	//move on tree
	                    	SCLParser.refreshTreeView(parent);
	                    	dataModelTree.getSelectionModel().select(findTreeElement(parentItem, objectToMove));
	                    }
	                }
	            });
	            
	            // Mirror of Up, using moveChild with false to move the object one place down.
	            downMenuItem.setOnAction(new EventHandler<ActionEvent>() {
	                @Override
	                public void handle(ActionEvent event) {
	                    TreeItem<DataModelObject> parentItem = dataModelTree.getSelectionModel().getSelectedItem().getParent();
	                    DataModelObject objectToMove = dataModelTree.getSelectionModel().getSelectedItem().getValue();
	                    DataModelObject parent = objectToMove.getParent();
	                    if(parent != null) {
	                    	//move in the model and XML file
	                    	parent.moveChild(objectToMove, false);
	                    	
	                    	//move on tree
	                    	SCLParser.refreshTreeView(parent);
	                    	dataModelTree.getSelectionModel().select(findTreeElement(parentItem, objectToMove));
	                    }
	                }
	            });
	            
	            // Opens DataSetCreator for the selected DataSet, then refreshes its form and
	            // regenerates the output. The selection is read again after the window closes and
	            // cast to DataSet; the item is shown only for DataSet rows.
	            editDataSetMenuItem.setOnAction(new EventHandler<ActionEvent>() {
	                @Override
	                public void handle(ActionEvent event) {
	                	DataModelObject dmObj = dataModelTree.getSelectionModel().getSelectedItem().getValue();
	                	DataSetCreator.openWindow(dmObj);
	                	//update form
	                	DataSet dataSet = (DataSet) dataModelTree.getSelectionModel().getSelectedItem().getValue();
	        	    	dataSet.updateForm();
	        	    	generateAndSaveFile(false);
	                }
	            });
	            
	            // Shown only on IED rows, so the cast to IED holds for the selected item.
	            gooseSubscriptionMenuItem.setOnAction(new EventHandler<ActionEvent>() {
	                @Override
	                public void handle(ActionEvent event) {
	                	IED ied = (IED) dataModelTree.getSelectionModel().getSelectedItem().getValue();
	                	gooseSubscribe(ied);
	                }
	            });
	            
	            // Copies the selected object and its whole subtree, selects the parent, and
	            // inserts the copy there through insertNewItem, which adds to whatever item is
	            // selected.
	            copyMenuItem.setOnAction(new EventHandler<ActionEvent>() {
	                @Override
	                public void handle(ActionEvent event) {
	                	DataModelObject original = dataModelTree.getSelectionModel().getSelectedItem().getValue();
	                	DataModelObject copy = original.copy();
	                	copyChildren(original, copy);
	                	TreeItem<DataModelObject> selectedTreeItem = dataModelTree.getSelectionModel().getSelectedItem();
	                	dataModelTree.getSelectionModel().select(selectedTreeItem.getParent());
	                	insertNewItem(copy);
	                }
	                
	                // Depth first: each child is copied, attached to the new parent, and then its
	                // own children follow. For example, a DOI with two DAI yields a new DOI with
	                // two new DAI.
	                private void copyChildren(DataModelObject source, DataModelObject dest ) {
	                	for(DataModelObject elem : source.getChildren()) {
	                		DataModelObject newElem = elem.copy();
	                		dest.addChild(newElem);
	                		copyChildren(elem, newElem);
	                	}
	                }
	            });
	            
	            // Offered only for LN, LN0 and DOI. defineAllChildren fills in the object's
	            // children, the object's subtree is redrawn, and the XML is regenerated.
	            defineChildrenMenuItem.setOnAction(new EventHandler<ActionEvent>() {
	                @Override
	                public void handle(ActionEvent event) {
	                	DataModelObject objectToDefine = dataModelTree.getSelectionModel().getSelectedItem().getValue();
	                	objectToDefine.defineAllChildren();
                    	SCLParser.refreshTreeView(objectToDefine);
	                	generateOutputFile();
	                }
	            });
	           
	            menu.getItems().addAll(expandMenuItem, collapseMenuItem, insertMenu, removeMenuItem, moveMenu, copyMenuItem, addToDataSetMenu, editDataSetMenuItem, gooseSubscriptionMenuItem, defineChildrenMenuItem);
	            // Runs each time the menu opens. The clicked row's item is selected first, because
	            // every action reads the selection rather than the row. Then the visibility and
	            // enabled state of each item is recomputed for that item and for the current
	            // licence.
	            menu.setOnShowing(new EventHandler<WindowEvent>() {
	            	@Override
					public void handle(WindowEvent event) {
						//select item
	            		dataModelTree.getSelectionModel().select(row.getTreeItem());
	            		
	            		//generate insert menu items
						insertMenu.getItems().clear();
						// Insert lists one entry per name from getPossibleChildren(true). An entry
						// is enabled when the file is editable and the licence allows either the
						// new type or the clicked object. Outside the LIMITED state
						// checkIfAvailable returns true, so editability alone decides.
						ArrayList<String> possibleObjects = dataModelTree.getSelectionModel().getSelectedItem().getValue().getPossibleChildren(true);
						for(int i = 0; i < possibleObjects.size(); i++) {
							MenuItem mapMenuItemNew = new MenuItem(possibleObjects.get(i));
							insertMenu.getItems().add(mapMenuItemNew);
							
							if(isEditable && (checkIfAvailable(SCLParser.createDataModelObject(mapMenuItemNew.getText())) 
								|| checkIfAvailable(row.getTreeItem().getValue()))) {
								mapMenuItemNew.setDisable(false);
							} else {
								mapMenuItemNew.setDisable(true);
							}
							
							mapMenuItemNew.setOnAction(new EventHandler<ActionEvent>() {
								@Override
								public void handle(ActionEvent event) {
									// Each click creates a fresh object from the entry's name. In
									// the demo state, an LDevice that already holds four LN
									// refuses a fifth with an alert.
									DataModelObject newobject = SCLParser.createDataModelObject(mapMenuItemNew.getText());
									if(License.getInstance().getState().equals(LicenseState.DEMO) && newobject.getClass().equals(LN.class)) {
										DataModelObject parent = (DataModelObject) dataModelTree.getSelectionModel().getSelectedItem().getValue();
										if(parent.getClass().equals(LDevice.class)) {
											if(((LDevice)parent).getChildrenLN().size() >= 4) {
												new ErrorAlert("The number of logical nodes instances is limited in demo version.").showAndWait();
												return;
											}
										}
									}
									insertNewItem(newobject);
									//open window for new dataset
									if(newobject.getClass().equals(DataSet.class)) {
										// A new DataSet opens straight in DataSetCreator, so its
										// members are chosen before the form and output are
										// refreshed.
										DataSetCreator.openWindow(newobject);
										//update form
										newobject.updateForm();
										generateAndSaveFile(false);
									}
								}
							});
						}
						
						//add to data set menu
						addToDataSetMenu.getItems().clear();
						// Add to Data Set lists each DataSet that getDefinedDataSets returns for
						// the clicked object by path, or a single disabled "(empty)" entry.
						ArrayList<DataSet> dsList = SCLParser.getDefinedDataSets(row.getTreeItem().getValue()); 
						if(dsList.isEmpty()) {
							MenuItem dsItem = new MenuItem("(empty)");
							dsItem.setDisable(true);
							addToDataSetMenu.getItems().add(dsItem);
						} else {
							for(int i = 0; i < dsList.size(); i++) {
								MenuItem dsItemNew = new MenuItem(dsList.get(i).getPath());
								
								addToDataSetMenu.getItems().add(dsItemNew);
								
								dsItemNew.setOnAction(new EventHandler<ActionEvent>() {
									@Override
									public void handle(ActionEvent event) {
										// The target is found again by comparing its path with the
										// entry's text, so with two data sets of the same path the
										// first one wins.
										DataSet dataSet = null;
										for(int j = 0; j < dsList.size(); j++) {
											if(dsList.get(j).getPath().equals(dsItemNew.getText())) {
												dataSet = dsList.get(j);
												break;
											}
										}
										if(dataSet != null) {
											// Both links are set, the FCDA as child of the DataSet
											// and the DataSet as parent of the FCDA, before the
											// DataSet's subtree is redrawn.
											FCDA fcda = new FCDA();
											fcda.initializeAttributesByObject(dataModelTree.getSelectionModel().getSelectedItem().getValue());
											dataSet.addChild(fcda);
											fcda.setParent(dataSet);
											SCLParser.refreshTreeView(dataSet);
										}
									}
								});
							}
						}
						
						if(insertMenu.getItems().size() == 0) {
							insertMenu.setVisible(false);
						} else {
							insertMenu.setVisible(true);
						}
						
						// The root row cannot be removed, so Remove is hidden there.
						if(row.getTreeItem().equals(dataModelTree.getRoot())) {
	            			removeMenuItem.setVisible(false);
	            		} else {
	            			removeMenuItem.setVisible(true);
	            		}
						
						if(SCLParser.isElementToDS(row.getTreeItem().getValue())) {
							addToDataSetMenu.setVisible(true);
						} else {
							addToDataSetMenu.setVisible(false);
						}
						
						if(row.getTreeItem().getValue().getClass().equals(DataSet.class)) {
	            			editDataSetMenuItem.setVisible(true);
	            		} else {
	            			editDataSetMenuItem.setVisible(false);
	            		}
						
						if(row.getTreeItem().getValue().getClass().equals(IED.class)) {
							gooseSubscriptionMenuItem.setVisible(true);
	            		} else {
	            			gooseSubscriptionMenuItem.setVisible(false);
	            		}
						
						// Copy is offered only when the parent would accept another child with
						// this element name, the same test Insert uses for the parent.
						if(row.getTreeItem().getParent() != null && row.getTreeItem().getValue().getParent().getPossibleChildren(true).contains(row.getTreeItem().getValue().getElementName())) {
							copyMenuItem.setVisible(true);
	            		} else {
	            			copyMenuItem.setVisible(false);
	            		}

						// Up and Down each ask the parent's canBeMoved; when both are refused, the
						// whole Move submenu is hidden.
						if(row.getTreeItem().getParent() != null && row.getTreeItem().getValue().getParent().canBeMoved(row.getTreeItem().getValue(), true)) {
							upMenuItem.setDisable(false);
	            		} else {
	            			upMenuItem.setDisable(true);
	            		}
						
						if(row.getTreeItem().getParent() != null && row.getTreeItem().getValue().getParent().canBeMoved(row.getTreeItem().getValue(), false)) {
							downMenuItem.setDisable(false);
	            		} else {
	            			downMenuItem.setDisable(true);
	            		}
						
						if(upMenuItem.isDisable() && downMenuItem.isDisable()) {
							moveMenu.setVisible(false);
						} else {
							moveMenu.setVisible(true);
						}
						
						if(checkIfDefiningChildrenIsAvailable(row.getTreeItem().getValue())) {
							defineChildrenMenuItem.setVisible(true);
	            		} else {
	            			defineChildrenMenuItem.setVisible(false);
	            		}
						
						//check if readonly
						if(!isEditable) {
							// In a read-only file every editing action is disabled; the Insert
							// entries were already disabled above through isEditable.
							addToDataSetMenu.setDisable(true);
							editDataSetMenuItem.setDisable(true);
							gooseSubscriptionMenuItem.setDisable(true);
							removeMenuItem.setDisable(true);
							moveMenu.setDisable(true);
							copyMenuItem.setDisable(true);
							defineChildrenMenuItem.setDisable(true);
						} else {
							// In the LIMITED state, the data set actions need "DataSet" in the
							// licence's editable list and subscription needs "JPESubscriptions".
							// Remove and Copy follow checkIfAvailable for the clicked object.
							if(License.getInstance().getState().equals(LicenseState.LIMITED)) {
								if(isEditable && License.getInstance().getEditableObjects().contains("DataSet")) {
									addToDataSetMenu.setDisable(false);
									editDataSetMenuItem.setDisable(false);
								} else {
									addToDataSetMenu.setDisable(true);
									editDataSetMenuItem.setDisable(true);
								}
								if(isEditable && License.getInstance().getEditableObjects().contains("JPESubscriptions")) {
									gooseSubscriptionMenuItem.setDisable(false);
								} else {
									gooseSubscriptionMenuItem.setDisable(true);
								}
								if(isEditable && checkIfAvailable(row.getTreeItem().getValue())) {
									removeMenuItem.setDisable(false);
									copyMenuItem.setDisable(false);
								} else {
									removeMenuItem.setDisable(true);
									copyMenuItem.setDisable(true);
								}
							}
						}
					}
	            });
	            
	            // Empty rows get no context menu, so onShowing runs only for rows that hold an
	            // item.
	            row.contextMenuProperty().bind(
	                    Bindings.when(row.emptyProperty())
	                     .then((ContextMenu)null)
	                     .otherwise(menu));
	            
	        	return row;
	        }

			// Compares exact classes, so subclasses of LN, LN0 or DOI do not qualify.
			private boolean checkIfDefiningChildrenIsAvailable(DataModelObject dataModelObject) {
				boolean result = false;
				if(dataModelObject.getClass().equals(LN.class) || dataModelObject.getClass().equals(LN0.class) || dataModelObject.getClass().equals(DOI.class)) {
					result = true;
				}
				return result;
			}
	    };
	    
		/**
		 * Called by FXMLLoader after injection. It wires the tree, binds the text area to the
		 * SCLObject content and mirrors that content into a highlighted CodeArea, fills the
		 * configuration fields and loads the licence. The close handler is registered through
		 * runLater because during initialize the root is not yet in a shown window.
		 */
		public void initialize(URL location, ResourceBundle resources) {
			Locale.setDefault(Locale.UK);
			//=======================================TREE=================================//
			dataModelTree.setRowFactory(dataModelTreeRowFactory);
			
			// Each cell's text comes from a binding with no dependencies, so getTextValue is read
			// when the binding is evaluated rather than pushed on model changes; edits call
			// dataModelTree.refresh() to have the text read again.
			treeObjColumn.setCellValueFactory(features -> {
				final DataModelObject dmObjStruct = features.getValue().getValue();
				SimpleStringProperty textProperty = new SimpleStringProperty();
				textProperty.bind(Bindings.createStringBinding(() -> {
					return dmObjStruct.getTextValue();
				}));
				return textProperty;
			});
			
			
			treeObjColumn.setCellFactory(callback -> {
				return new TreeTableCell<DataModelObject, String> () {
					@Override
					protected void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						setText(empty ? null : item);
			            setGraphic(null);
			            dataModelTree.refresh();
		            }
		        };
		    });
			treeObjColumn.setText("IED 61850 Data Model - Edition 2.0");
			treeObjColumn.prefWidthProperty().bind(dataModelTree.widthProperty().subtract(22));
			
			// On each selection the form area is emptied and the buttons hidden. generateOptions
			// returns the object's form, or null when it has none, and then the area stays empty.
			// A form is filled with updateForm, and it is enabled only when the file is editable
			// and checkIfAvailable allows the object.
			dataModelTree.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
				TreeItem<DataModelObject> selectedItem = newValue;
				if(selectedItem == null) {
					return;
				}				
				elementFormGridPane.getChildren().clear();
				dataModelObjectLabel.setText("");
				saveObjectButton.setVisible(false);
				discardObjectButton.setVisible(false);
				try {
					Node objectFormNode = selectedItem.getValue().generateOptions();
					if(objectFormNode != null) {
						saveObjectButton.setVisible(true);
						discardObjectButton.setVisible(true);
						
						dataModelObjectLabel.setText(selectedItem.getValue().getTextValue());
						selectedItem.getValue().updateForm();
						
						elementFormGridPane.getChildren().remove(objectFormNode);
						elementFormGridPane.add(objectFormNode, 0, 0);
						
						if(isEditable && checkIfAvailable((DataModelObject)selectedItem.getValue())) {
							elementFormGridPane.setDisable(false);
							saveObjectButton.setDisable(false);
							discardObjectButton.setDisable(false);
						} else {
							elementFormGridPane.setDisable(true);
							saveObjectButton.setDisable(true);
							discardObjectButton.setDisable(true);
						}
					}
				} catch (NullPointerException e) {
					// A NullPointerException while building the form is only written to standard
					// output; any other exception also appears in an alert.
					System.out.println(e.getLocalizedMessage());
				} catch (Exception e) {
					e.printStackTrace();
					new ErrorAlert(e.getLocalizedMessage()).showAndWait();
				}
			});
			
			//=========================================GUI ELEMENTS INIT===============================//
			saveObjectButton.setVisible(false);
			discardObjectButton.setVisible(false);
			sclTextPane.setVisible(false);
			
			//====================================SCL TEXT AREA==========================//
			sclTextArea.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> event.consume());
			// The plain text area only carries the content: it is bound to fileContentProperty and
			// its context menu is suppressed, while the CodeArea below shows the same text with
			// highlighting.
			if(SCLObject.getInstance() != null) {
				sclTextArea.textProperty().bind(SCLObject.getInstance().fileContentProperty());
			}
			//==================================SCL TEXT PANE==========================//
			CodeArea programCodeArea = new CodeArea();
			// Each line number is wrapped in an HBox, with a right-aligned label at least 50
			// pixels wide, so numbers of different lengths line up.
			IntFunction<Node> numberFactory = LineNumberFactory.get(programCodeArea);
			IntFunction<Node> graphicFactory = line -> {
			    Label label = (Label) numberFactory.apply(line);
			    HBox hbox = new HBox(label);
			    label.setMinWidth(50);
			    label.setAlignment(Pos.BASELINE_RIGHT);
			    return hbox;
			};
			
			programCodeArea.setParagraphGraphicFactory(graphicFactory);
		    programCodeArea.setPrefSize(1250, Double.MAX_VALUE);
		    programCodeArea.setEditable(false);
		    // Every text change restyles the whole document from offset 0 with
		    // computeHighlighting.
		    programCodeArea.textProperty().addListener((obs, oldText, newText) -> {
		        programCodeArea.setStyleSpans(0, computeHighlighting(newText));
		        programCodeArea.setStyle("-fx-highlight-fill: grey;");
		    });
		    
		    // The pane stays hidden until the first content arrives; after that, the CodeArea text
		    // is replaced as a whole on each change of the bound text.
		    sclTextArea.textProperty().addListener((obs, oldText, newText) -> {
		    	sclTextPane.setVisible(true);
		    	programCodeArea.replaceText(sclTextArea.getText());
		    });
		    sclTextPane.setContent( new VirtualizedScrollPane<>(programCodeArea));
		    sclTextPane.autosize();
		    sclTextPane.setFitToHeight(true);
		    sclTextPane.setFitToWidth(true);
		    //======================================CONFIGURATION==========================//
		    if("fnx".equals("fnx")) {
		    	// The literal comparison holds, so this branch runs. Upload and download point at
		    	// executables under extrsc\bins in the working directory, and the arguments come
		    	// from preferences. The configuration shows only the relabelled IP address field;
		    	// the path fields are hidden and disabled, and New is disabled.
		    	String dir = System.getProperty("user.dir");
		    	directoryTextField.setText(dir);
		    	sendCommandTextField.setText(dir + "\\extrsc\\bins\\fnxupload.exe");
		    	sendArgumentsTextArea.setText(pref.get(ID_RECENT_SENDARGUMENTS, ""));
		    	recvCommandTextField.setText(dir + "\\extrsc\\bins\\fnxdownload.exe");
		    	recvArgumentsTextArea.setText(pref.get(ID_RECENT_RECVARGUMENTS, ""));
		    	fullCommandTextArea.setVisible(false);
		    	newButton.setDisable(true);
		    	
		    	configurationNameTab.setText("Management");
		    	leftConfigurationLabel.setText("Settings");
		    	leftConfigurationLabel.setVisible(false);
		    	directoryLabel.setVisible(false);
		    	directoryTextField.setVisible(false);
		    	sendDirectoryBrowseButton.setVisible(false);
		    	sendCommandLabel.setVisible(false);
		    	sendCommandTextField.setVisible(false);
		    	sendLocationBrowseButton.setVisible(false);
		    	sendArgumentsLabel.setText("IP ADDRESS:");
		    	sendArgumentsTextArea.setPromptText("192.168.0.1");
		    	recvArgumentsTextArea.setVisible(false);
		    	recvLocationBrowseButton.setVisible(false);
		    	recvCommandTextField.setVisible(false);	
		    	downloadCheckBox.setVisible(false);
		    	recvCommandLabel.setVisible(false);
		    	recvArgumentsLabel.setVisible(false);
		    	enableConfiguration(false);
		    } else {
		    	directoryTextField.setText(pref.get(ID_RECENT_DIRECTORY, ""));   
		    	sendCommandTextField.setText(pref.get(ID_RECENT_SENDCOMMAND, ""));
		    	sendArgumentsTextArea.setText(pref.get(ID_RECENT_SENDARGUMENTS, ""));
		    	recvCommandTextField.setText(pref.get(ID_RECENT_RECVCOMMAND, ""));
		    	recvArgumentsTextArea.setText(pref.get(ID_RECENT_RECVARGUMENTS, ""));
		    }
	    	
	    	// The toggle is stored as the string "true" or "false"; any other value, including a
	    	// missing key, counts as off.
	    	boolean download = false;
	    	if(pref.get(ID_DOWNLOAD_ENABLE, "").equals("true")) {
	    		download = true;
	    	}
	    	downloadCheckBox.setSelected(download);
	    	enableDownload(download);
	    	
	    	// Computed once so the preview matches the restored fields; the listeners added below
	    	// keep it current afterwards.
	    	updateCommand();
	    	
	    	// An empty send command falls back to Constants.FTPBIN_FILE when that file exists; a
	    	// command whose file no longer exists is cleared.
	    	if(sendCommandTextField.getText().isEmpty()) {
	    		String path = Constants.FTPBIN_FILE;
	    		if(Files.exists(Paths.get(path))) {
	    			File f = new File(path);
	    			sendCommandTextField.setText(f.getAbsolutePath());
	    		}
	    	} else if(!Files.exists(Paths.get(sendCommandTextField.getText()))){
	    		sendCommandTextField.setText("");
	    	}
	
	
	    	//==============================UPDATE COMMAND LINE==========================//
	    	sendCommandTextField.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable,
						String oldValue, String newValue) {
					if(newValue != null) {
						updateCommand();
					}
				}
	    	});
	    	sendArgumentsTextArea.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable,
						String oldValue, String newValue) {
					if(newValue != null) {
						updateCommand();
					}
				}
	    	});
	    	recvCommandTextField.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable,
						String oldValue, String newValue) {
					if(newValue != null) {
						updateCommand();
					}
				}
	    	});
	    	recvArgumentsTextArea.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable,
						String oldValue, String newValue) {
					if(newValue != null) {
						updateCommand();
					}
				}
	    	});
	    	
	    	//=====================================LOAD LICENSE================================//
	    	licenseLocationTextField.setText(pref.get(ID_LICENSE_DIRECTORY, ""));
	    	// The licence is loaded at start-up from the remembered path, so the DEMO and LIMITED
	    	// checks apply from the first action.
	    	HandleLoadLicense();
			
			// Type 1 with null clears the validation half; the other half still holds its initial
			// empty string, so the error panel starts hidden.
			setErrorMessage(null, 1);
			
			//==================================SET CLOSE FUNCTION==========================//
			Platform.runLater(() -> ((Stage) mainAnchorPane.getScene().getWindow())
					 .setOnCloseRequest(event -> {
						//Save recent locations to the preferences
						 pref.put(ID_RECENT_SENDCOMMAND, sendCommandTextField.getText());
						 // The field values are written to preferences before the save question,
						 // so they are kept whatever the user answers.
						 pref.put(ID_RECENT_SENDARGUMENTS, sendArgumentsTextArea.getText());
						 pref.put(ID_RECENT_RECVCOMMAND, recvCommandTextField.getText());
						 pref.put(ID_RECENT_RECVARGUMENTS, recvArgumentsTextArea.getText());
						 pref.put(ID_RECENT_DIRECTORY, directoryTextField.getText());
						 pref.put(ID_LICENSE_DIRECTORY, licenseLocationTextField.getText());
						
						 // The prompt appears when the model is modified, or when a document still
						 // at "none" has content. Cancel, or a Yes whose save did not complete,
						 // consumes the event so the window stays open; No or a dismissed dialog
						 // lets it close.
						 if(SCLObject.getInstance().isModified() || (currentFilePath.equals("none") && !SCLObject.getInstance().getFileContent().isEmpty())) {
							ConfirmationDialog dialog = new ConfirmationDialog("Exit", "File has been changed, do you want to save?");
							dialog.initializeYesNoCancelDialog();
	 				    	Optional<ButtonType> result = dialog.showAndWait();
	 				    	if(result.isPresent()) {
	 				    		if(result.get().getButtonData() == ButtonData.CANCEL_CLOSE) {
	 				    			event.consume();
	 				    		} else if(result.get().getButtonData() == ButtonData.YES) {
	 				    			if(!HandleSaveButton(null)) {
	 				    				event.consume();
	 				    			}
	 				    		} else if(result.get().getButtonData() == ButtonData.NO) {
	 				    			//do nothing
	 				    		}
	 				    	}
						}
					}));
			
			// Export is relabelled to match its Save As behaviour.
			if("fnx".equals("fnx")) {
				exportButton.setText("SaveAs");
			}
		}
		
		private static  boolean isValidInet4Address(String ip) {
            try {
                return Inet4Address.getByName(ip).getHostAddress().equals(ip);
            } catch (UnknownHostException ex) {
                return false;
            }
        }
	
		//================METHODS=================//
		
		private void updateCommand() {
			String sendCommand = sendCommandTextField.getText();
			if(sendCommand.endsWith(".py")) {
				sendCommand = "py " + sendCommand;
			}
			String sendArguments = sendArgumentsTextArea.getText();
	    	if("fnx".equals("fnx")) {
	    		sendArguments += "/icdf.htm";
	    	}
	    	sendArguments = sendArguments.trim().replaceAll("\\s+", " ");
			String sendCommandFull = sendCommand + " " + sendArguments;
			fullCommandTextArea.setText(sendCommandFull + " {SCL_FILE}");
			fullCommandTextArea.appendText("\n");
			String recvCommand = recvCommandTextField.getText();
			if(recvCommand.endsWith(".py")) {
				recvCommand = "py " + recvCommand;
			}
			String recvArguments = recvArgumentsTextArea.getText();
	    	recvArguments = recvArguments.trim().replaceAll("\\s+", " ");
			String recvCommandFull = recvCommand + " " + recvArguments;
			fullCommandTextArea.appendText(recvCommandFull + " {SCL_FILE}");
	    }
		
		private void executeCommand() {
			// Writes the current content to a temp .cid file and checks the address field. It then
			// runs the upload command on a new thread, in the configured directory when one is
			// set, streaming its output into a non-modal "Sending..." dialog. The method returns
			// at once; the dialog later shows success or failure.
			boolean ready = true;

			try {
				//Create temp file for sending
				Path tmpFile = Files.createTempFile("", ".cid");
				tmpFile.toFile().deleteOnExit();
				File outputFile = tmpFile.toFile();
	
				Files.write(Paths.get(outputFile.toString()), SCLObject.getInstance().getFileContent().getBytes(StandardCharsets.UTF_8));
				String remoteLocation = sendArgumentsTextArea.getText();
				// The address is checked before trimming, so surrounding spaces or a trailing
				// newline make it fail and nothing is sent.
				if("fnx".equals("fnx") && !isValidInet4Address(remoteLocation)) {
					ready = false;
					new ErrorAlert("Wrong IP address of the device.").showAndWait();
				}
				if(ready) {
					remoteLocation = remoteLocation.trim().replaceAll("\\s+", " ");
					
			    	if("fnx".equals("fnx")) {
			    		remoteLocation = "http://" + remoteLocation + "/icdf.htm";
			    	}
					String command = sendCommandTextField.getText();
					if(command.endsWith(".py")) {
						command = "py " + command;
					}
		    		command = command + " " + remoteLocation + " \"" + outputFile.getAbsolutePath() + "\"";
		    		final String finalCommand = command;
			    	final String dir = directoryTextField.getText();
			    	final File dirFile = new File(dir);
		    		// The command path is remembered as soon as the upload starts, even if it then
		    		// fails.
		    		pref.put(ID_RECENT_SENDCOMMAND, sendCommandTextField.getText());
		    		
		    		final ConfirmationDialog sendDialog = new ConfirmationDialog("Send the file", "Sending...");
		    		sendDialog.initializeOKDialog(true);
		    		sendDialog.show();
		    		
		    		new Thread() {
		    			 @Override
		    			 public void run() {
		    	    	       try {
		    	    	      	 Process p;
		    	    	      	 // An empty directory field runs the process in this application's
		    	    	      	 // own working directory.
		    	    	      	 if(!dir.isEmpty()) {
		    	    	      		p = Runtime.getRuntime().exec(finalCommand, null, dirFile);
		    	    	      	 } else {
		    	    	      		p = Runtime.getRuntime().exec(finalCommand);
		    	    	      	 }
		
		    	    	      	 BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    	    	      	 String line;
		    	    	      	 // Each line of standard output replaces the dialog text, so the
		    	    	      	 // dialog shows the latest line; standard error is not read.
		    	    	      	 while((line = in.readLine()) != null) {
		    	    	      		updateConfDialog(sendDialog, line);
		    	    	      	 }
		    	    	         in.close();
		    	    	         
		    	    	         p.waitFor();
		    	    	         // Exit code 0 reports success; any other code, or any exception,
		    	    	         // reports failure. Dialog updates go through runLater because
		    	    	         // this runs off the FX thread.
		    	    	         if(0 == p.exitValue()) {
		    	    	             Platform.runLater(() -> {
		    	    	            	 sendDialog.initializeOKDialog(false);
		    	    	            	 sendDialog.setContentText("Sending succeed.");
		    	    	             });
		    	    	         } else {
		    	    	             Platform.runLater(() -> {
		    	    	            	 sendDialog.initializeOKDialog(false);
		    	    	            	 sendDialog.setContentText("Sending failed.");
		    	    	             });
		    	    	         }
		    	    	         
		    	    	       } 
		    	    	       catch(Exception e) {
		    	    	         e.printStackTrace();
		    	    	         Platform.runLater(() -> {
		    	    	        	 sendDialog.initializeOKDialog(false);
		    	    	        	 sendDialog.setContentText("Sending failed.");
		    	    	         });
		    	    	       }
		    	    	     }
		    	    	 }.start();
				}
					
	    	} catch (IOException e) {
	    		System.out.println(e);
	    	} 
		}

		private void updateConfDialog(ConfirmationDialog sendDialog, String line) {
			// Lets worker threads change the dialog text, which JavaFX allows only on the FX
			// thread.
			Platform.runLater(() -> {
           	 	sendDialog.setContentText(line);
            });
			
		}

		private boolean checkIfFileSaved() {
			// Returns true when the caller may replace the document: nothing was modified, No was
			// chosen, or Yes led to a successful save. Cancel, closing the dialog without an
			// answer, or a failed save give false.
			boolean result = false;
			if(SCLObject.getInstance().isModified()) {
				ConfirmationDialog dialog = new ConfirmationDialog("Exit", "File has been changed, do you want to save?");
				dialog.initializeYesNoCancelDialog();
		    	Optional<ButtonType> dialogResult = dialog.showAndWait();
		    	if(dialogResult.isPresent()) {
		    		if(dialogResult.get().getButtonData() == ButtonData.CANCEL_CLOSE) {
		    			result = false;
		    		} else if(dialogResult.get().getButtonData() == ButtonData.YES) {
		    			result = HandleSaveButton(null);
		    		} else if(dialogResult.get().getButtonData() == ButtonData.NO) {
		    			result = true;
		    		}
		    	}
			} else {
				result = true;
			}
			return result;
		}
		
		private void generateAndSaveFile(boolean reload) {
			// Regenerates the XML and writes it to a fresh temp file. With reload set, that file
			// is re-parsed into the tree through reloadFile, as after a subscription edit;
			// otherwise validate runs on the current parser and fills the type 1 half.
			try {
				generateOutputFile();
				Path tmpFile = Files.createTempFile("", ".cid");
				tmpFile.toFile().deleteOnExit();
				File outputFile = tmpFile.toFile();
				Files.write(Paths.get(outputFile.toString()), SCLObject.getInstance().getFileContent().getBytes(StandardCharsets.UTF_8));
				if(reload) {
					reloadFile(outputFile);
				} else {
					setErrorMessage(parser.validate(), 1);
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println(e.toString());
			}
		}
		
		
		//adds all elements to the treeView
		public static void addDataModelChild(DataModelObject rootItem, TreeItem<DataModelObject> root) {
			// Mirrors the model below rootItem into TreeItems depth first, in getChildren order.
			// It only appends, so callers clear the target's children first when rebuilding.
			for(DataModelObject item : rootItem.getChildren()) {
				TreeItem<DataModelObject> newItem = new TreeItem<DataModelObject>(item);
				root.getChildren().add(newItem);
				addDataModelChild(item, newItem);
			}
		}	
		
		private void checkCorrectnessIED() {
			// Rechecks every descendant of every IED, then refreshes the type 2 message; the IED
			// objects themselves are of no class that checkCorrectnessElement judges.
			for(IED ied : ((SCL) SCLObject.getInstance().getRoot()).getChildrenIed()) {
				for(DataModelObject elem : ied.getChildrenDeeper()) {
					checkCorrectnessElement(elem);
				}
			}
			
			setIEDErrorMessage();
		}
		
		private void checkCorrectnessElement(DataModelObject object) {
			// Only exact LN0, LN, DOI, SDI and DAI are judged: a null type link adds the object to
			// invalidElements once, a non-null one removes it. Objects of other classes are left
			// as they are.
			if(object.getClass().equals(LN0.class) || object.getClass().equals(LN.class) || object.getClass().equals(DOI.class)
					|| object.getClass().equals(SDI.class) || object.getClass().equals(DAI.class)) {
				if(object.getDttObject() == null) {
					if(!invalidElements.contains(object)) {
						invalidElements.add(object);
					}
				} else {
					if(invalidElements.contains(object)) {
						invalidElements.remove(object);
					} 
				}
			}
		}
		
		private void setIEDErrorMessage() {
			// Example: three invalid elements give a type 2 message ending "Number of invalid
			// elements: 3"; an empty list clears that half.
			if(invalidElements.isEmpty()) {
				setErrorMessage("", 2);
			} else {
				setErrorMessage("Some LN objects or their children are invalid. There are marked bold on the tree view. Number of invalid elements: "+ invalidElements.size(), 2);
			}
		}

		private void expandCollapseDataModelChild(TreeItem<DataModelObject> item, boolean expand) {
			// Applies the same state to the item and, recursively, to every descendant.
			item.setExpanded(expand);
			for (TreeItem<DataModelObject> child : item.getChildren()) {
				expandCollapseDataModelChild(child, expand);
			}
		}		
		
		private boolean isIEDChild(DataModelObject dataModelObject) {
			// Walks up the parent chain and returns true at the first ancestor of exact class
			// LDevice. The object itself is not tested, so an LDevice on its own gives false.
			boolean result = false;
			while(dataModelObject.getParent() != null) {
				if(dataModelObject.getParent().getClass().equals(LDevice.class)) {
					result = true;
					break;
				} else {
					dataModelObject = dataModelObject.getParent();
				}
			}
			return result;
		}
		
		private boolean isDTTChild(DataModelObject dataModelObject) {
			// Same walk as isIEDChild, looking for a DataTypeTemplates ancestor instead.
			boolean result = false;
			while(dataModelObject.getParent() != null) {
				if(dataModelObject.getParent().getClass().equals(DataTypeTemplates.class)) {
					result = true;
					break;
				} else {
					dataModelObject = dataModelObject.getParent();
				}
			}
			return result;
		}	
		
		private void resetAllElementsDTTObjects() {
			// Calls setChildrenTypes on every LN and LN0 below each IED; callers then run
			// checkCorrectnessIED so the invalid list matches the result.
			for(IED ied : ((SCL) SCLObject.getInstance().getRoot()).getChildrenIed()) {
				//reset for each IED object
				for(DataModelObject dataModelChild : ied.getChildrenDeeper()) {
					if(dataModelChild.getClass().equals(LN.class)) {
						((LN)dataModelChild).setChildrenTypes();
					} else if(dataModelChild.getClass().equals(LN0.class)) {
						((LN0)dataModelChild).setChildrenTypes();
					}
				}
			}
		}
		
		private void resetInvalidElementsDTTObjects() {
			// Only objects already marked invalid get setDttObject again, so a newly added type
			// can resolve them before the full recheck.
			for(DataModelObject invalidObject : invalidElements) {
				invalidObject.setDttObject();
			}
		}
		
		private boolean checkIfAvailable(DataModelObject elemToAdd) {
			// Outside the LIMITED state everything is editable. In LIMITED, an object is editable
			// when its element name, or that of any ancestor, is in the licence's editable list,
			// so a listed ancestor makes its whole subtree editable. A null argument gives false.
			boolean result = false;
			if(License.getInstance().getState().equals(LicenseState.LIMITED)) {
				while(elemToAdd != null) {
					if(License.getInstance().getEditableObjects().contains(elemToAdd.getElementName())) {
						result = true;
						break;
					}
					elemToAdd = elemToAdd.getParent();
				}
			} else {
				result = true;
			}
			return result;
		}
		
		private void insertNewItem(DataModelObject newobject) {
			// Adds newobject to the selected object; callers set the selection to the intended
			// parent first. It then rebuilds that item's tree children, expands it and selects the
			// new item. A new object inside an IED is checked on its own. A new type in Data Type
			// Templates may resolve earlier invalid elements, so those are relinked and the whole
			// IED part rechecked. A null object is ignored.
			if(newobject != null) {
				DataModelObject object = dataModelTree.getSelectionModel().getSelectedItem().getValue();
				TreeItem<DataModelObject> parentItem = dataModelTree.getSelectionModel().getSelectedItem();
				
				newobject.addKinds();
				//update element in data model
				object.addChild(newobject);
				newobject.setParent(object);
				//rebuild tree item children
      			parentItem.getChildren().clear();
      			addDataModelChild(object, parentItem);
      			parentItem.setExpanded(true);
      			dataModelTree.getSelectionModel().select(findTreeElement(parentItem, newobject));
      			
      			//check if is IED or DTT child and update invalids array list and error message
      	    	if(isIEDChild(newobject)) {
      	    		checkCorrectnessElement(newobject);
      	    		setIEDErrorMessage();
      	    	} else if(isDTTChild(newobject)) {
      	    		resetInvalidElementsDTTObjects();
      	    		//recheck all correctness
      	    		checkCorrectnessIED();
      	    	}
			}
		}

		private void gooseSubscribe(IED dmObj) {
			// The first Private of SubscriptionModel.PRIVATE_TYPE on the IED prompts a question.
			// Yes deletes it from the model and the DOM and starts afresh, No passes it to
			// Subscription for editing, Cancel stops, and a dialog closed without an answer
			// continues as if there were no previous definition. When the window reports a change,
			// the file is regenerated and reloaded from a temp copy.
			boolean show = true;
			Private previousSubscriptionToModify = null;
			for(Private childObject : dmObj.getChildrenPrivate()) {
				if(childObject.getType().equals(SubscriptionModel.PRIVATE_TYPE)) {
					ConfirmationDialog dialog = new ConfirmationDialog("GOOSE Subscription", "GOOSE Subscriptions are already defined. Do you want to remove current definition now?");
					dialog.initializeYesNoCancelDialog();
					Optional<ButtonType> result = dialog.showAndWait();
					
					if(result.isPresent() && result.get().getButtonData() == ButtonData.YES) {
						show = true;
						dmObj.removeChild(childObject);
						dmObj.getElement().removeChild(childObject.getElement());
						
						SCLParser.refreshTreeView(dmObj);
					} else if(result.isPresent() && result.get().getButtonData() == ButtonData.NO) {
						show = true;
						previousSubscriptionToModify = childObject;
					} else if(result.isPresent() && result.get().getButtonData() == ButtonData.CANCEL_CLOSE) {
						show = false;
					}
					break;
				}
			}
			
			if(show && Subscription.openWindow(dmObj, previousSubscriptionToModify)) {
				SCLParser.refreshTreeView(dmObj);
				dataModelTree.getSelectionModel().getSelectedItem().setExpanded(true);
				generateAndSaveFile(true);
			}
		}
		
		private TreeItem<DataModelObject> findTreeElement(TreeItem<DataModelObject> root, DataModelObject objectToFind) {
			// Looks only at direct children, comparing values with equals, and returns the root
			// itself when nothing matches, so the caller then selects the parent.
			TreeItem<DataModelObject> found = null;
			for(TreeItem<DataModelObject> obj : root.getChildren()) {
				if(obj.getValue().equals(objectToFind)) {
					found = obj;
					break;
				}
			}
			if(found == null) {
				found = root;
			}
			return found;
		}
		
		private boolean generateOutputFile() {
			// Serialises the parser's DOM with generateFile and xmlToString and stores the text in
			// SCLObject, which the bound text area and the code view follow. Returns false with no
			// parser or with a null serialisation, and the previous content then stays.
			boolean result = true;
	    	if(parser != null) {
				parser.generateFile();
	    		String outputFileContent = parser.xmlToString();
        		//update data model, hashMap data model and textArea
        		if(outputFileContent != null) {
        			SCLObject.getInstance().setFileContent(outputFileContent);
        		} else {
        			result = false;
        		}
	    	} else {
	    		result = false;
	    	}
	    	return result;
		}
		
		private boolean saveOutputFile(boolean saveAs) {
			// Writes to openedFile unless saveAs is set or no file is known yet; then a save
			// dialog starting in the remembered folder picks the target. On success the title
			// shows the file name without the "*" marker, the model is marked unmodified and both
			// path fields point at the file. A cancelled dialog or a failed write returns false.
			boolean result = false;
	    	generateOutputFile();
	    	File outputFile = openedFile;
	    	if(saveAs || outputFile == null) {
	    		FileChooser chooser = new FileChooser();
				chooser.setTitle("Save SCL file");
				ExtensionFilter sclFilter = new FileChooser.ExtensionFilter("SCD file", "*.icd", "*.cid", "*.scd");
				ExtensionFilter allFilesFilter = new FileChooser.ExtensionFilter("All files", "*.*");
				chooser.getExtensionFilters().addAll(sclFilter,allFilesFilter);
		    	if(Files.exists(Paths.get(pref.get(ID_RECENT_FOLDER, System.getProperty("user.home"))))) {
		    		chooser.setInitialDirectory(new File(pref.get(ID_RECENT_FOLDER, System.getProperty("user.home"))));
		    	} else {
		    		chooser.setInitialDirectory(new File(System.getProperty("user.home")));
		    	}
				outputFile = chooser.showSaveDialog(mainAnchorPane.getScene().getWindow());
	    	} 
	    	
	    	if(outputFile != null) {
	    		try {
	    			pref.put(ID_RECENT_FOLDER, outputFile.getParent());
					Files.write(Paths.get(outputFile.toString()), SCLObject.getInstance().getFileContent().getBytes(StandardCharsets.UTF_8));
					Stage stage = (Stage) mainAnchorPane.getScene().getWindow();
		            stage.setTitle(Constants.getTitle() + " (" + outputFile.getName() + ")");
		            SCLObject.getInstance().setModified(false);
		            currentFilePath = outputFile.getAbsolutePath();
		            openedFile = outputFile;
		            result = true;
				} catch (IOException e) {
					System.err.println("Failed to write to file");
				}
	    	}
	    	return result;
		}
		
		private boolean saveCurrentFile() {
			// Writes to currentFilePath without asking; callers must make sure it is not the
			// sentinel "none".
			boolean result = false;
	    	generateOutputFile();
	    	File outputFile = new File(currentFilePath);
	    	if(outputFile != null) {
	    		try {
	    			Files.write(Paths.get(outputFile.toString()), SCLObject.getInstance().getFileContent().getBytes(StandardCharsets.UTF_8));
	    			Stage stage = (Stage) mainAnchorPane.getScene().getWindow();
	    			stage.setTitle(Constants.getTitle() + " (" + outputFile.getName() + ")");
	    			SCLObject.getInstance().setModified(false);
	    			result = true;
	    		} catch (IOException e) {
	    			System.err.println("Failed to write to file");
	    		}
	    	}
	    	return result;
		}
		
		//updateErrorLabel
		private void setErrorMessage(String message, int type) {
			// Type 1 replaces the validation half, type 2 the model half, and any other type
			// clears both. The text shows "- first half", a blank line, then "- second half". With
			// both halves empty the icon and text area are hidden and emptied, which SaveFile
			// reads as no errors.
			if(type == 1) {
				sclErrorMessage = message;
			} else if(type == 2) {
				otherErrorMessage = message;
			} else {
				sclErrorMessage = "";
				otherErrorMessage = "";
			}
			String messageToDisplay = "";
			if(sclErrorMessage != null && !sclErrorMessage.equals("")) {
				messageToDisplay = "- " + sclErrorMessage + "\n\n";
			}
			if(otherErrorMessage != null && !otherErrorMessage.equals("")) {
				messageToDisplay += "- " + otherErrorMessage;
			}
			
			if(messageToDisplay == null  || messageToDisplay.equals("")) {
				errorImageView.setVisible(false);
				schemaErrorTextArea.setText("");
				schemaErrorTextArea.setVisible(false);
			} else {
				errorImageView.setVisible(true);
				schemaErrorTextArea.setVisible(true);
				schemaErrorTextArea.setText(messageToDisplay);
			}
		}
		
		private static StyleSpans<Collection<String>> computeHighlighting(String text) {
			// Builds style spans for the CodeArea in one pass. Each element match is either a
			// comment, styled as a whole, or a tag: tagmark for "<" or "</", anytag for the name,
			// attribute spans inside the attribute section, and tagmark for the closing part. Gaps
			// between matches get an empty style, and the final add covers the tail, so the span
			// lengths add up to text.length().
			final Pattern elementPattern = Pattern.compile("(?<ELEMENT>(</?\\h*)(\\w+)([^<>]*)(\\h*/?>))|(?<COMMENT><!--[^<>]+-->)");	
			final Pattern attributePattern = Pattern.compile("(\\w+\\h*)(=)(\\h*\"[^\"]+\")");	
			
			// These constants index the unnamed groups: 2 to 5 belong to the element pattern, 1 to
			// 3 to the attribute pattern.
			final int GROUP_OPEN_TAG_SIGN = 2;
		    final int GROUP_ELEMENT_NAME = 3;
		    final int GROUP_ATTRIBUTES_SECTION = 4;
		    final int GROUP_CLOSED_TAG_SIGN = 5;
		    final int GROUP_ATTRIBUTE_NAME = 1;
		    final int GROUP_EQUAL_SYMBOL = 2;
		    final int GROUP_ATTRIBUTE_VALUE = 3;
		    
			final Matcher elementMatcher = elementPattern.matcher(text);
			int lastMatchEnd = 0;
			StyleSpansBuilder<Collection<String>> spansBuilder
	            = new StyleSpansBuilder<>();
			while(elementMatcher.find()) {
				spansBuilder.add(Collections.emptyList(), elementMatcher.start() - lastMatchEnd);
				if(elementMatcher.group("COMMENT") != null) {
					spansBuilder.add(Collections.singleton("comment"), elementMatcher.end() - elementMatcher.start());
	            } else if(elementMatcher.group("ELEMENT") != null) {
	        		// Example: for <IED name="A"> the spans are tagmark 1, anytag 3, plain 1 (the
	        		// space), attribute 4, tagmark 1, avalue 3 and tagmark 1, which totals the
	        		// tag's 14 characters.
	        		String attributesText = elementMatcher.group(GROUP_ATTRIBUTES_SECTION);
	        		
	        		spansBuilder.add(Collections.singleton("tagmark"), elementMatcher.end(GROUP_OPEN_TAG_SIGN) - elementMatcher.start(GROUP_OPEN_TAG_SIGN));
	                spansBuilder.add(Collections.singleton("anytag"), elementMatcher.end(GROUP_ELEMENT_NAME) - elementMatcher.end(GROUP_OPEN_TAG_SIGN));
	       
	                
	                if(!attributesText.isEmpty()) {
	                	int lastAttributeEnd = 0;
	                	Matcher attributesMatcher = attributePattern.matcher(attributesText);
	                	while(attributesMatcher.find()) {
	                		spansBuilder.add(Collections.emptyList(), attributesMatcher.start() - lastAttributeEnd);
	                		spansBuilder.add(Collections.singleton("attribute"), attributesMatcher.end(GROUP_ATTRIBUTE_NAME) - attributesMatcher.start(GROUP_ATTRIBUTE_NAME));
	                        // Spaces after the attribute name are already inside group 1 and
	                        // spaces before the value inside group 3, so the tagmark span here
	                        // covers just the "=".
	                        spansBuilder.add(Collections.singleton("tagmark"), attributesMatcher.end(GROUP_EQUAL_SYMBOL) - attributesMatcher.end(GROUP_ATTRIBUTE_NAME));
	                        spansBuilder.add(Collections.singleton("avalue"), attributesMatcher.end(GROUP_ATTRIBUTE_VALUE) - attributesMatcher.end(GROUP_EQUAL_SYMBOL));
	                        lastAttributeEnd = attributesMatcher.end();
	                	}
	                	// Text after the last attribute match gets no style, so the whole
	                	// attribute section is covered before the closing tagmark.
	                	if(attributesText.length() > lastAttributeEnd) {
	                		spansBuilder.add(Collections.emptyList(), attributesText.length() - lastAttributeEnd);
	                	}
	                } 
	                int attrEnd = elementMatcher.end(GROUP_ATTRIBUTES_SECTION);
	                spansBuilder.add(Collections.singleton("tagmark"), elementMatcher.end(GROUP_CLOSED_TAG_SIGN) - attrEnd);
	            }
			    lastMatchEnd = elementMatcher.end();
			}
			spansBuilder.add(Collections.emptyList(), text.length() - lastMatchEnd);
	        return spansBuilder.create();
		}
		
		private File executeRecvCommand() {
			// Runs the download command with its arguments and a quoted temp .cid path appended,
			// in the configured directory when one is set, on a worker thread that streams output
			// into the "Downloading ..." dialog. Returns the temp file once the worker has ended,
			// or null when the file is still empty or the temp file could not be created.
			try {
				Path tmpFile = Files.createTempFile("", ".cid");
				tmpFile.toFile().deleteOnExit();
				File outputFile = tmpFile.toFile();
				
				String command = recvCommandTextField.getText();
				if(command.endsWith(".py")) {
					command = "py " + command;
				}
				String recvArguments = recvArgumentsTextArea.getText();
				recvArguments = recvArguments.trim().replaceAll("\\s+", " ");
				command = command + " " + recvArguments + " \"" + outputFile.getAbsolutePath() + "\"";
				
		    	final String finalCommand = command;
		    	final String dir = directoryTextField.getText();
		    	final File dirFile = new File(dir);
		    	pref.put(ID_RECENT_RECVCOMMAND, recvCommandTextField.getText());
	    		
	    		final ConfirmationDialog dialog = new ConfirmationDialog("Reading file", "Downloading ...");
	    		dialog.initializeOKDialog(true);
	    		dialog.show();
				
	    		Thread t = new Thread(new Runnable() {
	    			@Override
	    			public void run() {
	    	    	       try {
	    	    	      	 Process p;
	    	    	      	 if(!dir.isEmpty()) {
	    	    	      		p = Runtime.getRuntime().exec(finalCommand, null, dirFile);
	    	    	      	 } else {
	    	    	      		p = Runtime.getRuntime().exec(finalCommand);
	    	    	      	 }
	
	    	    	      	 BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
	    	    	      	 String line;
	    	    	      	 while((line = in.readLine()) != null) {
	    	    	      		updateConfDialog(dialog, line);
	    	    	      	 }
	    	    	         in.close();
	    	    	         
	    	    	         p.waitFor();
	    	    	         if(0 == p.exitValue()) {
	    	    	             Platform.runLater(() -> {
	    	    	            	 dialog.initializeOKDialog(false);
	    	    	            	 dialog.setContentText("Reading succeed.");
	    	    	             });
	    	    	         } else {
	    	    	             Platform.runLater(() -> {
	    	    	            	 dialog.initializeOKDialog(false);
	    	    	            	 dialog.setContentText("Reading failed.");
	    	    	             });
	    	    	         }
	    	    	         
	    	    	       } 
	    	    	       catch(Exception e) {
	    	    	         e.printStackTrace();
	    	    	         Platform.runLater(() -> {
	    	    	        	 dialog.initializeOKDialog(false);
	    	    	        	 dialog.setContentText("Reading failed.");
	    	    	         });
	    	    	       }
	    	    	       // Posted after the success and the failure text alike, including after
	    	    	       // a caught exception, so the nested loop entered below is left once the
	    	    	       // worker is done.
	    	    	       Platform.runLater(() -> Platform.exitNestedEventLoop(dialog, null));
	    	    	     }
	    	    	 });
	    		t.start();
				// The nested event loop waits until the process has finished writing before the
				// file is handed back for parsing, while the window and the dialog keep updating.
				Platform.enterNestedEventLoop(dialog);
	    		// A temp file still empty after the command means nothing was downloaded;
	    		// returning null makes Open do nothing.
	    		if(outputFile.length() <= 0l) {
	    			outputFile = null;
	    		}
	    		return outputFile;
				} catch (IOException e) {
					System.out.println(e);
				}
			return null;
		}
		
		/**
		 * Switches Open between opening and downloading; the choice is stored at once by
		 * enableDownload.
		 */
		@FXML
	    private void HandleDownloadCheckBox(ActionEvent event) {
			enableDownload(downloadCheckBox.isSelected());
		}
		
		private void enableConfiguration(boolean enable) {
			// Enables or disables the directory and command fields and their browse buttons
			// together; the argument fields are not affected.
			if(enable) {
		    	directoryTextField.setDisable(false);
		    	sendDirectoryBrowseButton.setDisable(false);
		    	sendCommandTextField.setDisable(false);
		    	sendLocationBrowseButton.setDisable(false);
		    	recvCommandTextField.setDisable(false);
		    	recvLocationBrowseButton.setDisable(false);
			} else {
				directoryTextField.setDisable(true);
		    	sendDirectoryBrowseButton.setDisable(true);
		    	sendCommandTextField.setDisable(true);
		    	sendLocationBrowseButton.setDisable(true);
		    	recvCommandTextField.setDisable(true);
		    	recvLocationBrowseButton.setDisable(true);
			}
		}
		
		 private void enableDownload(boolean enable) {
			// Relabels the Open button and stores the choice. The literal test is negated here, so
			// ticking re-enables only the receive arguments field, while the receive command field
			// and its browser stay disabled.
			if(enable) {
				openButton.setText("Download");
				if(!"fnx".equals("fnx")) {
			    	recvCommandTextField.setDisable(false);
			    	recvLocationBrowseButton.setDisable(false);
				}
		    	recvArgumentsTextArea.setDisable(false);
				pref.put(ID_DOWNLOAD_ENABLE, "true");
			} else {
				openButton.setText("Open");
		    	recvCommandTextField.setDisable(true);
		    	recvLocationBrowseButton.setDisable(true);
		    	recvArgumentsTextArea.setDisable(true);
				pref.put(ID_DOWNLOAD_ENABLE, "false");
			}
		}
}
