package com.dralelor.studio.tests;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.FrameworkUtil;

/**
 * The Beehive server stand-in for the tests: the one given by the system properties standin.port and
 * standin.folder, or else one started here from stubs/server/run with a new folder. All stand-ins of a
 * run share the first one's certificate, since the Studio keeps trusting the first certificate it saw;
 * the JVM trusts it through javax.net.ssl.trustStore.
 */
public class StandIn {

	/** The port the Studio's studio service client always connects to. */
	public static final int PORT = 443;

	public final int port;
	public final File folder;
	private final Process process;

	private StandIn(int port, File folder, Process process) {
		this.port = port;
		this.folder = folder;
		this.process = process;
		System.setProperty("javax.net.ssl.trustStore", new File(folder, "standin-trust.p12").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		System.setProperty("javax.net.ssl.trustStorePassword", "standin"); //$NON-NLS-1$ //$NON-NLS-2$
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Starts a stand-in on the given port, 0 for any free one.
	 */
	public static StandIn start(int port) throws Exception {
		String given = System.getProperty("standin.port"); //$NON-NLS-1$
		if (given != null && (port == 0 || port == Integer.parseInt(given))) {
			return new StandIn(Integer.parseInt(given), new File(System.getProperty("standin.folder")), null); //$NON-NLS-1$
		}
		if (port == 0) {
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
		}
		File folder = Files.createTempDirectory("standin").toFile(); //$NON-NLS-1$
		String trustStore = System.getProperty("javax.net.ssl.trustStore"); //$NON-NLS-1$
		if (trustStore != null && new File(trustStore).getName().equals("standin-trust.p12")) { //$NON-NLS-1$
			for (String name : new String[] { "standin.p12", "standin-trust.p12" }) { //$NON-NLS-1$ //$NON-NLS-2$
				Files.copy(new File(new File(trustStore).getParentFile(), name).toPath(), new File(folder, name).toPath());
			}
		}
		ProcessBuilder pb = new ProcessBuilder(findRunScript().getPath(), String.valueOf(port), folder.getPath());
		pb.redirectErrorStream(true);
		Process process = pb.start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = out.readLine();
		if (line == null || !line.contains("listening")) { //$NON-NLS-1$
			process.destroy();
			throw new IOException("stand-in did not start on port " + port + ": " + line); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// keep draining its request log
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) {
				}
			} catch (IOException e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
		return new StandIn(port, folder, process);
	}

	/**
	 * stubs/server/run, found from the system property standin.run or above this bundle's jar.
	 */
	private static File findRunScript() throws IOException {
		if (System.getProperty("standin.run") != null) { //$NON-NLS-1$
			return new File(System.getProperty("standin.run")); //$NON-NLS-1$
		}
		File dir = FileLocator.getBundleFileLocation(FrameworkUtil.getBundle(StandIn.class)).get().getAbsoluteFile();
		while (dir != null && !new File(dir, "stubs/server/run").isFile()) { //$NON-NLS-1$
			dir = dir.getParentFile();
		}
		if (dir == null) {
			throw new IOException("stubs/server/run not found; set -Dstandin.run"); //$NON-NLS-1$
		}
		return new File(dir, "stubs/server/run"); //$NON-NLS-1$
	}

	/**
	 * A file of the stand-in's WebDAV tree, e.g. webdav("Sites/cartridges/version1").
	 */
	public File webdav(String path) {
		return new File(folder, "webdav/" + path); //$NON-NLS-1$
	}

	/**
	 * The folder of the active cartridge version, where uploaded cartridges are.
	 */
	public File cartridges() throws IOException {
		File versions = webdav("Sites/cartridges"); //$NON-NLS-1$
		for (String line : Files.readAllLines(new File(versions, ".version").toPath(), StandardCharsets.UTF_8)) { //$NON-NLS-1$
			if (line.trim().length() > 0 && !line.startsWith("#")) { //$NON-NLS-1$
				return new File(versions, line.trim().split("/")[0]); //$NON-NLS-1$
			}
		}
		throw new IOException("no active version"); //$NON-NLS-1$
	}

	/**
	 * A storefront request, e.g. "Sites-Demo-Site/default/Demo-Start?q=1"; answers the response.
	 */
	public String request(String path) throws Exception {
		KeyStore trust = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
		try (InputStream in = new FileInputStream(new File(folder, "standin-trust.p12"))) { //$NON-NLS-1$
			trust.load(in, "standin".toCharArray()); //$NON-NLS-1$
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext context = SSLContext.getInstance("TLS"); //$NON-NLS-1$
		context.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:" + port + "/on/dralelor.servlet/" + path).openConnection(); //$NON-NLS-1$ //$NON-NLS-2$
		connection.setSSLSocketFactory(context.getSocketFactory());
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public void stop() {
		if (process != null) {
			process.destroy();
			// the next stand-in may take the same port
			process.onExit().join();
		}
	}
}
