/*
 * Stand-in for the Beehive server (a host of the Studio, not a replacement of its code): the
 * WebDAV service the Studio uploads cartridges to.
 */
package com.dralelor.beehive.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * WebDAV on a folder: GET, HEAD, PUT (gzip bodies are stored decoded), MKCOL, DELETE, PROPFIND
 * (depth 0, 1, infinity; properties resourcetype, getcontentlength, getlastmodified and the
 * server's getmd5 checksum), and POST with the form field method=MKCOL or method=UNZIP.
 */
public class WebDavHandler implements HttpHandler
{
	private final String contextPath;
	private final File root;

	public WebDavHandler(String contextPath, File root)
	{
		this.contextPath = contextPath;
		this.root = root;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			File file = resolve(path);
			byte[] body = readAll(exchange.getRequestBody());
			int status;
			if (file == null)
			{
				status = send(exchange, 403, null);
			}
			else if ("GET".equals(method) || "HEAD".equals(method))
			{
				status = get(exchange, file, "HEAD".equals(method));
			}
			else if ("PUT".equals(method))
			{
				status = put(exchange, file, body);
			}
			else if ("MKCOL".equals(method))
			{
				// The request body is read but not passed to mkcol, so a MKCOL body is ignored,
				// whereas a WebDAV server rejects a MKCOL body it does not understand with 415.
				status = send(exchange, mkcol(file), null);
			}
			else if ("DELETE".equals(method))
			{
				status = send(exchange, delete(file), null);
			}
			else if ("PROPFIND".equals(method))
			{
				status = propfind(exchange, file, path);
			}
			else if ("POST".equals(method))
			{
				status = post(exchange, file, new String(body, StandardCharsets.UTF_8));
			}
			else if ("OPTIONS".equals(method))
			{
				exchange.getResponseHeaders().add("DAV", "1");
				exchange.getResponseHeaders().add("Allow", "OPTIONS, GET, HEAD, PUT, POST, DELETE, MKCOL, PROPFIND");
				status = send(exchange, 200, null);
			}
			else
			{
				// COPY, MOVE and PROPPATCH, which WebDAV requires of any server, end here with
				// 405.
				status = send(exchange, 405, null);
			}
			System.out.println(method + " " + path + " -> " + status);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			send(exchange, 500, null);
		}
		finally
		{
			exchange.close();
		}
	}

	/**
	 * The file for a request path, or null if the path leaves the root.
	 */
	private File resolve(String path) throws IOException
	{
		String relative = path.length() > contextPath.length() ? path.substring(contextPath.length()) : "";
		File file = new File(root, relative).getCanonicalFile();
		File canonicalRoot = root.getCanonicalFile();
		if (!file.equals(canonicalRoot) && !file.getPath().startsWith(canonicalRoot.getPath() + File.separator))
		{
			return null;
		}
		return file;
	}

	private int get(HttpExchange exchange, File file, boolean head) throws IOException
	{
		if (!file.exists())
		{
			return send(exchange, 404, null);
		}
		byte[] content;
		if (file.isDirectory())
		{
			StringBuilder listing = new StringBuilder();
			String[] names = file.list();
			java.util.Arrays.sort(names);
			for (String name : names)
			{
				listing.append(name).append(new File(file, name).isDirectory() ? "/" : "").append('\n');
			}
			content = listing.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
		}
		else
		{
			content = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
		}
		if (head)
		{
			exchange.getResponseHeaders().add("Content-Length", String.valueOf(content.length));
			exchange.sendResponseHeaders(200, -1);
			return 200;
		}
		return send(exchange, 200, content);
	}

	private int put(HttpExchange exchange, File file, byte[] body) throws IOException
	{
		if (file.isDirectory())
		{
			return send(exchange, 405, null);
		}
		if (!file.getParentFile().isDirectory())
		{
			return send(exchange, 409, null);
		}
		String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
		if (encoding != null && encoding.trim().equalsIgnoreCase("gzip"))
		{
			body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
		}
		boolean existed = file.exists();
		Files.write(file.toPath(), body);
		return send(exchange, existed ? 204 : 201, null);
	}

	private int mkcol(File file)
	{
		if (file.exists())
		{
			return 405;
		}
		if (!file.getParentFile().isDirectory())
		{
			return 409;
		}
		return file.mkdir() ? 201 : 500;
	}

	private int delete(File file) throws IOException
	{
		if (!file.exists())
		{
			return 404;
		}
		deleteTree(file);
		return 204;
	}

	private static void deleteTree(File file) throws IOException
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteTree(child);
			}
		}
		Files.delete(file.toPath());
	}

	/**
	 * method=MKCOL creates the collection (an existing one is left as it is), method=UNZIP unpacks
	 * the zip file into the collection it lies in.
	 */
	private int post(HttpExchange exchange, File file, String form) throws IOException
	{
		String davMethod = null;
		for (String pair : form.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("method"))
			{
				davMethod = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		if ("MKCOL".equals(davMethod))
		{
			if (file.isDirectory())
			{
				return send(exchange, 200, null);
			}
			return send(exchange, file.mkdirs() ? 201 : 500, null);
		}
		if ("UNZIP".equals(davMethod))
		{
			if (!file.isFile())
			{
				return send(exchange, 404, null);
			}
			unzip(file, file.getParentFile());
			return send(exchange, 200, null);
		}
		return send(exchange, 400, null);
	}

	private static void unzip(File zip, File target) throws IOException
	{
		File canonicalTarget = target.getCanonicalFile();
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath())))
		{
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null)
			{
				File out = new File(canonicalTarget, entry.getName()).getCanonicalFile();
				if (!out.getPath().startsWith(canonicalTarget.getPath() + File.separator))
				{
					continue;
				}
				if (entry.isDirectory())
				{
					out.mkdirs();
				}
				else
				{
					out.getParentFile().mkdirs();
					try (OutputStream os = new FileOutputStream(out))
					{
						in.transferTo(os);
					}
				}
			}
		}
	}

	private int propfind(HttpExchange exchange, File file, String path) throws Exception
	{
		if (!file.exists())
		{
			return send(exchange, 404, null);
		}
		String depthHeader = exchange.getRequestHeaders().getFirst("Depth");
		// A Depth value that is neither a number nor infinity makes parseInt throw, so the request
		// ends in 500 through the catch in handle, whereas WebDAV answers such a request with 400.
		int depth = depthHeader == null || depthHeader.trim().equalsIgnoreCase("infinity") ? Integer.MAX_VALUE
				: Integer.parseInt(depthHeader.trim());
		String href = path.endsWith("/") || !file.isDirectory() ? path : path + "/";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<multistatus xmlns=\"DAV:\">\n");
		// The request body is not consulted, so every PROPFIND gets the same fixed set of
		// properties, whereas in WebDAV the body may ask for named properties only or for property
		// names alone.
		appendResponses(xml, file, href, depth);
		xml.append("</multistatus>\n");
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
		return send(exchange, 207, xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void appendResponses(StringBuilder xml, File file, String href, int depth) throws Exception
	{
		xml.append("<response><href>").append(escapeXml(new URI(null, null, href, null).toASCIIString())).append("</href><propstat><prop>");
		if (file.isDirectory())
		{
			xml.append("<resourcetype><collection/></resourcetype>");
		}
		else
		{
			xml.append("<resourcetype/>");
			xml.append("<getcontentlength>").append(file.length()).append("</getcontentlength>");
			xml.append("<getmd5>").append(md5(file)).append("</getmd5>");
		}
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		xml.append("<getlastmodified>").append(format.format(new Date(file.lastModified()))).append("</getlastmodified>");
		xml.append("</prop><status>HTTP/1.1 200 OK</status></propstat></response>\n");
		if (file.isDirectory() && depth > 0)
		{
			String[] names = file.list();
			java.util.Arrays.sort(names);
			for (String name : names)
			{
				File child = new File(file, name);
				appendResponses(xml, child, href + name + (child.isDirectory() ? "/" : ""), depth - 1);
			}
		}
	}

	static String md5(File file) throws Exception
	{
		MessageDigest digest = MessageDigest.getInstance("MD5");
		digest.update(Files.readAllBytes(file.toPath()));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest())
		{
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static String escapeXml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static int send(HttpExchange exchange, int status, byte[] content) throws IOException
	{
		if (content == null || content.length == 0)
		{
			exchange.sendResponseHeaders(status, -1);
		}
		else
		{
			exchange.sendResponseHeaders(status, content.length);
			exchange.getResponseBody().write(content);
		}
		return status;
	}
}
