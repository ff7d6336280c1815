/*
 * Contract for saving a server description to a named file or stream and restoring it, where the
 * file forms report success.
 */
package com.dralelor.studio.serversupport.remote.server;

import java.io.InputStream;
import java.io.OutputStream;

public interface IServerDescriptor
{
	public boolean writeToFile(final String strFileName);
	public void writeToStream(OutputStream outStream);
	public boolean readFromFile(final String strFileName);
	public void readFromStream(InputStream inStream);
}
