package com.dralelor.studio.core.template.isml.parser;

import com.dralelor.studio.core.template.isml.parser.info.Info;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;


/**
 * AST node for ISML templates. The source span comes from the first and last tokens, or from the
 * children when considerChildPosition is set. Offset, length, equality and hashing all derive from
 * that span.
 */
public class SimpleNode extends PlatformObject implements Node {
	public static final String VALUE_INFO = "i"; //$NON-NLS-1$
	
	public static final String TYPE_OBJECT				= "Object"; //$NON-NLS-1$ 
	public static final String TYPE_STRING				= "String"; //$NON-NLS-1$
	public static final String TYPE_VOID				= "void"; //$NON-NLS-1$
	public static final String TYPE_DOUBLE				= "double"; //$NON-NLS-1$
	public static final String TYPE_BOOLEAN				= "boolean"; //$NON-NLS-1$
	public static final String TYPE_COLLECTION			= "Collection"; //$NON-NLS-1$
	public static final String TYPE_UNKNOWN				= "unknown"; //$NON-NLS-1$

	protected Node		parent;
	protected SimpleNode[] 	children;
	protected int 		id;
	protected ISML2AST 	parser;
	protected Token		firstToken;
	protected Token		lastToken;
	protected Token		mainToken;
	protected Exception parserError;
	
	protected static SimpleNode[] EMPTY_NODES = new SimpleNode[0];
	protected static Map UNMODIFIABLE_EMPTY_MAP = Collections.unmodifiableMap(new HashMap(1));

	/**
	 * Property storage. It is empty when property1 is null. With one entry, property1 is the
	 * String key and property2 its value. With more, property1 is a HashMap and property2 is null
	 * or the cached unmodifiable view returned by properties().
	 */
	protected Object property1 = null;
	protected Object property2 = null;

	protected boolean considerChildPosition;
	
	protected String nodeType;
	protected Object nodeValue;
	protected Object nodeName;
	protected Object nodeParamName;
	
	public SimpleNode(int id) {
		this.id = id;
	}

	public SimpleNode(ISML2AST p, int id) {
		this(id);
		parser = p;
	}

	public void jjtOpen() {
		// In JavaCC, getToken(1) is the next token not yet consumed, so the node starts at the
		// token that opens it.
		firstToken = parser.getToken(1);
	}

	public void jjtClose() {
		// getToken(0) is the last consumed token, which closes this node.
		lastToken = parser.getToken(0);
	}

	public void jjtSetParent(Node n) {
		parent = n; 
	}
	
	public Node jjtGetParent() { return parent; }

	/**
	 * The array grows to exactly i + 1 slots. Slots skipped by a larger index stay null, and only
	 * dump tolerates null children.
	 */
	public void jjtAddChild(Node n, int i) {
		if (children == null) {
			children = new SimpleNode[i + 1];
		}
		else if (i >= children.length) {
			SimpleNode c[] = new SimpleNode[i + 1];
			System.arraycopy(children, 0, c, 0, children.length);
			children = c;
		}
		
		children[i] = (SimpleNode)n;
	}
	
	public Node jjtGetChild(int i) { return children[i]; }

	public int jjtGetNumChildren() { return (children == null) ? 0 : children.length; }
	
	public Object jjtAccept(ISML2ASTVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
	
	public Object childrenAccept(ISML2ASTVisitor visitor, Object data) {
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				children[i].jjtAccept(visitor, data);
			}
			// Visitor results are discarded, and the caller's data is returned unchanged.
			return data;
		}
		else {
			return data;
		}
			
	}
	
	/**
	 * The id indexes jjtNodeName, so it must be a valid node type id. A problem reported by
	 * ASTNodeChecker adds the " [!!] " marker.
	 */
	public String toString() { return ISML2ASTTreeConstants.jjtNodeName[id] + (hasParserError() ? " [!!] " : "");} //$NON-NLS-1$
	
	public String toString(String prefix) { return prefix + toString(); }
	
	public void dump(String prefix)	{
		System.out.println(toString(prefix));
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				SimpleNode n = children[i];
				if (n != null) {
					n.dump(prefix + " "); //$NON-NLS-1$
				}
			}
			
		}
	}
	

	/**
	 * Returns the Token's text
	 * @return
	 */
	public  String getText() {
		
		// A zero-length span yields the empty string before any token image is read.
		if (this.getLength() == 0) {
			return ""; //$NON-NLS-1$
		}
		
		if (getLastToken() == null || getFirstToken() == getLastToken()) {
			return getFirstToken().image;
		}
		
		StringBuffer result = new StringBuffer();
		Token token = getFirstToken();
		// Images are joined without separators, so only token text is kept.
		while(token != null) {
			result.append(token.image);
			if (token == getLastToken()) {
				break;
			}
			token = token.next;
		}
		
		return result.toString();
		
	}

	/**
	 * This follows next links from first to last, so the last token must be reachable from the
	 * first.
	 */
	public Token[] getTokens() {
		Token start = getFirstToken();
		Token end = getLastToken();
		Token[] result;
		if (start != end) {
			List tokens = new ArrayList();
			while(start != end) {
				tokens.add(start);
				start = start.next;
			}
			tokens.add(end);
			result = (Token[]) tokens.toArray(new Token[0]);
		}
		else {
			result = new Token[] { start };
		}
		return result;
	}
	
	
	/**
	 * checks if the node or a grand parent matches the nodeTypeToMatch
	 * @param nodeTypeToMatch
	 * @return
	 */
	public boolean isInHierachy(SimpleNode nodeTypeToMatch) {
		
		// This compares node identity, not node type.
		SimpleNode n = this;
		while(n != null) {
			if (nodeTypeToMatch == n) {
				return true;
			}
			n = n.getParent();
		}
		
		return false;
	}

	/**
	 * Returns the parent SimpleNode
	 * @return
	 */
	public SimpleNode getParent() {
		return (SimpleNode)jjtGetParent();
	}
	
	/**
	 * Returns the node's first Token
	 * @return
	 */
	public Token getFirstToken() {
		// With considerChildPosition, the span is taken recursively from the first and last
		// children, ignoring this node's own tokens.
		if (this.considerChildPosition && this.children != null) {
			return this.children[0].getFirstToken();
		}
		else {
			return this.firstToken;
		}
	}
	
	public Token getLastToken() {
		if (this.considerChildPosition && this.children != null) {
			return this.children[this.children.length - 1].getLastToken();
		}
		else {
			return this.lastToken;
		}
	}
	
	public Token getMainToken() {
		return this.mainToken != null ? this.mainToken : getFirstToken();
	}
	
	public void setMainToken(Token token) {
		this.mainToken = token;
	}
	
	public Object getName() {
		return this.nodeName;
	}
	
	public void setName(Object name) {
		this.nodeName = name;
	}
	
	public Object getParamName() {
		return this.nodeParamName;
	}
	
	public void setParamName(String name) {
		this.nodeParamName = name;
	}
	
	public Object getValue() {
		return this.nodeValue;
	}
	
	public void setValue(Object value) {
		this.nodeValue = value;
	}
	
	public String getType() {
		return this.nodeType;
	}
	
	public void setType(String type) {
		this.nodeType = type;
	}
	
	/**
	 * Returns the token's offset
	 * @return
	 */
	public int getOffset() {
		if (getFirstToken().kind == ISML2ASTConstants.EOF) { // if we are at the end of the file, take kind of the last token
			return getLastToken().offset;
		}
		else {
			return getFirstToken().offset;
		}
	}
	
	
	/**
	 * Returns the token's length
	 * @return
	 */
	public int getLength() {
		if (getFirstToken().kind == ISML2ASTConstants.EOF) { // if we are at the end of the file, take kind of the last token
			return getLastToken().length;
		}
		else {
			if (getFirstToken() == getLastToken()) {
				return getFirstToken().length;
			}
			else {
				// The span runs from the first token's start to the last token's end. For example,
				// a first token at 10 and a last at 18 with length 4 give 12. If the last token
				// starts before the first, the result is clamped to 0.
				int length = getLastToken().offset + getLastToken().length - getFirstToken().offset;
				return (length > 0) ? length : 0;
			}
		}
	}
	
	public Exception getError() {
		return this.parserError;
	}
	
	/**
	 * This depends on ASTNodeChecker, not on the parserError field.
	 */
	public boolean hasParserError() {		
		if (getProblem() != null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Searches for a single tag's attribute (from the start tag)
	 * This does only perform a basic search, do not use it for produced tags
	 * which overlap themself
	 * @param name
	 * @return
	 */
	public ASTAttribute getAttribute(String name) {
		
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				// A matching child is cast to ASTAttribute, so every child with this id must be
				// one.
				if (children[i].id == ISML2ASTTreeConstants.JJTATTRIBUTE) {
					SimpleNode n = children[i].getFirstChildOfType(ISML2ASTTreeConstants.JJTATTRIBUTENAME);
					if (n != null && n.getText().toString().equals(name)) {
						return (ASTAttribute)children[i];
					}
				}
			}
		}
		
		return null;
	}
	

	/**
	 * Searches for a single tag's attribute (from the start tag)
	 * This does only perform a basic search, do not use it for produced tags
	 * which overlap themself
	 * @param type
	 * @return
	 */
	public ASTAttribute getAttribute(int type) {
		
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				// This reads the firstToken field directly, so considerChildPosition is not
				// applied here.
				if (children[i].id == ISML2ASTTreeConstants.JJTATTRIBUTE && children[i].firstToken.kind == type) {
					return (ASTAttribute)children[i];
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns the functions parameter list, if any
	 * @return
	 */
	public SimpleNode[] getFunctionParameters() {
		SimpleNode n = getFirstChildOfType(ASTParameters.class);
		if (n != null){
			return n.getChildren();
		}
		else {
			return EMPTY_NODES;
		}
	}
	

	/**
	 * This returns the live array, so writes to it change this node.
	 */
	public SimpleNode[] getChildren() {
		return (children != null)?children:EMPTY_NODES;
	}
	

	/**
	 * Searches the tree upwards to find a matching node
	 * @param nodeClass
	 * @return
	 */
	public SimpleNode getParent(Class nodeClass) {
		// The search starts at the parent, so this node is never returned; findNodeInHierarchy
		// includes it. Class match is exact, so subclasses do not match.
		for(Node n = jjtGetParent(); n != null; n = n.jjtGetParent()) {
			if(n.getClass() == nodeClass) {
				return (SimpleNode)n;
			}
		}
		return null;
	}

	
	/**
	 * Searches the tree downwards grand grand children to find a matching node
	 * @param nodeClass
	 * @return
	 */
	public SimpleNode getFirstGrandChildOfType(Class nodeClass) {
		// All direct children are checked first, then each child is searched in order. A direct
		// child therefore wins over a deeper match under an earlier sibling.
		if (children != null) {
			SimpleNode n = getFirstChildOfType(nodeClass);
			if (n != null) {
				return n;
			}
			
			for (int i = 0; i < children.length; ++i) {
				n = children[i].getFirstGrandChildOfType(nodeClass);
				if (n != null) {
					return n;
				}
			}
		}
		else {
			return null;
		}
		
		return null;
	}


	
	/**
	 * Searches the tree up from the start to find a matching node
	 * @param nodeClass
	 * @return
	 */
	public SimpleNode findNodeInHierarchy(Class nodeClass) {
		if(getClass() == nodeClass) {
			return this;
		}
		return getParent(nodeClass);
	}
	
	
	/**
	 * Searches all children to find the first child matching the nodeClass
	 * @param nodeClass
	 * @return
	 */
	public SimpleNode getFirstChildOfType(Class nodeClass) {
		
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				if (children[i].getClass() == nodeClass) {
					return children[i];
				}
			}
		}
		else {
			return null;
		}
		
		return null;
	}
	
	
	/**
	 * Searches all children of an SimpleNode to  find the all children matching the nodeClass
	 * @param nodeClass
	 * @return
	 */
	public SimpleNode[] getChildrenOfType(Class nodeClass) {
		
		if (children != null) {
			SimpleNode[] result = null;
			
			// The result grows by one slot per match and keeps child order.
			for (int i = 0; i < children.length; ++i) {
				if (nodeClass == children[i].getClass()) {
					if (result == null) {
						result = new SimpleNode[1];
					}
					else {
						SimpleNode[] result2 = new SimpleNode[result.length + 1];
						System.arraycopy(result, 0, result2, 0, result.length);
						result = result2;
					}
					
					result[result.length  -1] = children[i];
				}
			}
			if (result != null) {
				return result;
			}
			else {
				return EMPTY_NODES;
			}
		}
		else {
			return EMPTY_NODES;
		}
		
	}
	
	
	public SimpleNode getFirstChildOfType(int id) {
		
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				if (children[i].id == id) {
					return children[i];
				}
			}
		}
		else {
			return null;
		}
		
		return null;
	}
	
	/**
	 * The argument goes to isEnclosed, so it is compared against character offsets. The deepest
	 * enclosing node is returned, preferring earlier children.
	 */
	public SimpleNode getEnclosingNode(int line) {
		
		if (isEnclosed(line)) {
			if (children != null) {
				for (int i = 0; i < children.length; ++i) {
					SimpleNode result = children[i].getEnclosingNode(line);
					if (result != null) {
						return result;
					}
				}
				
				return this;
			}
			else {
				return this;
			}
		}
		else {
			return null;
		}
		
	}


	public SimpleNode getEnclosingNode(int offset, int length) {
		
		// Both ends must be enclosed, and isEnclosed excludes the node's end. A range ending
		// exactly at the node's end is therefore not enclosed by it, unless the node has zero
		// length.
		if (isEnclosed(offset) && isEnclosed(offset + length)) {
			if (children != null) {
				for (int i = 0; i < children.length; ++i) {
					SimpleNode result = children[i].getEnclosingNode(offset, length);
					if (result != null) {
						return result;
					}
				}
				
				return this;
			}
			else {
				return this;
			}
		}
		else {
			return null;
		}
		
	}

	/**
	 * Returns true if the offset lies within the node's offset/length range
	 * @param offset
	 * @return
	 */
	public boolean isEnclosed(int offset) {
		// The start always counts, even for a zero-length node, and the end is exclusive. For
		// offset 10 and length 5, offsets 10 to 14 are enclosed and 15 is not.
		if (offset == this.getOffset()) {
			return true;
		}
		else if (offset > this.getOffset() && offset < this.getOffset() + this.getLength()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Two ranges overlap when each starts before the other ends. A zero-length range or node
	 * counts when it lies at the other's start or inside it. Two zero-length ranges overlap only
	 * at the same offset.
	 */
	public boolean overlaps(int offset, int length) {
		int rightEnd = offset + length;
		int leftStart = this.getOffset();
		int leftLength = this.getLength();
		int leftEnd = leftStart + leftLength;
		
		if (length > 0) {		
			if (leftLength > 0) {
				if (leftStart < rightEnd && offset < leftEnd) {
					return true;
				}
			}
			else {
				if (offset <= leftStart && leftStart < rightEnd) { // include left start
					return true;
				}
			}
		}
		else {
			if (leftLength > 0) {
				if (leftStart <= offset && offset < leftEnd) { // include right start
					return true;
				}
			}
			else {
				if (leftStart == offset) { // touching
					return true;
				}
			}
		}
		
		return false;
	}

	
	/**
	 * The hash uses the first token's kind and the offset, both of which equals compares, so equal
	 * nodes hash alike.
	 */
	public int hashCode() {
		return this.getFirstToken().kind + this.getOffset();
	}
	
	/**
	 * Two nodes are equal when they have the same id and name/value
	 * @param object
	 * @return
	 */
	public boolean equals(Object object) {
		// A non-node argument fails the cast, and a null argument or missing token throws
		// NullPointerException. Both report not equal.
		try {
			SimpleNode node = (SimpleNode)object;
			boolean result = true;
			
	 		result &= this.id == node.id &&
	  				  this.getFirstToken().kind == node.getFirstToken().kind &&
					  isEquals(this.getName(), node.getName()) && 
					  isEquals(this.getValue(), node.getValue()) &&
					  isEquals(this.children, node.children) &&
					  this.getOffset() == node.getOffset() &&
					  this.getLength() == node.getLength();
	 		return result;
		}
		catch(ClassCastException e) {
			return false;
		}
		catch(NullPointerException e) {
			return false;
		}
	}

	/**
	 * Returns true if the objects are equals. Handles null
	 * @param object1
	 * @param object2
	 * @return
	 */
	protected boolean isEquals(Object object1, Object object2) {
		if (object1 == object2) {
			return true; // mainly used for null == null
		}
		else if (object1 != null) {
			return object1.equals(object2);
		}
		else {
			if (object2 != null) {
				return object2.equals(object1);
			}
			else {
				return false;
			}
		}
	}
	
	
	/**
	 * This is delegated to ASTNodeChecker on every call, with no caching here.
	 */
	public IProblem getProblem() {
		return ASTNodeChecker.getProblem(this);
	}
		
	/** 
	 * Returns the property value or <code>null</code> if no such property
     * has been set.
	 */
	public final Object getProperty(String key) {
		if (key == null) {
			throw new IllegalArgumentException();
		}
		if (property1 == null) {
			return null;
		}
		if (property1 instanceof String) {
			if (key.equals(property1)) {
				return property2;
			} else {
				return null;
			}
		} else {
			return ((Map) property1).get(key);
		}
	}

	/**
     * Sets the property value under the given key.
	 */
	public final void setProperty(String key, Object value) {
		if (key == null) {
			throw new IllegalArgumentException();
		}
		if (property1 == null) {
			if (value == null) {
				// adding became removing - nothing to do
				return;
			} else {
				// adding a key - just set as property1
				property1 = key;
				property2 = value;
				return;
			}
		}
		if (property1 instanceof String) {
			if (key.equals(property1)) {
				// property1 is key
				if (value == null) {
					// removing the only key - clear both slots
					property1 = null;
					property2 = null;
				} else {
					// replacing a value
					property2 = value;
				}
				return;
			} else {
				// promoting to map
				if (value == null) {
					// removing something not present - nothing to do					
					return;
				} else {
					// bigger now - promote to a map
					Map propertyMap = new HashMap(2);
					propertyMap.put(property1, property2);
					propertyMap.put(key, value);
					property1 = propertyMap;
					// property2 must be cleared, because in map mode it holds only the cached
					// view.
					property2 = null;
					return;
				}
			}
		} else {
			HashMap propertyMap = (HashMap) property1;
			if (value == null) {
				propertyMap.remove(key);
				// A map that drops to one entry is demoted back to the key and value slots, so map
				// mode always holds at least two entries.
				if (propertyMap.size() == 1) {
					Map.Entry[] a = (Map.Entry[]) propertyMap.entrySet().toArray(new Map.Entry[1]);
                    property1 = a[0].getKey();
                    property2 = a[0].getValue();
                }
			} else {
				propertyMap.put(key, value);
			}
			return;
		}
	}

	
	/** 
	 * Returns this node's properties
	 * 
	 */
	public final Map properties() {
		if (property1 == null) {
			return UNMODIFIABLE_EMPTY_MAP;
		}
		if (property1 instanceof String) {
			// Single-entry mode builds a new immutable map on each call.
			return Collections.singletonMap(property1, property2);			
		} else {
			// The view is created once and cached in property2. Being a view, it reflects later
			// puts and removes until the map is demoted.
			if (property2 == null) {
				property2 = Collections.unmodifiableMap((Map) property1);
			}
			return (Map) property2;
		}
	}
	

	public Object getAdapter(Class adapter) {
		// A new adapter is created per request, and other adapter types go to PlatformObject.
		if (adapter == IWorkbenchAdapter.class) {
			return new ASTNodeWorkbenchAdapter();
		}
		else if (adapter == IPropertySource.class) {
			return new ASTNodePropertySourceAdapter(this);
		}
		else {
			return super.getAdapter(adapter);
		}
	}

	/** 
	 * Returns the most matching info for the current tree.
	 * It is searched up in the tree. At each level, it is searched
	 * for an info matching the node type.
	 * 
	 */
	public Info getMostMatchingInfo() {
		Info result = getInfo();
		if (result != null) {
			return result;
		}
		else if (parent != null){
			return ((SimpleNode)parent).getMostMatchingInfo();
		}	
		else {
			return null;
		}
	}		

	/** 
	 * Returns the info of this node, or the info the parent
	 * provides for this child if the node has none of its own.
	 * 
	 */
	public Info getInfo() {
		// Without its own info, the node asks its parent for child-specific info.
		Info result = ISMLTagHelper.getNodeInfo(this);
		if (result == null) {
			return getParent().getChildInfo(this);
		}
		else {
			return result;
		}
	}		

	/** 
	 * Template method possibly overriden for children
	 * to make a better match
	 * 
	 */
	protected Info getChildInfo(SimpleNode node){
		return null;
	}
	
	public ASTISML getISML() {
		return (ASTISML)findNodeInHierarchy(ASTISML.class);
	}
	
	/**
	 * Returns the index of the children, or -1 if the childIndex can not be found
	 * @param node
	 * @return
	 */
	public int getChildIndex(SimpleNode node) {
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				// This uses identity comparison, so an equal but distinct node is not found.
				if (node == children[i]) {
					return i;
				}
			}
			
			return -1; // child not a member
		}
		else {
			return -1;
		}
	}

	/**
	 * Returns the index of the currentNode, or -1 if the a childIndex can not be found
	 * @return
	 */
	public int getChildIndex() {
		if (parent != null) {
			return getParent().getChildIndex(this);
		}
		else {
			return -1;
		}
	}
	
	public SimpleNode getBrother(int offset) {
		
		// The offset is relative to this node's index: -1 is the previous sibling and 1 the next.
		// Indices out of range on either side return null.
		int index = getChildIndex();
		if (-1 != index) {
			try {
				return (SimpleNode)getParent().jjtGetChild(index + offset);
			}
			catch(ArrayIndexOutOfBoundsException e) {
				return null;
			}
		}
		else {
			return null;
		}
	}

	public int getNodeTypeID() {
		return id;
	}

}
