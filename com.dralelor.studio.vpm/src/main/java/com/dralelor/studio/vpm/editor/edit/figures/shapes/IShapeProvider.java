package com.dralelor.studio.vpm.editor.edit.figures.shapes;

/**
 * Common interface for shape providers
 */
public interface IShapeProvider {

}
