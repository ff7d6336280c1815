/*
 * Walks ISML AST nodes and collects references to pipelines, templates and static files as
 * TemplateReference objects. Each reference is bound to a static resolver that looks the target up
 * in the registry of the template owning the node. A status bitmask given at construction selects
 * which of the three kinds are recorded. Pipeline and template names come from evaluating their
 * expression, or else from the enclosing attribute's string value; static file paths are read from
 * the content tokens that follow a function call. getReferencedElement narrows this down to the
 * single reference at a given node.
 */
package com.dralelor.studio.core.template.isml.analyze;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.pipeline.CartridgePipelineRegistry;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.staticfile.CartridgeStaticFile;
import com.dralelor.studio.core.staticfile.CartridgeStaticFileRegistry;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.core.template.CartridgeTemplateRegistry;
import com.dralelor.studio.core.template.isml.parser.ASTAttribute;
import com.dralelor.studio.core.template.isml.parser.ASTExpression;
import com.dralelor.studio.core.template.isml.parser.ASTFunction;
import com.dralelor.studio.core.template.isml.parser.ASTPipelineName;
import com.dralelor.studio.core.template.isml.parser.ASTTemplateName;
import com.dralelor.studio.core.template.isml.parser.ASTText;
import com.dralelor.studio.core.template.isml.parser.ISMLASTVisitor;
import com.dralelor.studio.core.template.isml.parser.SimpleNode;
import com.dralelor.studio.core.template.isml.parser.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * Detector for ISML template references
 */
public class ISMLTemplateReferencesDetector extends ISMLASTVisitor
{
	public static final int DETECT_REFERENCED_PIPELINES = 1;
	public static final int DETECT_REFERENCED_TEMPLATES = 2;
	public static final int DETECT_REFERENCED_STATIC_FILES = 4;
	public static final int DO_NOT_RESOLVE = 8;
	/**
	 * The flags are bits meant to be ORed into the status; DETECT_ALL_REFERENCED is 1|2|4 = 7.
	 */
	public static final int DETECT_ALL_REFERENCED = DETECT_REFERENCED_PIPELINES|DETECT_REFERENCED_TEMPLATES|DETECT_REFERENCED_STATIC_FILES;
	
	final BeehiveElementSearchContext searchContext;
	private final int status;
	
	/**
	 * Shared by all visits of this detector; getReferencedElement clears it before each lookup, so
	 * after such a call it holds only that lookup's references.
	 */
	private List referencedElements = new ArrayList(); // elements of type TemplateReference
	private EvaluationASTVisitor evaluationASTVisitor = null;

	public TemplateReference[] getReferencedElements()
	{
		// Returns a new array, so callers cannot change the list through it.
		return (TemplateReference[]) referencedElements.toArray(new TemplateReference[0]);
	}

	public ISMLTemplateReferencesDetector(BeehiveElementSearchContext searchContext, int status)
	{
		super();
		this.searchContext = searchContext;
		this.status = status;
		this.evaluationASTVisitor = new EvaluationASTVisitor(null, 0);
	}
	
	/**
	 * Looks first for a pipeline name, then a template name, then a function node. As a last
	 * resort, for a text node, it takes the previous sibling, which may be a function call whose
	 * static file path lies in this text. The found node is visited on its own, and the first
	 * reference collected wins.
	 */
	public TemplateReference getReferencedElement(SimpleNode templateNode)
	{
		if(templateNode != null)
		{
			// find the reference
			SimpleNode referenceNode = templateNode.findNodeInHierarchy(ASTPipelineName.class);
			if(referenceNode == null)
			{
				referenceNode = templateNode.findNodeInHierarchy(ASTTemplateName.class);
				if(referenceNode == null)
				{
					referenceNode = templateNode.findNodeInHierarchy(ASTFunction.class);
					
					if(referenceNode == null && templateNode instanceof ASTText)
					{
						int index = templateNode.getChildIndex();
						// Index 0 has no previous sibling, so a text that is the first child gets
						// no fallback.
						if(index > 0)
						{
							referenceNode = (SimpleNode) templateNode.getParent().jjtGetChild(index - 1);
						}

					}
				}
				
			}
			
			if (referenceNode != null)
			{
				referencedElements.clear();
				referenceNode.jjtAccept(this, null);
				if (!referencedElements.isEmpty())
				{
					TemplateReference tr = (TemplateReference) referencedElements.get(0);
					if(!(templateNode instanceof ASTText))
						return tr;
					else
					{
						// in case this is text then check if this is really a reference
						if(tr.getASTNode() == templateNode)
						{
							return tr;
						}						
					}
				}
			}
		}
		
		return null;
	}


	public Object visit(ASTPipelineName astNode, Object o)
	{
		// Bit test: e.g. status 6 gives 6 & 1 = 0, so pipeline names are skipped.
		if((status & DETECT_REFERENCED_PIPELINES) != 0)
		{
			String pipelineName = null;
			
			// try to evaluate expressions
			SimpleNode expression = astNode.getFirstChildOfType(ASTExpression.class);
			// An expression child is evaluated to a string. A null result, or no expression at
			// all, falls back to the parent attribute's string value; with neither, no reference
			// is added.
			if (expression != null)
				 pipelineName = evaluationASTVisitor.getStringExpressionValue(expression, null);
			
			// use whole text if there is no expression evaluation
			if(pipelineName == null && (astNode.getParent() instanceof ASTAttribute))
			{
				pipelineName = ((ASTAttribute ) astNode.getParent()).getAttributeStringValue(); 
			}
	
			// we have a name
			if(pipelineName != null)
			{
				referencedElements.add(new TemplateReference(this, astNode, pipelineName, PIPELINE_RESOLVER, 0, astNode.getLength()));
			}
		}

		return null;
	}

	public Object visit(ASTTemplateName astNode, Object o)
	{
		if((status & DETECT_REFERENCED_TEMPLATES) != 0)
		{
			// unlike the pipeline name, the template name expression is looked up among the grandchildren
			
			String templateName = null;
			
			// try to evaluate expressions
			SimpleNode expression = astNode.getFirstGrandChildOfType(ASTExpression.class);
			// Same fallback as for pipeline names: the attribute's string value is used when
			// evaluation gives null.
			if (expression != null)
				 templateName = evaluationASTVisitor.getStringExpressionValue(expression, null);
			
			// use whole text if there is no expression evaluation
			if(templateName == null && (astNode.getParent() instanceof ASTAttribute))
			{
				templateName = ((ASTAttribute ) astNode.getParent()).getAttributeStringValue(); 
			}
	
			// we have a name
			if(templateName != null)
			{
				referencedElements.add(new TemplateReference(this, astNode, templateName, TEMPLATE_RESOLVER, 0, astNode.getLength()));
			}
		}

		return null;
	}
	
	public Object visit(ASTFunction astNode, Object data)
	{
		// Only functions whose first token is of kind F9 are scanned, and only when static files
		// are requested.
		if(astNode.getFirstToken().kind == F9 && (status & DETECT_REFERENCED_STATIC_FILES) != 0)
		{
			Token lastToken = astNode.getLastToken();
			if(lastToken.next != null)
			{
				// The path must start right after the token that closes the expression.
				if(lastToken.next.kind == EXP_STOP)
				{
					// collect the file path from the string tokens following the call
					lastToken = lastToken.next.next;
					StringBuffer filePath = new StringBuffer();
					// Collects consecutive content tokens that begin with a letter or digit or are
					// exactly a slash, dot or underscore. For example, images, /, logo, ., gif
					// gives images/logo.gif, and a space or quote token ends the path.
					while(lastToken != null && 
							(lastToken.kind == CONTENT &&
							 (Character.isLetterOrDigit(lastToken.image.charAt(0)) || "/".equals(lastToken.image) | ".".equals(lastToken.image) | "_".equals(lastToken.image))))
					{
						filePath.append(lastToken.image);
						lastToken = lastToken.next;
					}
					
					// An empty path adds nothing. Otherwise the reference is attached to the node
					// enclosing the first token after the path, which getReferencedElement then
					// compares with the text node it was asked about.
					if(filePath.toString().length() > 0)
						referencedElements.add(new TemplateReference(this, astNode.getISML().getEnclosingNode(lastToken.offset), filePath.toString(), STATICFILE_RESOLVER, 0, filePath.toString().length()));
				}
			}
		}
				
		// visit the children as well
		return super.visit(astNode, data);
	}


	/**
	 * The three resolvers keep no state and are shared by all detectors; each returns null when
	 * the template has no registry of its kind.
	 */
	private static TemplateReference.ITemplateReferenceResolver PIPELINE_RESOLVER = new TemplateReference.ITemplateReferenceResolver()
	{
		public BeehiveElement resolve(TemplateReference templateReference)
		{
			CartridgePipelineRegistry cartridgePipelineRegistry;
			cartridgePipelineRegistry = CartridgePipelineRegistry.getCartridgePipelineRegistry(templateReference.getASTNode().getISML().getTemplate());

			if (cartridgePipelineRegistry != null)
			{
				// A pipeline reference resolves to a start node, looked up by the referenced name
				// within the reference's search context.
				return cartridgePipelineRegistry.getCartridgePipelineStartNodeByPipelineRef(templateReference.getName(), templateReference.getSearchContext());
			}

			return null;
		}

		public Class getElementClass()
		{
			// Tells callers which element type this resolver yields.
			return CartridgePipelineStartNode.class;
		}

	};

	private static TemplateReference.ITemplateReferenceResolver TEMPLATE_RESOLVER = new TemplateReference.ITemplateReferenceResolver()
	{
		public BeehiveElement resolve(TemplateReference templateReference)
		{
			// Template names, and static file paths below, are looked up the same way in their own
			// registries.
			CartridgeTemplateRegistry cartridgeTemplateRegistry = CartridgeTemplateRegistry.getCartridgeTemplateRegistry(templateReference.getASTNode().getISML().getTemplate());			
			if (cartridgeTemplateRegistry != null)
			{
				return cartridgeTemplateRegistry.getCartridgeTemplateByTemplateRef(templateReference.getName(), templateReference.getSearchContext());
			}

			return null;
		}

		public Class getElementClass()
		{
			return CartridgeTemplate.class;
		}
	};
	
	private static TemplateReference.ITemplateReferenceResolver STATICFILE_RESOLVER = new TemplateReference.ITemplateReferenceResolver()
	{
		public BeehiveElement resolve(TemplateReference templateReference)
		{
			CartridgeStaticFileRegistry cartridgeStaticFileRegistry;
			cartridgeStaticFileRegistry = CartridgeStaticFileRegistry.getCartridgeStaticFileRegistry(templateReference.getASTNode().getISML().getTemplate());

			if (cartridgeStaticFileRegistry != null)
				return cartridgeStaticFileRegistry.getCartridgeStaticFileByPath(templateReference.getName(), templateReference.getSearchContext());

			return null;
		}

		public Class getElementClass()
		{
			return CartridgeStaticFile.class;
		}

	};
}
