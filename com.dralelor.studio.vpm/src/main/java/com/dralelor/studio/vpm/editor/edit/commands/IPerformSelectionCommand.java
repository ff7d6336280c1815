package com.dralelor.studio.vpm.editor.edit.commands;

import java.util.Set;

/**
 * This interface indicates that the Command should perform a selection of an element After
 * execution of the command the selection should be performed.
 */
public interface IPerformSelectionCommand
{
  /**
   * Returns the elements which should be selected after command execution have been performed.
   * 
   * @return The elements which should be selected.
   */
  public Set getBeehiveElementsToSelect();
}
