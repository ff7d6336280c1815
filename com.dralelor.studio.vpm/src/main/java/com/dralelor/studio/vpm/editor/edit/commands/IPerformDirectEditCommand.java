package com.dralelor.studio.vpm.editor.edit.commands;

/**
 * This interface indicates that the command should perform a direct edit of an element. After
 * execution of the command the direct edit should be performed.
 */
public interface IPerformDirectEditCommand
{
  /**
   * Return the element on which the direct edit mode should should be performed.
   * 
   * @return The element which should be edited directly.
   */
  public Object getElementToEdit();
}
