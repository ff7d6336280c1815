package com.dralelor.studio.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.eclipse.core.runtime.FileLocator;

/**
 * The Beehive server stand-in for the tests: the one given by the system properties standin.port
 * and standin.folder (started by CI), or else one started here from stubs/server/run on a free
 * port with a new folder. The JVM trusts its certificate through javax.net.ssl.trustStore.
 */
public class StandIn
{
	public final int port;
	public final File folder;
	private final Process process;

	private StandIn(int port, File folder, Process process)
	{
		this.port = port;
		this.folder = folder;
		this.process = process;
		if (System.getProperty("javax.net.ssl.trustStore") == null)
		{
			System.setProperty("javax.net.ssl.trustStore", new File(folder, "standin-trust.p12").getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "standin");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		}
	}

	public static StandIn start() throws Exception
	{
		String port = System.getProperty("standin.port");
		if (port != null)
		{
			return new StandIn(Integer.parseInt(port), new File(System.getProperty("standin.folder")), null);
		}
		File folder = Files.createTempDirectory("standin").toFile();
		int freePort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			freePort = socket.getLocalPort();
		}
		ProcessBuilder pb = new ProcessBuilder(findRunScript().getPath(), String.valueOf(freePort), folder.getPath());
		pb.redirectErrorStream(true);
		Process process = pb.start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = out.readLine();
		if (line == null || !line.contains("listening"))
		{
			process.destroy();
			throw new IOException("stand-in did not start: " + line);
		}
		// keep draining its request log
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
		return new StandIn(freePort, folder, process);
	}

	/**
	 * stubs/server/run, found from the system property standin.run or above the server bundle.
	 */
	private static File findRunScript() throws IOException
	{
		if (System.getProperty("standin.run") != null)
		{
			return new File(System.getProperty("standin.run"));
		}
		File dir = FileLocator.getBundleFileLocation(ServerPlugin.getDefault().getBundle()).get().getAbsoluteFile();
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
	 * A file of the stand-in's WebDAV tree, e.g. webdav("Sites/cartridges/version1").
	 */
	public File webdav(String path)
	{
		return new File(folder, "webdav/" + path);
	}

	public void stop()
	{
		if (process != null)
		{
			process.destroy();
		}
	}
}
