package com.dralelor.studio.cartridge;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementContainer;
import com.dralelor.studio.core.common.IReferencesJavaElement;
import com.dralelor.studio.core.script.CartridgeRequireScriptRegistry;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;

/*
 * The Cartridge class represents a cartridge element and all information specific to a cartridge
 * as defined by the cartridge properties file, which is read from and written back to through the
 * cartridge descriptor.
 */
public class Cartridge extends BeehiveElement implements ICartridgeConstants,
		IReferencesJavaElement, IBeehiveElementContainer {

	private static final String TRACE_SET_PROJECT = "Cartridge#setBeehiveProject";

	/**
	 * the event id that is used to notify others that the content of the repository properties
	 * files have changed and need to be refreshed
	 */
	public static final String EVENT_ID_LOAD_CARTRIDGE_PROPERTIES = "loadCartridgeProperties";

	/**
	 * the property change notification event id used when the cartridge properties have changed.
	 */
	public static final String PROPERTY_CHANGE_PROPERTIES = "properties";

	private BeehiveProject beehiveProject = null;

	/**
	 * Internal keys. Those keys are not to be shown within the cartridge specific property dialog.
	 */
	static private final String[] internalKeys = {
			"displayname", "build", "version", "classname", "archive", "dependson",
			"readonly", "cache.classes", "cache.preload", "psDataSourceSpec",
			"dataSourceSpecs", "staging.tables", "foreignkey" };

	/** Local caching of whether the project is open. */
	private boolean isOpen;

	@Override
	public BeehiveProject getBeehiveProject ()
	{
		return beehiveProject;
	}

	@Override
	public void setParent ( final BeehiveElement parent ) {
		assert (parent instanceof BeehiveServer) : "Invalid parent: " + parent;
		super.setParent(parent);
	}

	/**
	 * This method can be called to change the beehive project the cartridge is associated with.
	 * 
	 * @param p
	 *            the project corresponding to the cartridge or <code>null</code>.
	 */
	public void setBeehiveProject ( BeehiveProject p ) {

		// A null project on both sides counts as unchanged, and equals is only called on a
		// non-null current project.
		BeehiveProject current = this.beehiveProject;
		boolean projectChanged = current != null ? !current.equals(p) : p != null;

		// A cartridge without a project is treated as open, the same rule init applies, so it
		// keeps its children.
		boolean projectOpen = p == null ? true : p.getProject().isOpen();
		// Neither the project nor its open state changed, so return before any change events fire
		// or any refresh runs.
		if (!projectChanged && !(projectOpen != this.isOpen)) {
			return;
		}

		// The start and finish calls must stay paired; the finally block closes the change even if
		// a listener or the refresh throws.
		try {
			startBeehiveElementChange();
			if (projectChanged) {
				beehiveProject = p;
				fireElementChangeEvent(IBeehiveElementChangeEvent.PROJECT);
				if (BeehivePlugin.DEBUG_CARTRIDGE_MANAGER)
					BeehivePlugin.trace(TRACE_SET_PROJECT, "new project: " + this.getCartridgeId()); //$NON-NLS-1$
			}

			if (projectOpen != this.isOpen) {
				// isOpen records the project's own open state, not the location-adjusted one, so
				// the next call compares against the real project state.
				this.isOpen = projectOpen;

				// The location check only decides which event fires; isOpen is left as set above.
				projectOpen = isOnRightLocation() && projectOpen;
				// OPEN when the project is opened, CLOSE when it is closed
				fireElementChangeEvent(projectOpen ? IBeehiveElementChangeEvent.OPEN : IBeehiveElementChangeEvent.CLOSE);
				if (BeehivePlugin.DEBUG_CARTRIDGE_MANAGER) {
					if (isOpen)
						BeehivePlugin.trace(TRACE_SET_PROJECT,
								"cartridge opened: " + this.getCartridgeId()); //$NON-NLS-1$
					else
						BeehivePlugin.trace(TRACE_SET_PROJECT,
								"cartridge closed: " + this.getCartridgeId()); //$NON-NLS-1$
				}
			}
			// cartridge was opened/closed/updated
			if (isOpen) {
				// A failed shallow refresh is only logged, so the new project and open state stay
				// applied.
				try {
					this.refresh(false);
				} catch (CoreException e) {
					BeehivePlugin.getLogger().log("Error during refreshing cartridge after changing project: " + e.getMessage(), e ); //$NON-NLS-1$
				}
			} else {
				// Children of a closed cartridge are dropped; isLoaded reports true while closed,
				// so they are not loaded again.
				removeChildren();
			}
		} finally {
			finishBeehiveElementChange();
		}

	}

	/**
	 * Returns the display name of the cartridge.
	 * The display name is what should be presented to the user as the name of the cartridge.
	 * 
	 * @return the display name of the cartridge.
	 */
	public String getDisplayName() {
		return getCartridgeProperty( "displayname" );
	}

	/**
	 * Sets the display name of the cartridge.
	 * 
	 * @param name The name to set.
	 */
	public void setDisplayName( String name ) {
		setCartridgeProperty( "displayname", name );
	}

	/**
	 * Always returns an empty array.
	 */
	public Cartridge[] getRequiredByCartridges() {
		return new Cartridge[0];
	}
	
	public Properties getCartridgeProperties()
	{
		try {
			// The copy uses the descriptor's properties as defaults, so puts into the returned
			// object never reach the descriptor.
			return new Properties( getDescriptor().getProperties() );
		} catch (CoreException e) {
			// retry once before falling back to empty properties
			try {
				return new Properties( getDescriptor().getProperties() );
			} catch (CoreException e1) {
				BeehivePlugin.getLogger().log("Could not read cartridge properties of cartridge "+ this.getCartridgeId()+": " + e1.getMessage(), e1 ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// If both reads fail, callers get empty properties, never null.
		return new Properties();
	}
	
	/**
	 * Returns the cartridge properties prefix of this cartridge.
	 * 
	 * @return the cartridge properties prefix
	 */
	public String getCartridgePropertyPrefix() {
		return getDescriptor().getPropertyPrefix();
	}
	
	/**
	 * Returns the cartridge property with the specified key. If an error
	 * occurs, returns the empty string.
	 * 
	 * @param key
	 *            The key of the cartridge property to return.
	 * @return The cartridge property, or the empty string if it could not be read.
	 */
	public String getCartridgeProperty( String key ) {
		try {
			return getDescriptor().getProperty( key );
		} catch( CoreException e ) {
			BeehivePlugin.getLogger().log(
				"Could not read property "+key+" from cartridge "+ this.getCartridgeId() +": " + e.getMessage(), e ); //$NON-NLS-1$
		}
		// A read error yields "", which callers cannot tell apart from a stored empty value.
		return ""; //$NON-NLS-1$
	}

	/**
	 * Sets the cartridge property with the specified key and value.
	 * If the value is <code>null</code> the key/value pair will be removed from the properties.
	 * Sends a property change event and an element change event.
	 * 
	 * @param key
	 *            The key of the cartridge property to set.
	 * @param value
	 *            The new value.
	 */
	public void setCartridgeProperty( String key, String value ) {
		// The old value is read before writing so the property change event carries both values;
		// it is "" if the read failed.
		String oldValue = getCartridgeProperty( key );
		if (value == null) {
			getDescriptor().removeProperty(key);
		} else {
			getDescriptor().setProperty( key, value );
		}
		// Events fire only after the descriptor holds the new value, so listeners that read it
		// back see the change.
		getPropertyChangeSupport().firePropertyChange( key, oldValue, value );
		fireElementChangeEvent();
	}

	/**
	 * Reads a cartridge property as a list of strings. Lists are separated with
	 * spaces, semicolons, or commas.
	 * 
	 * @param key
	 *            The key of the list property to read.
	 * @return List of strings contained in the list property.
	 */
	public List getCartridgeListProperty( String key ) {
		List retval = new ArrayList();

		// A null value gives an empty list.
		String val = getCartridgeProperty( key );
		if( val != null ) {
			// Spaces, commas and semicolons all split, and runs of them produce no empty tokens,
			// e.g. " a, b;;c " gives [a, b, c].
			StringTokenizer st = new StringTokenizer( val.trim(), " ,;" ); //$NON-NLS-1$
			while( st.hasMoreTokens() ) {
				retval.add( st.nextToken() );
			}
		}

		return retval;
	}

	/**
	 * Writes a cartridge property as a list of space separated strings. May be reverted with a
	 * call to getCartridgeListProperty.
	 * 
	 * @param key
	 *            The key of the list property to write.
	 * @param parts
	 *            List of strings to write as a single property.
	 */
	public void setCartridgeListProperty( String key, List parts ) {
		setCartridgeListProperty( key, parts, " " ); //$NON-NLS-1$
	}

	/**
	 * Writes a cartridge property as a list separated by the supplied token string. May
	 * be reverted with a call to getCartridgeListProperty.
	 * 
	 * @param key
	 *            The key of the list property to write.
	 * @param parts
	 *            List of strings to write as a single property.
	 * @param sep
	 *            The token/delimeter use to separate the elements of the list.
	 */
	public void setCartridgeListProperty( String key, List parts, String sep ) {
		// Elements must be non-null. ["a","b"] with "," gives "a,b". An empty list stores ""
		// instead of removing the key.
		StringBuffer joinedStrings = new StringBuffer();
		for( int i = 0; i < parts.size(); i++ ) {
			if( i != 0 )
				joinedStrings.append(sep);
			joinedStrings.append( parts.get( i ).toString() );
		}
		// A round trip through getCartridgeListProperty only works when sep is made of " ,;"
		// characters and no element contains them.
		setCartridgeProperty( key, joinedStrings.toString().trim() );
	}

	/**
	 * Removes an element (token) from a list property.
	 * 
	 * @param key
	 *            The key of the list property to modify.
	 * @param value
	 *            The element to remove from the list.
	 * @return True if the element was found and removed from the list
	 */
	public boolean removeFromCartridgeListProperty( String key, String value ) {
		List keyList = getCartridgeListProperty( key );
		// Only the first occurrence is removed. The list is rewritten space-separated, e.g.
		// "a,b,c" minus "b" becomes "a c".
		if( keyList.remove( value ) ) {
			setCartridgeListProperty( key, keyList );
			return true;
		}
		return false;
	}

	/**
	 * Returns the cartridge specific property keys of a cartridge, i.e. the key
	 * does not start with one of the internal keys and starts with the cartridge properties prefix.
	 * The returned keys are without the cartridge properties prefix.
	 * 
	 * @return the cartridge specific property keys.
	 */
	public List getCartridgeSpecificPropertyKeys() {
		// With prefix "x", "x.foo" yields "foo", "x.displayname" is skipped, and keys with another
		// prefix are ignored.
		List result = new ArrayList();
		Enumeration e = getCartridgeProperties().propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			// no known key (that is internal)?
			boolean isKnownKey = false;
			for( int i=0; i < internalKeys.length; i++ ) {
				// This is a prefix match, so "x.versionInfo" is also treated as internal because
				// it starts with "x.version".
				if( key.startsWith( getCartridgePropertyPrefix() + "." + internalKeys[i] ) ) //$NON-NLS-1$
					isKnownKey = true;
			}
			if( !isKnownKey ) {
				// cartridge key?
				if (key.startsWith(getCartridgePropertyPrefix()+".")) { //$NON-NLS-1$
					key = key.substring( getCartridgePropertyPrefix().length() + 1 );
					result.add( key );
				}
			}
		}
		return result;
	}

	/**
	 * Returns whether the cartridge has a cartridge properties file containing at least one property
	 * @return <code>true</code> if the cartridge has a cartridge properties containing at least one property, <code>false</code> otherwise.
	 */
	public boolean isValid() {
		try {
			// An empty properties file and a read error both make the cartridge invalid.
			return !getDescriptor().getProperties().isEmpty();
		} catch (CoreException e) {
			BeehivePlugin.getLogger().log("Could not read cartridge properties of cartridge "+ this.getCartridgeId()+": " + e.getMessage(), e ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return false;
	}

	/**
	 * Is this cartridge at the right location?
	 * @return always true
	 */
	public boolean isOnRightLocation() {
		if (!getDescriptor().hasProject()) {	
			return true;
		}
		return true;
	}

	/**
	 * Determines whether this {@link Cartridge} has been registered with the {@link CartridgeManager}.
	 * 
	 * @return true if the {@link Cartridge} has been registered, false otherwise
	 */
	public boolean isRegistered() {
		// Registration is matched by identifying name, the same value getCartridgeId returns.
		return CartridgeManager.getInstance().getRegisteredCartridgeNames().contains(this.getIdentifyingName());
	}

	/**
	 * This method saves the cartridge properties by storing them in the corresponding cartridge properties file.
	 * 
	 * @param monitor the progress indicator
	 * @throws BeehiveCoreException if cartridge properties could not be saved.
	 */
	public void storeCartridgeProperties( IProgressMonitor monitor ) throws BeehiveCoreException
	{
		CartridgeDescriptor cartridgeDescriptor = getDescriptor();
		try {
			cartridgeDescriptor.saveProperties( monitor );
		} catch( CoreException e ) {
			// A BeehiveCoreException is rethrown as is so it is not wrapped twice.
			if( e instanceof BeehiveCoreException )
				throw (BeehiveCoreException) e;
			else
				throw new BeehiveCoreException( "could not save cartridge properties: " + e.getMessage(), e );
		}
	}

	/**
	 * Performs a refresh operation for this cartridge and all it's children.
	 * 
	 * @throws CoreException
	 */
	@Override
	public void refresh () throws CoreException
	{
		refresh( true );
	}

	/**
	 * Performs a refresh operation for this cartridge and all it's children.
	 * 
	 * @throws CoreException
	 */
	public void refresh ( boolean deep ) throws CoreException
	{
		// first refresh the local resources
		try {
			// The deep refresh reloads the whole project tree from disk, and only when the
			// descriptor is accessible.
			if (deep && this.getDescriptor().isAccessible()) {
				this.getDescriptor().getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			}
		
			// refresh the cartridge properties
			refreshCartridgeProperties();
		} catch (CoreException c) {
			// Errors are only logged so that super.refresh still refreshes the children.
			BeehivePlugin.getLogger().log("Could not refresh cartridge "+this.getCartridgeId()+": "+ c.getMessage(), c);
		}

		// refresh any subfolder as well
		super.refresh();
	}

	/**
	 * Rereads the cartridge properties by expiring the cached cartridge descriptor.
	 * 
	 * @return true if the cartridge properties were changed (additions, deletions, or modifications) and thus were actually refreshed, and false otherwise.
	 * @throws CoreException
	 */
	public boolean refreshCartridgeProperties() throws CoreException
	{
		// A copy is taken before the descriptor is expired, so the comparison holds even if the
		// same Properties instance is reloaded in place.
		Properties old = (Properties) this.getDescriptor().getProperties().clone();

		// expire the cached cartridge descriptor of this cartridge
		CartridgeManager.getInstance().expireCartridgeDescriptorMap( this.getCartridgeId() );

		// Properties compare by entries; equal content fires no event and returns false.
		if( !old.equals( this.getDescriptor().getProperties() ) ) {
			// notify listeners that cartridge properties has been refreshed
			fireElementChangeEvent( PROPERTY_CHANGE_PROPERTIES, old );
			return true;
		}

		return false;
	}

	/**
	 * Adds informative details of this cartridge to the toString() Object representation.
	 * 
	 * @param buf
	 *            the StringBuffer to append the information to
	 */
	@Override
	protected void appendToStringDetails(StringBuffer buf) {
		// " (closed)" only appears for cartridges that have a project.
		if (!hasBeehiveProject()) {
			buf.append(" (binary)"); //$NON-NLS-1$
		} else if (!isOpen()) {
			buf.append(" (closed)"); //$NON-NLS-1$
		}
		// intentionally does not invoke super
	}

	/**
	 * Returns the file containing the cartridge properties.
	 * 
	 * @return the file containing the cartridge properties
	 */
	public IFile getPropertiesResource() {
		return this.getDescriptor().getPropertiesFile();
	}

	/**
	 * Returns the cartridge descriptor.
	 * 
	 * @return the internal cartridge descriptor
	 */
	public CartridgeDescriptor getDescriptor() {
		// The descriptor is looked up by id on every call, so an expired descriptor is replaced on
		// the next access.
		return CartridgeManager.getInstance().getCartridgeDescriptor( this.getCartridgeId() );
	}

	/**
	 * Returns the package name as it is maintained in a cartridge properties
	 * file.
	 * 
	 * @return the package name or an empty string
	 */
	public String getMainPackage() {
		try {
			return CartridgeManager.getInstance().getCartridgeDescriptor( this.getCartridgeId() ).getMainPackageName();
		} catch (CoreException e) {
			BeehivePlugin.getLogger().log("Could not set main package name for cartridge "+this.getCartridgeId()+": "+ e.getMessage(), e);
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Sets the package name within a cartridge properties file.
	 * 
	 * @param packageName
	 */
	public void setMainPackage(String packageName) {
		try {
			this.getDescriptor().setMainPackage( packageName );
		} catch (CoreException e) {
			BeehivePlugin.getLogger().log("Could net set main package name for cartridge "+this.getCartridgeId()+": "+ e.getMessage(), e);
		}
	}

	/**
	 * Returns the cartridge corresponding to this cartridge, i.e. this.
	 * @return the cartridge
	 */
	@Override
	public Cartridge getCartridge() {
		return this;
	}

	/**
	 * @return the java project of this cartridge.
	 */
	@Override
	public IJavaElement getReferencedJavaElement() {
		//may return null
		return this.getJavaProject();
	}

	public String getCartridgeId()
	{
		return getIdentifyingName();
	}

	@Override
	public boolean delete() throws CoreException
	{
		if (getProject() != null) {
			// With deleteContent set to true, the project's files are removed from disk as well.
			BeehiveOperationManager.getInstance().run(new IWorkspaceRunnable() {
					public void run(IProgressMonitor monitor) throws CoreException {
						getProject().delete(/*deleteContent*/ true, monitor);
					}
				}, true);
		}
		return false;
	}

	@Override
	public BeehiveServer getBeehiveProperties() {
		// This cast relies on setParent accepting only BeehiveServer parents, and that check is an
		// assert that only runs with assertions enabled.
		return (BeehiveServer) getParent();
	}

	public boolean isOpen() {
		return isOpen;
	}

	@Override
	public void init (Object cartridgeName) throws CoreException
	{
		// delegate to super class
		super.init( cartridgeName );
		// lookup project corresponding to cartridge
		// and poll open/close cartridge state
		beehiveProject = BeehiveProject.create( this.getDescriptor().getProject() );
		// A cartridge without a project counts as open, matching setBeehiveProject.
		isOpen = beehiveProject == null ? true : beehiveProject.getProject().isOpen();
	}


	@Override
	public boolean isLoaded ()
	{
		// closed projects are equal to empty elements
		if (!isOpen())
			return true;
		return super.isLoaded();
	}

	@Override
	public BeehiveElement[] getChildrenElements ()
	{
		// no children unless on the right location
		if (!isOnRightLocation())
			return NO_CHILDREN;

		// CartridgeRequireScriptRegistry children are hidden here; getAllTypedChildren does not
		// apply this filter itself.
		List results = new ArrayList();
		// all children
		BeehiveElement[] children = super.getChildrenElements();
		if (children != null) {
			for (BeehiveElement element : children) {
				// except CartridgeRequireScriptRegistry
				if (!(element instanceof CartridgeRequireScriptRegistry)) {
					results.add(element);
				}
			}
		}

		// Returns an empty array, not null, when super has no children.
		return (BeehiveElement[]) results.toArray( new BeehiveElement[0] );
	}

	@Override
	public BeehiveElement[] getAllTypedChildren(Class type) {
		// no children unless on the right location
		if (!isOnRightLocation())
			return NO_CHILDREN;
		// all children
		return super.getAllTypedChildren(type);
	}

}
