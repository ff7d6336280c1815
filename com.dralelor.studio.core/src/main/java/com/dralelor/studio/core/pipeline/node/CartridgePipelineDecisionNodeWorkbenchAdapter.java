/*
 * Supplies the tree icon and text label for a pipeline decision node. getLabel gets the operator
 * from the property source adapter's shared getOperator helper, so the label and the property
 * sheet default a missing operator the same way. It then builds a one-line summary of the
 * condition from the raw node.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DDecisionNode;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgePipelineDecisionNodeWorkbenchAdapter extends CartridgePipelineNodeWorkbenchAdapter
														   implements IDecisionNodeConstants
{

	@Override
	public ImageDescriptor getBaseImageDescriptor( BeehiveElement object )
	{
		return BeehivePlugin.getImageDescriptor( "pipeline_decision_node.gif" );
	}

	@Override
	public String getLabel( Object element )
	{
		DDecisionNode node = getDDecisionNode( element );
		
		StringBuffer buffer = new StringBuffer();
		
		boolean printCompare = true;
		// Operators def, undef, str-empty, has-elements and expr take no operand, so they print as
		// a prefix before the key, with no right-hand side.
		String operator = CartridgePipelineDecisionNodePropertySourceAdapter.getOperator( node );
		
		// these don't need compare operator, etc.
		if ( "def".equals( operator ) || "undef".equals( operator ) || "str-empty".equals( operator )
				|| "has-elements".equals( operator ) || "expr".equals( operator ) )
		{
			buffer.append( getOperatorString( operator ) );
			buffer.append( " " );
			printCompare = false;
		}
		
		if ( node.getConditionKey() != null )
			buffer.append( node.getConditionKey() );
		
		if ( printCompare )
		{
			buffer.append( " " );			
			buffer.append( operator != null ? getOperatorString( operator ) : "=" );
			buffer.append( " " );

			// Only one of item or value is expected to be set, and the item wins. For key Count,
			// operator gt and value 5, the label reads Count, then gt's label, then "5" in quotes.
			if ( node.getConditionItem() != null )
			{
				buffer.append( node.getConditionItem() );
			}
			else if ( node.getConditionValue() != null )
			{
				buffer.append( '"' );
				buffer.append( node.getConditionValue() );
				buffer.append( '"' );
			}
		}

		return buffer.toString();
	}
	
	private static String getOperatorString( String operator )
	{
		if ( operator == null )
		{
			operator = "def";
		}
		// Operators missing from OPERATORS_TO_LABELS_MAP show as a visible marker instead of a
		// blank.
		String operatorString = (String) OPERATORS_TO_LABELS_MAP.get( operator );
		if ( operatorString == null )
			operatorString = "[INVALID OPERATOR]";
		
		return operatorString;
	}	

	protected DDecisionNode getDDecisionNode( Object element )
	{
		return (DDecisionNode) getDNode( element );
	}	
}
