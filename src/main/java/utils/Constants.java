package main.java.utils;

import java.io.File;

/**
 * Paths and names shared by the application. The external resources folder "extrsc" lies beside
 * the program (its working directory); the bundled resources are loaded from the class path.
 */
public class Constants {

	private static final String TITLE = "IEC 61850 SCL Configuration Editor";

	public static final String EXTRSC_PATH = System.getProperty("user.dir") + File.separator + "extrsc" + File.separator;

	/** Folder of an object library that replaces the bundled one. */
	public static final String OBJLIB_PATH = EXTRSC_PATH + "objlib" + File.separator;

	/** The bundled object library, a class path resource. */
	public static final String OBJLIB_RSC_FILE = "/main/resources/objlib/ModelLibrary.cid";

	/** Folder of the SCL templates offered for a new file. */
	public static final String TEMPLATES_PATH = EXTRSC_PATH + "templates" + File.separator;

	/** The full device manual beside the program; the bundled placeholder is used without it. */
	public static final String MANUAL_EXTRSC_FILE = EXTRSC_PATH + "other" + File.separator + "FNX61850_Manual.pdf";

	/** The default send command. */
	public static final String FTPBIN_FILE = EXTRSC_PATH + "bins" + File.separator + "fnxupload";

	public static String getTitle() {
		return TITLE;
	}
}
