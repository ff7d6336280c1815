package com.dralelor.studio.demandscript.parser;

/**
 * The state the lexer is in between two tokens. The editor lexes each line on its own, so the
 * context at the end of one line is handed to the lexer at the start of the next, and a line is
 * lexed again only when the context it starts in has changed (hence the value-based equals).
 */
public class LexContext
{
	/** Open XML elements of the XML literal being lexed; 0 outside XML. */
	public int xmlTagNestingLevel;

	/** The XML state an embedded script {...} returns to; 0 when not in embedded script. */
	public int embeddedScriptEnclosingState;

	/** The current lexical state. */
	int lexState = DemandScriptParserConstants.DEFAULT;

	/** The state a multi-line comment returns to when it ends. */
	int returnState = DemandScriptParserConstants.DEFAULT;

	/** Set between "</" and the ">" that ends the end tag. */
	boolean inEndTag;

	/** Open script braces inside embedded script. */
	int braceDepth;

	/** The context that encloses the current XML literal or embedded script; null at top level. */
	LexContext outer;

	public LexContext()
	{
	}

	LexContext(LexContext ctx)
	{
		set(ctx);
	}

	void set(LexContext ctx)
	{
		xmlTagNestingLevel = ctx.xmlTagNestingLevel;
		embeddedScriptEnclosingState = ctx.embeddedScriptEnclosingState;
		lexState = ctx.lexState;
		returnState = ctx.returnState;
		inEndTag = ctx.inEndTag;
		braceDepth = ctx.braceDepth;
		// outer contexts are never changed once pushed, so they may be shared
		outer = ctx.outer;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof LexContext))
			return false;
		LexContext ctx = (LexContext) obj;
		return xmlTagNestingLevel == ctx.xmlTagNestingLevel
			&& embeddedScriptEnclosingState == ctx.embeddedScriptEnclosingState
			&& lexState == ctx.lexState
			&& returnState == ctx.returnState
			&& inEndTag == ctx.inEndTag
			&& braceDepth == ctx.braceDepth
			&& (outer == null ? ctx.outer == null : outer.equals(ctx.outer));
	}

	public int hashCode()
	{
		int h = lexState;
		h = h * 31 + returnState;
		h = h * 31 + xmlTagNestingLevel;
		h = h * 31 + embeddedScriptEnclosingState;
		h = h * 31 + braceDepth;
		h = h * 31 + (inEndTag ? 1 : 0);
		return h * 31 + (outer == null ? 0 : outer.hashCode());
	}

	public String toString()
	{
		return "LexContext[state=" + lexState + ", returnState=" + returnState //$NON-NLS-1$ //$NON-NLS-2$
			+ ", xmlTagNestingLevel=" + xmlTagNestingLevel + ", inEndTag=" + inEndTag //$NON-NLS-1$ //$NON-NLS-2$
			+ ", embeddedScriptEnclosingState=" + embeddedScriptEnclosingState //$NON-NLS-1$
			+ ", braceDepth=" + braceDepth + ", outer=" + outer + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
