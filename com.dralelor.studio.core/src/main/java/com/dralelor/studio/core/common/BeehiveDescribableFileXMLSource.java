package com.dralelor.studio.core.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * XML source of describable descriptorFileNames that reads the files of a base folder.
 */
public class BeehiveDescribableFileXMLSource extends BeehiveDescribableXMLSource {

	private File baseFolder;

	/**
	 * Constructs a new xml source.
	 * 
	 * @param baseFolder
	 *            the base folder used to read the describable descriptorFileNames.
	 */
	public BeehiveDescribableFileXMLSource(BeehiveElement parentElement, String parentPath, File baseFolder) {
		super(parentElement, parentPath);
		this.baseFolder = baseFolder;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.core.common.BeehiveDescribableXMLSource#getBaseInputStream(java.lang.String)
	 */
	@Override
	public InputStream getBaseInputStream(String baseFileName) {

		// be sure file exists
		File file = doGetBaseFile(baseFileName);
		// A missing file yields null without logging.
		if (file != null && file.exists()) {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				return null;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.core.common.BeehiveDescribableXMLSource#getLocaleInputStreams(java.lang.String)
	 */
	@Override
	public InputStream[] getLocaleInputStreams(String baseFileName) {
		File[] files = doGetLocaleFiles(baseFileName);
		// Null is returned both when there are no locale files and when any of them cannot be
		// opened.
		if (files != null && files.length > 0) {
			InputStream[] streams = new InputStream[files.length];
			try {
				for (int i = 0; i < files.length; i++) {
					streams[i] = new FileInputStream(files[i]);
				}
				return streams;
			} catch (FileNotFoundException e) {
				for (int i = 0; i < streams.length; i++) {
					if (streams[i] != null) {
						try {
							streams[i].close();
						} catch (IOException ignored) {
							// nothing more to do
						}
					}
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * @return the baseFolder
	 */
	public File getBaseFolder() {
		return baseFolder;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.core.common.BeehiveDescribableXMLSource#getXMLNames()
	 */
	@Override
	public String[] getXMLNames() {
		List xmls = new ArrayList();
		// listFiles returns null when the folder is missing or not a directory; an empty list
		// results. Only direct entries are scanned, not subfolders.
		File[] files = getBaseFolder().listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().endsWith(BeehiveDescribableXMLSource.XML_EXTENSION)) {
					xmls.add(files[i].getName());
				}
			}
		}
		return (String[]) xmls.toArray(new String[0]);
	}

	/**
	 * Without a base folder the name is used as a path, e.g. "/tmp/home" plus XML_EXTENSION.
	 * Otherwise "pages/home" resolves to pages/home plus XML_EXTENSION under the base folder.
	 */
	private File doGetBaseFile(String baseFileName) {
		// be sure file exists
		File file = null;

		// if the base folder is not set, make base file name
		// the absolute path
		if (getBaseFolder() == null) {
			// assume file name is absolute
			file = new File(baseFileName + BeehiveDescribableXMLSource.XML_EXTENSION);

		} else {

			// get base dir
			File baseDir = getBaseDir(baseFileName);
			if (baseDir != null) {
				// assume that base file name is just file name
				file = new File(baseDir, getShortBaseFileName(baseFileName) + BeehiveDescribableXMLSource.XML_EXTENSION);
			}
		}
		return file;
	}

	private File[] doGetLocaleFiles(String baseFileName) {
		File[] files = null;

		// get base dir
		File baseDir = getBaseDir(baseFileName);
		// Without a base folder, a name with no '/' has no base dir, so null is returned.
		if (baseDir != null) {
			// assume that base file name is just file name
			files = baseDir.listFiles(new LocaleFileFilenameFilter(getShortBaseFileName(baseFileName)));
		}
		return files;
	}

	/**
	 * Returns the directory containing the given base file name, resolved against the base folder.
	 * 
	 * @param baseFileName
	 *            the base file name, optionally with a '/' separated directory part
	 * @return the directory of the base file
	 */
	private File getBaseDir(String baseFileName) {
		File baseDir = null;

		// For example, "a/b/home" gives <baseFolder>/a/b and "home" gives the base folder itself.
		if (baseFileName.indexOf("/") >= 0) {
			// get dir part
			baseDir = new File(getBaseFolder(), baseFileName.substring(0, baseFileName.lastIndexOf("/")));
		} else {
			baseDir = getBaseFolder();
		}

		return baseDir;
	}

	/**
	 * Returns the part of the base file name after the last '/'.
	 * 
	 * @param baseFileName
	 *            the base file name
	 * @return the base file name without its directory part
	 */
	private String getShortBaseFileName(String baseFileName) {
		String shortBaseFileName = baseFileName;
		if (baseFileName.indexOf("/") >= 0) {
			// For example, "a/b/home" gives "home".
			shortBaseFileName = baseFileName.substring(baseFileName.lastIndexOf("/") + 1);
		}

		return shortBaseFileName;
	}

	/**
	 * Accepts the localized xml files belonging to a short base file name.
	 */
	private class LocaleFileFilenameFilter implements FilenameFilter {
		private String shortBaseFileName;

		/**
		 * @param shortBaseFileName
		 *            the base file name without directory part
		 */
		private LocaleFileFilenameFilter(String shortBaseFileName) {
			super();
			this.shortBaseFileName = shortBaseFileName;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
		 */
		@Override
		public boolean accept(File dir, String name) {
			// The locale delimiter must follow the short name directly, so a file for a longer
			// base name sharing the same prefix is not matched unless it continues with the
			// delimiter.
			return name.startsWith(shortBaseFileName + BeehiveDescribableFileXMLSource.this.getLocaleDelimiter()) && name.endsWith(BeehiveDescribableXMLSource.XML_EXTENSION);
		}

	}
}
