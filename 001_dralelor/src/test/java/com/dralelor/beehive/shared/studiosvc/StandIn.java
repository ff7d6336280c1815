package com.dralelor.beehive.shared.studiosvc;

import com.dralelor.studio.serversupport.remote.BeehiveServerSupportRemote;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.core.runtime.FileLocator;

/**
 * The Beehive server stand-in for the studio service tests, on port 443, where the Studio's studio
 * service client always connects: the one given by the system properties standin.port=443 and
 * standin.folder (started by CI), or else one started here from stubs/server/run with a new folder.
 * The JVM trusts its certificate through javax.net.ssl.trustStore.
 */
class StandIn
{
	static final int PORT = 443;

	final File folder;
	private final Process process;

	private StandIn(File folder, Process process)
	{
		this.folder = folder;
		this.process = process;
		System.setProperty("javax.net.ssl.trustStore", new File(folder, "standin-trust.p12").getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	static StandIn start() throws Exception
	{
		if (String.valueOf(PORT).equals(System.getProperty("standin.port")))
		{
			return new StandIn(new File(System.getProperty("standin.folder")), null);
		}
		File folder = Files.createTempDirectory("standin").toFile();
		// the Studio keeps the trust of the first certificate it saw, so a stand-in started
		// earlier lends its certificate
		String trustStore = System.getProperty("javax.net.ssl.trustStore");
		if (trustStore != null && new File(trustStore).getName().equals("standin-trust.p12"))
		{
			for (String name : new String[] { "standin.p12", "standin-trust.p12" })
				Files.copy(new File(new File(trustStore).getParentFile(), name).toPath(), new File(folder, name).toPath());
		}
		ProcessBuilder pb = new ProcessBuilder(findRunScript().getPath(), String.valueOf(PORT), folder.getPath());
		pb.redirectErrorStream(true);
		Process process = pb.start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = out.readLine();
		if (line == null || !line.contains("listening"))
		{
			process.destroy();
			throw new IOException("stand-in did not start on port " + PORT + ": " + line);
		}
		Thread drain = new Thread(() -> {
			try
			{
				while (out.readLine() != null)
				{
				}
			}
			catch (IOException e)
			{
			}
		});
		drain.setDaemon(true);
		drain.start();
		return new StandIn(folder, process);
	}

	private static File findRunScript() throws IOException
	{
		if (System.getProperty("standin.run") != null)
		{
			return new File(System.getProperty("standin.run"));
		}
		File dir = FileLocator.getBundleFileLocation(BeehiveServerSupportRemote.getInstance().getBundle()).get().getAbsoluteFile();
		while (dir != null && !new File(dir, "stubs/server/run").isFile())
		{
			dir = dir.getParentFile();
		}
		if (dir == null)
		{
			throw new IOException("stubs/server/run not found; set -Dstandin.run");
		}
		return new File(dir, "stubs/server/run");
	}

	/**
	 * The folder of the active cartridge version, where uploaded cartridges are.
	 */
	File cartridges() throws IOException
	{
		File versions = new File(folder, "webdav/Sites/cartridges");
		for (String line : Files.readAllLines(new File(versions, ".version").toPath(), StandardCharsets.UTF_8))
		{
			if (line.trim().length() > 0 && !line.startsWith("#"))
				return new File(versions, line.trim().split("/")[0]);
		}
		throw new IOException("no active version");
	}

	/**
	 * A storefront request, e.g. "Sites-Demo-Site/default/Demo-Start?q=1"; answers the response.
	 */
	String request(String path) throws Exception
	{
		KeyStore trust = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(folder, "standin-trust.p12")))
		{
			trust.load(in, "standin".toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:" + PORT + "/on/dralelor.servlet/" + path).openConnection();
		connection.setSSLSocketFactory(context.getSocketFactory());
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	void stop()
	{
		if (process != null)
		{
			process.destroy();
		}
	}
}
