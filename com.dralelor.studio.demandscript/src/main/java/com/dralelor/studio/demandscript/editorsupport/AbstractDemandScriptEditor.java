/*
 * Base editor that owns one StringLexer and one SourceState, both built with this editor. Styling
 * a line makes a SourceLineStyler over that shared state and runs it. The styler calls back into
 * lineStyled, which passes each retokenized line to the SourceState. Subclasses supply only
 * setTextStyle. getSourceToken repairs line offsets before it locates a position. main feeds a
 * file's text into a fresh state, and its editor ignores all styling calls.
 */
package com.dralelor.studio.demandscript.editorsupport;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public abstract class AbstractDemandScriptEditor implements ISourceEditor {
    
    private StringLexer stringLexer = new StringLexer(this);
    
    private SourceState sourceState = new SourceState(this);
    
    protected AbstractDemandScriptEditor() {
    }
    
    /**
     * The styler is created and run at once on the caller's thread, and repairOnly is handed
     * straight to it.
     */
    public void styleSourceLine(SourceLine sourceLine, boolean repairOnly) {
        makeSourceLineStyler(sourceLine, repairOnly).run();
    }

    public void sourceLineDeleted(SourceLine line) {
        // no-op by default
    }

    @Override
    public abstract void setTextStyle(int position, int length, TextStyle textStyle, boolean repairing);

    @Override
    public StringLexer getStringLexer() {
        return stringLexer;
    }

    public SourceState getSourceState() {
        return sourceState;
    }
    
    public void styleSourceLine(SourceLine sourceLine) {
        styleSourceLine(sourceLine, false);
    }
    
    /**
     * Each call builds a new styler bound to the shared sourceState, and nothing runs until its
     * run() is called.
     */
    public SourceLineStyler makeSourceLineStyler(SourceLine sourceLine, boolean repairOnly) {
        return new SourceLineStyler(this, sourceState, sourceLine, repairOnly);
    }

    /**
     * Return the source token at the given position
     * @param position character position in source
     * @return the source token found at this position, or null if none
     */
    public SourceToken getSourceToken(int position) {
        // A position equal to the source length is accepted, so the end of the text can still be
        // looked up.
        if (position < 0 || position > sourceState.getSourceLength()) {
            return null;
        }

        // ensure current source lines contain correct offset positions
        sourceState.repairOffsets(position);

        SourceLine line = sourceState.locatePosition(position);
        if (line == null) {
            return null;
        }

        List<SourceToken> tokens = line.getSourceTokens();
        if (tokens == null) return null;

        // This turns the absolute position into a column on the line. For example, position 105 on
        // a line at charPos 100 gives offset 5, which matches a token whose beginColumn..endColumn
        // range includes 5. The first match in list order wins.
        int offset = position - line.getCharPos();
        int size = tokens.size();
        for (int i = 0; i < size; i++) {
            SourceToken token = tokens.get(i);
            if (offset <= token.getToken().endColumn
             && offset >= token.getToken().beginColumn) {
                return token;
            }
        }
        return null;
    }

    @Override
    public void lineStyled(SourceLine sourceLine) {
        sourceState.sourceLineRetokenized(sourceLine);
        // do nothing except tell the source state manager it can proceed
    }

    public static void main(String[] args) {
        FileReader in = null;
        try {
            final File scriptFile = new File(args[0]);
            in = new FileReader(scriptFile);
            // The file length is only the starting capacity, and the writer grows if more
            // characters are read.
            CharArrayWriter out = new CharArrayWriter((int)scriptFile.length());
            int ch;
            while ((ch = in.read()) != -1) {
                out.append((char)ch);
            }
            String text = out.toString();
            // Anonymous subclass whose setTextStyle does nothing, so inserting text exercises
            // lexing without any display.
            AbstractDemandScriptEditor sourceEditor = new AbstractDemandScriptEditor() {

                @Override
                public void setTextStyle(int position, int length, TextStyle textStyle, boolean repairing) {
                    // do nothing in this test class
                }
                
            };
            SourceState sourceState = sourceEditor.getSourceState();
            sourceState.insertText(0, text);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                in.close();
            }
            catch (Throwable t) {}
        }
    }

}
