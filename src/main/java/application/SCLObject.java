package main.java.application;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TreeItem;

import main.java.dataModel.DataModelObject;

/**
 * The open document: its model, its tree and its text.
 */
public class SCLObject {

	private static SCLObject instance = null;

	private DataModelObject root;
	private TreeItem<DataModelObject> treeRoot;
	private final StringProperty fileContent = new SimpleStringProperty("");
	private boolean modified = false;

	public static SCLObject getInstance() {
		if (instance == null) {
			instance = new SCLObject();
		}
		return instance;
	}

	/**
	 * Forgets the open document.
	 */
	public void clear() {
		root = null;
		treeRoot = null;
		fileContent.set("");
		modified = false;
	}

	/**
	 * The SCL object, the root of the model.
	 */
	public DataModelObject getRoot() {
		return root;
	}

	public void setRoot(DataModelObject root) {
		this.root = root;
	}

	public TreeItem<DataModelObject> getTreeRoot() {
		return treeRoot;
	}

	public void setTreeRoot(TreeItem<DataModelObject> treeRoot) {
		this.treeRoot = treeRoot;
	}

	public StringProperty fileContentProperty() {
		return fileContent;
	}

	/**
	 * The file text; empty when nothing is open.
	 */
	public String getFileContent() {
		return fileContent.get();
	}

	public void setFileContent(String content) {
		fileContent.set(content);
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}
}
