/*
 * Renders a parsed ISML template to text by walking its syntax tree. Text nodes, output
 * expressions and print tags append to one buffer, read with getResult, while condition, loop and
 * include tags decide which subtrees are visited. Expressions are evaluated recursively, and the
 * typed getters coerce each result to a double, boolean or string with a default. Names are looked
 * up first in a lazily created local map, filled by set tags, loop aliases, module registrations
 * and custom-tag attributes, and then in the supplied dictionary. Included templates are visited
 * by this same visitor, so they share the buffer and the local map; the status mask and a nesting
 * cap of 10 limit them.
 */
package com.dralelor.studio.core.template.isml.analyze;

import com.dralelor.studio.core.template.isml.parser.ASTAction;
import com.dralelor.studio.core.template.isml.parser.ASTAttribute;
import com.dralelor.studio.core.template.isml.parser.ASTComment;
import com.dralelor.studio.core.template.isml.parser.ASTConditionalExpression;
import com.dralelor.studio.core.template.isml.parser.ASTConstant;
import com.dralelor.studio.core.template.isml.parser.ASTCustomTagNode;
import com.dralelor.studio.core.template.isml.parser.ASTEJBTag;
import com.dralelor.studio.core.template.isml.parser.ASTExpression;
import com.dralelor.studio.core.template.isml.parser.ASTExpressionBlock;
import com.dralelor.studio.core.template.isml.parser.ASTFunction;
import com.dralelor.studio.core.template.isml.parser.ASTISElseStatement;
import com.dralelor.studio.core.template.isml.parser.ASTISIF;
import com.dralelor.studio.core.template.isml.parser.ASTISIFStatement;
import com.dralelor.studio.core.template.isml.parser.ASTISLoop;
import com.dralelor.studio.core.template.isml.parser.ASTISLoopStatement;
import com.dralelor.studio.core.template.isml.parser.ASTISML;
import com.dralelor.studio.core.template.isml.parser.ASTObjectPath;
import com.dralelor.studio.core.template.isml.parser.ASTOperation;
import com.dralelor.studio.core.template.isml.parser.ASTOutExpression;
import com.dralelor.studio.core.template.isml.parser.ASTRelationalExpression;
import com.dralelor.studio.core.template.isml.parser.ASTServletTag;
import com.dralelor.studio.core.template.isml.parser.ASTTagNode;
import com.dralelor.studio.core.template.isml.parser.ASTText;
import com.dralelor.studio.core.template.isml.parser.ISMLASTVisitor;
import com.dralelor.studio.core.template.isml.parser.SimpleNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EvaluationASTVisitor extends ISMLASTVisitor {
	
	/**
	 * Marker objects passed as the data argument of jjtAccept to state the expected result kind;
	 * they hold no content and are only ever passed along.
	 */
	private static final Object NUMERIC_CONTEXT = new Object();
	private static final Object BOOLEAN_CONTEXT = new Object();	
	private static final Object LOOP_CONTEXT = new Object();
	/**
	 * Shared zero-length result of toLoop for values that cannot be iterated.
	 */
	private static final Object[] EMPTY_LOOP = new Object[0];
	
	/**
	 * Consulted by resolve after the local map, with the owner chosen there; when null, every
	 * lookup yields null.
	 */
	private IDictionary context;
	/**
	 * Created on first write and never reset. It holds set-tag values, loop aliases, custom-tag
	 * parameters and module templates under KEY_ISML_CUSTOM_TAG. Included templates see and change
	 * it too.
	 */
	private Map localDictionary = null;
	
	/**
	 * Output accumulated in visiting order; getResult returns it.
	 */
	private StringBuffer result;
	
	private static final String KEY_ISML_CUSTOM_TAG = "ISML_CUSTOM_TAG_";
	
	public static final int STATUS_INCLUDE_TEMPLATE = 1;
	public static final int STATUS_INCLUDE_URL = 2;
	
	/**
	 * Bit mask of STATUS_ flags: STATUS_INCLUDE_TEMPLATE | STATUS_INCLUDE_URL enables template and
	 * URL includes, STATUS_INCLUDE_TEMPLATE only templates, 0 neither.
	 */
	private int status;
	/**
	 * Number of template includes currently open; includeTemplate keeps it below 10 before
	 * visiting another template.
	 */
	private int includeDepth = 0;
	
	public EvaluationASTVisitor(IDictionary context, int status) {
		this.result = new StringBuffer();
		this.context = context;
		this.status = status;
	}	
	
	/**
	 * Runs the loop body once per element, binding each element to the name from attribute ATT_ALIAS, or
	 * to the iterated path text if that is absent. An empty or non-iterable value renders nothing.
	 */
	public Object visit(ASTISLoop astisLoop, Object data) {
		SimpleNode sn = astisLoop.getAttribute(ATT_ITERATOR);
		ASTISLoopStatement islStatement = (ASTISLoopStatement) astisLoop.getFirstChildOfType(ASTISLoopStatement.class);
		
		if (sn != null && islStatement != null) {
			ASTObjectPath path = (ASTObjectPath)sn.getFirstChildOfType(ASTObjectPath.class);
			
			if (path != null) {
				String s = path.getText();
				Object value = resolve(s);
				
				Object[] loop = toLoop(value);
				
				if (loop.length > 0) {
					if (localDictionary == null) localDictionary = new HashMap();

					Object varName = getAttributeValue(astisLoop, 75, null);
					varName = (varName != null) ? varName : s;

					// The outer binding of the alias is saved so that a nested loop with the same
					// alias restores it afterwards instead of erasing it.
					Object old = localDictionary.get(varName.toString());
						
					for (int i = 0; i < loop.length; i++) {
						
						localDictionary.put(varName.toString(), loop[i]);
						
						// The body is visited with null data, whatever data this visit received.
						islStatement.jjtAccept(this, null);
					}
					
					if (old != null) {
						localDictionary.put(varName.toString(), old);
					} else {
						localDictionary.remove(varName.toString());
					}
				}
			}
		}		
		return null;
	}		
	
	public Object visit(ASTISIF astisIF, Object data) {
		Object value = getAttributeValue(astisIF, ATT_CONDITION, BOOLEAN_CONTEXT);
		// The condition counts as true only if its string form is "true" in any case, so
		// Boolean.TRUE or "TRUE" pass, but a number such as 1.0 does not.
		if (!Boolean.toString(true).equalsIgnoreCase(String.valueOf(value))) {
			SimpleNode[] nodes = astisIF.getChildrenOfType(ASTISElseStatement.class);
			// Else branches are tried in child order, and the first one with no condition or a
			// true one wins, so an unconditional else placed first hides every later branch.
			for (int i = 0; i < nodes.length; i++) {
				boolean accept = nodes[i].getAttribute(ATT_CONDITION) == null
					|| Boolean.toString(true).equalsIgnoreCase(String.valueOf(getAttributeValue(nodes[i], ATT_CONDITION, BOOLEAN_CONTEXT)));
				
				if (accept) {
					return visit(nodes[i], data);
				}
			}
		} else {
			ASTISIFStatement isStatement = (ASTISIFStatement) astisIF.getFirstChildOfType(ASTISIFStatement.class);
			if (isStatement != null) {					
				return this.visit(isStatement, data);
			}
		}
		return null;
	}
	
	public Object visit(ASTText node, Object data) {
		// The text is appended verbatim, with no encoding.
		return result.append(node.getText());
	}
	
	public Object visit(ASTOutExpression node, Object data) {
		Object value = null;
		ASTExpression astExpression = (ASTExpression) node.getFirstChildOfType(ASTExpression.class);
		// With no expression, a parser error or a null value, the raw source text of the node is
		// written. An unresolved path does not count as null, because visit(ASTObjectPath) returns
		// the path text.
		if (astExpression != null && !astExpression.hasParserError()) {
			value = this.visit(astExpression, data);
		} 
		if (value != null) {
			result.append(value.toString());
		} else {
			result.append(node.getText());
		}
		return null;
	}
	
	public Object visit(ASTServletTag node, Object data) {
		// Servlet and EJB tags produce no output and have no effect.
		return null;
	}
	
	public Object visit(ASTEJBTag node, Object data) {
		return null;
	}
	
	/**
	 * Visits an XML tag node.
	 * @param node the tag node to visit
	 * @param data the data
	 * @return the value of evaluating the tag node
	 */
	public Object visit(ASTTagNode node, Object data) {
		switch (node.getFirstToken().kind) {			
			case ISREDIRECT:				
				return null; // ignore
			case ISSELECT:
				return null; // ignore
			// print tag: value, encoding and padding
			case ISPRINT:
				// Nothing is printed when attribute ATT_VALUE has no value.
				Object astrt = getAttributeValue(node, ATT_VALUE, null);
				if (astrt != null) {
					Object astprint = getAttributeValue(node, ATT_ENCODE, null);
					// Only an absent encode value or "on" or "html" escapes the text, so any other
					// value, such as "off", prints it raw.
					if (astprint == null || "on".equals(String.valueOf(astprint))
							|| "html".equals(String.valueOf(astprint))) {
						astrt = Formatter.stringToHtml(String.valueOf(astrt));
					} 
					Object pad = getAttributeValue(node, ATT_PADDING, NUMERIC_CONTEXT);
					if (pad != null) {					
						// A padding that is not integer text is ignored. A numeric expression
						// evaluates to a number and is truncated to an int.
						try {
							astrt = Formatter.pad(String.valueOf(astrt), (pad instanceof Number) ? ((Number)pad).intValue() : Integer.parseInt(String.valueOf(pad)));
						} catch (NumberFormatException nfe) {
						}
					}
					result.append(astrt);
				}
				return null;
			// set tag: stores a value in the local dictionary
			case ISSET:
				Object name = getAttributeValue(node, ATT_NAME, null);
				if (name != null) {
					Object value = getAttributeValue(node, ATT_VALUE, null);
					if (value != null) {					
						// The name object returned for the attribute is the key as is. The entry
						// stays until it is overwritten, because nothing removes set-tag values.
						if (localDictionary == null) localDictionary = new HashMap();
						localDictionary.put(name, value);
					}										
				}												
				return null;
			// include tag: by template or by URL
			case ISINCLUDE:
				IResolver vis = getResolver(node); 
				if (vis != null) {
					// A template attribute takes priority, and the URL is read only when there is
					// no template attribute. A resolver is required even for URL includes.
					Object urn = getAttributeValue(node, ATT_TEMPLATE, null);
					if (urn != null) {
						includeTemplate(vis, urn, data);
					} else {
						Object url = getAttributeValue(node, ATT_URL, null);
						if (url != null && (status & STATUS_INCLUDE_URL) != 0) {
							InputStream is = null;							
							try {
								is = new URL(String.valueOf(url)).openStream();
								// InputStreamReader without a charset decodes with the platform
								// default charset.
								InputStreamReader reader = new InputStreamReader(is);
								char[] buf = new char[1024];
								int len = 0;
								// Appends chunks of up to 1024 characters until read reports end of
								// stream.
								while ((len = reader.read(buf)) > 0) {
									result.append(buf, 0, len);
								}
							} catch (IOException e) {
								// A read failure is written into the output as an HTML-escaped
								// notice with the URL text and the exception message.
								result.append(Formatter.stringToHtml("<<INCLUDE: could not include " + node.getAttribute(ATT_URL).getText() + ": " + e.getLocalizedMessage() + ">>"));
							} finally {
								try {
									if (is != null) {
										is.close();
									}
								} catch (IOException e) {}
							}
						}
					}
				} 								
				return null;
			// registers the template of a custom tag
			case ISMODULE:
				Object pname = getAttributeValue(node, ATT_NAME, null);
				if (pname != null) {
					Object pvalue = getAttributeValue(node, ATT_TEMPLATE, null);						
					if (pvalue != null) {						
						if (localDictionary == null) {							
							localDictionary = new HashMap(); 
						} 
						// The name is lower-cased here, while visit(ASTCustomTagNode) appends
						// getCustomTagName() unchanged, so a tag is found only if that name
						// matches this lower-cased form.
						localDictionary.put(KEY_ISML_CUSTOM_TAG + pname.toString().toLowerCase(), pvalue);						
					}
				}
				return null;
		}
		
		return null;	
	}	
	
	public Object getAttributeValue(SimpleNode n, int id, Object expressionContext) {
		ASTAttribute attr = n.getAttribute(id);
		return getAttributeValue(attr, expressionContext);
	}
	
	/**
	 * A literal string value wins over an expression. The expression is evaluated with
	 * expressionContext as its data, so callers choose the marker it receives.
	 */
	public Object getAttributeValue(ASTAttribute attr, Object expressionContext) {
		if (attr != null) {
			String sv = attr.getAttributeStringValue();
			if (sv != null) {
				return sv;
			}
			
			ASTExpression outExpr = (ASTExpression) attr.getFirstGrandChildOfType(ASTExpression.class);			
			if (outExpr != null) {
				return outExpr.jjtAccept(this, expressionContext);
			}
		}
		return null;
	}
	
	public Object visit(ASTCustomTagNode node, Object data) {
		if (localDictionary != null) {		
			// The template is known only if a module tag for this name was visited earlier by this
			// visitor, in this template or in an included one.
			Object template = localDictionary.get(KEY_ISML_CUSTOM_TAG + node.getCustomTagName());
			if (template != null) {
				Map pvars = new HashMap();

				SimpleNode[] nodes = node.getChildrenOfType(ASTAttribute.class);
				for (int i = 0; i < nodes.length; i++) {
					ASTAttribute attr = (ASTAttribute) nodes[i];
					String aname = attr.getAttributeName();
					// Attributes with empty names, and attributes whose value is null, are not
					// passed on.
					if (aname.length() > 0) {
						Object avalue = getAttributeValue(attr, data);
						if (avalue != null) {
							pvars.put(aname, avalue);
						}
					}
				}
				
				// The parameters overwrite any local entries with the same names while the
				// template is rendered.
				localDictionary.putAll(pvars);			
				
				IResolver rsv = getResolver(node);
				includeTemplate(rsv, template, data);
				
				// The parameter names are removed after the include, not restored to earlier
				// values.
				for (Iterator j = pvars.keySet().iterator(); j.hasNext();) {
					localDictionary.remove(j.next());
				}
				
			}	
		}

		return null;
	}
	
	protected Object includeTemplate(IResolver vis, Object template, Object data) {
		// Template includes need the STATUS_INCLUDE_TEMPLATE bit. Without it, or with no resolver
		// or template, nothing is written and null is returned.
		if (vis != null && template != null && (status & STATUS_INCLUDE_TEMPLATE) != 0) {					
			ASTISML tast = vis.getTemplateAST(template.toString());
			if (tast != null) {
				// Nesting up to 10 levels is allowed; the eleventh writes the depth notice
				// instead. The finally block lowers the count again even if visiting throws.
				if (includeDepth < 10) {
					try {
						includeDepth+=1;
						return tast.jjtAccept(this, data);
					} finally {
						includeDepth-=1;
					}						
				}
				result.append(Formatter.stringToHtml("<<INCLUDE: could not include " + template + ": maximum include depth reached.>>"));					
			} else {
				result.append(Formatter.stringToHtml("<<INCLUDE: could not include " + template + ">>"));					
			}
		}
		return null;
	}
	
	public Object visit(ASTAction node, Object data) {
		// Actions and comments write nothing and pass data back unchanged.
		return data;
	}	
	
	public Object visit(ASTExpression node, Object data) {
		// An expression with exactly one child evaluates to that child's value; any other count
		// gives null.
		return 1 == node.jjtGetNumChildren() ? node.jjtGetChild(0).jjtAccept(this, data) : null;
	}
	
	public Object visit(ASTConditionalExpression node, Object data) {		
		if (2 == node.jjtGetNumChildren()) {
			// Both sides are evaluated before the operator is checked, so there is no
			// short-circuit. "|" means OR, and any other operator name means AND.
			boolean lhs = getBooleanExpressionValue((SimpleNode)node.jjtGetChild(0));
			boolean rhs = getBooleanExpressionValue((SimpleNode)node.jjtGetChild(1));			
			String op = String.valueOf(node.getName()).trim();
			if ("|".equals(op)) {
				return new Boolean(lhs || rhs);
			} else {
				return new Boolean(lhs && rhs);				
			}
		}

		return null;
	}
		
	public Object visit(ASTRelationalExpression node, Object data) {		
		if (2 == node.jjtGetNumChildren()) {
			SimpleNode lhs = (SimpleNode)node.jjtGetChild(0);
			SimpleNode rhs = (SimpleNode)node.jjtGetChild(1);
			String op = String.valueOf(node.getName()).trim();
			
			if ("==".equals(op)) {
				// Numeric comparisons treat a side that is not numeric as 0, so "abc" == 0 is
				// true.
				return new Boolean(getDoubleExpressionValue(lhs, 0) == getDoubleExpressionValue(rhs, 0));
			} else if ("!=".equals(op)) {
				return new Boolean(getDoubleExpressionValue(lhs, 0) != getDoubleExpressionValue(rhs, 0));
			} else if (">=".equals(op)) {
				return new Boolean(getDoubleExpressionValue(lhs, 0) >= getDoubleExpressionValue(rhs, 0));
			} else if ("<=".equals(op)) {
				return new Boolean(getDoubleExpressionValue(lhs, 0) <= getDoubleExpressionValue(rhs, 0));
			} else if (">".equals(op)) {
				return new Boolean(getDoubleExpressionValue(lhs, 0) > getDoubleExpressionValue(rhs, 0));
			} else if ("<".equals(op)) {
				return new Boolean(getDoubleExpressionValue(lhs, 0) < getDoubleExpressionValue(rhs, 0));
			} else if ("EQ".equalsIgnoreCase(op)) {
				return new Boolean(getStringExpressionValue(lhs, "").equals(getStringExpressionValue(rhs, "")));
			} else if ("NE".equalsIgnoreCase(op)) {
				return new Boolean(!getStringExpressionValue(lhs, "").equals(getStringExpressionValue(rhs, "")));
			}						
		}

		return null;
		
	}

	public Object visit(ASTOperation node, Object data) {	
		String op = String.valueOf(node.getName()).trim();
		
		if (1 == node.jjtGetNumChildren()) {
			SimpleNode v = (SimpleNode)node.jjtGetChild(0);
		
			if ("!".equals(op)) {
				// A unary "!" negates the boolean value, and a unary "-" negates the numeric
				// value, with 0 when it is not numeric.
				return new Boolean(!getBooleanExpressionValue(v));	
			} else if ("-".equals(op)) {
				return new Double(-getDoubleExpressionValue(v, 0));
			}						
		} else if (2 == node.jjtGetNumChildren()) {
			SimpleNode lhs = (SimpleNode)node.jjtGetChild(0);
			SimpleNode rhs = (SimpleNode)node.jjtGetChild(1);
			
			if ("+".equals(op)) {
				// The left side defaults to 0 when not numeric, the right side to 0 for + and -
				// and to 1 for *. For example, 5 * "x" gives 5.0.
				return new Double(getDoubleExpressionValue(lhs, 0) + getDoubleExpressionValue(rhs, 0));
			} else if ("-".equals(op)) {
				return new Double(getDoubleExpressionValue(lhs, 0) - getDoubleExpressionValue(rhs, 0));
			} else if ("*".equals(op)) {
				return new Double(getDoubleExpressionValue(lhs, 0) * getDoubleExpressionValue(rhs, 1));
			} else if ("/".equals(op)) {
				double d = getDoubleExpressionValue(rhs, 0);
				if (0 != d) {
					return new Double(getDoubleExpressionValue(lhs, 0) / d);
				} else {
					// Division by zero yields the string "NaN", not a Double. Double.parseDouble
					// accepts "NaN", so getDoubleExpressionValue reads it back as Double.NaN.
					return "NaN";
				}
			} else if ("concat".equals(op)) {
				return getStringExpressionValue((SimpleNode)node.jjtGetChild(0), "") + getStringExpressionValue((SimpleNode)node.jjtGetChild(1), "");
			} 			
		}
		return null;		
		
	}
	
	public double getDoubleExpressionValue(SimpleNode n, double defaultValue) {
		if (n == null) return defaultValue;
		Object o = n.jjtAccept(this, NUMERIC_CONTEXT);
		if (o instanceof Double) {
			// A Double is returned as is. Anything else goes through its string form, so Integer 3
			// gives 3.0, and null ("null") or "abc" gives defaultValue.
			return ((Double)o).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(o));
		} catch (NumberFormatException nfe) {
			return defaultValue;
		}
	}	
	
	public boolean getBooleanExpressionValue(SimpleNode n) {
		if (n == null) return false;
		Object o = n.jjtAccept(this, BOOLEAN_CONTEXT);
		if (o instanceof Boolean) {
			return ((Boolean)o).booleanValue();
		}
		// A value that is not a Boolean is true only when its string form equals "true" ignoring
		// case.
		return Boolean.valueOf(String.valueOf(o)).booleanValue();
	}
	
	public String getStringExpressionValue(SimpleNode n, String defaultValue) {
		if (n == null) return defaultValue;
		Object o = n.jjtAccept(this, null);
		return o != null ? String.valueOf(o) : defaultValue;			
	}
	
	public Object getExpressionValue(SimpleNode n) {
		return n != null ? n.jjtAccept(this, null) : null;		
	}
	
	public Object[] getLoopExpressionValue(SimpleNode n) {
		return toLoop(n != null ? n.jjtAccept(this, LOOP_CONTEXT) : null);
	}

	protected Object[] toLoop(Object loop) {
		if (loop instanceof Object[]) {
			// An array is returned as the same instance, and a Collection as a new array from
			// toArray. Null or any other value gives EMPTY_LOOP.
			return (Object[])loop;
		} else if (loop instanceof Collection) {
			return ((Collection)loop).toArray();
		} else {
			return EMPTY_LOOP;
		}		
	}
	
	public Object visit(ASTExpressionBlock node, Object data) {
		return 1 == node.jjtGetNumChildren() ? node.jjtGetChild(0).jjtAccept(this, data) : null;
	}	

	public Object visit(ASTConstant node, Object data) {
		if ("number".equals(String.valueOf(node.getName()).trim())) {
			try {
				// A constant named "number" whose text does not parse becomes 0.0; every other
				// constant is returned as the string form of its value.
				return new Double(Double.parseDouble(String.valueOf(node.getValue())));
			} catch (NumberFormatException nfe) {
				return new Double(0);
			}
		} else { // string 
			return String.valueOf(node.getValue());
		}
	}	

	public Object visit(ASTFunction node, Object data) {
		SimpleNode[] params = node.getFunctionParameters();
		
		if (params.length == 0) {
			switch (node.getFirstToken().kind) {
			// web root of the template, "/" if the resolver has none
			case F9:
				IResolver vis = getResolver(node);
				// With no resolver the result is "", and the "/" fallback applies only when a
				// resolver returns null.
				String n = (vis != null) ? vis.getWebRoot(node) : "";
				return n != null ? n : "/";
			case F2:				
				return Boolean.FALSE;
			}
		} else {
			SimpleNode firstParam = params[0];

			if (1 == params.length) {
				switch (node.getFirstToken().kind) {
				// parsenumber()
				case F18:
					return new Double(getDoubleExpressionValue(firstParam, 0));
				case F3:
					return "";
				case F19:
					return "";
				case F1:
					// True when the argument evaluates to a non-empty array or Collection.
					return new Boolean((getLoopExpressionValue(firstParam).length > 0));
				// toupper()
				case F16:
					return getStringExpressionValue(firstParam, "").toUpperCase();
				// tolower()
				case F15:
					return getStringExpressionValue(firstParam, "").toLowerCase();
				// trim()
				case F14:
					return getStringExpressionValue(firstParam, "").trim();
				// stringlength()
				case F17:
					return new Integer(getStringExpressionValue(firstParam, "").length());
				// xmlstring(), handled after the switch
				case F13:
					break;
				// defined()	
				case F10:
					// True when resolve finds a non-null value for the argument's string form.
					return new Boolean(resolve(getStringExpressionValue(firstParam, "")) != null);
				// resolve()	
				case F4:
					return resolve(getStringExpressionValue(firstParam, ""));
				// encodestring()
				case F11:
					return Formatter.stringToHtml(getStringExpressionValue(firstParam, ""));
				// pad(), without a length it falls back to the XML string
				case F12: 
					if (2 == node.jjtGetNumChildren()) {
						return Formatter.pad(getStringExpressionValue(firstParam, ""), (int)getDoubleExpressionValue((SimpleNode)node.jjtGetChild(1), 0));
					}
					break;
				default:
					return null;
				}
				// Reached from case F13, and from case F12 when the node has only one child.
				return Formatter.stringToXml(getStringExpressionValue(firstParam, ""));
			} else if (2 == node.jjtGetNumChildren()) {
				switch (node.getFirstToken().kind) {
				// pad()
				case F12: 
					return Formatter.pad(getStringExpressionValue(firstParam, ""), (int)getDoubleExpressionValue(params[1], 0));
				// resolve(), the default value is evaluated but not used
				case F4:
					getStringExpressionValue(params[1], ""); 
					return resolve(getStringExpressionValue(firstParam, ""));
				}
			}
		}
				
		return null;
	}
	
	public Object visit(ASTObjectPath node, Object data) {
		String s = node.getText().trim();
		// An unresolved path evaluates to its own trimmed text, for example "Product:Name".
		Object o = resolve(s);
		return o != null ? o : s; 
	}
	
	public Object visit(ASTComment node,  Object data) {
		return data;
	}	
	
	protected Object resolve(String identifier) {
		Object owner = null;
		
		if (localDictionary != null) {			
			// An exact local key wins, even when its value is null.
			if (localDictionary.containsKey(identifier)) {
				return localDictionary.get(identifier);
			} 

			// a local key followed by ':' selects the owner for the rest of the identifier
			int maxlength = 0; 
			String substring = null;
	
			// The longest local key that prefixes the identifier followed by ':' wins. For
			// example, with locals "a" and "a:b", the identifier "a:b:c" selects owner "a:b" and
			// looks up "c". Local keys are compared through toString.
			for (Iterator i = localDictionary.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry)i.next();
				String key = e.getKey().toString() + ":";
				if (maxlength < key.length() && identifier.startsWith(key)) {
					maxlength = key.length();
					owner = e.getValue();
					substring = identifier.substring(key.length()); 
				}
			}
			
			identifier = (substring != null) ? substring : identifier;

		}

		// With no prefix match, the owner stays null and the identifier is unchanged.
		return (context != null) ? context.get(owner, identifier) : null;
	}

	public String getResult() {
		return result.toString();
	}
	
	protected IResolver getResolver(SimpleNode n) {
		// The resolver comes from the root ISML node of the tree that holds the node.
		return n.getISML().getResolver();
	}
}
