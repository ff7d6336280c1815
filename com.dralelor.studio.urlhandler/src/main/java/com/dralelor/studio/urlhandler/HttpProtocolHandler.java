/*
 * Runs a small HTTP server on localhost that turns each request into an order to open an element
 * in the workbench. RequestHandler reads target and start from the request path, passes them to
 * UrlhandlerPlugin.show, and replies with the bundled space.gif, or 404 if opening throws.
 */
package com.dralelor.studio.urlhandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class HttpProtocolHandler {

	private HttpServer server;

	private final static String TARGET = "/target";
	private final static String START = "start";
	private final static String SPACE = "space.gif";

	public HttpProtocolHandler(int port) throws IOException {
		// 10 is the connection backlog; a busy port fails here with BindException, which Startup
		// reports.
		server = HttpServer.create(new InetSocketAddress("localhost", port), 10);
		server.createContext("/", new RequestHandler());
		server.start();
	}

	public void dispose() {
		try {
			server.removeContext("/");
			// Delay 0 stops without waiting for open exchanges.
			server.stop(0);
			UrlhandlerPlugin.getDefault()
					.getLog()
					.log(new Status(IStatus.INFO, UrlhandlerPlugin.PLUGIN_ID,
							IStatus.OK, UrlhandlerPlugin.getResourceString("http.info.shutdown"),
							null));
		} catch (Throwable e) {
			UrlhandlerPlugin.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR, UrlhandlerPlugin.PLUGIN_ID,
							100, UrlhandlerPlugin.getResourceString("http.error.close"), e));
		} finally {
			server = null;
		}
	}

	class RequestHandler implements HttpHandler {

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				// parse query arguments
				String target = null;
				String start = null;
				// Values sit in the path, not the query: "/target=a/b&start=Main" gives target
				// "a/b" and start "Main", which is why TARGET keeps its slash.
				String paths[] = exchange.getRequestURI().getPath().split("&");
				for (String pair : paths) {
					String[] nv = pair.split("=");
					// A value holding another "=" splits into more parts and is skipped.
					if (nv != null && nv.length == 2) {
						if (nv[0].equals(TARGET)) {
							target = nv[1];
						} else if (nv[0].equals(START)) {
							start = nv[1];
						}
					}
				}

				// open target
				if (!UrlhandlerPlugin.getDefault().show(target, start)) {
					// Fallback when no workspace element matches: the target is split into "/"
					// segments for the cartridge lookup.
					UrlhandlerPlugin.getDefault().show(target.split("/"));
				}
			} catch (Throwable e) {
				UrlhandlerPlugin
						.getDefault()
						.getLog()
						.log(new Status(IStatus.ERROR,
								UrlhandlerPlugin.PLUGIN_ID, 100,
								UrlhandlerPlugin.getResourceString("http.request.open.error"), e));
				exchange.sendResponseHeaders(404, 0);
				try {
					exchange.close();
				} catch (Throwable e1) {
				}
				return;
			}

			InputStream in = null;
			OutputStream out = null;

			// return space.gif
			try {
				in = UrlhandlerPlugin.getDefault().getBundle()
						.getEntry(SPACE).openStream();
				// Length 0 makes the body chunked, as the image size is not known beforehand.
				exchange.sendResponseHeaders(200, 0);
				out = exchange.getResponseBody();

				int i = 0;
				while ((i = in.read()) != -1) {
					out.write(i);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				// Separate tries let each later close still run.
				try {
					out.close();
				} catch (Throwable e) {
				}
				try {
					in.close();
				} catch (Throwable e) {
				}
				try {
					exchange.close();
				} catch (Throwable e) {
				}
			}
		}
	}
}
