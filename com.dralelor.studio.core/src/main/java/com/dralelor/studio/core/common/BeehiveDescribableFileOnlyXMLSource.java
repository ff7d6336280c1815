package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * XML source of describable descriptorFileNames that reads a single base file and optional localized files.
 */
public class BeehiveDescribableFileOnlyXMLSource extends BeehiveDescribableXMLSource {

	private File baseFile;
	/**
	 * Created on the first addLocalizedFile call. Adding the same locale name again replaces the
	 * earlier file.
	 */
	private HashMap localizedFiles;

	/**
	 * Constructs a new xml source.
	 * 
	 * @param file
	 *            the file used to read the xml from.
	 */
	public BeehiveDescribableFileOnlyXMLSource(BeehiveElement parentElement, String parentPath, File file) {
		super(parentElement, parentPath);
		this.baseFile = file;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.core.common.BeehiveDescribableXMLSource#getBaseInputStream(java.lang.String)
	 */
	@Override
	public InputStream getBaseInputStream(String baseFileName) {
		try {
			// The baseFileName argument is ignored; this source always reads the one base file. If
			// it is missing, the error is logged and null is returned.
			return new FileInputStream(baseFile);
		} catch (FileNotFoundException e) {
			BeehivePlugin.log(new BeehiveCoreException("Could not create input stream for file: " + baseFile, e));
			return null;
		}
	}

	public void addLocalizedFile(String localeName, File file) {
		if (localizedFiles == null) {
			localizedFiles = new HashMap(5);
		}
		localizedFiles.put(localeName, file);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.core.common.BeehiveDescribableXMLSource#getLocaleInputStreams(java.lang.String)
	 */
	@Override
	public InputStream[] getLocaleInputStreams(String baseFileName) {
		// Gives null rather than an empty array when no localized file was added. Stream order
		// follows HashMap iteration, not insertion order.
		if (localizedFiles != null) {
			ArrayList streams = new ArrayList(localizedFiles.size());
			try {
				Iterator itLocaleIds = localizedFiles.keySet().iterator();
				while (itLocaleIds.hasNext()) {
					Object key = itLocaleIds.next();
					File file = (File) localizedFiles.get(key);
					streams.add(new FileInputStream(file));
				}
				return (InputStream[]) streams.toArray(new InputStream[streams.size()]);
			} catch (FileNotFoundException e) {

				// close already opened streams
				Iterator itStreams = streams.iterator();
				while (itStreams.hasNext()) {
					InputStream stream = (InputStream) itStreams.next();
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e1) {
							// ignore, the stream is discarded anyway
						}
					}
				}

				BeehivePlugin.log(new BeehiveCoreException("Could not create input stream for file: " + baseFile, e));
				return null;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.core.common.BeehiveDescribableXMLSource#getXMLNames()
	 */
	@Override
	public String[] getXMLNames() {
		// since this class only reads one file the base name
		// is the file name
		return new String[] { baseFile.getName() };
	}
}
