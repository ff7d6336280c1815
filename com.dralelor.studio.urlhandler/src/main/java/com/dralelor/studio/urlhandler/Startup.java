/*
 * Starts the HTTP handler when the workbench calls earlyStartup and hands it to the plug-in, which
 * disposes it on stop. Failures are logged, and port problems are also shown in an error dialog.
 */
package com.dralelor.studio.urlhandler;

import java.io.IOException;
import java.net.BindException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IStartup;

/**
 * Register HTTP protocol handler on startup.
 */
public class Startup implements IStartup {

	@Override
	public void earlyStartup() {
		try {
			registerHttpHandler();
		} catch (Exception e) {
			UrlhandlerPlugin
					.getLogger()
					.log(new Status(
							IStatus.ERROR,
							UrlhandlerPlugin.PLUGIN_ID,
							100,
							UrlhandlerPlugin
									.getResourceString("http.error.startup"),
							e));
		}
	}

	/**
	 * Register HTTP protocol handler.
	 * 
	 * @throws Exception
	 */
	public void registerHttpHandler() throws Exception {
		// Port comes from the resource bundle; a non-numeric value throws NumberFormatException,
		// which earlyStartup logs.
		int port = UrlhandlerPlugin.getResourceInt("httphandler.port");
		HttpProtocolHandler handler = null;
		try {
			// register handler
			handler = new HttpProtocolHandler(port);
			// Stored on the plug-in so its stop method can dispose the server.
			UrlhandlerPlugin.getDefault().setHttpProtocolHandler(handler);
			UrlhandlerPlugin
					.getLogger()
					.log(new Status(
							IStatus.INFO,
							UrlhandlerPlugin.PLUGIN_ID,
							0,
							UrlhandlerPlugin.getResourceString("http.info.startup"),
							null));
		} catch (BindException e) {
			// show port error
			reportPortError(UrlhandlerPlugin.getResourceString("error.portinuse", new Object[] { port + "" }));
		} catch (IOException e) {
			// BindException is an IOException, so it is caught first; only this general case
			// rethrows after the dialog. The port goes in as a string so MessageFormat prints its
			// digits without grouping.
			reportPortError(UrlhandlerPlugin.getResourceString("error.open", new Object[] { port + "" }));
			throw new CoreException(new Status(
					IStatus.ERROR,
					UrlhandlerPlugin.PLUGIN_ID,
					100,
					UrlhandlerPlugin.getResourceString("error.open", new Object[] { new Integer(port) }),
					e));
		}

	}

	private void reportPortError(String message) {
		// Both port errors share one title and message, with the detail text as status.
		UrlhandlerPlugin.reportError(
				UrlhandlerPlugin.getResourceString("port.inuse.title"),
				UrlhandlerPlugin.getResourceString("port.inuse.message"),
				message);
	}
}
