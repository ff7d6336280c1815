package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;

/**
 * This command could be used to paste a list of {@link CartridgePipelineNode} objects into a
 * pipeline. At the given location a free space is created and in this area all passed nodes are
 * placed by preserving the relative distances between these nodes as previously.
 */
public class PastePipelineNodeCommand extends NodeLocationCommand implements IPerformSelectionCommand
{
  /**
   * The location at which the new pipeline node should be placed.
   */
  private DPoint location = null;

  /**
   * The created nodes after operation execution.
   */
  private Map createdNodes = null;

  /**
   * The nodes which should be created, old ones.
   */
  private Set pipelineNodesSet = null;

  /**
   * The {@link CartridgePipeline} where the given nodes should be placed.
   */
  private CartridgePipeline pipeline = null;

  /**
   * Create a new command for creating a list of nodes in pipeline at certain location.
   * 
   * @param pipeline
   *            The pipeline where the nodes should be placed.
   * @param nodesToCreate
   *            An array of cartridge pipeline nodes.
   * @param location
   *            The location where the nodes should be placed. If null a default location
   *            [0,0] is used.
   */
  public PastePipelineNodeCommand(
    CartridgePipeline pipeline,
    CartridgePipelineNode[] nodesToCreate,
    DPoint location)
  {
    // The array length is read here, before the assertions below run.
    super(nodesToCreate.length > 1 ? "Paste Nodes" : "Paste Node");
    Assert.isNotNull(pipeline);
    Assert.isNotNull(nodesToCreate);

    this.pipeline = pipeline;
    // Duplicate entries in the array collapse into one node to paste.
    this.pipelineNodesSet = new HashSet(Arrays.asList(nodesToCreate));
    if (location == null)
    {
      this.location = new DPoint();
    }
    else
    {
      this.location = location;
    }
  }

  /**
   * Command can't be executed if the pipeline is read-only.
   */
  @Override
  public boolean canExecute()
  {
    return !pipeline.isReadOnly();
  }

  @Override
  protected void doExecute() throws CoreException
  {
    try
    {
      pipeline.startBeehiveElementChange();
      createdNodes = new HashMap();

      Set transitions = new HashSet();

      // Bounding box of the pasted nodes. For nodes at (100,50) and (160,90): min (100,50), max
      // (160,90), giving width 60 and height 40.
      int minx = Integer.MAX_VALUE;
      int miny = Integer.MAX_VALUE;

      int maxx = 0;
      int maxy = 0;

      Iterator _iter = pipelineNodesSet.iterator();
      while (_iter.hasNext())
      {
        CartridgePipelineNode node = (CartridgePipelineNode)_iter.next();
        DPoint location = node.getLocation();
        if (minx > location.getX())
        {
          minx = location.getX();
        }
        if (miny > location.getY())
        {
          miny = location.getY();
        }

        if (maxx < location.getX())
        {
          maxx = location.getX();
        }
        if (maxy < location.getY())
        {
          maxy = location.getY();
        }

        // A modifiable copy is needed because the in-transitions are appended to it.
        List _tmpList = BeehiveElement.toModificableList(node.getOutTransitions());
        _tmpList.addAll(BeehiveElement.toList(node.getInTransitions()));

        Iterator iter = _tmpList.iterator();
        while (iter.hasNext())
        {
          CartridgePipelineTransition transition = (CartridgePipelineTransition)iter.next();
          // Only transitions with both ends among the pasted nodes are copied; the rest are
          // dropped. The set holds each one once, although it is seen from both ends.
          if (pipelineNodesSet.contains(transition.getFromNode())
            && pipelineNodesSet.contains(transition.getToNode()))
          {
            transitions.add(transition);
          }
        }
      }
      // A free area the size of the bounding box is made at the target. Whatever it moves is
      // backed up for undo.
      addOldLocation(pipeline.createFreeArea(
        this.location.getX(),
        this.location.getY(),
        maxx - minx,
        maxy - miny));
      // Example: target (300,200) and min (100,50) give an offset of (200,150), so a node at
      // (160,90) lands at (360,240).
      int offsetx = this.location.getX() - minx;
      int offsety = this.location.getY() - miny;
      _iter = pipelineNodesSet.iterator();
      while (_iter.hasNext())
      {
        CartridgePipelineNode node = (CartridgePipelineNode)_iter.next();
        DNode configurationData = node.getDNode();
        // Copies are built from each node's DNode. The map pairs each original with its copy so
        // transitions can be rewired below.
        CartridgePipelineNode tmpNode = pipeline.createAndAddNode(configurationData);
        createdNodes.put(node, tmpNode);
        DPoint tmpLocation = new DPoint();
        tmpLocation.setX(node.getLocation().getX() + offsetx);
        tmpLocation.setY(node.getLocation().getY() + offsety);
        tmpNode.setLocation(tmpLocation);
      }
      _iter = transitions.iterator();
      while (_iter.hasNext())
      {
        CartridgePipelineTransition transition = (CartridgePipelineTransition)_iter.next();
        // Display and transaction-control data are taken from a clone of the original transition.
        DTransition dtransition = (DTransition)(Object)transition.getClonedDigitalObject();
        CartridgePipelineTransition newtransition = pipeline.createTransition(
          (CartridgePipelineNode)createdNodes.get(transition.getFromNode()),
          transition.getFromConnectorName(),
          (CartridgePipelineNode)createdNodes.get(transition.getToNode()),
          transition.getToConnectorName());
        newtransition.getDTransition().setDisplay(dtransition.getDisplay());
        newtransition.getDTransition().setTransactionControl(dtransition.getTransactionControl());
        // Bend points get the same offset as the nodes.
        newtransition.move(offsetx, offsety);
      }
    }
    finally
    {
      pipeline.finishBeehiveElementChange();
    }
  }

  @Override
  protected void doUndo() throws BeehiveCoreException
  {
    // If execute never ran, undo changes nothing.
    if (createdNodes != null)
    {
      pipeline.startBeehiveElementChange();
      try
      {
        Iterator _iter = createdNodes.values().iterator();
        while (_iter.hasNext())
        {
          CartridgePipelineNode pipelineNode = (CartridgePipelineNode)_iter.next();
          pipeline.removeNode(pipelineNode);
        }
        // Locations moved by createFreeArea are restored only after the copies are removed.
        restoreOldLocations();
      }
      finally
      {
        pipeline.finishBeehiveElementChange();
      }
    }
  }

  /**
   * Return the newly created nodes.
   */
  @Override
  public Set getBeehiveElementsToSelect()
  {
    if (createdNodes != null)
    {
      // A fresh set is built on every call.
      return new HashSet(createdNodes.values());
    }
    else
    {
      // The shared immutable empty set is returned until execute has run.
      return Collections.EMPTY_SET;
    }
  }

}
