package com.dralelor.studio.core.pipeline.node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Strings used as the <code>operator</code> attribute values
 * of decision nodes.
 * 
 * <p> Also stores maps for converting back and forth between the operators
 * and the labels that represent them in the UI.
 */
public interface IDecisionNodeConstants 
{
	/** Keyword for determining if object is undefined */
	public static final String OP_UNDEF     = "undef";
	/** Keyword for determining if object is defined */
	public static final String OP_DEF       = "def";
	/** Keyword for determining if object value is < value */
	public static final String OP_LT        = "lt";
	/** Keyword for determining if object value is <= value */
	public static final String OP_LTE       = "lte";
	/** Keyword for determining if object value is > value */
	public static final String OP_GT        = "gt";
	/** Keyword for determining if object value is >= value */
	public static final String OP_GTE       = "gte";
	/**  Keyword for determining if object value is != value */
	public static final String OP_NEQ       = "neq";	
	/** Keyword for determining if object value is == value */
	public static final String OP_EQ        = "eq";
	/** Keyword for determining string != */
	public static final String OP_STR_NEQ   = "str-neq";
	/** Keyword for determining string == */
	public static final String OP_STR_EQ    = "str-eq";
	/** Keyword for determining string is empty */
	public static final String OP_STR_EMPTY = "str-empty";
	/** Keyword for determining a non zero list */
	public static final String OP_HAS_ELEMENTS = "has-elements";
	/** An operator type to process an expression as a single property */
	public static final String OP_EXPR = "expr";
	
	/** Type for comparison to a dictionary item */
	public static final String COMPARE_DICT = "Dictionary item";
	/** Type for comparison to a constant value */
	public static final String COMPARE_VALUE = "Constant value";

	
	/** Map of operator strings vs their labels */
	public static final Map OPERATORS_TO_LABELS_MAP = 
		Collections.unmodifiableMap(INTERNAL_DEFAULTS.OPERATORS_TO_LABELS_MAP);

	/** Map of string-specific operator strings vs their labels */
	public static final Map STRING_OPERATORS_TO_LABELS_MAP = 
		Collections.unmodifiableMap(INTERNAL_DEFAULTS.STRING_OPERATORS_TO_LABELS_MAP);

	/** The list of values to assign to the dictionary item 
	 * value or constant value picklist */
	public static final List COMPARISON_TYPES = 
		Collections.unmodifiableList(INTERNAL_DEFAULTS.COMPARISON_TYPES);

	/** The order in which the operators are sorted. */
	public static final List OPERATORS_SORT_ORDER = 
		Collections.unmodifiableList(INTERNAL_DEFAULTS.OPERATORS_SORT_ORDER);

	/** The string operators */
	public static final List STRING_OPERATORS = 
		Collections.unmodifiableList(INTERNAL_DEFAULTS.STRING_OPERATORS);

	/** The numeric operators */
	public static final List NUMERIC_OPERATORS = 
		Collections.unmodifiableList(INTERNAL_DEFAULTS.NUMERIC_OPERATORS);

	/** The loop operators */
	public static final List LOOP_OPERATORS = 
		Collections.unmodifiableList(INTERNAL_DEFAULTS.LOOP_OPERATORS);

	/** The boolean-type operators */
	public static final List BOOLEAN_OPERATORS = 
		Collections.unmodifiableList(INTERNAL_DEFAULTS.BOOLEAN_OPERATORS);

	
	/**
	 * Members of an interface are implicitly public and static. The public unmodifiable views wrap
	 * these very collections, so any change here shows through them.
	 */
	final class INTERNAL_DEFAULTS 
	{
		static final Map OPERATORS_TO_LABELS_MAP;
		static final Map STRING_OPERATORS_TO_LABELS_MAP;
		static final List COMPARISON_TYPES;
		static final List OPERATORS_SORT_ORDER;
		static final List STRING_OPERATORS =  new ArrayList(3);
		static final List NUMERIC_OPERATORS = new ArrayList(5);
		static final List LOOP_OPERATORS = new ArrayList(1);
		static final List BOOLEAN_OPERATORS = new ArrayList(1);
	
		/**
		 * Runs the first time an interface constant above is initialized, because each one reads a
		 * field of this class.
		 */
		static 
		{
			STRING_OPERATORS.add(OP_STR_EMPTY);
			STRING_OPERATORS.add(OP_STR_EQ);
			STRING_OPERATORS.add(OP_STR_NEQ);
			
			// Holds eq, gt, gte, lt and lte.
			NUMERIC_OPERATORS.add(OP_EQ);
			NUMERIC_OPERATORS.add(OP_GT);
			NUMERIC_OPERATORS.add(OP_GTE);
			NUMERIC_OPERATORS.add(OP_LT);
			NUMERIC_OPERATORS.add(OP_LTE);

			LOOP_OPERATORS.add(OP_HAS_ELEMENTS);
			BOOLEAN_OPERATORS.add(OP_EXPR);
			
			// Holds five entries. Besides the three STRING_OPERATORS it also labels def and undef.
			STRING_OPERATORS_TO_LABELS_MAP =
				new HashMap(5);
			STRING_OPERATORS_TO_LABELS_MAP.put(OP_STR_EQ, "= (string)");
			STRING_OPERATORS_TO_LABELS_MAP.put(OP_STR_NEQ, "!= (string)");
			STRING_OPERATORS_TO_LABELS_MAP.put(OP_DEF, "defined");
			STRING_OPERATORS_TO_LABELS_MAP.put(OP_UNDEF, "undefined");
			STRING_OPERATORS_TO_LABELS_MAP.put(OP_STR_EMPTY, "empty string");
			
			OPERATORS_TO_LABELS_MAP =
				new HashMap(13);
			// putAll copies the string entries as they stand now, so the string map must be filled
			// first. Adding these eight gives 13 entries in all.
			OPERATORS_TO_LABELS_MAP.putAll(STRING_OPERATORS_TO_LABELS_MAP);

			OPERATORS_TO_LABELS_MAP.put(OP_EQ, "=");
			OPERATORS_TO_LABELS_MAP.put(OP_NEQ, "!=");
			OPERATORS_TO_LABELS_MAP.put(OP_GTE, ">=");
			OPERATORS_TO_LABELS_MAP.put(OP_GT, ">");
			OPERATORS_TO_LABELS_MAP.put(OP_LTE, "<=");
			OPERATORS_TO_LABELS_MAP.put(OP_LT, "<");
			OPERATORS_TO_LABELS_MAP.put(OP_HAS_ELEMENTS, "has elements (loop)");
			OPERATORS_TO_LABELS_MAP.put(OP_EXPR, "expression");
			
			// Holds the same 13 keys as OPERATORS_TO_LABELS_MAP, with string and expression
			// operators first and the loop operator last.
			OPERATORS_SORT_ORDER = new ArrayList(13);
			OPERATORS_SORT_ORDER.add(OP_STR_EQ);
			OPERATORS_SORT_ORDER.add(OP_STR_NEQ);
			OPERATORS_SORT_ORDER.add(OP_STR_EMPTY);
			OPERATORS_SORT_ORDER.add(OP_EXPR);
			OPERATORS_SORT_ORDER.add(OP_DEF);
			OPERATORS_SORT_ORDER.add(OP_UNDEF);
			OPERATORS_SORT_ORDER.add(OP_EQ);
			OPERATORS_SORT_ORDER.add(OP_NEQ);
			OPERATORS_SORT_ORDER.add(OP_GTE);
			OPERATORS_SORT_ORDER.add(OP_GT);
			OPERATORS_SORT_ORDER.add(OP_LTE);
			OPERATORS_SORT_ORDER.add(OP_LT);
			OPERATORS_SORT_ORDER.add(OP_HAS_ELEMENTS);
			
			// The order sets the picklist order, with "Constant value" listed before "Dictionary
			// item".
			COMPARISON_TYPES = new ArrayList(2);
			COMPARISON_TYPES.add(COMPARE_VALUE);
			COMPARISON_TYPES.add(COMPARE_DICT);
		}
	}
	
}
