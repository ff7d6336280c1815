package com.dralelor.studio.core.pipeline.node;

/**
 * Provide a description of the incoming or outgoing 
 * points for a node.
 * 
 * {@link ConnectionAnchorDescription}s are the parts that
 * provide names, descriptions, needs-transition status, 
 * orientation, and other information about a generic
 * connection.  
 * 
 * <p>By default, a connection will be represented by
 * two {@link ConnectionAnchorDescription}s, one is "in" and the other is "next".
 *
 */
public class ConnectionAnchorDescription implements ConnectionAnchorPositionConstants
{
	/**
	 * Primarily for convenience when looking up
	 * {@link ConnectionAnchorDescription}, we have a constant
	 * defined for the common connection name "in".
	 */
	public final static String CONNECTION_IN = "in";
	/**
	 * Primarily for convenience when looking up
	 * {@link ConnectionAnchorDescription}, we have a constant
	 * defined for the common connection name "next".
	 */
	public final static String CONNECTION_OUT = "next";
	/**
	 * Flag value indicating this {@link ConnectionAnchorDescription}
	 * represents an outgoing connection from a node.
	 */
	public final static int CONNECTION_TYPE_SOURCE = 1;
	/**
	 * Flag value indicating this {@link ConnectionAnchorDescription}
	 * represents an incoming connection to a node.
	 */
	public final static int CONNECTION_TYPE_TARGET = 2;

	
	/**
	 * This {@link ConnectionAnchorDescription} represents a required transition.
	 */
	public final static int NEEDS_TRANSITION_REQUIRED = 1;
	/**
	 * This {@link ConnectionAnchorDescription} represents a recommended transition.
	 */
	public final static int NEEDS_TRANSITION_RECOMMENDED = 2;
	/**
	 * This {@link ConnectionAnchorDescription} represents an optional transition.
	 */
	public final static int NEEDS_TRANSITION_OPTIONAL = 3;

	
	private String 	name=null;
	private String	description	= null;
	private int		location=0; 
	private int		typeFlag=0;
	/**
	 * Every constructor overwrites this starting value, so it only holds until a constructor runs.
	 */
	private int		needsTransition=NEEDS_TRANSITION_REQUIRED;
	
	/**
	 * Stays true unless a constructor that takes an isDefault argument is used. The DEFAULT_IN and
	 * DEFAULT_NEXT instances keep it true.
	 */
	boolean			isDefault = true;

	
	/**
	 * Default IN used to define connection anchor
	 * descriptions used by default to build previously
	 * unmodeled non-configurable incoming connections. 
	 */
	public static final ConnectionAnchorDescription DEFAULT_IN =  
		new ConnectionAnchorDescription(CONNECTION_IN, NORTH, CONNECTION_TYPE_TARGET, NEEDS_TRANSITION_REQUIRED);

	/**
	 * Convenience array form of the DEFAULT_IN to
	 * be used in methods that return connection anchor
	 * description arrays. 
	 */
	public static final ConnectionAnchorDescription[] DEFAULT_IN_ARRAY =  
		new ConnectionAnchorDescription[] { DEFAULT_IN };

	/**
	 * Default NEXT used to define connection anchor
	 * descriptions used by default to build previously
	 * unmodeled non-configurable outgoing connections. 
	 */
	public static final ConnectionAnchorDescription DEFAULT_NEXT =  
		new ConnectionAnchorDescription(CONNECTION_OUT, SOUTH, CONNECTION_TYPE_SOURCE, NEEDS_TRANSITION_REQUIRED);

	/**
	 * Convenience array form of the DEFAULT_NEXT to
	 * be used in methods that return connection anchor
	 * description arrays. 
	 */
	public static final ConnectionAnchorDescription[] DEFAULT_NEXT_ARRAY = 
		new ConnectionAnchorDescription[] { DEFAULT_NEXT };
	
	
	/**
	 * Constructor
	 * 
	 * <p> Anchors are identified strictly by name so it is very important
	 * that you keep this unique
	 * 
	 * @param name	name of the anchor
	 * @param direction direction (ConnectionAnchorPositionConstants)
	 * @param typeFlag  whether is a source connection or target connection
	 * @param needsTransition
	 */
	public ConnectionAnchorDescription(String name, int direction, int typeFlag, int needsTransition, boolean isDefault) 
	{
		// The flag can only be set after delegating, because this(...) must come first. The
		// delegated constructor leaves isDefault at its initial true.
		this(name, null, direction, typeFlag, needsTransition);
		this.isDefault = isDefault;
	}

	/**
	 * Constructor
	 * 
	 * <p> Anchors are identified strictly by name so it is very important
	 * that you keep this unique
	 * 
	 * @param name	name of the anchor
	 * @param description
	 * @param direction direction (ConnectionAnchorPositionConstants)
	 * @param typeFlag  whether is a source connection or target connection
	 * @param needsTransition
	 */
	public ConnectionAnchorDescription(String name, String description, int direction, int typeFlag, int needsTransition, boolean isDefault) 
	{
		this(name, description, direction, typeFlag, needsTransition);
		this.isDefault = isDefault;
	}
	
	/**
	 * Constructor
	 * <p> Anchors are identified strictly by name so it is very important
	 * that you keep this unique
	 * 
	 * @param name
	 * @param description
	 * @param direction
	 * @param typeFlag
	 * @param needsTransaction
	 */
	public ConnectionAnchorDescription(String name, String description, int direction, int typeFlag, int needsTransaction)
	{
		// No value is checked here. The direction is expected to be a
		// ConnectionAnchorPositionConstants value, and the type a CONNECTION_TYPE_* flag.
		this.name	 = name;
		this.location= direction;
		this.typeFlag= typeFlag;
		this.needsTransition = needsTransaction;
		this.description = description;
	}

	
	/**
	 * Constructor:
	 * 
	 * <p> same as other constructor, however the description is left null
	 * <p> Anchors are identified strictly by name so it is very important
	 * that you keep this unique
	 * 
	 * @param name
	 * @param direction
	 * @param typeFlag
	 * @param needsTransaction
	 */
	public ConnectionAnchorDescription(String name, int direction, int typeFlag, int needsTransaction)
	{
		this(name,null,direction, typeFlag, needsTransaction);
	}
	
	/**
	 * Location of flag for anchor, one of the attributes specified in 
	 * {@link ConnectionAnchorPositionConstants}
	 * @return Returns the Anchor location.
	 */
	public int getDirection() 
	{
		return location;
	}

	/**
	 * The name of the connection associated with this anchor
	 * @return Returns the name
	 */
	public String getName() 
	{
		return name;
	}

	/**
	 * An optional description of this anchor.
	 * @return Returns the High level description.
	 */
	public String getDescription() 
	{
		return description;
	}

	/**
	 * Whether this {@link ConnectionAnchorDescription}
	 * represents an input or output connection.
	 * @return one of {@link ConnectionAnchorDescription#CONNECTION_TYPE_TARGET} 
	 * or {@link ConnectionAnchorDescription#CONNECTION_TYPE_SOURCE}
	 */
	public int getTypeFlag() 
	{
		return typeFlag;
	}
	
	/**
	 * Whether this {@link ConnectionAnchorDescription} represents a 
	 * source or outgoing connection.
	 * @return flag set indicating this is an outgoing connection
	 */
	public boolean isSource() 
	{
		// This is a bit test, not an equality test. A typeFlag of 3 (SOURCE|TARGET) counts as both
		// a source and a target.
		return (CONNECTION_TYPE_SOURCE == (typeFlag & CONNECTION_TYPE_SOURCE) );
	}
	
	/**
	 * Whether this {@link ConnectionAnchorDescription} represents a 
	 * target or incoming connection.
	 * @return flag set indicating this is an incoming connection
	 */
	public boolean isTarget() 
	{
		// Same bit test as isSource. A typeFlag of 0 is neither a source nor a target.
		return (CONNECTION_TYPE_TARGET == (typeFlag & CONNECTION_TYPE_TARGET) );
	}

	/**
	 * Return an integer value specifying how necessary a transition
	 * on this Anchor is.
	 * @return int, one of {@link ConnectionAnchorDescription#NEEDS_TRANSITION_REQUIRED},  
	 * {@link ConnectionAnchorDescription#NEEDS_TRANSITION_RECOMMENDED}, or 
	 * {@link ConnectionAnchorDescription#NEEDS_TRANSITION_OPTIONAL} 
	 */
	public int getNeedsTransitionStatus() 
	{
		return needsTransition;
	}

	
	/**
	 * Whether this is a default, non-configurable anchor.
	 * 
	 * @return boolean isDefaultAnchor
	 */
	public boolean isDefaultAnchor() 
	{
		return isDefault;
	}

	
	@Override
	public String toString()
	{
		// Prints "out" only when typeFlag is exactly CONNECTION_TYPE_SOURCE. Every other value,
		// including 3 and 0, prints "in".
		return "ConnectionAnchorDescription: "+name+(CONNECTION_TYPE_SOURCE==typeFlag?"out":"in")+"( default "+isDefault+" needsTransition "+needsTransition+")";
	}

}
