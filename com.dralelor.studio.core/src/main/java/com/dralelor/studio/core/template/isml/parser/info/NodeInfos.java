/*
 * Maps each parser AST node class to a NodeInfo that holds a localized display name and
 * description, so other code can label a syntax-tree node from its runtime class alone. The table
 * is built once, in a static initializer, when the class is first used. Every name and description
 * is read through Messages at that point, and after that getNodeInfo only reads the table. Lookup
 * is by exact Class key. A class with no entry, including any subclass of a listed node type,
 * makes getNodeInfo throw IllegalArgumentException rather than return null, so every node type
 * that callers may pass needs its own put here.
 */
package com.dralelor.studio.core.template.isml.parser.info;

import com.dralelor.studio.core.template.isml.parser.ASTAction;
import com.dralelor.studio.core.template.isml.parser.ASTAttribute;
import com.dralelor.studio.core.template.isml.parser.ASTAttributeExpression;
import com.dralelor.studio.core.template.isml.parser.ASTAttributeName;
import com.dralelor.studio.core.template.isml.parser.ASTAttributeValue;
import com.dralelor.studio.core.template.isml.parser.ASTBeanTag;
import com.dralelor.studio.core.template.isml.parser.ASTComment;
import com.dralelor.studio.core.template.isml.parser.ASTCommentText;
import com.dralelor.studio.core.template.isml.parser.ASTConditionalExpression;
import com.dralelor.studio.core.template.isml.parser.ASTConstant;
import com.dralelor.studio.core.template.isml.parser.ASTCustomTagNode;
import com.dralelor.studio.core.template.isml.parser.ASTEJBTag;
import com.dralelor.studio.core.template.isml.parser.ASTExpression;
import com.dralelor.studio.core.template.isml.parser.ASTExpressionBlock;
import com.dralelor.studio.core.template.isml.parser.ASTFunction;
import com.dralelor.studio.core.template.isml.parser.ASTISElseStatement;
import com.dralelor.studio.core.template.isml.parser.ASTISIF;
import com.dralelor.studio.core.template.isml.parser.ASTISIFStatement;
import com.dralelor.studio.core.template.isml.parser.ASTISLoop;
import com.dralelor.studio.core.template.isml.parser.ASTISLoopBreak;
import com.dralelor.studio.core.template.isml.parser.ASTISLoopNext;
import com.dralelor.studio.core.template.isml.parser.ASTISLoopStatement;
import com.dralelor.studio.core.template.isml.parser.ASTISML;
import com.dralelor.studio.core.template.isml.parser.ASTObjectPath;
import com.dralelor.studio.core.template.isml.parser.ASTObjectPathAttribute;
import com.dralelor.studio.core.template.isml.parser.ASTOperation;
import com.dralelor.studio.core.template.isml.parser.ASTOutExpression;
import com.dralelor.studio.core.template.isml.parser.ASTParameter;
import com.dralelor.studio.core.template.isml.parser.ASTParameters;
import com.dralelor.studio.core.template.isml.parser.ASTPathParameter;
import com.dralelor.studio.core.template.isml.parser.ASTPipelineName;
import com.dralelor.studio.core.template.isml.parser.ASTRelationalExpression;
import com.dralelor.studio.core.template.isml.parser.ASTServerSideScripting;
import com.dralelor.studio.core.template.isml.parser.ASTServlet;
import com.dralelor.studio.core.template.isml.parser.ASTServletTag;
import com.dralelor.studio.core.template.isml.parser.ASTTagNode;
import com.dralelor.studio.core.template.isml.parser.ASTTemplateName;
import com.dralelor.studio.core.template.isml.parser.ASTText;
import com.dralelor.studio.core.template.isml.parser.ASTVariable;

import java.util.HashMap;
import java.util.Map;

/**
 * Node information.
 */
public class NodeInfos {

    /**
     * Keys are Class objects for AST node types and values are NodeInfo instances. The map is
     * raw-typed, so getNodeInfo casts each value to Info. It is private and written only in the
     * static block below, so its contents are fixed once class initialization completes. Each
     * lookup hands back the same stored NodeInfo instance, not a new one.
     */
    private static Map INFOS = new HashMap();
    static {
        // Each entry pairs a "NodeInfos.<X>Name" key with a description key in the same family.
        // Messages.getString runs while the class initializes, so every message key is resolved
        // once, when NodeInfos is first used, and not on each getNodeInfo call. Because put
        // replaces the value for an existing key, registering the same class twice would keep only
        // the later NodeInfo. Each of the 39 classes below appears exactly once.
        INFOS.put(ASTAction.class, new NodeInfo(Messages.getString("NodeInfos.ActionName"), Messages.getString("NodeInfos.ActionDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTAttribute.class, new NodeInfo(Messages.getString("NodeInfos.AttributeName"), Messages.getString("NodeInfos.AttributeDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTBeanTag.class, new NodeInfo(Messages.getString("NodeInfos.BeanName"), Messages.getString("NodeInfos.BeanDescrption"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTComment.class, new NodeInfo(Messages.getString("NodeInfos.CommentName"), Messages.getString("NodeInfos.CommentDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTCommentText.class, new NodeInfo(Messages.getString("NodeInfos.CommentTextName"), Messages.getString("NodeInfos.CommentTextDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTConditionalExpression.class, new NodeInfo(Messages.getString("NodeInfos.CondExprName"), Messages.getString("NodeInfos.CondExprDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTConstant.class, new NodeInfo(Messages.getString("NodeInfos.ConstantName"), Messages.getString("NodeInfos.ConstantDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTEJBTag.class, new NodeInfo(Messages.getString("NodeInfos.EJBName"), Messages.getString("NodeInfos.EJBDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTExpression.class, new NodeInfo(Messages.getString("NodeInfos.ExpressionName"), Messages.getString("NodeInfos.ExpressionDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTExpressionBlock.class, new NodeInfo(Messages.getString("NodeInfos.ExprBlockName"), Messages.getString("NodeInfos.ExprBlockDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTFunction.class, new NodeInfo(Messages.getString("NodeInfos.FunctionName"), Messages.getString("NodeInfos.FunctionDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTISElseStatement.class, new NodeInfo(Messages.getString("NodeInfos.ELSEName"), Messages.getString("NodeInfos.ELSEDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        // ASTISIF and ASTISIFStatement are distinct classes, so each needs its own entry: the IF
        // key family labels the first and the IFBlock family the second. The same holds for
        // ASTISLoop and ASTISLoopStatement just below. A node of either class can only be labelled
        // if its own class is registered.
        INFOS.put(ASTISIF.class, new NodeInfo(Messages.getString("NodeInfos.IFName"), Messages.getString("NodeInfos.IFDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTISIFStatement.class, new NodeInfo(Messages.getString("NodeInfos.IFBlockName"), Messages.getString("NodeInfos.IFBlockDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTISLoop.class, new NodeInfo(Messages.getString("NodeInfos.LoopName"), Messages.getString("NodeInfos.LoopDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTISLoopStatement.class, new NodeInfo(Messages.getString("NodeInfos.LoopStatementName"), Messages.getString("NodeInfos.LoopStatementDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTISML.class, new NodeInfo(Messages.getString("NodeInfos.ISMLName"), Messages.getString("NodeInfos.ISMLDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTObjectPath.class, new NodeInfo(Messages.getString("NodeInfos.ObjectPathName"), Messages.getString("NodeInfos.ObjectPathDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTOperation.class, new NodeInfo(Messages.getString("NodeInfos.OperationName"), Messages.getString("NodeInfos.OperationDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTOutExpression.class, new NodeInfo(Messages.getString("NodeInfos.OUTExpressionName"), Messages.getString("NodeInfos.OUTExpressionDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTPathParameter.class, new NodeInfo(Messages.getString("NodeInfos.PathParameterName"), Messages.getString("NodeInfos.PathParameterDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTRelationalExpression.class, new NodeInfo(Messages.getString("NodeInfos.RelExpressionName"), Messages.getString("NodeInfos.RelExpressionDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTServerSideScripting.class, new NodeInfo(Messages.getString("NodeInfos.SSSName"), Messages.getString("NodeInfos.SSSDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTServletTag.class, new NodeInfo(Messages.getString("NodeInfos.SevletName"), Messages.getString("NodeInfos.ServletDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        // ASTTagNode and ASTCustomTagNode, registered further down, are keyed separately. Even if
        // one of these classes extended the other, the exact-class lookup would never fall back
        // from the subclass entry to the superclass entry, so both puts are needed.
        INFOS.put(ASTTagNode.class, new NodeInfo(Messages.getString("NodeInfos.TagName"), Messages.getString("NodeInfos.TagDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTText.class, new NodeInfo(Messages.getString("NodeInfos.TextName"), Messages.getString("NodeInfos.TextDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTVariable.class, new NodeInfo(Messages.getString("NodeInfos.VariableName"), Messages.getString("NodeInfos.VariableDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        // The order of the put calls does not affect lookup, because each key is distinct and
        // HashMap retrieval ignores insertion order. New node types can therefore be appended
        // here, as long as the class is not already registered above.
        INFOS.put(ASTAttributeExpression.class, new NodeInfo(Messages.getString("NodeInfos.AttributeExprName"), Messages.getString("NodeInfos.AttributeExprDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTPipelineName.class, new NodeInfo(Messages.getString("NodeInfos.PipelineName"), Messages.getString("NodeInfos.PipelineDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTTemplateName.class, new NodeInfo(Messages.getString("NodeInfos.TemplateName"), Messages.getString("NodeInfos.TemplateDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTObjectPathAttribute.class, new NodeInfo(Messages.getString("NodeInfos.ObjectPathAttributeName"), Messages.getString("NodeInfos.ObjectPathAttributeDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTParameters.class, new NodeInfo(Messages.getString("NodeInfos.ParametersName"), Messages.getString("NodeInfos.ParametersDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTParameter.class, new NodeInfo(Messages.getString("NodeInfos.ParemeterName"), Messages.getString("NodeInfos.ParameterDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTServlet.class, new NodeInfo(Messages.getString("NodeInfos.ServletName"), Messages.getString("NodeInfos.ServletDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTAttributeName.class, new NodeInfo(Messages.getString("NodeInfos.AttributeNameName"), Messages.getString("NodeInfos.AttributeNameDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTAttributeValue.class, new NodeInfo(Messages.getString("NodeInfos.AttributeValueName"), Messages.getString("NodeInfos.AttributeValueDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTCustomTagNode.class, new NodeInfo(Messages.getString("NodeInfos.CustomTagName"), Messages.getString("NodeInfos.CustomTagDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        // The loop control nodes are registered last. As with every entry, leaving one out would
        // make getNodeInfo throw for that node type instead of returning a label.
        INFOS.put(ASTISLoopBreak.class, new NodeInfo(Messages.getString("NodeInfos.LoopBreakName"), Messages.getString("NodeInfos.LoopBreakDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
        INFOS.put(ASTISLoopNext.class, new NodeInfo(Messages.getString("NodeInfos.LoopNextName"), Messages.getString("NodeInfos.LoopNextDescription"))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Gets the AST node information for the type.
     * @param nodeType the AST node type.
     * @return AST node information for that node type.
     * @throws IllegalArgumentException if provided node type is not known.
     */
    public static Info getNodeInfo(Class nodeType) {
        // HashMap.get compares Class keys by identity, because Class does not override equals. For
        // example, ASTText.class finds its entry, but the class of a subclass of ASTText finds
        // nothing. A class with the same name loaded by a different class loader also finds
        // nothing.
        Info info = (Info) INFOS.get(nodeType);
        // A null result covers two cases: an unregistered class, and a null argument, since the
        // map never receives a null key. Both cases end in the exception below.
        if (info != null) {
            return info;
        }
        // Throwing here means callers never receive null and need no null check on the result. The
        // string concatenation uses Class.toString, so the message reads, for example, "Unknown
        // ast node type class com.example.Foo", or ends in "null" when nodeType is null.
        throw new IllegalArgumentException("Unknown ast node type " + nodeType); //$NON-NLS-1$
    }
    
}
