package main.java.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import main.java.dataModel.DataModelObject;

import org.junit.jupiter.api.Test;

class SCLLibraryTest {

	private final SCLLibrary library = SCLLibrary.getInstance();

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
		assertTrue(library.getLNTypeObjDefinition("NONE").getChildren().isEmpty());
		assertTrue(library.getDoType("none").getChildren().isEmpty());
		assertTrue(library.getDaType("none").getChildren().isEmpty());
		assertTrue(library.getEnumValues("none").isEmpty());
	}
}
