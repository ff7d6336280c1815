package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.IProgressReporter;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Follows only invocations of methods declared in the pipelet's own type hierarchy (the pipelet
 * type and its super types). Calls into other classes are not analyzed.
 */
public abstract class PipeletHierarchyAnalyzer extends PipeletAnalyzer {

	public PipeletHierarchyAnalyzer(CartridgePipelet pipelet, IProgressReporter progressReporter) {
		super(pipelet, progressReporter);
	}

	/**
	 * Super method invocations always stay in the hierarchy. Other invocations are ignored when
	 * the declaring type of the invoked method is not part of the pipelet hierarchy.
	 */
	protected boolean isToIgnoreMethodInvocation(ASTNode invocationNode) {
		if (super.isToIgnoreMethodInvocation(invocationNode)) {
			return true;
		}

		if (invocationNode instanceof MethodInvocation) {
			IMethodBinding methodBinding = ((MethodInvocation)invocationNode).resolveMethodBinding();
			IJavaElement declaringType = methodBinding.getDeclaringClass().getJavaElement();
			return !(declaringType instanceof IType) || !isInPipeletHierarchy((IType)declaringType);
		}

		return false;
	}
}
