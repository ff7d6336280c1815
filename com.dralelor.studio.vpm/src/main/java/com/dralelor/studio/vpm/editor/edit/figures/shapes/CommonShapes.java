/*
 * Builds shape arrays that insert extra layers just before a base array's final layer, so that
 * final layer stays last.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Text;

import org.eclipse.draw2d.geometry.Rectangle;

public class CommonShapes {
	
	private static BeehiveShape TRANSACTION_SHAPE = new Text("T", Text.FONT_BOLD);
	
	static {
		TRANSACTION_SHAPE.setBounds(new Rectangle(18, 18, 15, 15));
	}
	
	/**
	 * Example: a base of 8 gives 9 slots; merged[8] gets base[7] and merged[7] becomes the shared
	 * T text. When false, it returns base itself, and an empty base throws.
	 */
	public static BeehiveShape[] getMergedShapes(BeehiveShape[] base, boolean transactional) {
		if (transactional) {
			BeehiveShape[] merged = new BeehiveShape[base.length + 1];
			System.arraycopy(base, 0, merged, 0, base.length);
			merged[merged.length - 1] = base[base.length - 1];
			merged[merged.length - 2] = TRANSACTION_SHAPE;
			return merged;
		}
		return base;
	}
	
	/**
	 * Example: with a base of 8 and 2 additional shapes, the additional shapes overwrite slot 7
	 * and base[7] moves to slot 9. A null or empty additional array returns base itself.
	 */
	public static BeehiveShape[] getMergedShapes(BeehiveShape[] base, BeehiveShape[] additional) {
		if (additional == null || additional.length == 0) {
			return base;
		}
		BeehiveShape[] merged = new BeehiveShape[base.length + additional.length];
		System.arraycopy(base, 0, merged, 0, base.length);
		System.arraycopy(additional, 0, merged, base.length - 1, additional.length);
		merged[merged.length - 1] = base[base.length - 1];
		return merged;
	}

}
