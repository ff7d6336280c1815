package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceLine;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SourceTokenLexer;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParser;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.demandscript.parser.ParseException;
import com.dralelor.studio.demandscript.parser.Token;
import com.dralelor.studio.metadata.DralelorMetadataPlugin;
import com.dralelor.studio.metadata.IClassType;
import com.dralelor.studio.metadata.IField;
import com.dralelor.studio.metadata.IMethod;
import com.dralelor.studio.metadata.INameScope;
import com.dralelor.studio.metadata.INamedObject;
import com.dralelor.studio.metadata.INamedType;
import com.dralelor.studio.metadata.IVariable;
import com.dralelor.studio.metadata.ScopeUtils;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import modelobjects.util.SourceString;

/**
 * Every grammatical element within the syntax tree is represented by a 
 * SyntaxTreeNode object. The node keeps track of a list of tokens. 
 * Each node is part of the overall hierarchy in the tree, its' parent
 * being above, in the block or expression that contains it and its' 
 * child nodes representing the sub-block or parameters.
 */
public class SyntaxTreeNode
{
    // Token style mask for tokens that may start the next statement
    private static final int STMT_STARTER_TOKEN_STYLE = 0x14500;

    // The maximum AST node string used for Node.toString() 
    static final int MAX_TOKENS_TO_DISPLAY = 20;

    //**************** Instance variables ***********************************
    // Pointer back to the enclosing syntax tree
    protected SyntaxTree syntaxTree;

    // This node's parent
    private SyntaxTreeNode parent;

    // This node's children, enclosed by this node
    private ArrayList children;

    // The first and last source lines covered by this node's own tokens
    private SourceLine firstLine, lastLine;

    // List of SourceTokens represents this node
    private ArrayList tokens = new ArrayList();

    // Flag if this node started on a new line in the source
    private boolean startsOnNewLine;

    public SyntaxTreeNode(SyntaxTree syntaxTree) 
    {
        // A null token skips the constructor's use of the tree, so passing null there is harmless
        // before the field is set here. The node starts with no parent and therefore uses the file
        // scope.
        this (null, null, false);
        this.syntaxTree = syntaxTree;
    }

    /**
     * Construct a new node.  The specified token will be included automatically. 
     * May specify null to create a special root node.
     * @param statement_token Optional token to be included automatically, (or null)
     */
    public SyntaxTreeNode(SyntaxTree syntaxTree, SourceToken statement_token, boolean startsOnNewLine) 
    {
        this.syntaxTree = syntaxTree;
        this.startsOnNewLine = startsOnNewLine;
        if (statement_token != null) 
        {
            addToken( statement_token );
            syntaxTree.recordNodeSourceLine( statement_token, this );
        }
    }

    public INameScope getNameScope() 
    {
        if (parent != null)
            return parent.getNameScope();  // Returns if not null
        else
            return syntaxTree.getFileScope();  
    }

    protected void reportSourceCodeError
    (
        SourceToken startToken,
        SourceToken endToken,
        String message,
        int severity,
        String kind,
        String name
    )
    {
        reportSourceCodeError( startToken, endToken, message, severity, kind, name, this.getNameScope() );
    }

    /**
     * Create a SyntaxError based on a pair of SourceTokens (start and end)
     * and add it to the current scope.
     * 
     * @param startToken The first token that the error marks
     * @param endToken The last token that the error marks
     * @param message The indicator message for the error
     * @param severity Indicator severity
     */
    protected void reportSourceCodeError
    (
        SourceToken startToken,
        SourceToken endToken,
        String message,
        int severity,
        String kind,
        String name,
        INameScope scope
    )
    {
        // Create the source error
        int length = (endToken.getEndOffset() - startToken.getSourceOffset()) + 1;
        // The length counts both end points, since the end offset is taken as the last character
        // covered. For example, a start offset of 10 and an end offset of 14 give a length of 5.
        // The column passed on is one less than getColumnNumber.
        SourceCodeError error = new SourceCodeError
        (
            kind,
            severity,
            name,
            startToken.getSourceLine(), 
            startToken.getColumnNumber() - 1, 
            length, 
            fixMessage(message)
        );

        // Add it to the syntax tree
        this.syntaxTree.addSyntaxError(error, scope != null ? scope : getNameScope());
    }
    
    /**
     * If the message includes embedded CR or LF, replace with whitespace!
     * @param message Original message
     * @return Fixed up version
     */
    private String fixMessage(String message)
    {
        // If the message includes embedded CR or LF, replace with whitespace
        try
        {
        	StringReader reader = new StringReader(message);
        	LineNumberReader lnreader = new LineNumberReader(reader);
	        StringBuffer fixedMsg = new StringBuffer();
	        String currLine;
	        // Each line is followed by one space, so "a\nb" becomes "a b ", and an empty message
	        // stays empty.
	        while ((currLine = lnreader.readLine()) != null)
	        {
	        	fixedMsg.append(currLine).append(" ");
	        }
	        return fixedMsg.toString();
        }
        catch (IOException ex)
        {
        	return message;
        }
    }

    // THIS METHOD CAN REPLACE THIS NODE WITH ITS ONLY CHILD, IF DOING SO
    // WOULD MAKE SENSE.
    public void normalize() 
    {
        SyntaxTreeNode parent = getParent();
        List children = getChildren();
        int len = children.size();

        // len is read once, but this stays valid: a child that normalizes itself away is replaced
        // by its single child at the same index, so the list size does not change.
        for (int i = 0; i < len; i++) 
        {
            SyntaxTreeNode child = (SyntaxTreeNode) children.get(i);
            child.normalize();
        }

        // If this node has a single child and no tokens of its' own,
        // then replace this node with its' child.
        if ((parent != null) && (children.size() == 1) && (tokens == null || tokens.size() == 0)) 
        {
            // The surviving child takes this node's exact position among the parent's children. It
            // was already normalized by the loop above.
            int pos = parent.getChildren().indexOf( this );
            parent.removeChild( this );
            parent.addChild( pos, (SyntaxTreeNode) getChildren().get( 0 ) );
        }
    }

    ///////////////////////////////////////
    //
    // Node-hierarchy management
    //

    ///////////
    // APPEND a child at the end of the list
    //
    protected void addChild(SyntaxTreeNode child)
    {
        addChild(getChildCount(), child);
    }
    ///////////
    // INSERT a child into the list after the given sibling
    //
    protected void addChildAfter(SyntaxTreeNode child, SyntaxTreeNode prevSibling)
    {
        // A previous sibling not found in the list gives index -1 + 1, so the child goes first.
        addChild(children.indexOf(prevSibling) + 1, child);
    }

    ///////////
    // INSERT a child into the list at the specified position
    //
    protected void addChild(int index, SyntaxTreeNode child) 
    {
        // If attempting to add a child to a node that doesn't allow them,
        // put the kids above.
        if (!allowsMultipleChildren() && (getChildCount() > 0) && (parent != null) 
            && !(isSubstatementNode() && parent.parent == null)) 
        {
            // Children offered to a node that takes only one child are redirected upward and
            // always appended; the index is dropped. Substatement nodes pass them to the
            // grandparent. The condition above excludes a substatement whose parent is the root,
            // so parent.parent is never null here.
            if ( isSubstatementNode() ) 
                parent.parent.addChild( child );
            else 
                parent.addChild( child );
        }
        else 
        {
            // Adding a node that is already a child of this node changes nothing, not even its
            // position.
            if (child.parent != this) 
            {
                // Make sure the node is detached from a prior parent
                if (child.parent != null) 
                    child.parent.removeChild( child );
    
                // Create child-list if necessary
                if (children == null) 
                    children = new ArrayList();
    
                // Add child to our list, set its' parent pointer
                children.add( index, child );
                child.parent = this;
            }
        }
    }
    
    ///////////
    // REMOVE a child from the list
    //
    protected boolean removeChild( SyntaxTreeNode child ) 
    {
        // The parent pointer is cleared even when the child is not in this list, so a stray call
        // still detaches the child's back-reference.
        child.parent = null;

        if (children == null)
            return false;
        return children.remove( child );
    }

    ///////////
    // Parent query
    //
    public SyntaxTreeNode getParent() 
    {
        return parent;
    }

    ///////////
    // Child query: Direct children of this node
    //
    public List getChildren() 
    {
        // Without children this returns the shared immutable empty list. Otherwise it returns the
        // live list, which callers must not change directly.
        return (children == null) ? Collections.EMPTY_LIST : children;
    }

    ///////////
    // Child count query: Direct children of this node
    //
    public int getChildCount() 
    {
        return (children == null) ? 0 : children.size();
    }

    /**
     * Answer the node that follows this node, if there is one,
     * in the list of sibling nodes belonging to the parent.
     * 
     * @return Next sibling or null
     */
    public SyntaxTreeNode getNextSibling()
    {
        SyntaxTreeNode resultSibling = null;
        
        if (this.parent != null)
        {
            // The parent's child list cannot be null here, because this node being attached to a
            // parent means it was added to that list.
            int nextIndex = parent.children.indexOf(this) + 1;
            if (nextIndex != this.parent.getChildCount())
            {
                resultSibling = (SyntaxTreeNode)this.parent.children.get(nextIndex);
            }
        }
        
        return resultSibling;
    }

    /**
     * Answer the previous node in the list of sibling nodes belonging to 
     * the parent, or null if this node is the first in the list.
     * 
     * @return Previous sibling or null
     */
    public SyntaxTreeNode getPreviousSibling()
    {
        SyntaxTreeNode resultSibling = null;
        
        if (this.parent != null)
        {
            int priorIndex = this.parent.children.indexOf(this) - 1;
            if (priorIndex != -1)
            {
                resultSibling = (SyntaxTreeNode)this.parent.children.get(priorIndex);
            }
        }
        
        return resultSibling;
    }
    
    ///////////
    // Help cleanup
    //    
    protected void dispose() 
    {
        // Drop ourselves out of the parent list
        if (parent != null) 
            parent.removeChild( this );

        // Release the references held by this node
        children = null;
        parent = null;
        firstLine = null;
        lastLine = null;
    }

    ///////////
    // Debug dump of the node, and its' children
    //    
    public void print() 
    {
        // Output the indent for this level
        for (SyntaxTreeNode node = this; node != null; node = node.getParent()) 
            System.out.print( "    " );

        // Output this node's text
        System.out.println( this.toString() );

        // Recurse into the children
        for (SyntaxTreeNode child : ((List<SyntaxTreeNode>) getChildren())) 
            child.print();
    }

    /////////////////////////////////////
    //
    // Token list management
    //

    ///////////////////////////////////////////////////////
    // Analyze the source line information for this node.
    protected void recordSourceLine(SourceLine sourceLine)
    {
        // The covered range only ever widens, so tokens may be recorded in any order.
        if (this.firstLine == null)
        {
            // First node-mapping starts and ends on the same line
            this.firstLine = this.lastLine = sourceLine;
        }
        else
        {
            if (sourceLine.getLineNum() < this.firstLine.getLineNum())
            {
                // New token before current line coverage
                this.firstLine = sourceLine;
            }
            
            if (sourceLine.getLineNum() > this.lastLine.getLineNum())
            {
                // New token after currently covered lines
                this.lastLine = sourceLine;
            }
        }
    }
    
    /////////////////////////////////////
    // Add a token to the token-list
    //
    protected void addToken(SourceToken token) 
    {
        recordSourceLine( token.getSourceLine() );
        tokens.add( token );

        // An illegal token is still kept in the token list; the error spans the token's text and
        // uses SEVERITY_ERROR.
        if (isIllegalToken( token ))
        {
            // This token is illegal, so that will become the error
            SourceLine sourceLine = token.getSourceLine();
            SourceCodeError error =
                new SourceCodeError
                (
                    "ParseError",
                    SourceCodeError.SEVERITY_ERROR,
                    null,
                    sourceLine,
                    token.getColumnNumber() - 1, 
                    token.getTokenString().length(), 
                    "Illegal token: " + SourceString.toSource( token.getTokenString(), '\'' )
                );
            syntaxTree.addSyntaxError( error, getNameScope() );
        }
        // Only tokens that begin in column 1 are checked for an unclosed construct before them.
        if (token.getToken().beginColumn == 1)
            checkPossibleNonterminatedMultiLineToken(token);
    }

 
    
    /**
     * This method looks at the kind and token image of the passed in 
     * token and determines if the token terminates a multi-line construct.
     * Examples include the closing of a multi-line script comment block,
     * or the finishing of a CDATA block or could be perhaps the closing
     * double/single quote of a string constant.
     * 
     * When we find these, look for possible indicators that a string,
     * block, comment, etc. is missing a closing delimiter. Here we check
     * for possible "function" and "var" declarations and keywords.
     * 
     * @param token Source token
     */
    protected void checkPossibleNonterminatedMultiLineToken(SourceToken token)
    {
    	String errEndMsg = null;
    	// Each listed kind maps to the delimiter text shown in the message; any other kind leaves
    	// errEndMsg null and nothing is reported.
    	switch (token.getToken().kind)
    	{
    		case DemandScriptParserConstants.DQ_STRING_ILLEGAL:
    		case DemandScriptParserConstants.XML_ATTR_DQ_PART:
    			errEndMsg = "\"";
    			break;
    			
    		case DemandScriptParserConstants.SQ_STRING_PART:
    		case DemandScriptParserConstants.XML_ATTR_SQ_PART:
    			errEndMsg = "'";
    			break;
    			
    		case DemandScriptParserConstants.XML_CDATA_PART:
    			errEndMsg = "]]>";
    			break;
    			
    		case DemandScriptParserConstants.XML_PI_PART:
    			errEndMsg = "?>";
    			break;
    			
    		case DemandScriptParserConstants.XML_COMMENT_PART:
    			errEndMsg = "-->";
    			break;
    			
    		case DemandScriptParserConstants.XML_TEXT: // End tag
    			errEndMsg = "XML end tag";
    			break;
    			
    		case DemandScriptParserConstants.MULTI_LINE_COMMENT_PART:
    			errEndMsg = "*/";
    			break;
    			
    		default: // Return without processing further
    			break;
    	}
    	
    	if (errEndMsg != null)
    	{
    		String image = token.getTokenString();
    		boolean startsWithFncn = startsWith(image, "function");
    		boolean startsWithVar = startsWith(image, "var");

    		// The semicolon check runs only when the image does not start with a "function" or
    		// "var" word.
    		if (!startsWithFncn && !startsWithVar)
    		{
    			if (endsWith(image, ";"))
    			{
					String errMsg = 
						"possible missing " + errEndMsg + " before semicolon";
					// The image offset is used as the 0-based column. This lines up because only
					// tokens beginning in column 1 reach this method.
					int offset = image.lastIndexOf(";");
					SourceCodeError error =
						new SourceCodeError
						(
							"ParseError",
							SourceCodeError.SEVERITY_WARNING,
                            null,
							token.getSourceLine(),
							offset,
							1,
							errMsg
						);
					this.syntaxTree.addSyntaxError(error, getNameScope());
    			}
    		}
    		else
    		{
    			int offset1 = image.indexOf("function");
    			int offset2 = image.indexOf("var");
    			// At least one offset is non-negative here because one of the startsWith tests
    			// passed. The earlier word wins, so "  var f = function" flags "var" at offset 2.
    			int offset = offset1 == -1 ? 
    					offset2 : (offset2 == -1 ? offset1 : Math.min(offset1, offset2));
    			int length = 
    				(offset == offset1 ? "function".length() : "var".length());
    			String errWord = (offset == offset2 ? "var" : "function");
    			String errMsg = 
    				"possible missing " + errEndMsg + " before " + errWord + " declaration";
                SourceCodeError error =
					new SourceCodeError
					(
						"ParseError",
						SourceCodeError.SEVERITY_WARNING,
                        null,
						token.getSourceLine(),
						offset,
						length,
						errMsg
					);
            	this.syntaxTree.addSyntaxError(error, getNameScope());
    		}
    	}
    }

    
    /**
     * True when the last occurrence of the string is followed only by whitespace. For example, "a;
     * " is true and "a; b" is false.
     */
    private boolean endsWith(String image, String string)
    {
    	int offset = image.lastIndexOf(string);
    	if (offset == -1) return false;
    	for (int i = image.length() - 1; i > offset; i--)
    	{
    		if (!Character.isWhitespace(image.charAt(i))) return false;
    	}
    	return true;
    }
    
    /**
     * The string must be preceded only by whitespace and followed by a whitespace character. For
     * example, "  var x" is true, while "variable" and a bare "var" are false. Only the first
     * occurrence is tested.
     */
    private boolean startsWith(String image, String string)
    {
    	int offset = image.indexOf(string);
    	if (offset == -1) return false;
    	for (int i = 0; i < offset; i++)
    	{
    		if (!Character.isWhitespace(image.charAt(i))) return false;
    	}
    	int length = string.length();
    	if (image.length() < (offset + length + 1)) return false;
    	if (!Character.isWhitespace(image.charAt(offset+length))) return false;
    	return true;
    }

    static boolean isIllegalToken(SourceToken token)
    {
        // Style bit marking an illegal token
        if ((token.getTokenStyle() & SourceToken.STYLE_ILLEGAL) != 0)
            return true;
        return false;
    }

    /**
     * This is the node's own list, not a copy, so changes to it alter the node.
     */
    public List getTokens() 
    {
        return tokens;
    }

    /**
     * Answer the first token in the token list for the node, or null.
     * 
     * @return First token or null
     */
    public SourceToken getFirstToken()
    {
        return ((tokens == null) || (tokens.size() == 0)) ? 
            (SourceToken)null :
            (SourceToken)tokens.get(0);
    }
    
    /**
     * Answer the last token in the token list for the node, or null.
     * 
     * @return Last token or null
     */
    public SourceToken getLastToken()
    {
        return getLastToken(false);
    }

    /**
     * Answer the last token in the token list for the node, or null.
     * Optionally strip off a trailing block-starting token to get
     * the position at the end of code-like syntax.
     * 
     * @param strip Flag to strip off block tokens
     * @return Last token or null
     */
    public SourceToken getLastToken(boolean strip)
    {
        SourceToken token = null;
        if ((tokens != null) && (tokens.size() != 0))
        {
            token = (SourceToken)tokens.get(tokens.size() - 1);
            if (strip)
            {
                // When the only token opens a block, stripping it leaves no token, and null is
                // returned.
                if (this.tokenStartsBlock(token))
                {
                    token = (tokens.size() < 2) ? 
                        (SourceToken)null : (SourceToken)tokens.get(tokens.size() - 2);
                }
            }
        }
     return token;
    }

    /**
     * An index past the end gives null rather than an exception.
     */
    public SourceToken getToken(int tokenIndex)
    {
        SourceToken sourceToken = null;
        if (tokens != null && tokens.size() > tokenIndex)
            sourceToken = (SourceToken) tokens.get(tokenIndex);
        return sourceToken;
    }

    public boolean getStartsOnNewLine() 
    {
        return startsOnNewLine;
    }

    public void setStartsOnNewLine(boolean startsOnNewLine) 
    {
        this.startsOnNewLine = startsOnNewLine;
    }

    /**
     * Answer the first line number that this node covers. Falls back to
     * the first child, then the parent, when this node has no tokens.
     */
    public int getFirstLineNumber()
    {
        // Line numbers returned here are 1-based: getLineNum() plus one. Without own tokens, the
        // first child is tried, then the parent, and -1 means no line was found.
        if (firstLine != null)
        {
            // Node tokens with a source location
            return (firstLine.getLineNum() + 1);
        }

        // Does it have children ?
        if (getChildCount() > 0)
        {
            // Use child start lines...
            return ((SyntaxTreeNode)children.get(0)).getFirstLineNumber();
        }
        else if (parent != null)
        {
            // Inherit the parent number
            return parent.getFirstLineNumber();
        }
        return -1;
    }

    /*
     * Method: getLastOffset
     * Answer the last source code offset in our source file, taken from
     * the last token of this node and of its last subtree.
     */
    
    public int getLastOffset()
    {
         // This node's own tokens
        SourceToken token = getLastToken();
        
        // Get the last subtree, and the last token of that subtree
        SourceToken last = getLastSubtree().getLastToken();
        
        // Offsets are exclusive ends, offset plus text length. A token at offset 20 with text
        // "foo" gives 23. If neither this node nor its deepest last descendant has tokens, the
        // result is -1.
        int firstMax = token == null ?
                -1 : (token.getSourceOffset() + token.getTokenString().length()); 
        
        int lastMax = last == null ? -1 : last.getSourceOffset() + last.getTokenString().length();
        
        return Math.max(firstMax, lastMax);
    } 
    
    /**
     * Answer the last line number that this node covers. With flag to indicate if the
     * inquiry should include child-node inheritance.
     */
    public int getLastLineNumber(boolean traverseChildren)
    {
        // The result is 1-based, or -1 when this node has no tokens. With traverseChildren, the
        // last child's subtree can raise it.
        int lastLineNum = (lastLine == null) ? -1 : (lastLine.getLineNum() + 1);
        if (traverseChildren && (getChildCount() > 0))
        {
            // Use line offset of last child...
            SyntaxTreeNode lastChild = 
                (SyntaxTreeNode)children.get(getChildCount() - 1);
            return Math.max(lastChild.getLastLineNumber(true), lastLineNum);
        }
        return lastLineNum;
    }

    public SourceLine getFirstSourceLine()
    {
        if (firstLine != null)
            return firstLine;

        // Use first child
        if (getChildCount() > 0)
        {
            SyntaxTreeNode firstChild = (SyntaxTreeNode)children.get(0);
            return firstChild.getFirstSourceLine();
        }
        return (SourceLine)null;
    }

    public SourceLine getLastSourceLine(boolean traverseChildren)
    {
        SourceLine lastSourceLine = lastLine;
        if (traverseChildren && (getChildCount() > 0))
        {
            SyntaxTreeNode lastChild = (SyntaxTreeNode)children.get(getChildCount() - 1);
            SourceLine sourceLine = lastChild.getLastSourceLine(true);
            if ((lastSourceLine == null) || (sourceLine.getLineNum() > lastSourceLine.getLineNum()))
                lastSourceLine = sourceLine;
        }
        return lastSourceLine;
    }

    /**
     * Answer the smallest AST node that encloses the specified source-code position.
     */
    public SyntaxTreeNode findNodeByOffset(int requestedOffset)
    {
        // Returns null when the offset lies outside this node. A node without tokens has no lower
        // bound. The upper bound is inclusive of the exclusive end, so a position just after the
        // last character still matches.
        SyntaxTreeNode matchingNode = null;
        SourceToken firstToken = getFirstToken();
        if ((firstToken == null) || (requestedOffset >= firstToken.getSourceOffset()))
        {
            if (requestedOffset <= getLastOffset())
            {
                // Found a matching node
                List kids = this.getChildren();
                if (kids.size() > 0)
                {
                    // Children are scanned from last to first. An offset that falls in the gap
                    // after a child, with no deeper match, selects the following sibling, or this
                    // node if there is none.
                    for (int x = kids.size() - 1; x >= 0; x--)
                    {
                        SyntaxTreeNode childNode = (SyntaxTreeNode)kids.get(x);
                        matchingNode = childNode.findNodeByOffset(requestedOffset);
                        if (matchingNode != null)
                        {
                            break;
                        }
                        
                        if (requestedOffset > childNode.getLastOffset())
                        {
                            // In the gap after this child: use the following
                            // sibling, or this node
                            matchingNode = (x + 1 < kids.size()) ? 
                                (SyntaxTreeNode)kids.get(x + 1) :
                                this;
                            break;
                        }
                    }
                    
                    if (matchingNode == null)
                        matchingNode = this;
                }
                else
                {
                    // No children match, return this node
                    matchingNode = this;
                }
            }
        }
        return matchingNode;
    }

    /**
     * This follows the last child repeatedly down to a leaf. The leaf may have no tokens of its
     * own.
     */
    public SyntaxTreeNode getLastSubtree() 
    {
        List children = getChildren();
        return (children == null || children.size() == 0) ? 
            this : 
            ((SyntaxTreeNode) children.get( children.size() - 1 )).getLastSubtree();
    }

    ///////////////////////////////////////////////////
    //
    // "Main" Syntax analysis logic
    //
    ///////////////////////////////////////////////////

    ///////////
    // Add a token to the token list, managing the node chain along the way
    //
    public SyntaxTreeNode processToken
    (
        SourceToken statementToken,
        SourceToken lookaheadToken,
        boolean     startsOnNewLine
    )
    {
        // Returns the node that should receive the next token. Three outcomes: a block-ending
        // token closes a block, a statement-starting token opens a new node, or the token joins
        // this node.
        SyntaxTreeNode targetNode = this;

        // Start a new node if this token is a statement starter
        if (targetNode.tokenStartsStatement( statementToken , lookaheadToken ))
            targetNode = syntaxTree.makeSyntaxTreeNode( statementToken, startsOnNewLine );

        // Add to the node's token list. If this is a block-ending token, start
        // a new node

        if (targetNode.tokenEndsBlock( statementToken ))
        {
            // Prepare to add this block-ending token to the current node
            SyntaxTreeNode endingNode =
                (targetNode != this ) ?
                targetNode : syntaxTree.makeSyntaxTreeNode( statementToken, startsOnNewLine );

            // The closing token is never added to this node's own token list; it always travels in
            // a node of its own, which checkBlockSyntax relies on. It attaches to this node only
            // while this node's block is still empty. Otherwise it goes to the nearest ancestor
            // whose last token opens a block. The returned node becomes the current node for the
            // next token; a substatement hands control to its parent instead.
            if ( nodeHasBlock() && (this.getChildCount() == 0) )
            { 
                // We have a block, and it's empty.
                addChild( endingNode );
                return (isSubstatementNode() && this.parent != null) ? this.parent : this;
            }
            else
            {
                // Otherwise, it's an ending for some other node that started earlier
                for (SyntaxTreeNode node = this.parent; node != null; node = node.getParent())
                {
                    if (node.nodeHasBlock())
                    {
                        // Found an enclosing node with a block
                        node.addChild( endingNode );
                        if (node.isSubstatementNode() && node.parent != null)
                            return node.parent;
                        else
                            return node;
                    }
                }
            
                // Just use the current node
                this.addChild( endingNode );
                return this;
            }
        }
        else if (this != targetNode)
        {
            SyntaxTreeNode newNode = targetNode;
            // A node that takes only one child and already has one cannot hold the new statement.
            // It becomes the sibling placed right after this node's parent.
            if (!allowsMultipleChildren() && (this.getChildCount() > 0) && (this.getParent() != null) && (this.getParent().getParent() != null))
            {
                this.getParent().getParent().addChildAfter( newNode, this.getParent() );
            }
            else if ((lookaheadToken == null) || (this.tokenStartsBlock( lookaheadToken )))
            {
                // No lookahead, or the lookahead opens a block: make the new
                // node the first child of this one
                this.addChild( 0, newNode );
            }
            else
            {
                // The new node goes after this one as a sibling only when it is still detached and
                // this node has a parent; otherwise it is appended as this node's last child.
                if ((newNode.getParent() == null) && (this.getParent() != null))
                    this.getParent().addChildAfter( newNode, this );
                else
                    this.addChild( newNode );
            }
            return newNode;
        }

        // Add this token to the current node
        this.addToken( statementToken );
        syntaxTree.recordNodeSourceLine( statementToken, this );
        return this;
    }

    /**
     * Answer true if the passed in SourceToken "starts" a block declaration. This test
     * is the first half of the mechanism used to compose labeled block (AST) nodes.
     * When the "start" block test passes we create a new node to represent the larger
     * hierarchy of information. 
     */
    protected boolean tokenStartsBlock(SourceToken token) 
    {
        if ((token.getToken().kind == DemandScriptParserConstants.LBRACE))
            return true;
        
        return false;
    }

    ///////////
    // Is this a closing brace to hook up enclosing scope ranges?
    //
    protected boolean tokenEndsBlock( SourceToken token ) 
    {
        if ((token.getToken().kind == DemandScriptParserConstants.RBRACE))
            return true;
        
        return false;
    }

    ///////////
    // Does the node end with some kind of block?
    //
    protected boolean nodeHasBlock() 
    {
        int size = (tokens == null) ? 0 : tokens.size();
        if (size == 0)
            return false;

        // See if the last token starts a block
        return tokenStartsBlock( (SourceToken) tokens.get(size - 1) );
    }

    //////////
    // Does this token mark a statement boundary?
    //
    protected boolean tokenStartsStatement( SourceToken token ) 
    {
        int kind = token.getToken().kind;
        switch (kind)
        {
            // Statement keywords and other statement-starting tokens
            case DemandScriptParserConstants.RETURN:
            case DemandScriptParserConstants.YIELD:
            case DemandScriptParserConstants.BREAK:
            case DemandScriptParserConstants.CASE:
            case DemandScriptParserConstants.CATCH:
            case DemandScriptParserConstants.ELSE:
            case DemandScriptParserConstants.FINALLY:
            case DemandScriptParserConstants.FOR:
            case DemandScriptParserConstants.FUNCTION:
            case DemandScriptParserConstants.IF:
            case DemandScriptParserConstants.LET:
            case DemandScriptParserConstants.SWITCH:
            case DemandScriptParserConstants.THROW:
            case DemandScriptParserConstants.TRY:
            case DemandScriptParserConstants.VAR:
            case DemandScriptParserConstants.WHILE:
                return true;
     
            default:
                break;
        }

        // XML-related tokens do not start a statement
        if (kind == DemandScriptParserConstants.XML_START_TAG_OPEN || kind == DemandScriptParserConstants.XML_END_TAG_OPEN || kind == DemandScriptParserConstants.XML_CDATA_PART || kind == DemandScriptParserConstants.XML_CDATA || kind == DemandScriptParserConstants.XML_COMMENT_PART || kind == DemandScriptParserConstants.XML_COMMENT
            || kind == DemandScriptParserConstants.XML_PI_PART || kind == DemandScriptParserConstants.XML_PI)
        	return false;

       return false;
    }

    ///////////
    // Does this token mark a statement boundary? *or* a timely
    //  minor transition.
    //
    protected boolean tokenStartsStatement
    (
        SourceToken token, 
        SourceToken lookaheadToken
    )
    {
        // A missing lookahead always starts a new node, so the final token of the stream is never
        // merged into the preceding statement.
        if ((lookaheadToken == null) || 
            (tokenStartsStatement( token )))
            return true;

        // Otherwise, decide by the lookahead token
        int kind = lookaheadToken.getToken().kind;
        
        // A lookahead of kind SEMICOLON, LBRACE or RBRACE always makes the current token start a new node.
        if (kind != DemandScriptParserConstants.SEMICOLON && 
        	kind != DemandScriptParserConstants.LBRACE && 
        	kind != DemandScriptParserConstants.RBRACE)
        {
	        // This case needs all three conditions. The lookahead must answer true to
	        // isStandinToken and its image must end with "}". The current token's style must also
	        // share a bit with STMT_STARTER_TOKEN_STYLE.
	        if (lookaheadToken.isStandinToken() && 
	            lookaheadToken.getToken().image.endsWith("}") &&
	            ((token.getTokenStyle() & STMT_STARTER_TOKEN_STYLE) != 0))
	        {
	            // This is probably the "next" node, which should have it's own
	            // scope. If the previous statement or label only included 
	            // "foo" or some other simple identifier, chances are that it's 
	            // really supposed to be excluded.
	            return true;
	        }
        }
        else
        	return true; 

        return false;
    }

    //////
    // Is this node frequently a substatement of a root-node one-liner?
    //
    protected boolean isSubstatementNode() 
    {
        return false;
    }

    ///////////
    // Do the break and continue statements belong to this node?
    //
    protected boolean isBreakStatementContainer() 
    {
        return false;
    }

    protected boolean isContinueStatementContainer() 
    {
        return false;
    }
    
    /**
     * This method answers true if the supplied token contains an approved XML
     * element begin symbol.
     * 
     * @param token Source token
     * @return True if this is an element start symbol
     */
    protected boolean isXmlStartToken(SourceToken token)
    {
    	// Kinds XML_CDATA_PART/XML_CDATA, XML_COMMENT_PART/XML_COMMENT and XML_PI_PART/XML_PI count
    	// as start tokens only when their image begins with the matching opener text. The other
    	// listed kinds always count.
    	int kind = token.getToken().kind;
    	if ((kind == DemandScriptParserConstants.XML_CDATA_PART) || 
    		(kind == DemandScriptParserConstants.XML_CDATA))
    	{
    		return (token.getToken().image.startsWith("<![CDATA["));
    	}
    	else if ((kind == DemandScriptParserConstants.XML_COMMENT_PART) || 
        		(kind == DemandScriptParserConstants.XML_COMMENT))
    	{
    		return (token.getToken().image.startsWith("<!--"));
    	}
    	else if ((kind == DemandScriptParserConstants.XML_PI_PART) || 
        		(kind == DemandScriptParserConstants.XML_PI))
    	{
    		return (token.getToken().image.startsWith("<?"));
    	}
    	else if ((kind == DemandScriptParserConstants.XML_LIST_OPEN) ||
    		(kind == DemandScriptParserConstants.XML_LIST_CLOSE) || 
    		(kind == DemandScriptParserConstants.XML_START_TAG_OPEN) || 
    		(kind == DemandScriptParserConstants.XML_END_TAG_OPEN) || 
    		(kind == DemandScriptParserConstants.EMBED_OPEN))
    	{
    		return true;
    	}
    	return false;
    }
    
    /**
     * This method answers true if the supplied token contains an approved XML
     * element end symbol.
     * 
     * @param token Source token
     * @return True if this is an element end symbol
     */
    protected boolean isXmlEndToken(SourceToken token)
    {
    	int kind = token.getToken().kind;
        if ((kind == DemandScriptParserConstants.XML_CDATA) ||
            (kind == DemandScriptParserConstants.XML_COMMENT) ||
            (kind == DemandScriptParserConstants.XML_PI) ||
            (kind == DemandScriptParserConstants.XML_EMPTY_TAG_CLOSE) ||
            (kind == DemandScriptParserConstants.XML_TAG_CLOSE) ||
            (kind == DemandScriptParserConstants.EMBED_CLOSE))
        {
            return true;
        }
    	return false;
    }
    
    ///////////
    // Does this node allow embedded sub-expressions to have their own
    //  nodes?
    //
    protected boolean allowsMultipleChildren()
    {
    	return true;
    }

    ///////////
    // Composite token string for display -- the first tokens of this node's
    //  token list in one string.
    //
    public String toString() 
    {
        StringBuffer buffer = new StringBuffer();
        String priorTokenImage = null;
        // At most MAX_TOKENS_TO_DISPLAY tokens are shown, and " ..." marks the rest.
        int tokenCount = this.tokens == null ? 0 : this.tokens.size();
        int limit = Math.min( tokenCount, MAX_TOKENS_TO_DISPLAY );

        // A space goes before every token except "," and ".", and never after ".". So "a", ".",
        // "b", ",", "c" renders as " a.b, c".
        for (int x = 0; x < limit; x++) 
        {
            // Retrieve the token
            String tokenImage = tokens.get( x ).toString().trim();

            // Don't add spaces before "," or "." or after "."
            if (!",".equals( tokenImage ) && !".".equals( tokenImage ) && 
                !".".equals( priorTokenImage ))
                 buffer.append(" ");

            // Add the token
            if (tokenImage.length() > 0) 
            {
                buffer.append( tokenImage );
                priorTokenImage = tokenImage;
            }
        }

        // Indicate that there's more to this node's token list
        if (tokenCount > limit)
            buffer.append( " ..." );

        return buffer.toString();
    }

    public String toDebugString() 
    {
        StringBuffer buffer = new StringBuffer();
        int startLine = (firstLine == null) ? -1 : (firstLine.getLineNum() + 1);
        int endLine = (lastLine == null) ? -1 : (lastLine.getLineNum() + 1);
        buffer.append( "<Node (" + startsOnNewLine + ") lines " + startLine + ".." + endLine + 
            ": " + tokens + ">");
        return buffer.toString();
    }

    ///////////
    // Answer the paren balance of the token list; 1 if the first paren is not
    //  an opening one, -1 if the last paren is not a closing one.
    //
    protected int countParens( List tokens ) 
    {
        int result = 0;
        int firstParen = 0;
        int lastParen = 0;

        for (int x = 0, limit = tokens.size(); x < limit; x++) 
        {
            int kind = ((SourceToken) tokens.get( x )).getToken().kind;
            switch (kind)
            {
                case DemandScriptParserConstants.LPAREN: 
                    result++;
                    if (firstParen == 0)
                        firstParen = 1;
                    lastParen = 1;
                    break;
                    
                case DemandScriptParserConstants.RPAREN: 
                    result--;
                    if (firstParen == 0)
                        firstParen = -1;
                    lastParen = -1;
                    break;

                default:
                    break;
            }
        }
        // No parentheses at all, or a first counted token of kind RPAREN, yields 1. A last counted
        // token that is not kind RPAREN yields -1. Only otherwise is the net count returned: "( ( )"
        // gives 1, "( ( ) )" gives 0.
        if (firstParen != 1)
            return 1;

        if (lastParen != -1)
            return -1;

        return result;
    }

    public void checkSyntax() 
    {
    }

    ///////////
    // Do simple "incomplete statements" block check
    //
    protected void checkBlockSyntax() 
    {
        if (nodeHasBlock()) 
        {
            List children = this.getChildren();
            int size = this.getChildCount();
            SyntaxTreeNode lastChild = (size == 0) ? null : (SyntaxTreeNode) children.get( size - 1 );
            // A complete block needs a last child whose first token ends a block and which holds
            // exactly that one token. This is the shape processToken gives to a closing token.
            if ((lastChild == null) || (!tokenEndsBlock( lastChild.getFirstToken() )) || (lastChild.getTokens().size() != 1)) 
                reportSourceCodeError( this.getFirstToken(), this.getFirstToken(), 
                    "incomplete block", SourceCodeError.SEVERITY_ERROR, "ParseError", null );
        }
    }

    /**
     * The search starts at the parent, so this node itself never matches. Returns null when no
     * ancestor is an instance of the type.
     */
    protected SyntaxTreeNode getAncestorOfType( Class type ) 
    {
        for (SyntaxTreeNode target = this.parent; target != null; target = target.parent) 
        {
            if (type.isInstance( target ))
                return target;
        }
        return null;
    }

    ///////////
    // Test if the parens are at least non-zero in size and count
    //
    protected boolean hasBalancedExpression() 
    {
        // At least four tokens are needed, as in a keyword followed by "(", a name and ")". The
        // parentheses must net to zero under countParens.
        if ((tokens.size() < 4) || (countParens( tokens ) != 0))
            return false;
        return true;
    }

    ///////////
    // Does a condition-list follow the statement keyword?
    //
    public boolean hasParameterList() 
    {
        return false;
    }

    ///////////
    // Parse a parenthesized expression from the token list and check
    //  the names it uses.
    //
    protected boolean checkParenthesizedExpression( int beginTokenCount ) 
    {
        List tokenList = this.getTokens();
        // If beginTokenCount is past the end, only the last token is parsed. A trailing
        // block-opening token is always left out of the expression.
        if (tokenList.size() < beginTokenCount)
            beginTokenCount = tokenList.size() - 1;
        List exprTokens = tokenList.subList( beginTokenCount, 
            this.nodeHasBlock() ? tokenList.size() - 1 : tokenList.size() );
            
        SourceTokenLexer lexer = new SourceTokenLexer( exprTokens );
        DemandScriptParser parser = new DemandScriptParser( lexer );            
        try 
        {
            ExpressionNode expr = parser.parenthesizedExpression();
            checkNameResolution( expr, getNameScope(), lexer );
        }
        catch (ParseException exc) 
        {
            // The error is placed on the last token the parser consumed, or on the node's first
            // token when it failed before consuming any.
            SourceToken badToken = lexer.getLastConsumedToken();
            if (badToken == null)
                badToken = this.getFirstToken();
            this.reportSourceCodeError( badToken, badToken, exc.getMessage(), 
                SourceCodeError.SEVERITY_ERROR, "ParseError", badToken.toString() );
            return false;
        }
        return true;
    }

    ///////////
    // Parse an expression from the token list and check the names it uses.
    //
    protected boolean checkExpression( int beginTokenCount ) 
    {
        List tokenList = this.getTokens();
        // Same clamping and trailing block-token exclusion as in checkParenthesizedExpression.
        if (tokenList.size() < beginTokenCount)
            beginTokenCount = tokenList.size() - 1;
        List exprTokens = tokenList.subList( beginTokenCount, 
            this.nodeHasBlock() ? tokenList.size() - 1 : tokenList.size() );
            
        SourceTokenLexer lexer = new SourceTokenLexer( exprTokens );
        DemandScriptParser parser = new DemandScriptParser( lexer );            
        try 
        {
            ExpressionNode expr = parser.expression();
            checkNameResolution( expr, getNameScope(), lexer );
        }
        catch (ParseException exc) 
        {
            // Same error placement as in checkParenthesizedExpression.
            SourceToken badToken = lexer.getLastConsumedToken();
            if (badToken == null)
                badToken = this.getFirstToken();
            this.reportSourceCodeError( badToken, badToken, exc.getMessage(), 
                SourceCodeError.SEVERITY_ERROR, "ParseError", badToken.toString() );
            return false;
        }
        return true;
    }


    ///////////////////////////////////////////////////
    //
    // Name resolution checking
    //
    ///////////////////////////////////////////////////

    ///////////
    // Analyze the expression and locate any name-occurrence items.
    //
    protected void checkNameResolution( ExpressionNode expression, INameScope scope,
        SourceTokenLexer lexer )
    {
        Iterator iterator = expression.getItemIterator();
        while (iterator.hasNext())
        {
            ExpressionNode.Item item = (ExpressionNode.Item)iterator.next();
            String role = item.getRole();
            // An "lhs" item is not part of the else-if chain below. It is checked here for
            // assignment to a type, then still recursed into by the final else branch.
            if ("lhs".equals(role))
            {
                // Disallowed assignment : Non-terminal, Type
                String name = item.toString();
                INamedObject resolved[] = ScopeUtils.resolve(name, scope);
                if ((resolved != null) && (resolved[0] instanceof INamedType))
                {
                    // Report this assignment problem
                    this.reportSourceCodeError
                    (
                        lexer.getSourceToken(item.getFirstToken()), 
                        lexer.getSourceToken(item.getLastToken()), 
                        "assignment to type name", 
                        SourceCodeError.SEVERITY_WARNING, "TypeError", name, scope
                    );
                    
                    this.checkDeprecation(resolved, item.getFirstToken(), item.getLastToken(), scope, lexer);
                }
            }
            if ("name".equals(role))
            {
                // Simple name that should resolve within local scope
                String name = item.toString();
                resolveName(name, item.getFirstToken(), item.getLastToken(), scope, false, lexer);
            } 
            else if ("type".equals(role))
            {
                // Cast operator type reference or various isa syntaxes
                String name = item.toString();
                INamedObject resolved[] = this.resolveName(name, item.getFirstToken(), item.getLastToken(), scope, false, lexer);
                if ((resolved != null) && (!(resolved[0] instanceof INamedType)))
                {
                    // Report type-name mis-match
                    this.reportSourceCodeError
                    (
                        lexer.getSourceToken(item.getFirstToken()), 
                        lexer.getSourceToken(item.getLastToken()), 
                        "Object is not a type: " + item.toString(), 
                        SourceCodeError.SEVERITY_WARNING, "TypeError", item.toString() 
                    );
                }
            } 
            else if ("function".equals(role))
            {
                // Function declaration: build a fake node to give us the appropriate scope
                FunctionDefinitionNode func = new FunctionDefinitionNode(this.syntaxTree, null, false);
                ((SyntaxTreeNode) func).parent = this;
                // The temporary node is given this node as parent directly rather than through
                // addChild, so it never appears in this node's child list. It gets the whole token
                // list of this node.
                func.checkFunctionSyntax(item.getNode(), new SourceTokenLexer(getTokens()));
                // Every item after a function declaration in this expression is resolved in the
                // function's scope, not the scope passed in.
                scope = func.getNameScope();
            } 
            else if ("member-name".equals(role))
            {
                // Member-name reference: only valid with a member operator, but possibly
                //  needing resolution in a different context
                String name = item.toString();
                boolean resolved = false;

                // Look upwards for a containing operator
                ExpressionNode parentNode = expression.getParentNode();
                if (parentNode != null)
                {
                    // Find this item role in the parent
                    ExpressionNode.Item parentItem = parentNode.getItem("member");
                    // A member name is checked against its base only when this expression is the
                    // "member" item of its parent and that parent also has a "base" item. The base
                    // is resolved by its text in the current scope.
                    if ((parentItem != null) && parentItem.getObject() == expression)
                    {
                        // Within a resolvable parent, check its' properties and switch our scope
                        ExpressionNode.Item baseItem = parentNode.getItem("base");

                        if (baseItem != null)
                        {
                        	INamedObject resolved1[] = ScopeUtils.resolve( baseItem.toString(), scope);
                            if (resolved1 != null)
                            {
                                // Valid base reference: find the matching member name and try to
                                // resolve *that* one
                                INamedObject first = resolved1[0];
	                            INamedObject declObject = resolveMember(first, name);
	                            if (declObject != null)
	                            {
				        			// All same-named members are collected so that an overloaded
				        			// name is reported as deprecated only when every alternative
				        			// is deprecated.
				        			INamedObject[] findings = resolveMembers(first, name);
				        			checkDeprecation(findings, item.getFirstToken(), item.getLastToken(),
				        					scope, lexer);
	                            }
	                            // Report unsuccessful members lookups also 
	                            if (declObject == null)
	                            {
	        						SourceToken lexToken = lexer.getSourceToken(item.getFirstToken());
	        						
	        						// Assignment target in a dynamic class is OK to add members to!
                                    String dynamicTypeName = resolved1[0].getDisplayName();
                                    // An unknown member is reported with SEVERITY_INFO instead of SEVERITY_WARNING
                                    // in three cases: the base is of a dynamic class type, the
                                    // expression is an assignment target, or the base is a
                                    // variable with no declared type.
                                    int severity = SourceCodeError.SEVERITY_WARNING;
	                            	if (isDynamicClassScope(resolved1[0]))
	                            	{
	                                    severity = SourceCodeError.SEVERITY_INFO;
	                                    dynamicTypeName = "dynamic type " + dynamicTypeName;
	                            	}
	                                else if (isAssignmentTarget(parentNode))
	                                {
	                                    severity = SourceCodeError.SEVERITY_INFO;
	                                }
	                                else if (resolved1[0] instanceof IVariable)
	                                {
	                                	// Variables with no declared type get a lower severity
	                                	IVariable variable = (IVariable)resolved1[0]; 
	                                	if (variable.getDeclaredType() == null)
	                                	{
	                                        severity = SourceCodeError.SEVERITY_INFO;
	                                        dynamicTypeName = "untyped variable " + dynamicTypeName;
	                                	}
	                                }
	        						reportSourceCodeError(
	        								lexToken, lexToken,
	        								"Unknown member " + name + " in " + dynamicTypeName, 
	        								severity, "MemberResolveError", name, scope);
	        					}
	                            // Once the base resolves, the global fallback below is skipped,
	                            // even when the member itself was not found.
	                            resolved = true;
	                        }
                        }
                    }
                }

                if (!resolved)
                {
                    // Still unresolved: See if there are any its' found anywhere
                    Set members = DralelorMetadataPlugin.getClassMembersByName(name);
                    // The fallback reports a name only when no class in the metadata declares any
                    // member with that name, so a name valid on some other type passes silently.
                    if ((members == null) || (members.size() == 0))
                    {
                		SourceToken lexToken = lexer.getSourceToken(item.getFirstToken());
						reportSourceCodeError
						(
							lexToken, lexToken,
							"Unresolved member name: " + name, 
                            SourceCodeError.SEVERITY_WARNING, "MemberResolveError", name, scope
                        );
                    }
                }
            }
            else
            {
                // Process children of expressions...
                if (item.getObject() instanceof ExpressionNode)
                    this.checkNameResolution(item.getNode(), scope, lexer);
            }
        }
    }
    
    /**
     * True only when the parent's "lhs" item holds exactly this expression node.
     */
    private boolean isAssignmentTarget(ExpressionNode expressionNode)
    {
    	ExpressionNode parent = expressionNode.getParentNode();
    	if (parent == null || parent.getItem("lhs") == null || 
    			parent.getItem("lhs").getNode() != expressionNode)
    		return false;
    	return true;
    }

    protected INamedObject resolveMember(INamedObject item, String name) 
    {
    	// A variable is replaced by its declared type. The type's own members are searched before
    	// its supertypes, so a subclass member shadows an inherited one.
    	Object memberObject = item;
    	if (memberObject instanceof IVariable)
    		memberObject = ((IVariable)memberObject).getDeclaredType();
    	
    	// Type can have members
    	if (memberObject instanceof INameScope)
    	{
	    	INameScope s = (INameScope)memberObject;
	        INamedObject members[] = s.getDeclaredMembers();
	        for (int x = 0, limit = members.length; x < limit; x++)
	        {
	            if (members[x].getName().equals(name))
	                return members[x];
	        }
	        
	        if (s instanceof IClassType)
	        {
	        	IClassType sc = ((IClassType)s).getSupertype();
	        	
	        	// This is to make it recursion safe
	        	if (sc != null && sc != s)
	        	{
	        		return resolveMember(sc, name);
	        	}
	        }
    	}

        // No member found
        return null;
    }

    ///////////
    // Resolve all members of the type with the requested name.
    // This differs from {@link #resolveMember(INamedObject, String) } in that
    // it finds all alternatives with the same name.
    //
    protected INamedObject[] resolveMembers(INamedObject item, String name) 
    {
    	Object memberObject = item;
    	if (memberObject instanceof IVariable)
    		memberObject = ((IVariable)memberObject).getDeclaredType();
    	
    	// Type can have members
    	ArrayList found = new ArrayList();
    	// An untyped variable gives a null type here, which produces an empty array. In that case
    	// checkDeprecation reports nothing.
    	collectMembers((INamedObject)memberObject, name, found);
    	
    	INamedObject members[] = new INamedObject[found.size()];
    	found.toArray(members);
    	return members;
    }
    
    /**
     * Matches are appended subclass first, then each supertype in turn.
     */
    private void collectMembers(INamedObject memberObject, String name, 
    		ArrayList found) 
    {
    	// Type can have members
    	if (memberObject instanceof INameScope)
    	{
	    	INameScope s = (INameScope)memberObject;
	        INamedObject members[] = s.getDeclaredMembers();
	        for (int x = 0, limit = members.length; x < limit; x++)
	        {
	            if (members[x].getName().equals(name))
	            	found.add(members[x]);
	        }
	        
	        if (s instanceof IClassType)
	        {
	        	IClassType sc = ((IClassType)s).getSupertype();
	        	
	        	// This is to make it recursion safe
	        	if (sc != null && sc != s)
	        	{
	        		collectMembers(sc, name, found);
	        	}
	        }
    	}
    }

    ///////////
    // Resolve a name in the scope, reporting unresolved or deprecated names.
    //
    protected INamedObject[] resolveName
    (
        String name, 
        Token firstToken, 
        Token lastToken, 
        INameScope scope,
        boolean isMemberResolve,
        SourceTokenLexer lexer
    ) 
    {
        // Resolve the name
        INamedObject resolved[] = ScopeUtils.resolve(name, scope);
        // Returns null after reporting an unresolved name. isMemberResolve only chooses the
        // reported error kind.
        if (resolved == null)
        {
            // Report unsuccessful resolution
        	SourceToken lexToken = lexer.getSourceToken(firstToken);
        	SourceToken lastLexToken = lexer.getSourceToken(lastToken);
            String errorMessage = "Unresolved name: " + name;
            int severity = SourceCodeError.SEVERITY_WARNING;
        	// Inside a dynamic class scope an unresolved name gets SEVERITY_INFO instead of SEVERITY_WARNING.
        	if (isDynamicClassScope(scope))
                severity = SourceCodeError.SEVERITY_INFO;
            
        	reportSourceCodeError(
        			lexToken, lastLexToken, errorMessage, 
        			severity, 
        			isMemberResolve ? "MemberResolveError" : "NameResolveError", 
                    name, scope);
        }
        else
        {
        	checkDeprecation(resolved, firstToken, lastToken, scope, lexer);
        }
        return resolved;
    }

    protected static boolean isDynamicClassScope(INameScope scope)
    {
    	if (scope instanceof INamedObject)
    	{
    		return isDynamicClassScope(((INamedObject)scope)); 
    	}
    	return false;
    }
    /**
     * A variable is judged by its declared type. Only a class type can be dynamic, and a variable
     * without a declared type is not.
     */
    protected static boolean isDynamicClassScope(INamedObject namedObject)
    {
    	Object object = namedObject;
		if (object instanceof IVariable)
		{
			object = ((IVariable)(object)).getDeclaredType();
		}
		if (object instanceof IClassType)
			return ((IClassType)object).isDynamic();
    	return false;
    }

    
    ///////////
    // Report a deprecation when all of the resolved alternatives are deprecated.
    //
    protected void checkDeprecation(INamedObject[] resolved, Token firstToken,
    		Token lastToken, INameScope scope, SourceTokenLexer lexer)
    {
    	int deprCount = 0;
    	int count = resolved == null ? 0 : resolved.length;
        for (int index = 0; index < count; index++)
        {
        	if (isDeprecated(resolved[index]))
        		deprCount++;
        }
        
    	// The deprecation is reported only when every alternative is deprecated. For example, two
    	// overloads with one deprecated give no report. A null or empty array also reports
    	// nothing.
    	if (count > 0 && deprCount == count)
    	{
	    	String name = resolved[0].getDisplayName();
	        reportSourceCodeError(
	        		lexer.getSourceToken(firstToken), 
	        		lexer.getSourceToken(lastToken),
	        		"Deprecated: " + name, 
	        		SourceCodeError.SEVERITY_WARNING, "NameResolveError", name, scope);
    	}
    }

    protected void checkDeprecation(INamedObject object, Token firstToken,
    		Token lastToken, INameScope scope, SourceTokenLexer lexer)
    {
    	if (isDeprecated(object))
    	{
	    	String name = object.getDisplayName();
	        reportSourceCodeError(
	        		lexer.getSourceToken(firstToken), 
	        		lexer.getSourceToken(lastToken),
	        		"Deprecated: " + name, 
	        		SourceCodeError.SEVERITY_WARNING, "NameResolveError", name, scope);
    	}
    }
    
    /**
     * Only class types, methods and fields carry a deprecation flag; every other named object
     * counts as not deprecated.
     */
    protected static boolean isDeprecated(INamedObject object)
    {
    	if (object instanceof IClassType)
    		return ((IClassType)object).isDeprecated();
    	if (object instanceof IMethod)
    		return ((IMethod)object).isDeprecated();
    	if (object instanceof IField)
    		return ((IField)object).isDeprecated();
    	return false;
    }

}
