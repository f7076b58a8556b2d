package main.java.application;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The licence. A licence file holds its parameters, one "name=value" a line (State,
 * ManufacturerId, EditableObjects), and a Signature line: the parameter lines signed with the
 * maker's key (SHA256withRSA, Base64). Only a verified licence leaves the demo state.
 */
public class License {

	public enum LicenseState {
		DEMO, LIMITED, FULL
	}

	/** The maker's public key; without it no licence is verified. */
	private static final String PUBLIC_KEY_RESOURCE = "/resources/other/license_public_key.der";
	private static final String SIGNATURE = "Signature";

	private static License instance = null;

	private LicenseState state = LicenseState.DEMO;
	private String info = "";
	private String params = "";
	private String manufacturerId = "";
	private final ArrayList<String> editableObjects = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();

	public static License getInstance() {
		if (instance == null) {
			instance = new License();
		}
		return instance;
	}

	/**
	 * Reads the licence file; whatever does not verify leaves the demo state, and the info says
	 * why.
	 */
	public void readLicence(String path) {
		state = LicenseState.DEMO;
		manufacturerId = "";
		editableObjects.clear();
		params = "";
		if (path == null || path.trim().isEmpty()) {
			info = "Demo version: no licence file is given.";
			return;
		}
		Path file = Paths.get(path.trim());
		if (!Files.isRegularFile(file)) {
			info = "Demo version: the licence file " + path + " was not found.";
			return;
		}
		List<String> lines;
		try {
			lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		} catch (IOException e) {
			info = "Demo version: the licence file cannot be read (" + e.getMessage() + ").";
			return;
		}
		Map<String, String> values = new LinkedHashMap<>();
		List<String> signed = new ArrayList<>();
		String signature = "";
		for (String line : lines) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				String name = line.substring(0, eq).trim();
				if (name.equals(SIGNATURE)) {
					signature = line.substring(eq + 1).trim();
				} else {
					values.put(name, line.substring(eq + 1).trim());
					signed.add(line);
				}
			}
		}
		params = String.join("\n", signed);
		String failure = verify(String.join("\n", signed), signature);
		if (failure != null) {
			info = "Demo version: the licence is not verified (" + failure + ").";
			return;
		}
		try {
			state = LicenseState.valueOf(values.getOrDefault("State", "").toUpperCase());
		} catch (IllegalArgumentException e) {
			info = "Demo version: the licence names no known state.";
			return;
		}
		manufacturerId = values.getOrDefault("ManufacturerId", "");
		for (String name : values.getOrDefault("EditableObjects", "").split(",")) {
			if (!name.trim().isEmpty()) {
				editableObjects.add(name.trim());
			}
		}
		info = "Licence verified: " + state + ".";
	}

	/**
	 * Returns null when the signature verifies with the maker's key, else the reason it does not.
	 */
	private String verify(String signedText, String signature) {
		if (signature.isEmpty()) {
			return "the file holds no signature";
		}
		try (InputStream keyStream = License.class.getResourceAsStream(PUBLIC_KEY_RESOURCE)) {
			if (keyStream == null) {
				return "this build holds no licence key";
			}
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyStream.readAllBytes()));
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(key);
			verifier.update(signedText.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.getDecoder().decode(signature)) ? null : "the signature does not match";
		} catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
			return "the signature cannot be checked: " + e.getMessage();
		}
	}

	/**
	 * A new code on every call: a random salt and the hash of the salt with the manufacturer id.
	 */
	public String generateManufacturerCode() {
		byte[] salt = new byte[8];
		random.nextBytes(salt);
		String saltText = HexFormat.of().formatHex(salt);
		return saltText + "-" + hash(saltText);
	}

	/**
	 * True when the code was made by generateManufacturerCode for this manufacturer id.
	 */
	public boolean checkManufacturerID(String code) {
		String[] parts = code.trim().split("-");
		return parts.length == 2 && MessageDigest.isEqual(hash(parts[0]).getBytes(StandardCharsets.UTF_8),
				parts[1].getBytes(StandardCharsets.UTF_8));
	}

	private String hash(String salt) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + ":" + manufacturerId).getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(Arrays.copyOf(digest, 16));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public LicenseState getState() {
		return state;
	}

	public String getInfo() {
		return info;
	}

	/**
	 * The parameters that the licence file holds.
	 */
	public String getParams() {
		return params;
	}

	/**
	 * Empty unless a licence passed.
	 */
	public String getManufacturerId() {
		return manufacturerId;
	}

	public List<String> getEditableObjects() {
		return editableObjects;
	}
}
