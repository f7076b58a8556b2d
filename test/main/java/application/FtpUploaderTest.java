/*
 * Checks FtpUploader.upload against a local DeviceFtpServer: a good upload returns zero and leaves
 * a byte-identical copy in the server's folder, while a missing server, a missing file or a
 * missing file argument each give a nonzero result.
 */
package main.java.application;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import main.java.Fx;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import device.DeviceFtpServer;

class FtpUploaderTest {

	@TempDir
	File folder;

	/**
	 * Port zero lets the system pick an unused port; the socket is closed on return, so the port
	 * is free for the server to bind.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	void uploadStoresTheFileOnTheDevice() throws Exception {
		int port = freePort();
		DeviceFtpServer device = new DeviceFtpServer(port, folder);
		try {
			File file = Fx.data("sample.cid");
			assertEquals(0, FtpUploader.upload(new String[] {"http://127.0.0.1:" + port + "/icdf.htm", file.getPath()}));
			assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(folder, "sample.cid").toPath()));
		} finally {
			device.stop();
		}
	}

	@Test
	void uploadFailsWithoutServerOrFile() throws Exception {
		// Nothing listens on a port just handed out by freePort, so the connection itself fails.
		assertNotEquals(0, FtpUploader.upload(new String[] {"127.0.0.1:" + freePort(), Fx.data("sample.cid").getPath()}));
		assertNotEquals(0, FtpUploader.upload(new String[] {"127.0.0.1:" + freePort(), "/no/such/file.cid"}));
		assertNotEquals(0, FtpUploader.upload(new String[] {"127.0.0.1"}));
	}
}
