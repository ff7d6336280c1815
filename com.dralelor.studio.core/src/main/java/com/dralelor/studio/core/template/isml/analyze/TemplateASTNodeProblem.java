/*
 * Ties a reported problem to a parsed template node so that it can become an Eclipse marker
 * pointing at the node's text. The marker attributes start from the superclass attributes and add
 * the node's character range and the line of its first token. The resolution context string
 * identifies the node by its class plus the kind and offset of its first and last tokens.
 */
package com.dralelor.studio.core.template.isml.analyze;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.problems.BeehiveProblem;
import com.dralelor.studio.core.template.isml.parser.SimpleNode;
import com.dralelor.studio.core.template.isml.parser.Token;

import org.eclipse.core.resources.IMarker;

import java.util.HashMap;
import java.util.Map;

public class TemplateASTNodeProblem
	extends BeehiveProblem
{
	private final SimpleNode node;

	public TemplateASTNodeProblem(BeehiveElement element, int severity, SimpleNode node)
	{
		this(element, severity, null, node);
	}

	public TemplateASTNodeProblem(BeehiveElement element, int severity, String resolutionID, SimpleNode node)
	{
		super(element, severity, resolutionID);

		this.node = node;
	}

	public SimpleNode getNode()
	{
		return node;
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public Map getAttributes()
	{
		// The HashMap constructor copies the superclass map, so adding the marker keys leaves the
		// map the superclass returned unchanged.
		Map map = new HashMap(super.getAttributes());

		map.put(IMarker.LOCATION, "");

		map.put(IMarker.CHAR_START, new Integer(node.getOffset()));
		// The end is the offset plus the length, so a node at offset 10 with length 4 spans
		// characters 10 to 14.
		map.put(IMarker.CHAR_END, new Integer(node.getOffset() + node.getLength()));
		Token token = node.getFirstToken();
		map.put(IMarker.LINE_NUMBER, new Integer(token.beginLine));

		return map;
	}

	@Override
	public String getProblemResolutionContext()
	{
		Token token1 = node.getFirstToken();
		Token token2 = node.getLastToken();
		return node.getClass().getName() + ":" + token1.kind + ":" + token1.offset + ":" + token2.kind + ":" + token2.offset;
	}
}
