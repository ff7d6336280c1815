/*
 * Describes the isslot tag with five attribute descriptors, every one of them marked required.
 * Four are typed STRING and context-object is typed EXPRESSION. Only context limits its values, to
 * category and global.
 */
package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISSlot extends AbstractTag {

	@Override
	public String getName() {
		return "isslot";
	}

	@Override
	public String getDescription() {
		return "<isslot> can be used as a placeholder for where the content should be displayed.";
	}

	@Override
	public List<IAttr> getAttrs() {
		return Arrays.<IAttr>asList(new ID(), new Context(), new ContextObject(), new Description(), new PreviewURL());
	}

	/**
	 * Each attribute is a non-static inner class rebuilt whenever getAttrs runs, so descriptors
	 * are never shared between calls or between ISSlot instances.
	 */
	class ID extends AbstractAttr {
		@Override
		public String getName() {
			return "id";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
		@Override
		public String getDescription() {
			return "Identifies the Slot in a Slot Configuration. ";
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}

	class Context extends AbstractAttr {
		@Override
		public String getName() {
			return "context";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
		/**
		 * The description ties global to the homepage and category to a category-level page; the
		 * list holds only these two values.
		 */
		@Override
		public List<String> getValues() {
			return Arrays.asList("category", "global");
		}
		@Override
		public String getDescription() {
			return "Defines the scope of the Slot Tag where 'global' corresponds to the "+
					"homepage " +
					"and 'category' corresponds to a category-level page.";
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}

	/**
	 * The attribute names context-object and preview-url contain hyphens, while the class names
	 * ContextObject and PreviewURL do not; getName reports the string, not the class name.
	 */
	class ContextObject extends AbstractAttr {
		@Override
		public String getName() {
			return "context-object";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
		@Override
		public String getDescription() {
			return "Used to identify the Slot Configuration for the given Slot. ";
		}
		@Override
		public Type getType() {
			return Type.EXPRESSION;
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
			return "Describes the slot. ";
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}

	class PreviewURL extends AbstractAttr {
		@Override
		public String getName() {
			return "preview-url";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
		@Override
		public String getDescription() {
			return "Identifies the link URL,";
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}

}
