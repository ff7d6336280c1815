/*
 * Parse tree node for a custom tag that finds the tag's declaration among those that the helper
 * returns for the template at this node's offset. It caches the result as a node property so that
 * the lookup runs once per node. Attribute child nodes are then matched by name against the
 * attributes of that declaration.
 */
package com.dralelor.studio.core.template.isml.parser;

import com.dralelor.studio.core.template.isml.parser.info.AttributeInfo;
import com.dralelor.studio.core.template.isml.parser.info.Info;
import com.dralelor.studio.core.template.isml.parser.info.TagInfo;

public class ASTCustomTagNode
	extends SimpleNode
{
	public ASTCustomTagNode(int id)
	{
		super(id);
	}

	public ASTCustomTagNode(ISML2AST parser, int id)
	{
		super(parser, id);
	}

	public Object jjtAccept(ISML2ASTVisitor parser, Object data)
	{
		return parser.visit(this, data);
	}

	public static final String CUSTOM_TAG_PREFIX = "is";

	public String getCustomTagName()
	{
		// Drops the first three characters, so a token "<isfoo" gives "foo", and a token of three
		// or fewer characters gives an empty name.
		String tagName = getFirstToken().toString();
		// the first token starts with '<' followed by the prefix
		return (3 < tagName.length()) ? tagName.substring(3).toLowerCase() : "";
	}

	@Override
	public Info getInfo()
	{
		Object obj = this.getProperty("i");

		if (obj == null)
		{
			TagInfo[] tags = ISMLTagHelper.getDeclaredCustomTags(this.getISML(), this.getOffset());
			String tagName = CUSTOM_TAG_PREFIX + this.getCustomTagName();
			// An empty string is cached when no declaration matches, so a failed lookup is not
			// repeated and getInfo keeps returning null.
			obj = "";

			for (int i = 0; i < tags.length; i++)
			{
				if (tagName.equals(tags[i].getName()))
				{
					obj = tags[i];
					break;
				}
			}

			this.setProperty("i", obj);
		}

		return obj instanceof Info ? (Info) obj : null;
	}

	protected Info getChildInfo(SimpleNode child)
	{
		if (child instanceof ASTAttribute)
		{
			String code = ((ASTAttribute) child).getAttributeName();
			TagInfo taginfo;
			// An empty attribute name or a missing declaration skips the search and falls through
			// to null.
			if (code.length() > 0 && ((taginfo = (TagInfo) this.getInfo()) != null))
			{
				AttributeInfo[] attributes = taginfo.getAttributes();
				for (int i = 0; i < attributes.length; i++)
				{
					if (code.equals(attributes[i].getName()))
					{
						return attributes[i];
					}
				}
			}
		}
		return null;
	}
}
