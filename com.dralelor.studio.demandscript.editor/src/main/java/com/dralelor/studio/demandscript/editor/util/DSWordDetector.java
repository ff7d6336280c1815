package com.dralelor.studio.demandscript.editor.util;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Detects the words of DemandScript source: identifiers and keywords.
 */
public class DSWordDetector implements IWordDetector {

	@Override
	public boolean isWordStart(char c) {
		return Character.isJavaIdentifierStart(c);
	}

	@Override
	public boolean isWordPart(char c) {
		return Character.isJavaIdentifierPart(c);
	}

}
