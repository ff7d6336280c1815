/*
 * Parameter-list node whose info comes from the parent node's FunctionInfo. The list as a whole
 * reports the first declared parameter, and each child is matched to a declared parameter by its
 * parameter name.
 */
package com.dralelor.studio.core.template.isml.parser;

import com.dralelor.studio.core.template.isml.parser.info.FunctionInfo;
import com.dralelor.studio.core.template.isml.parser.info.Info;
import com.dralelor.studio.core.template.isml.parser.info.ParameterInfo;

public class ASTParameters extends SimpleNode {

    public ASTParameters(int id) {
        super(id);
    }

    public ASTParameters(ISML2AST p, int id) {
        super(p, id);
    }

    /** Accept the visitor. * */
    public Object jjtAccept(ISML2ASTVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
    
    public Info getInfo() {
    	// The cast assumes the parent's info, when present, is a FunctionInfo; with no declared
    	// parameters the inherited info is returned.
    	FunctionInfo funcInfo = (FunctionInfo) getParent().getInfo();
    	if (funcInfo != null) {
    		ParameterInfo[] parameterInfos = funcInfo.getParameters();
    		if (parameterInfos.length > 0) return parameterInfos[0];
    	}
        return super.getInfo();
    }
    
	protected Info getChildInfo(SimpleNode childNode) {
		// A child without a parameter name, or whose name matches no declared parameter, gets
		// null; names compare with equals, so case matters.
		Object paramName = childNode.getParamName();
		if (paramName != null) {
	    	FunctionInfo funcInfo = (FunctionInfo) getParent().getInfo();
	    	if (funcInfo != null) {
	    		ParameterInfo[] parameterInfos = funcInfo.getParameters();
	    		for (int i = 0; i < parameterInfos.length; i++) {
					if (paramName.equals(parameterInfos[i].getName())) {
						return parameterInfos[i];
					}
				}
	    	}
		}
		return null;
	}
}
