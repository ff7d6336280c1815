/*
 * Base for pipelet problems tied to one AST node. The constructor copies what it needs from the
 * node: a "type:start:length" string, the Java model type kept as the root's "_javaModelType"
 * property, the character range and the line number. Later calls use only these stored values.
 * They feed the marker attributes and the resolution context string that subclasses extend.
 * getResource prefers the resource of the Java type's compilation unit and falls back to the
 * pipelet's resource.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;

public abstract class CartridgePipeletASTNodeProblem extends CartridgePipeletProblem
{
    private String astNodeString = null;

    private IType javaModelType = null;

    private int startCharacter = 0;

    private int endCharacter = 0;
    
    private int lineNumber = 0;

    public CartridgePipeletASTNodeProblem(CartridgePipelet problemPipelet,
            int problemType, ASTNode node)
    {
        super(problemPipelet, problemType);

        // E.g. node type 41 at offset 120 with length 15 gives "41:120:15".
        this.astNodeString = new StringBuilder().append(node.getNodeType())
                .append(":").append(node.getStartPosition()).append(":")
                .append(node.getLength()).toString();

        // Null if the root has no such property; getResource then falls back to the pipelet's
        // resource.
        this.javaModelType = (IType) node.getRoot().getProperty(
                "_javaModelType");
        
        this.startCharacter = node.getStartPosition();
        // The end is exclusive, e.g. start 120 plus length 15 gives 135.
        this.endCharacter = this.startCharacter + node.getLength();
        
        ASTNode root = node.getRoot();
        // A line number is computed only for a compilation-unit root; otherwise it stays 0.
        if (root.getNodeType() == ASTNode.COMPILATION_UNIT) {
            lineNumber = ((CompilationUnit)root).lineNumber(startCharacter);
        }
    }

    public IResource getResource()
    {
        IType javaType = this.getJavaModelType();
        // Existence is checked before asking for the resource. A JavaModelException, a missing
        // resource or an inaccessible one all lead to the pipelet's resource.
        if (javaType != null && javaType.exists() && javaType.getCompilationUnit() != null && javaType.getCompilationUnit().exists()) {
            try {
                IResource resource = javaType.getCompilationUnit()
                        .getCorrespondingResource();
                if (resource != null && resource.isAccessible()) {
                    return resource;
                }
            } catch (JavaModelException jme) {
                BeehivePlugin.log(jme);
            }
        }
        return this.getPipelet().getResource();
    }

    public IType getJavaModelType()
    {
        return this.javaModelType;
    }

    public String getProblemResolutionContext()
    {
        // Uses the pipelet's resource path, not getResource, e.g. "<path>:::::41:120:15==|==".
        // Subclasses append their own data after the closing "==|==".
        String pipelet = this.getPipelet().getResource().getFullPath().toOSString();
        
        return new StringBuilder().append(pipelet)
                .append(":::::").append(this.astNodeString).append("==|==")
                .toString();
    }

    public int getEndCharacter() {
        return this.endCharacter;
    }

    public int getStartCharacter() {
        return this.startCharacter;
    }
    
    public String getMarkerID() {
        return "com.dralelor.studio.core.pipelet_problem";
    }
    
    public Map getAttributes() {
        // Copies the inherited attributes into a new map before adding the location, character
        // range and line number.
        Map map = new HashMap(super.getAttributes());

        map.put("location", "");
        map.put(IMarker.CHAR_START, new Integer(this.getStartCharacter()));
        map.put(IMarker.CHAR_END, new Integer(this.getEndCharacter()));
        map.put(IMarker.LINE_NUMBER, new Integer(lineNumber));

        return map;
    }
}
