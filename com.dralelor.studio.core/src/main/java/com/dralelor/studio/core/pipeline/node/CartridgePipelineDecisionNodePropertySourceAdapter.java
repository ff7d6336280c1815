package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DDecisionNode;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.MapPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.PipelineDictionaryKeyPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.SelectBoxPropertyDescriptor;
import com.dralelor.studio.view.validator.DoubleCellEditorValidator;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * Property source for a decision node. It offers the decision key, the operator, the comparison
 * type and either a dictionary item or a constant value. The setters keep the condition item and
 * the condition value mutually exclusive.
 */
public class CartridgePipelineDecisionNodePropertySourceAdapter  extends CartridgePipelineNodePropertySourceAdapter
														         implements IDecisionNodeConstants
{	
	public CartridgePipelineDecisionNodePropertySourceAdapter( BeehiveElement element )
	{
		super( element );
	}

	/**
	 * Builds the property descriptors.
	 */
	@Override
	protected List getPropertyDescriptorList()
	{		
		// The decision-specific descriptors are appended to the list returned by the parent.
		List propList = super.getPropertyDescriptorList();		
		
		propList.add( new PipelineDictionaryKeyPropertyDescriptor( KEY_DECISIONKEY, "Decision Key", "Properties",
			null, null, false, "The dictionary key to compare", new BeehiveElement[] { getPipelineNode() }, getDecisionNode().getExpectedLeftOperandTypeName() ) );			

		// Default maps
		Map operatorsLabelsMap = OPERATORS_TO_LABELS_MAP;
		
		// Only a constant comparison with a non-empty value that fails to parse as a double
		// switches to the string operator labels. For example, "42" and "3.5" keep the default map
		// and "abc" switches.
		if ( !getDecisionNode().isDictionaryKeyComparator() )
		{
			// if we're comparing against a constant value then check if it's a 
			// string or not and use the appropriate map
			String constantCompareValue = getDDecisionNode().getConditionValue();
			
			// if there is no existing compare value then we're probably just on a new one
			// just use the default map
			if ( constantCompareValue != null && !"".equals( constantCompareValue ) )
			{
				// see if the comparer is a number
				try
				{
					// The parsed result is discarded; the call only tests whether the value is
					// numeric.
					Double.parseDouble( constantCompareValue );
				}
				catch ( NumberFormatException e )
				{
					// it's a string
					operatorsLabelsMap = STRING_OPERATORS_TO_LABELS_MAP;
				}
			}
		}
		
		// The sort order is the same whichever label map was chosen above.
		propList.add( new MapPropertyDescriptor( KEY_OPERATOR, "Comparison operator", "Properties",
			null, null, false, operatorsLabelsMap, OPERATORS_SORT_ORDER.toArray(), "The comparison operator" ) );
		
		// The derived operator is used, so a node with no stored operator still decides which
		// fields appear.
		String operator = getOperator( getDDecisionNode() );
		
		// Add the item/value selector and the compare value/item as required
		if ( !"def".equals( operator ) && !"undef".equals( operator ) 
				&& !"str-empty".equals( operator ) && !"has-elements".equals( operator ) && !"expr".equals( operator ) )
		{
			// The unary operators def, undef, str-empty, has-elements and expr get no comparison
			// type and no right operand. The same list appears in doSetPropertyValue and in the
			// workbench label.
			propList.add( new SelectBoxPropertyDescriptor( KEY_KEY_OR_VALUE, "Type of Comparison", "Properties",
					null, null, false, COMPARISON_TYPES, false, 
					"Select whether you want to compare against a dictionary item or a constant value." ) );

			if ( getDecisionNode().isDictionaryKeyComparator() )
			{
				propList.add( new PipelineDictionaryKeyPropertyDescriptor( KEY_COMPAREITEM, "Dictionary Item", "Properties",
					null, null, false, "The dictionary item to compare the key against", new BeehiveElement[] { getPipelineNode() }, 
					getDecisionNode().getExpectedLeftOperandTypeName() ) );
			}
			else
			{
				BeehivePropertyDescriptor compareValueDescriptor = new BeehivePropertyDescriptor( KEY_COMPAREVALUE, "Value to compare", "Properties",
						null, null, false, "The value to compare the key against" );

				// set validator for numeric operators
				if ( "lt".equals( operator ) || "lte".equals( operator ) || "gt".equals( operator ) || "gte".equals( operator ) || "neq".equals( operator ) || "eq".equals( operator ) )
				{
					// Only lt, lte, gt, gte, neq and eq get the numeric validator. Other
					// operators, such as str-eq, get none.
					compareValueDescriptor.setValidator( new DoubleCellEditorValidator( false ));
				}
				propList.add( compareValueDescriptor );
			}
		}
		
		return propList;
	}
	
	/**
	 * Internal helper method for determine what condition operator to use
	 */
	public static String getOperator( DDecisionNode decisionNode )
	{
		// just return operator if it has one
		if ( decisionNode.getConditionOperator() != null && decisionNode.getConditionOperator().length() > 0 )
		{
			// A non-empty stored operator always wins. Otherwise, if both value and item are null,
			// the result is "def", else "str-eq". An empty-string item counts as present.
			return decisionNode.getConditionOperator();
		}
		else 
		{
			// try to determine from compare item or condition value
			if ( decisionNode.getConditionValue() == null && decisionNode.getConditionItem() == null )
			{
				// no value to compare, most likely means this check isn't relevant so assume default of def
				return "def";
			}
			else
			{
				// something to compare against exists, default to the string operator
				return "str-eq";
			}
		}
	}

	@Override
	public Object doGetPropertyValue( Object id ) throws CoreException
	{
		if ( KEY_DECISIONKEY.equals( id ) )
		{
			// The text properties never return null to the editor; null model strings become "".
			return emptyIfNull( getDDecisionNode().getConditionKey() );
		}
		else if ( KEY_COMPAREITEM.equals( id ) )
		{
			String compareWithValue = getDDecisionNode().getConditionItem();
			// if no dictionary item is specified then return ""
			return emptyIfNull( compareWithValue );
		}
		else if ( KEY_COMPAREVALUE.equals( id ) )
		{
			return emptyIfNull( getDDecisionNode().getConditionValue() );
		}
		else if ( KEY_OPERATOR.equals( id ) )
		{
			return getOperator( getDDecisionNode() );
		}
		else if ( KEY_KEY_OR_VALUE.equals( id ) )
		{
			// The comparison type is derived from the node, not stored. These labels must match
			// the ones tested in doSetPropertyValue.
			return getDecisionNode().isDictionaryKeyComparator() ? "Dictionary item" : "Constant value";
		}
		else
		{
			return super.doGetPropertyValue( id );
		}		
	}


	@Override
	public void doSetPropertyValue( Object id, Object value ) throws Exception
	{			
		// A null value becomes "", so setConditionKey receives "" rather than null.
		String valueAsString = ( value == null ) ? "" : value.toString();
		if ( KEY_DECISIONKEY.equals( id ) )
		{		
			getDDecisionNode().setConditionKey( valueAsString );
			getDescribableElement().commit();
		}
		else if ( KEY_COMPAREITEM.equals( id ) )
		{
			getDDecisionNode().setConditionItem( emptyIfNull( valueAsString ) );
			// null condition value as these are mutually exclusive
			getDDecisionNode().setConditionValue( null );
			getDescribableElement().commit();
		}
		else if ( KEY_COMPAREVALUE.equals( id ) )
		{
			// make sure value stored is null unless there is something other than whitespace
			if ( valueAsString.trim().length() == 0 ) 
			{
				// A value of only whitespace, such as "  ", is stored as null. If the item is also
				// null, getOperator then falls back to "def".
				valueAsString = null;
			}
			
			getDDecisionNode().setConditionValue( valueAsString );
			// null compare item as these are mutually exclusive
			getDDecisionNode().setConditionItem( null );
			getDescribableElement().commit();
		}
		else if ( KEY_OPERATOR.equals( id ) )
		{
			// def, undef, str-empty, has-elements and expr shouldn't have a condition value set, so clean that up 
			if ( "def".equals( valueAsString ) || "undef".equals( valueAsString ) || "has-elements".equals( valueAsString ) 
					|| "str-empty".equals( valueAsString ) || "expr".equals( valueAsString ) )
			{
				// Both operands are cleared before the unary operator is stored.
				getDDecisionNode().setConditionValue( null );
				getDDecisionNode().setConditionItem( null );
			}
			
			// A null value is stored as "". getOperator treats "" like no operator and infers one.
			getDDecisionNode().setConditionOperator( valueAsString );
			getDescribableElement().commit();
		}
		else if ( KEY_KEY_OR_VALUE.equals( id ) )
		{
			// if changing to dictionary comparator then clear the value
			if ( "Dictionary item".equals( valueAsString ) )
			{
				getDDecisionNode().setConditionValue( null );
				// keep an existing item, otherwise start with an empty one
				if ( getDDecisionNode().getConditionItem() == null )
				{
					// An empty item, unlike null, counts as present in getOperator, giving
					// "str-eq" rather than "def".
					getDDecisionNode().setConditionItem( "" );
				}
			}
			else if ( "Constant value".equals( valueAsString ) )
			{
				getDDecisionNode().setConditionItem( null );
			}
			
			// The commit runs even when the value matches neither label.
			getDescribableElement().commit();			
		}
		else
		{
			super.doSetPropertyValue( id, value );
		}				
	}
	
	protected CartridgePipelineDecisionNode getDecisionNode()
	{
		// Assumes the pipeline node is a CartridgePipelineDecisionNode; any other type throws
		// ClassCastException.
		return (CartridgePipelineDecisionNode) getPipelineNode();
	}
	
	protected DDecisionNode getDDecisionNode()
	{
		return getDecisionNode().getDDecisionNode();
	}

	// returns empty string if the string parameter is null, else returns
	// the parameter.
	private String emptyIfNull( String value )
	{
		return value == null ? "" : value;
	}

	/**
	 * Property ids shared by the descriptors and by the get and set branches; they must stay in
	 * step.
	 */
	private static final String KEY_DECISIONKEY = "DecisionKey";
	private static final String KEY_COMPAREVALUE = "CompareValue";
	private static final String KEY_COMPAREITEM = "CompareItem";
	private static final String KEY_OPERATOR = "Operator";
	private static final String KEY_KEY_OR_VALUE = "KeyOrValue";
}
