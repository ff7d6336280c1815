/*
 * Maps ISML syntax-tree nodes to the info objects describing tags, attributes, functions and
 * operators. It uses one table indexed by token kind, which the static initializer fills from the
 * predefined tag, function and operator lists. Custom tags are not in that table: they are built
 * on demand from ismodule declarations found by walking the tree with a visitor, and getTagInfo
 * consults them for custom-tag nodes. getAllowedTags derives the tags permitted at a text position
 * by climbing the ancestor chain, and getAllowedAttributes builds on getTagInfo.
 */
package com.dralelor.studio.core.template.isml.parser;

import com.dralelor.studio.core.template.isml.parser.info.AttributeInfo;
import com.dralelor.studio.core.template.isml.parser.info.FunctionInfo;
import com.dralelor.studio.core.template.isml.parser.info.FunctionInfos;
import com.dralelor.studio.core.template.isml.parser.info.Info;
import com.dralelor.studio.core.template.isml.parser.info.OperatorInfo;
import com.dralelor.studio.core.template.isml.parser.info.OperatorInfos;
import com.dralelor.studio.core.template.isml.parser.info.TagInfo;
import com.dralelor.studio.core.template.isml.parser.info.TagInfos;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides 'static' access for ISML artifact information.
 * 
 */
public class ISMLTagHelper
{
	private static final TagInfo[] NO_TAGS = new TagInfo[0];
	private static final AttributeInfo[] NO_ATTRIBUTES = new AttributeInfo[0];
	/**
	 * Indexed by token kind and sized to the token image table, so every kind fits; slots with no
	 * registered info stay null.
	 */
	private static Info[] NODE_INFO = new Info[ISML2ASTConstants.tokenImage.length];
	/**
	 * Lazily filled caches; null means not yet computed.
	 */
	private static FunctionInfo[] unParentedFunctions;
	private static TagInfo[] unParentedTags;
	
	/**
	 * Later registrations overwrite earlier ones for the same start token id, so on a clash
	 * operators win over functions, which win over tags and tag attributes.
	 */
	static
	{		
		for(int i=0; i < TagInfos.TAGS.length; i++)
		{
			NODE_INFO[TagInfos.TAGS[i].getStartTokenID()] = TagInfos.TAGS[i];
			registerAttributes(TagInfos.TAGS[i].getAttributes());
		}
		
		for(int i=0; i < FunctionInfos.FUNCTIONS.length; i++)
		{
			NODE_INFO[FunctionInfos.FUNCTIONS[i].getStartTokenID()] = FunctionInfos.FUNCTIONS[i];
		}
		
		for(int i=0; i < OperatorInfos.OPERATORS.length; i++)
		{
			NODE_INFO[OperatorInfos.OPERATORS[i].getStartTokenID()] = OperatorInfos.OPERATORS[i];
		}
		unParentedFunctions = null;
		unParentedTags = null;
	}
	
	/**
	 * Registers each attribute and, recursively, its alternates at any depth; an attribute whose
	 * start token id is 0 gets no slot of its own, but its alternates are still visited.
	 */
	private static void registerAttributes(AttributeInfo[] attributeInfos)
	{
		for(int i=0; i < attributeInfos.length; i++)
		{
			if(attributeInfos[i].getStartTokenID() != 0)
			{
				NODE_INFO[attributeInfos[i].getStartTokenID()] = attributeInfos[i];
			}
			
			registerAttributes(attributeInfos[i].getAlternateAttributes());
		}
	}
	
	/**
	 * Custom-tag nodes never use the table: they resolve only against ismodule declarations in the
	 * nearest enclosing ISML node that end before this node, so a tag used above its declaration
	 * yields null. Matching ignores case, e.g. custom name 'Foo' matches a declared 'isfoo'; an
	 * empty custom name gives null.
	 */
	public static TagInfo getTagInfo(SimpleNode node)
	{

	    // Custom tag
	    if (node instanceof ASTCustomTagNode)
	    {
	        String customTagName = ((ASTCustomTagNode)node).getCustomTagName();
	        if (customTagName.length() > 0)
	        {
	            TagInfo[] customTags = getDeclaredCustomTags(node.getParent(ASTISML.class),node.getOffset());
	            for (int i = 0; i < customTags.length; i++)
	            {
	                if (customTags[i].getName().equalsIgnoreCase("is" + customTagName))
	                    return customTags[i]; 
	            }
	        }
	        return null;
	    }
	
		// For any other node, a table entry that is not a TagInfo (a function or attribute entry,
		// for example) also gives null.
		Info info = getNodeInfo(node);
		
		return info instanceof TagInfo ? (TagInfo) info : null;
	}
	
	public static FunctionInfo getFunctionInfo(SimpleNode node)
	{
		Info info = getNodeInfo(node);
		
		return info instanceof FunctionInfo ? (FunctionInfo) info : null;
	}

	/**
	 * Resolves an attribute node against the attributes of its parent tag, custom tags included,
	 * using the name of its ASTAttributeName child. Each attribute is checked before its own
	 * alternates, and only one level of alternates is searched here. Returns null for
	 * non-attribute nodes, unknown tags, a missing name child or no match.
	 */
	public static AttributeInfo getAttributeInfo(SimpleNode node)
	{
		if(node instanceof ASTAttribute)
		{
			TagInfo tagInfo = getTagInfo((SimpleNode) node.jjtGetParent());
			if(tagInfo != null)
			{
				SimpleNode attributeNode = node.getFirstChildOfType(ASTAttributeName.class);
				if(attributeNode != null)
				{
					AttributeInfo[] attributeInfos = tagInfo.getAttributes();
					
					for(int i=0; i < attributeInfos.length; i++)
					{
						if(attributeInfos[i].getName().equals(String.valueOf(attributeNode.getName())))
						{
							return attributeInfos[i];
						}

						if(attributeInfos[i].getAlternateAttributes().length > 0)
						{
							for(int j=0; j < attributeInfos[i].getAlternateAttributes().length; j++)
							{
								if(attributeInfos[i].getAlternateAttributes()[j].getName().equals(attributeNode.getName()))
								{
									return attributeInfos[i].getAlternateAttributes()[j];
								}
							}
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Only text and root nodes can hold tags; any other node gets the empty array. The twelve base
	 * tags grow while climbing to the root: an enclosing loop prepends isbreak and isnext, and an
	 * enclosing isif prepends iselse and isifelse, each at most once however deep the nesting. For
	 * text inside an isif inside an isloop, the isif is met first and then the loop, giving
	 * isbreak, isnext, iselse, isifelse and then the twelve base tags, 16 in all.
	 */
	public static TagInfo[] getAllowedTags(SimpleNode node)
	{
		if(node instanceof ASTText || node instanceof ASTISML)
		{
			boolean loopTagsAdded = false;
			boolean isifTagsAdded = false;
			
			TagInfo[] allowedTags = new TagInfo[] { 
					TagInfos.TAG_ISCOMMENT,
					TagInfos.TAG_ISPRINT,
					TagInfos.TAG_ISIF,
					TagInfos.TAG_ISLOOP,
					TagInfos.TAG_ISINCLUDE,
					TagInfos.TAG_ISSET,
					TagInfos.TAG_ISCONTENT,
					TagInfos.TAG_ISCACHE,
					TagInfos.TAG_ISCACHEKEY,
					TagInfos.TAG_ISCOOKIE,
					TagInfos.TAG_ISREDIRECT,
					TagInfos.TAG_ISMODULE };
		
			while(node != null)
			{
				// Any comment ancestor disables all tags, even if loop or if tags were already
				// added lower down.
				if(node instanceof ASTComment)
				{
					return NO_TAGS;
				}
				else
				{
					if(!loopTagsAdded && node instanceof ASTISLoopStatement)
					{
						loopTagsAdded = true;					
						TagInfo[] newAllowedTags = new TagInfo[allowedTags.length + 2];
					
						// Copies the current list two places to the right so the new pair sits at
						// the front.
						System.arraycopy(allowedTags, 0, newAllowedTags, 2, allowedTags.length);
					
						allowedTags = newAllowedTags;
					
						allowedTags[0] = TagInfos.TAG_ISBREAK;
						allowedTags[1] = TagInfos.TAG_ISNEXT;
					}
					if(!isifTagsAdded && node instanceof ASTISIF)
					{
						isifTagsAdded = true;					
						TagInfo[] newAllowedTags = new TagInfo[allowedTags.length + 2];
					
						System.arraycopy(allowedTags, 0, newAllowedTags, 2, allowedTags.length);
					
						allowedTags = newAllowedTags;
					
						allowedTags[0] = TagInfos.TAG_ISELSE;
						allowedTags[1] = TagInfos.TAG_ISIFELSE;
					}
				}
				// Climbs until a node has no parent.
				node = (SimpleNode) node.jjtGetParent();
			}
		
			return allowedTags;
		}
		
		return NO_TAGS;
	}
	
    /**
     * Collects ismodule declarations whose end (offset plus length) lies strictly before the given
     * offset, so a position only sees modules declared earlier in the template. Declarations
     * without a name attribute, or whose name value is null, are skipped. Each remaining one
     * yields a TagInfo named 'is' plus the lowercased name, with attributes taken from its
     * attribute-kind attributes that have non-empty values. Its description gains the template
     * name when a template attribute has a value.
     */
    public static TagInfo[] getDeclaredCustomTags(SimpleNode rootNode, final int offset)
    {
        final List customTags = new ArrayList();
        rootNode.jjtAccept(
        new ISMLASTVisitor()
        {

            @Override
            public Object visit(ASTTagNode tag, Object data)
            {
                // only module declarations ending before the given offset
                if(ISML2ASTConstants.ISMODULE == tag.getFirstToken().kind)
                {
                	if (offset > tag.getOffset() + tag.getLength())
                    {
                        ASTAttribute n = tag.getAttribute(ISML2ASTConstants.ATT_NAME);
                        if(null != n)
                        {
                            String tagName = n.getAttributeStringValue();
                            if(null != tagName)
                            {
                                List tagAttributes = new ArrayList();
                                SimpleNode[] tAttrs = tag.getChildrenOfType(ASTAttribute.class);

                                for(int i = 0; i < tAttrs.length; i++)
                                {
                                    ASTAttribute attribute = (ASTAttribute) tAttrs[i];
                                    if(ISML2ASTConstants.ATT_ATTRIBUTE == attribute.getFirstToken().kind)
                                    {
                                        String pName = attribute.getAttributeStringValue();
                                        if(pName != null && pName.length() > 0)
                                        {
                                            tagAttributes.add(new AttributeInfo(0, 1039, pName,
                                                    "Custom attribute."));
                                        }
                                    }
                                }

                                // This description shows the bare declared name, without the 'is'
                                // prefix that the overload without an offset puts in.
                                String description = new StringBuilder().append("Custom tag ").append(
                                        "<b>").append(tagName).append("</b>").toString();
                                
                                ASTAttribute templateAttr = tag.getAttribute(ISML2ASTConstants.ATT_TEMPLATE);
                                if(templateAttr != null)
                                {
                                	String template = templateAttr.getAttributeStringValue();
                                	
                                	if(template != null)
                                	{
                                		description += ". This tag is defined in template '" + template + "'.";
                                	}
                                }
                                
                                TagInfo ti = new TagInfo(0, TagInfo.STATUS_CUSTOM_TAG,
                                        "is" + tagName.toLowerCase(), description, (AttributeInfo[])tagAttributes.toArray(new AttributeInfo[0]));
                                customTags.add(ti);
                            }
                        }
                    }
                }
                return null;
            }
        }
        , null);
        return (TagInfo[])customTags.toArray(new TagInfo[0]);
    }
	
    /**
     * Same collection as the offset overload but over every ismodule declaration regardless of
     * position; the description shows the name with the 'is' prefix.
     */
    public static TagInfo[] getDeclaredCustomTags(SimpleNode rootNode)
    {
        final List customTags = new ArrayList();
        rootNode.jjtAccept(
        new ISMLASTVisitor()
        {

            @Override
            public Object visit(ASTTagNode tag, Object data)
            {
                if(ISML2ASTConstants.ISMODULE == tag.getFirstToken().kind)
                {
                    ASTAttribute n = tag.getAttribute(ISML2ASTConstants.ATT_NAME);
                    if(null != n)
                    {
                        String tagName = n.getAttributeStringValue();
                        if(null != tagName)
                        {
                            List tagAttributes = new ArrayList();
                            SimpleNode[] tAttrs = tag.getChildrenOfType(ASTAttribute.class);

                            for(int i = 0; i < tAttrs.length; i++)
                            {
                                ASTAttribute attribute = (ASTAttribute) tAttrs[i];
                                if(ISML2ASTConstants.ATT_ATTRIBUTE == attribute.getFirstToken().kind)
                                {
                                    String pName = attribute.getAttributeStringValue();
                                    if(pName != null && pName.length() > 0)
                                    {
                                        tagAttributes.add(new AttributeInfo(0, 1039, pName,
                                                "Custom attribute."));
                                    }
                                }
                            }

                            String description = new StringBuilder().append("Custom tag ").append(
                                    "<b>is").append(tagName).append("</b>").toString();
                            
                            ASTAttribute templateAttr = tag.getAttribute(ISML2ASTConstants.ATT_TEMPLATE);
                            if(templateAttr != null)
                            {
                            	String template = templateAttr.getAttributeStringValue();
                            	
                            	if(template != null)
                            	{
                            		description += ". This tag is defined in template '" + template + "'.";
                            	}
                            }
                            
                            TagInfo ti = new TagInfo(0, TagInfo.STATUS_CUSTOM_TAG,
                                    "is" + tagName.toLowerCase(), description, (AttributeInfo[])tagAttributes.toArray(new AttributeInfo[0]));
                            customTags.add(ti);
                        }
                    }
                }
                return null;
            }
        }
        , null);
        return (TagInfo[])customTags.toArray(new TagInfo[0]);
    }
	
	/**
	 * Falls back to the shared empty array when the node has no tag info, so callers never get
	 * null.
	 */
	public static AttributeInfo[] getAllowedAttributes(SimpleNode node)
	{
		TagInfo tagInfo = getTagInfo(node);
		
		if(tagInfo != null)
		{
			return tagInfo.getAttributes();
		}
		
		return NO_ATTRIBUTES;
	}
	
	/**
	 * Keeps functions whose parents value is null. The list is computed once from the static list,
	 * and the same array instance is returned afterwards, so a caller that modifies it changes
	 * what every later caller sees.
	 */
	public static FunctionInfo[] getUnParentedFunctions()
	{
		if(unParentedFunctions == null)
		{
			List parentlessFunctions = new ArrayList();
			
			for(int i=0; i < FunctionInfos.FUNCTIONS.length; i++)
			{
				if(FunctionInfos.FUNCTIONS[i].getParents() == null)
				{
					parentlessFunctions.add(FunctionInfos.FUNCTIONS[i]);
				}
			}
			
			unParentedFunctions = (FunctionInfo[]) parentlessFunctions.toArray(new FunctionInfo[0]);
		}
		
		return unParentedFunctions;
	}
	
	/**
	 * Same caching as getUnParentedFunctions, for tags that have no parent tag.
	 */
	public static TagInfo[] getUnParentedTags()
	{
		if(unParentedTags == null)
		{
			List parentlessTags = new ArrayList();
			
			for(int i=0; i < TagInfos.TAGS.length; i++)
			{
				if(TagInfos.TAGS[i].getParentTag() == null)
				{
					parentlessTags.add(TagInfos.TAGS[i]);
				}
			}
			
			unParentedTags = (TagInfo[]) parentlessTags.toArray(new TagInfo[0]);
		}
		
		return unParentedTags;
	}
	
	/**
	 * Root, expression, expression block, parameters and isif statement nodes always yield null.
	 * Every other node is looked up by the kind of its main token, so a kind with no registered
	 * info also gives null.
	 */
	public static Info getNodeInfo(SimpleNode node)
	{
		// node ids without info of their own
		if(node == null || node.id == ISML2ASTTreeConstants.JJTISML || ISML2ASTTreeConstants.JJTEXPRESSION == node.id || ISML2ASTTreeConstants.JJTEXPRESSIONBLOCK == node.id || ISML2ASTTreeConstants.JJTPARAMETERS == node.id || ISML2ASTTreeConstants.JJTISIFSTATEMENT == node.id)
		{
			return null;
		}
		
		return NODE_INFO[node.getMainToken().kind];
	}
	
	/**
	 * Returns the shared operator array itself, not a copy.
	 */
	public static OperatorInfo[] getOperators()
	{
		return OperatorInfos.OPERATORS;
	}
}
