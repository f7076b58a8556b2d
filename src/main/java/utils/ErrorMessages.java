/*
 * Texts shown to the user: a fixed message for an empty templates folder, and a question built
 * from an object's old and new name.
 */
package main.java.utils;

public class ErrorMessages {

	public static final String EMPTY_TEMPLATES_FOLDER = "No SCL template files (.icd, .cid, .scd) were found in the templates folder.";

	public static String OBJECT_NAME_CHANGED(String oldName, String newName) {
		return "The name was changed from \"" + oldName + "\" to \"" + newName
				+ "\". Do you want to remove the children that were defined for the old name?";
	}
}
