/*
 * Stand-in for the Beehive server (a host of the Studio, not a replacement of its code): a plain
 * JDK HTTPS server on localhost that answers the calls the Studio's own client code makes, so that
 * cartridge upload, the API downloads and the studio service can run against this machine.
 */
package com.dralelor.beehive.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Starts the stand-in: {@code StandInServer [port] [folder] [keystore] [keystore password]}.
 * <p>
 * The folder holds everything the server keeps:
 * <ul>
 * <li>{@code webdav/} - the WebDAV tree under /on/dralelor.servlet/webdav/ (cartridge versions are in
 * {@code webdav/Sites/cartridges/}, the active one named in {@code webdav/Sites/cartridges/.version});</li>
 * <li>{@code api/} - the files packed into the server API archive under
 * /on/dralelor.servlet/WFS/Studio/Sites/mock/;</li>
 * <li>{@code wsapi/<Name>/} - the files packed into the web service API archive of {@code <Name>.wsdl}
 * under /on/dralelor.servlet/WFS/StudioWS/Sites/;</li>
 * <li>{@code standin.p12} - the self-signed server certificate (made by the run script).</li>
 * </ul>
 */
public class StandInServer
{
	public static final String WEBDAV_PATH = "/on/dralelor.servlet/webdav/";
	public static final String WFS_PATH = "/on/dralelor.servlet/WFS/";
	public static final String STUDIOSVC_PATH = "/on/dralelor.servlet/studiosvc/";

	private final HttpsServer server;
	private final File folder;

	public StandInServer(int port, File folder, File keystore, String keystorePassword) throws Exception
	{
		this.folder = folder;
		seed();
		server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(createSSLContext(keystore, keystorePassword)));
		server.setExecutor(Executors.newCachedThreadPool());
		createContexts();
	}

	/**
	 * The place where the server's services are registered, one context each.
	 */
	private void createContexts()
	{
		server.createContext(WEBDAV_PATH, new WebDavHandler(WEBDAV_PATH, new File(folder, "webdav")));
		server.createContext(WFS_PATH, new DownloadHandler(WFS_PATH, folder));
		// studio service (debugging) contexts go here
		StudioServiceHandler.register(server, folder);
	}

	public File getFolder()
	{
		return folder;
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	/**
	 * A fresh folder gets the cartridge versions directory with an active version1 and a small
	 * server API.
	 */
	private void seed() throws Exception
	{
		File versions = new File(folder, "webdav/Sites/cartridges");
		new File(versions, "version1").mkdirs();
		File versionFile = new File(versions, ".version");
		if (!versionFile.exists())
		{
			Files.write(versionFile.toPath(), "# active version / previous version\nversion1/version1\n".getBytes(StandardCharsets.UTF_8));
		}
		File api = new File(folder, "api/api");
		if (!api.exists())
		{
			api.mkdirs();
			Files.write(new File(api, "index.html").toPath(),
					"<html><body>Beehive server API (stand-in)</body></html>\n".getBytes(StandardCharsets.UTF_8));
		}
		new File(folder, "wsapi").mkdirs();
	}

	private static SSLContext createSSLContext(File keystore, String password) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore))
		{
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		File folder = new File(args.length > 1 ? args[1] : "standin-data").getAbsoluteFile();
		File keystore = new File(args.length > 2 ? args[2] : new File(folder, "standin.p12").getPath());
		String password = args.length > 3 ? args[3] : "standin";
		StandInServer standIn = new StandInServer(port, folder, keystore, password);
		standIn.start();
		System.out.println("Beehive stand-in listening on https://localhost:" + port + "/ with folder " + folder);
	}
}
