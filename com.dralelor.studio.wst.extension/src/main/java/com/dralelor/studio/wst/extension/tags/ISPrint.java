/*
 * Describes the isprint output tag to the editor through its name, a description and six attribute
 * descriptors, of which only value is required. Each attribute is an inner class built fresh
 * whenever getAttrs runs, and the list comes from Arrays.asList, so it has a fixed size. isprint
 * does not override hasEndTag, so whether it takes a closing tag is decided in AbstractTag.
 */
package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISPrint extends AbstractTag {

	@Override
	public String getName() {
		return "isprint";
	}

	@Override
	public String getDescription() {
		return "The <isprint> tag outputs the result of expressions and template variables. Even though it is possible to output expression results without <isprint>, you should always use it because it contributes to optimizing your template code. The <isprint> tag also takes care of formatting and encoding output scrings. ";
	}

	@Override
	public List<IAttr> getAttrs() {
		return Arrays.<IAttr>asList(new Value(), new Style(), new Formatter(), new Timezone(), new Padding(), new Encoding());
	}

	/**
	 * Value is the only attribute typed EXPRESSION; every other attribute here that overrides
	 * getType uses STRING.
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
			return "Specify the expression you want to output with <isprint>. ";
		}
		@Override
		public Type getType() {
			return Type.EXPRESSION;
		}
	}

	/**
	 * The description says style and formatter exclude each other, but that rule exists only as
	 * text in this file.
	 */
	class Style extends AbstractAttr {
		@Override
		public String getName() {
			return "style";
		}
		@Override
		public String getDescription() {
			return "This attribute is used to specify a style identifier. Instead of using the style parameter, you can alternatively define a formatter string with the formatter attribute. ";
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}

	class Formatter extends AbstractAttr {
		@Override
		public String getName() {
			return "formatter";
		}
		@Override
		public String getDescription() {
			return "Use this attribute to define a formatter string to control how <isprint> outputs your expression's result. For information on building your own formatter string, refer to Formatting Expression Results (which follows). If formatter is used, style must be omitted. ";
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}

	class Timezone extends AbstractAttr {
		@Override
		public String getName() {
			return "timezone";
		}
		/**
		 * The values are listed in uppercase and returned exactly as written, while Encoding's
		 * values are lowercase.
		 */
		@Override
		public List<String> getValues() {
			return Arrays.asList("SITE", "INSTANCE", "UTC");
		}
		@Override
		public String getDescription() {
			return "You can specify a particular time zone used for printing dates. This attribute enables you to specify whether you want to print dates with the instance time zone, the site time zone or without time zone conversion. ";
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}

	/**
	 * Padding overrides neither getType nor getValues, so both come from AbstractAttr. Its
	 * description allows signed numbers: for example, 10 gives left-aligned output in a ten-wide
	 * field and -10 gives right-aligned output.
	 */
	class Padding extends AbstractAttr {
		@Override
		public String getName() {
			return "padding";
		}
		@Override
		public String getDescription() {
			return "This is used only with mail templates, namely templates using plain rather than html type, to define field width and other spacing issues. For example, when printing a list of product names using a loop statement, you can define a constant field width for every element of the list. The value for padding can be any positive or negative number. The absolute value of PaddingConstant defines the field width. A positive value produces left-aligned output; a negative value produces right-aligned output. If the output string is greater than the field size, the output string will be truncated at its right end. ";
		}
	}

	class Encoding extends AbstractAttr {
		@Override
		public String getName() {
			return "encoding";
		}
		/**
		 * The values on and off are returned in that order. The description names on as the
		 * default, but nothing here applies that default.
		 */
		@Override
		public List<String> getValues() {
			return Arrays.asList("on", "off");
		}
		@Override
		public String getDescription() {
			return "Default value is 'on'. With this attribute, you can explicitly switch automatic encoding on and off. Digital Server supports encoding in HTML, XML and WML. Even if encoding is turned off, you an use the StringUtil API to encode individual strings. ";
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}

}
