/*
 * Classifies a character as whitespace for Eclipse rule-based text scanning by deferring to Java's
 * standard whitespace test.
 */
package com.dralelor.studio.demandscript.editor.util;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Detects whitespace characters in DemandScript source.
 */
public class DSWhitespaceDetector implements IWhitespaceDetector {

	@Override
	public boolean isWhitespace(char c) {
		return Character.isWhitespace(c);
	}

}
