package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DNodeDesc;
import com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay;
import com.dralelor.studio.core.common.BeehiveDigitalObjectElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementFilter;
import com.dralelor.studio.core.common.ILocation;
import com.dralelor.studio.core.common.search.ISearchName;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.view.LocalizedString;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 * Base type for pipeline nodes. It holds the node's display data (location, size, orientation) and
 * finds transitions, connectors and neighbouring nodes through the owning pipeline.
 */
abstract public class CartridgePipelineNode extends CartridgePipelineChild 
										    implements ISearchName, ILocation, IPipelineNode 
{

	private static final String NAME_DO_CHANGE_DISPLAY = "getDisplay";
	
	/**
	 * Flag parameter for <code>getReachableNodes(int)</code>.
	 * Indicates that the search for reachable nodes should follow jump connections in the pipeline.
	 */
	public static final int FOLLOW_JUMP = 1;

	/**
	 * Flag parameter for <code>getReachableNodes(int)</code>.
	 * Indicates that the search for reachable nodes should follow call connections in the pipeline.
	 */
	public static final int FOLLOW_CALL = 2;
	
	/**
	 * Flag parameter for <code>getReachableNodes(int)</code>.
	 */
	public static final int DO_NOT_FOLLOW_JUMP = 0;

	/**
	 * Flag parameter for <code>getReachableNodes(int)</code>.
	 */
	public static final int DO_NOT_FOLLOW_CALL = 0;


	/**
	 * Flag parameter for <code>getReachableNodes(int)</code>.
	 * Indicates that reachable end nodes in called sub pipelines (reachable by call() or jumpTo())
	 * shall not be included in the search result.
	 */
	public static final int IGNORE_ENDNODES_IN_SUB_PIPELINES 	= 4;

	public static final String DEFAULT_CONNECTOR_IN = "in";
	public static final String DEFAULT_CONNECTOR_OUT = "next";
	
	/**
	 * Flag for the event that is fired when the orientation of the <code>CartridgePipelineNode</code> has changed.
	 * @see CartridgePipelineNode#getOrientation()
	 */
	public static final String EVENT_ID_ORIENTATION = "orientation";

	/**
	 * Flag for the event that is fired when the size of the <code>CartridgePipelineNode</code> has changed.
	 * @see CartridgePipelineNode#getSize()
	 */
	public static final String EVENT_ID_SIZE = "size";

	/**
	 * Flag for the event that is fired when the location of the <code>CartridgePipelineNode</code> has changed.
	 * @see CartridgePipelineNode#getLocation()
	 */
	public static final String EVENT_ID_LOCATION = "location";

	/**
	 * Flag for the event that is fired when an in transition has been linked to a node.
	 */
	public static final String EVENT_ID_ADD_IN_TRANSITION= "addInTransition";

	/**
	 * Flag for the event that is fired when an in transition is removed from a node.
	 */
	public static final String EVENT_ID_REMOVE_IN_TRANSITION= "removeInTransition";

	/**
	 * Flag for the event that is fired when an in transition is reconnected from one node to another.
	 */
	public static final String EVENT_ID_RECONNECT_IN_TRANSITION= "reconnectInTransition";
	
	/**
	 * Flag for the event that is fired when an out transition has been linked to a node.
	 */
	public static final String EVENT_ID_ADD_OUT_TRANSITION= "addOutTransition";

	/**
	 * Flag for the event that is fired when an out transition is removed from a node.
	 */
	public static final String EVENT_ID_REMOVE_OUT_TRANSITION= "removeOutTransition";

	/**
	 * Flag for the event that is fired when an out transition is reconnected from one node to another.
	 */
	public static final String EVENT_ID_RECONNECT_OUT_TRANSITION= "reconnectOutTransition";



	/**
	 * Indicates horizontal orientation of text next to a node.
	 * @see #getOrientation()
	 */
	public static final int ORIENTATION_HORIZONTAL = 2;

	/**
	 * Indicates vertical orientation of text next to a node.
	 * @see #getOrientation()
	 */
	public static final int ORIENTATION_VERTICAL = 1;
	
	/**
	 * Only horizontal is stored as text. Vertical is stored as null, and any other stored string
	 * also reads as vertical.
	 */
	private static final String XML_ORIENTATION_HORIZONTAL = "horizontal";

	/**
	 * Empty node access array
	 */
	protected static final DictionaryAccess[] EMPTY_ACCESS_LIST = new DictionaryAccess[0];

    /**
     * Each filter assumes the elements are CartridgePipelineTransitions; anything else fails the
     * cast.
     */
    private static IBeehiveElementFilter DEFAULT_SUCCESSOR_TRANSITION_FILTER = new IBeehiveElementFilter()
    {
        public boolean accept( BeehiveElement element )
        {
            CartridgePipelineTransition transition = (CartridgePipelineTransition) element;
            return transition.isDefaultSuccessor();
        }
    };  

    private static IBeehiveElementFilter DEFAULT_PREDECESSOR_TRANSITION_FILTER = new IBeehiveElementFilter()
    {
        public boolean accept( BeehiveElement element )
        {
            CartridgePipelineTransition transition = (CartridgePipelineTransition) element;
            return transition.isDefaultPredecessor();
        }
    };  

	private static IBeehiveElementFilter NON_DEFAULT_SUCCESSOR_TRANSITION_FILTER = new IBeehiveElementFilter()
	{
		public boolean accept( BeehiveElement element )
		{
			CartridgePipelineTransition transition = (CartridgePipelineTransition) element;
			return !transition.isDefaultSuccessor();
		}
	};	  

	/**
     * Anchor description for the default out connector "next".
     */
    private static final ConnectionAnchorDescription NODE_NEXT_RECOMMENDED =
        new ConnectionAnchorDescription(DEFAULT_CONNECTOR_OUT, ConnectionAnchorDescription.SOUTH, ConnectionAnchorDescription.CONNECTION_TYPE_SOURCE, ConnectionAnchorDescription.NEEDS_TRANSITION_RECOMMENDED);
    
    private static final ConnectionAnchorDescription[] RECOMMENDED_NEXT_ARRAY = new ConnectionAnchorDescription[] {NODE_NEXT_RECOMMENDED};

	/**
	 * The digital object is expected to be of type DNode.
	 */
	public void setDigitalObject(DObject digitalObject) {
		
		// Rejects anything other than a DNode before touching it, so later casts to DNode hold.
		if (!(digitalObject instanceof DNode)) {
			throw new IllegalArgumentException(
				"DObject must be of type DNode!");
		}
		
		// A display is created before the object is handed to the superclass, so getNodeDisplay()
		// never returns null for a node set up here.
		if (((DNode)digitalObject).getDisplay() == null) {
			
			((DNode)digitalObject).setDisplay(new DNodeDisplay());
		}

		super.setDigitalObject(digitalObject);
	}	
		
	/**
	 * The CartridgePipelineNode implementation simply does nothing.
	 * Subclasses of CartridgePipelineNode that require any initial default values shall
	 * override this method accordingly.
	 */
	public void applyDefaults() 
	{
		// Intentionally empty.
		return;
	}

	
	public DNode getDNode() 
	{
		return (DNode) getDescribable();
	}

	/**
	 * @see com.dralelor.studio.core.pipeline.node.IPipelineNode#getDefaultInConnectorName()
	 */
	public String getDefaultInConnectorName() 
	{
		return DEFAULT_CONNECTOR_IN;
	}

	/**
	 * @see com.dralelor.studio.core.pipeline.node.IPipelineNode#getDefaultOutConnectorName()
	 */
	public String getDefaultOutConnectorName() 
	{
		return DEFAULT_CONNECTOR_OUT;
	}
		
	/**
	 * Returns the in transitions that connect this node with its predecessor.
	 * Overrides IPipelineNode.getInTransitions
	 */
	public BeehiveElement[] getInTransitions() 
	{
		return getPipeline().getInTransitions(this);
	}
	
	/**
     * @return the outgoing default transition. 
     */
    public CartridgePipelineTransition getOutDefaultTransition()
    {
        return (CartridgePipelineTransition)getFirstMatchingElement( getOutTransitions(), DEFAULT_SUCCESSOR_TRANSITION_FILTER );
    }

    /**
     * @return the incoming default transition. 
     */
    public CartridgePipelineTransition getInDefaultTransition()
    {
        return (CartridgePipelineTransition)getFirstMatchingElement( getInTransitions(), DEFAULT_PREDECESSOR_TRANSITION_FILTER );
    }
    
	/**
	 * Returns the out transitions that connect this node with its successors.
	 */
	public BeehiveElement[] getOutTransitions() 
	{
		return getPipeline().getOutTransitions(this);
	}

	/**
	 * Returns the outgoing transition to the given connector, or <code>null</code> if
	 * there's none. 
	 */
	public CartridgePipelineTransition getOutTransition( final String outConnector )
	{
		// A null connector name yields null. Otherwise the first transition leaving from that
		// connector is returned.
		if( outConnector != null ) 
		{
			CartridgePipelineTransition transition = (CartridgePipelineTransition)getFirstMatchingElement( 
				getOutTransitions(),
				new IBeehiveElementFilter() 
				{
					public boolean accept(BeehiveElement element) 
					{
						CartridgePipelineTransition candidate = (CartridgePipelineTransition)element;
						return outConnector.equals( candidate.getFromConnectorName() );
					}
					
				} );
			return transition;
		}
		else return null;
	}
	
	/**
	 * Returns the incoming transition from the given connector, or <code>null</code> if
	 * there's none. 
	 */
	public CartridgePipelineTransition getInTransition( final String inConnector )
	{
		// A null connector name yields null. Otherwise the first transition arriving at that
		// connector is returned.
		if( inConnector != null ) 
		{
			CartridgePipelineTransition transition = (CartridgePipelineTransition)getFirstMatchingElement( 
				getInTransitions(),
				new IBeehiveElementFilter() 
				{
					public boolean accept(BeehiveElement element) 
					{
						CartridgePipelineTransition candidate = (CartridgePipelineTransition)element;
						return inConnector.equals( candidate.getToConnectorName() );
					}					
				} );
			return transition;
		}
		else return null;
	}

    /**
     * @return the outgoing transitions that are not default successors. 
     */
    public BeehiveElement[] getNonDefaultTransitions()
    {
        return getMatchingElements( getOutTransitions(), NON_DEFAULT_SUCCESSOR_TRANSITION_FILTER );
    }	    
    
    
	/**
	 * Returns true if this pipeline element can connect to different
	 * pipeline elements through named connectors.
	 * @return <code>false</code> by default.
	 */
	public boolean supportsNamedOutConnections()
	{
		return false;
	}	    
	
	/**
	 * Returns a list of named out connectors that may be used to connect to another node.
	 * By default returns an empty array.
	 * Subclasses may override this method, e.g. if the pipelet node allows to assign the connectors own names.
	 */
	public String[] getFreeOutConnectionNames()
	{
		return new String[0];
	}
	

	/**
	 * Returns a list of connection anchors that specify the allowed connection directions
	 * and the enablement of automatic connection creation between the associated connector
	 * and some other pipeline elements as their connectors.
	 * @see ConnectionAnchorDescription
	 */
	abstract public ConnectionAnchorDescription[] getOutConnectionAnchors();	
	abstract public ConnectionAnchorDescription[] getInConnectionAnchors();
	
	/**
	 * Convenience method that allows to create arrays of out connection anchors that are not hard 
	 * coded. 
	 * @return A ConnectionAnchorDescription[] having descriptions for all out transitions.
	 * If there is no out transition an array with NODE_NEXT_RECOMMENDED
	 * is returned.
	 */
	protected ConnectionAnchorDescription[] getDynamicOutConnectionAnchors()
	{
		BeehiveElement[] outTransitions = getOutTransitions();
		// With no out transitions the shared static array is returned, so callers must not modify
		// the result.
		if(outTransitions.length == 0)
		{
			return RECOMMENDED_NEXT_ARRAY;
		}
		
		// One anchor per out transition, named after its from-connector; only "next" is marked as
		// the default. Two transitions on the same connector give two anchors with the same name.
		List anchorList = new ArrayList(outTransitions.length);
		for(int i=0; i<outTransitions.length; i++)
		{
			CartridgePipelineTransition transition = (CartridgePipelineTransition) outTransitions[i];			
			ConnectionAnchorDescription connDesc = new ConnectionAnchorDescription(transition.getFromConnectorName(), ConnectionAnchorDescription.SOUTH, ConnectionAnchorDescription.CONNECTION_TYPE_SOURCE, ConnectionAnchorDescription.NEEDS_TRANSITION_RECOMMENDED, transition.getFromConnectorName().equals(DEFAULT_CONNECTOR_OUT));
			anchorList.add(connDesc);			
		}
		
		return (ConnectionAnchorDescription[]) anchorList.toArray(new ConnectionAnchorDescription[0]);
	}
	
	
	/**
	 * @return The <code>ConnectionAnchorDescription</code> with the given name or <code>null</code>
	 * if there's none. Will return the default description for the default connector ("next")
	 * if <code>connectorName</code> is <code>null</code>. 
	 */
	public ConnectionAnchorDescription getOutConnectionAnchorDescription( String connectorName )
	{
		ConnectionAnchorDescription[] descriptions = getOutConnectionAnchors();

		// A subclass returning null anchors means no descriptions at all, even for the default
		// connector.
		if( descriptions == null )
		{
			return null; // this node does not support this feature
		}
		
		if( connectorName == null ) 
		{
			connectorName = DEFAULT_CONNECTOR_OUT;
		}
			 
		// The first description with a matching name wins.
		for( int i=0; i<descriptions.length; i++ )
		{
			if( connectorName.equals( descriptions[i].getName() ) ) 
			{
				return descriptions[i];
			}
		}
		
		return null;		
	}

	/**
	 * @return The <code>ConnectionAnchorDescription</code> with the given name or <code>null</code>
	 * if there's none. Will return the default description for the default connector ("in")
	 * if <code>connectorName</code> is <code>null</code>. 
	 */
	public ConnectionAnchorDescription getInConnectionAnchorDescription( String connectorName )
	{
		ConnectionAnchorDescription[] descriptions = getInConnectionAnchors();

		// A subclass returning null anchors means no descriptions at all, even for the default
		// connector.
		if( descriptions == null )
		{
			return null; // this node does not support this feature
		}
		
		if( connectorName == null ) 
		{
			connectorName = DEFAULT_CONNECTOR_IN;
		}

		// The first description with a matching name wins.
		for( int i=0; i<descriptions.length; i++ )
		{
			if( connectorName.equals( descriptions[i].getName() ) ) 
			{
				return descriptions[i];
			}
		}
		
		return null;		
	}
	
	/**
	 * @see CartridgePipelineChild#getDescriptionClass()
	 */
	protected Class getDescriptionClass() {
		return DNodeDesc.class;
	}

	/** 
	 * Returns an array of all Objects this Node references, or null if none.
	 */
	public Object[] getReferencedBeehiveElements() {
		
		// Null rather than an empty array, so callers must check for null.
		return null;
	}

	public CartridgePipeline getCartridgePipeline() 
	{
		return (CartridgePipeline)getParent();
	}


	/**
	 * @return the DNodeDisplay holding this nodes location, size, and orientation.
	 */
	public DNodeDisplay getNodeDisplay() {

		return getDNode().getDisplay();
	}
		
	/**
	 * Sets the DNodeDisplay holding this nodes location, size, and orientation.
	 * @param newNodeDisplay the DNodeDisplay. Mustn't be
	 * <code>null</code>. If either the location or the size is <code>null</code>,
	 * an empty point is used instead.
	 */
	public void setNodeDisplay(final DNodeDisplay newNodeDisplay) 
	{
		assert (newNodeDisplay != null) : "Node Display is null.";

		startBeehiveElementChange();
		// The finally block always ends the change started above, even if one of the setters
		// throws.
		try
		{
			// A missing center or size becomes a new DPoint instead of null, which keeps
			// setLocation and setSize from failing their null assertions.
			setLocation((newNodeDisplay.getCenter() != null) ? 
						newNodeDisplay.getCenter() : new DPoint()); 
			setOrientation((XML_ORIENTATION_HORIZONTAL.equals(newNodeDisplay.getOrientation())
							? ORIENTATION_HORIZONTAL
							: ORIENTATION_VERTICAL));
			setSize((newNodeDisplay.getSize() != null) ?
					newNodeDisplay.getSize() : new DPoint());
		}
		finally
		{
			finishBeehiveElementChange();
		}
	}

	/**
	 * @return Returns the orientation of text next to a node. If the text is displayed
	 * horizontally <code>ORIENTATION_HORIZONTAL</code> is returned.
	 * <code>ORIENTATION_VERTICAL</code> is the default.
	 * @see #ORIENTATION_HORIZONTAL
	 * @see #ORIENTATION_VERTICAL
	 */
	public int getOrientation() 
	{
		// Returns only the two ORIENTATION constants; an unset orientation is vertical.
		return (XML_ORIENTATION_HORIZONTAL.equals(getNodeDisplay().getOrientation())
			? ORIENTATION_HORIZONTAL
			: ORIENTATION_VERTICAL);
	}
		
	/**
	 * Sets the orientation of text next to a node.
	 * @param newOrientation <code>ORIENTATION_HORIZONTAL</code>; any other value
	 * is stored as <code>ORIENTATION_VERTICAL</code>.
	 * @see #ORIENTATION_HORIZONTAL
	 * @see #ORIENTATION_VERTICAL
	 */
	public void setOrientation(final int newOrientation) 
	{
		final int currentOrientation = getOrientation();
		// The current value is only ever ORIENTATION_VERTICAL or ORIENTATION_HORIZONTAL, so any
		// other requested value counts as a change and is then stored as vertical.
		if (currentOrientation != newOrientation) 
		{
			getNodeDisplay().setOrientation((ORIENTATION_HORIZONTAL == newOrientation) 
					? XML_ORIENTATION_HORIZONTAL : null);
			
			// The event carries the previous orientation as an Integer.
			fireElementChangeEvent(
				1024,
				EVENT_ID_ORIENTATION,
				new Integer(currentOrientation));			
		}
	}

	/**
	 * Sets the description for the Node.
	 */
	public void setDescription(String newDescription) 
	{
		LocalizedString locStr = getLocalizedString("Description");
		// A null current text is always overwritten, even when the new description is also null.
		if (locStr.getText() == null || !locStr.getText().equals(newDescription))
		{
			locStr.setText(newDescription);
			setLocalizedString(locStr, "Description");
		}
	}
	
	/**
	 * Sets the location of the node
	 * @param newLocation
	 */
	public void setLocation( final DPoint newLocation ) 
	{
		assert( newLocation != null ) : "Location is null!";		
		final DPoint oldLocation = getLocation();

		// Only updates and fires when x or y changes; a node with no location yet is always
		// updated. The event carries the old location.
		if( oldLocation == null || newLocation.getX() != oldLocation.getX() || newLocation.getY() != oldLocation.getY())
		{
			getNodeDisplay().setCenter( newLocation );
			fireElementChangeEvent( IBeehiveElementChangeEvent.NO_LABEL_CHANGE, EVENT_ID_LOCATION, oldLocation );
		}
	}

	/**
	 * Returns the location of the node
	 * @return
	 */
	public DPoint getLocation() 
	{
		return getNodeDisplay().getCenter();
	}

	/**
	 * Sets the size of the node.
	 * @param newSize
	 */
	public void setSize( final DPoint newSize) 
	{
        assert newSize != null : "Cannot set node size to null.";		
		final DPoint oldSize = getSize();

		// Only updates and fires when a dimension changes; a node with no stored size is always
		// updated. The event carries the old size.
		if( oldSize == null || newSize.getX() != oldSize.getX() || newSize.getY() != oldSize.getY() )
		{
			getNodeDisplay().setSize( newSize );
			fireElementChangeEvent( IBeehiveElementChangeEvent.NO_LABEL_CHANGE, EVENT_ID_SIZE, oldSize );
		}
	}

	/**
	 * Returns the size of the element. 
	 * @return a valid point, never <code>null</code>.
	 */
	public DPoint getSize()
	{
		if( getNodeDisplay().getSize() != null )
		{
			return getNodeDisplay().getSize();
		}
		// The 1x1 default is a fresh object each call and is not stored, so changing it does not
		// change the display.
		DPoint defaultSize = new DPoint();
		defaultSize.setX(1);
		defaultSize.setY(1);
		return defaultSize;
	}

	/**
	 * Returns all nodes that are connected to this node by an incoming transition.
	 * The returned array may be empty.
	 * @return	the BeehiveElement array with the nodes, or an empty array.
	 * @see #getInTransitions()
	 */
	public BeehiveElement[] getInNodes() 
	{
		BeehiveElement[] inTransitions = getInTransitions();
		if( inTransitions.length == 0 )
		{
			return EMPTY_BEEHIVE_ELEMENTS;
		}
		else
		{
			List nodeList = new ArrayList(inTransitions.length);
			for( int i=0; i<inTransitions.length; i++ )
			{
				CartridgePipelineTransition trans = (CartridgePipelineTransition) inTransitions[i];
				CartridgePipelineNode node = trans.getFromNode();				
				// Transitions without a from-node are skipped, so the result can be shorter than
				// the transition list.
				if( node != null )
				{					
					nodeList.add( node );
				}
			}			
			return (BeehiveElement[]) nodeList.toArray( new BeehiveElement[0] );
		}		
	}

	
	/**
	 * Returns all nodes that are connected to the out transitions of this node.
	 * The returned array may be empty.
	 * @return	the BeehiveElement array with the nodes, or an empty array.
	 * @see #getOutTransitions()
	 */
	public BeehiveElement[] getOutNodes() 
	{
		BeehiveElement[] outTransitions = getOutTransitions();
		if( outTransitions.length == 0 )
		{
			return EMPTY_BEEHIVE_ELEMENTS;
		}
		else
		{
			List nodeList = new ArrayList(outTransitions.length);
			for( int i=0; i<outTransitions.length; i++ )
			{
				CartridgePipelineTransition trans = (CartridgePipelineTransition) outTransitions[i];				
				CartridgePipelineNode node = trans.getToNode();				
				// Transitions without a to-node are skipped, so the result can be shorter than the
				// transition list.
				if( node != null )
				{					
					nodeList.add( node );
				}
			}			
			return (BeehiveElement[]) nodeList.toArray( new BeehiveElement[0] );
		}		
	}

    /**
     * Like <code>getReachableNodes(IGNORE_ENDNODES_IN_SUB_PIPELINES)</code>
     */
    public Set getReachableNodesInPipeline()
    {
        return getReachableNodes( DO_NOT_FOLLOW_JUMP | DO_NOT_FOLLOW_CALL | IGNORE_ENDNODES_IN_SUB_PIPELINES);
    }
    /**
     * Like <code>getReachableNodes(FOLLOW_JUMP | FOLLOW_CALL)</code>
     */
	public Set getReachableNodes()
	{
		return getReachableNodes( FOLLOW_JUMP | FOLLOW_CALL );
	}

    /**
     * Returns the nodes reachable from this node, following the connections given by <code>followFlags</code>.
     */
	public Set getReachableNodes( final int followFlags )
	{
		return getPipeline().getPipelineTool().getReachableNodes( this, followFlags );
	}

    /**
     * Like <code>getReachableNodes(reachableNodes, FOLLOW_JUMP | FOLLOW_CALL)</code>
     */
    public Set getReachableNodes( final Set reachableNodes )
    {
        return getPipeline().getPipelineTool().getReachableNodes( this, reachableNodes, FOLLOW_JUMP | FOLLOW_CALL );
    }	

    /**
     * Returns the nodes reachable from this node, using the given set of nodes and
     * following the connections given by <code>followFlags</code>.
     */
    public Set getReachableNodes( final Set reachableNodes, final int followFlags )
    {
        return getPipeline().getPipelineTool().getReachableNodes( this, reachableNodes, followFlags);
    }
	
    public Set getReachableInNodes()
    {
        return getPipeline().getPipelineTool().getReachableFromNodes( this, null, true );
    }
	
	
	/**
     * Returns the <code>CartridgePipelineTextNode</code> that is associated to this node, if any.
     * Checks only the node above or to the right of this node,
     * considering the orientation for the text.
     * @return the associated <code>CartridgePipelineTextNode</code> or <code>null</code>
     * if there's none.
     */
	public CartridgePipelineTextNode getAssociatedTextNode() {
		// Worked example: a horizontal non-start node at (3,5) checks (3,4); a vertical one checks
		// (4,5). Start nodes swap the two cases.
		int dx = 0;
		int dy = 0;
		
		boolean nodeIsHorizontal = ORIENTATION_HORIZONTAL == getOrientation();
		boolean nodeIsStartNode = (this instanceof CartridgePipelineStartNode);
		
		boolean checkUp = nodeIsHorizontal;		
		if( nodeIsStartNode )
		{
			// start nodes use the opposite orientation
			checkUp = !checkUp;
		}	
		if( checkUp )
		{			
			dy = -1;
		}
		else
		{
			dx = 1;
		}
		
		int x = getLocation().getX() + dx;
		int y = getLocation().getY() + dy;
				
		// A neighbour position off the top or left edge (for example y = 0 when checking up)
		// cannot hold a node.
		if( x < 0 || y < 0 )
		{
			return null;
		}
		
		IPipelineNode node = getPipeline().getNodeAt( x, y );
		// Any other kind of node at that position is ignored.
		return node instanceof CartridgePipelineTextNode ? (CartridgePipelineTextNode)node : null;
	}

	public boolean delete() throws CoreException{
		// The node is removed from the pipeline first. Only a pipeline that is not a working copy
		// is saved here, and the result of that save is returned.
		getPipeline().removeNode(this);
		if(! getPipeline().isWorkingCopy()){
			return getPipeline().save();
		}
		return true;
	} 

	
	/**
	 * @see ISearchName#getNameForSearch()
	 */
	public String getNameForSearch() 
	{
		return "";
	}
	
	
	/**
	 * Creates a new <code>LocationRay</code> object based on <code>location</code> and the given
	 *  <code>ConnectionAnchorDescription</code> <code>connDescription</code>.
	 */
	public LocationRay getLocationRay(ConnectionAnchorDescription connDescription)
	{		
		LocationRay ray = new LocationRay(getLocation(),connDescription.getDirection());
		// For horizontal nodes the anchor's direction is turned.
		if(ORIENTATION_HORIZONTAL == getOrientation()) 
		{
			ray.turnDirection();
		}
		
		return ray;
	}	
	/**
	 * Returns the location as a string in the form "&lt;x&gt;, &lt;y&gt;"
	 */
	public String getLocationString() 
	{
		// A node at x = 3, y = 5 gives "3, 5".
		return new StringBuilder(String.valueOf(getLocation().getX())).append(", ").append(getLocation().getY()).toString();
	}

	/**
	 * Returns the identifying node id which is the same as 
	 * the pipeline elements String id.
	 * @return
	 */
	public String getNodeID()
	{
		return getDescribableID();
	}

	/**
	 * Sets the identifying node id which is the same as 
	 * the pipeline elements String id.
	 * @param newNodeID
	 */
	public void setNodeID(String newNodeID)
	{
		setDescribableID(newNodeID);				
	}


	/**
	 * Returns the center of the old node display if the given property change is a
	 * change of the node display.
	 * @param propertyChange	the change of the node display object 
 	 * @return the old location, or <code>null</code> if <code>propertyChange</code> is not a 
 	 * change of the <code>DNodeDisplay</code> of a node.
 	 * @see #isLocationChange(BeehiveDigitalObjectElement.DigitalObjectPropertyChange)
 	 * @see DNodeDisplay#getCenter()
	 */
	public static DPoint getOldLocation(BeehiveDigitalObjectElement.DigitalObjectPropertyChange propertyChange)
	{
		// Only a "getDisplay" change is treated as a display change; its old value is cast to
		// DNodeDisplay.
		if (NAME_DO_CHANGE_DISPLAY.equals(propertyChange.getName()))
		{
			return ((DNodeDisplay)propertyChange.getOldValue()).getCenter();
		}
		
		return null;
	}


	/**
	 * Checks if the given property change is a change of a node location.
 	 * @param propertyChange	the change of the node display object 
 	 * @return <code>true</code>, if the propertyChange is a change of the location, 
 	 * <code>false</code> otherwise 
 	 * @see #getOldLocation(BeehiveDigitalObjectElement.DigitalObjectPropertyChange)
	 */
	public static boolean isLocationChange(BeehiveDigitalObjectElement.DigitalObjectPropertyChange propertyChange) 
	{
		if (NAME_DO_CHANGE_DISPLAY.equals(propertyChange.getName()))
		{
			final DNodeDisplay oldDisplay = (DNodeDisplay)propertyChange.getOldValue();
			final DNodeDisplay newDisplay = (DNodeDisplay)propertyChange.getNewValue();

			// null to null counts as no change; null to a point, or a point to null, counts as a
			// change. (2,3) to (2,4) is a change, while an equal point is not.
			if (oldDisplay.getCenter() == null) 
			{
				return (newDisplay.getCenter() != null);
			}
			else
			{
				if (newDisplay.getCenter() == null) 
				{
					return true;
				}
				else
				{
					return !(oldDisplay.getCenter().getX() == newDisplay.getCenter().getX() &&
							oldDisplay.getCenter().getY() == newDisplay.getCenter().getY()); 
				}
			}
		}
		
		return false;
	}


}
