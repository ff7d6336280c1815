package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISContent extends AbstractTag {

	@Override
	public String getName() {
		return "iscontent";
	}

	@Override
	public List<IAttr> getAttrs() {
		// Builds new attribute objects on each call, in the order type, charset, encoding,
		// compact.
		return Arrays.asList(new IAttr[] { new ContentType(), new Charset(), new Encoding(), new Compact() });
	}

	class ContentType extends AbstractAttr {
		@Override
		public String getName() {
			return "type";
		}

		@Override
		public String getDescription() {
			return "Specifies the MIME type of the generated output stream. The default value depends on the template type. Generally storefront pages and email output are set to text/html."+
					"Supports dynamic content types. You can set this encoding explicitly using the charset attribute, or determine it implicitly from the content type.";
		}

		@Override
		public List<String> getValues() {
			return Arrays.asList("application/json", "text/html");
		}

	}

	class Encoding extends AbstractAttr {
		@Override
		public String getName() {
			return "encoding";
		}

		@Override
		public List<String> getValues() {
			return Arrays.asList("on", "off", "html", "xml", "wml");
		}

		@Override
		public String getDescription() {
			return "Default value is 'on' for the selected content type. Naming a content type, for example html has the same affect as using the on flag. All data processed after the first occurrence of <iscontent> are affected by this setting. Encoding will convert characters that could cause a syntax conflict; for example the ampersand symbol is converted to &amp in HTML encoding.";
		}

		@Override
		public Type getType() {
			return Type.STRING;
		}
	}

	class Compact extends AbstractAttr {
		@Override
		public String getName() {
			return "compact";
		}
		@Override
		public List<String> getValues() {
			return Arrays.asList("true", "false");
		}
		@Override
		public String getDescription() {
			return "HTML code often contains white spaces that do not have any affect on the visual appearance of a page and are primarily used to make the code of a template easier to read. Compact is on by default.";
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}

	/**
	 * True even though no attribute here returns true from isRequired, so the requirement is
	 * carried at tag level.
	 */
	@Override
	public boolean requiresAttr() {
		return true;
	}

	@Override
	public IAttr getDefaultRequiredAttr() {
		return new ContentType();
	}

	@Override
	public String getDescription() {
		return "<iscontent> modifies the HTTP header (sets the content type) of the generated output stream sent to the browser or e-mail client."
				+ "<p><iscontent type=\"plain/text\" charset=\"iso-8859-1\" />";
	}

	class Charset extends AbstractAttr {
		@Override
		public String getName() {
			return "charset";
		}

		@Override
		public String getDescription() {
			return "Defines the character set of the output stream. The default value is the default encoding of the operating system that runs the Digital Server. The default encoding is UTF8 and should not be changed, unless really necessary.";
		}

		/**
		 * A plain string with no value list, so any charset name is accepted.
		 */
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}
}
