/*
 * Describes an unresolvable template reference as a problem on the template file. It copies the
 * reference's name, element type, first-token line, offset and length at construction, so the
 * marker text and range are fixed at that point.
 */
package com.dralelor.studio.core.template.isml.analyze;

import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.problems.BeehiveProblem;
import com.dralelor.studio.core.template.CartridgeTemplateFileElement;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;

/**
 * The Beehive problem corresponding to ISML template references that cannot be resolved
 */
public class ISMLTemplateReferencesProblem  extends BeehiveProblem
{
	private String name;
	private BElement elementType;
	private int lineNr;
	private int start;
	private int length;
	
	public ISMLTemplateReferencesProblem(CartridgeTemplateFileElement element, int sev, TemplateReference tr) 
	{		
		super(element, sev);
		this.name = tr.getName();
		this.elementType = tr.getElementType();
		
		this.lineNr = tr.getASTNode().getFirstToken().beginLine;
		this.start = tr.getOffset();
		this.length = tr.getLength();
	}
	
	public String getMessage()
	{
		return "Cannot resolve " + elementType.getName() + " '" + name + "'";
	}

	public Map getAttributes()
	{
		// Copies the base attributes so the base map stays unchanged while the marker fields are
		// added.
		HashMap attributes = new HashMap(super.getAttributes());
		attributes.put(IMarker.LOCATION, "");
		attributes.put(IMarker.CHAR_START, new Integer(start));
		// The end is start plus length; e.g. start 120 and length 15 give 135.
		attributes.put(IMarker.CHAR_END, new Integer(start + length));
		attributes.put(IMarker.LINE_NUMBER, new Integer(lineNr));
		return attributes;
	}
}
