/*
 * Checks an import statement and records what it imports in the enclosing FileScope. The tokens
 * after the node's first token are re-parsed as a parenthesized expression and joined into a
 * dotted name. Depending on the import type, that name is then resolved as a script or through
 * general name resolution. A class match is recorded as an imported class and a package match as
 * an imported package. A script match is parsed into its own SyntaxTree whose file scope hangs off
 * the current one and is reused by script name.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.AbstractDemandScriptEditor;
import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceLine;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SourceTokenLexer;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.editorsupport.TextStyle;
import com.dralelor.studio.demandscript.parser.DemandScriptParser;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.demandscript.parser.ParseException;
import com.dralelor.studio.demandscript.parser.Token;
import com.dralelor.studio.metadata.IClassType;
import com.dralelor.studio.metadata.INameScope;
import com.dralelor.studio.metadata.INamedObject;
import com.dralelor.studio.metadata.IPackage;
import com.dralelor.studio.metadata.IScript;
import com.dralelor.studio.metadata.ScopeUtils;

import java.util.List;

/**
 * Import statement node. Type IMPORT_CLASS makes it a class import and type IMPORT_SCRIPT a script
 * import; any other type resolves the name as a package or script.
 */
public class ImportStmtNode extends SyntaxTreeNode {

    /**
     * A DemandScriptParserConstants kind; IMPORT_SCRIPT sends the name to script resolution, and
     * classImport is derived from it once in the constructor.
     */
    private int type;

    private boolean classImport;

    /**
     * Set for every valid script import, even when the file scope is not a root scope and no
     * lookup is made.
     */
    private String importScriptName;

    public ImportStmtNode(SyntaxTree syntaxTree, SourceToken startToken, boolean canConsumeParens, int type) {
        super(syntaxTree, startToken, canConsumeParens);
        this.type = type;
        classImport = DemandScriptParserConstants.IMPORT_CLASS == type;
    }

    @Override
    public void checkSyntax() {
        super.checkSyntax();

        List<SourceToken> tokens = this.getTokens();
        // Skips the node's first token; the sublist is a view over the node's token list.
        SourceTokenLexer lexer = new SourceTokenLexer(tokens.subList(1, tokens.size()));
        DemandScriptParser parser = new DemandScriptParser(lexer);
        try {

            List<Token> nameTokens = parser.parenthesizedExpression().getTokens();

            StringBuffer name = new StringBuffer();

            boolean valid = true;

            // length and index let the loop accept LPAREN only at position 0 and RPAREN only at
            // the last position. For example, ( a . b ) yields "a.b" with first = a and last = b,
            // while a ( b is invalid because LPAREN sits at index 1.
            int length = nameTokens.size();
            int index = 0;
            Token first = null;
            Token last = null;
            // Name parts of kinds DQ_STRING, SQ_STRING and IDENTIFIER_NAME are joined by DOT tokens.
            // LPAREN is allowed only first and RPAREN only last, and any other kind invalidates the name.
            // first and last track only name-part tokens and are used for error ranges.
            for (Token token : nameTokens) {
                switch (token.kind) {
                case DemandScriptParserConstants.DQ_STRING:
                case DemandScriptParserConstants.SQ_STRING:
                case DemandScriptParserConstants.IDENTIFIER_NAME:
                    if (first == null) {
                        first = token;
                    }
                    last = token;
                    // Token images are appended unchanged, so string tokens contribute their image
                    // as the lexer produced it.
                    name.append(token.image);
                    break;
                case DemandScriptParserConstants.LPAREN:
                    if (index != 0) {
                        valid = false;
                    }
                    break;
                case DemandScriptParserConstants.RPAREN:
                    if (index != (length - 1)) {
                        valid = false;
                    }
                    break;
                case DemandScriptParserConstants.DOT:
                    name.append(token.image);
                    break;
                default:
                    valid = false;
                    break;
                }
                index++;
            }

            // An invalid name is skipped: nothing is reported and nothing is recorded.
            if (valid) {
                FileScope fileScope = getEnclosingFileScope();
                // added to prevent exception in case we weren't able to
                // establish a fileScope yet.
                if (fileScope == null) {
                    return;
                }
                INamedObject[] match = null;
                String nameString = name.toString();
                if (type == DemandScriptParserConstants.IMPORT_SCRIPT) {
                    importScriptName = nameString;
                    // Check only for root scripts, present in the root location
                    if (fileScope.getDefiningScope() instanceof GlobalScope) {
                        match = resolveScript(nameString, first, last, fileScope, lexer);
                    }
                }
                else {
                    match = resolveName(nameString, first, last, fileScope, false, lexer);
                }

                SourceToken start = lexer.getSourceToken(first);
                SourceToken end = lexer.getSourceToken(last);
                if (match != null) {
                    if (classImport) {
                        // Only the first match decides the kind of import.
                        if (match[0] instanceof IClassType) {
                            // The full dotted name is stored, not the resolved object.
                            fileScope.addImportedClass(name.toString());
                        }
                        else {
                            reportSourceCodeError(start, end, "Not a class: " + nameString, SourceCodeError.SEVERITY_ERROR, "TypeError", null);
                        }
                    }
                    else { // got PackageImport 'import'
                        if (match[0] instanceof IPackage) {
                            fileScope.addImportedPackage(name.toString());
                        }
                        else if (match[0] instanceof IScript) {
                            // The script's name and text come from the matched IScript, and its
                            // file scope is built or reused with the current file scope as parent.
                            FileScope scope = createFileScope(((IScript) match[0]).getName(), ((IScript) match[0]).getScript(), fileScope);
                            if (scope != null) {
                                fileScope.addIncludedFileScope(scope);
                            }
                        }
                        else {
                            reportSourceCodeError(start, end, "Not a package: " + nameString, SourceCodeError.SEVERITY_ERROR, "TypeError", null);
                        }
                    }
                }

            }
        } catch (ParseException pe) {
            SourceToken lastToken = lexer.getLastConsumedToken();
            if (lastToken == null) {
                // Falls back to the node's own first token when the parser failed before consuming
                // anything.
                lastToken = this.getFirstToken();
            }
            reportSourceCodeError(lastToken, lastToken, pe.getMessage(), SourceCodeError.SEVERITY_ERROR, "ParseError", lastToken.toString());
        }
    }

    public boolean isClassImport() {
        return classImport;
    }

    /**
     * Walks outward from this node's name scope through parent scopes; returns null if no
     * FileScope encloses it.
     */
    public FileScope getEnclosingFileScope() {
        INameScope nextScope = this.getNameScope();
        while (nextScope != null) {
            if (nextScope instanceof FileScope) {
                return (FileScope) nextScope;
            }
            nextScope = nextScope.getParentScope();
        }
        return null;
    }

    /**
     * An unresolved script is reported with SEVERITY_WARNING, unlike the SEVERITY_ERROR parse and type
     * errors in this class. Returns null in that case.
     */
    protected INamedObject[] resolveScript(String nameString, Token first, Token last, INameScope scope, SourceTokenLexer lexer) {
        INamedObject[] result = ScopeUtils.resolveScript(nameString, scope);

        // The warning spans the whole name, from its first to its last name-part token.
        if (result == null) {
            reportSourceCodeError(lexer.getSourceToken(first), lexer.getSourceToken(last), "Unresolved import script : " + nameString, SourceCodeError.SEVERITY_WARNING, "MemberResolveError",
                            nameString.toString(), scope);
        }

        return result;
    }

    /**
     * Returns an already included scope with the same script name before doing any work. A null or
     * empty script, or any exception while parsing it, yields null, and the caller then records
     * nothing.
     */
    private FileScope createFileScope(final String scriptName, String script, FileScope scope) {
        FileScope resultScope = scope.getIncludedFileScope(scriptName);
        if (resultScope != null) {
            return resultScope;
        }

        try {
            if (script != null && !script.isEmpty()) {
                // Create temporary editor to create SyntaxTree based on included script
                AbstractDemandScriptEditor editor = new AbstractDemandScriptEditor() {

                    // The editor is never displayed, so styling requests are ignored.
                    @Override
                    public void setTextStyle(int start, int length, TextStyle style, boolean fireChangeEvent) {
                    }
                };

                // Inserts the whole script, then styles lines until the source state reports none
                // left to style; parsing reads the styled tokens.
                editor.getSourceState().insertText(0, script);
                SourceLine nextLine = editor.getSourceState().getFirstLineToStyle();
                while (nextLine != null) {
                    editor.styleSourceLine(nextLine);
                    nextLine = editor.getSourceState().getFirstLineToStyle();
                }

                SyntaxTree syntaxTree = new SyntaxTree();
                // The file scope must be initialised with the importing scope as parent before
                // parseFile, so names in the included script can resolve outward.
                syntaxTree.initFileScope(scope, scriptName);
                syntaxTree.parseFile(editor.getSourceState(), true);
                resultScope = (FileScope) syntaxTree.getFileScope();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return resultScope;
    }

    /**
     * Null for class and package imports.
     */
    public String getImportScriptName() {
        return this.importScriptName;
    }
}
