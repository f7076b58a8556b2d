package main.java.application;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Uploads an SCL file to the device by FTP: "FTP <device address> <file>". The address may be
 * host or host:port, or the URL that the send command builds from it. One line is printed per
 * step; the exit code is 0 when the file is stored.
 */
public class FtpUploader {

	private static final int FTP_PORT = 21;
	private static final int TIMEOUT_MS = 10000;

	public static void main(String[] args) {
		System.exit(upload(args));
	}

	/**
	 * Returns 0 when the file is stored, else a non-zero code after a line that says why.
	 */
	public static int upload(String[] args) {
		if (args.length < 2) {
			System.out.println("Usage: FTP <device address[:port]> <SCL file>");
			return 2;
		}
		String address = args[0].trim().replaceFirst("^[a-zA-Z]+://", "");
		if (address.contains("/")) {
			address = address.substring(0, address.indexOf('/'));
		}
		String host = address;
		int port = FTP_PORT;
		if (address.contains(":")) {
			host = address.substring(0, address.lastIndexOf(':'));
			try {
				port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
			} catch (NumberFormatException e) {
				System.out.println("Wrong port in the address: " + args[0]);
				return 2;
			}
		}
		File file = new File(args[1]);
		if (!file.isFile()) {
			System.out.println("File not found: " + args[1]);
			return 3;
		}
		FTPClient ftp = new FTPClient();
		ftp.setConnectTimeout(TIMEOUT_MS);
		ftp.setDefaultTimeout(TIMEOUT_MS);
		try {
			System.out.println("Connecting to " + host + ":" + port + " ...");
			ftp.connect(host, port);
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				System.out.println("The device refused the connection: " + ftp.getReplyString().trim());
				return 4;
			}
			System.out.println("Logging in ...");
			if (!ftp.login("anonymous", "")) {
				System.out.println("The device refused the login: " + ftp.getReplyString().trim());
				return 5;
			}
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			System.out.println("Sending " + file.getName() + " ...");
			try (InputStream in = new FileInputStream(file)) {
				if (!ftp.storeFile(file.getName(), in)) {
					System.out.println("The device did not store the file: " + ftp.getReplyString().trim());
					return 6;
				}
			}
			ftp.logout();
			System.out.println("File stored.");
			return 0;
		} catch (IOException e) {
			System.out.println("Connection to " + host + ":" + port + " failed: " + e.getMessage());
			return 4;
		} finally {
			try {
				if (ftp.isConnected()) {
					ftp.disconnect();
				}
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
	}
}
