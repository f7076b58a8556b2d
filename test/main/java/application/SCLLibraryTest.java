/*
 * Checks the bundled SCLLibrary: its LN classes, the members of LN, DO and DA types as labelled
 * children, enum literals and empty results for unknown names. It also checks that the library
 * still loads when the program's classes and resources come from a jar rather than a class folder.
 */
package main.java.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import main.java.dataModel.DataModelObject;

import org.junit.jupiter.api.Test;

class SCLLibraryTest {

	private final SCLLibrary library = SCLLibrary.getInstance();

	/**
	 * Labels of the direct children in order, so each assertion also checks member order.
	 */
	private static List<String> labels(DataModelObject object) {
		return object.getChildren().stream().map(DataModelObject::getTextValue).toList();
	}

	@Test
	void bundledLibraryGivesItsTypes() {
		assertEquals(List.of("LLN0", "GGIO", "XCBR"), library.getAllPossibleLNClass());
		assertEquals(List.of("DO Beh", "DO Ind1", "DO SPCSO1"), labels(library.getLNTypeObjDefinition("GGIO")));
		assertEquals(List.of("DA stVal", "DA q", "DA Oper", "DA ctlModel"), labels(library.getDoType("SPC_Ctl")));
		assertEquals(List.of("BDA orCat", "BDA orIdent"), labels(library.getDaType("Originator")));
		assertEquals(List.of("Ok", "Warning", "Alarm"), library.getEnumValues("Health"));
	}

	@Test
	void unknownTypesGiveEmptyResults() {
		// Unknown names give objects without children or an empty list, not null.
		assertTrue(library.getLNTypeObjDefinition("NONE").getChildren().isEmpty());
		assertTrue(library.getDoType("none").getChildren().isEmpty());
		assertTrue(library.getDaType("none").getChildren().isEmpty());
		assertTrue(library.getEnumValues("none").isEmpty());
	}

	@Test
	void bundledLibraryIsReadFromThePackedProgram() throws Exception {
		// the program's class folder packed in a jar, as a packaged build runs it
		Path classes = Path.of(SCLLibrary.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path jar = Files.createTempFile("program", ".jar");
		jar.toFile().deleteOnExit();
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
			// Each regular file under the class folder becomes one entry named by its relative
			// path, with separators turned into the forward slashes jar entry names use.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, out);
			}
		}
		// the program's classes and resources come from the jar, the libraries from the class path
		try (URLClassLoader packed = new URLClassLoader(new URL[] {jar.toUri().toURL()}, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Other classes go to the parent as usual, but the program's own classes are
				// looked up here first, reversing parent-first order so SCLLibrary and the classes
				// it loads come from the jar.
				if (!name.startsWith("main.java.")) {
					return super.loadClass(name, resolve);
				}
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					return loaded != null ? loaded : findClass(name);
				}
			}

			@Override
			public URL getResource(String name) {
				// Resources come from the jar first too, so the library's data are read as a
				// packaged run would read them.
				URL url = findResource(name);
				return url != null ? url : super.getResource(name);
			}
		}) {
			// This SCLLibrary class is the jar's copy, distinct from the test's, so it is reached
			// only by reflection.
			Object library = packed.loadClass(SCLLibrary.class.getName()).getConstructor().newInstance();
			assertEquals(List.of("LLN0", "GGIO", "XCBR"), library.getClass().getMethod("getAllPossibleLNClass").invoke(library));
		}
	}
}
