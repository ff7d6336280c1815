/*
 * Walks an ISML syntax tree depth first and gives subclasses one hook, defaultVisit, that runs for
 * each node before its children. Every visit overload does the same three steps: call
 * defaultVisit, then, if visitChildren is set, pass this visitor and the same data object to
 * node.childrenAccept and return its result, otherwise return data unchanged. A subclass overrides
 * defaultVisit to act on all nodes alike, or overrides a single overload to treat one node type
 * differently, and calls setVisitChildren to stop or resume descent. The flag is one field shared
 * by all nodes, so a change made during a walk lasts until it is changed again.
 */
package com.dralelor.studio.core.template.isml.parser;

/**
 * Implements both constant interfaces, so subclasses can use token kinds, lexical states and node
 * ids without qualification.
 */
public class ISMLASTVisitor implements ISML2ASTVisitor, ISML2ASTConstants ,ISML2ASTTreeConstants
  {
  /**
   * Starts true, so a fresh visitor descends into all children. Each overload reads it only after
   * defaultVisit returns, so setting it inside defaultVisit already affects the node being
   * visited.
   */
  private boolean visitChildren = true; 
  /**
   * Empty hook that runs first for each node reaching an overload in this class, so without an
   * override the walk only traverses. It returns void and so cannot replace the data object that
   * is passed on to the children.
   */
  protected void defaultVisit (SimpleNode node, Object data)
    {
    }
  
  /**
   * Fallback for nodes passed as a plain SimpleNode; it follows the same steps as every typed
   * overload below.
   */
  public Object visit (SimpleNode node, Object data)
    {
    this.defaultVisit(node, data);
    // For example, if a subclass calls setVisitChildren(false) in defaultVisit while visiting an
    // ASTISIF, this test fails and that node's children are skipped. Later nodes are not descended
    // into either, until setVisitChildren(true) is called.
    if (this.visitChildren)
      {
      // The same data object goes down to every child, so children share whatever state it holds.
      // This method returns whatever childrenAccept yields.
      return node.childrenAccept(this, data);
      }
    // With descent switched off, the input data comes back unchanged, so the caller sees nothing
    // from this node's subtree.
    return data;
    }

  /**
   * Can be called before a walk or from within defaultVisit. The setting is not restored after a
   * subtree, so a subclass that turns descent off for one node must turn it back on itself.
   */
  public void setVisitChildren (boolean visit)
    {
    this.visitChildren = visit;
    }

  @Override
  public Object visit (ASTISML node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTISLoop node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTISIF node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTText node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTComment node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTOutExpression node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTServerSideScripting node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTBeanTag node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTServletTag node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTEJBTag node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTTagNode node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTISIFStatement node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTISElseStatement node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTISLoopStatement node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTAttribute node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTAction node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTExpression node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTConditionalExpression node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTRelationalExpression node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTOperation node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTExpressionBlock node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTConstant node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTFunction node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTVariable node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTPathParameter node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTObjectPath node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  /**
   * ASTObjectPathAttribute has no method in ISML2ASTVisitor, so this overload, like the next one,
   * is chosen only when the call is made through an ISMLASTVisitor reference with an argument
   * whose compile-time type is ASTObjectPathAttribute. A call through an ISML2ASTVisitor reference
   * cannot reach it.
   */
  public Object visit (ASTObjectPathAttribute node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  /**
   * Like the previous overload, this one for ASTAttributeExpression is reachable only through an
   * ISMLASTVisitor reference with an argument of that static type.
   */
  public Object visit (ASTAttributeExpression node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTTemplateName node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTPipelineName node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTParameters node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTParameter node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTServlet node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTAttributeName node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTAttributeValue node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTCustomTagNode node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  /**
   * The loop next, loop break and comment text overloads follow the same pattern, so any node type
   * a subclass leaves alone still gets defaultVisit and, if descent is on, has its children
   * visited.
   */
  @Override
  public Object visit (ASTISLoopNext node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTISLoopBreak node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }

  @Override
  public Object visit (ASTCommentText node, Object data)
    {
    this.defaultVisit(node, data);
    if (this.visitChildren)
      {
      return node.childrenAccept(this, data);
      }
    return data;
    }
  }
