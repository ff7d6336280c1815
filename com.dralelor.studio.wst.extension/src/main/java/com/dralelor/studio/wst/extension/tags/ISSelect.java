/*
 * Describes the isselect drop-down tag to the editor: its name, a description with an example
 * form, six attribute descriptors and form as its only listed parent. Four attributes are marked
 * required: name, iterator, description and value. Condition and encoding are optional. Each
 * attribute is a non-static inner class created anew on every getAttrs call, and the list from
 * Arrays.asList has a fixed size.
 */
package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISSelect extends AbstractTag {

	@Override
	public String getName() {
		return "isselect";
	}

	@Override
	public String getDescription() {
		// The example markup writes the form tag as entities but leaves the isselect tag as raw
		// text, the same split ISModule uses; keep that split when editing.
		return "<isselect> can be used for easily implementing drop-down list boxes in an HTML form. <isselect> replaces the HTML tag <select> and its supporting tags. With the iterator attribute you can specify an iterator, whose elements appear in the list box. One element in the list box can be preselected by specifying a condition with the condition attribute. Make sure that the specified condition evaluates to true for only one element of the list, otherwise the browser may not display the list properly. <p>" +
		"<p>&lt;form action = ... &gt;<br>" +
		"<isselect name = \"PaymentMethodUserSelection\"<br>" +
		"iterator = \"${PaymentMethodChoices}\"<br>" +
		"condition = \"${PaymentMethod == PaymentMethodChoices}\"<br>" +
		"value = \"${PaymentMethodChoices.UUID}\"<br>" +
		"description = \"${PaymentMethodChoices.description}\"><br>" +
		"...<br>" +
		"&lt;/form&gt;";
	}

	@Override
	public List<IAttr> getAttrs() {
		return Arrays.<IAttr>asList(new Name(), new Iterator(), new Description(), new Value(), new Condition(), new Encoding());
	}

	/**
	 * The parent is given as the plain tag name form in a List of String, not as an ITag object.
	 */
	@Override
	public List<String> getParents() {
		return Arrays.asList("form");
	}

	class Name extends AbstractAttr {
		@Override
		public String getName() {
			return "name";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
		@Override
		public String getDescription() {
			return "Specify a name for your list box. Note that the name you specify here is used when the browser sends the user selection as a key-value pair to the server. Therefore, the specified name must be equal to the input parameter required by the pipeline that will process the form values.";
		}
	}

	/**
	 * Iterator shares its simple name with java.util.Iterator. Inside ISSelect the plain name
	 * Iterator means this descriptor, so the library interface would need its full name.
	 */
	class Iterator extends AbstractAttr {
		@Override
		public String getName() {
			return "iterator";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
		@Override
		public String getDescription() {
			return "Specifies a loop variable. All elements of the loop variable are added to the list box.";
		}
	}

	class Description extends AbstractAttr {
		@Override
		public String getName() {
			return "description";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
		@Override
		public String getDescription() {
			return "Text that is shown in the drop-down list box.";
		}
	}

	/**
	 * Value, like Name, Iterator and Description, overrides no getType, so its type comes from
	 * AbstractAttr; only Condition and Encoding set one.
	 */
	class Value extends AbstractAttr {
		@Override
		public String getName() {
			return "value";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
		@Override
		public String getDescription() {
			return "Text sent back by the browser to the server as the value of a key-value pair. This can be used, for example, to return an internal product ID instead of the product name shown in the drop-down list box. The string specified by value is stored in the pipeline dictionary. The appropriate key is determined by the <isselect> attribute name.";
		}
	}

	/**
	 * Condition is typed EXPRESSION and is the only optional attribute here without a value list.
	 */
	class Condition extends AbstractAttr {
		@Override
		public String getName() {
			return "condition";
		}
		@Override
		public String getDescription() {
			return "If condition is true, the appropriate list element is pre-selected. This has its counterpart in the selected attribute of the <option> HTML tag. Make sure that only one list element matches the condition to avoid undefined results in the browser.";
		}
		@Override
		public Type getType() {
			return Type.EXPRESSION;
		}
	}

	/**
	 * Encoding repeats ISPrint's Encoding with the same values, but the two are separate inner
	 * classes, so a change to one does not reach the other.
	 */
	class Encoding extends AbstractAttr {
		@Override
		public String getName() {
			return "encoding";
		}
		@Override
		public List<String> getValues() {
			return Arrays.asList("on", "off");
		}
		@Override
		public String getDescription() {
			return "With this attribute you can explicitly switch automatic HTML encoding of the output on and off. The default value is 'on'";
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}
}
