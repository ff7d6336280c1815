/*
 * Stand-in for JFace's old org.eclipse.jface.util.Assert, which JFace no longer has (Eclipse 4.27) but
 * GEF/Draw2d 3.2.100 still call (ToolEntry, ActionRegistry, ZoomManager, GraphicalViewerImpl,
 * RulerComposite, PaletteViewerProvider, ...). Written from those calls: it hands each check to
 * org.eclipse.core.runtime.Assert, which has the same checks.
 */
package org.eclipse.jface.util;

public final class Assert {

	private Assert() {
	}

	public static boolean isTrue(boolean expression) {
		return org.eclipse.core.runtime.Assert.isTrue(expression);
	}

	public static boolean isTrue(boolean expression, String message) {
		return org.eclipse.core.runtime.Assert.isTrue(expression, message);
	}

	public static void isNotNull(Object object) {
		org.eclipse.core.runtime.Assert.isNotNull(object);
	}

	public static void isNotNull(Object object, String message) {
		org.eclipse.core.runtime.Assert.isNotNull(object, message);
	}
}
