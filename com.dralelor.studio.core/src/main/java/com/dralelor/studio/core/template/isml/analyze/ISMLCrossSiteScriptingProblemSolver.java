/*
 * Fixes an unescaped ISML expression by rewriting its source text in one of three ways, picked
 * from the option messages: wrapping it in an isprint tag, or wrapping its inner expression in a
 * stringToHtml or stringToXml call. The inherited solveProblem() finds the document. The override
 * of solveProblem(IDocument) then finds the problem's AST node and swaps that node's text span for
 * the rewritten text.
 */
package com.dralelor.studio.core.template.isml.analyze;

import com.dralelor.studio.core.template.isml.parser.ASTExpression;
import com.dralelor.studio.core.template.isml.parser.SimpleNode;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Solves cross site scripting problems in ISML templates
 */
public class ISMLCrossSiteScriptingProblemSolver extends ISMLProblemSolver {

	/* (non-Javadoc)
	 * @see com.dralelor.studio.core.template.isml.analyze.ISMLProblemSolver#solveProblem()
	 */
	public void solveProblem() throws InvocationTargetException, CoreException
	{
		// The base class finds the document, from an open editor or a file buffer, and calls back
		// solveProblem(IDocument).
		super.solveProblem();
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver#getOptionMessages()
	 */
	public String[] getOptionMessages()
	{
		return new String[] {
				"Replace with <isPrint> statement",
				"Encode expression result as html using stringToHtml()",
				"Encode expression result as html using stringToXml()", };
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.core.template.isml.analyze.ISMLProblemSolver#solveProblem(org.eclipse.jface.text.IDocument)
	 */
	@Override
	protected void solveProblem(IDocument document) throws CoreException, BadLocationException
	{
		SimpleNode astNode = getASTNode(null);
		
		// The node's offset and length mark the span that is replaced; getASTNode throws when no
		// node matches, so the document is then left as it was.
		document.replace(astNode.getOffset(), astNode.getLength(), getReplacementContent(astNode));
	}

	/**
	 * The branches follow the order of getOptionMessages. Any other option returns the node text
	 * unchanged, so the replace is a no-op. For option 1, an expression child with text "
	 * user.Name " gives #stringToHtml(user.Name)#.
	 */
	protected String getReplacementContent(SimpleNode astNode)
	{
		// if isprint
		if(getOption() == 0)
		{
			return new StringBuilder("<isprint value=\"").append(astNode.getText()).append("\">").toString();
		}
				
		// if stringToHtml
		else if(1 == getOption())
		{
			// The node must have an expression child; its text is trimmed so that surrounding
			// blanks do not end up inside the call.
			SimpleNode expression = astNode.getFirstChildOfType(ASTExpression.class);
			return new StringBuilder("#stringToHtml(").append(expression.getText().trim()).append(")#").toString();
		}
			
		// if stringToXML
		else if(2 == getOption())
		{
			SimpleNode expression = astNode.getFirstChildOfType(ASTExpression.class);
			return new StringBuilder("#stringToXml(").append(expression.getText().trim()).append(")#").toString();
		}
			
		return astNode.getText();
	}

}
