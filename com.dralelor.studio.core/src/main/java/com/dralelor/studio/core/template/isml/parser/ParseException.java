package com.dralelor.studio.core.template.isml.parser;

/**
 * Raised by ISML2AST where the template does not match the grammar. The parser stores it on the
 * node being built and goes on; ASTNodeChecker reports it once, on the deepest node holding the
 * same currentToken.
 */
public class ParseException extends Exception
{
	private static final long serialVersionUID = 1L;

	/** The last token consumed successfully; its next token is the offending one. */
	public Token currentToken;

	public ParseException(Token currentToken, String message)
	{
		super(message);
		this.currentToken = currentToken;
	}
}
