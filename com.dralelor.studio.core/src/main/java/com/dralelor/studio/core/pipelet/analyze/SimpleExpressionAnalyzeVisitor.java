/*
 * Evaluates a Java expression tree to the string it would produce, as far as this can be worked
 * out statically, by collecting an ordered list of value parts. Literals add their text, and
 * string concatenation is walked operand by operand. Constant fields are resolved through the
 * analyzer's AST or the Java model, method calls are followed into their single return statement,
 * and other variables use values stored on the enclosing method declaration. A part that cannot be
 * worked out is recorded as UNRESOLVED_VALUE_PART, which the getters drop, turn into a star, or
 * use to judge exactness. Parts accumulate across visits until clearResolvedValue is called.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.BeehivePlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

public class SimpleExpressionAnalyzeVisitor extends ASTVisitor
{
  private List resolvedValueParts = new ArrayList();
  /**
   * A per-instance marker compared by identity, so a string part is never mistaken for it.
   */
  public Object UNRESOLVED_VALUE_PART = new Object();

  private boolean containsMethodParameter = false;
  private PipeletAnalyzer analyzer = null;

  public SimpleExpressionAnalyzeVisitor(PipeletAnalyzer analyzer)
  {
    this.analyzer = analyzer;
  }

  public boolean visit(StringLiteral node)
  {
    addValuePart(node.getLiteralValue());
    return false;
  }

  public boolean visit(CharacterLiteral node)
  {
    addValuePart(String.valueOf(node.charValue()));
    return false;
  }

  /**
   * The token is the literal's source text, so 0x10 is added as "0x10", not "16".
   */
  public boolean visit(NumberLiteral node)
  {
    addValuePart(node.getToken());
    return false;
  }

  public boolean visit(MethodInvocation node)
  {
      // When the analyzer finds no declaration for the call, nothing is added, not even an
      // unresolved part.
      resolveConstantReturningMethod(this.analyzer.getMethodDeclarationByMethodInvocation(node));

      return false;
  }

  public boolean visit(SuperMethodInvocation node)
  {
      resolveConstantReturningMethod(this.analyzer.getMethodDeclarationByMethodInvocation(node));

      return false;
  }

  /**
   * With exactly one return statement, that statement is visited by this visitor, so a method
   * returning "a" + B adds the same parts as that expression. With several returns, one unresolved
   * part is added; with none, nothing is added.
   */
  protected void resolveConstantReturningMethod(MethodDeclaration method)
  {
      if (method != null)
      {
          ReturnStatementFinder rsf = new ReturnStatementFinder();
          method.accept(rsf);
          if (rsf.returnStatements.size() == 1)
          {
              ASTNode rNode = (ASTNode) rsf.returnStatements.get(0);
              rNode.accept(this);
          }
          else if (rsf.returnStatements.size() > 1)
          {
              this.addValuePart();
          }
      }
  }

  private class ReturnStatementFinder extends ASTVisitor
  {
      List returnStatements = new ArrayList();

      public boolean visit(ReturnStatement node)
      {
          returnStatements.add(node);
          return false;
      }

  }

  public boolean visit(SuperFieldAccess node)
  {
    // The default visits the children, so the field's SimpleName is resolved by visit(SimpleName).
    return super.visit(node);
  }

  public boolean visit(InfixExpression node)
  {
    // Only string concatenation is descended into: "a" + X visits both operands in order and gives
    // the part "a" followed by X's parts. Any other operator adds nothing.
    if (node.getOperator() == InfixExpression.Operator.PLUS)
    {
      return true;
    }
    return false;
  }

  public boolean visit(SimpleName node)
  {
    IBinding binding = node.resolveBinding();
    if (binding == null)
    {
      // Unresolved bindings and names that are not variables, such as type or method names, add no
      // part.
      return false;
    }

    if (binding.getKind() == IBinding.VARIABLE)
    {
      IVariableBinding variableBinding = (IVariableBinding) binding;
      if (variableBinding.isField())
      {
        ITypeBinding declaringClass = variableBinding.getDeclaringClass();
        String fullyQualifiedName = analyzer.getTypeName(declaringClass);

        IJavaProject javaProject = analyzer.getPipelet().getJavaProject();
        try
        {
          // When the declaring type is not found in the pipelet's project, nothing is added; a
          // JavaModelException is logged and also adds nothing.
          IType type = javaProject.findType(fullyQualifiedName);
          if (type != null && type.exists())
          {
            // The analyzer's parsed AST of the declaring type is preferred, and the Java model's
            // field constant is used only when no AST is returned.
            CompilationUnit unit = analyzer.getASTCompilationUnit(type.getFullyQualifiedName());
            if (unit != null)
            {
              String fieldName = variableBinding.getName();

              ConstantFieldValueResolveVisitor cfrv = new ConstantFieldValueResolveVisitor(fieldName, analyzer);

              unit.accept(cfrv);

              if (cfrv.getResolvedValue() != null)
              {
                this.addValuePart(cfrv.getResolvedValue());
              }
              else
              {
                this.addValuePart();
              }
            }
            else
            {
              IField field = type.getField(variableBinding.getName());
              if (field.getConstant() != null)
              {
                this.addValuePart(field.getConstant().toString());
              }
              else
              {
                this.addValuePart();
              }
            }
          }
        }
        catch (JavaModelException e)
        {
          BeehivePlugin.log(e);
        }
      }
      else
      {
        // Any variable that is not a field, whether parameter or local, is looked up by name in
        // the map stored on its innermost enclosing method declaration. Only a hit sets
        // containsMethodParameter.
        String parameterName = variableBinding.getName();

        MethodDeclaration mDecl = this.getMethodDeclarationNode(node);
        if (mDecl != null)
        {
          Map parameterStringValues = (Map) mDecl.getProperty("_parameterStringValues_");
          if (parameterStringValues != null)
          {
            if (parameterStringValues.containsKey(parameterName))
            {
              this.containsMethodParameter = true;
              this.addValuePart(parameterStringValues.get(parameterName).toString());
            }
            else
            {
              this.addValuePart();
            }
          }
          else
          {
            this.addValuePart();
          }
        }
        else
        {
          this.addValuePart();
        }
      }
    }

    return false;
  }

  /**
   * Concatenates the resolved parts and drops unresolved ones: "a", unresolved, "b" gives "ab".
   */
  public String getResolvedValue()
  {
    StringBuffer value = new StringBuffer("");
    for (Iterator i = this.resolvedValueParts.iterator(); i.hasNext();)
    {
      Object object = i.next();
      if (object != UNRESOLVED_VALUE_PART)
      {
        value.append(object);
      }
    }
    return value.toString();
  }

  /**
   * Each run of unresolved parts becomes a single star, and no star is added after a part that
   * already ends in one: "a", unresolved, unresolved, "b" gives "a*b".
   */
  public String getResolvedValuePartIncludingStar()
  {
    StringBuffer value = new StringBuffer("");
    for (Iterator i = this.resolvedValueParts.iterator(); i.hasNext();)
    {
      Object object = i.next();
      if (object != UNRESOLVED_VALUE_PART)
      {
        value.append(object);
      }
      else
      {
        if (value.length() == 0 || (value.length() != 0 && '*' != value.charAt(value.length() - 1)))
          value.append('*');
      }
    }
    return value.toString();
  }

  public boolean isExact()
  {

    return !this.resolvedValueParts.contains(UNRESOLVED_VALUE_PART);
  }

  /**
   * Exact values count as starting with a constant. With one unresolved part, the result is true
   * only when that part is last: "a", unresolved gives true, and unresolved, "a" gives false. With
   * two or more unresolved parts, the result is true unless the first part is unresolved.
   */
  public boolean isStartingWithConstant()
  {
    if (this.isExact())
      return true;
    else
    {
      if (resolvedValueParts.indexOf(UNRESOLVED_VALUE_PART) == resolvedValueParts.lastIndexOf(UNRESOLVED_VALUE_PART))
      {
        if (resolvedValueParts.indexOf(UNRESOLVED_VALUE_PART) == resolvedValueParts.size() - 1)
        {
          return true;
        }
        return false;
      }
      return resolvedValueParts.indexOf(UNRESOLVED_VALUE_PART) != 0;
    }
  }

  /**
   * Walks up the parents and returns the innermost enclosing MethodDeclaration, or null once the
   * root is passed.
   */
  private MethodDeclaration getMethodDeclarationNode(ASTNode node)
  {
    if (node != null)
    {
      if (node.getNodeType() == ASTNode.METHOD_DECLARATION)
      {
        return (MethodDeclaration) node;
      }
      else
      {
        if (node.getParent() != null)
        {
          return getMethodDeclarationNode(node.getParent());
        }
      }
    }
    return null;
  }

  private void addValuePart(String string)
  {
    this.resolvedValueParts.add(string);
  }

  private void addValuePart()
  {
    this.resolvedValueParts.add(UNRESOLVED_VALUE_PART);
  }

  /**
   * Also resets the parameter flag, so the next expression starts from an empty state.
   */
  public void clearResolvedValue()
  {
    this.resolvedValueParts.clear();
    this.containsMethodParameter = false;
  }

  public boolean isContainsMethodParameter()
  {
    return this.containsMethodParameter;
  }

  public void cleanUp()
  {
  }

}
