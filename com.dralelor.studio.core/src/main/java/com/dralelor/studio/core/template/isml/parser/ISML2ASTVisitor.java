/*
 * Declares one visit method per syntax tree node class, plus a fallback that takes the base
 * SimpleNode, so code walking an ISML tree can handle each node type separately. Each method takes
 * a node and a caller-supplied data object and returns an Object, which lets a traversal carry
 * state or a result through the walk. ISMLASTVisitor implements every method.
 */
package com.dralelor.studio.core.template.isml.parser;

/**
 * Java picks an overload by the argument's compile-time type, so a node held as a SimpleNode
 * reference reaches visit(SimpleNode, Object) even when its runtime class has its own overload.
 */
public interface ISML2ASTVisitor
{
  public Object visit(SimpleNode node, Object data);
  /**
   * The typed overloads follow the id order of ISML2ASTTreeConstants, from ISML to PathParameter,
   * skipping only id 1, "void". Adding a node id means adding an overload here and implementing it
   * in every class that implements this interface.
   */
  public Object visit(ASTISML node, Object data);
  public Object visit(ASTISLoop node, Object data);
  public Object visit(ASTISIF node, Object data);
  public Object visit(ASTText node, Object data);
  public Object visit(ASTComment node, Object data);
  public Object visit(ASTCommentText node, Object data);
  public Object visit(ASTOutExpression node, Object data);
  public Object visit(ASTServerSideScripting node, Object data);
  public Object visit(ASTBeanTag node, Object data);
  public Object visit(ASTServletTag node, Object data);
  public Object visit(ASTEJBTag node, Object data);
  public Object visit(ASTTagNode node, Object data);
  public Object visit(ASTCustomTagNode node, Object data);
  public Object visit(ASTISIFStatement node, Object data);
  public Object visit(ASTISElseStatement node, Object data);
  public Object visit(ASTISLoopNext node, Object data);
  public Object visit(ASTISLoopBreak node, Object data);
  public Object visit(ASTISLoopStatement node, Object data);
  public Object visit(ASTAttribute node, Object data);
  public Object visit(ASTAttributeName node, Object data);
  public Object visit(ASTAttributeValue node, Object data);
  public Object visit(ASTTemplateName node, Object data);
  public Object visit(ASTExpression node, Object data);
  public Object visit(ASTConditionalExpression node, Object data);
  public Object visit(ASTRelationalExpression node, Object data);
  public Object visit(ASTOperation node, Object data);
  public Object visit(ASTExpressionBlock node, Object data);
  public Object visit(ASTConstant node, Object data);
  public Object visit(ASTFunction node, Object data);
  public Object visit(ASTParameters node, Object data);
  public Object visit(ASTParameter node, Object data);
  public Object visit(ASTAction node, Object data);
  public Object visit(ASTServlet node, Object data);
  public Object visit(ASTPipelineName node, Object data);
  public Object visit(ASTObjectPath node, Object data);
  public Object visit(ASTVariable node, Object data);
  public Object visit(ASTPathParameter node, Object data);
}
