/*
 * Lexes the text of one SourceLine at a time with a single reused char stream and token manager,
 * wrapping each token in a SourceToken. Each run starts from a LexContext passed in, stores it on
 * the line as the first context, and stores the token manager's context after lexing as the final
 * one. Constructs that span lines can thus continue from the previous line's final context.
 */
package com.dralelor.studio.demandscript.editorsupport;

import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.demandscript.parser.DemandScriptParserTokenManager;
import com.dralelor.studio.demandscript.parser.LexContext;
import com.dralelor.studio.demandscript.parser.SimpleCharStream;
import com.dralelor.studio.demandscript.parser.Token;
import com.dralelor.studio.demandscript.parser.TokenMgrError;

import java.io.CharArrayReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

public class StringLexer
{
    private AbstractDemandScriptEditor editor;
    private SimpleCharStream charStream;
    private DemandScriptParserTokenManager tokenManager;


    public StringLexer(AbstractDemandScriptEditor editor)
    {
        this.editor = editor;

        charStream = new NonTabAdjustingSimpleCharStream(new StringReader(""));
        tokenManager = new DemandScriptParserTokenManager(charStream);
    }

     public ArrayList getSourceTokens(final SourceLine sourceLine, LexContext lstate)
     {
         sourceLine.setFirstLexContext(lstate);

         String text = sourceLine.getText();
         int textLen = text.length();
         // The buffer holds the text followed by a newline and (char)0x03, so it is two characters
         // longer than the text.
         char textBuf[] = new char[textLen + 2];
         text.getChars(0, textLen, textBuf, 0);
         textBuf[textLen + 0]= '\n';
         textBuf[textLen + 1]= (char)0x03;
         CharArrayReader reader = new CharArrayReader(textBuf);

         // Token lines are set one above the line number because SourceLine numbering starts at 0,
         // while columns start at 1.
         charStream.ReInit(reader, sourceLine.getLineNum()+1, 1);
         tokenManager.reinitialize(charStream, lstate);

         ArrayList tokens = new ArrayList();
         boolean isXmlMarkup;
         boolean isEmbeddedScript;

         try
         {
             for(;;)
             {
                 // The context is read before each token is lexed, so each SourceToken records the
                 // state the token was read in rather than the one it leaves.
                 final LexContext lctx = tokenManager.getLexContext();
                 isXmlMarkup= lctx.xmlTagNestingLevel != 0;
                 isEmbeddedScript = lctx.embeddedScriptEnclosingState != 0;
                 final Token token = tokenManager.getNextToken();
                 // EOF ends the loop and is not added to the list.
                 if(token.kind == DemandScriptParserConstants.EOF)
                     break;
                 
                 tokens.add(new SourceToken(sourceLine, token, isXmlMarkup, isEmbeddedScript));
             }
         }
         catch(TokenMgrError tknError)
         {
        	 // A lexical error stops the line, and the tokens lexed before it are still returned.
        	 System.out.println("Lexical error: " + tknError);   
         }
         catch(Error err)
         {
             System.out.println("Unexpected error thown: " + err);
         }


         // Runs after errors as well, so the line always gets a final context.
         sourceLine.setFinalLexContext(tokenManager.getLexContext());
         return tokens;
     }

    public AbstractDemandScriptEditor getEditor()
    {
        return editor;
    }

    /**
     * SimpleCharStream moves the column to the next tab stop on a tab; mapping tabs to spaces
     * makes each tab one column, keeping columns equal to character positions in the line.
     */
    static class NonTabAdjustingSimpleCharStream extends SimpleCharStream
    {
        /** Constructor. */
        NonTabAdjustingSimpleCharStream(Reader dstream)
        {
            super(dstream);
        }
       
       /** Update line column. */
       @Override
		protected void UpdateLineColumn(char c)
       {
           // bypass TAB logic
           if (c== '\t')
               c= ' ';
           super.UpdateLineColumn(c);
       }
    }
}
