package com.dralelor.studio.demandscript.editor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Point;

/**
 * DSEditorDoubleClickStrategy handles double clicks
 * 
 */
public class DSEditorDoubleClickStrategy implements ITextDoubleClickStrategy {

	/**
	 * Viewer of the latest double click. The select methods read it, so they may only run after
	 * doubleClicked has set it.
	 */
	protected ITextViewer fText;

	public DSEditorDoubleClickStrategy() {
		super();
	}

	@Override
	public void doubleClicked(ITextViewer part) {

		Point sel = part.getSelectedRange();
		int pos = sel.x;

		// A negative x means the viewer reported no caret position.
		if (pos < 0) {
			return;
		}

		fText = part;

		selectWord(pos);
	}

	/**
	 * Selects the text between the double quotes around caretPos. Returns false if no quote is
	 * found before a '\r' or the document edge.
	 */
	protected boolean selectComment(int caretPos) {

		IDocument doc = fText.getDocument();
		int pos = caretPos;

		try {

			int startPos, endPos;
			char c;

			// Find quote before caretPos
			pos = caretPos;
			c = ' ';
			while (pos >= 0) {
				c = doc.getChar(pos);
				if (c == '\\') {
					// If the character is escaped, skip it and its escape
					pos -= 2;
				} else if (c == '\r' || c == '"') {
					// stop at a line break or a quote
					break;
				} else {
					pos--;
				}
			}

			if (c != '"') {
				// Didn't find starting quote.
				return false;
			}

			startPos = pos;

			// Find quote after caretPos
			pos = caretPos;
			int length = doc.getLength();
			c = ' ';
			while (pos < length) {
				c = doc.getChar(pos);
				if (c == '\r' || c == '"') {
					// stop at a line break or a quote
					break;
				}
				pos++;
			}

			if (c != '"') {
				// Didn't find ending quote.
				return false;
			}

			endPos = pos;

			selectRange(startPos, endPos);

			return true;

		} catch (BadLocationException x) {
		}

		return false;
	}

	protected boolean selectWord(int caretPos) {

		IDocument doc = fText.getDocument();
		int pos = caretPos;

		try {

			int startPos, endPos;

			pos = caretPos;
			while (pos >= 0) {
				char c = doc.getChar(pos);

				// startPos ends on the character before the word, or -1 at the document start;
				// selectRange adds 1 back.
				if (!Character.isJavaIdentifierPart(c)) {
					break;
				}
				pos--;
			}

			startPos = pos;

			pos = caretPos;
			int length = doc.getLength();
			while (pos < length) {
				char c = doc.getChar(pos);
				if (!Character.isJavaIdentifierPart(c)) {
					break;
				}
				pos++;
			}

			// endPos is the first character past the word.
			endPos = pos;

			selectRange(startPos, endPos);

			return true;

		} catch (BadLocationException x) {
		}

		return false;
	}

	// selects the characters strictly between startPos and stopPos
	private void selectRange(int startPos, int stopPos) {
		// Example: in "foo bar", clicking inside "bar" gives startPos 3 and endPos 7, which
		// selects offset 4 with length 3.
		int offset = startPos + 1;
		int length = stopPos - offset;
		fText.setSelectedRange(offset, length);
	}

}
