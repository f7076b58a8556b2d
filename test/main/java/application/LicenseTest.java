/*
 * Exercises the License singleton: no licence path, a missing file, or a file that fails
 * verification all leave the DEMO state with an info text that says why. Parameters read from an
 * unverified file are still reported but not applied, and generated manufacturer codes differ on
 * each call and are accepted only unaltered.
 */
package main.java.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import main.java.application.License.LicenseState;

import org.junit.jupiter.api.Test;

class LicenseTest {

	/**
	 * The shared instance keeps its state between calls, so each test reads a licence first to set
	 * a known state.
	 */
	private final License license = License.getInstance();

	@Test
	void noLicenceFileLeavesTheDemoState() {
		license.readLicence("");
		assertEquals(LicenseState.DEMO, license.getState());
		assertEquals("Demo version: no licence file is given.", license.getInfo());
		assertEquals("", license.getParams());
		license.readLicence("/no/such/licence.lic");
		assertEquals(LicenseState.DEMO, license.getState());
		assertTrue(license.getInfo().contains("was not found"));
	}

	@Test
	void aLicenceThatDoesNotVerifyStaysInTheDemoState() throws Exception {
		Path file = Files.createTempFile("licence", ".lic");
		Files.writeString(file, "State=FULL\nManufacturerId=ACME\nEditableObjects=DataSet,JPESubscriptions\nSignature=c2lnbmVk\n");
		license.readLicence(file.toString());
		assertEquals(LicenseState.DEMO, license.getState());
		assertTrue(license.getInfo().startsWith("Demo version: the licence is not verified"), license.getInfo());
		// The file's lines come back without the Signature line, yet the manufacturer and editable
		// objects stay empty because nothing was verified.
		assertEquals("State=FULL\nManufacturerId=ACME\nEditableObjects=DataSet,JPESubscriptions", license.getParams());
		assertEquals("", license.getManufacturerId());
		assertTrue(license.getEditableObjects().isEmpty());

		Files.writeString(file, "State=FULL\n");
		license.readLicence(file.toString());
		assertEquals(LicenseState.DEMO, license.getState());
		assertTrue(license.getInfo().contains("no signature"));
	}

	@Test
	void manufacturerCodesAreNewEachTimeAndRecognised() {
		license.readLicence("");
		String code = license.generateManufacturerCode();
		assertNotEquals(code, license.generateManufacturerCode());
		assertTrue(license.checkManufacturerID(code));
		// Changing the last character, to 1 if it was 0 and to 0 otherwise, gives a near-copy that
		// must be rejected.
		assertFalse(license.checkManufacturerID(code.substring(0, code.length() - 1) + (code.endsWith("0") ? "1" : "0")));
		assertFalse(license.checkManufacturerID("other"));
	}
}
