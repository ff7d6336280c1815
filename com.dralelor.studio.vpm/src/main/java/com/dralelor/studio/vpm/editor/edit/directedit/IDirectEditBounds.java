/*
 * Lets an edit part or figure supply its own direct-edit rectangle.
 */
package com.dralelor.studio.vpm.editor.edit.directedit;

import org.eclipse.draw2d.geometry.Rectangle;

public interface IDirectEditBounds
{
	Rectangle getDirectEditBounds();
}
