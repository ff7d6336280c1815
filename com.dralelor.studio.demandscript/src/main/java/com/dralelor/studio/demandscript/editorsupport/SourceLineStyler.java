package com.dralelor.studio.demandscript.editorsupport;

import com.dralelor.studio.demandscript.parser.LexContext;
import com.dralelor.studio.demandscript.parser.Token;

import java.util.ArrayList;

/**
 * Re-lexes lines from a start line onward, passing each line's final lex context to the next. A
 * run stops at a line whose stored starting context equals the incoming one, or after
 * MAX_LINES_TO_REPAIR lines.
 */
public class SourceLineStyler implements Runnable {
    
    /**
     * Source editor being re-styled
     */
    protected AbstractDemandScriptEditor sourceEditor;

    /**
     * The source state of the doc, such as the lines etc.
     */
    protected SourceState sourceState;
    
    /**
     * Current source line to be styled
     */
    protected SourceLine currentLine;
    
    /**
     * Flag true if only changed lines need to be re-styled
     */
    protected boolean repairOnly;
    
    /**
     * Maximum number of lines to repair on the initial pass of styling
     */
    public static int MAX_LINES_TO_REPAIR = 1000;
    
    /**
     * Constructor - set up a styling repair loop
     * @param sourceEditor source editor being styled
     * @param sourceState    source state of source being styled
     * @param currentLine beginning source line to be styled
     * @param repairOnly    flag if true only changed lines need to be re-styled
     */
    public SourceLineStyler(AbstractDemandScriptEditor sourceEditor, SourceState sourceState, SourceLine currentLine, boolean repairOnly) {
        this.sourceEditor = sourceEditor;
        this.sourceState = sourceState;
        this.currentLine = currentLine;
        this.repairOnly = repairOnly;
    }
    
    @Override
    public void run() {
        int maxRepairs = MAX_LINES_TO_REPAIR;
        for (int i = 0; i < maxRepairs && currentLine != null; i++) {
            repairCurrentLine(i == 0);
        }
        // The line where the limit was hit is queued, so styling resumes there later.
        if (currentLine != null) {
            sourceState.addLineToStyle(currentLine);
        }
    }

    /**
     * Repair style of current line
     * @param firstTime flag true if this is first time styling this group of lines
     */
    void repairCurrentLine(boolean firstTime) {
        if (currentLine.isDisposed()) {
            currentLine = null;
            return;
        }

        SourceLine prevLine = currentLine.getPrev();
        // The first line of the document starts from a new LexContext; every other line starts
        // from the previous line's final context.
        LexContext prevLexContext = prevLine == null ? new LexContext() : prevLine.getFinalLexContext();
        
        // An already lexed line that starts in the same context lexes the same way, so the lines
        // after it need no work. This check never applies to the first line of a run.
        if (!firstTime && repairOnly && currentLine.getSourceTokens() != null) {
            if (prevLexContext.equals(currentLine.getFirstLexContext())) {
                currentLine = null;
                return;
            }
        }

        StringLexer stringLexer = sourceEditor.getStringLexer();
        ArrayList<SourceToken> sourceTokens =
            stringLexer.getSourceTokens(currentLine, prevLexContext);

        // setSourceTokens releases the old tokens first.
        currentLine.setSourceTokens(sourceTokens);
    
        int pos = currentLine.getCharPos();
        int size = sourceTokens.size();
        // The whole line is reset to the foundation style first, so characters no token covers
        // keep the base style.
        sourceEditor.setTextStyle(pos, currentLine.getLength(), TextStyle.FOUNDATION_STYLE, true);
        
        SourceToken prevToken = null;
        for (int i = 0; i < size; i++) {
            SourceToken token = sourceTokens.get(i);
            styleToken(token, prevToken, pos);
            prevToken = token;
        }
        
        sourceEditor.lineStyled(currentLine);
        
        currentLine = currentLine.getNext();
        // Every line after the first runs in repair mode, which enables the early stop above.
        repairOnly = true;
    }
    
    /**
     * Return true if a token represents an "illegal" character
     * @param token source token to check
     * @return true if the token is an illegal character
     */
    boolean isIllegalToken(SourceToken token) {
        int style = token.getTokenStyle();
        if ((style & SourceToken.STYLE_ILLEGAL) != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Style a source token
     * @param token token to style
     * @param prevToken previous token that has been styled
     * @param pos starting position of character
     */
    boolean styleToken(SourceToken token, SourceToken prevToken, int pos) {
        // If this token's language style value is greater than the previous token's, the gap is
        // painted in the previous token's language and the token starts at its own begin column.
        // Using the numbers above, the gap is 104 with length 2.
        boolean usePropagatedTokenLanguage = prevToken != null
                                    && token.getTokenLanguageStyle() > prevToken.getTokenLanguageStyle();
        int tokenLanguage = usePropagatedTokenLanguage
                            ? prevToken.getTokenLanguageStyle()
                            : token.getTokenLanguageStyle();
        
        Token tokenObject = token.getToken();
         
        Token specialToken = tokenObject.specialToken;
        // A special token linked in front of this one is styled first and becomes the previous
        // token, so the gap is measured from its end. Its own chain is handled by the recursive
        // call.
        if (specialToken != null) {
            SourceToken specialSourceToken = new SourceToken(currentLine, specialToken,
                                            (tokenLanguage & 2) != 0,
                                            (tokenLanguage & 4) != 0);
            styleToken(specialSourceToken, prevToken, pos);
            prevToken = specialSourceToken;
        }

        // make sure we're not entirely an optimized interlined token
        if (tokenObject.beginLine > currentLine.getLineNum()+1
         || tokenObject.endColumn > currentLine.getLength()+1) {
            // Tokens starting on a later line or ending past this line's length are not painted
            // here, and keep the foundation style set for the line.
            return false;
        }

        int prevTokenEndCol = prevToken == null ? 0 : prevToken.getToken().endColumn;
        int tokenBeginCol = (usePropagatedTokenLanguage) ? tokenObject.beginColumn  : prevTokenEndCol +1;
        int tokenEndCol = tokenObject.endColumn;
              
        if (usePropagatedTokenLanguage) {
            int endCol = prevTokenEndCol + 1;
            if (endCol < tokenObject.beginColumn) {
                sourceEditor.setTextStyle(pos-1 + (prevTokenEndCol+1), tokenObject.beginColumn - prevTokenEndCol - 1,
                                TextStyle.getTextStyle(tokenLanguage), false);
            }
        }
        
        sourceEditor.setTextStyle(pos-1+tokenBeginCol, tokenEndCol - tokenBeginCol +1,
                            TextStyle.getTextStyle(token.getTokenStyle()), false);
        
        return true;
    }
}
