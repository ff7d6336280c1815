package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.common.tools.ListenerList;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.extensionpoint.ElementExtension;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Base class for all elements of Beehive.
 * 
 */
public abstract class BeehiveElement extends LocalAdapterHandlerElement implements IElementExtensible, IRefreshable, IAdaptsBeehiveElement, IBeehiveElement
{  

  public static String PROPERTY_IDENTIFYING_NAME = BeehiveElement.class.getName() + ".identifyingName";

  /**
   * Common instance of an empty array, patterned after Collections.EMPTY_SET
   */
  public static BeehiveElement[] EMPTY_BEEHIVE_ELEMENTS = BeehiveElementChildrenContainer.EMPTY_CHILDREN;
  
  
  /**
   * Limit value for the flags reserved for internal usage by the BeehiveElement class.
   */
  public static final int MAX_FLAG_INTERNAL = 9;
  
  /** The element is a working copy version */
  public static final int FLAG_WORKING_COPY = 0x00000001;

  /** The element is a non-persistent view element, which was attached to another element */
  public static final int FLAG_EXTENSION_ELEMENT = 0x00000002;

  /**  Flag indicating whether the element was already loaded (i.e. children) */
  public static final int FLAG_LOADED = 0x00000004;
  
  /**  Flag indicating whether the element currently is loaded (i.e. children) */
  public static final int FLAG_LOADING = 0x00000008;
  

  /**  Flag indicating whether the extension types were loaded */
  public static final int FLAG_LOADED_EXTENSION = 0x00000010;
  
  /** Flag internally used only. Set until the children were loaded for the first time */
  public static final int FLAG_FIRST_LOAD = 0x00000020;

  /** Indicates that the element exists; cleared when the element is disposed */
  public static final int FLAG_EXISTS = 0x00000040;

  /** 
   * Special flag to support GIT Model. If set, it can be checked whether an element has been changed for deletion
   * from the git model.
   */
  public static final int FLAG_MARK_DELETED = 0x00000080;

  
  /** Internal bitmask of the flags reserved for internal usage. */
  private static final int INTERNAL_FLAGS = 0x0000007F;

  
  
  
  
  /**
   * Starts as 0x40 | 0x20 = 0x60: existing and not yet loaded for the first time. setFlag() masks
   * its argument with ~INTERNAL_FLAGS (~0x7F), so setFlag(0x81, true) changes only bit 0x80. Bits
   * 0x01 to 0x40 can be changed only through internalSetFlag().
   */
  private int flags = FLAG_EXISTS | FLAG_FIRST_LOAD;
  
  
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  
  
  /**
   * Initializes the object. This has to be performed for objects of
   * extending clazzes, in order to get initial data, that is whished from
   * the value parameter of the {@link #create(Class, Object, BeehiveElement)}. It is
   * guaranteed that only after this call the handle for this element is
   * fully initialized and can be used (e.g. for identifying purposes).
   * @param value
   * @throws CoreException 
   */
  public void init(Object value) throws CoreException
  {
    // A null value leaves the identifying name unset, since setIdentifyingName() rejects null.
    if (value!=null) 
      setIdentifyingName(value.toString());
  }
  


  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Returns the state of the given flag for this Beehive element. Flags are a generic way of
   * adding state information to Beehive elements. All flags up to MAX_FLAG_INTERNAL are reserved
   * for internal purposes. Any flags beyond this flag can be used for subclass implementations.
   * 
   * @param flag - the internal flag id to be set
   * @return
   */
  public boolean getFlag(int flag) 
  {
    // With a combined mask this is true if any one of the bits is set. getFlag(FLAG_LOADED |
    // FLAG_LOADING) means loaded or loading.
    return (flags & flag)!=0;
  }
  

  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Allows setting a generic state information flag. All flags up to MAX_FLAG_INTERNAL are reserved
   * for internal purposes. Any flags beyond this flag can be used for subclass implementations.
   *  
   * @param flag - the internal flag id to be set
   * @param value - the value to be set
   */
  public void setFlag(int flag, boolean value) 
  {
    // internal flags cannot be changed from outside
    internalSetFlag(flag & ~INTERNAL_FLAGS,value);
  }
  
  
  // ---------------------------------------------------------------------------------------------

  
  private void internalSetFlag(int flag, boolean value) 
  {
    // The read-modify-write of the shared flags word is done under a lock. Concurrent updates of
    // different bits therefore cannot overwrite each other.
    synchronized (setFlagSemaphore)
    {
      if (value)
        flags |= flag;
      else
        flags &= ~flag;
    }
  }


  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Returns whether this Beehive elements state is read-only. Element members
   * should check this state for method invocations before processing since there
   * is no way to get back to the UI thread to display early warnings.
   * 
   * @return true if this Beehive element is read-only
   */
  public boolean isReadOnly()
  {
    // Read-only is derived from the cartridge chain on every call; no state is stored for it.
    return !hasBeehiveProject();
  }

  // ---------------------------------------------------------------------------------------------

  
  /**
   * Returns the unique name that identifies this element within its sibling
   * list.
   */
  @Override
  public final String getIdentifyingName()
  {
    return identifyingName;
  }

  
  // ---------------------------------------------------------------------------------------------
  

  /**
   * Returns the parent of this element. 
   * @return
   */
  @Override
  public final BeehiveElement getParent()
  {
    return parent;

  }


  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Similar to {@link #getParent()}, but returns a parent of this element of the given type. If 
   * not parent of the given type was found <code>null</code> is returned.
   * Note that <code>element == element.getParent(element.getClass())</code>
   * 
   * @param type specifies the requested type of the parent.
   * @return
   */
  public final BeehiveElement getParent(final Class type)
  {
    // The search starts at this element itself, so this element can be its own result before any
    // parent is checked.
    BeehiveElement parent = this;
    while (parent != null)
    {
      if ( type.isAssignableFrom( parent.getClass() ) )
        return parent;
      
      parent = parent.getParent();
    }
    
    return null;
  }

  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * This does the same as getParent() but returns the all parents found for this
   * Beehive element, up to the cartridge (including) the parent.
   * @return
   */
  public final BeehiveElement[] getParents()
  {
    if (this.parent!=null)
    {
      // Collects the ancestors nearest first, with the root last. An element without parent gets
      // the shared NO_CHILDREN array.
      List p = new ArrayList();
      BeehiveElement parent = getParent();
      while (parent != null) 
      {
        p.add(parent);
        parent=parent.getParent();
      }
      return (BeehiveElement[]) p.toArray(new BeehiveElement[p.size()]);
    }
    else
      return NO_CHILDREN;
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Convenience method for isParentOf(this)
   * @param element
   * @return
   */
  public final boolean isInParents(BeehiveElement element)
  {
    // The argument is the candidate ancestor; this element is the descendant.
    if (element==null) 
      return false;
    
    return element.isParentOf(this);
  }
  
  
  // ---------------------------------------------------------------------------------------------

  
  /**
   * Returns true if this element is a parent (directly or indirectly) of the
   * given element. 
   * 
   * @param element - the element to check for being below this element in the tree
   * @return <code>true</code> if this element is a parent of the given element
   */
  public boolean isParentOf( final BeehiveElement element )
  {
    if (element==null) 
      return false;

    
    // The walk starts at the element's parent, so an element is never reported as its own parent.
    // The comparison is by identity through equals().
    BeehiveElement parent = element.getParent();
    
    while (parent!=null && !parent.equals(this)) 
      parent = parent.getParent();
    
    if (parent!=null)
      return true;
    else
      return false;
  }

  
  // ---------------------------------------------------------------------------------------------
  
  

  /**
   * Sets the name of this element. 
   * Fires a change event for "name" - mind synchronously performing consequences!
   * 
   * @param identifyingName the new identifyingName
   */
  public final void setIdentifyingName(String identifyingName)
  {
    
    
    // Null is rejected, but a name equal to the current one is a silent no-op with no events.
    if (identifyingName==null) 
      throw new IllegalArgumentException("Name must not be null!");
    
    if (!identifyingName.equals(this.identifyingName))
    {
      String oldName = this.identifyingName;
      
      synchronized(this)
      {
        this.identifyingName = identifyingName;
      }
      
      // The first assignment, typically from init(), fires no element or property event. Listeners
      // only ever see renames.
      if (oldName!=null) // no events when the name is set for the first time
      {
        fireElementChangeEvent("name", oldName);
        // This only reaches observers if getPropertyChangeSupport() was called before; otherwise
        // the support object does not exist yet and nothing is fired.
        firePropertyChange(PROPERTY_IDENTIFYING_NAME, oldName, this.identifyingName);
        
        if (BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_NAME)
          BeehivePlugin.trace("BeehiveElement#setIdentifyingName","new name \"" + this.identifyingName + "\" set for element " + toString());
      }
    } 
  }

  
  // ---------------------------------------------------------------------------------------------
  

  /**
   * @param element
   */
  public void setParent(final BeehiveElement element)
  {
    
    
    // The default isValidParent() rejects null, so an element cannot be detached by passing null
    // unless a subclass allows it.
    if (!isValidParent(element))
      throw new IllegalArgumentException(MessageFormat.format("Parent {0} is not a valid parent of {1}!", String.valueOf(element), this));
    
    // Setting the same parent again is a no-op. equals() is identity, so only the very same
    // instance counts.
    if ((element == null && getParent() == null) || ((element != null) && element.equals(getParent())))
      return;
    
    BeehiveElement oldParent = getParent();
    
    // When the element had no parent before, it is neither removed from nor added to any children
    // container here, and no events are fired. Only re-parenting moves the element between
    // containers.
    if (oldParent!=null) 
    {
      oldParent.removeChildFromContainer(this);
      fireElementChangeEvent(IBeehiveElementChangeEvent.DELETE);
    }
    
    this.parent=element;

    if (oldParent!=null) 
    {
      // The child is removed from the old container before the field changes and added to the new
      // one after. Both containers are touched only when a previous parent existed.
      getParent().addChildToContainer(this);
      fireElementChangeEvent(IBeehiveElementChangeEvent.ADD);
    }
  }

  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Checks whether the given element is a valid parent for this element. Sub classes which need
   * to check whether their parents are valid may override this method.
   * 
   * @param parentCandidate
   * @return
   */
  protected boolean isValidParent(final BeehiveElement parentCandidate)
  {
    return parentCandidate != null;
  }
    
  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Removes the given child from the children container
   */
  protected void removeChildFromContainer(final BeehiveElement child)
  {
    if(childrenContainer != null)
      childrenContainer.removeChild(child);
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * Adds the given child to the children container
   */
  protected void addChildToContainer(final BeehiveElement child)
  {
    // The container is created on demand so a child can be added before this element has ever
    // loaded.
    initializeChildrenContainer();
    if(childrenContainer != null)
      childrenContainer.addChild(child);
  }
  
  
  /**
   * Initializes the children container
   */
  protected void initializeChildrenContainer()
  {
    if(this.childrenContainer == null)
      this.childrenContainer = createChildrenContainer();
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  
  
  


  /**
   * This method indicates whether the children of this element were
   * already loaded or not. 
   * 
   * @return true if children were loaded before
   */
  public boolean isLoaded()
  {
    return getFlag(FLAG_LOADED);
  }


  // ---------------------------------------------------------------------------------------------

  
  /**
   * Returns all names of available extensions for this Beehive element. Note that this method
   * returns based on meta data information, so that it is not guaranteed, that any of the returned
   * extensions are already loaded. Use {@link #getExtensionElement(String)} to do so.
   * 
   * This method does not need an active server connection.
   * 
   * @return
   */
  public String[] getExtensionNames()
  {
    BElement metaData = getMetaData();
    // Without meta data no extensions are reported, and loadExtensions() creates none.
    if (metaData!=null)
      return metaData.getExtensionIDs();
    else 
      return EMPTY_STRING_ARRAY;
  }


  // ---------------------------------------------------------------------------------------------
  
  
  /** 
   * Returns the extension element for this element with the given name. If not already loaded,
   * the extension element will be loaded together with all the other children of this element.
   * 
   * @param name
   * @return
   */
  public BeehiveElement getExtensionElement(String name)
  { 
    // Extensions are loaded together with the children, so this may trigger a full load.
    loadChildrenIfNecessary(null);
    return getChildrenContainer().getExtension(name); 
  }
    
  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * @return whether this element is an extension for another element.
   */
  public boolean isExtensionElement()
  {
    return getFlag(FLAG_EXTENSION_ELEMENT);
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * If this is a extension element, the according extension name (unique identifier) is returned.
   * 
   * @return
   */
  public String getExtensionName()
  {
    if (!isExtensionElement())
      return null;
    
    return getIdentifyingName();
  }
  
  
  
  

  // ---------------------------------------------------------------------------------------------


  /**
   * Returns the resources associated with this element, or <code>null</code> if there
   * are none.
   * 
   * @return IResource[]  
   */
  public final IResource[] getAssociatedResources()
  {
    return BeehiveResourceManager.getInstance().getResources(this);
  }



  // ---------------------------------------------------------------------------------------------  
  
  
  /**
   * @return Returns the propertyChangeSupport.
   */
  public PropertyChangeSupport getPropertyChangeSupport()
  {
    // Created lazily. dispose() sets it back to null, and a later call creates a fresh instance
    // without the earlier listeners.
    if( this.propertyChangeSupport == null )
      this.propertyChangeSupport = new PropertyChangeSupport( this );
    return this.propertyChangeSupport;
  }



  // ---------------------------------------------------------------------------------------------



  /**
   * Refreshes the extension elements of this object and reloads its children.
   * @throws CoreException 
   */  
  @Override
  public void refresh() throws CoreException
  {
    // All extension refreshes and the reload go into one batched change. The finally block closes
    // the batch even when a refresh throws.
    try
    {
      startBeehiveElementChange();
      
      String[] ids =  getExtensionNames();
      for (int i=0;i<ids.length;++i)
      {
        BeehiveElement element = getExtensionElement(ids[i]);
        if (element!=null)
          element.refresh();
      }
      reloadChildren();
    }
    finally
    {
      finishBeehiveElementChange();
    }
  }


  // ---------------------------------------------------------------------------------------------




  /**
   * Convenience method that notifies listeners about a property change in this
   * element, using the default change type. Note that
   * this method is already synchronous, so you must be clear with what
   * consequences could arise.
   */
  public final void fireElementChangeEvent()
  {
    fireElementChangeEvent(IBeehiveElementChangeEvent.CHANGE);
  }



  /**
   * Convenience method that notifies listeners about a change in this
   * element, specified by the given change type. Note that
   * this method is already synchronous, so you must be clear with what
   * consequences could arise.
   * 
   * @param type the change type - one of IBeehiveElementChangeEvent#TYPE_...
   */
  public final void fireElementChangeEvent(int type)
  {    
    fireElementChangeEvent(type, null);
  }



  /**
   * Convenience method that notifies listeners about a change in this
   * element, specified by <code>type</code> and the propertyName
   * <code>propertyName</code>. Note that
   * this method is already synchronous, so you must be clear with what
   * consequences could arise.
   * 
   * @param type the change type - one of IBeehiveElementChangeEvent#TYPE_...
   * @param propertyName - the name of the property, that was changed 
   */
  public final void fireElementChangeEvent(int type, String propertyName)
  {    
    fireElementChangeEvent(type, propertyName, null);
  }

  
  // ---------------------------------------------------------------------------------------------

  
  /**
   * Convenience method that notifies listeners about a change in this
   * element, specified by <code>type</code> and the propertyName
   * <code>propertyName</code>. Note that
   * this method is already synchronous, so you must be clear with what
   * consequences could arise.
   * <p>
   * Notifies listensers unconditionally of this change.<p>
   * 
   * @param type the change type - one of IBeehiveElementChangeEvent#TYPE_...
   * @param propertyName - the name of the property, that was changed
   * @param oldValue - the old value of the property if available, o.w. <code>null</code> 
   */
  public final void fireElementChangeEvent(int type, String propertyName, Object oldValue)
  {
    BeehiveElementManager.getInstance().fireBeehiveElementChange(this, type, propertyName, oldValue);
  }

  
  // ---------------------------------------------------------------------------------------------

  
  /**
   * Convenience method that notifies listeners about a property change in this
   * element, using the default change type. Note that
   * this method is already synchronous, so you must be clear with what
   * consequences could arise.
   * 
   * @param propertyName - the name of the property, that was changed
   */
  public final void fireElementChangeEvent(String propertyName)
  {    
    fireElementChangeEvent(IBeehiveElementChangeEvent.CHANGE, propertyName);
  }


  
  // ---------------------------------------------------------------------------------------------
  
  

  /**
   * Convenience method that notifies listeners about a property change in this
   * element, using the default change type. Note that
   * this method is already synchronous, so you must be clear with what
   * consequences could arise.
   * 
   * @param propertyName - the name of the property, that was changed
   * @param oldValue - the old value of the property if available, o.w. <code>null</code>
   */
  public final void fireElementChangeEvent(String propertyName, Object oldValue)
  {    
    fireElementChangeEvent(IBeehiveElementChangeEvent.CHANGE, propertyName, oldValue);
  }



  // ---------------------------------------------------------------------------------------------



  /**
   * A change in an object within our children hierarchy occured. It is forwarded
   * to the children container if the children are loaded or loading.
   * 
   * @param childEvent the change event
   */  
  public void childElementChanged(IBeehiveElementChangeEvent childEvent)
  {
    // The any-bit semantics of getFlag apply here. Because the element is loaded or loading,
    // getChildrenContainer() does not start a new load, and events for unloaded elements are
    // dropped.
    if (getFlag(FLAG_LOADED | FLAG_LOADING))
      getChildrenContainer().childElementChanged(childEvent);
  }

  
  
  // ---------------------------------------------------------------------------------------------



  /**
   * Convenience method for firing property change events.
   * The source of the event will be this object.
   */
  public final void firePropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    if( this.propertyChangeSupport != null )
      this.propertyChangeSupport.firePropertyChange( propertyName, oldValue, newValue );
  }



  // ---------------------------------------------------------------------------------------------


  /**
   * Returns whether this element is a working copy element or not. 
   * 
   * @return true if this beehive element is a working copy element 
   */
  public boolean isWorkingCopy()
  {

    // Working-copy state is inherited. Any element below a flagged ancestor also reports true, so
    // the result depends on the whole parent chain.
    if (getFlag(FLAG_WORKING_COPY) || (getParent()!=null && getParent().isWorkingCopy())) 
      return true;
    
    return false;
  }


  // ---------------------------------------------------------------------------------------------


  /**
   * Marks this element as working copy.
   */
  void setAsWorkingCopy()
  {
    internalSetFlag(FLAG_WORKING_COPY, true);
  }

  



  
  public BeehiveElement createChild(Class clazz, Object target) throws CoreException
  {
    return createChild(clazz, target, false);
  }
  
  
  /**
   * Creates a child element of the given type via the manager.
   */
  public BeehiveElement createChild(Class clazz, Object target, boolean forceWithoutHandler) throws CoreException
  {
    return BeehiveElementManager.getInstance().createBeehiveElement(clazz, target, this, forceWithoutHandler);
  }
  
  
  /**
   * Creates an element of the given type below the given parent via the manager.
   */
  protected static BeehiveElement create(Class clazz, Object target, BeehiveElement parent) throws CoreException
  {
    return BeehiveElementManager.getInstance().createBeehiveElement(clazz, target, parent);
  }
  

  // ---------------------------------------------------------------------------------------------


  /**
   * Create a child element working copy of the given type clazz
   * @param clazz
   * @param target
   * @return the newly created child element
   * @throws CoreException
   */
  public BeehiveElement createWorkingCopyChild(Class clazz, Object target) throws CoreException
  {
    return BeehiveElementManager.getInstance().createWorkingCopyBeehiveElement(clazz, target, this);
  }



  // ---------------------------------------------------------------------------------------------


  /**
   * Creates a working copy element for this element. The work copy will be
   * attached to the same parent, until {@link #setParent} was called.
   */
  public BeehiveElement createWorkingCopy(Object target) throws CoreException
  {
    // A working copy is created as a sibling, through the parent, so an unparented or disposed
    // element cannot be copied.
    if (getParent()==null || !exists()) 
      throw new BeehiveCoreException(this, "Cannot create a working copy of unparented element.");
    
    // create a similar working copy to this element
    BeehiveElement workingCopy = getParent().createWorkingCopyChild(getClass(), target);
    
    
    // set reference to the base element as working copy attribute
    if (workingCopyFrom!=null) 
      workingCopy.workingCopyFrom=workingCopyFrom;      
    else if (!getFlag(FLAG_WORKING_COPY)) // don't set my working copy logic, but only working copies of declared elements!!!!
      workingCopy.workingCopyFrom = this;     
    
    // we will also copy children? unfortunately we don't have a generic way
    // to do this so far, sub classes are responsible for their child structure
    initializeWorkingCopy(workingCopy);
    
    // workingCopyFrom always points to a non-working-copy element. A copy of a copy inherits the
    // copy's base, and a copy of an element flagged FLAG_WORKING_COPY with no base gets null.
    // initializeWorkingCopy() runs after the base is set, so overrides can use
    // getWorkingCopyBaseElement().
    return workingCopy;
  }


  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Returns the element this element is a working copy of, or <code>null</code> for elements, which
   * not were created via {@link #createWorkingCopy(Object)}.
   * 
   * @return the element base to this element provided it is a working copy element 
   */
  public BeehiveElement getWorkingCopyBaseElement()
  {
    return workingCopyFrom;
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Ensures that the child structure of a working is initialized correctly. By default this does
   * nothing. Sub classes may wish to override this.
   * 
   * @param workingCopy
   * @throws CoreException sub classes may choose to handle errors with this exception type
   */
  protected void initializeWorkingCopy(BeehiveElement workingCopy) throws CoreException 
  {}
  


  // ---------------------------------------------------------------------------------------------



  /**
   * Returns a string propertyName that identifies this 
   * element opposed to its parent. By default, this is the
   * name of the element. Due to the tree structure, this
   * ensures unambiguity. Beehive elements 
   * do not need to be identifiable by their handle.
   * 
   * @return the handle identifier - never <code>null</code>
   */
  public final String getHandleIdentifier()
  {
    return BeehiveElementManager.getInstance().getHandleIdentifier(this);
  }
  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * @see getHandleIdentifier()
   */
  
  protected String getHandleIdentifier(BeehiveElement element) 
  {
    return element.getIdentifyingName();
  }
    



  
  // ---------------------------------------------------------------------------------------------



  /**
   * Returns the loaded child element with the given clazz and handle identifier.
   * Sub classes may override this when extending this base class with
   * new children.
   * 
   * @param clazz
   * @param handleIdentifier
   * @return the child element
   */ 
  protected BeehiveElement createChild(BElement clazz, String handleIdentifier) throws CoreException
  {
    try
    {
      // Any exception, including runtime ones from loading or lookup, is rethrown as a
      // BeehiveCoreException that names the handle.
      ensureLoadedChildren();

      return getTypedChildByName(clazz.getElementClass(), handleIdentifier);
    }
    catch (Exception e)
    {
      throw new BeehiveCoreException(this, "Unable to create element with handle '" + handleIdentifier + "'.", e);
    }
  }




  // ---------------------------------------------------------------------------------------------


  /**
   * Removes a child from this element.
   * <p>
   * <code>child.getParent() == this</code> is asserted before remove()
   * is called on the child, if assertions are enabled.
   * 
   * @param child
   */
  @Override
  public void removeChild(BeehiveElement child)
  {
    // Checked only when assertions are enabled. Without them the manager receives the child
    // whatever its parent is.
    assert child != null && this == child.getParent() : "Cannot remove " + child + " from " + this + ": not a child of this element.";

    BeehiveElementManager.getInstance().removeBeehiveElement(child);
  }


  // ---------------------------------------------------------------------------------------------

  
  /**
   * Removes all child elements of this Beehive element. Note that this has a different behavior
   * than {@link #getChildrenElements()}, which would trigger loading of the children.
   */
  public void removeChildren()
  {
    // Returns early when nothing was loaded, because getChildrenElements() would otherwise start a
    // load just to delete the result.
    if (!isLoaded() && !isLoading()) 
      return;
 
    BeehiveElement[] children = getChildrenElements();

    for (int i = 0; i < children.length; i++) 
    {
      children[i].remove();
    }

    // The container is replaced after the removals, so children removed through the manager are
    // gone from whichever container they were in, and the element continues with an empty one.
    this.childrenContainer= createChildrenContainer();
  }
 


  // ---------------------------------------------------------------------------------------------

  
  
  /**
   * Removes all children of the given type from this element. Note that this has a different behavior
   * then {@link #getTypedChildren(Class)}, which would trigger loading of the children.
   */
  public void removeTypedChildren(Class type)
  {
    // As in removeChildren(), an unloaded element is left alone so that getTypedChildren() does
    // not load children only to remove them.
    if (!isLoaded() && !isLoading()) 
      return;
 
    BeehiveElement[] children = getTypedChildren(type);

    for (int i = 0; i < children.length; i++) 
    {
      children[i].remove();
    }
    
  }


  // ---------------------------------------------------------------------------------------------


  /**
   * Removes this element and all its children. The element is removed from its parent. This method
   * is normally only be called on working copy elements. 
   */
  public void remove()
  {
    BeehiveElementManager.getInstance().removeBeehiveElement(this);
  }
  


  // ---------------------------------------------------------------------------------------------
  


  /**
   * Returns the children (immediately below) of the element. Loads uncached children.
   * Returns an empty array if there are currently no children.
   * 
   * @return the array of children of this element
   */
  public BeehiveElement[] getChildrenElements()
  {
    return getChildrenContainer().getChildren();
  }


  /**
   * Returns the only child of this object with the given clazz and name.
   * 
   * @return the only element with the given name, or <code>null</code> if no element with this name exists
   */
  public BeehiveElement getTypedChildByName(Class type, String name)
  {
    // use getChildrenContainer() as this method loads children if necessary
    return getChildrenContainer().getTypedChildByName(type, name);
  }


  // ---------------------------------------------------------------------------------------------


  /**
   * Returns the children (immediately below) of the given element matching the given type. Loads
   * uncached children.
   * Returns an empty array if there are currently no children (of the given type). 
   * 
   * @param type the type to be matched
   * @return the array of children of this element
   */
  public BeehiveElement[] getTypedChildren( Class type )
  {
    return getChildrenContainer().getTypedChildren(type);
  }
  
  // ---------------------------------------------------------------------------------------------


  /**
   * Returns the first direct child of the given type. Loads all direct children, if necessary.
   * 
   * @param type the childs type filter
   * @return
   */
  public BeehiveElement getFirstTypedChild(final Class type)
  {
    BeehiveElement[] children = getTypedChildren(type);
    
    return (children.length == 0) ? null : children[0];
  }
    
  // ---------------------------------------------------------------------------------------------


  /**
   * Returns the children (immediately below) of the element that match the requested type or
   * a sub type of it. Loads uncached children. Returns an empty array if there are currently no
   * children.
   * 
   * @param type the type to match - compatible type with Class.isAssignableFrom 
   * @return the array of children of this element 
   */
  public BeehiveElement[] getTypedAndCompatibleChildren(final Class type)
  {
    return getChildrenContainer().getTypedAndCompatibleChildren(type);
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * Returns all children of this object.
   * Make sure all children are loaded before calling this.
   * May be used to traverse the whole tree from responsible 
   * model members.
   * 
   * @return the array of this element's children
   */
  @Override
  public BeehiveElement[] getAllChildren()
  {
    BeehiveElement[] children = getChildrenElements();

    // For an empty child list the shared NO_CHILDREN array is returned, not a new one.
    if (children.length>0)
    {
      List allChildren = new ArrayList(children.length);
      findChildren(children, allChildren);
      
      return (BeehiveElement[]) allChildren.toArray(new BeehiveElement[allChildren.size()]);
    }
    else
    {
      return NO_CHILDREN;
    }
    
  }
  
  
  
  // ---------------------------------------------------------------------------------------------


  
  
  
  /**
   * Helper method for getAllChildren.
   * Make sure all children are loaded before calling this.
   * 
   * @param children the child list for the current branch
   * @param allChildren tree is empty
   */  
  protected static void findChildren(BeehiveElement[] children, List allChildren)
  {
    if (children.length==0) 
      return;
    
    for (int i=0; i<children.length; i++)
    {
      // don't touch elements already in list - prevents endless loop
      BeehiveElement child = children[i];
      // The contains check is a linear scan by identity. It keeps the walk from visiting an
      // element twice or looping on cycles. The result is depth-first pre-order with each element
      // appearing once.
      if (!allChildren.contains(child))
      {
        allChildren.add(child);
        findChildren(child.getChildrenElements(), allChildren);
      }
    }   
  }
  
  
  
  // ---------------------------------------------------------------------------------------------

  
  

  
  

  /**
   * Helper method for finding all child elements of the given type / sub type using TypeAndCompatibleChildren
   * @param type the type to be found
   * @param children the child list for the current branch
   * @param allChildren tree is empty
   */
  protected static void findTypedAndCompatibleChildren(Class type, BeehiveElement[] children, List allChildren)
  {
    if (children.length==0) 
      return;
    
    for (int i=0; i<children.length; i++)
    {
      // don't touch elements already in list - prevents endless loop
      BeehiveElement child = children[i];
      if (!allChildren.contains(child))
      {
        allChildren.add(child);
        // Only children that match the type are descended into. A matching element below a
        // non-matching one is not reached.
        findTypedAndCompatibleChildren(type, child.getTypedAndCompatibleChildren(type), allChildren);
      }
    }   
  }
  
  
  
  // ---------------------------------------------------------------------------------------------
  
  

  
  
  /**
   * Returns all children of this object below this element.
   * 
   * @param type specifies needed type of children
   * @return the array of this element's children
   */
  public BeehiveElement[] getAllTypedChildren(Class type)
  {
    return getChildrenContainer().getAllTypedChildren(this.getClass(), type);
  }

  


  // ---------------------------------------------------------------------------------------------


  /**
   * Returns all child elements that are compatible with the given type. 
   * 
   * @param type the type to match
   * @return
   */
  public BeehiveElement[] getAllTypedAndCompatibleChildren(Class type)
  {
    BeehiveElement[] children = getTypedAndCompatibleChildren(type);

    if (children.length>0)
    {
      List allChildren = new ArrayList(children.length);
      
      findTypedAndCompatibleChildren(type, children, allChildren);
      
      return (BeehiveElement[]) allChildren.toArray(new BeehiveElement[allChildren.size()]);
    }
    else
    {
      return NO_CHILDREN;
    }
  }

  

  // ---------------------------------------------------------------------------------------------

  
  
  
  /**
   * Reloads the children of this object. Unlike ensureLodaedChildren(), this
   * creates new children and removes the old ones.
   * 
   * Does nothing if the children have not yet been 
   * loaded (see isLoaded()).
   */
  public final void reloadChildren()
  {
    // Only an already loaded element is reloaded. forceLoading() clears FLAG_LOADED so the
    // following call actually runs the load again.
    if (!isLoaded())
       return;
    
    forceLoading();
    loadChildrenIfNecessary(null);
  }
  



  // ---------------------------------------------------------------------------------------------

  
  
  
  
  /**
   * Ensures that the children of this object are loaded exactly once.
   * Unlike reloadChildren, this does nothing if the children have
   * already been loaded before.
   */
  public final void ensureLoadedChildren()
  {
    // If loading is still in progress on another thread, the early return below does not fire, and
    // the wait loop runs instead.
    if (isLoaded())
      return;
    
    loadChildrenIfNecessary(null);
    
    // Polls every 100 ms. Sleeps happen for waitCount 0 through 50, so the loop gives up with
    // OperationCanceledException after about 51 × 100 ms = 5.1 s. An interrupted sleep does not
    // advance the counter, so interrupts extend the wait rather than end it.
    int waitCount = 0;
    while (isLoading())
    {
      if (waitCount>50)
        throw new OperationCanceledException();
      
      try
      {
        // lets try to let the children loading thread some time to finish ...
        Thread.sleep(100);
        waitCount++;
      }
      catch (InterruptedException ie) 
      {}
    }

  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  
  
  
  /**
   * This method indicates whether the children of this element currently loading or not. 
   * 
   * @return true if children are currently loading
   */
  public final boolean isLoading()
  {
    return getFlag(FLAG_LOADING);
  }
  


  // ---------------------------------------------------------------------------------------------
  



  /**
   * Convenience method, implements #toStringElement.
   */
  public final String toString()
  { 
    return toStringElement();
  }


  /**
   * Used by toStringHelper to append stuff to details of this
   * element. You may override this if you need to append more
   * details that are not part of the common string representation.<p>
   * You should not use breakpoints in this method, since it can 
   * be often called as a fallback for being un-breakpointable.
   * @param buffer <code>StringBuffer</code> 
   */
  protected void appendToStringDetails( StringBuffer buffer )
  {
    buffer.append(" [uid " + hashCode() + "]");
  }


  
  // ---------------------------------------------------------------------------------------------


  /**
   * Returns whether the children of this element have not been loaded for the first time yet.
   */
  protected boolean isFirstLoad()
  {
    return getFlag(FLAG_FIRST_LOAD);
  }


  // ---------------------------------------------------------------------------------------------



  /**
   * Called from removeElement. Removes this element and all its 
   * sub-elements, throwing an exception in case of errors during 
   * operation.
   * Use {@link #getAssociatedResources()} to obtain resources that must
   * be removed before calling this method.
   * <p />
   * This method never removes children if {@link #isLoaded()} equals <code>false</code>!!!
   * <p>
   * If overriding, make sure you call super.remove()
   * before deleting this element from the server.
   */
  public boolean delete() throws CoreException
  {
    return false;
  }


  // ---------------------------------------------------------------------------------------------



  /**
   * Disposes all memory bound structures that are created for this object like handlers or properties.
   * While it is tried to call this method as soon as an element is deleted, this may not always be able
   * to the case.
   */
  protected void dispose() 
  {
    // Properties and handlers are cleared first. FLAG_EXISTS is cleared last, so exists() stays
    // true until everything else is released.
    removeAllProperties();
    removeAllHandlers();    
    
    // Dropping the container means a later access sees the shared empty container, unless another
    // load is triggered.
    propertyChangeSupport=null;
    childrenContainer=null;
    
    // this is very important! forces other, 
    // executing code to detect external object error
    internalSetFlag(FLAG_EXISTS,false);
    
    if (BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_DISPOSE)
      BeehivePlugin.trace("disposed: " + this);
  }


  // ---------------------------------------------------------------------------------------------

  
  
  /**
   * If the current element is not a cartridge, the cartridge is returned. 
   * 
   * @return the parent <i>Cartridge</i>
   */
  public Cartridge getCartridge()
  {
    // Recurses up the parent chain, so an ancestor such as the cartridge must override this. An
    // element with no parent and no override throws NullPointerException. isReadOnly(),
    // getBeehiveProject() and the LoadChildrenJob name all depend on this.
    return getParent().getCartridge();
  }


  // ---------------------------------------------------------------------------------------------
  
  

  /**
   * @return Returns the beehiveProperties.
   */
  public BeehiveServer getBeehiveProperties()
  {
    return getCartridge().getBeehiveProperties();
  }


  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * @return The associated BeehiveProject of this element
   */
  public BeehiveProject getBeehiveProject()
  {
    return getCartridge().getBeehiveProject();
  }


  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * @return Does this element have an associated BeehiveProject element?
   */
  public boolean hasBeehiveProject()
  {
    return (getBeehiveProject() != null);
  }


  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * Checks whether an associated BeehiveProject instance is present or not. If not, 
   * a NoBeehiveProjectException is thrown. This can be used to ensure 
   * that exceptional cases during operations are being handled already in the initiating
   * method.
   * 
   * @throws NoBeehiveProjectException - if no project is set for this element
   */
  public void testBeehiveProject() throws NoBeehiveProjectException
  {
    if (getBeehiveProject() == null)
      throw new NoBeehiveProjectException(this);
  }
  
  

  // ---------------------------------------------------------------------------------------------
  
  
  /**
  * Returns the project of the cartridge
  * in the related <code>BeehiveProject</code>. <code>null</code> may be returned if
  * there is no associated project.
  * 
  * @return Project the associated project this resource belongs to
  */
  public final IProject getProject()
  {
    BeehiveProject bProject = getBeehiveProject();
    return (bProject!=null)? bProject.getProject() : null;
  }


  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * @return the java project of the cartridge
   *  in the related <code>BeehiveProject</code>
   */
  public final IJavaProject getJavaProject()
  {
    BeehiveProject bProject = getBeehiveProject();
    return (bProject!=null)? bProject.getJavaProject() : null;
  }


  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Returns the resource that corresponds to this element, or <code>null</code> if there
   * is none.
   * 
   * @return the resource that corresponds to this element, or <code>null</code> if there none
   */
  public final IResource getResource()
  {
    return BeehiveResourceManager.getInstance().getResource(this);
  }

  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Returns the resource that is associated with this element. This might be the resource itself
   * or a parent resource the corresponds to an ancestor of this element.
   */
  public final IResource getAssociatedResource()
  {
    IResource resource = getResource();
    // Walks up until an ancestor has a resource. Null means no element up to the root has one.
    return resource != null ? resource : parent != null ? parent.getAssociatedResource() : null;
  }
  

  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Returns the file that corresponds to this element, or <code>null</code> if there
   * is none.
   * 
   * @return the file that corresponds to this element, or <code>null</code> if there none
   */
  public final File getFile()
  {
    return BeehiveResourceManager.getInstance().getFile(this);
  }


  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * Returns whether this element exists, i.e. has not been disposed.
   * Any sub class may override this method, but should always call the parents 
   * implementation.    
   * 
   * @return true for objects that exist
   */
  public boolean exists()
  {
    return getFlag(FLAG_EXISTS);
  }
  
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * This is supported as a convenience for client plug-ins to pack several changes into one change event. You
   * need to call start when you start, and finish when you finish.
   */
  public final void finishBeehiveElementChange()
  {
    BeehiveElementManager.getInstance().finishBeehiveElementChange();
  }

  
  // ---------------------------------------------------------------------------------------------
  
  
  

  /**
   * @see #startBeehiveElementChange(String)
   */
  public final void startBeehiveElementChange()
  {
    BeehiveElementManager.getInstance().startBeehiveElementChange();
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * This is supported as a convenience for client plug-ins to pack several changes into one change event. You
   * need to call start when you start, and finish when you finish.
   * 
   * @param propertyName - for the change event
   */
  public final void startBeehiveElementChange(final String propertyName)
  {
    startBeehiveElementChange(propertyName, null);
  }

  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * This is supported as a convenience for client plug-ins to pack several changes into one change event. You
   * need to call start when you start, and finish when you finish.
   * 
   * @param propertyName - for the change event
   * @param oldValue the old value - for a single change
   */
  public final void startBeehiveElementChange(final String propertyName, final Object oldValue)
  {
    startBeehiveElementChange(IBeehiveElementChangeEvent.CHANGE, propertyName, oldValue);
  }

  
  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * This is supported as a convenience for client plug-ins to pack several changes into one change event. You
   * need to call start when you start, and finish when you finish.
   * 
   * @param type the event change type - one of TYPE_ constants from {@link IBeehiveElementChangeEvent}
   */
  public final void startBeehiveElementChange(final int type)
  {
    startBeehiveElementChange(type,null,null);
  }

  
  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * This is supported as a convenience for client plug-ins to pack several changes into one change event. You
   * need to call start when you start, and finish when you finish.
   * 
   * @param type the event change type - one of TYPE_ constants from {@link IBeehiveElementChangeEvent}
   * @param propertyName - for the change event
   */
  public final void startBeehiveElementChange(final int type, final String propertyName)
  {
    startBeehiveElementChange(type,propertyName,null);
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * This is supported as a convenience for client plug-ins to pack several changes into one change event. You
   * need to call start when you start, and finish when you finish.
   * 
   * @param type the event change type - one of TYPE_ constants from {@link IBeehiveElementChangeEvent}
   * @param propertyName - for the change event
   * @param oldValue the old value - for a single change
   */
  public final void startBeehiveElementChange(final int type, final String propertyName, final Object oldValue)
  {
    BeehiveElementManager.getInstance().startBeehiveElementChange(new BeehiveElementChangeEvent(this, type, propertyName, oldValue));
  }

  
  // ---------------------------------------------------------------------------------------------
  
  

  public int hashCode()
  {
    return super.hashCode();
  }
  
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  
  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj)
  {
    // Equality is identity, consistent with hashCode() delegating to Object. Containment checks in
    // lists, such as findChildren(), and isParentOf() all compare instances, not names.
    if( this == obj )
      return true;

    return false;
  }
  
  

  // ---------------------------------------------------------------------------------------------
  
  
  
  
  /**
   * This method is similar to equals(Object), but performs a compare
   * not only on this object, but all of its parents up to a cartridge level. 
   * 
   * @param o
   * @return true if the two elements have the same path and object type
   */
  public boolean isEqualsTo(BeehiveElement o)
  {
    // Instances are equal here when they have the same class and the same handle identifiers at
    // every level up to the root. A root is compared by identifying name only, even if o still has
    // a parent.
    if( this == o )
      return true;

    
    if( o == null || this.getClass() != o.getClass())
      return false;
    
    if (this.getParent()==null)
      return this.getIdentifyingName().equals(o.getIdentifyingName());
    
    // The handle identifier is computed by each element's parent through the protected overload. A
    // parent subclass can use a key other than the plain name.
    if (o.getParent()==null || !this.getParent().getHandleIdentifier(this).equals(o.getParent().getHandleIdentifier(o)))
      return false;
    
    return this.getParent().isEqualsTo(o.getParent());
  }
  
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * Schedules a job to load the children of this element.
   * 
   * @throws CoreException
   */
  protected void loadChildrenInJob() throws CoreException
  {
    try
    {
      // The job is created lazily and reused, so the same Job instance is cancelled, joined and
      // rescheduled on every call. A job already running is cancelled and awaited first, so two
      // runs of loadChildren(monitor) for this element never overlap through this method.
      Job job = getLoadChildrenJob();
  
      // see if we need to cancel an old job
      if (Job.RUNNING == job.getState())
      {
        job.cancel();
        job.join();
      }
  
      // now schedule to do children load.
      job.schedule();
  
      // ensure for a specific amount of time, that the 
      // non-local threads are executed as well, if we need
      // to wait, because the sync ui thread is waiting for
      // possible children in "getChildrenElements()"
      int safety=0;
      // Waits at most 10 × 5 ms, about 50 ms, for the scheduler to move the job out of WAITING. It
      // reads the field, which holds the same instance as job after getLoadChildrenJob().
      while (10 > safety && Job.WAITING == loadChildrenJob.getState())
      {
        ++safety;
        Thread.sleep(5);
      }
  
      // convert to lokal job thread
      if (10 > safety)
        job.join();
      else
      {
        // job could never be executed concurrently 
        // (because still waiting), then do it locally
        job.cancel();
        // The job never left WAITING within the budget. It is cancelled and the load runs on the
        // calling thread instead, so the caller still returns with children loaded. The
        // NullProgressMonitor means no progress is reported for this path.
        loadChildren(new NullProgressMonitor());
      }
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
  }
  
  
  /**
   * Returns the executable load child job. This is normally called by the subsequent
   * {@link #loadChildrenInJob()} method, but may also be used on your own, if your clients
   * code needs to trigger loading the children job only (e.g. myElement.getLoadChildrenJob().schedule())
   * <p>
   * Note:<br />
   * <ul>
   * <li>Works on demand and creates the job if there has none being created.</li>
   * <li>Returned job is owned by parent. Never call methods like <code>done(jobResult)</code>, 
   * <code>cancel()</code> or alike.</li>
   * </ul>
   * 
   * @return the load job of the element.
   */
  public LoadChildrenJob getLoadChildrenJob()
  {
    if (loadChildrenJob==null)
      loadChildrenJob = new LoadChildrenJob();
    return loadChildrenJob;
  }  
  
  
  /**
   * Loads all children attached to this parent. Called when children
   * are uncached. By default does nothing.
   * You MUST add all created children to this element using #createChild. During the run
   * of this method, {@link #isLoading()} returns <code>true</code> to indicate that
   * this method is still being executed, but falls back to <code>false</code>
   * before items are added. You should therefore not make children of this element
   * publicly accessible yourself, only via #createChild. If {@link #isLoading()} needs
   * to be sychronized with the contents returned by {@link #getChildrenElements()}, the handling for 
   * it needs to be performed by the implementation.
   * 
   */
  protected void loadChildren() throws CoreException {}
    



  // ---------------------------------------------------------------------------------------------


  /**
   * Loads all children attached to this parent. You MUST add all created children to this element
   * using #createChild.
   * <p>
   * This works like {@link #loadChildren()}, but integrates a progress monitor. The 
   * monitor reports, how much work has been performed to do the loading of the children.
   * Use {@link #newMonitor()} to create a monitor for a single step of this process to
   * report. If you do the work on your own simply use the passed in {@link IProgressMonitor}
   * directly instead.<p>
   * By default does nothing, and has to be overridden to 
   * support a reported process.
   * 
   * @see #loadChildren()
   * 
   * @param monitor the monitor to report progress into
   */
  protected void loadChildren(IProgressMonitor monitor) throws CoreException
  {
  }
    


  // ---------------------------------------------------------------------------------------------


  /**
   * Sets the deletion mark for this element. This has to be called within here and sub
   * class implementations of father elements while the model is being loaded already. Setting
   * the deletion mark later (in callbacks) is not supported, since other listeners might
   * list to the GITModelElement additions already, which may cause (at least in case of
   * working elements) problems on the UI.
   * 
   * @param marked
   */
  protected void markForDeletion(boolean marked)
  {
    internalSetFlag(FLAG_MARK_DELETED,marked);
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Removes all children that are marked for deletion. This has to called within here and sub
   * class implementations of father elements while the model is being loaded already. Removing
   * marked children must be performed synchronouly!
   */
  protected void removeDeletionMarkedChildren()
  {
    // Called during loading, when FLAG_LOADING is set, so this returns the children registered so
    // far instead of starting another load.
    BeehiveElement[] children = getChildrenElements();

    for (int i = 0; i < children.length; i++) 
    {
      if (children[i].getFlag(FLAG_MARK_DELETED))
        children[i].remove();
    }
    
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Checks whether this element is valid. Implementations are free to also check the child elements of the 
   * Beehive element. For callers this method is an entry point for the element check framework. This means that 
   * all validation implementations that are activated for this element are considered as well. Client 
   * implementations of the checks configure the default behavior to validate only the children, the parents,
   * the owner, the overriden, etc.
   * 
   * @param checkContext - the context object of the current check for loop protection
   * @param monitor - the monitor to report progress into
   */
  public void checkElement( BeehiveElementCheckContext checkContext, IProgressMonitor monitor ) throws CoreException, OperationCanceledException
  {
    // forwards to the internal manager implementation
    BeehiveElementManager.getInstance().checkBeehiveElement(this, checkContext, monitor, true, true, true);
  }
    
  
  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * Adds a listener which is informed about all changes about beehive elements that are relevant
   * for this part of the model.
   * <p>
   * Note: This only forwards events relevant for this part of the model. Make sure to
   * add listeners to a descriptive parent level (e.g. cartridge), or register to the manager
   * to receive a complete set of events. 
   *  
   * @param listener listener to add
   */
  public void addElementChangeListener(IBeehiveElementChangeListener listener) 
  {
    if (listener != null) 
    {
      // The list is created lazily and dropped again when it becomes empty. A null list therefore
      // means no local listeners, which getElementChangeListeners() exposes to the manager.
      if (elementChangeListeners == null) 
        elementChangeListeners = new com.dralelor.studio.common.tools.ListenerList();
      
      elementChangeListeners.add(listener);
    }    
  }


  // ---------------------------------------------------------------------------------------------


  /**
   * Removes a listener which has been added for this model element.
   * 
   * @param l the listener to remove
   */
  public void removeElementChangeListener( final IBeehiveElementChangeListener l )
  {
    if (l != null && elementChangeListeners != null) 
    {
      elementChangeListeners.remove(l);
      // Resetting to null keeps the null-means-none rule that the manager relies on.
      if (elementChangeListeners.size()==0) 
        elementChangeListeners = null;
    }
  }


  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Returns this elements change listeners. This method is protected, because only the manager is
   * allowed to call this method. All BeehiveElement implementations may ease client operations, 
   * by only forwarding event to the local listeners, if necessary. The manager calls this method
   * to determine whether it can short circuite the event forwarding of a Beehive element change event.
   */  
  protected com.dralelor.studio.common.tools.ListenerList getElementChangeListeners()
  {
    return elementChangeListeners;
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * @see BeehiveElementManager#removeListenerOfElements(IBeehiveElementChangeListener)
   */
  void unhookListeners()
  {
    elementChangeListeners = null;
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Method is used for automatic loading of type information for the given Beehive element handled 
   * based on the class name. 
   * @see ElementManager#getElement(Class)
   */
  public BElement getMetaData()
  {
    BElement element = ElementManager.getInstance().getElement( this );

    // check for a wrapped element
    if ( element == null )
    {
      // Fallback for an element that adapts to another BeehiveElement: that element's meta data is
      // used.
      final BeehiveElement parent = (BeehiveElement) getAdapter(BeehiveElement.class);
      if (parent != null)
        element = ElementManager.getInstance().getElement(parent);
    }

    return element;
  }


  /**
   * Returns the element type name of this element, if a meta data object
   * could be found.<p>
   * This method tries to retrieve the name from {@link #getMetaData()}. If this
   * information is not available, an empty string is returned.
   * @return
   */
  public String getElementTypeName()
  {
    BElement metaData = getMetaData();
    if (metaData!=null)
      return metaData.getName();
    else 
      return "";
  }
  

  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Returns the openable object that this Beehive element belongs to. This is either the Beehive
   * element itself (if it is an {@link IOpenable}) or one of its ancestors that implements that interface.
   * <code>null</code> is returned if there is no corresponding parent.
   * 
   * @return
   */
  public IOpenable getOpenableBeehiveElement()
  {
    if (this instanceof IOpenable)
      return (IOpenable) this;
    else if (getParent()!=null)
      return getParent().getOpenableBeehiveElement();
    else
      return null;
  }

  
  // ---------------------------------------------------------------------------------------------
  

  /**
   * Convenience class to get a map of the children elements with their names as key.
   * 
   * @param elements
   * @return
   */
  public static Map<String, BeehiveElement> createByNameMap(BeehiveElement[] elements)
  {
    // The array must not contain null entries. With duplicate names the element later in the array
    // replaces the earlier one.
    if (elements==null)
      return Collections.emptyMap();
    
    Map<String, BeehiveElement> result = new HashMap<String, BeehiveElement>(elements.length);
    
    for (int i=0; i<elements.length; i++)
    {
      BeehiveElement element = elements[i];
      result.put(element.getIdentifyingName(), element);
    }
    
    return result;
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * Returns the current children container of this element. If not already loaded, children
   * will be preloaded with this method.
   * @return
   */
  protected final BeehiveElementChildrenContainer getChildrenContainer()
  {
    // May trigger a full synchronous load, including extensions. Inside a running load it returns
    // at once because FLAG_LOADING is set.
    loadChildrenIfNecessary(null);
    // Falls back to the shared empty container when none was ever created. Callers must therefore
    // not assume the returned container belongs to this element or accepts additions.
    return childrenContainer != null ? childrenContainer : BeehiveElementChildrenContainer.EMPTY_CHILDREN_CONTAINER;
  }

  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Instructs the element to load its children, if this has not been done before.
   * 
   * @param monitor - currently not used
   */
  private final void loadChildrenIfNecessary(IProgressMonitor monitor)
  {
    // A load already in progress counts as done for this call. A second thread arriving during a
    // load returns with a possibly incomplete container. ensureLoadedChildren() is the variant
    // that waits for the load to finish.
    synchronized (setFlagSemaphore)
    {
      if (isLoading() || isLoaded())
        return;
      
      // indicate, that we now have started loading
      internalSetFlag(FLAG_LOADING,true);
    }
    
    // LOADING is set before anything else runs. While loading, getChildrenContainer() and
    // getChildrenElements() call back into this method, and this flag makes those calls return at
    // once instead of recursing. It also stops a second caller from starting a parallel load. The
    // finally block below always clears it again.
    try
    {
      // ensure that any extensions are loaded first and slip in the extension elements into children
      loadExtensions();
      
      // now load the children
      try
      {
        // Only the no-argument variant is called here. The monitor-aware
        // loadChildren(IProgressMonitor) is reached only through LoadChildrenJob or the fallback
        // in loadChildrenInJob().
        loadChildren();        
      }
      catch(CoreException e)
      {
        // A CoreException is logged and not rethrown, so callers just see an element with whatever
        // children were registered before the failure. Runtime exceptions still propagate, after
        // the finally block has run.
        BeehivePlugin.getLogger().log("Error while loading children of " + toStringWithParents() + ": " + e.getMessage(), e);
      }
    }
    finally
    {
      // This runs even when loadChildren() or loadExtensions() throws. The element is then marked
      // loaded, so a failed load is not retried automatically; forceLoading() or reloadChildren()
      // must be used. FLAG_FIRST_LOAD + FLAG_LOADING is 0x20 + 0x08 = 0x28; addition equals a
      // bitwise OR here because the bits do not overlap.
      internalSetFlag(FLAG_FIRST_LOAD + FLAG_LOADING, false);
      internalSetFlag(FLAG_LOADED, true);
    }
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  /**
   * Loads the registered extensions and slip into children.
   */
  protected void loadExtensions()
  {
    try
    {
      BElement elementClass = getMetaData();
      if (elementClass!=null)
      {

        String[] ids = getExtensionNames();
        if (ids.length>0)
        {
          // ensure an event is fired, even when we do not create any
          // extensions, but 'remove' (empty) children
          startBeehiveElementChange();
          
          // Starting the batch before the try ensures the matching finish call in the finally
          // block always runs. The batched event is fired even when no extension is created or
          // removed.
          try
          {
            // collect the current extension elements; those not present in the meta section are removed below
            List oldExtensions = new ArrayList(Arrays.asList(getChildrenContainer().getExtensions()));

            // now create all the extensions
            for (int i=0;i<ids.length;++i)
            {
              // Every id that already has an extension element is taken out of oldExtensions.
              // After the loop, oldExtensions holds only extensions whose id no longer appears in
              // the meta data, and those are removed.
              String id = ids[i];
              
              BeehiveElement element = getChildrenContainer().getExtension(id);
              if (element==null)
              {
                // extension not defined, create an extension element
                ElementExtension extensionRegistration = elementClass.getExtension(id);
                if (extensionRegistration!=null)
                {
                  element = extensionRegistration.createExtensionElement(this);
                  // Only a freshly created element that is not yet flagged gets the extension flag
                  // and is registered. A null result, or an element already flagged as an
                  // extension, is not registered with this container.
                  if (element!=null && !element.isExtensionElement())
                  {
                    element.internalSetFlag(FLAG_EXTENSION_ELEMENT,true);
                    getChildrenContainer().registerExtension(element);
                  }
                }
              }
              else
                oldExtensions.remove(element);
            }

            // remove any remaining (old) extension, if any
            for (int e=0;e<oldExtensions.size();++e)
            {             
              // These are extensions present before this call whose id is no longer listed.
              // remove() goes through the manager just like normal child removal.
              BeehiveElement extension = (BeehiveElement) oldExtensions.get(e);
              extension.remove();
            }
          }
          finally
          {
            finishBeehiveElementChange();
          }
        }
      }
    }
    finally
    {
      // Set in finally, so it is also set when there is no meta data, no extension ids, or an
      // exception occurred.
      internalSetFlag(FLAG_LOADED_EXTENSION, true);
    }
  }
  
 
  // ---------------------------------------------------------------------------------------------
  

  /**
   * Creates the children container. By default a regular BeehiveElementChildrenContainer is returned.
   * Sub classes may return specific container sub classes, to provide a specific order of children.
   * 
   * @return
   */
  protected BeehiveElementChildrenContainer createChildrenContainer()
  {
    return new BeehiveElementChildrenContainer(); 
  }
  

  
  /**
   * Creates and returns a string representation of this 
   * element. Sub classes must override {@link #getElementTypeName()}
   * for improving this method's output.
   * 
   * @return String the string representation of this element
   */
  public final String toStringElement()
  {
    // do not override this!
    StringBuffer buffer = new StringBuffer();
    toStringElement(0,buffer);
    
    return buffer.toString();
  }
  
  

  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * Returns a tabbed tree string with the given <tt>tabCount</tt>.
   * 
   * @param tabCount the hmuch the string must be tabbed
   * @return String tree string
   */
  protected String tabString(int tabCount)
  {
    // Two spaces per level; tabCount 3 gives six spaces. Zero or negative counts give an empty
    // string.
    StringBuffer buffer = new StringBuffer();
    
    while (tabCount>0) 
    {
      buffer.append("  ");
      --tabCount;
    }
    
    return buffer.toString();
  }

  
  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * Returns the full tree objects as string, indenting 2 spaces
   * with each child.
   */
  public final String toStringFull()
  {
    // do not override this!
    StringBuffer buffer = new StringBuffer();
    toStringFull(0,buffer);
    
    return buffer.toString();
  }

  
  
  // ---------------------------------------------------------------------------------------------



  /**
   * Appends the full tree objects to the string, indenting 2 spaces
   * with each child. Only already loaded children are printed.
   * <p />
   * See example below should be printed:
   * <pre>
   * Cartridge mycartridge [Cartridge]
   *   ForwardFileContainer / [ForwardFileContainer]
   *   ReferenceFileGroup WEB-INF [ReferenceFileGroup] (not loaded)
   *   XDeployFileContainer trunk [XDeployFileContainer] (not loaded)
   * </pre>
   * 
   * @param tabCount the tree level (0 is beginning)
   * @param buffer the current output to append to
   */
  protected void toStringFull(int tabCount, StringBuffer buffer)
  {
    // The rest of this method reads the childrenContainer field directly instead of
    // getChildrenContainer(). Printing therefore never triggers loading and shows only children
    // already present.
    toStringElement(tabCount,buffer);
    
    // to get the parent in the full representation,
    // we add the parent at level 0, because of readability of larger parts of model
    if (tabCount == 0)
      toStringParents(buffer);
    
    toStringChildren(tabCount,buffer,childrenContainer);
  }



  // ---------------------------------------------------------------------------------------------


  /**
   * Appends the full parents to the string.
   * 
   * @param buffer the current output to append to
   */
  protected void toStringParents(StringBuffer buffer)
  {
    // The root ancestor is left out because recursion stops at a parent without its own parent.
    // Example: for a below b below root r, toStringWithParents() on a yields "a [in b]", with r
    // omitted.
    BeehiveElement parent = getParent();
    if (parent!=null && parent.getParent()!=null)
    {
      buffer.append(" [in ");
      parent.toStringElement(0, buffer);
      parent.toStringParents(buffer);
      buffer.append("]");
    }
  }


  // ---------------------------------------------------------------------------------------------


  /**
   * Appends the full tree objects to the string, indenting 2 spaces
   * with each child.
   * 
   * @param tabCount the tree level (0 is beginning)
   * @param buffer the current output to append to
   */  
  protected void toStringChildren(int tabCount, StringBuffer buffer, BeehiveElementChildrenContainer container)
  {
    if (container==null)
      return;
    
    BeehiveElement[] children = container.getChildren();
    for (int i=0;i<children.length;++i)
    {
      buffer.append("\n");
      children[i].toStringFull(tabCount+1,buffer);
    }
  }


  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * Appends this element to the string buffer.
   * 
   * @param tabCount the number of tabs to be used when printing this element
   * @param buffer the buffer to append to
   */
  protected final void toStringElement(int tabCount, StringBuffer buffer)
  {
    
    // do not override this!
    buffer.append(tabString(tabCount));
    
    if (!exists())
      buffer.append("[NOT EXISTING] ");

    if (getFlag(FLAG_WORKING_COPY))
      buffer.append("[working copy] ");
    
    
    String type = getElementTypeName();
    if (type==null || type.trim().length()==0)
      type="BeehiveElement [unspecified element type]";
    
    String name = getIdentifyingName();
    
    buffer.append(type);
    if (name != null) 
    {
    buffer.append(" ");
      buffer.append(name);
      
      // The details, by default the identity hash code, are appended only when a name is set.
      appendToStringDetails( buffer );
    }
    else
    {
      buffer.append(" [no identifying name]");
    }

    if (isLoading())
      buffer.append(" (is loading)");
    else if (!isLoaded())
      buffer.append(" (not loaded)");
  }


  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * This returns this element plus all its parents. To be called within
   * debugging mode instead of toStringFull() to see immediate parent stuff.
   * 
   * @return String a string representation
   */
  public final String toStringWithParents()
  {
    StringBuffer buffer = new StringBuffer();
    toStringElement(0,buffer);
    
    toStringParents(buffer);
    
    return buffer.toString();
  }



  // ---------------------------------------------------------------------------------------------




  /**
   * Marks the children as not loaded, so that they are loaded again on next access.
   * 
   * Should only being called in model change triggers.
   * 
   * Use {@link #reloadChildren()} instead to reload immediately.
   */
  public void forceLoading()
  {
    internalSetFlag(FLAG_LOADED,false);
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  
  // helper for subclasses
  protected static final String[] EMPTY_STRING_ARRAY = new String[] {};
  
  
  /** the list of children - is lazy loaded */
  private BeehiveElementChildrenContainer childrenContainer;
  
  
  /** empty array of child elements */
  public static final BeehiveElement[] NO_CHILDREN = new BeehiveElement[] {};


  // ---------------------------------------------------------------------------------------------



  /**
   * Returns as array for the given collection.
   * @return an emtpy array, if the given collection is <code>null</code> or <code>empty</code>, 
   * otherwise an array representation of this collection.
   */
  public static BeehiveElement[] toArray( Collection elements )
  {
    // A non-null collection must hold only BeehiveElement instances; otherwise the typed toArray
    // throws ArrayStoreException.
    if (elements != null)
      return (BeehiveElement[]) elements.toArray(new BeehiveElement[0]);
    
    return EMPTY_BEEHIVE_ELEMENTS;
  }
  

  // ---------------------------------------------------------------------------------------------


  /**
   * Returns as a unmodifiable set representation for the given BeehiveElement array.
   * @return an empty set, if the array is <code>null</code> or <code>empty</code>, 
   * otherwise a set representation of this collection.
   */
  public static Set toSet(BeehiveElement[] elements)
  {
     // The empty and single-element results come from Collections and cannot be modified.
     if (elements==null || elements.length==0)
       return Collections.EMPTY_SET;
     else if (1 == elements.length)
       return Collections.singleton(elements[0]);
     else 
      return new HashSet(Arrays.asList(elements));
  }
  

  // ---------------------------------------------------------------------------------------------


  /**
   * Returns as a modifiable set representation for the given BeehiveElement array.
   * @return an empty set, if the given array is <code>null</code>, otherwise a set representation 
   * of this collection.
   */
  public static Set toModificableSet( BeehiveElement[] elements )
  {
     if (elements==null || elements.length==0)
       return new HashSet();
     else 
       return new HashSet(Arrays.asList(elements));
  }
  
  
  
  // ---------------------------------------------------------------------------------------------


  /**
   * Returns as unmodifiable list for the given beehive element array.
   * @return an empty list, if the given array is <code>null</code> or <code>empty</code>,
   * otherwise the list with the contents of the given array.
   */
  public static List toList(BeehiveElement[] elements)
  {
     // The empty and single-element results come from Collections and cannot be modified.
     if (elements==null || elements.length==0)
       return Collections.EMPTY_LIST;
     else if (1 == elements.length)
       return Collections.singletonList(elements[0]);
     else 
       return new ArrayList(Arrays.asList(elements));
  }


  // ---------------------------------------------------------------------------------------------


  /**
   * Returns as a modifiable list for the given BeehiveElement array.
   * @return an empty list, if the given array is <code>null</code>, otherwise the list with the
   * contents of the given array.
   */
  public static List toModificableList( BeehiveElement[] elements )
  {
     if (elements==null || elements.length==0)
       return new ArrayList();
     else 
       return new ArrayList(Arrays.asList(elements));
  }


  
  
  // ---------------------------------------------------------------------------------------------
  
  
  
  /**
   * Returns the first element of the given BeehiveElement array, that matches the given filter.
   * 
   * @param elements - the array to be filtered
   * @param filter -  - the filter to be evaluated
   * @return the first matching BeehiveElement or null, if no element within the given array is present, or none matches
   */
  public static BeehiveElement getFirstMatchingElement( final BeehiveElement[] elements, final IBeehiveElementFilter filter )
  {
    if (elements==null || filter==null) 
      return null;

    for (int i=0; i<elements.length; i++)
    {
      if (filter.accept(elements[i]))
        return elements[i];
    }
    
    return null;
  }

  // ---------------------------------------------------------------------------------------------


  /**
   * Returns all elements of the given beehive element array, that match the given filter.
   * 
   * @param elements - the array to be filtered
   * @param filter -  - the filter to be evaluated
   * @return an array of matching BeehiveElements - the list could be empty or totally filled, never <code>null</code>
   */
  public static BeehiveElement[] getMatchingElements( final BeehiveElement[] elements, final IBeehiveElementFilter filter )
  {
    if (elements==null || elements.length==0 || filter==null) 
      return EMPTY_BEEHIVE_ELEMENTS;

    BeehiveElement[] matchingElements = null;
    int matched = 0;
    
    // A single element is handled by the branch below without allocating a work array.
    if (1 != elements.length)
    {
      for (int i=0; i<elements.length; i++)
      {
        if (filter.accept(elements[i]))
        {
          // The first match at index i sizes the array to the remaining elements.length - i
          // entries, the most that can still match. Example: 5 elements with the first match at
          // index 2 gives an array of 3; with 2 matches the result is copied into an array of 2.
          if (matchingElements == null)
            matchingElements = new BeehiveElement[elements.length - i];
          
          matchingElements[matched++] = elements[i];
        }
      }
      
      // cut off any unneeded elements
      if (matchingElements != null)
      {
        if (matched == matchingElements.length)
          return matchingElements;
        else 
        {
          BeehiveElement[] matches = new BeehiveElement[matched];
          System.arraycopy(matchingElements, 0, matches, 0, matched);
          return matches;
        }
      }
    }
    else if (filter.accept(elements[0]))
      return new BeehiveElement[] {elements[0]};
    
    // No match returns the shared EMPTY_BEEHIVE_ELEMENTS array; callers must not write into it.
    return EMPTY_BEEHIVE_ELEMENTS;
  }

  
  // ---------------------------------------------------------------------------------------------
  
  
  
  private Object setFlagSemaphore = new Object();


  /** the direct parent element */
  private BeehiveElement  parent;
  
  
  /** the reference to the base element for working copy elements (or <code>null</code>) */
  private BeehiveElement  workingCopyFrom=null;
  
  
  /** name of the element - may not be null */
  private String identifyingName;

  // ---------------------------------------------------------------------------------------------

  
  /** property change support for external observer - is lazy loaded */
  private PropertyChangeSupport propertyChangeSupport=null;
  
  
  // ---------------------------------------------------------------------------------------------
  

  
  /** the change listeners of this model member. This list is lazily managed! */
  private ListenerList elementChangeListeners = null;

  
  // ---------------------------------------------------------------------------------------------


  /** used to optimize progress reporting of operations based on this element */
  private IProgressMonitor monitor;


  // ---------------------------------------------------------------------------------------------


  /**
   * Sets an external progress monitor for all children loading and operations. This is NOT meant
   * to set an individual monitor for a single operation only. It is reserved for external, 
   * permanent use only, removing it must be done by setting it to null again.
   * 
   * @param monitor the progress monitor to set
   */
  public void setProgressMonitor( IProgressMonitor monitor )
  {
    this.monitor = monitor;
  }
  
  
  // ---------------------------------------------------------------------------------------------


  /**
   * Called by elements to check for monitor cancellation if necessary for operations on them.
   * @throws OperationCanceledException - if the monitors are used are canceled
   */
  protected void testMonitorCancelled() throws OperationCanceledException
  {
    // Only the external monitor set via setProgressMonitor() is checked; monitors passed to
    // individual calls are not.
    if (monitor != null && monitor.isCanceled())
      throw new OperationCanceledException();
  }
  

  // ---------------------------------------------------------------------------------------------


  /**
   * @return A new monitor derived from the external monitor or a NullMonitor, if none is external set up
   */
  protected IProgressMonitor newMonitor()
  {
    // Each derived monitor consumes one tick of the external monitor.
    if (monitor != null)
      return new SubProgressMonitor(monitor,1,SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
    else 
      return new NullProgressMonitor();
  }
  

  // ---------------------------------------------------------------------------------------------


  /**
   * Internal class to represent the job, that loads all children of this ModelElement.
   * It is possible for several clients to do concurrent actions on
   * the same job at the same time.
   */
  class LoadChildrenJob extends Job
  {
    public LoadChildrenJob()
    {
      // The name is applied after super(), since computing it needs the enclosing element's
      // cartridge and label.
      super("");
      applyName();
    }
    
    
    private void applyName()
    {
      String cartridgeName = "";
      // A null cartridge leaves the suffix empty; getCartridge() itself may still throw for an
      // element without a cartridge ancestor.
      if (getCartridge() != null)
        cartridgeName = " -" + AdapterTool.getLabel(getCartridge());
      setName( "Loading " + AdapterTool.getLabel(BeehiveElement.this)+ cartridgeName );
    }
    
    
    
     
    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected IStatus run(IProgressMonitor monitor)
    {
      try
      {
        // A CoreException becomes an error status for the job framework; runtime exceptions are
        // not caught here.
        BeehiveElement.this.loadChildren( monitor );
        return Status.OK_STATUS;
      }
      catch (CoreException ce)
      {
        return com.dralelor.studio.common.BeehiveStatus.createError("com.dralelor.studio.core","Could not load elements.",ce);
      }
      finally
      {
        // The load's changes are collected on this job's thread; the thread that waits for the
        // job may hold a change operation open, which would keep them from being broadcast.
        BeehiveElementManager.getInstance().notifyThreadElementChanges();
      }
    }
    
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  /** this job to load the children async. */
  private LoadChildrenJob loadChildrenJob = null;
  
  
  
  // ---------------------------------------------------------------------------------------------
  
  
    
  /** 
   * Additional debugging support - traces when an object was finalized.
   * 
   * {@inheritDoc}
   * @see java.lang.Object#finalize()
   */
  protected void finalize() throws Throwable
  {
    // Tracing only; no cleanup happens here.
    if (BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_DISPOSE)
      BeehivePlugin.trace("finalized: " + this);
    
    super.finalize();
  }
  
  
  // ---------------------------------------------------------------------------------------------
  
  
  
}

// ---------------------------------------------------------------------------------------------
