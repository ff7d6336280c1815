package com.dralelor.studio.server.util;

import com.dralelor.studio.server.ServerPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.eclipse.core.runtime.CoreException;

/**
 * Computes the MD5 checksum of a stream as lower-case hex, the form the server reports in its
 * getmd5 WebDAV property.
 */
public class MD5Helper
{
	/**
	 * Reads the stream to its end and closes it.
	 */
	public String md5(InputStream in) throws CoreException
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
			{
				digest.update(buffer, 0, count);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest())
			{
				sb.append(String.format("%02x", b & 0xff)); //$NON-NLS-1$
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw ServerPlugin.createException("MD5 not available: " + e, e); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw ServerPlugin.createException("IOException during MD5: " + e, e); //$NON-NLS-1$
		}
		finally
		{
			try { in.close(); } catch (IOException ign) { }
		}
	}
}
