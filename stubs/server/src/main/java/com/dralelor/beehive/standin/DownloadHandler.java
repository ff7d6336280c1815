/*
 * Stand-in for the Beehive server (a host of the Studio, not a replacement of its code): the API
 * downloads the Studio makes, served as archives built from the files the stand-in holds.
 */
package com.dralelor.beehive.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * GET under /on/dralelor.servlet/WFS/:
 * <ul>
 * <li>{@code Studio/<domain>/mock/dralelor-host.properties} - version, archive name and checksum of
 * the server API;</li>
 * <li>{@code Studio/<domain>/mock/<archive>} - the server API archive, the folder's {@code api/} tree;</li>
 * <li>{@code StudioWS/<domain>/webrefgen/webreferences/<Name>/<Name>.api.zip} and
 * {@code StudioWS/<domain>/webrefgen2/<Name>/<Name>.api.zip} - the web service API archive of
 * {@code <Name>.wsdl}, the folder's {@code wsapi/<Name>/} tree.</li>
 * </ul>
 * The server version is taken from the system property {@code standin.version}.
 */
public class DownloadHandler implements HttpHandler
{
	public static final String HOST_PROPERTIES = "dralelor-host.properties";
	public static final String API_ARCHIVE = "dralelor-mock-api.zip";

	private final String contextPath;
	private final File folder;

	public DownloadHandler(String contextPath, File folder)
	{
		this.contextPath = contextPath;
		this.folder = folder;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			WebDavHandler.readAll(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath().substring(contextPath.length());
			String[] segments = path.split("/");
			int status;
			if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod()))
			{
				status = WebDavHandler.send(exchange, 405, null);
			}
			else if (segments.length == 4 && segments[0].equals("Studio") && segments[2].equals("mock"))
			{
				status = mock(exchange, segments[3]);
			}
			else if (segments.length >= 5 && segments[0].equals("StudioWS") && segments[2].startsWith("webrefgen"))
			{
				String name = segments[segments.length - 2];
				File dir = new File(folder, "wsapi/" + name);
				if (segments[segments.length - 1].equals(name + ".api.zip") && !name.contains("..") && dir.isDirectory())
				{
					status = sendZip(exchange, zip(dir));
				}
				else
				{
					status = WebDavHandler.send(exchange, 404, null);
				}
			}
			else
			{
				status = WebDavHandler.send(exchange, 404, null);
			}
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + status);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			WebDavHandler.send(exchange, 500, null);
		}
		finally
		{
			exchange.close();
		}
	}

	private int mock(HttpExchange exchange, String name) throws Exception
	{
		byte[] archive = zip(new File(folder, "api"));
		if (name.equals(HOST_PROPERTIES))
		{
			Properties props = new Properties();
			String version = System.getProperty("standin.version", "23.1.0.1");
			props.setProperty("dralelor-mock.version", version);
			props.setProperty("dralelor-mock.archive", API_ARCHIVE);
			props.setProperty("dralelor-mock.archive.checksum", md5(archive));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			props.store(out, "Beehive stand-in");
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=ISO-8859-1");
			return WebDavHandler.send(exchange, 200, out.toByteArray());
		}
		if (name.equals(API_ARCHIVE))
		{
			return sendZip(exchange, archive);
		}
		return WebDavHandler.send(exchange, 404, null);
	}

	private static int sendZip(HttpExchange exchange, byte[] zip) throws IOException
	{
		exchange.getResponseHeaders().add("Content-Type", "application/zip");
		return WebDavHandler.send(exchange, 200, zip);
	}

	/**
	 * Packs the files below dir, with paths relative to it and fixed entry times, so the same files
	 * always give the same archive and checksum.
	 */
	static byte[] zip(File dir) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes))
		{
			addToZip(out, dir, "");
		}
		return bytes.toByteArray();
	}

	private static void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException
	{
		File[] children = dir.listFiles();
		if (children == null)
		{
			return;
		}
		Arrays.sort(children);
		for (File child : children)
		{
			ZipEntry entry = new ZipEntry(prefix + child.getName() + (child.isDirectory() ? "/" : ""));
			entry.setTime(0);
			out.putNextEntry(entry);
			if (child.isFile())
			{
				out.write(Files.readAllBytes(child.toPath()));
			}
			out.closeEntry();
			if (child.isDirectory())
			{
				addToZip(out, child, prefix + child.getName() + "/");
			}
		}
	}

	private static String md5(byte[] data) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data))
		{
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
