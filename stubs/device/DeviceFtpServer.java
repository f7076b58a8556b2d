package device;

import java.io.File;
import java.util.List;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stand-in for the device's FTP server, which these machines lack: an Apache FtpServer on
 * 127.0.0.1 that takes anonymous uploads into a folder. Start: DeviceFtpServer <port> <folder>.
 */
public class DeviceFtpServer {

	private final FtpServer server;

	public DeviceFtpServer(int port, File folder) throws FtpException {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(port);
		serverFactory.addListener("default", listenerFactory.createListener());
		UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("anonymous");
		user.setHomeDirectory(folder.getAbsolutePath());
		user.setAuthorities(List.of(new WritePermission()));
		userManager.save(user);
		serverFactory.setUserManager(userManager);
		ConnectionConfigFactory connectionConfig = new ConnectionConfigFactory();
		connectionConfig.setAnonymousLoginEnabled(true);
		serverFactory.setConnectionConfig(connectionConfig.createConnectionConfig());
		server = serverFactory.createServer();
		server.start();
	}

	public void stop() {
		server.stop();
	}

	public static void main(String[] args) throws FtpException {
		File folder = new File(args[1]);
		folder.mkdirs();
		new DeviceFtpServer(Integer.parseInt(args[0]), folder);
		System.out.println("Device FTP stand-in on 127.0.0.1:" + args[0] + ", storing into " + folder.getAbsolutePath());
	}
}
