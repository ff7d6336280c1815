/*
 * Replays an array of SourceTokens, lexed earlier line by line, through the parser's token manager
 * interface so the parser can run without rescanning text. The inherited character stream is empty
 * and, once a token has been handed out, reports that token's line and column positions instead of
 * its own. getNextToken hands out tokens in array order and falls back to the base token manager
 * on the empty stream after the last one.
 */
package com.dralelor.studio.demandscript.editorsupport;

import com.dralelor.studio.demandscript.parser.DemandScriptParserTokenManager;
import com.dralelor.studio.demandscript.parser.SimpleCharStream;
import com.dralelor.studio.demandscript.parser.Token;

import java.io.ByteArrayInputStream;
import java.util.List;

public class SourceTokenLexer extends DemandScriptParserTokenManager
{
    static class TokenSourceCharStream extends SimpleCharStream
    {
        /**
         * Set by the outer lexer on each replayed token; null until the first one.
         */
        Token lastToken;
        
        TokenSourceCharStream()
        {
            super(new ByteArrayInputStream(new byte[0]));
        }

        public int getBeginColumn()
        {
            if(lastToken != null)
                return lastToken.beginColumn;
            
            return super.getBeginColumn();
        }

        public int getEndColumn()
        {
            if(lastToken != null)
                return lastToken.endColumn;

            return super.getEndColumn();
        }

        public int getBeginLine()
        {
            if(lastToken != null)
                return lastToken.beginLine;

            return super.getBeginLine();
        }
        
        public int getEndLine()
        {
            if(lastToken != null)
                return lastToken.endLine;

            return super.getEndLine();
        }
    }
    private SourceToken[] sourceTokens;
    private int tokenIndex = 0;
    private TokenSourceCharStream tokenSrcCharStream;
    
    public SourceTokenLexer(List tokenList)
    {
        this(sourceTokenListToArray(tokenList));
    }

    public SourceTokenLexer(SourceToken[] tokensFromSource)
    {
        super(new TokenSourceCharStream());
        // The base class keeps the stream it was given in input_stream, and the cast recovers the
        // subclass instance created just above.
        tokenSrcCharStream = (TokenSourceCharStream) this.input_stream;
        this.sourceTokens = tokensFromSource;
    }

    public SourceToken getLastConsumedToken()
    {
        // The index is clamped at 0, so before any call it yields the first token and after two
        // calls it yields index 1; an empty array gives null.
        int tokIndex = Math.max(tokenIndex-1, 0);
        return (tokIndex >= sourceTokens.length)  ? null  : sourceTokens[tokIndex];
    }

    public SourceToken getLastSourceToken()
    {
        // Needs a non-empty array, since an empty one makes the index -1 and throws.
        return sourceTokens[sourceTokens.length - 1];
    }

    public Token getNextToken()
    {
        Token parserToken;
        if(tokenIndex< sourceTokens.length)
        {
            parserToken = sourceTokens[tokenIndex++].getToken();
            // Clearing next cuts any chain left from an earlier parse, so a JavaCC parser
            // following next links asks this lexer for the following token.
            parserToken.next = null;
            tokenSrcCharStream.lastToken = parserToken;
            return parserToken;
        }

        return super.getNextToken();
    }

    public SourceToken getSourceToken(Token cmpToken)
    {
        int count  = sourceTokens.length;
         for(int i=0; i<count; i++)
        {
            final SourceToken srcToken = sourceTokens[i];
            // Matches by identity, not equality, in a linear scan.
            if(srcToken.getToken() == cmpToken)
                return srcToken;
        }
        
        return null;
    }
    

    private static SourceToken[] sourceTokenListToArray(List tokenList)
    {
        // Any element that is not a SourceToken makes toArray throw ArrayStoreException.
        SourceToken[] srcTokens = new SourceToken[tokenList.size()];
        tokenList.toArray(srcTokens);
        return srcTokens;
    }
   
}
