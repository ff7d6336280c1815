/*
 * Builds a syntax tree for a whole source by passing every token of every SourceLine, in order, to
 * the node returned for the previous token; SyntaxTreeNode.processToken decides where each token
 * attaches and which node takes the next one. Nodes report back through recordNodeSourceLine,
 * giving a per-line index of the nodes each line touched. A FileScope set by initFileScope anchors
 * name resolution. Syntax errors are collected with the scope they arose in, and resolvable name
 * errors are filtered out when the errors are read.
 */
package com.dralelor.studio.demandscript.editorsupport;

import com.dralelor.studio.demandscript.ast.FileScope;
import com.dralelor.studio.demandscript.ast.GlobalScope;
import com.dralelor.studio.demandscript.ast.SyntaxTreeNode;
import com.dralelor.studio.demandscript.ast.SyntaxTreeNodeFactory;
import com.dralelor.studio.metadata.INameScope;
import com.dralelor.studio.metadata.INamedObject;
import com.dralelor.studio.metadata.ScopeUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyntaxTree
{
    /**
     * Maps each SourceLine to a Set of nodes, and is rebuilt from empty on each parseFile.
     */
    private HashMap sourceLineToNodesMap = new HashMap();
    private SyntaxTreeNodeFactory nodeFactory = new SyntaxTreeNodeFactory(this);
    /**
     * Field initializers run in textual order, so nodeFactory exists before the root is made.
     */
    private SyntaxTreeNode rootNode = nodeFactory.makeRootTreeNode();

    /**
     * Keys are SourceCodeError objects and values the INameScope recorded for each.
     */
    private Map errorCollector = new HashMap();
    private String fileName;
    private INameScope fileScope;

    public void initFileScope(GlobalScope globalScope, String fileName)
    {
        this.fileName= fileName;
        // This overload parents the file scope on the global scope, and the next one on an
        // including file's scope.
        this.fileScope = new FileScope(fileName, globalScope);
    }

    public void initFileScope(FileScope includeFile, String fileName)
    {
        this.fileName= fileName;
        this.fileScope = new FileScope(fileName, includeFile);
    }

    public INameScope getFileScope()
    {
        return fileScope;
    }

    public String getFileName()
    {
        return fileName;
    }

    /**
     * Returns null for lines that no node recorded.
     */
    public Set findNodesForSourceLine(SourceLine line)
    {
        return (Set)sourceLineToNodesMap.get(line);
    }

    public SyntaxTreeNode findNodeByOffset(int docOffset)
    {
        SyntaxTreeNode node = rootNode.findNodeByOffset(docOffset);
        // An offset that no node covers falls back to the root's last subtree.
        if(node == null)
        {
            node= rootNode.getLastSubtree();
        }

        return node;
    }

    public SyntaxTreeNode getRootNode()
    {
        return rootNode;
    }

    /**
     * A later equal error replaces the scope stored for the earlier one.
     */
    public void addSyntaxError(SourceCodeError error, INameScope scope)
    {
        // use hashmap to eliminate duplicate errors
        errorCollector.put(error, scope);
    }

    /**
     * Removal acts on the collector itself, so resolvable errors are gone for later calls too,
     * while errors without detail or scope stay. The returned iterator runs over the live key set.
     */
    public Iterator getSyntaxErrors()
    {
        Iterator it = errorCollector.keySet().iterator();
        SourceCodeError error;
        String category;
        String errorDetail;
        INameScope eScope;

        while ( it.hasNext() )
        {
            error = (SourceCodeError) it.next();
            category = error.getCategory();
            if (category.equals( "NameResolveError" ) || category.equals( "MemberResolveError" ))
            {
                // drop resolve errors whose name can be resolved in the recorded scope
                errorDetail = error.getDetail();
                eScope = (INameScope)errorCollector.get( error );
                boolean isMember = category.equals( "MemberResolveError" );
                if (errorDetail != null && eScope != null)
                {
                    if (ScopeUtils.resolve( errorDetail, eScope, isMember ) != null)
                        it.remove();
                }
            }
        }
        
        return errorCollector.keySet().iterator();
    }

    public void clearSyntaxErrors()
    {
        errorCollector.clear();
    }

    // Main function for parsing a file
    public void parseFile(SourceState srcState, boolean fullParse)
    {
        SourceLine srcLine= srcState.getFirstLine();

        // Clears the line index and replaces the root so nodes from an earlier parse are not kept.
        sourceLineToNodesMap.clear();
        rootNode = nodeFactory.makeRootTreeNode();
        SyntaxTreeNode treeNode = getRootNode();

        while (srcLine != null)
        {
            // The node returned for one line is the starting node for the next, so blocks can span
            // lines.
            treeNode = parseSourceLine(srcLine, treeNode);
            srcLine= srcLine.getNext();
        }

        // Without a full parse the tree is built but no node checks its syntax.
        if(fullParse)
        {
            checkSyntax();
        }
    }

    public void checkSyntax()
    {
        checkSyntaxRecursive(getRootNode());
    }

    /**
     * Pre-order: a node checks itself before its children, and a null node ends the branch.
     */
    private void checkSyntaxRecursive(SyntaxTreeNode node)
    {
        if(node != null)  
        {
        	node.checkSyntax();
            List<SyntaxTreeNode> children = (List<SyntaxTreeNode>) node.getChildren();
            for(SyntaxTreeNode child : children)
            {
            	checkSyntaxRecursive(child);
            }
        }
    }

    // Parse a source line as the starting point of a file parse or reparse,
    // or the continuation of a parse from the previous line if there are no edits.
    // Returns the tree node that results after processing the tokens on the line
    public SyntaxTreeNode parseSourceLine(SourceLine srcLine, SyntaxTreeNode treeNode)
    {
        // blank line?
        if(srcLine.getFirstToken() == null)
        {
            return treeNode;
        }

        List tokenList = srcLine.getSourceTokens(true);
        // The token before this line's first token comes from an earlier line, so the first token
        // on a line still sees its predecessor.
        SourceToken prevToken = srcLine.getPreviousToken();

        return parseTokens(tokenList, prevToken, treeNode);
    }

    SyntaxTreeNode parseTokens(List tokenList, SourceToken prevToken, SyntaxTreeNode treeNode)
    {
        // only the first token of the list is flagged as first
        boolean isFirst= true;
        for(Iterator it = tokenList.listIterator(); it.hasNext(); )
        {
            SourceToken srcToken = (SourceToken) it.next();
            // Each token goes to the node the previous token returned, with the previous token
            // passed along as context.
            treeNode = treeNode.processToken(srcToken, prevToken, isFirst);
            prevToken= srcToken;
            isFirst= false;
        }

        return treeNode;
    }

    
    /**
     * Creates the set on first use, and the set ignores a node added twice for the same line.
     */
    public void recordNodeSourceLine(SourceToken token, SyntaxTreeNode node)
    {
    	SourceLine srcLine = token.getSourceLine();
        Set nodes = (Set)sourceLineToNodesMap.get(srcLine);
    	if(nodes == null)
    	{
    		nodes= new HashSet();
    		sourceLineToNodesMap.put(srcLine, nodes);
    	}
    	
    	nodes.add(node);
    }

    void printSyntaxTreeNode(SyntaxTreeNode treeNode)
    {
        treeNode.print();
    }

    public SyntaxTreeNode makeSyntaxTreeNode(SourceToken token, boolean isBlock)
    {
        return nodeFactory.makeSyntaxTreeNode(this, token, isBlock);
    }

    public INamedObject[] resolveName(String name, int docOffset)
    {
        INamedObject[] target = null;
        INameScope scope = null;

        SyntaxTreeNode node= findNodeByOffset(docOffset);
        // A null node falls back to the file scope, and when no scope is found the method returns
        // null.
        scope= node == null ? fileScope : node.getNameScope();

        if(scope != null)
            target = ScopeUtils.resolve(name, scope);

        return target;
    }
}
