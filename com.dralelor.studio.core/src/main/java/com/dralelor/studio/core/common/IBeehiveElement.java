/*
 * Declares the contract for a Beehive model element. It covers the element's name and place in the
 * parent/child tree, its project and server context, change notifications to listeners, and
 * checking, deleting and creating children.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.extensionpoint.BElement;

import java.beans.PropertyChangeSupport;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaProject;

public interface IBeehiveElement extends IAdaptable, IPropertyAssignable, ILocalAdapterHandler, IRefreshable, IAdaptsBeehiveElement, IElementExtensible
{
	public boolean isReadOnly();
		
	/**
	 * BeehiveWorkbenchAdapter uses this as the tree label, both directly and through its
	 * IAdaptable fallback.
	 */
	public String getIdentifyingName();
	
	public BeehiveElement getParent();
	
	public BeehiveElement[] getParents();
	
	public boolean isInParents(BeehiveElement newParent);
	
	public void setIdentifyingName( String name);
	
	public PropertyChangeSupport getPropertyChangeSupport();
	
	public void refresh() throws CoreException;
	
	public void fireElementChangeEvent();
	
	/**
	 * Event types are the bit-mask constants of IBeehiveElementChangeEvent, such as ADD or CHANGE,
	 * which getType later reports as a bit field.
	 */
	public void fireElementChangeEvent( int eventType);
	
	/**
	 * detailID and oldValue match the ID and old value exposed by
	 * IBeehiveElementChangeEventDetail, which DescribableRegistryMemberContainer reads for its
	 * base_file_name detail.
	 */
	public void fireElementChangeEvent( int eventType, String detailID);
	
	public void fireElementChangeEvent(int eventType, String detailID, Object oldValue);
	
	public void fireElementChangeEvent( String detailID);
	
	public void fireElementChangeEvent( String detailID, Object oldValue);
		
	public void firePropertyChange( String property, Object oldValue, Object newValue);
	
	public boolean isWorkingCopy();
	
	public void remove();
	
	/**
	 * BeehiveWorkbenchAdapter uses this as the default child list of an element in viewers.
	 */
	public BeehiveElement[] getChildrenElements();
	
	public BeehiveElement[] getTypedChildren( Class type);
	
	public BeehiveElement[] getTypedAndCompatibleChildren( Class type);
	
	public BeehiveElement[] getAllChildren();
	
	public BeehiveElement[] getAllTypedChildren( Class type);
	
	public BeehiveElement[] getAllTypedAndCompatibleChildren( Class type);
	
	public boolean delete() throws CoreException;
	
	public Cartridge getCartridge();
	
	public BeehiveServer getBeehiveProperties();
	
	public BeehiveProject getBeehiveProject();
	
	public boolean hasBeehiveProject();
	
	public IProject getProject();
	
	public IJavaProject getJavaProject();
	
	public boolean exists();
	
	/**
	 * These members omit the public modifier but are public anyway, as every interface method is.
	 */
	void finishBeehiveElementChange();
	
	void startBeehiveElementChange();
	
	void startBeehiveElementChange( String detailID);
	
	void startBeehiveElementChange( String detailID, Object oldValue);
	
	void startBeehiveElementChange( int changeType);
	
	void startBeehiveElementChange( int changeType, String detailID);
	
	void startBeehiveElementChange( int changeType, String detailID, Object oldValue);
	
	public void checkElement(BeehiveElementCheckContext context, IProgressMonitor monitor) throws CoreException,
	OperationCanceledException;
		
	public void addElementChangeListener(IBeehiveElementChangeListener listener);
	
	public void removeElementChangeListener(IBeehiveElementChangeListener listener); 
	
	/**
	 * A null result makes BeehiveWorkbenchAdapter fall back to its simple icon.
	 */
	public BElement getMetaData();
	
	public String getElementTypeName();
	
	public IOpenable getOpenableBeehiveElement();
	
	public void removeChild( BeehiveElement child);
	
	public BeehiveElement createChild(Class type, Object parameters) throws CoreException;
	
}
