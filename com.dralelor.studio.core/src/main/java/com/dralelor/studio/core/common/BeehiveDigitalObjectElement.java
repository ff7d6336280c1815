package com.dralelor.studio.core.common;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.studio.BeehivePlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 * Element backed by a DObject. Its children are derived by reflecting over the DObject's getters,
 * and close() and open() toggle FLAG_CLOSED.
 */
public abstract class BeehiveDigitalObjectElement extends BeehiveElement
{

	/**
	 * Bit 0x0400 (1024) of the element flags. close() sets it and open() clears it; isClosed()
	 * also needs FLAG_EXISTS.
	 */
	public static final int FLAG_CLOSED = 0x0400;

	public static final String EVENT_ID_DIGITAL_OBJECT = "digitalObject";

	/** The digital object */
	protected DObject digitalObject = null;
	
	/** Cached getter methods per digital object class */
	private static Map digitalObjectProperties = new HashMap();
	
	
	/**
	 * Checks if the object is closed.
	 * 
	 * @return true if the object is closed.
	 */
	public boolean isClosed()
	{
		// closed only if the element exists as well
		if (getFlag(FLAG_CLOSED) && getFlag(FLAG_EXISTS))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the digital object.
	 * 
	 * @return the digital object
	 */
	public DObject getDigitalObject()
	{
		// Reopens the element, and through open() its digital object ancestors, before returning
		// the field. The loop ends as soon as the element no longer exists or is no longer closed.
		if (isClosed())
		{
			while (exists()&&isClosed()) open();
		}
		return digitalObject;
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(Object initializer) throws CoreException
	{
		// A DObject initializer is taken over directly; any other initializer goes to the
		// superclass.
		if (initializer instanceof DObject)
		{
			setDigitalObject((DObject) initializer);
		}
		else
		{
			super.init(initializer);
		}
	}

	/**
	 * Returns a cloned digital object.
	 * 
	 * @return the digital object
	 */
	public DObject getClonedDigitalObject()
	{
		// Returns a serialization deep copy. Any failure, including a non-serializable object
		// graph, yields null just like a missing object.
		if (digitalObject != null)
		{
			try
			{
				return cloneDObject(digitalObject);
			}
			catch (Exception ex)
			{
				BeehivePlugin.log(ex);
			}
		}
		return null;
	}

	/**
	 * Sets the digital object.
	 * 
	 * @param digitalObject
	 *            the digital object
	 */
	public void setDigitalObject(DObject digitalObject)
	{

		// Identity check only: passing the same instance again fires no event and reloads nothing,
		// even if its fields changed in place.
		if (this.digitalObject == digitalObject)
		{
			return;
		}

		// The diff must be computed before the field is overwritten, because it reads the old
		// object.
		List propertyChanges = getNonEqualProperties(this.digitalObject, digitalObject);

		// On the first assignment the field was null, so children are not reloaded below.
		boolean init = this.digitalObject == null;
		this.digitalObject = digitalObject;
		
		try
		{
			// finishBeehiveElementChange runs in finally, so every start is paired even if
			// reloadChildren throws.
			startBeehiveElementChange();
			
			// Setting null only clears the field: no name update, event or child reload happens.
			if (this.digitalObject != null)
			{
				String name = createUnifiedName();
				if (name != null)
				{
					setIdentifyingName(createUnifiedName());
				}
				// The list is empty whenever either object is null, so the first assignment never
				// fires the event.
				if (!propertyChanges.isEmpty())
				{
					fireElementChangeEvent(EVENT_ID_DIGITAL_OBJECT, propertyChanges);
				}
				if (!init)
				{
					// do not handle children if init!
					reloadChildren();
				}
			}
		}
		finally
		{
			finishBeehiveElementChange();
		}
	}

	/**
	 * Closes the object.
	 */
	public boolean close()
	{
		boolean canClose = true;

		if (canClose)
		{
			if (!isClosed())
			{
				digitalObject = null;
				setFlag(FLAG_CLOSED, true);
				if (BeehivePlugin.DEBUG_DIGITALOBJECT_ELEMENT_OPEN)
				{
					BeehivePlugin.trace("closeDOElement",getIdentifyingName());
				}
			}
		}

		return canClose;
	}

	/**
	 * Opens the closed digital object.
	 */
	public void open()
	{
		if (isClosed())
		{
			// Ancestors are opened first, recursively up the chain of digital object elements.
			if( getParent() instanceof BeehiveDigitalObjectElement )
				((BeehiveDigitalObjectElement)getParent()).open();
			if (BeehivePlugin.DEBUG_DIGITALOBJECT_ELEMENT_OPEN)
			{
				BeehivePlugin.trace("openDOElement",getIdentifyingName());
			}
			// Clears only FLAG_CLOSED; FLAG_EXISTS is left as it is.
			setFlag(FLAG_CLOSED, false);
		}
	}

	/**
	 * Loads the children for an Enumeration of digital objects. <br>
	 * In this implementation matching <i>DObjects</i> will be associated to matching <i>children</i> at the same index
	 * position (compared with the order within the <i>Enumeration</i>). Children, which do not match <i>DObjects</i>
	 * will be deleted while <i>DObjects</i> without associated <i>children</i> will get new <i>BeehiveElements</i>
	 * created for them. For flexibile implementations users should perform their own Mapping and use the
	 * handleLoadChild() function instead.
	 * 
	 * @param childClass
	 *            the class of the child to load
	 * @param elements
	 *            the Enumeration of <i>DObjects</i> holding the updated data
	 */
	protected void handleLoadChildren(Class childClass, Enumeration elements) throws CoreException
	{
		// Pairs the DObjects with the existing children of childClass, in their current order.
		handleLoadChildren(childClass, getTypedChildren(childClass), elements);
	}

	/**
	 * Loads the children for an Enumeration of digital objects. <br>
	 * In this implementation matching <i>DObjects</i> will be associated to matching <i>children</i> at the same index
	 * position (compared with the order within the <i>Enumeration</i>). Children, which do not match <i>DObjects</i>
	 * will be deleted while <i>DObjects</i> without associated <i>children</i> will get new <i>BeehiveElements</i>
	 * created for them. For flexibile implementations users should perform their own Mapping and use the
	 * handleLoadChild() function instead.
	 * 
	 * @param childClass
	 *            the class of the child to load
	 * @param elements
	 *            the array of children which should be associated with the <i>DObjects</i>
	 * @param dobjects
	 *            the Enumeration of <i>DObjects</i> holding the updated data
	 */
	protected void handleLoadChildren(Class childClass, BeehiveElement[] elements, Enumeration dobjects)
			throws CoreException
	{
		// Matching is by position. For example, with three children and two DObjects, children 0
		// and 1 are updated or replaced and child 2 is removed.
		int index = 0;
		
		startBeehiveElementChange();
		try
		{
			while (dobjects.hasMoreElements())
			{
				DObject curDO = (DObject) dobjects.nextElement();
				if (index < elements.length)
				{
					// Every element in the array must be a BeehiveDigitalObjectElement, or this
					// cast throws.
					DObject elementDO = ((BeehiveDigitalObjectElement)elements[index]).digitalObject;
					// An element with no object, or one of the same runtime class, is reused. A
					// class mismatch replaces the element with a new child.
					if ( elementDO == null || elementDO.getClass() == curDO.getClass() )
					{
						((BeehiveDigitalObjectElement) elements[index]).setDigitalObject(curDO);
					}
					else
					{
						removeChild(elements[index]);
						createChild(childClass,curDO);
					}
				}
				else
				{
					createChild(childClass, curDO);
				}
				index++;
			}
	
			// Children left over after the enumeration ends are removed.
			while (index < elements.length)
			{
				removeChild(elements[index]);
				index++;
			}
		}
		finally
		{
			finishBeehiveElementChange();
		}
	}

	/**
	 * Loads the child, which should be associated with a <i>DObject</i>. If there is such a child the child will be
	 * associated with it, else child will be created and associated with it.
	 * 
	 * @param childClass
	 *            the class of the child
	 * @param dobject
	 *            the <i>DObject</i> holding the updated data which should be associated with.
	 */
	protected void handleLoadChild(Class childClass, DObject dobject) throws CoreException
	{
		// Only the first child of childClass is considered; any further children of that class are
		// left untouched.
		BeehiveElement child = getFirstTypedChild(childClass);
		// A null dobject removes the existing child instead of updating it.
		if (dobject != null)
		{
			if (child != null)
			{
				((BeehiveDigitalObjectElement) child).setDigitalObject(dobject);
			}
			else
			{
				createChild(childClass, dobject);
			}
		}
		else if (child != null)
		{
			removeChild(child);
		}
	}

	/**
	 * Hook for registering a loaded digital object; does nothing by default.
	 * 
	 * @param dobject
	 */
	protected void registerDigitalObject(DObject dobject)
	{
	}

	/**
	 * Creates a new child element of a given class from an initializer.
	 * 
	 * @param childClass
	 *            the class of the child
	 * @param dobject
	 *            the digital object initalizing a child element
	 * @return the newly created child element
	 */
	protected BeehiveElement createChild(Class childClass, DObject dobject) throws CoreException
	{
		if (dobject == null)
		{
			throw new BeehiveCoreException(this, MessageFormat.format("Cannot create child of class {0}. Initializer must not be null.",
					childClass));
		}

		// The cast to Object selects the generic overload rather than recursing into this one.
		return createChild(childClass, (Object) dobject);
	}

	/**
	 * generate child for digitalObject
	 * 
	 * @param digitalObject
	 * @return the new child, if null nothing is created
	 * @throws CoreException
	 */
	protected BeehiveElement createChildForDigitalObject(DObject digitalObject) throws CoreException
	{
		// This default returns null, so reflected DObjects get no child unless a subclass
		// overrides it.
		return null;
	}
	
	/**
	 * If some child will be deleted.
	 * @param digitalObject the digital object
	 */
	public void isToDeleteChildForDigitalObject(DObject digitalObject) {
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void loadChildren() throws CoreException
	{
		// use introspection to build the child nodes...
		// the DigitalObject has a lot of generic objects which should have a childnode...

		if (getDigitalObject()!=null)
		{
			try
			{
				startBeehiveElementChange();
				// Getter lists are cached per runtime class in a static map shared by all
				// instances.
				DigitalObjectMethods dobjMethods = getDOMethods(getDigitalObject());
				// Collects the children produced in this pass. Membership below relies on the
				// elements' equals and hashCode.
				Set children = new HashSet();
	
				List dobjectGetters = dobjMethods.getDigitalObjectGetters();
				Iterator iter = dobjectGetters.iterator();
				while (iter.hasNext())
				{
					Method dobjectGetter = (Method) iter.next();
					processDigitalObjectGetter(children, dobjectGetter);				
				}
	
				List childrenGetters = dobjMethods.getChildrenGetters();
				iter = childrenGetters.iterator();
				while (iter.hasNext())
				{
					Method enumerationGetter = (Method) iter.next();
					processChildrenGetters(children, enumerationGetter);				
				}
	
				// remove all digital object children which are not in the list
				BeehiveElement[] curElems = getChildrenElements();
				// Only digital object children missing from the set are removed, and their parent
				// is notified first. Other children are kept.
				for (int i = 0; i < curElems.length; i++)
				{
					if (!children.contains(curElems[i]))
					{
						if (curElems[i] instanceof BeehiveDigitalObjectElement)
						{
							BeehiveElement parent = curElems[i].getParent();
							if (parent instanceof BeehiveDigitalObjectElement)
							{
								DObject dobject = ((BeehiveDigitalObjectElement) curElems[i]).getDigitalObject();
								if (dobject != null)
								{
									((BeehiveDigitalObjectElement) parent).isToDeleteChildForDigitalObject(dobject);									
								}
							}
							removeChild(curElems[i]);
						}
					}
				}
				// let subclasses register the object
				registerDigitalObject(getDigitalObject());
			}
			finally
			{
				finishBeehiveElementChange();
			}
		}
	}

	/**
	 * Creates children for all digital objects returned by an enumeration getter.
	 * 
	 * @param children collects the processed children
	 * @param enumerationGetter getter returning an Enumeration of digital objects
	 */
	protected void processChildrenGetters(Set children, Method enumerationGetter) throws CoreException
	{
		try
		{
			// Invocation failures are logged and skipped, so one failing getter does not stop the
			// others.
			Enumeration dobjs = (Enumeration) enumerationGetter.invoke(digitalObject);
			while (dobjs.hasMoreElements())
			{
				processChild(dobjs.nextElement(), children);
			}

		}
		catch (IllegalAccessException e)
		{
			BeehivePlugin.log(new BeehiveCoreException(this, "Error invoking \"" + enumerationGetter + "\" on \"" + digitalObject + "\"!", e));
		}
		catch (InvocationTargetException e)
		{
			BeehivePlugin.log(new BeehiveCoreException(this, "Error invoking \"" + enumerationGetter + "\" on \"" + digitalObject + "\"!", e));
		}
	}

	/**
	 * Creates a child for the digital object returned by a getter.
	 * 
	 * @param children collects the processed children
	 * @param dobjectGetter getter returning a digital object
	 */
	protected void processDigitalObjectGetter(Set children, Method dobjectGetter) throws CoreException
	{
		try
		{
			// Null and non-DObject values are ignored by processChild.
			Object val = dobjectGetter.invoke(digitalObject);
			processChild(val, children);
		}
		catch (IllegalAccessException e)
		{
			BeehivePlugin.log(new BeehiveCoreException(this, "Error invoking \"" + dobjectGetter + "\" on \"" + digitalObject + "\"!", e));
		}
		catch (InvocationTargetException e)
		{
			BeehivePlugin.log(new BeehiveCoreException(this, "Error invoking \"" + dobjectGetter + "\" on \"" + digitalObject + "\"!", e));
		}
	}
	
	/**
	 * @param dobject
	 * @return the cached getter methods for the class of the digital object
	 */
	private DigitalObjectMethods getDOMethods(DObject dobject)
	{
		// search for cached methods before...
		if(!digitalObjectProperties.containsKey(dobject.getClass()))
		{
			// Built once from the first instance of a class; later instances of that class reuse
			// it.
			digitalObjectProperties.put(dobject.getClass(), new DigitalObjectMethods(dobject ));
		}
		return (DigitalObjectMethods)digitalObjectProperties.get(dobject.getClass());
	}

	/**
	 * @param val
	 * @param children
	 * @throws CoreException
	 */
	private void processChild(Object val, Collection children) throws CoreException
	{
		if (val != null && val instanceof DObject)
		{
			BeehiveElement element = createChildForDigitalObject((DObject) val);
			// Only results that are digital object elements are collected and given the object;
			// other hook results are dropped.
			if (element != null && element instanceof BeehiveDigitalObjectElement)
			{
				children.add(element);
				((BeehiveDigitalObjectElement) element).setDigitalObject((DObject) val);
			}
		}
	}

	/**
	 * Compares each property getter's result between two DObjects. It returns an empty list when
	 * either object is null. A property is reported when its values differ, including a change to
	 * or from null.
	 */
	protected List getNonEqualProperties(DObject oldObj, DObject newObj)
	{
		List notEqual = null;

		if (oldObj != null && newObj != null)
		{
			List props = getDOMethods(oldObj).getPropertyGetters();			
			Iterator iter = props.iterator();
			while (iter.hasNext())
			{
				Method curProp = (Method) iter.next();
				boolean isNotEqual = false;
				Object oldObjVal = null;
				Object newObjVal = null;
				try
				{
					oldObjVal = curProp.invoke(oldObj, null);
					newObjVal = curProp.invoke(newObj, null);					
					
					// only compare values that are different references
					if( oldObjVal != newObjVal )
					{
						if (oldObjVal == null || newObjVal == null)
						{
							isNotEqual = true;
						}
						else if (oldObjVal.getClass() == newObjVal.getClass())
						{
							// Nested DObjects are compared property by property through recursion,
							// not with equals.
							if (DObject.class.isAssignableFrom(oldObjVal.getClass()))
							{

								// in this case we check on the subtags..
								isNotEqual = !getNonEqualProperties((DObject) oldObjVal, (DObject) newObjVal).isEmpty();
							}
							else
							{
								isNotEqual = !oldObjVal.equals(newObjVal);
							}
						}
						else
						{
							isNotEqual = !oldObjVal.equals(newObjVal);
						}
					}
				}
				catch (Exception e)
				{
					// Any invocation or comparison failure counts as a change; the recorded values
					// may then be null.
					isNotEqual = true;
				}

				if (isNotEqual)
				{
					if (notEqual == null) notEqual = new ArrayList(props.size());

					notEqual.add(new DigitalObjectPropertyChange(curProp,oldObjVal,newObjVal));
				}
			}
		}

		// The empty result is the immutable Collections.EMPTY_LIST, so callers must not add to it.
		return notEqual != null ? notEqual : Collections.EMPTY_LIST;
	}

	/*-----------------PLAIN DOBJECTS METHOD-------------------------------*/

	/**
	 * Class to cache the most important information from a Class by using introspection.
	 */
	private class DigitalObjectMethods
	{
		private List dObjectGetters = new ArrayList();
		private List childrenGetters = new ArrayList();
		private List propertyGetters = new ArrayList();
		private Class dObjectClass = null;
		
		public DigitalObjectMethods(DObject dobject)
		{
			this.dObjectClass = dobject.getClass();
			Method[] methods = dObjectClass.getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				if ((methods[i].getName().startsWith("get") || methods[i].getName().startsWith("is"))
						&& methods[i].getParameterTypes().length == 0)
				{
					if (DObject.class.isAssignableFrom(methods[i].getReturnType()))
					{
						dObjectGetters.add(methods[i]);
						propertyGetters.add(methods[i]);
					}
					else if (Enumeration.class.isAssignableFrom(methods[i].getReturnType()))
					{
						// getDescriptions is not treated as a children getter
						if( methods[i].getName().equals("getDescriptions"))
						{
							// Skipped entirely, so it is not compared as a property either.
							continue;
						}
						
						childrenGetters.add(methods[i]);
					}
					else
					{
						propertyGetters.add(methods[i]);
					}
				}
			}
		}

		/**
		 * @return Returns the dObjectGetters.
		 */
		public List getDigitalObjectGetters()
		{
			return dObjectGetters;
		}

		/**
		 * @return Returns the childrenGetters.
		 */
		public List getChildrenGetters()
		{
			return childrenGetters;
		}

		public List getPropertyGetters()
		{
			return propertyGetters;
		}
	}
	
	public static class DigitalObjectPropertyChange
	{
		String name;
		Object oldValue;
		Object newValue;
		
		/**
		 * For a Method the simple name is used, for example "getName"; otherwise String.valueOf.
		 */
		DigitalObjectPropertyChange(Object property,Object oldValue,Object newValue)
		{
			if( property instanceof Method )
			{
				this.name=((Method)property).getName();
			}
			else
			{
				this.name = String.valueOf(property);
			}
			this.oldValue=oldValue;
			this.newValue=newValue;
		}

		/**
		 * @return Returns the name.
		 */
		public String getName()
		{
			return name;
		}

		/**
		 * @return Returns the oldValue.
		 */
		public Object getOldValue()
		{
			return oldValue;
		}

		/**
		 * @return Returns the newValue.
		 */
		public Object getNewValue()
		{
			return newValue;
		}
		
		public String toString()
		{
			// Example: "getName(a->b)".
			return name+"("+oldValue+"->"+newValue+")";
		}

	
	}
	
	/**
	 * Deep copy by a serialization round trip, so the whole object graph must be serializable. IO
	 * and class-loading errors become BeehiveCoreException. The 5000-byte buffer is only an
	 * initial size.
	 */
	public static DObject cloneDObject(DObject obj) throws BeehiveCoreException
	{
		ObjectOutputStream os = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(5000);
		try
		{
			os = new ObjectOutputStream(baos);
			os.writeObject(obj);

			ObjectInputStream in = null;
			try
			{
				in = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
				return (DObject) in.readObject();
			}
			catch (ClassNotFoundException ex)
			{
				throw new BeehiveCoreException("Error cloning DObject of type '"+obj.getClass().getName()+"'",ex);
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException ignored)
					{
					}
				}
			}
		}
		catch (IOException ex)
		{
			throw new BeehiveCoreException("Error cloning DObject of type '"+obj.getClass().getName()+"'",ex);
		}
		finally
		{
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
	}
	
	/**
	 * Equal only when both objects have the same runtime class and identical serialized bytes.
	 * Both arguments must be non-null.
	 */
	public static boolean equalsDObject(DObject obj1,DObject obj2) throws IOException
	{
		ByteArrayOutputStream array1;
		ByteArrayOutputStream array2;
		
		if( obj1.getClass() != obj2.getClass() ) return false;
		
		array1 = new ByteArrayOutputStream(1024);
		ObjectOutputStream oos = new ObjectOutputStream(array1);
		oos.writeObject(obj1);
		// Closing flushes the stream's buffered block data, so toByteArray sees the complete
		// stream.
		oos.close();
		array2 = new ByteArrayOutputStream(1024);
		oos = new ObjectOutputStream(array2);
		oos.writeObject(obj2);
		oos.close();
		array1.flush();
		byte buffers1[]=array1.toByteArray();
		array1.close();
		array2.flush();
		byte buffers2[]=array2.toByteArray();
		array2.close();
		if( buffers1.length != buffers2.length  ) return false;
		for( int n=0;n<buffers1.length;n++)
		{
			if( buffers1[n] != buffers2[n]  ) return false;
		}
		return true;
	}
	
	/**
	 * Depth-first search: this element first, then children in order, and the first match wins.
	 * With compare set, equal serialized content also matches. An IOException is logged and the
	 * result is null.
	 */
	public BeehiveDigitalObjectElement getBeehiveElementByDObject(DObject obj,boolean compare)
	{
		try
		{
			// enable this compare, if not the same DOBJ.
			if( digitalObject == obj || (compare && digitalObject != null && equalsDObject(digitalObject,obj)) ) return this;
			BeehiveElement[] elements = getTypedAndCompatibleChildren(BeehiveDigitalObjectElement.class);
			BeehiveDigitalObjectElement found = null;
			for( int n=0;n<elements.length&&found==null;n++ )
			{
				found = ((BeehiveDigitalObjectElement)elements[n]).getBeehiveElementByDObject( obj ,compare);
			}
			return found;
		}
		catch( IOException ex )
		{
			BeehivePlugin.log(ex);
		}
		return null;
	}
	
	/**
	 * generate a unified name to find this element in multiple trees
	 * 
	 * @return the unified name
	 */
	public abstract String createUnifiedName();
	
	/**
	 * returns a set of all elements below that are connected with content and have
	 * workspace mapping.
	 * 
	 * @return the set of elements
	 */
	public Set getAllChildrenWithConnectedResource()
	{
		// The default is the immutable empty set.
		return Collections.EMPTY_SET;
	}

}
