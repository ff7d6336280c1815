package com.dralelor.studio.core.common.problems;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;

/**
 * Problem found in a properties file.
 *
 */
public class BeehivePropertiesFileProblem extends BeehiveProblem {

	/**
	 * These stay -1 when the key is not found, and are still written into the marker attributes as
	 * -1.
	 */
	private int lineNumber = -1;
	private int charStart = -1;
	private int charEnd = -1;
	
	/**
	 * Creates a new properties file problem. The severity must be either IMarker.SEVERITY_ERROR, or 
	 * IMarker.SEVERITY_WARNING
	 * 
	 * @param beehiveElem The Beehive element where the problem has been detected
	 * @param severity The severity of the problem
	 * 
	 * @see org.eclipse.core.resources.IMarker#SEVERITY_ERROR
	 * @see org.eclipse.core.resources.IMarker#SEVERITY_WARNING
	 */	
	public BeehivePropertiesFileProblem(BeehiveElement beehiveElem, int severity) {
		super(beehiveElem, severity);
	}
	
	/**
	 * Creates a new properties file problem. The severity must be either IMarker.SEVERITY_ERROR, or 
	 * IMarker.SEVERITY_WARNING
	 * 
	 * @param beehiveElem The Beehive element where the problem has been detected
	 * @param severity The severity of the problem
	 * @param errorMsg The problem message
	 * 
	 * @see org.eclipse.core.resources.IMarker#SEVERITY_ERROR
	 * @see org.eclipse.core.resources.IMarker#SEVERITY_WARNING
	 */	
	public BeehivePropertiesFileProblem(BeehiveElement beehiveElem, int severity, String errorMsg) {
		super(beehiveElem, severity, errorMsg);
	}
	
	/**
	 * Locates the line of the given key in the properties text and records the position of its value.
	 * 
	 * @param propertiesFile file read when no text is given
	 * @param key the property key to locate
	 * @param propText the properties text, or <code>null</code> to read it from the file
	 * 
	 * @return The contents of the properties file (in case it changes).
	 */
	public String configureProblem(IFile propertiesFile, String key, String propText) {
		if(propText == null) {
			propText = readPropertiesFile(propertiesFile);
		}
		
		if(propText != null) {
			int charOffset = 0;
		
			// Use one as line numbers in the IDE start at one...
			int lineNum = 1;
			
			// Lines are separated by \n only.
			StringTokenizer tokenizer = new StringTokenizer(propText, "\n");
			String currLine;
			
			while (tokenizer.hasMoreTokens()) {
				currLine = tokenizer.nextToken();
				
				// This is a prefix match on the trimmed line, so key "a.b" also matches "a.bc=1".
				// The first matching line that contains '=' wins.
				if (currLine.trim().startsWith(key)) {
					int valueIndex = currLine.indexOf("=");
					
					if( valueIndex >= 0) {
						// For text "x=1\nname = v" and key "name", the line starts at 4 and '=' is
						// at index 5. That gives charStart 4+5+1=10, charEnd 4+8=12 and lineNumber
						// 2.
						charStart = charOffset + valueIndex + "=".length();
						charEnd = charOffset + currLine.length();
						lineNumber = lineNum;
						break;
					}
				}
				
				charOffset += (currLine.length() + "\n".length());
				
				// increment the lineNum just before looping around so the first
				// line is counted as well.
				lineNum++;
			}
		}
		
		return propText;
	}

	private String readPropertiesFile(IFile propertiesFile) {
		StringBuffer result = new StringBuffer();

		BufferedReader reader = null;

		try {
			char[] buffer = new char[2048];
			int read = 0;

			// getContents(true) also reads a file that is out of sync with the file system. The
			// reader uses the platform default encoding.
			reader = new BufferedReader(
					new InputStreamReader(propertiesFile.getContents(true)));

			while ((read = reader.read(buffer)) != -1) {
				result.append(buffer, 0, read);
			}
		} 
		catch (Exception error) {
			BeehivePlugin.log(new BeehiveCoreException(
					"Error reading properties resource.", error));
			
			try {
				if (reader != null) {
					reader.close();
				}
			}
			catch (IOException io) {
				// ignore.
			}
			
			// Any read failure yields null. configureProblem then leaves all positions at -1 and
			// returns null.
			return null;
		}

		try {
			reader.close();
		}
		catch (IOException io) {
			// ignore.
		}

		return result.toString();
	}

	@Override
	public Map getAttributes() {
		// The base map may be immutable, so it is copied before the position attributes are added.
		Map attributes = new HashMap(super.getAttributes());
		
		attributes.put(IMarker.LOCATION, "");
		attributes.put(IMarker.LINE_NUMBER, new Integer(lineNumber));
		attributes.put(IMarker.CHAR_START, new Integer(charStart));
		attributes.put(IMarker.CHAR_END, new Integer(charEnd));
		
		return attributes;
	}
}
