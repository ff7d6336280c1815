/*
 * An empty class with no fields or methods, so it adds no behaviour.
 */
package com.dralelor.studio.vpm.editor;

public class PipelineEditorPaletteCustomizer
{
}
