package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.parser.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Represents an expression or an expression-like section of code that can be
 * viewed as a structured list of tokens and sub-expressions. This includes parenthesized
 * portions of statements, lists inside brackets etc.
 */
public class ExpressionNode {

	private int nodeType;
	private LinkedList/*<Item>*/ items;
	private ExpressionNode parentNode;
	private HashMap properties;
	
	/**
	 * A node built this way has no item list. Only getFirstToken and getLastToken check for that;
	 * the other methods dereference items directly.
	 */
	public ExpressionNode() {		
	}
	
	/**
	 * Creates a new expression node with the specified node type. The node 
	 * can be a sub-expression or part of an expression.
	 */
	public ExpressionNode(int nt) {
		nodeType = nt;
		items = new LinkedList();
		// The property map is created on first setProperty or addListProperty, so nodes without
		// properties carry no map.
		properties = null;
	}
	
	/**
	 * Returns the node type code.
	 */	
	public int getNodeType() {
		return nodeType;
	}
	
	/**
	 * Returns the parent node, or null if no parent is set.
	 */
	public ExpressionNode getParentNode() {
		return parentNode;
	}
	
	/**
	 * Sets the parent node.
	 */ 
	public void setParentNode(ExpressionNode node) {
		parentNode = node;
	}
	
	/**
	 * Adds a token as an item of this node.
	 */
	public void addToken(Token token) {
		items.add(new Item(token));
	}
	
	/**
	 * Adds a token as an item of this node, associating the specified role with the token.
	 */
	public void addToken(Token token , String role) {
		items.add(new Item(token, role));
	}
	
	/**
	 * Adds a sub-expression as an item of this node.
	 */
	public void addChild(ExpressionNode node) {
		items.add(new Item(node));
		// Only the child's parent link changes. A node added to two parents stays in both item
		// lists but points to the last one.
		node.setParentNode(this);
	}
	
	/**
	 * Adds a sub-expression as an item of this node, associating the specyfied role with the sub-expression.
	 */
	public void addChild(ExpressionNode node, String role) {
		items.add(new Item(node, role));
		node.setParentNode(this);
	}
	
	/**
	 * Returns a child token or sub-expression by role, or null if no matching child was found.
	 */
	public Item getItem(String role) {
		Item item;
		// Items are searched in insertion order and the first match wins. A null role never
		// matches, not even items added without a role.
		for (Iterator it=items.iterator(); it.hasNext(); ) {
			item = (Item) it.next();
			if (role != null && role.equals(item.getRole()))
				return item;
		}
		return null;
	}
	
	/**
	 * Returns the iterator of items contained in this expression node. 
	 */
	public ListIterator getItemIterator() {
		// The iterator walks the node's own list, so removing or adding through it changes this
		// node.
		return items.listIterator();
	} 

	/**
	 * Returns all items of this expression node as a list. 
	 */
	public List getAllItems() {
		// This is the node's own list, so changes made to it change this node.
		return items;
	}
	
	/**
	 * Returns a list of all child items with the specified role.
	 */
	public List getItems(String role) {
		List l = new ArrayList();
		Item item;
		for (Iterator it=items.iterator(); it.hasNext(); ) {
			item = (Item) it.next();
			if (role != null && role.equals(item.getRole()))
				l.add(item);
		}
		return l;
	}
	
	/**
	 * Returns the simplified representation of this expression node. If this expression node holds a single
	 * child sub-expression, returns the child sub-expression. Otherwise returns node unchanged.
	 */
	public ExpressionNode getNormalized() {
		// Only one level is unwrapped. A single token item, or two or more items, leaves the node
		// as it is.
		if (items.size() == 1) {
			Item item = (Item)items.get(0);
			if (item.getObject() instanceof ExpressionNode)
				return (ExpressionNode)item.getObject();
		}
		return this;
	}
	
	/**
	 * Returns a property associated with this expression node.
	 */
	public Object getProperty(Object key) {
		if (properties == null)
			return null;
		else
			return properties.get(key);
	}
	
	/**
	 * Sets a property to be associated with this node. Properties are used
	 * by subclasses to define various flags.
	 */
	public void setProperty(Object key, Object value) {
		if (properties == null)
			properties = new HashMap();
		properties.put(key, value);
	}
	
	/**
	 * Adds a property to be associated with this node. Properties are used
	 * by subclasses to define various flags.
	 */
	public void addListProperty(Object key, Object value) {
		if (properties == null)
			properties = new HashMap();
		// Assumes any value already stored under the key is a List. A non-list value set through
		// setProperty makes this cast fail.
		List l = (List)getProperty(key);
		if (l == null) {
			l = new LinkedList();
			setProperty(key, l);
		}
		// The stored list is extended in place, so values keep the order in which they were added.
		l.add(value);
	}
	
	/**
	 * Returns a list propert associated with this node, or null if property is not set.
	 */
	public List getListProperty(Object key) {
		return (List)getProperty(key);
	}
	
	/**
	 * Returns first parent node that matches specified node type code, or null if no parent node was found.
	 */
	public ExpressionNode getAncestorOfType(int type) {
		// The search starts at the parent, so this node never matches its own type.
		ExpressionNode p = parentNode;
		while (p != null) {
			if (p.nodeType == type)
				return p;
			else
				p = p.parentNode;
		}
		return null;
	}
	
	/**
	 * Returns a string representing location of the first token in the given (sub-) expression node.  
	 */
	public String getSourceLocation() {
		// Descends only into the first item. A first sub-node with no items yields "" even if
		// later items hold tokens.
		int n = items.size();
		Object o;
		for (int i=0; i<n; i++) {
			o = ((Item)items.get(i)).getObject();
			if (o instanceof ExpressionNode)
				return ((ExpressionNode)o).getSourceLocation();
			else if (o instanceof Token) {
				Token t = (Token)o;
				return "line " + t.beginLine + " column " + t.beginColumn;
			}
		}
		// An empty node yields "".
		return "";
	}
	
	/**
	 * Returns a string representing location of the last token in the given (sub-) expression node.  
	 */
	public String getEndSourceLocation() {
		// Reports where the last token begins, not where it ends.
		int n = items.size();
		Object o;
		for (int i=n-1; i>=0; i--) {
			o = ((Item)items.get(i)).getObject();
			if (o instanceof ExpressionNode)
				return ((ExpressionNode)o).getEndSourceLocation();
			else if (o instanceof Token) {
				Token t = (Token)o;
				return "line " + t.beginLine + " column " + t.beginColumn;
			}
		}
		return "";
	}
	
	/**
	 * Returns the line number of the first node or token that describes this expression.
	 * @param skipWhitespace true if the line number of first non-whitespace token is to be returned,
	 * flase to return the line number of the first token irrespective of it being whitespace or not.
	 */
	public int getStartLineNumber(boolean skipWhitespace) {
		// An empty node makes get(0) throw.
		Object o = ((Item)items.get(0)).getObject();
		if (o instanceof ExpressionNode)
			return ((ExpressionNode)o).getStartLineNumber(skipWhitespace);
		else {
			Token tok = (Token)o;
			// With skipWhitespace true, the specialToken links are followed to the last one
			// reached, and that token's line is returned.
			while (skipWhitespace && tok.specialToken != null) {
				tok = tok.specialToken;
			}
			return tok.beginLine;
		}
	}
	
	/**
	 * Returns the column number of the first node or token that describes this expression.
	 * @param skipWhitespace true if the line number of first non-whitespace token is to be returned,
	 * flase to return the line number of the first token irrespective of it being whitespace or not.
	 */
	public int getStartColumnNumber(boolean skipWhitespace) {
		Object o = ((Item)items.get(0)).getObject();
		if (o instanceof ExpressionNode)
			return ((ExpressionNode)o).getStartColumnNumber(skipWhitespace);
		else {
			Token tok = (Token)o;
			while (skipWhitespace && tok.specialToken != null) {
				tok = tok.specialToken;
			}
			return tok.beginColumn;
		}
	}

	/**
	 * Returns the line number of the last node or token that describes this expression.
	 */
	public int getFinalLineNumber() {
		// Unlike the start methods, this descends through last items and returns the end line of
		// the token found there.
		Object o = ((Item)items.getLast()).getObject();
		if (o instanceof ExpressionNode)
			return ((ExpressionNode)o).getFinalLineNumber();
		else {
			return ((Token)o).endLine;
		}
	}

	/**
	 * Returns tshe column number of the last node or token that describes this expression.
	 */
	public int getFinalColumnNumber() {
		Object o = ((Item)items.getLast()).getObject();
		if (o instanceof ExpressionNode) 
			return ((ExpressionNode)o).getFinalColumnNumber();
		else {
			return ((Token)o).endColumn;
		}
	}
	
	/**
	 * Returns the string representation of the expression including all child expressions and tokens.
	 * Due to the lack of source code, the string may differ from the original text in formatting 
	 * (whitespace missing) and comments.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		String s;
		int len;
		for (Iterator it=items.iterator(); it.hasNext();) {
			Object o = ((Item)it.next()).getObject();
			// Tokens contribute their image. Sub-nodes are rendered through this method
			// recursively.
			s = o instanceof Token ? ((Token)o).image : o.toString();
			// For example, tokens "x", "=", "1" give "x = 1", while "a", ".", "b" give "a.b".
			len = buf.length();
			// we prefix all identifiers by a space, except the identifiers that define property names
			// e.g. in case of "a.b", we not separate "a", ".", and "b" by space
			if (!s.startsWith(".") && len > 0 && buf.charAt(len-1) != '.')
				buf.append(' ');
			buf.append(s);
		}
		return buf.toString();
	}
	
	/**
	 * Collects and returns all tokens of this parse tree node. Order of tokens as in the source code. 
	 */
	public List getTokens() {
		List tokens = new ArrayList();
		// Depth-first walk, so the list follows item order with nested tokens in place.
		collectTokens(this, tokens);
		return tokens;
	}
	
	/**
	 * Recursively adds tokens of the specified node and its child nodes to the specified list.    
	 */
	private void collectTokens(ExpressionNode node, List tokens) {
		Object item;
		for (Iterator it=node.getItemIterator(); it.hasNext(); ) {
			item = ((Item)it.next()).getObject();
			if (item instanceof ExpressionNode)
				collectTokens((ExpressionNode)item, tokens);
			else
				tokens.add(item);
		}
	}  
	
	/**
	 * Returns the first token of the expression or null, if there is no such token.
	 */
	public Token getFirstToken() {
		if (items == null || items.size() == 0) {
			return null;
		} else {
			Object item = ((Item)items.getFirst()).getObject();
			if (item instanceof Token)
				return (Token)item;
			else
				return ((ExpressionNode)item).getFirstToken();
		}
	}
	
	/**
	 * Returns the last token of the expression or null, if there is no such token.
	 */
	public Token getLastToken() {
		if (items == null || items.size() == 0) {
			return null;
		} else {
			Object item = ((Item)items.getLast()).getObject();
			if (item instanceof Token)
				return (Token)item;
			else
				return ((ExpressionNode)item).getLastToken();
		}
	}
	
	/**
	 * Represents an items of an expression node. Items pair a token or another sub-expression
	 * with a role which can be equal to a particular grammar rule or to an arbitrary string.  
	 */
	public static class Item {
		
		private Object/*ExpressionNode|Token*/ object;
		private String role;
		
		/**
		 * The constructors are package-private, so items are only created inside this package.
		 */
		Item(Object o) {
			this(o, null);
		}
		
		Item(Object o, String r) {
			this.object = o;
			this.role = r;
		}
		
		/**
		 * Returns the associated token or sub-expression.
		 */
		public Object/*ExpressionNode|Token*/ getObject() {
			return object;
		}
		
		/**
		 * Returns the role.
		 */
		public String getRole() {
			return role;
		}
		
		/**
		 * Returns the associated object as token. Assumes "object" is a token.
		 */
		public Token getToken(){
			// Throws ClassCastException if the item holds a sub-expression.
			return (Token)object;
		}
		
		/**
		 * Returns the associated object as parse tree node. Assumes "object" is a node.
		 */
		public ExpressionNode getNode() {
			return (ExpressionNode)object;
		}
	
		/**
		 * Returns the string representation of item's object.
		 */
		public String toString() {
			return object.toString();
		}
		
		/**
		 * Returns the first token of the item's expression. In case of token being used as item value,
		 * the token is returned. Otherwise the first token of the sub-expression is returned. 
		 */
		public Token getFirstToken() {
			if (object instanceof Token) {
				return (Token)object;
			} else {
				return ((ExpressionNode)object).getFirstToken();
			}
		}
	
		/**
		 * Returns the last token of the item's expression. In case of token being used as item value,
		 * the token is returned. Otherwise the last token of the sub-expression is returned. 
		 */
		public Token getLastToken() {
			if (object instanceof Token) {
				return (Token)object;
			} else {
				return ((ExpressionNode)object).getLastToken();
			}
		}
	}
}
