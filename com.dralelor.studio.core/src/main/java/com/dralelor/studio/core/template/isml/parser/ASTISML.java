/*
 * Template-level parse tree node that stores its dictionary provider, template element and
 * resolver as node properties under short keys. It also acts as its own default resolver,
 * answering web-root, URL and template lookups with null. Callers therefore get real answers only
 * after setResolver installs another resolver.
 */
package com.dralelor.studio.core.template.isml.parser;

import com.dralelor.studio.core.dictionary.IDictionarySetProvider;
import com.dralelor.studio.core.template.CartridgeTemplateFileElement;
import com.dralelor.studio.core.template.isml.analyze.IResolver;
import com.dralelor.studio.core.template.isml.parser.info.Info;

public class ASTISML
	extends SimpleNode
	implements IResolver
{
	public ASTISML(int id)
	{
		super(id);
	}

	public ASTISML(ISML2AST parser, int id)
	{
		super(parser, id);
	}

	public Object jjtAccept(ISML2ASTVisitor parser, Object data)
	{
		return parser.visit(this, data);
	}

	@Override
	public Info getInfo()
	{
		return null;
	}

	/**
	 * The property keys must stay distinct from one another and from other keys set on the same
	 * node, or one value would overwrite another.
	 */
	private static final String DICTIONARY_PROVIDER_PROPERTY = "dp";

	public void setDictionaryProvider(IDictionarySetProvider value)
	{
		setProperty(DICTIONARY_PROVIDER_PROPERTY, value);
	}

	public IDictionarySetProvider getDictionaryProvider()
	{
		return (IDictionarySetProvider) getProperty(DICTIONARY_PROVIDER_PROPERTY);
	}

	private static final String TEMPLATE_PROPERTY = "tpl";

	public void setTemplate(CartridgeTemplateFileElement template)
	{
		setProperty(TEMPLATE_PROPERTY, template);
	}

	public CartridgeTemplateFileElement getTemplate()
	{
		return (CartridgeTemplateFileElement) getProperty(TEMPLATE_PROPERTY);
	}

	private static final String RESOLVER_PROPERTY = "rsv";

	public void setResolver(IResolver resolver)
	{
		setProperty(RESOLVER_PROPERTY, resolver);
	}

	public IResolver getResolver()
	{
		IResolver resolver = (IResolver) getProperty(RESOLVER_PROPERTY);
		// Falls back to this node when no resolver property is set, so the result is never null.
		return resolver != null ? resolver : this;
	}

	public String getWebRoot(ASTFunction function)
	{
		// Web-root function not supported
		return null;
	}

	public String getURL(ASTFunction function)
	{
		// URL function not supported
		return null;
	}

	/**
	 * Without a separate resolver installed, no other template's tree can be found.
	 */
	public ASTISML getTemplateAST(String templateName)
	{
		return null;
	}
}
