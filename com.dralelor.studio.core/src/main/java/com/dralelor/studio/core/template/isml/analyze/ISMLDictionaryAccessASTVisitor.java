package com.dralelor.studio.core.template.isml.analyze;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.tools.StringTools;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryAccessSet;
import com.dralelor.studio.core.dictionary.DictionaryReadAccess;
import com.dralelor.studio.core.dictionary.DictionaryWriteAccess;
import com.dralelor.studio.core.dictionary.ObjectPathVariable;
import com.dralelor.studio.core.template.isml.parser.ASTAttribute;
import com.dralelor.studio.core.template.isml.parser.ASTISLoop;
import com.dralelor.studio.core.template.isml.parser.ASTISLoopStatement;
import com.dralelor.studio.core.template.isml.parser.ASTISML;
import com.dralelor.studio.core.template.isml.parser.ASTObjectPath;
import com.dralelor.studio.core.template.isml.parser.ASTTagNode;
import com.dralelor.studio.core.template.isml.parser.ISMLASTVisitor;
import com.dralelor.studio.core.template.isml.parser.SimpleNode;

import java.util.Stack;

import org.eclipse.jdt.core.JavaModelException;

/**
 * The AST visitor used to detect dictionary accesses, i.e. dictionary variables
 * that are read or written by a template.
 */
public class ISMLDictionaryAccessASTVisitor extends ISMLASTVisitor
{
	/**
	 * One LoopEntry per enclosing loop being visited, created lazily on the first loop; the
	 * finally block in visit(ASTISLoop) keeps pushes and pops balanced.
	 */
	private Stack loops;
	/**
	 * Counts nested includes currently being visited; includeTemplate refuses to go deeper than
	 * 10, which also ends a template that includes itself.
	 */
	private int includeDepth = 0;
	private EvaluationASTVisitor evaluationASTVisitor = null;

	/**
	 * Only loop statement children are visited here, not the loop's other children.
	 */
	public Object visit(ASTISLoop node, Object data)
	{
		// go and see what loop we are running
		ASTAttribute itemAtt = node.getAttribute(ATT_ALIAS);
		String item = itemAtt != null ? itemAtt.getAttributeStringValue() : null;
		
		// trace the loop iterator
		DictionaryReadAccess loopAccess = null;
		ASTAttribute iteratorAtt = node.getAttribute(ATT_ITERATOR);
		// The iterator is the object path below the attribute. A missing iterator attribute, or one
		// without an object path, records no loop access, so the entry's access stays null.
		if(iteratorAtt != null)
		{
			SimpleNode iteratorPath = iteratorAtt.getFirstChildOfType(ASTObjectPath.class);
			String iterator = iteratorPath != null ? iteratorPath.getText() : null;
			if(StringTools.hasContent(iterator))
			{
				loopAccess = new DictionaryReadAccess(node.getISML().getTemplate(), iterator.trim(), item, "java.util.Iterator", false);
				((DictionaryAccessSet)data).add(loopAccess);
			}
		}
		
		// push the loop
		if(loops == null)
			loops = new Stack();
		loops.push(new LoopEntry(item, loopAccess));
		((DictionaryAccessSet)data).pushLoop(loopAccess);

		try
		{
			// visit all the loop statements
			SimpleNode[] loopStatements = node.getChildrenOfType(ASTISLoopStatement.class);
			for (int i = 0; i < loopStatements.length; i++)
				loopStatements[i].jjtAccept(this, data);

			return data;
		}
		
		// pop the loop
		finally
		{
			// Pops even when a child visit throws; popLoopAccess is only called for entries that
			// carried an iterator access.
			LoopEntry entry = (LoopEntry)loops.pop();
			if(entry.access != null)
				((DictionaryAccessSet)data).popLoopAccess();
		}
	}

	public Object visit(ASTObjectPath node, Object data)
	{
		String path = node.getText();
		// The "~~~" property is set while this node is processed and cleared afterwards, so a
		// re-entrant visit of the same node adds nothing during that time.
		DictionaryAccessSet dictAccesses = ((DictionaryAccessSet)data);

		// double visit issue
		if(StringTools.hasContent(path) && node.getProperty("~~~") == null)
		{
			// flag
			node.setProperty("~~~", "");
			
			// variable type ... use the variable ref for that
			String variableType = null;

			// get the var and its type
			ObjectPathVariable var = node.getObjectPathVariable();
			// Without a resolved variable, the type comes from the nearest node up the parent
			// chain with a non-null type; "Collection" maps to java.util.Iterator, and unknown or
			// missing types fall back to java.lang.Object.
			if(var == null)
			{
				// Grab the suggested context type from the AST meta data
				String pathType = null;
				SimpleNode p = node;
				while(p != null)
				{
					String tmp = p.getType();
					if(tmp != null)
					{
						pathType = tmp;
						break;
					}
					p = p.getParent();
				}
				
				// default type
				variableType = "java.lang.Object";
				
				// get the proper type
				if("Collection".equals(pathType))
					variableType = "java.util.Iterator";
				else if("String".equals(pathType))
					variableType = "java.lang.String";
				else if("double".equals(pathType))
					variableType = "java.lang.Double";
				else if("boolean".equals(pathType))
					variableType = "java.lang.Boolean";
			}
			else
			{
				// get the type name
				try
				{
					variableType = var.getTypeName();
				}
				catch(JavaModelException e)
				{
					// On failure the type stays null and the read access is still recorded with
					// that null type.
					BeehivePlugin.log(e);
				}
			}

			// store the var
			dictAccesses.add(new DictionaryReadAccess(node.getISML().getTemplate(), path.trim(), null, variableType, false));

			// flag
			node.setProperty("~~~", null);
		}

		// return the data object for the conditional to propagate it
		return data;
	}

	/**
	 * One tag kind records a write access for its attribute value, another follows the include;
	 * every tag still continues to its children through super.visit.
	 */
	public Object visit(ASTTagNode node, Object data)
	{
		// get what kind of tag we have...
		if(ISSET == node.getFirstToken().kind)
		{
			// get out if we do not have attributes 
			ASTAttribute att = node.getAttribute(ATT_NAME);
			if(att != null && att.getAttributeStringValue() != null)
				((DictionaryAccessSet)data).add(new DictionaryWriteAccess(node.getISML().getTemplate(), att.getAttributeStringValue(), null, "java.lang.Object", false));
		}
		// handle include of isml's
		else if(ISINCLUDE == node.getFirstToken().kind)
		{
			IResolver resolver = getResolver(node);
			if(resolver != null)
			{
				Object path = getEvaluator().getAttributeValue(node, ATT_TEMPLATE, null);
				if(path != null)
					includeTemplate(resolver, path, data);
			}
		}
		
		return super.visit(node, data);
	}

	/**
	 * Returns null when the resolver, path or template is missing or the depth limit is reached.
	 * Depth is checked before incrementing, so at most 10 nested levels are visited.
	 */
	protected Object includeTemplate(IResolver resolver, Object path, Object data)
	{
		if(resolver != null && path != null)
		{
			ASTISML included = resolver.getTemplateAST(path.toString());
			if(included != null && includeDepth < 10)
			{
				try
				{
					includeDepth++;
					return included.jjtAccept(this, data);
				}
				finally
				{
					includeDepth--;
				}
			}
		}
		
		return null;
	}
	
	protected IResolver getResolver(SimpleNode node)
	{
		return node.getISML().getResolver();
	}

	/**
	 * Created once on first use and reused for every include.
	 */
	protected EvaluationASTVisitor getEvaluator()
	{
		if(evaluationASTVisitor == null)
			evaluationASTVisitor = new EvaluationASTVisitor(null, 0);
		return evaluationASTVisitor;
	}

	/**
	 * alias holds the loop's item attribute value and may be null.
	 */
	class LoopEntry
	{
		String alias;
		DictionaryAccess access;

		LoopEntry(String alias, DictionaryAccess access)
		{
			this.alias = alias;
			this.access = access;
		}
	}

}
