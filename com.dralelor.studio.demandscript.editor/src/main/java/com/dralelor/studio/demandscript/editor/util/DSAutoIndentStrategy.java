package com.dralelor.studio.demandscript.editor.util;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;

/**
 * Auto indent strategy sensitive to brackets.
 */
public class DSAutoIndentStrategy extends DefaultIndentLineAutoEditStrategy {
	
		/*
		 * @see IAutoEditStrategy#customizeDocumentCommand(IDocument, DocumentCommand)
		 */
		public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
			// newline char(s) means we have to determine how much to indent the next line
			if(command.length == 0 && command.text != null && endsWithDelimiter(document, command.text)) {
				// A plain newline insertion (nothing replaced) computes the next line's indent,
				// and typing a single "}" re-indents the current line.
				smartIndentAfterNewLine(document, command);
				
			} else if("}".equals(command.text)) {
				smartInsertAfterBracket(document, command);
			}
		}

		/**
		 * True when the inserted text ends with one of the document's legal line delimiters. With
		 * no delimiters it is false.
		 */
		private boolean endsWithDelimiter(IDocument d, String txt) {
            final String[] delimiters= d.getLegalLineDelimiters();
			if(delimiters != null)
				return TextUtilities.endsWith(delimiters, txt) > -1;
			else
				return false;
		}
		
		/**
		 * Finds the line of the open bracket matching the close bracket at <code>closingPeerOffset</code> in
		 * <code>document</code>.
		 *
		 * @param document the document being modified
		 * @param startingLineNumber the line at which the search starts
		 * @param closingPeerOffset the offset of the block end for which to search for the opening peer
		 * @param skipClosedCount the number of closing brackets to account for in addition
		 * @return the line of the matching opening peer or <code>-1</code>
		 */
		protected int findMatchingOpenBracket(IDocument document, int startingLineNumber, int closingPeerOffset, int skipClosedCount) throws BadLocationException {
			// Counts from the start of the starting line up to the closing offset, minus the extra
			// closers. A negative balance means unmatched closers remain.
			int indentStart = document.getLineOffset(startingLineNumber);
			int bracketBalance = getBracketCount(document, indentStart, closingPeerOffset, false) - skipClosedCount;
			
			// walk up line by line until the open brackets make up for the closing ones
			while (bracketBalance < 0) {
				startingLineNumber--;
				
				// Walking above the first line means no opening bracket was found.
				if (startingLineNumber < 0) {
					return -1;
				}

				indentStart = document.getLineOffset(startingLineNumber);
				// Minus one drops the line's last character, which for a delimited line is its
				// final delimiter character.
				int lineEnd = indentStart + document.getLineLength(startingLineNumber) - 1;
				bracketBalance += getBracketCount(document, indentStart, lineEnd, false);
			}
			
			return startingLineNumber;
		}
			
		
		/**
		 * Returns the number of opening brackets minus the number of closing brackets
		 * the given text. Bracket chars inside comments are ignored.
		 */
		private int getBracketCount(IDocument d, int startOffset, int endOffset, boolean ignoreCloseBrackets) throws BadLocationException {
			// With ignoreCloseBrackets set, closers are skipped only until the first '{'; after
			// that they count again.
			int bracketCount= 0;
            int currOffset= startOffset;
			while (currOffset < endOffset) {
                char curr= d.getChar(currOffset++);
                switch (curr) {
					case '{' :
						bracketCount++;
                        ignoreCloseBrackets= false;
                        break;
	                case '}' :
						if (!ignoreCloseBrackets)
							bracketCount--;
	                    break;
	                case '/':
                        if (currOffset < endOffset) {
                        	char next= d.getChar(currOffset);
                            if (next == '*') {
                                currOffset= getCommentEnd(d, currOffset + 1, endOffset);
                            }
                            else if (next == '/') {
                                // the comment goes to the end of the line
                            	currOffset= endOffset;
                            }
                        }
                        break;
                    case '*':
                    	if (currOffset < endOffset && d.getChar(currOffset) == '/') {
                    		bracketCount= 0;
                    		currOffset++;
                    	}
                    	break;
	                case '\'' :
	                case '"' :
	                    // Brackets inside quotes do not count; scanning resumes after the closing
	                    // quote or at endOffset.
	                    currOffset= getStringEnd(d, currOffset, endOffset, curr);
					break;
				}
			}
			return bracketCount;
		}
		/**
		 * Returns the end of a comment starting at <code>startOffset</code>.
		 */
		private int getCommentEnd(IDocument d, int currOffset, int endOffset) throws BadLocationException {
			while (currOffset < endOffset) {
				char curr= d.getChar(currOffset++);
				if (curr == '*' && currOffset < endOffset && d.getChar(currOffset) == '/') {
					return currOffset + 1;
				}
			}
			return endOffset;
		}
		
		/**
		 * Returns the indent of the text line number <code>line</code>.
		 *
		 * @param document the document being modified
		 * @param line the line that will be queried for no whitespace
		 * @return the whitespace at the start of the specified line
		 */
		protected String getIndentOfLine(IDocument document, int line) throws BadLocationException {	
			// Line -1 yields an empty indent, so findMatchingOpenBracket's -1 result can be passed
			// in directly.
			if (line > -1) {
				int start= document.getLineOffset(line);
				int end= start + document.getLineLength(line) - 1;
				return document.get(start, findEndOfWhiteSpace(document, start, end) - start);
			} else {
				return "";
			}
		}
		
		/**
		 * Returns the end of a string literal starting at <code>offset</code>.
		 */
		private int getStringEnd(IDocument d, int offset, int end, char ch) throws BadLocationException {
				int currOffset= offset;
				while (currOffset < end) {
						char curr= d.getChar(currOffset++);
						// A backslash skips the next character, so an escaped quote does not end
						// the literal.
						if (curr == '\\') {
								// ignore escaped characters
								currOffset++;
						} else if (curr == ch) {
								return currOffset;
						}
				}
				return end;
		}		
		
		
		protected void smartIndentAfterNewLine(IDocument d, DocumentCommand c) {
			int docLength= d.getLength();
			// With no position or an empty document the newline is inserted unchanged.
			if (c.offset == -1 || docLength == 0)
				return;
			try {
				// At the document end, the line is taken from the last character.
				int p= (c.offset == docLength ? c.offset  - 1 : c.offset);
				int lineNum= d.getLineOfOffset(p);
				StringBuffer buf= new StringBuffer(c.text);
				
				// A newline typed just before '}' gets the indent of the line holding the matching
				// '{', or of the current line if there is none.
				if (c.offset < docLength && d.getChar(c.offset) == '}') {
					int newOpenBraceLine = findMatchingOpenBracket(d, lineNum, c.offset, 0);
					if (newOpenBraceLine == -1) {
						newOpenBraceLine = lineNum;
					}
					String matchingIndent= getIndentOfLine(d, newOpenBraceLine);
                    buf.append(matchingIndent);
                } else {
					// get whitespace chars at start of current line
					int start= d.getLineOffset(lineNum);
					// Capped at the cursor, so only the leading whitespace before the cursor is
					// copied.
					int whiteEnd= findEndOfWhiteSpace(d, start, c.offset);
					buf.append(d.get(start, whiteEnd - start));
					
					// indent once more if the line opens a block before the cursor
					if (getBracketCount(d, start, c.offset, true) > 0) {
                        buf.append('\t');
                    }
				}
				
				c.text= buf.toString();
			} catch (BadLocationException excp) {
				// On failure c.text is left unchanged, because it is assigned only after all
				// lookups succeed.
				System.out.println("Error bad location exception");
			}
		}
		
		protected void smartInsertAfterBracket(IDocument d, DocumentCommand c) {	
			if (c.offset == -1 || d.getLength() == 0)
				return;
							
			try {
				int p= (c.offset == d.getLength() ? c.offset  - 1 : c.offset);
				int lineNum= d.getLineOfOffset(p);
				int start= d.getLineOffset(lineNum);	
				int whiteEnd= findEndOfWhiteSpace(d, start, c.offset);
				
				// shift only when line does not contain any text up to cursor pos
				if (whiteEnd == c.offset) {							
					// evaluate matching indentation
					int newOpenBraceLine = findMatchingOpenBracket(d, lineNum, c.offset, 1);
					
					// A match on the same line, or no match at all, leaves the command unchanged.
					if (newOpenBraceLine != -1 && newOpenBraceLine != lineNum) {
						String matchIndent= getIndentOfLine(d, newOpenBraceLine);
						StringBuffer buf= new StringBuffer(matchIndent);
						buf.append(d.get(whiteEnd, c.offset - whiteEnd));
						buf.append(c.text);
						
						// Replaces the line's leading whitespace with the opening line's indent.
						// For example, "        " before a "}" becomes "\t}" when the '{' line
						// starts with a tab.
						c.length =  c.offset - start;
						c.offset =  start;
						c.text= buf.toString();					
					}					
				}
			} catch (BadLocationException excp) {
				System.out.println("Error bad location exception");
			}
		}
	

}
