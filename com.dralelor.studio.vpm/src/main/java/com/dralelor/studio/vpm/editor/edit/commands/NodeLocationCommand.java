/*
 * Base command that records location backups of nodes and transitions before subclasses change
 * them, and restores them in reverse order on undo. Backups build up in one lazily created list
 * shared by every addOldLocation overload and by setBestOrientation. restoreOldLocations consumes
 * that list and clears it.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.pipeline.PipelineChildLocationBackup;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineChild;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A command which also backups the location of a {@link CartridgePipelineNode}.
 */
public class NodeLocationCommand extends PipelineEditorCommand
{
  private List oldLocations;

  /**
   * Create a command with given label.
   * 
   * @param label
   *            The label of the command.
   */
  public NodeLocationCommand(String label)
  {
    super(label);
  }

  /**
   * Backs the node up only when its orientation will actually change, so unchanged nodes add no
   * entries.
   */
  protected void setBestOrientation(CartridgePipelineNode node)
  {
    if (node != null)
    {
      int bestOrientation = PipelineNodeLayoutHelper.getBestOrientation(node);
      if (bestOrientation != node.getOrientation())
      {
        addOldLocation(node);
        node.setOrientation(bestOrientation);
      }
    }
  }

  protected void addOldLocation(CartridgePipelineNode node)
  {
    if (node != null)
    {
      getOldLocations().add(new PipelineChildLocationBackup(node));
    }
  }

  protected void addOldLocation(CartridgePipelineTransition transition)
  {
    if (transition != null)
    {
      getOldLocations().add(new PipelineChildLocationBackup(transition));
    }
  }

  private List getOldLocations()
  {
    if (oldLocations == null)
    {
      oldLocations = new ArrayList();
    }
    return oldLocations;
  }

  /**
   * Accepts a mixed list: ready backups are stored as they are, nodes and transitions are wrapped
   * in new backups, and any other element or a null list is ignored.
   */
  protected void addOldLocation(List input)
  {
    if (input != null)
    {
      if (oldLocations == null)
      {
        oldLocations = new ArrayList();
      }
      Iterator iter = input.iterator();
      while (iter.hasNext())
      {
        Object obj = iter.next();
        if (obj instanceof PipelineChildLocationBackup)
        {
          oldLocations.add(obj);
        }
        else if (obj instanceof CartridgePipelineNode)
        {
          addOldLocation((CartridgePipelineNode)obj);
        }
        else if (obj instanceof CartridgePipelineTransition)
        {
          addOldLocation((CartridgePipelineTransition)obj);
        }
      }
    }
  }

  /**
   * Restores the backed up locations in reverse order and clears the backups
   */
  protected void restoreOldLocations()
  {
    if (oldLocations != null && !oldLocations.isEmpty())
    {
      // Reverse order makes the earliest backup of a child win. For example, a node backed up at
      // A, moved to B and backed up again at B is restored to B and then to A, so it ends at A.
      for (int i = oldLocations.size() - 1; i >= 0; i--)
      {
        PipelineChildLocationBackup backup = (PipelineChildLocationBackup)oldLocations.get(i);
        CartridgePipelineChild backupedChild = backup.getBackupedPipelineChild();
        if (backupedChild != null)
        {
          backup.applyLocationBackup(backupedChild);
        }
      }
      // Cleared so that a second restore does nothing until new backups are added.
      oldLocations = null;
    }
  }
}
