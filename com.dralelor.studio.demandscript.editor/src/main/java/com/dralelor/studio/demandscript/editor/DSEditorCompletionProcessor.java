/*
 * Supplies content-assist proposals for the DemandScript editor. computeCompletionProposals stores
 * the viewer, and determineProposals first rejects cursor positions whose raw token style marks
 * non-code text, then picks a kind of proposal from the token before the cursor: members after a
 * dot, type names after new or a colon, statement starters after braces, and expression starters
 * after operators and openers. Candidates come from the name scopes of the syntax-tree node at the
 * offset, the imported classes of the file scope, and a set of global objects that is built lazily
 * from the metadata providers and cached until serverScopeChanged drops it. Each candidate becomes
 * a proposal with an icon, and TreeSets using the nested comparators order the candidates and
 * collapse those that compare equal.
 */
package com.dralelor.studio.demandscript.editor;

import com.dralelor.studio.core.common.server.BeehiveServerScopeManager;
import com.dralelor.studio.core.common.server.IBeehiveServerScopeListener;
import com.dralelor.studio.demandscript.ast.FileScope;
import com.dralelor.studio.demandscript.ast.SyntaxTreeNode;
import com.dralelor.studio.demandscript.editor.util.DSSyntaxChecker;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.metadata.DralelorMetadataPlugin;
import com.dralelor.studio.metadata.IClassMember;
import com.dralelor.studio.metadata.IClassType;
import com.dralelor.studio.metadata.IField;
import com.dralelor.studio.metadata.IFunction;
import com.dralelor.studio.metadata.IMetadataProvider;
import com.dralelor.studio.metadata.IMethod;
import com.dralelor.studio.metadata.INameScope;
import com.dralelor.studio.metadata.INamedObject;
import com.dralelor.studio.metadata.INamedType;
import com.dralelor.studio.metadata.IPackage;
import com.dralelor.studio.metadata.IVariable;
import com.dralelor.studio.metadata.ScopeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.ui.ISharedImages;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Content-assist processor that also listens for server scope changes, because its cached global
 * objects depend on the metadata providers and must be rebuilt when that scope changes.
 */
public class DSEditorCompletionProcessor implements IContentAssistProcessor, DemandScriptParserConstants, IBeehiveServerScopeListener
{
    // constructor takes the DSEditor instance as parameter
    // the metadataProviders are loaded lazily on first use
    public DSEditorCompletionProcessor(DemandScriptEditor ed)
    {
        // The editor stays the source of the syntax tree, dotted-name resolution and
        // previous-token lookup for the life of this processor.
        dsEditor = ed;
        // The checker is taken once here, so token lookups use the checker the editor had at
        // construction time.
        syntaxChecker = ed.getSyntaxChecker();
        metadataProviders = null; // force initialization
        // Registration makes serverScopeChanged fire on scope changes, which discards the cached
        // global set so the next request rebuilds it.
        BeehiveServerScopeManager.getInstance().addBeehiveServerScopeListener(this);
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeContextInformation(org.eclipse.jface.text.ITextViewer
     * , int)
     */
    public IContextInformation[] computeContextInformation(ITextViewer v, int documentOffset)
    {
        // Context information is never offered, so an empty shared array is returned on every
        // call.
        return NO_CONTEXT_INFO;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationValidator()
     */
    public IContextInformationValidator getContextInformationValidator()
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getCompletionProposalAutoActivationCharacters()
     */
    public char[] getCompletionProposalAutoActivationCharacters()
    {
        // Typing any of these characters opens the proposal popup automatically; they produce the
        // DOT, COLON, ASSIGN, COMMA and LPAREN tokens that determineProposals switches on.
        return new char[] { '.', ':', '=', ',', '(' };
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationAutoActivationCharacters()
     */
    public char[] getContextInformationAutoActivationCharacters()
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getErrorMessage()
     */
    public String getErrorMessage()
    {
        // The same fixed message is reported whatever the reason for an empty result.
        return errorMessage;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeCompletionProposals(org.eclipse.jface.text.ITextViewer
     * , int)
     */
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset)
    {
        // The viewer is kept in a field because determineProposals reads the selection from it, so
        // this assignment must happen before that call.
        textViewer = viewer;
        return determineProposals(documentOffset);
    }

    ICompletionProposal[] determineProposals(int documentOffset)
    {
        // position at the end of the current selection
        ITextSelection tSel = (ITextSelection) textViewer.getSelectionProvider().getSelection();
        // Assistance is driven by the end of the selection, not only by documentOffset; for
        // example, a selection at offset 10 with length 3 gives position 13.
        int pos = tSel.getOffset() + tSel.getLength();

        // The raw token is used only for its style bits; a null token counts as style 0 and never
        // blocks assistance.
        SourceToken tokenAtCursor = syntaxChecker.getRawTokenAtPosition(pos);
        int style = tokenAtCursor == null ? 0 : tokenAtCursor.getTokenStyle();
        // Any bit shared with NON_COMPLETION_STYLES stops assistance with an empty array rather
        // than null.
        if ((style & NON_COMPLETION_STYLES) != 0)
        {
            // we are in a comment, string, embedded string or some other place where code assistance is not appropriate
            return new ICompletionProposal[0];
        }
        // The token is looked up again with the non-raw lookup, and this token is the one that
        // drives the prefix and previous-token logic.
        tokenAtCursor = getTokenAtPosition(pos);
        SourceToken prev = getPreviousToken(tokenAtCursor, pos);

        // The prefix is the identifier text of the cursor token that lies before documentOffset; a
        // punctuation token such as '.' yields an empty prefix.
        String currentToken = getPrefix(tokenAtCursor, documentOffset);
        // With an empty prefix the cursor token itself becomes the previous token, so typing '.'
        // and invoking assist directly after it selects member proposals.
        if (tokenAtCursor != null
                && (currentToken == null || currentToken.equals("")))
            prev = tokenAtCursor;

        // With no token before the cursor, as at the start of the document, locals, globals and
        // type names are offered.
        if (prev == null)
            return getTypeNamesAndGlobalsProposals(documentOffset, currentToken);

        // choose the kind of proposals by the kind of the token before the cursor
        switch (prev.getToken().kind)
        {
        // After return, '(', ',' or '[' an expression is expected, so names of locals, globals and
        // types are offered without keywords.
        case RETURN:
        case LPAREN:
        case COMMA:
        case LBRACKET:
            return getExpressionStarterProposals(documentOffset, currentToken);

        // After new or ':' only a type name fits, so only class types and packages are offered.
        case NEW:
        case COLON:
            return getTypeNameProposals(documentOffset, currentToken);

        // A brace starts or ends a block, so the next token starts a statement and keywords are
        // included.
        case LBRACE:
        case RBRACE:
            return getStatementStarterProposals(documentOffset, currentToken);

        // Both assignment and equality operators are followed by an expression.
        case ASSIGN:
        case EQ:
            return getExpressionStarterProposals(documentOffset, currentToken);

        // Returning null here yields no proposals directly after a closing parenthesis.
        case RPAREN: // ')'
            return null;

        case DOT: // '.'
        {
            // Member lookup works out again what stands before the dot; see
            // getClassMemberProposals.
            return getClassMemberProposals(documentOffset, currentToken);
        }

        // Directly at the end of a ';' nothing is offered; once any character separates the cursor
        // from it, statement starters are offered.
        case SEMICOLON:
        {
            // no proposals directly at the end of this token
            if (documentOffset == prev.getEndOffset())
                return null;
            else
                return getStatementStarterProposals(documentOffset, currentToken);
        }

        // Tokens not listed above fall through to the generic proposals at the end unless they
        // carry the punctuation style bit.
        default:
            // a token with this style bit expects an expression to follow
            if ((prev.getTokenStyle() & SourceToken.STYLE_JS_PUNCT) != 0)
                return getExpressionStarterProposals(documentOffset, currentToken);
        }

        // Reached for identifiers, keywords and other tokens that do not imply a specific context.
        return getTypeNamesAndGlobalsProposals(documentOffset, currentToken);
    }

    /**
     * Returns the prefix (partially typed token prior to the insertion point)
     * 
     * @param tk
     * @param documentOffset
     * @return
     */
    String getPrefix(SourceToken tk, int documentOffset)
    {
        // Without a token there is nothing typed yet, so the empty prefix matches every candidate.
        if (tk == null)
            return "";
        // Counts the characters of the token that lie before the cursor; for a token "foo" with
        // source offset 11 and documentOffset 12, the count is 12 - 10 = 2, giving "fo". The
        // cursor is expected to lie inside the token or at its end, so the count stays within the
        // token text.
        int parsedPrefixLength = documentOffset - (tk.getSourceOffset() - 1);
        String tkString = tk.getTokenString();
        // The scan stops at the first character that cannot be part of an identifier, so for a
        // token "." the loop returns "" at index 0.
        for (int i = 0; i < parsedPrefixLength; i++)
        {
            if (!Character.isUnicodeIdentifierPart(tkString.charAt(i)))
                return tkString.substring(0, i);
        }

        // When the cursor is at the token end the whole token string is the prefix; otherwise it
        // is cut at the count.
        return tkString.length() == parsedPrefixLength ? tkString : tkString.substring(0, parsedPrefixLength);
    }

    // returns list of global vars and apis
    private TreeSet getGlobalObjects()
    {
        // The global set is built once and reused until serverScopeChanged sets the field back to
        // null.
        if (globalObjects == null)
        {
            // NamedObjectSorter orders variables, then functions, types and packages, and
            // collapses entries that compare equal.
            TreeSet collected = new TreeSet(new NamedObjectSorter());
            // Providers are fetched from the plugin on first use and kept, including across scope
            // changes.
            if (metadataProviders == null)
                metadataProviders = DralelorMetadataPlugin.getMetadataProviders();
            // With no providers an empty set is returned and nothing is cached, so the next call
            // tries the providers again.
            if (metadataProviders == null)
                return new TreeSet(); // no data

            // A provider member with this name is a container whose members are pulled up into the
            // flat set instead of the container itself being added.
            String globalScopeName = "TopLevel";
            for (int i = 0; i < metadataProviders.length; i++)
            {
                INamedObject[] providerGlobals = metadataProviders[i].getDeclaredMembers();
                for (INamedObject provGlob : providerGlobals)
                {
                    // pull up nested members:
                    if (provGlob.getName().equals(globalScopeName))
                    {
                        // A null prefix makes every member match, and collectMembers also descends
                        // into a nested "global" member of this container.
                        collectMembers(provGlob, collected, null);
                    }
                    else
                        collected.add(provGlob);
                }
            }
            // Cached only after every provider has been read, so a partly built set is never
            // stored.
            globalObjects = collected;
        }
        return globalObjects;
    }

    /**
     * Name-based lookup across all metadata, used when a name cannot be resolved through the
     * syntax tree.
     */
    public Set getMembersByName(String name)
    {
        return DralelorMetadataPlugin.getClassMembersByName(name);
    }

    // collects the classes imported by the file plus the global class types and packages
    TreeSet collectVisibleClassTypesAndPackages()
    {
        // No comparator is given, so the set orders the objects by their own compareTo and drops
        // those that compare equal.
        TreeSet tempSet = new TreeSet();
        // Without a syntax tree only the global class types and packages are returned.
        SyntaxTree st = dsEditor.getSyntaxTree();
        if (st != null)
        {
            // locals and arguments are already visible explicitly
            // as part of the name scope of the node (other than for incomplete parses)
            for (INamedObject gObj : ((FileScope) st.getFileScope()).getVisibleImportedClasses())
                tempSet.add(gObj);
        }

        // Only class types and packages from the global set are kept; the entry displayed as
        // "global" is skipped, and variables and functions are left to getGlobalsProposals.
        for (INamedObject gb : (TreeSet<INamedObject>) getGlobalObjects())
        {
            if (gb.getDisplayName().equals("global"))
                continue;
            if (gb instanceof IClassType)
                tempSet.add(gb);
            else if (gb instanceof IPackage)
                tempSet.add(gb);
        }
        return tempSet;
    }

    /*
     * This may return groups of objects that are tied to the same name - for now we allow the collection to contain
     * candidates arrived at via the same name. NOTE: we assume true OOP semantics -- meaning a sub-class has all members
     * present in its super class
     */
    private void collectMembers(INamedObject resolvedObj, Set proposals, String prefix)
    {
        // The flag below is passed on as the staticOnly argument of the full overload.
        boolean staticNotSet = false;
        boolean instanceMembersOnly = false;
        // A variable stands for an instance, so its declared type is searched for instance members
        // only; for example a variable of type Foo offers Foo's instance members.
        if (resolvedObj instanceof IVariable)
        {
            resolvedObj = ((IVariable) resolvedObj).getDeclaredType();
            instanceMembersOnly = true;
        }
        else if (resolvedObj instanceof IClassType)
        {
            staticNotSet = true;
        }

        // Other objects such as packages or functions are searched with neither filter, and
        // overriding members are always skipped.
        collectMembers(resolvedObj, proposals, prefix, instanceMembersOnly, staticNotSet, true);
    }

    private void collectMembers(INamedObject resolvedObj, Set proposals, String prefix, boolean instanceMembersOnly,
            boolean staticOnly, boolean ignoreOverridingMembers)
    {
        // Only name scopes have declared members; a non-scope class type still gets its supertype
        // walk below.
        if (resolvedObj instanceof INameScope)
        {
            INamedObject[] memberObjects = ((INameScope) resolvedObj).getDeclaredMembers();
            for (INamedObject mbObj : memberObjects)
            {
                // handle namespaces:
                if (resolvedObj.getName().equals("TopLevel") && mbObj.getName().equals("global"))
                    collectMembers(mbObj, proposals, prefix, instanceMembersOnly, staticOnly, ignoreOverridingMembers);
                // Prefix matching ignores case, and a null prefix matches every name.
                if (startsWithIgnoreCase(mbObj.getName(), prefix))
                {
                    // The two filters apply only to class members; other named objects pass both
                    // checks.
                    if ((staticOnly && mbObj instanceof IClassMember && ((IClassMember) mbObj).isInstanceMember()))
                        continue; // skip instancemembers when interested in static ones (if at all) only

                    if ((instanceMembersOnly && mbObj instanceof IClassMember && !((IClassMember) mbObj).isInstanceMember()))
                        continue; // skip static when interested in objects from this class (not a static reference)

                    // ** give precedence to overriding members:
                    if (ignoreOverridingMembers && mbObj instanceof IMethod && ((IMethod) mbObj).isOverridingMethod())
                        continue;
                    if (ignoreOverridingMembers && mbObj instanceof IField)
                    {
                        if (isOverridingField((IField) mbObj))
                            continue;
                    }
                    // add to collector
                    proposals.add(mbObj);
                }
            }
        }

        // Inherited members are collected by walking the supertype chain, with the same filters
        // and prefix, always skipping overriding members.
        if (resolvedObj instanceof IClassType)
        {
            IClassType cType = (IClassType) resolvedObj;
            IClassType superType = cType.getSupertype();
            // Only a type that names itself directly as its supertype is caught by this check.
            if (superType != null && superType != resolvedObj) // guards against a type listing itself as supertype
                collectMembers(superType, proposals, prefix, instanceMembersOnly, staticOnly, true);
        }
    }

    ICompletionProposal[] getClassMemberProposals(int documentOffset, String currentToken)
    {
        SourceToken tokenAtOffset;
        // A null prefix is turned into "" so the final filter and the proposal ranges work with an
        // empty string.
        if (currentToken == null)
            currentToken = "";
        tokenAtOffset = getTokenAtPosition(documentOffset);
        // preToken is the token before the dot: with an empty prefix the token at the offset is
        // the dot itself, otherwise the partial identifier is stepped over first; for "obj.fo"
        // preToken is "obj", and for "obj." it is also "obj".
        SourceToken preToken = getPreviousToken(currentToken == null || currentToken.length() == 0 ? tokenAtOffset : getPreviousToken(tokenAtOffset, documentOffset), documentOffset);
        // The token before preToken tells a chained name such as "a.b." from a plain "b." and
        // supplies the start of the backward walk in the call case.
        SourceToken preToken2 = getPreviousToken(preToken, documentOffset);

        TreeSet cList = new TreeSet();
        // For a chain the editor resolves the whole dotted name ending at preToken, and each
        // result contributes its members.
        if (preToken.getToken().kind == IDENTIFIER_NAME && preToken2 != null && preToken2.getToken().kind == DOT)
        {
            INamedObject[] objs = dsEditor.resolveDottedName(preToken);
            if (objs != null)
            {
                boolean nonStatic = true;

                for (INamedObject obj : objs)
                    collectMembers(obj, cList, currentToken);
            }
            else
            { // lookup in global objects
                // When the chain cannot be resolved, every object known by that name contributes
                // members, so several candidates with the same name may be merged.
                Set nmspaceSet = getMembersByName(preToken.getTokenString());
                if (nmspaceSet != null && nmspaceSet.size() > 0)
                {
                    Iterator nmspIter = nmspaceSet.iterator();
                    while (nmspIter.hasNext())
                    {
                        INamedObject o = (INamedObject) nmspIter.next();
                        // get members:
                        collectMembers(o, cList, currentToken);
                    }
                }
            }
        }
        else if (preToken.getToken().kind == IDENTIFIER_NAME)
        { // identifier without a preceding dot - resolve it in the scope at the cursor
            // A plain identifier is resolved in the name scope of the node at the cursor; with no
            // node, no members are found.
            SyntaxTree tree = dsEditor.getSyntaxTree();
            SyntaxTreeNode node = tree.findNodeByOffset(documentOffset);
            if (node != null)
            {
                INameScope scope = node.getNameScope();
                INamedObject[] objs = ScopeUtils.resolve(preToken.getTokenString(), scope);
                if (objs != null)
                {
                    for (INamedObject obj : objs)
                        collectMembers(obj, cList, currentToken);
                }
            }
        }
        else if (preToken.getToken().kind == RPAREN)
        { // last run before the dot op was us encountering a function call - this naturally leads to return value
            // type resolution
            int depth = 1;
            // The walk stops after 50 tokens or when no earlier token exists; in that case depth
            // stays above zero and no members are collected.
            for (int safetyCounter = 0; safetyCounter < 50 && preToken2 != null; safetyCounter++)
            {
                int kind = preToken2.getToken().kind;
                if (kind == LPAREN)
                    depth--;
                else if (kind == RPAREN)
                    depth++;

                // The step back happens before the depth test, so on exit preToken2 is the token
                // before the matching '('; for "f(a, g(b))." depth goes 2, 1, 0 and preToken2 ends
                // on "f".
                preToken2 = getPreviousToken(preToken2, preToken2.getSourceOffset());
                if (depth == 0)
                    break;
            }

            // Only a call whose callee is an identifier is resolved further.
            if (preToken2 != null && depth == 0 && preToken2.getToken().kind == IDENTIFIER_NAME)
            {
                String possibleAliasName = preToken2.getTokenString();

                INamedObject[] objs;
                // check if this is a class-method:
                SourceToken pp = getPreviousToken(preToken2, preToken2.getSourceOffset());
                // A dot before the callee means a method call on some object, resolved through the
                // full dotted name.
                if (pp != null && pp.getToken().kind == DOT)
                { // a class-method - now check for the return type:
                    objs = dsEditor.resolveDottedName(preToken2);
                    // Only the first resolved object is checked; a class type found here is
                    // searched for instance members, since the call yields an object.
                    if (objs != null && objs[0] instanceof IClassType)
                    {
                        IClassType retType = (IClassType) objs[0];
                        collectMembers(retType, cList, currentToken, true, false, true); // also, since we get a new object
                                                                                         // - consider inherited members if
                                                                                         // applicable
                    }
                    else
                    {
                        // backup is to check global objects by name and use the declared return types of functions
                        Set set = getMembersByName(possibleAliasName);
                        if (set != null)
                        {
                            Iterator iter = set.iterator();
                            while (iter.hasNext())
                            {
                                Object o = iter.next();
                                if (o instanceof IFunction)
                                {
                                    IFunction fct = (IFunction) o;
                                    INamedType retType = fct.getDeclaredReturnType();
                                    if (retType != null)
                                        collectMembers(retType, cList, currentToken, true, false, true);
                                }

                            }

                        }
                    }
                }
                else
                { // we assume we are a function call used directly to define the type in js... big if here, assumes a type
                  // can be constructed by a global function
                    SyntaxTree tree = dsEditor.getSyntaxTree();
                    SyntaxTreeNode node = tree.findNodeByOffset(documentOffset);
                    // A callee without a dot is resolved in the scope at the cursor; only the
                    // first result decides the branch taken.
                    INamedObject[] arr = ScopeUtils.resolve(preToken2.getTokenString(), node.getNameScope());
                    if (arr != null && arr[0] instanceof IFunction)
                    {
                        // A declared return type goes through the three-argument overload, which
                        // limits a class type to its static members; without one, the function
                        // object's own members are used.
                        INamedType retType = ((IFunction) arr[0]).getDeclaredReturnType();
                        if (retType != null)
                            collectMembers(retType, cList, currentToken);
                        else // no declared return type - collect from the function object itself
                            collectMembers(arr[0], cList, currentToken);
                    }
                    else if (arr != null && arr[0] instanceof IClassType)
                    {
                        // A class type called like a function is treated as constructing an
                        // instance, so its instance members are offered.
                        IClassType retType = (IClassType) arr[0];
                        collectMembers(retType, cList, currentToken, true, false, true);
                    }
                }
            }
        }
        // produce result

        TreeSet nObjs = new TreeSet(new CompletionProposalComparator());
        Iterator iter = cList.iterator();
        while (iter.hasNext())
        {
            Object o = iter.next();
            // Elements that are not named objects are dropped without a proposal.
            if (o instanceof INamedObject && startsWithIgnoreCase(((INamedObject) o).getName(), currentToken))
                nObjs.add(createNamedObjectProposal((INamedObject) o, documentOffset, currentToken));
        }

        ICompletionProposal[] ret = new ICompletionProposal[nObjs.size()];
        nObjs.toArray(ret);

        return ret;
    }

    /**
     * @param documentOffset
     * @param currentToken
     */
    ICompletionProposal[] getTypeNameProposals(int documentOffset, String currentToken)
    {
        // Class types and packages from the imports of the file and from the global set are
        // filtered by prefix, keeping the set's order.
        TreeSet allNames = collectVisibleClassTypesAndPackages();
        ArrayList filtered = new ArrayList(allNames.size());
        if (currentToken == null)
            currentToken = "";
        Iterator iter = allNames.iterator();
        while (iter.hasNext())
        {
            INamedObject type = (INamedObject) iter.next();
            String tName = type.getName();
            // Names starting with an underscore are never offered as type names.
            if (tName.startsWith("_"))
                continue;

            if (startsWithIgnoreCase(tName, currentToken))
                filtered.add(createNamedObjectProposal(type, documentOffset, currentToken));
        }

        ICompletionProposal[] ret = new ICompletionProposal[filtered.size()];
        filtered.toArray(ret);
        return ret;
    }

    /**
     * @param documentOffset
     * @param currentToken
     */
    ICompletionProposal[] getGlobalsProposals(int documentOffset, String currentToken)
    {
        // Only global variables and functions become proposals here; global class types and
        // packages come from getTypeNameProposals.
        TreeSet allGlobals = getGlobalObjects();
        ArrayList filtered = new ArrayList(allGlobals.size());
        Iterator iter = allGlobals.iterator();
        while (iter.hasNext())
        {
            INamedObject next = (INamedObject) iter.next();
            if ((next instanceof IVariable) || (next instanceof IFunction))
            {
                if (startsWithIgnoreCase(next.getName(), currentToken))
                    filtered.add(createNamedObjectProposal(next, documentOffset, currentToken));
            }
        }

        ICompletionProposal[] ret = new ICompletionProposal[filtered.size()];
        filtered.toArray(ret);
        return ret;
    }

    ICompletionProposal[] getStatementStarterProposals(int documentOffset, String currentToken)
    {
        // Locals, globals and type names are merged in one set, so the first-added proposal is
        // kept when two compare equal.
        TreeSet uniques = new TreeSet(new CompletionProposalComparator()); // only unique ones
        uniques.addAll(getLocalDeclProposals(documentOffset, currentToken));
        ICompletionProposal[] gprops = getGlobalsProposals(documentOffset, currentToken);
        addAll(gprops, uniques);
        ICompletionProposal[] tprops = getTypeNameProposals(documentOffset, currentToken);
        addAll(tprops, uniques);

        // Keywords are plain CompletionProposal objects, which the comparator ranks as equal to
        // any named-object proposal, so they are appended to a list after the set rather than
        // added to it.
        ArrayList proposals = new ArrayList(uniques);

        // add keyword statements to this list:
        ArrayList kwStatements = getStatementKeywordProposals(documentOffset, currentToken);
        // Keyword proposals therefore always follow all name proposals in the returned order.
        proposals.addAll(kwStatements);

        ICompletionProposal[] ret = new ICompletionProposal[proposals.size()];
        proposals.toArray(ret);
        return ret;
    }

    ICompletionProposal[] getExpressionStarterProposals(int documentOffset, String currentToken)
    {
        // Same sources as statement starters but without keywords, because a keyword cannot start
        // an expression.
        TreeSet uniques = new TreeSet(new CompletionProposalComparator()); // only unique ones
        SyntaxTree st = dsEditor.getSyntaxTree();
        SyntaxTreeNode node = st.findNodeByOffset(documentOffset);
        String currentPrefix = currentToken;

        uniques.addAll(getLocalDeclProposals(documentOffset, currentPrefix));
        ICompletionProposal[] gprops = getGlobalsProposals(documentOffset, currentPrefix);
        addAll(gprops, uniques);
        ICompletionProposal[] tprops = getTypeNameProposals(documentOffset, currentPrefix);
        addAll(tprops, uniques);

        ICompletionProposal[] ret = new ICompletionProposal[uniques.size()];
        uniques.toArray(ret);
        return ret;
    }

    ICompletionProposal[] getTypeNamesAndGlobalsProposals(int documentOffset, String currentToken)
    {
        // Same sources as the expression case; used when the preceding token implies no specific
        // context.
        TreeSet uniques = new TreeSet(new CompletionProposalComparator()); // only unique ones
        uniques.addAll(getLocalDeclProposals(documentOffset, currentToken));
        ICompletionProposal[] gprops = getGlobalsProposals(documentOffset, currentToken);
        addAll(gprops, uniques);
        ICompletionProposal[] tprops = getTypeNameProposals(documentOffset, currentToken);
        addAll(tprops, uniques);

        ICompletionProposal[] ret = new ICompletionProposal[uniques.size()];
        uniques.toArray(ret);
        return ret;
    }

    ArrayList getLocalDeclProposals(int documentOffset, String currentToken)
    {
        try
        {
            // Natural ordering is used, so objects that compare equal are kept once, and the one
            // met first, from the innermost scope, stays.
            TreeSet vars = new TreeSet();
            SyntaxTree tree = dsEditor.getSyntaxTree();
            SyntaxTreeNode node = tree.findNodeByOffset(documentOffset);
            if (node != null)
            {
                // The walk starts at the scope of the node at the cursor and moves outwards
                // through parent scopes.
                INameScope scope = node.getNameScope();
                // collect visible vars:
                while (scope != null && !scope.isGlobalScope()) // let the dedicated global scope walk take care of globals
                {
                    // A member declared in the scope being walked passes only when declared before
                    // the cursor; for a local declared at offset 40, a cursor at 25 excludes it
                    // and a cursor at 50 includes it.
                    INamedObject[] members = scope.getDeclaredMembers();
                    for (INamedObject var : members)
                    {
                        // Only names declared before the cursor offset are offered, so a local
                        // declared further down in the same scope is not. Names of an imported
                        // script are declared in its own scope, at offsets of its own text.
                        if ((var.getDefiningScope() != scope || var.getDeclarationOffset() < documentOffset) && startsWithIgnoreCase(var.getName(), currentToken))
                            vars.add(var);
                    }
                    // The walk stops at the first global scope or when no parent remains.
                    scope = scope.getParentScope();
                }
            }
            ArrayList proposals = new ArrayList(vars.size());
            Iterator varIter = vars.iterator();
            while (varIter.hasNext())
            {
                INamedObject var = (INamedObject) varIter.next();
                proposals.add(createNamedObjectProposal(var, documentOffset, currentToken));
            }
            return new ArrayList(proposals);
        }
        catch (Exception t)
        {
            return new ArrayList();
        }
    }

    ArrayList getStatementKeywordProposals(int documentOffset, String currentToken)
    {
        ArrayList proposals = new ArrayList();
        // A fixed keyword list; "for each" is inserted as one two-word replacement, and each
        // display string is the keyword itself.
        String[] keywords = { "break", "case", "catch", "continue", "default", "else",
                "if", "finally", "for", "for each", "switch", "throw", "try", "var", "while" };
        for (String kw : keywords)
            if (startsWithIgnoreCase(kw, currentToken))
                proposals.add(createKeywordProposal(kw, kw + " statement", documentOffset, currentToken));

        return proposals;
    }

    boolean startsWithIgnoreCase(String token, String prefix)
    {
        // A null token never matches, while a null prefix matches every token.
        if (token == null)
            return false;

        // Tries an exact-case match first and falls back to comparing upper-cased copies;
        // "getName" with prefix "GETN" fails the first test and passes the second.
        if (prefix == null || token.startsWith(prefix))
            return true;

        String upperToken = token.toUpperCase();
        String upperPrefix = prefix.toUpperCase();
        return upperToken.startsWith(upperPrefix);
    }

    void addAll(ICompletionProposal[] ins, Collection list)
    {
        // Adds each proposal in array order; a TreeSet target silently drops those that compare
        // equal to one it already holds.
        for (ICompletionProposal prop : ins)
            list.add(prop);
    }

    boolean isOverridingField(IField field)
    {
        // Delegates to the metadata plugin; used by collectMembers to skip fields that override a
        // supertype field.
        return DralelorMetadataPlugin.isOverridingField(field);
    }

    /**
     * @param r
     * @param documentOffset
     * @param currentPrefix
     */
    ICompletionProposal createNamedObjectProposal(INamedObject r, int documentOffset, String currentPrefix)
    {
        // The name is the inserted text, while the display name and description are shown in the
        // popup and its info pane.
        String replToken = r.getName();
        String dispToken = r.getDisplayName();
        String addInfo = r.getDescription();
        // The typed prefix is replaced by the proposal, so its length is the width of the replaced
        // range.
        int prefixLength = currentPrefix == null ? 0 : currentPrefix.length();
        if (r instanceof IFunction) // also add function call list to the replacement token name:
        {
            // A function is inserted with its parameter names as a call, for example a function f
            // with parameters a and b gives "f(a, b)".
            StringBuffer arglistbuffer = new StringBuffer();
            arglistbuffer.append(replToken);
            arglistbuffer.append("(");
            IVariable[] args = ((IFunction) r).getDeclaredParameters();
            for (int i = 0; i < args.length; i++)
            {
                if (i > 0)
                    arglistbuffer.append(", ");
                arglistbuffer.append(((INamedObject) args[i]).getName());
            }

            arglistbuffer.append(")");

            replToken = arglistbuffer.toString();
        }
        // special bracket hack:
        if (replToken.charAt(0) == '[')
            prefixLength++;
        ISharedImages sharedImages = JavaUI.getSharedImages();
        Image image = null;
        boolean isDeprecated = false;
        // The icon is chosen by the first matching branch, so an object implementing several of
        // these interfaces gets the icon of the earliest branch that applies.
        if (r instanceof IClassType)
        {
            image = sharedImages.getImage(ISharedImages.IMG_OBJS_CLASS);
            isDeprecated = ((IClassType) r).isDeprecated();
        }
        else if (r instanceof IPackage)
            image = sharedImages.getImage(ISharedImages.IMG_OBJS_PACKAGE);
        else if (r instanceof IMethod)
        {
            image = sharedImages.getImage(ISharedImages.IMG_OBJS_PUBLIC);
            isDeprecated = ((IMethod) r).isDeprecated();
        }
        else if (r instanceof IField)
        {
            image = sharedImages.getImage(ISharedImages.IMG_FIELD_PUBLIC);
            isDeprecated = ((IField) r).isDeprecated();
        }
        else if (r instanceof IVariable)
        {
            // A variable defined in the file scope gets the field icon; any other variable gets
            // the local-variable icon.
            Object varScope = r.getDefiningScope();
            if (varScope instanceof FileScope)
                image = sharedImages.getImage(ISharedImages.IMG_FIELD_DEFAULT);
            else
                image = sharedImages.getImage(ISharedImages.IMG_OBJS_LOCAL_VARIABLE);
        }
        else if (r instanceof IFunction)
            image = sharedImages.getImage(ISharedImages.IMG_OBJS_DEFAULT);
        else
            image = JavaPluginImages.get("org.eclipse.jdt.ui.unknown_obj.gif");

        if (isDeprecated)
        {
            // The overlay image is built at the size of the base icon.
            Rectangle bounds = image.getBounds();
            Point size = new Point(bounds.width, bounds.height);

            image = DeprecatedImageDescriptor.getDeprecatedImage(image, size);
        }

        // The cursor ends after the inserted text, which for a function is after the closing
        // parenthesis.
        int cursorPosition = replToken.length();

        // The replaced range starts prefixLength before the offset; with offset 30 and prefix
        // "ge", characters 28 to 29 are replaced.
        return new DSEditorCompletionProcessor.NamedObjectCompletionProposal(r, replToken,
                documentOffset - prefixLength, prefixLength, cursorPosition, image, dispToken, null, addInfo);

    }

    CompletionProposal createKeywordProposal(String kw, String addInfo, int documentOffset, String prefix)
    {
        // Keyword proposals replace the typed prefix the same way but carry no image and place the
        // cursor after the keyword.
        int prefixLength = prefix == null ? 0 : prefix.length();
        return new CompletionProposal(kw, documentOffset - prefixLength, prefixLength, kw.length(), null, kw, null, addInfo);
    }

    SourceToken getTokenAtPosition(int documentOffset)
    {
        // Delegates to the syntax checker; unlike getRawTokenAtPosition its token drives the
        // prefix and context logic.
        return syntaxChecker.getTokenAtPosition(documentOffset);
    }

    boolean insideComment(int documentOffset)
    {
        return syntaxChecker.positionInsideOfComment(documentOffset);
    }

    SourceToken getPreviousToken(SourceToken tk, int documentOffset)
    {
        // Delegates to the editor; determineProposals and getClassMemberProposals use it to walk
        // tokens backwards.
        return dsEditor.getPreviousToken(tk, documentOffset);
    }

    /**
     * Builds a copy of an icon with the deprecation overlay drawn over its lower-left corner.
     */
    static class DeprecatedImageDescriptor extends CompositeImageDescriptor
    {
        private Image baseImage;

        private Point size;

        /**
         * The cache is static and keyed by the base image, so each base icon is composed once and
         * the result is shared by all processors.
         */
        private static HashMap deprecatedImageDescCache = new HashMap();

        public static Image getDeprecatedImage(Image base, Point size)
        {
            // On a cache hit the size argument is ignored and the image composed at the first size
            // is returned.
            Image image = (Image) DSEditorCompletionProcessor.DeprecatedImageDescriptor.deprecatedImageDescCache.get(base);
            if (image == null)
            {
                DSEditorCompletionProcessor.DeprecatedImageDescriptor desc = new DSEditorCompletionProcessor.DeprecatedImageDescriptor(base, size);
                // The created image is kept in the cache and reused on later calls.
                image = desc.createImage();
                DSEditorCompletionProcessor.DeprecatedImageDescriptor.deprecatedImageDescCache.put(base, image);
            }

            return image;
        }

        private DeprecatedImageDescriptor(Image baseImage, Point size)
        {
            this.baseImage = baseImage;
            this.size = size;
        }

        protected void drawCompositeImage(int width, int height)
        {
            ImageData bg = this.baseImage.getImageData();
            // The overlay comes from the shared JDT deprecation descriptor; each part is drawn
            // only when its image data is present.
            ImageData fg = JavaPluginImages.DESC_OVR_DEPRECATED.getImageData();

            if (bg != null)
            {
                drawImage(bg, 0, 0);
            }
            if (fg != null)
            {
                // The overlay sits at the left edge with its bottom on the bottom edge; for a
                // 16-pixel icon and an 8-pixel overlay it starts at y = 8.
                drawImage(fg, 0, this.size.y - fg.height);
            }
        }

        protected Point getSize()
        {
            // The composite has the size given on creation, which is the base icon's bounds.
            return this.size;
        }
    }

    /**
     * Ranks named objects by kind before name, and is used both for the global set and, through
     * CompletionProposalComparator, for proposals.
     */
    static class NamedObjectSorter implements Comparator
    {
        /*
         * sort ranking: vars - functions - types - packages
         */
        public int compare(Object o1, Object o2)
        {
            // Each kind test places an object of that kind before any object not of it; objects of
            // the same kind fall through to their own compareTo, and non-named objects compare as
            // equal.
            if (o1 instanceof INamedObject && o2 instanceof INamedObject)
            {
                if (o1 instanceof IVariable && !(o2 instanceof IVariable))
                    return -1;
                if (o2 instanceof IVariable && !(o1 instanceof IVariable))
                    return 1;
                if (o1 instanceof IFunction && !(o2 instanceof IFunction))
                    return -1;
                if (o2 instanceof IFunction && !(o1 instanceof IFunction))
                    return 1;
                if (o1 instanceof INamedType && !(o2 instanceof INamedType))
                    return -1;
                if (o2 instanceof INamedType && !(o1 instanceof INamedType))
                    return 1;
                if (o1 instanceof IPackage && !(o2 instanceof IPackage))
                    return -1;
                if (o2 instanceof IPackage && !(o1 instanceof IPackage))
                    return 1;
                return ((INamedObject) o1).compareTo((INamedObject) o2);
            }
            else
                return 0;
        }
    }

    /**
     * Orders proposals for the popup; a TreeSet using it keeps only one of any pair that compares
     * as 0.
     */
    static class CompletionProposalComparator implements Comparator
    {
        NamedObjectSorter namedObjectComparer;

        public CompletionProposalComparator()
        {
            namedObjectComparer = new NamedObjectSorter();
        }

        /*
         * named object proposals are ranked by their objects, plain proposals by display string with call-like ones last
         */
        public int compare(Object o1, Object o2)
        {
            if (o1 instanceof NamedObjectCompletionProposal && o2 instanceof NamedObjectCompletionProposal)
            {
                INamedObject no1 = ((NamedObjectCompletionProposal) o1).getNamedObject();
                INamedObject no2 = ((NamedObjectCompletionProposal) o2).getNamedObject();
                return namedObjectComparer.compare(no1, no2);
            }
            // For plain proposals, a display string containing '(' after its first character sorts
            // after one without; "bar" comes before "foo()", and ties are broken ignoring case.
            if (o1 instanceof CompletionProposal && o2 instanceof CompletionProposal)
            {
                CompletionProposal p1 = (CompletionProposal) o1;
                CompletionProposal p2 = (CompletionProposal) o2;
                String dp1 = p1.getDisplayString();
                String dp2 = p2.getDisplayString();
                int i1 = dp1.indexOf('(');
                int i2 = dp2.indexOf('(');
                if (i1 > 0 && i2 < 0)
                    return +1;
                if (i2 > 0 && i1 < 0)
                    return -1;
                return dp1.compareToIgnoreCase(dp2);
            }
            else
                return 0;
        }
    }

    /**
     * Wraps a standard CompletionProposal and keeps the named object it was made from, so
     * CompletionProposalComparator can rank it by that object.
     */
    static class NamedObjectCompletionProposal implements ICompletionProposal
    {
        NamedObjectCompletionProposal(INamedObject obj, String replacementString, int replacementOffset,
                int replacementLength, int cursorPosition, Image image, String displayString, IContextInformation contextInformation, String additionalProposalInfo)
        {
            namedObject = obj;
            // The wrapped proposal does the actual work; every ICompletionProposal method below
            // delegates to it.
            internalProposal = new CompletionProposal(replacementString, replacementOffset, replacementLength, cursorPosition, image, displayString, contextInformation, additionalProposalInfo);
        }

        public INamedObject getNamedObject()
        {
            return namedObject;
        }

        /**
         * Applies this completion proposal. Replaces the original text with the
         * replacement text.
         * 
         * @param document
         *            the document
         */
        public void apply(IDocument document)
        {
            internalProposal.apply(document);
        }

        /**
         * @see ICompletionProposal#getSelection(IDocument)
         */
        public Point getSelection(IDocument document)
        {
            return internalProposal.getSelection(document);
        }

        /**
         * @see ICompletionProposal#getAdditionalProposalInfo()
         */
        public String getAdditionalProposalInfo()
        {
            return internalProposal.getAdditionalProposalInfo();
        }

        /**
         * Returns the string to be displayed in the completion proposals popup.
         * 
         * @return the display string
         */
        public String getDisplayString()
        {
            return internalProposal.getDisplayString();
        }

        /**
         * @see ICompletionProposal#getImage()
         */
        public Image getImage()
        {
            return internalProposal.getImage();
        }

        /**
         * @see ICompletionProposal#getContextInformation()
         */
        public IContextInformation getContextInformation()
        {
            return internalProposal.getContextInformation();
        }

        private INamedObject namedObject;

        private CompletionProposal internalProposal;
    }

    /**
     * Provides the syntax tree, dotted-name resolution and previous-token lookup.
     */
    private DemandScriptEditor dsEditor;

    /**
     * Set on each request by computeCompletionProposals and read by determineProposals.
     */
    private ITextViewer textViewer;

    private DSSyntaxChecker syntaxChecker;

    // client libs:
    private IMetadataProvider[] metadataProviders;

    /**
     * Cached global objects; null means not built, and serverScopeChanged resets it to null.
     */
    private TreeSet globalObjects;

    private static final IContextInformation[] NO_CONTEXT_INFO = new IContextInformation[0];

    /**
     * Constant text returned by getErrorMessage.
     */
    private static final String errorMessage = "No suggestions";

    // style bits that disable assistance (comments and literal content mainly)
    final static int NON_COMPLETION_STYLES = 0x8092;

    public void serverScopeChanged()
    {
        // The set is emptied under its own lock before the field is dropped, so a caller still
        // holding the old reference sees an empty set; the next getGlobalObjects call rebuilds the
        // cache.
        if (this.globalObjects != null)
        {
            synchronized (globalObjects)
            {
                this.globalObjects.clear();
            }
            this.globalObjects = null;
        }
    }
}
