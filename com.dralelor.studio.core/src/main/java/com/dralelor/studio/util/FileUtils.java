package com.dralelor.studio.util;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.tools.security.SecureXmlUtil;
import com.dralelor.studio.core.common.BeehiveCoreException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FileUtils {

	public static final String DEFAULT_ENCODING = "UTF-8";

	private static Map testedEncodings = new HashMap();

	public static void copyDirectory(String source, String dest) throws IOException {
		File srceDir = new File(source);
		File destDir = new File(dest);

		copyDirectory(srceDir, destDir);
	}

	/**
	 * Recursively mirrors source into dest, creating directories as needed. Entries that are
	 * neither files nor directories are skipped.
	 */
	public static void copyDirectory(File source, File dest) throws IOException {
		if (source.isDirectory()) {
			dest.mkdirs();

			String files[] = source.list();

			for (int file = 0; file < files.length; file++) {
				File sourceFile = new File(source, files[file]);

				if (sourceFile.isDirectory()) {
					File destFile = new File(dest, files[file]);

					copyDirectory(sourceFile, destFile);
				}
				else if (sourceFile.isFile()) {
					// Passing the directory lets copyFile keep the source file's name.
					copyFile(sourceFile, dest);
				}
			}
		}
		else {
			throw new IOException(
				"'" + source.getAbsolutePath() + "' is not a directory.");
		}
	}

	public static void copyFile(String source, String dest) throws IOException {
		File srceFile = new File(source);
		File destFile = new File(dest);

		copyFile(srceFile, destFile);
	}

	/**
	 * If dest is a directory, the copy takes the source's name inside it. An existing target file
	 * is overwritten.
	 */
	public static void copyFile(File source, File dest) throws IOException {
		File destFile = dest;

		if (destFile.isDirectory()) {
			destFile = new File(dest, source.getName());
		}

		BufferedInputStream in = new BufferedInputStream(
				new FileInputStream(source));

		try {
			BufferedOutputStream out = new BufferedOutputStream(
					new FileOutputStream(destFile));

			try {
				byte[] buffer = new byte[4096];

				// read returns -1 only at end of stream. Only len bytes are written because the last read
				// may fill the buffer partly.
				for (int len = 0; (len = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, len);
				}
			}
			finally {
				out.close();
			}
		}
		finally {
			in.close();
		}
	}

	public static void refreshContainer(IContainer container) {
		// A null path means the container itself is refreshed.
		refreshFolder(container, (IPath) null);
	}

	public static void refreshFolder(IContainer container, String folder) {
		refreshFolder(container, new Path(folder));
	}

	/**
	 * A null or inaccessible container is ignored. Refresh failures are only logged, never thrown.
	 */
	public static void refreshFolder(IContainer container, IPath folder) {
		if (container == null) {
			return;
		}

		if (! container.isAccessible()) {
			return;
		}

		IContainer folderContainer;

		if (folder != null) {
			folderContainer = container.getFolder(folder);
		}
		else {
			folderContainer = container;
		}

		try {
			if(folderContainer.isAccessible()) {
				// note, we do a deep refresh here.
				folderContainer.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			}
		}
		catch (CoreException ce) {
			BeehivePlugin.log(
					"Unable to refresh folder '" + folderContainer.toString() + "'");
		}
	}

	/**
	 * Prepends an XML declaration naming the workspace encoding, for example encoding="ISO-8859-1"
	 * followed by the line separator. The result of each encoding check is kept in testedEncodings
	 * for the life of the class. A null file does nothing.
	 */
	public static void saveXMLBuffer(IFile file, StringBuffer contents, IProgressMonitor monitor)
			throws CoreException {

		if (file != null) {

			String encoding = ResourcesPlugin.getEncoding();
			StringBuffer newContents = new StringBuffer("<?xml version=\"1.0\" encoding=\"");

			newContents.append(encoding);
			newContents.append("\" ?>");
			newContents.append(System.getProperty("line.separator", "\n"));

			/* whether the XML parser supports the selected encoding is checked
			 * once per encoding by parsing a small test document with this header.
			 * if the encoding is not supported, UTF-8 is used as a fall-back.
			 */

			if (! testedEncodings.containsKey(encoding)) {
				try {
					DocumentBuilderFactory factory;
					factory = SecureXmlUtil.getDocumentBuilderFactory();

					DocumentBuilder builder = factory.newDocumentBuilder();

					builder.parse(
							new InputSource(new ByteArrayInputStream(
									new StringBuilder(newContents.toString()).append("<test></test>").toString().getBytes()
							)));

					// Results are stored as the strings "true" and "false", which is what the
					// equals check below expects.
					testedEncodings.put(encoding, "true");
				}
				catch (SAXException saxe) {
					testedEncodings.put(encoding, "false");
				}
				catch (IOException ioe) {
					throw new BeehiveCoreException(ioe);
				}
				catch (ParserConfigurationException pce) {
					throw new BeehiveCoreException(pce);
				}
				catch (FactoryConfigurationError fce) {
					throw new BeehiveCoreException(fce);
				}
			}

			if (testedEncodings.get(encoding).equals("true")) {
				newContents.append(contents);

				saveBuffer(file, newContents, encoding, monitor);
			}
			else {
				// Only this fall-back path modifies the caller's buffer, inserting the UTF-8
				// declaration at its start. The other path copies contents into a new buffer.
				contents.insert(0,
						new StringBuilder("<?xml version=\"1.0\" encoding=\"")
						.append(FileUtils.DEFAULT_ENCODING).append("\" ?>")
						.append(System.getProperty("line.separator", "\n")).toString());

				saveBuffer(file, contents, FileUtils.DEFAULT_ENCODING, monitor);
			}
		}
	}

	/**
	 * Saves a buffer into a file.
	 *
	 * The given file will be created, if it does currently not exist.
	 *
	 * Should no encoding be given, the default is turned to the current character
	 * set, as returned by the runtime environment (i.e., Java VM).
	 *
	 * @param file target buffer
	 * @param contents source
	 * @param encoding output encoding format
	 * @param monitor reference being forwarded to Eclipse
	 * @throws CoreException in case, the target cannot be written
	 */
	public static void saveBuffer(IFile file, StringBuffer contents, String encoding, IProgressMonitor monitor)
			throws CoreException {

		// A null file does nothing. A null encoding uses the runtime's default charset.
		if (file != null) {
			byte[] bytes;

			try {
				if (encoding == null) {
					bytes = contents.toString().getBytes();
				}
				else {
					bytes = contents.toString().getBytes(encoding);
				}
			}
			catch (UnsupportedEncodingException uee) {
				throw new BeehiveCoreException(uee);
			}

			// A file that exists but is not accessible, for example in a closed project, matches
			// neither branch, and nothing is written.
			if (file.isAccessible()) {
				// this is an update operation ...
				file.setContents(new ByteArrayInputStream(bytes), true, true, monitor);
			}
			else if (!file.exists()) {
				// this is a create operation ...
				createFolder(file.getParent());

				// Missing parent folders are created first because creating a file under a missing
				// parent fails.
				file.create(new ByteArrayInputStream(bytes), true, monitor);
			}
		}
	}


	public static void createFolder(IContainer container) throws CoreException {
		createFolder(container, null);
	}

	/**
	 * Creates all folders up to and including the given container, if necessary.
	 *
	 * @param container the folder to create
	 * @param monitor progress monitor, may be null
	 *
	 * @exception CoreException if the resources could not be created
	 */
	public static void createFolder(IContainer container, IProgressMonitor monitor) throws CoreException {
		// Of the 500 work units, 400 cover the parent chain and 100 this folder. Only IFolder
		// instances are created. Recursion stops at the first existing parent, and projects are
		// never created here.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		try {
			monitor.beginTask("creating " + container.getName(), 500);

			if (container != null &&
					container instanceof IFolder && ! container.exists()) {
				if (! container.getParent().exists()) {
					createFolder(container.getParent(), new SubProgressMonitor(monitor, 400));
				}
				else {
					monitor.worked(400);
				}

				((IFolder) container).create(true, true, new SubProgressMonitor(monitor, 100));
			}
		}
		finally {
			monitor.done();
		}
	}
}
