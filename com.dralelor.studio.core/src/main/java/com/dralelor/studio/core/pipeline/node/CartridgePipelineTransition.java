package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;
import com.dralelor.beehive.core.rapi.pipeline.DTransitionDesc;
import com.dralelor.beehive.core.rapi.pipeline.DTransitionDisplay;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveDigitalObjectElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.ILocation;
import com.dralelor.studio.core.pipeline.CartridgePipeline;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Represents a transition in a cartridge pipeline. A transition connects two nodes in the pipeline where the source is a
 * node's out connector and the target is a node's in connector. Also groups a list of transition bend points. A bend
 * point leads the sequence of segments from the source to the target where the first segment is connected to the
 * transition's source and the last to the transition's target.
 * @see com.dralelor.studio.core.pipeline.node.TransitionBendPoint
 */
@SuppressWarnings("unchecked")
public class CartridgePipelineTransition extends CartridgePipelineChild implements ConnectionAnchorPositionConstants, ILocation
{

    /**
     * change.getName() is compared against these strings in isFromNodeChange, isToNodeChange and
     * the getOld...NodeId helpers. They must equal the names under which the digital object
     * reports its to/from id changes, or those helpers never match.
     */
    private static final String NAME_DO_CHANGE_TO_ID = "getToId";
    private static final String NAME_DO_CHANGE_FROM_ID = "getFromId";

    /**
     * Ids used for element change events. A node reconnect and a connector-only reconnect are
     * reported under different ids, so listeners can tell them apart.
     */
    public static final String EVENT_ID_RECONNECT_SOURCE_CONNECTOR = "reconnectSourceConnector";
    public static final String EVENT_ID_RECONNECT_SOURCE = "reconnectSource";
    public static final String EVENT_ID_RECONNECT_TARGET_CONNECTOR = "reconnectTargetConnector";
    public static final String EVENT_ID_RECONNECT_TARGET = "reconnectTarget";
    public static final String EVENT_ID_BENDPOINT = "bendPoint";
    public static final String EVENT_ID_TRANSACTION_CONTROL = "transactionControl";

    /**
     * the prefix for a new transition ID
     */
    protected static String TRANSITION_ID_PREFIX = "Transition";

    /**
     * Transition transaction control before is executed - none.
     */
    public static final String TRANSACTION_MODE_NONE = "";

    /**
     * Transition transaction control before is executed - begin.
     */
    public static final String TRANSACTION_MODE_BEGIN = "begin";

    /**
     * Transition transaction control before is executed - commit.
     */
    public static final String TRANSACTION_MODE_COMMIT = "commit";

    /**
     * Transition transaction control before is executed - rollback.
     */
    public static final String TRANSACTION_MODE_ROLL_BACK = "rollback";

    /**
     * Transition save transaction control before is executed - save point.
     */
    public static final String TRANSACTION_MODE_SAVE_POINT = "savepoint";

    /**
     * the cached transition bend points
     */
    private List transitionBendPoints = null;

    /**
     * Returns the class to be used between the "wrapped" description <-> to the model description interface
     */
    @Override
    protected Class getDescriptionClass()
    {
        return DTransitionDesc.class;
    }

    /**
     * Sets the digital object and resets the cached bend points.
     * @param target - the transition digital object.
     */
    @Override
    public void setDigitalObject(DObject target)
    {
        // The bend point cache wraps the previous object's display points. Clearing it makes the
        // next getTransitionBendPoints rebuild from the new object. The assert only runs with
        // assertions enabled; otherwise a non-DTransition fails later at the cast in
        // getDTransition.
        assert target instanceof DTransition;
        this.transitionBendPoints = null;
        super.setDigitalObject(target);
    }

    /**
     * Returns the digital object.
     * @return the digital object.
     */
    public DTransition getDTransition()
    {
        return (DTransition) this.getDescribable();
    }

    /**
     * Returns the source node of this transitions.
     * @return the source node of this transitions.
     */
    public CartridgePipelineNode getFromNode()
    {
        // Resolved by id through the parent pipeline on every call, so it follows setFromId at
        // once. The parent must be a CartridgePipeline.
        return ((CartridgePipeline) this.getParent()).getNodeByID(this.getFromNodeID());
    }

    /**
     * Returns the ID of the source node of this transition.
     * @return the ID of the source node of this transition.
     */
    public String getFromNodeID()
    {
        if (this.getDTransition() == null)
        {
            return null;
        }
        return this.getDTransition().getFromId();
    }

    /**
     * Returns the name of the source anchor of this transition.
     * @return the name of the source anchor of this transition.
     */
    public String getFromConnectorName()
    {
        if (this.getDTransition() == null)
        {
            return null;
        }

        // Returns null only when there is no digital object. A missing connector yields "", so
        // callers such as existsTransitionWithName can call equals on the result.
        String connectorName = this.getDTransition().getFromConnector();

        // the connector name could be null, in this case we return an empty string.
        return connectorName == null ? "" : connectorName;
    }

    /**
     * Return the target anchor.
     * @return the target anchor.
     */
    public ConnectionAnchorDescription getToConnector()
    {
        // An unknown connector name is logged and replaced by a fallback description rather than
        // returning null, so the transition can still be drawn. The fallback keeps the stored
        // connector name.
        ConnectionAnchorDescription cad = this.getToNode().getInConnectionAnchorDescription(this.getDTransition().getToConnector());
        if (cad == null)
        {
            BeehivePlugin.log("Invalid transition: no anchor description for '" + this.getDTransition().getToConnector() + "'");
            // create a fallback description to at least show the pointer
            cad = new ConnectionAnchorDescription(this.getDTransition().getToConnector(), CENTER, ConnectionAnchorDescription.CONNECTION_TYPE_TARGET, ConnectionAnchorDescription.NEEDS_TRANSITION_OPTIONAL);
        }
        return cad;
    }

    /**
     * Returns the source anchor.
     * @return the source anchor.
     */
    public ConnectionAnchorDescription getFromConnector()
    {
        // Same fallback as the target side; only the connection type differs (source here, target
        // there).
        ConnectionAnchorDescription cad = this.getFromNode().getOutConnectionAnchorDescription(this.getDTransition().getFromConnector());
        if (cad == null)
        {
            BeehivePlugin.log("Invalid transition: no anchor description for '" + this.getDTransition().getFromConnector() + "'");
            // create a fallback description to at least show the pointer
            cad = new ConnectionAnchorDescription(this.getDTransition().getFromConnector(), CENTER, ConnectionAnchorDescription.CONNECTION_TYPE_SOURCE, ConnectionAnchorDescription.NEEDS_TRANSITION_OPTIONAL);
        }
        return cad;
    }

    /**
     * Returns the locationray of the source connector.
     * @return the locationray of the source connector.
     */
    public LocationRay getFromLocationRay()
    {
        return this.getFromNode().getLocationRay(this.getFromConnector());
    }

    /**
     * Returns the target node of this transition.
     * @return the target node of this transition.
     */
    public CartridgePipelineNode getToNode()
    {
        return ((CartridgePipeline) this.getParent()).getNodeByID(this.getToNodeID());
    }

    /**
     * Returns the ID of the target node of this transition.
     * @return the ID of the target node of this transition.
     */
    public String getToNodeID()
    {
        // Null when there is no digital object; appendToStringDetails then prints "[no target]".
        if (this.getDTransition() == null)
        {
            return null;
        }
        return this.getDTransition().getToId();
    }

    /**
     * Returns the name of the target anchor of this transition.
     * @return the name of the target anchor of this transition.
     */
    public String getToConnectorName()
    {
        return this.getDTransition().getToConnector();
    }

    /**
     * Returns the locationray of the target connector.
     * @return the locationray of the target connector.
     */
    public LocationRay getToLocationRay()
    {
        return this.getToNode().getLocationRay(this.getToConnector());
    }

    /**
     * Returns true if this transition is the default transition (the one used when no named transition is
     * specified)<br>
     * A transition is the default transition iff the following conditions are met:
     * <ol>
     * <li>The 'from' node exists (is not <code>null</code>)</li>
     * <li>The from connector is not null and is the default from connector of the source node.</li>
     * </ol>
     * @return true if this transition is the default transition, otherwise false.
     */
    public boolean isDefaultSuccessor()
    {
        // Each check guards the next one. A missing object, an unresolved from node or an unset
        // connector all mean "not default" instead of a NullPointerException.
        if (this.getDTransition() == null)
        {
            return false;
        }
        if (this.getFromNode() == null)
        {
            return false;
        }
        if (this.getDTransition().getFromConnector() == null)
        {
            return false;
        }
        return this.getDTransition().getFromConnector().equals(this.getFromNode().getDefaultOutConnectorName());
    }

    /**
     * Return transaction control before this transition is executed.
     * @return transaction control.
     * @see #TRANSACTION_MODE_BEGIN
     * @see #TRANSACTION_MODE_COMMIT
     * @see #TRANSACTION_MODE_NONE
     * @see #TRANSACTION_MODE_ROLL_BACK
     * @see #TRANSACTION_MODE_SAVE_POINT
     */
    public String getTransactionControl()
    {
        // An unset value reads as "" (TRANSACTION_MODE_NONE), so callers never get null.
        return this.getDTransition().getTransactionControl() != null ? this.getDTransition().getTransactionControl() : "";
    }

    /**
     * Sets transaction control before this transition is executed.
     * @param transactionControl - transaction control.
     * @return if this method has changed the transaction control.
     */
    public boolean setTransactionControl(String transactionControl)
    {
        boolean objectChanges = false;
        String oldTransactionControl = this.getTransactionControl();

        // The old value is already normalized to "", so passing "" to a transition with nothing
        // stored is a no-op and fires no event.
        if (!oldTransactionControl.equals(transactionControl))
        {
            // Anything other than the four named modes is stored as null, meaning no transaction
            // control. This includes "", null and wrong-case text such as "Commit". The call still
            // counts as a change and fires the event.
            if (!(TRANSACTION_MODE_BEGIN.equals(transactionControl) || TRANSACTION_MODE_COMMIT.equals(transactionControl)
                            || TRANSACTION_MODE_ROLL_BACK.equals(transactionControl) || TRANSACTION_MODE_SAVE_POINT
                            .equals(transactionControl)))
            {
                transactionControl = null;
            }

            this.getDTransition().setTransactionControl(transactionControl);
            objectChanges = true;
            // The event carries the old, normalized value.
            this.fireElementChangeEvent(EVENT_ID_TRANSACTION_CONTROL, oldTransactionControl);
        }
        return objectChanges;
    }

    /**
     * Returns true if this transition is the default predecessor (the one used when no named transition is specified)<br>
     * A transition is the default predecessor iff the following conditions are met:
     * <ol>
     * <li>The 'to' node exists (is not <code>null</code>)</li>
     * <li>The to connector is not null and is the default in connector of the target node.</li>
     * </ol>
     * @return true if this transition is the default predecessor, otherwise false.
     */
    public boolean isDefaultPredecessor()
    {
        if (this.getDTransition() == null)
        {
            return false;
        }
        if (this.getToNode() == null)
        {
            return false;
        }
        if (this.getDTransition().getToConnector() == null)
        {
            return false;
        }

        return this.getDTransition().getToConnector().equals(this.getToNode().getDefaultInConnectorName());
    }

    /**
     * Returns the prefix for a new transition ID.
     * @return the prefix for a new transition ID.
     */
    public static String getIDPrefix()
    {
        return TRANSITION_ID_PREFIX;
    }

    /**
     * Returns the parent pipeline of this Transition element.
     * @return the parent pipeline of this Transition element.
     */
    public CartridgePipeline getCartridgePipeline()
    {
        return (CartridgePipeline) this.getParent();
    }

    /**
     * Returns the source anchor of this Transition element.
     * @return the source anchor of this Transition element.
     */
    public String getSourceAnchorName()
    {
        return this.getDTransition().getFromConnector();
    }

    /**
     * Returns the source pipeline node of this Transition element.
     * @return the source pipeline node of this Transition element.
     */
    public CartridgePipelineNode getSourcePipelineNode()
    {
        return this.getFromNode();
    }

    /**
     * Returns the target anchor of this Transition element.
     * @return the target anchor of this Transition element.
     */
    public String getTargetAnchorName()
    {
        return this.getDTransition().getToConnector();
    }

    /**
     * Returns the target pipeline node of this Transition element.
     * @return the target pipeline node of this Transition element.
     */
    public CartridgePipelineNode getTargetPipelineNode()
    {
        return this.getToNode();
    }

    /**
     * Returns the ID of this element.
     * @return the ID of this element.
     */
    public String getTransitionID()
    {
        return this.getDescribableID();
    }

    /**
     * Reconnects the source of this transition to the given node and connector.
     * @param sourceNode - the new source node.
     * @param sourceConnector - the new source connector name.
     */
    public void reconnectSourceTo(CartridgePipelineNode sourceNode, String sourceConnector)
    {
        // Both arguments are required. For a connector-only change, pass the current node, as the
        // property adapter does.
        if (sourceNode == null)
        {
            throw new IllegalArgumentException("Cannot reconnect source: node is null.");
        }
        if (sourceConnector == null)
        {
            throw new IllegalArgumentException("Cannot reconnect source: connector is null.");
        }

        // Captured before any setter runs. Once setFromId is called, getFromNode resolves to the
        // new node and the old one can no longer be reached.
        CartridgePipelineNode oldSourceNode = this.getFromNode();
        String oldSourceConnector = this.getDTransition().getFromConnector();

        boolean isChanged = false;

        // exactly one of these events is created.
        // A change of the source node includes a possible change of the source connector, so
        // then we do not need to create a special event.
        if (!sourceNode.equals(oldSourceNode))
        {
            isChanged = true;
            this.startBeehiveElementChange(EVENT_ID_RECONNECT_SOURCE, oldSourceNode);
        }
        else if (!sourceConnector.equals(oldSourceConnector))
        {
            isChanged = true;
            this.startBeehiveElementChange(EVENT_ID_RECONNECT_SOURCE_CONNECTOR, oldSourceConnector);
        }

        if (isChanged)
        {
            // The node and the connector can both be updated under the single change opened above.
            // finishBeehiveElementChange in finally closes it even if a setter or listener throws.
            try
            {
                if (!sourceNode.equals(oldSourceNode))
                {
                    // The id is set before the events fire, so listeners on both nodes already see
                    // the new source. The old node is notified only if it resolved.
                    this.getDTransition().setFromId(sourceNode.getDescribableID());
                    if (oldSourceNode != null)
                    {
                        oldSourceNode.fireElementChangeEvent("removeOutTransition", this);
                    }
                    sourceNode.fireElementChangeEvent("addOutTransition", this);
                }
                if (!sourceConnector.equals(oldSourceConnector))
                {
                    this.getDTransition().setFromConnector(sourceConnector);
                    sourceNode.fireElementChangeEvent("reconnectOutTransition", this);
                }
            }
            finally
            {
                this.finishBeehiveElementChange();
            }

        }
    }

    /**
     * Reconnects the target of this transition to the given node and connector.
     * @param targetNode - the new target node.
     * @param targetConnector - the new target connector name.
     */
    public void reconnectTargetTo(CartridgePipelineNode targetNode, String targetConnector)
    {
        if (targetNode == null)
        {
            throw new IllegalArgumentException("Cannot reconnect target: node is null.");
        }
        if (targetConnector == null)
        {
            throw new IllegalArgumentException("Cannot reconnect target: connector is null.");
        }

        // Captured before setToId for the same reason as on the source side.
        CartridgePipelineNode oldTargetNode = this.getToNode();
        String oldTargetConnector = this.getDTransition().getToConnector();

        boolean isChanged = false;

        // exactly one of these events is created.
        if (!targetNode.equals(oldTargetNode))
        {
            isChanged = true;
            this.startBeehiveElementChange(EVENT_ID_RECONNECT_TARGET, oldTargetNode);
        }
        else if (!targetConnector.equals(oldTargetConnector))
        {
            isChanged = true;
            this.startBeehiveElementChange(EVENT_ID_RECONNECT_TARGET_CONNECTOR, oldTargetConnector);
        }

        if (isChanged)
        {
            try
            {
                if (!targetNode.equals(oldTargetNode))
                {
                    this.getDTransition().setToId(targetNode.getDescribableID());
                    if (oldTargetNode != null)
                    {
                        oldTargetNode.fireElementChangeEvent(IBeehiveElementChangeEvent.CHANGE, "removeInTransition", this);
                    }
                    targetNode.fireElementChangeEvent(IBeehiveElementChangeEvent.CHANGE, "addInTransition", this);
                }
                if (!targetConnector.equals(oldTargetConnector))
                {
                    this.getDTransition().setToConnector(targetConnector);
                    targetNode.fireElementChangeEvent(IBeehiveElementChangeEvent.CHANGE, "reconnectInTransition", this);
                }
            }
            finally
            {
                this.finishBeehiveElementChange();
            }

        }
    }

    /**
     * Returns the transition bend points, creating them from the display points on first access.
     * @return the list of transition bend points.
     */
    public List getTransitionBendPoints()
    {
        // Built once per digital object and then cached. Every mutator edits this list and writes
        // it back with updateBendPointsDisplay, so list and display points must stay in step. A
        // missing display and zero points both give an empty, mutable list.
        if (this.transitionBendPoints == null)
        {
            if (this.getDTransition().getDisplay() == null || this.getDTransition().getDisplay().getDisplayPointsCount() == 0)
            {
                this.transitionBendPoints = new ArrayList();
            }
            else
            {
                this.transitionBendPoints = new ArrayList(this.getDTransition().getDisplay().getDisplayPointsCount());
                Enumeration en = this.getDTransition().getDisplay().getDisplayPoints();
                while (en.hasMoreElements())
                {
                    this.transitionBendPoints.add(new TransitionBendPoint(this, (DPoint) en.nextElement()));
                }
            }
        }
        return this.transitionBendPoints;
    }

    /**
     * Adds a transition bend point.
     * @param location - the location's point of the transition bend points
     * @param direction - the location's direction of the transition bend points
     * @param index - the index of the transition bend point that is added.
     */
    public void addTransitionBendPoint(DPoint location, int direction, int index)
    {
        // Fetched first so the index is checked against the cached list; index == size appends.
        // Without -ea the asserts are skipped and List.add itself throws on an out-of-range index.
        List bendPoints = this.getTransitionBendPoints();

        assert (location != null);
        assert (index >= 0 && index <= bendPoints.size());
        assert (location.getX() >= 0 && location.getY() >= 0);

        // create the new transition bend point in the transition
        bendPoints.add(index, new TransitionBendPoint(this, location, direction));

        // The order is list change, then write-back, then event, so listeners read display points
        // that match the list.
        this.updateBendPointsDisplay();

        // fire the change event
        this.fireElementChangeEvent(IBeehiveElementChangeEvent.NO_LABEL_CHANGE, EVENT_ID_BENDPOINT);
    }

    /**
     * Adds a transition bend point.
     * @param x - the x coordinate of the transition bend point
     * @param y - the y coordinate of the transition bend point
     * @param direction - the direction of the transition bend point
     * @param index - the index of the transition bend point that is added.
     */
    public void addTransitionBendPoint(int x, int y, int direction, int index)
    {
        List bendPoints = this.getTransitionBendPoints();

        assert (index >= 0 && index <= bendPoints.size());
        assert (x >= 0 && y >= 0);

        // create the new transition bend point in the transition
        bendPoints.add(index, new TransitionBendPoint(this, x, y, direction));

        this.updateBendPointsDisplay();

        // fire the change event
        this.fireElementChangeEvent(IBeehiveElementChangeEvent.NO_LABEL_CHANGE, EVENT_ID_BENDPOINT);
    }

    /**
     * Adds a list of transition bend point for the transition
     * @param bendpoints - the list of transion bend points to be added
     */
    public void addTransitionBendPoints(List bendpoints)
    {
        assert (bendpoints != null);

        // Appended at the end in the given order. Elements must be TransitionBendPoint, because
        // updateBendPointsDisplay casts each one.
        this.getTransitionBendPoints().addAll(bendpoints);

        this.updateBendPointsDisplay();

        // fire the change event
        this.fireElementChangeEvent(IBeehiveElementChangeEvent.NO_LABEL_CHANGE, EVENT_ID_BENDPOINT);
    }

    /**
     * Removes the transition bend point with the given index.
     * @param index - the index of the transition bend point to be removed.
     */
    public void removeTransitionBendPoint(int index)
    {
        List bendPoints = this.getTransitionBendPoints();

        // Here the index must be below size, unlike insertion where size is allowed.
        assert (index >= 0 && index < bendPoints.size());

        bendPoints.remove(index);

        this.updateBendPointsDisplay();

        // fire the change event
        this.fireElementChangeEvent(IBeehiveElementChangeEvent.NO_LABEL_CHANGE, EVENT_ID_BENDPOINT);
    }

    /**
     * Removes all transition bend points from this transition.
     */
    public void removeTransitionBendPoints()
    {
        this.getTransitionBendPoints().clear();

        this.updateBendPointsDisplay();

        // fire the change event
        this.fireElementChangeEvent(IBeehiveElementChangeEvent.NO_LABEL_CHANGE, EVENT_ID_BENDPOINT);
    }

    /**
     * Update the bend points display after the bend points changed.
     */
    protected void updateBendPointsDisplay()
    {
        // An empty list removes the display object instead of leaving an empty one. This matches
        // getTransitionBendPoints, which treats a null display and zero points alike.
        if (!this.getTransitionBendPoints().isEmpty())
        {
            if (this.getDTransition().getDisplay() == null)
            {
                this.getDTransition().setDisplay(new DTransitionDisplay());
            }
            // The display points are cleared and re-added from every bend point, so they mirror
            // the list exactly, including order.
            this.getDTransition().getDisplay().displayPoints.clear();
            for (Iterator i = this.getTransitionBendPoints().iterator(); i.hasNext();)
            {
                TransitionBendPoint bp = (TransitionBendPoint) i.next();
                this.getDTransition().getDisplay().addToDisplayPoints(bp.getPoint());
            }
        }
        else
        {
            this.getDTransition().setDisplay(null);
        }
    }

    /**
     * Deletes this transition from the model and saves the file (if not a working copy).
     * @return whether the transition could be deleted.
     * @throws CoreException on delete failure.
     */
    @Override
    public boolean delete() throws CoreException
    {
        // Removal and save run inside one pipeline change, closed in finally. A working copy is
        // not saved here. The method always returns true; failures surface as CoreException.
        this.getPipeline().startBeehiveElementChange();
        try
        {
            this.getPipeline().removeTransition(this);
            if (!this.getPipeline().isWorkingCopy())
            {
                this.getPipeline().save();
            }
        }
        finally
        {
            this.getPipeline().finishBeehiveElementChange();
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.ILocation#getLocationString()
     */
    @Override
    public String getLocationString()
    {
        // Shape of the result, e.g. name "T", nodes at "A" and "B", connectors next and in: "T [A
        // {next} -> B {in}".
        return this.getMetaData().getName() + " [" + this.getFromNode().getLocationString() + " {" + this.getFromConnectorName() + "} -> "
                        + this.getToNode().getLocationString() + " {" + this.getToConnectorName() + "}";
    }

    /**
     * Moves the transition by the given delta (position of the current model point + delta)
     * @param deltaX - the x delta part
     * @param deltaY - the y delta part
     */
    public void move(int deltaX, int deltaY)
    {
        // Every bend point shifts by the same delta, with one write-back and one event for the
        // whole move. With no bend points nothing changes and no event fires.
        List bendPoints = this.getTransitionBendPoints();

        if (!bendPoints.isEmpty())
        {
            for (int i = 0; i < bendPoints.size(); i++)
            {
                TransitionBendPoint bp = (TransitionBendPoint) bendPoints.get(i);
                bp.moveByDelta(deltaX, deltaY);
            }

            this.updateBendPointsDisplay();

            // fire one change event
            this.fireElementChangeEvent(IBeehiveElementChangeEvent.NO_LABEL_CHANGE, EVENT_ID_BENDPOINT);
        }
    }

    /**
     * Sets the bend point's location and direction absolute to the current point.
     * @param point - the bend point, that needs to be moved
     * @param location - the new location of the bend point
     * @param direction - new direction
     */
    public void setBendpointLocationAndDirection(TransitionBendPoint point, DPoint location, int direction)
    {
        // set the point's location and direction
        point.setLocationAndDirection(location.getX(), location.getY(), direction);

        // update the display of the bend points
        this.updateBendPointsDisplay();

        // create change event
        this.fireElementChangeEvent(IBeehiveElementChangeEvent.NO_LABEL_CHANGE, EVENT_ID_BENDPOINT);
    }

    /**
     * Moves a bend point by the given delta (position of the current point + delta)
     * @param point - the bend point, that needs to be moved
     * @param deltaX - the x delta part
     * @param deltaY - the y delta part
     */
    public void moveBendpoint(TransitionBendPoint point, int deltaX, int deltaY)
    {
        // move the point by the given delta
        point.moveByDelta(deltaX, deltaY);

        // update the display of the bend points
        this.updateBendPointsDisplay();

        // create change event
        this.fireElementChangeEvent(IBeehiveElementChangeEvent.NO_LABEL_CHANGE, EVENT_ID_BENDPOINT);
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.pipeline.node.CartridgePipelineChild#appendToStringDetails(java.lang.StringBuffer)
     */
    @Override
    protected void appendToStringDetails(StringBuffer buffer)
    {
        // Shape: "  A(error) --> B  ". The "next" from connector and the "in" to connector are
        // left out. A null connector prints as "(null)", because StringBuffer appends null as
        // "null".
        buffer.append("  ");
        if (this.getFromNodeID() != null)
        {
            buffer.append(this.getFromNodeID());
            String connector = this.getDTransition().getFromConnector();
            if (!"next".equals(connector))
            {
                buffer.append("(");
                buffer.append(connector);
                buffer.append(")");
            }
        }
        else
        {
            buffer.append("[no source]");
        }

        buffer.append(" --> ");
        if (this.getToNodeID() != null)
        {
            buffer.append(this.getToNodeID());
            String connector = this.getDTransition().getToConnector();
            if (!"in".equals(connector))
            {
                buffer.append("(");
                buffer.append(connector);
                buffer.append(")");
            }
        }
        else
        {
            buffer.append("[no target]");
        }

        buffer.append("  ");
    }

    /**
     * Determines if the change is a source id change.
     * @param change - the change event for the transition
     * @return true if the change is a source id change or false otherwise
     */
    public static boolean isFromNodeChange(BeehiveDigitalObjectElement.DigitalObjectPropertyChange change)
    {
        // True only for a from-id change whose value differs, e.g. null→"X" and "X"→null are true,
        // null→null is false. Both values are cast to String.
        if (NAME_DO_CHANGE_FROM_ID.equals(change.getName()))
        {
            String oldValue = (String) change.getOldValue();
            String newValue = (String) change.getNewValue();
            return oldValue == null ? newValue != null : !oldValue.equals(newValue);
        }
        return false;
    }

    /**
     * Determines if the change is a target id change.
     * @param change - the change event for transition.
     * @return true if the change is a target id change or false otherwise
     */
    public static boolean isToNodeChange(BeehiveDigitalObjectElement.DigitalObjectPropertyChange change)
    {
        if (NAME_DO_CHANGE_TO_ID.equals(change.getName()))
        {
            String oldValue = (String) change.getOldValue();
            String newValue = (String) change.getNewValue();
            return oldValue == null ? newValue != null : !oldValue.equals(newValue);
        }
        return false;
    }

    /**
     * Returns the old target id for the transition change.
     * @param change - the change event for the transition.
     * @return the old target id for the transition change.
     */
    public static String getOldToNodeId(BeehiveDigitalObjectElement.DigitalObjectPropertyChange change)
    {
        // Null both for other properties and for a to-id change that had no previous id.
        if (NAME_DO_CHANGE_TO_ID.equals(change.getName()))
        {
            return (String) change.getOldValue();
        }
        return null;
    }

    /**
     * Returns the old source id for the transition change.
     * @param change - the change event for the transition.
     * @return the old source id for the transition change.
     */
    public static String getOldFromNodeId(BeehiveDigitalObjectElement.DigitalObjectPropertyChange change)
    {
        if (NAME_DO_CHANGE_FROM_ID.equals(change.getName()))
        {
            return (String) change.getOldValue();
        }
        return null;
    }

    /**
     * Returns true if a connection contains valid anchors.
     * @return if a connection contains valid anchors.
     */
    public boolean isValidConnection()
    {
        // Valid only when both nodes resolve and each connector name is known to its node. A
        // missing from connector is looked up as "".
        if (this.getFromNode() == null || this.getToNode() == null)
        {
            return false;
        }

        return (this.getFromNode().getOutConnectionAnchorDescription(this.getFromConnectorName()) != null && this.getToNode()
                        .getInConnectionAnchorDescription(this.getToConnectorName()) != null);
    }

}
