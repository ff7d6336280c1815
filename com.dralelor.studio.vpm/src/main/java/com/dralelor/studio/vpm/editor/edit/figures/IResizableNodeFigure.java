/*
 * Marker interface declaring no methods, so implementing it only adds a type tag.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

public interface IResizableNodeFigure {

}
