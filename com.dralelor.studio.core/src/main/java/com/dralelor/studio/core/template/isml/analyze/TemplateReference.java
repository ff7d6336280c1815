/*
 * Represents a named reference found inside a template syntax node, located by an offset relative
 * to that node and a length. Its target element is looked up lazily through a pluggable resolver
 * that also names the element class. The detector that created it supplies the search context, and
 * adapter requests are forwarded to the resolved element.
 */
package com.dralelor.studio.core.template.isml.analyze;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.template.isml.parser.SimpleNode;

import org.eclipse.core.runtime.IAdaptable;

public class TemplateReference
	implements IAdaptable
{
	private SimpleNode astNode;

	private final ISMLTemplateReferencesDetector detector;

	private String name;

	private BeehiveElement element;

	// offset is relative to astNode's offset
	private int offset;

	private int length;

	private boolean isResolved;

	private ITemplateReferenceResolver resolver;

	interface ITemplateReferenceResolver
	{
		public Class getElementClass();

		public BeehiveElement resolve(TemplateReference ref);
	}

	TemplateReference(ISMLTemplateReferencesDetector detector, SimpleNode node, String name, ITemplateReferenceResolver resolver, int offset,
		int length)
	{
		this.astNode = node;
		this.detector = detector;
		this.resolver = resolver;
		this.name = name;
		this.offset = offset;
		this.length = length;
	}

	public SimpleNode getASTNode()
	{
		return astNode;
	}

	public String getName()
	{
		// Without a name, the label of the element is used, but the element is only set once
		// getBeehiveElement has run.
		return name != null ? name : AdapterTool.getLabel(element);
	}

	public BeehiveElement getBeehiveElement()
	{
		// Resolution runs at most once, and a null result is also kept, because the flag rather
		// than the element records that resolution happened.
		if (!isResolved)
		{
			isResolved = true;
			element = resolver.resolve(this);
		}
		return element;
	}

	public BElement getElementType()
	{
		return ElementManager.getInstance().getElement(resolver.getElementClass());
	}

	public int getOffset()
	{
		// Converts the stored relative offset to an absolute one: a node offset of 100 plus a
		// relative offset of 5 gives 105.
		return astNode.getOffset() + offset;
	}

	public int getRelativeOffset()
	{
		return offset;
	}

	public int getLength()
	{
		return length;
	}

	public BeehiveElementSearchContext getSearchContext()
	{
		return detector.searchContext;
	}

	public Object getAdapter(Class adapter)
	{
		BeehiveElement element = getBeehiveElement();
		return element != null ? element.getAdapter(adapter) : null;
	}
}
