/*
 * Collects, from the return statements of the visited code, the expressions that can supply a
 * pipelet's return code. Plain values go into one set and method calls into another for further
 * analysis. Each return's expression passes through handleExpression, which splits conditional
 * expressions into both branches and reduces qualified names to their last simple name. Anonymous
 * classes are not entered, so their returns are not counted. Read getResult and
 * getMethodInvocationsToBeAnalyzed before cleanUp, which sets both sets to null.
 */
package com.dralelor.studio.core.pipelet.analyze;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.ThisExpression;

public class PipeletReturnCodeVisitor extends PipeletASTVisitor
{
  /**
   * Both sets hold AST nodes, whose equality is by identity, so the same node is kept only once.
   */
  private Set methodInvocations = new HashSet();
  private Set returnCodeExpressions = new HashSet();

  public PipeletReturnCodeVisitor(PipeletAnalyzer analyzer)
  {
    super(analyzer);
  }

  public boolean visit(ReturnStatement node)
  {
    handleExpression(node.getExpression());

    // Returning false stops descent into the expression, so names or calls nested inside it are
    // not collected on their own.
    return false;
  }

  protected void handleExpression(Expression expression)
  {
    if (expression == null)
    {
      return;
    }

    if (expression instanceof SimpleName)
    {
      returnCodeExpressions.add(expression);
    }
    else if (expression instanceof QualifiedName)
    {
      // For a name such as Codes.NEXT only the final simple name NEXT is stored.
      returnCodeExpressions.add(((QualifiedName) expression).getName());
    }
    else if (expression instanceof MethodInvocation)
    {
      methodInvocations.add(expression);
    }
    else if (expression instanceof SuperMethodInvocation)
    {
      methodInvocations.add(expression);
    }
    else if ((expression instanceof FieldAccess) && (((FieldAccess) expression).getExpression() instanceof ThisExpression))
    {
      returnCodeExpressions.add(((FieldAccess) expression).getName());
    }
    else if (expression instanceof ConditionalExpression)
    {
      ConditionalExpression cExpression = (ConditionalExpression) expression;
      handleExpression(cExpression.getElseExpression());
      handleExpression(cExpression.getThenExpression());
    }
    else
    {
      // Anything else is stored whole, for example a literal, a parenthesized expression, or a
      // field access on something other than this.
      returnCodeExpressions.add(expression);
    }
  }

  public boolean visit(AnonymousClassDeclaration node)
  {
    return false;
  }

  public Object getResult()
  {
    return returnCodeExpressions;
  }

  /**
   * Returns a new list built from the set, so changing the list leaves the visitor's set
   * unchanged.
   */
  public List getMethodInvocationsToBeAnalyzed()
  {
    return new ArrayList(methodInvocations);
  }

  public void cleanUp()
  {
    methodInvocations = null;
    returnCodeExpressions = null;

    super.cleanUp();
  }
}
