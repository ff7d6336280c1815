/*
 * Describes the isloop template tag to the editor support code as a tag with an end tag, a fixed
 * list of allowed child tags and six attribute descriptors. Each getter builds and returns a new
 * list on every call. Each attribute is a non-static inner class, so every descriptor instance
 * holds a reference to the ISLoop that created it.
 */
package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISLoop extends AbstractTag {

	@Override
	public String getName() {
		return "isloop";
	}

	/**
	 * Returning true reports that isloop takes a closing tag, unlike tags such as isprint that
	 * leave this answer to AbstractTag.
	 */
	@Override
	public boolean hasEndTag() {
		return true;
	}

	@Override
	public String getDescription() {
		// The returned text mixes markup such as <p> with entity-escaped brackets like &lt;BR&gt;,
		// so edits must keep that escaping.
		return "With <isloop> you can loop through the elements of a specified iterator. As an example, you can list data like categories, products, shipping and payment methods. <isloop> statements can be nested in one another. <p><p>" +
		"<isloop iterator = \"${pdict.Basket.products}\" alias = \"product\">" +
		"<p>" +
		"<isprint value = \"${product.name}\"> &lt;BR&gt;<p>" +
		"</isloop>";
	}

	/**
	 * The list comes from Arrays.asList, so it has a fixed size and callers can't add or remove
	 * entries. ISNext returns isloop from getParents, so this link is kept on both sides and a
	 * rename must touch both.
	 */
	@Override
	public List<ITag> getChildren() {
		return Arrays.<ITag>asList(new ISBreak(), new ISContinue(), new ISNext());
	}


	/**
	 * Only Items is marked required here. Var overrides no getType, so its type falls back to
	 * whatever AbstractAttr supplies; the others give their own.
	 */
	@Override
	public List<IAttr> getAttrs() {
		return Arrays.<IAttr>asList(new Items(), new Var(), new Status(), new Begin(), new End(), new Step());
	}

	class Var extends AbstractAttr {
		@Override
		public String getName() {
			return "var";
		}
		@Override
		public String getDescription() {
			return "Name of the variable referencing the object in the iteratable collection referenced in the current iteration.";
		}
	}

	class Alias extends AbstractAttr {
		@Override
		public String getName() {
			return "alias";
		}
		@Override
		public String getDescription() {
			return "Name of the variable referencing the object in the iteratable collection referenced in the current iteration.";
		}
	}

	class Status extends AbstractAttr {
		@Override
		public String getName() {
			return "status";
		}
		@Override
		public String getDescription() {
			return "Name of the variable name referencing the loop status object. The loop status is used to query information such as the counter or whether it is the first item. ";
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}

	/**
	 * Begin, End and Step are all typed EXPRESSION. The clamping their descriptions mention, such
	 * as a step below 1 becoming 1, is only text shown to the user and is not logic run here.
	 */
	class Begin extends AbstractAttr {
		@Override
		public String getName() {
			return "begin";
		}
		@Override
		public String getDescription() {
			return "Expression specifying a begin index for the loop. If the begin is greater than 0, the <isloop> skips the first x items and starts looping at the begin index. If begin is smaller than 0, 0 is used as the begin value. ";
		}
		@Override
		public Type getType() {
			return Type.EXPRESSION;
		}
	}

	class End extends AbstractAttr {
		@Override
		public String getName() {
			return "end";
		}
		@Override
		public Type getType() {
			return Type.EXPRESSION;
		}
		@Override
		public String getDescription() {
			return "Expression specifying an end index (inclusive). If end is smaller than begin, the <isloop> is skipped. ";
		}
	}

	class Step extends AbstractAttr {
		@Override
		public String getName() {
			return "step";
		}
		@Override
		public Type getType() {
			return Type.EXPRESSION;
		}
		@Override
		public String getDescription() {
			return "Expression specifying the step used to increase the index. If step is smaller than 1, 1 is used as the step value.";
		}
	}

	class Items extends AbstractAttr {
		@Override
		public String getName() {
			return "items";
		}
		@Override
		public Type getType() {
			return Type.EXPRESSION;
		}
		@Override
		public String getDescription() {
			return "Expression returning an object to iterate over";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
	}
}
