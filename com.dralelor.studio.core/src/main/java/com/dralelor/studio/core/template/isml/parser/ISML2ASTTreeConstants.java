/*
 * Numbers each kind of syntax tree node the ISML parser can build and maps each number to a
 * readable node name. A node type's id equals its index in jjtNodeName, so JJTISML at 0 pairs with
 * "ISML" and JJTPATHPARAMETER at 37 pairs with "PathParameter".
 */
package com.dralelor.studio.core.template.isml.parser;

public interface ISML2ASTTreeConstants
{
  /**
   * Ids run without gaps from 0 to 37, so a new node type needs the next id and a matching name
   * appended to jjtNodeName.
   */
  int JJTISML = 0;
  /**
   * Id 1 is named "void" and, unlike every other id here, has no visit overload in
   * ISML2ASTVisitor.
   */
  int JJTVOID = 1;
  int JJTISLOOP = 2;
  int JJTISIF = 3;
  int JJTTEXT = 4;
  int JJTCOMMENT = 5;
  int JJTCOMMENTTEXT = 6;
  int JJTOUTEXPRESSION = 7;
  int JJTSERVERSIDESCRIPTING = 8;
  int JJTBEANTAG = 9;
  int JJTSERVLETTAG = 10;
  int JJTEJBTAG = 11;
  int JJTTAGNODE = 12;
  int JJTCUSTOMTAGNODE = 13;
  int JJTISIFSTATEMENT = 14;
  int JJTISELSESTATEMENT = 15;
  int JJTISLOOPNEXT = 16;
  int JJTISLOOPBREAK = 17;
  int JJTISLOOPSTATEMENT = 18;
  int JJTATTRIBUTE = 19;
  int JJTATTRIBUTENAME = 20;
  int JJTATTRIBUTEVALUE = 21;
  int JJTTEMPLATENAME = 22;
  int JJTEXPRESSION = 23;
  int JJTCONDITIONALEXPRESSION = 24;
  int JJTRELATIONALEXPRESSION = 25;
  int JJTOPERATION = 26;
  int JJTEXPRESSIONBLOCK = 27;
  int JJTCONSTANT = 28;
  int JJTFUNCTION = 29;
  int JJTPARAMETERS = 30;
  int JJTPARAMETER = 31;
  int JJTACTION = 32;
  int JJTSERVLET = 33;
  int JJTPIPELINENAME = 34;
  int JJTOBJECTPATH = 35;
  int JJTVARIABLE = 36;
  int JJTPATHPARAMETER = 37;

  /**
   * Holds 38 names in id order, and jjtNodeName[id] gives the name, so reordering either list
   * breaks the pairing.
   */
  String[] jjtNodeName = {
    "ISML",
    "void",
    "ISLoop",
    "ISIF",
    "Text",
    "Comment",
    "CommentText",
    "OutExpression",
    "ServerSideScripting",
    "BeanTag",
    "ServletTag",
    "EJBTag",
    "TagNode",
    "CustomTagNode",
    "ISIFStatement",
    "ISElseStatement",
    "ISLoopNext",
    "ISLoopBreak",
    "ISLoopStatement",
    "Attribute",
    "AttributeName",
    "AttributeValue",
    "TemplateName",
    "Expression",
    "ConditionalExpression",
    "RelationalExpression",
    "Operation",
    "ExpressionBlock",
    "Constant",
    "Function",
    "Parameters",
    "Parameter",
    "Action",
    "Servlet",
    "PipelineName",
    "ObjectPath",
    "Variable",
    "PathParameter",
  };
}
