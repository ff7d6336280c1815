/*
 * Workbench adapter for pipeline nodes that are always leaves: hasChildren is false and
 * getChildren returns one shared empty array.
 */
package com.dralelor.studio.core.pipeline.node;

public class NonChildrenCartridgePipelineNodeWorkbenchAdapter extends CartridgePipelineNodeWorkbenchAdapter {
	
	private static Object[] EMPTY_CHILDREN = new Object[0];

	final public boolean hasChildren(Object e) {
		return false;
	}

	public final Object[] getChildren(Object o) {
		return EMPTY_CHILDREN;
	}
}
