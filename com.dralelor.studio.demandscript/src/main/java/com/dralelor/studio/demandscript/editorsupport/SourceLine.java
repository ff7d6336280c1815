package com.dralelor.studio.demandscript.editorsupport;

import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.demandscript.parser.LexContext;
import com.dralelor.studio.demandscript.parser.Token;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One line of a doubly linked list of lines. lineNum and charPos are cached values: creating,
 * inserting or removing lines here does not renumber the lines that follow.
 */
public class SourceLine implements Comparable<Object> {
    /**
     * Next source line in the source line doubly-linked list
     */
    private SourceLine next;

    /**
     * Previous source line in the source line doubly-linked list
     */
    private SourceLine prev;

    /**
     * 0-based line number of the current source line
      */
    private int lineNum;

    /**
     * Character position, calculated as our previous line's position plus length
     */
    private int charPos;

    /**
     * Raw text contained on this source line
     */
    private StringBuffer textBuffer = new StringBuffer();
    
    /**
     * LexContext at beginning of line
     */
    private LexContext firstLexContext;
    
    /**
     * LexContext at end of line
     */
    private LexContext finalLexContext;

    private ArrayList<SourceToken> sourceTokens;

    private SourceState sourceState;

    /**
     * Constructor - create a new line and hook it into the list following prevLine
     * @param prevLine previous line, or null if first line
     */
    public SourceLine(SourceLine prevLine, SourceState sourceState) {
        this.sourceState = sourceState;
        if (prevLine != null) {
            this.lineNum = prevLine.lineNum + 1;
            // For example, a previous line at position 10 with 5 characters gives a charPos of 15.
            this.charPos = prevLine.charPos + prevLine.getLength();
            
            this.prev = prevLine;
            this.next = prevLine.next;
            prevLine.next = this;
            if (next != null) {
                next.prev = this;
            }
        }
    }

    public SourceLine getNext() {
        return next;
    }

    public void setNext(SourceLine next) {
        this.next = next;
    }

    public SourceLine getPrev() {
        return prev;
    }

    public void setPrev(SourceLine prev) {
        this.prev = prev;
    }

    public int getLineNum() {
        return lineNum;
    }

    /**
     * Token lines are shifted by the difference, so the tokens stay on this line. Moving from line
     * 3 to line 5 adds 2 to each token and to its special tokens.
     */
    public void setLineNum(int lineNum) {
        if (this.lineNum != lineNum) {
            int size = sourceTokens == null ? 0 : sourceTokens.size();
            int offset = lineNum - this.lineNum;
            for (int i = 0; i < size; i++) {
                adjustTokenLine(sourceTokens.get(i).getToken(), offset);
            }
            this.lineNum = lineNum;
        }
    }

    /**
     * Adjust the line offset of the token and any attached special tokens
     * @param token a Token object from the tokenizer
     * @param offset number of lines to add to token's position
     */
    void adjustTokenLine(Token token, int offset) {
        token.beginLine += offset;
        token.endLine += offset;
        if (token.specialToken != null) {
            adjustTokenLine(token.specialToken, offset);
        }
    }

    public int getCharPos() {
        return charPos;
    }

    public void setCharPos(int charPos) {
        this.charPos = charPos;
    }

    public int getLength() {
        return textBuffer.length();
    }

    public String getText() {
        return textBuffer.toString();
    }

    public StringBuffer getTextBuffer() {
        return textBuffer;
    }

    /**
     * Insert a segment of text at a position on a source line
     * @param pos position within this source line to insert text at 
     * @param newText the text to be inserted
     * @return the actual source line that the text was inserted into
     */
    public SourceLine insertText(int pos, String newText) {
        SourceLine line = this;
        for (;;) {
            int eol = getEndOfLine(newText, 0);
            StringBuffer buf = line.textBuffer;
            if (eol == -1) {
                buf.insert(pos, newText);
                break;
            }
            String afterNewText = buf.substring(pos);
            buf.delete(pos, buf.length());
            buf.insert(pos, newText.substring(0, eol));
            newText = newText.substring(eol) + afterNewText;
            pos = 0;
            // If nothing remains but this was the last line, an empty line is still added after
            // the terminator. Otherwise the existing next line already follows it.
            if (newText.length() > 0 || line.getNext() == null) {
                line = new SourceLine(line, line.sourceState);
            }
            else {
                break;
            }
        }
        return line;
    }

    /**
     * Remove a segment of text within a source line
     * @param pos character position within line
     * @param delCount number of characters to delete
     * @return the source line that text was actually removed from
     */
    public SourceLine removeText(int pos, int delCount) {
        int textLength;
        // Loops while the range reaches the end of the line: removing a terminator joins the next
        // line into this one.
        while (pos + delCount >= (textLength = textBuffer.length())) {
            textBuffer.delete(pos, textLength);
            if (getNext() != null) {
                SourceLine nextLine = getNext();

                textBuffer.append(nextLine.getText());

                setNext(nextLine.getNext());
                if (getNext() != null) getNext().setPrev(this);
                // The deletion is reported before dispose so the callback still sees the line's
                // fields.
                if (sourceState != null) sourceState.sourceLineDeleted(nextLine);
                nextLine.dispose();

                delCount -= (textLength - pos);
                pos = 0;
            }
            else {
                break;
            }
        }
        textBuffer.delete(pos, pos+delCount);
        return this;
    }

    /**
     * Test if a source line contains a position
     * @param pos position to check
     * @return true if the position lies within this line's range
     */
    public boolean containsPos(int pos) {
        if (charPos > 0 && pos < charPos) {
            return false;
        }
        int endPos = charPos + textBuffer.length();
        if (next == null) {
            return pos <= endPos + 1;
        }
        else {
            return pos < endPos;
        }
    }

    /**
     * Return the offset into a string of where the line ending is.
     * @param text        text containing current line
     * @param offset        starting position
     * @return offset just after last character of line
     */
    static int getEndOfLine(String text, int offset){
        int len = text.length();
        char    curChar;
        int i;

        for (i = offset; i < len; i++) {
            curChar = text.charAt(i);

            if (curChar == '\n') {
                return i + 1;  // return one after lexeme end
            }
            else if (curChar == '\r') {
                // A \r at the very end of text is treated as a lone terminator, so a \n that
                // arrives later is counted separately.
                return (i+1 < len && text.charAt(i+1) == '\n') ? i+2 : i+1;
            }
        }

        return -1;
    }

    public LexContext getFirstLexContext() {
        return firstLexContext;
    }

    public void setFirstLexContext(LexContext firstLexContext) {
        this.firstLexContext = firstLexContext;
    }

    public LexContext getFinalLexContext() {
        return finalLexContext;
    }

    public void setFinalLexContext(LexContext finalLexContext) {
        this.finalLexContext = finalLexContext;
    }

    /**
     * Returns the list of SourceToken objects for the current line.
     * Note that the returned list will include tokens that START on the line
     * but end on the following line(s) or beyond.
     * @return ArrayList of SourceToken objects, or null
     */
    public List<SourceToken> getSourceTokens() {
        return sourceTokens;
    }
    
    /**
     * Returns a list of SourceToken objects for the current line, filtered
     * to exclude any tokens that start on the line but end on any following line
     * @return ArrayList of SourceToken objects, or null
     */
    public List<SourceToken> getSourceTokens(boolean excludeInterlinedTokens) {
        int size = sourceTokens == null ? 0 : sourceTokens.size();
        // A null token list is returned as null, and an empty one as itself, even when filtering
        // is asked for.
        if (!excludeInterlinedTokens || size == 0) {
            return this.sourceTokens;
        }

        ArrayList<SourceToken> filteredList = new ArrayList<SourceToken>(size);
        for (int i = 0; i < size; i++) {
            SourceToken sourceToken = sourceTokens.get(i);
            Token token = sourceToken.getToken();
            // Token lines are 1-based, hence lineNum+1. A token is kept only if its end column
            // fits within this line's length.
            if (token.beginLine <= getLineNum()+1) {
                if (token.endColumn <= getLength()+1) {
                    filteredList.add(sourceToken);
                }
            }
        }
        return filteredList;
    }

    /**
     * Return the first non-interlined token on this line
     * @return the SourceToken object of this line's first token, or null
     */
    public SourceToken getFirstToken() {
        int size = sourceTokens == null ? 0 : sourceTokens.size();
        for (int i = 0; i < size; i++) {
            SourceToken sourceToken = sourceTokens.get(i);
            Token token = sourceToken.getToken();
            if (token.beginLine <= getLineNum()+1
             && token.endColumn <= getLength()+1) {
                return sourceToken;
            }
        }
        return null;
    }
    
    /**
     * Return the last non-interlined token on this line
     * @return the SourceToken object of this line's last token, or null
     */
    public SourceToken getLastToken() {
        int size = sourceTokens == null ? 0 : sourceTokens.size();
        for (int i = size-1; i >= 0; i--) {
            SourceToken sourceToken = sourceTokens.get(i);
            Token token = sourceToken.getToken();
            if (token.beginLine <= getLineNum()+1
             && token.endColumn <= getLength()+1) {
                return sourceToken;
            }
        }
        return null;
    }

    /**
     * Return the source token in effect at the beginning of this line
     * @return SourceToken that was before the beginning of this line, or null
     */
    public SourceToken getPreviousToken() {
        List<SourceToken> prevLineTokens =
            prev == null ? null : prev.getSourceTokens(true);
        if (prevLineTokens == null) return null;
        
        int size = prevLineTokens.size();
        if (size > 0) return prevLineTokens.get(size-1);
        return prev.getPreviousToken();
    }

    /**
     * Return any special tokens at the beginning of this line
     * @return list of SourceToken objects for any first-line special tokens
     */
    public List<SourceToken> getLeadingSpecialTokens() {
        LinkedList<SourceToken> specialTokens = new LinkedList<SourceToken>();

        List<SourceToken> sourceTokens = getSourceTokens(true);
        int numTokens = sourceTokens == null ? 0 : sourceTokens.size();
        if (numTokens > 0) {
            SourceToken sourceToken = sourceTokens.get(0);
            addSpecialTokens(sourceToken, specialTokens);
        }

        SourceLine  prevLine;
        for (prevLine = prev; prevLine != null; prevLine = prevLine.prev) {
            sourceTokens = prevLine.getSourceTokens();
            numTokens = sourceTokens == null ? 0 : sourceTokens.size();

            if (numTokens > 0) {
                SourceToken sourceToken = sourceTokens.get(numTokens-1);
                if (sourceToken.getToken().kind != DemandScriptParserConstants.ILLEGAL_CHAR) {
                    break;
                }
                addSpecialTokens(sourceToken, specialTokens);
            }

            if (numTokens > 1) {
                break;
            }
        }
        return specialTokens;
    }
    
    /**
     * The STYLE_XML_FRAGMENT and STYLE_JS_EMBEDDED bits of the owning token's language style are
     * passed on as the two flags of each special token.
     */
    private void addSpecialTokens(SourceToken sourceToken, LinkedList<SourceToken> specialTokens) {
        SourceLine srcLine = sourceToken.getSourceLine();
        int languageStyle = sourceToken.getTokenLanguageStyle();
        Token token = sourceToken.getToken().specialToken;
        while(token != null) {
            specialTokens.addFirst(new SourceToken(srcLine, token,
                    (languageStyle & SourceToken.STYLE_XML_FRAGMENT) != 0,
                    (languageStyle & SourceToken.STYLE_JS_EMBEDDED) != 0));
            token = token.specialToken;
        }
    }

    private void releaseSourceTokens() {
        List<SourceToken> sourceTokens = this.sourceTokens;
        int size = sourceTokens == null ? 0 : sourceTokens.size();
        for (int i = 0; i < size; i++) {
            SourceToken st = sourceTokens.get(i);
            st.releaseFromSourceLine();
        }
    }

    /**
     * The old tokens are released from this line before the new list replaces them.
     */
    public void setSourceTokens(ArrayList<SourceToken> sourceTokens) {
        releaseSourceTokens();
        this.sourceTokens = sourceTokens;
    }

    /**
     * Lines are ordered by cached lineNum only, so numbers left stale by edits give a stale order.
     */
    @Override
    public int compareTo(Object arg) {
        SourceLine otherLine = (SourceLine) arg;
        return this.lineNum - otherLine.lineNum;
    }

    /**
     * A disposed line equals only itself. Two distinct live lines with the same lineNum are equal.
     */
    @Override
    public boolean equals(Object arg) {
        SourceLine otherLine = (SourceLine) arg;
        if (this == otherLine) return true;
        if (isDisposed() || otherLine.isDisposed()) return false;
        return this.lineNum == otherLine.lineNum;
    }

    /**
     * After this, isDisposed is true because textBuffer is null. The styler checks it before
     * touching a line.
     */
    void dispose() {
        next    = null;
        prev    = null;
        textBuffer    = null;
        lineNum        = 0;
        charPos        = 0;
        firstLexContext = null;
        finalLexContext = null;
        sourceTokens    = null;
        sourceState = null;
    }

    public boolean isDisposed() {
        return textBuffer == null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Line ")
          .append(lineNum)
          .append(" pos=")
          .append(charPos)
          .append(", firstLexContext=")
          .append(firstLexContext)
          .append(", finalLexContext=")
          .append(finalLexContext);
        return sb.toString();
    }
}
