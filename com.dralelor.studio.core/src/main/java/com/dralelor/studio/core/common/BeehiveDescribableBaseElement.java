package com.dralelor.studio.core.common;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.common.DDescribableObject;
import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionContainer;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;
import com.dralelor.studio.core.common.resource.ResourceModificationStamp;
import com.dralelor.studio.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * A Beehive element backed by a base XML file and associated locale-specific
 * description files, accessed through the DDescribableObject information hierarchy.
 *
 * Parent element is the {@link BeehiveDescribableElementRegistry}.
 */
public abstract class BeehiveDescribableBaseElement extends BeehiveDescribableElement 
					implements IMarkerResource, IOpenable, ICategorizable, IModificationTrackable {

	/**
	 * Event id denoting that the base file name has changed 
	 */
	public final static String EVENT_ID_BASE_FILE_NAME = "base_file_name";

	/**
	 * The base file name; its last path segment is used as the identifying name.
	 */
	private String baseFileName = null;

	/**
	 * prevent parallel load attempt
	 */
	private boolean isLoading = false;
	/**
	 * Used to check if the Describable Element has been loaded once
	 */
	private boolean hasBeenParsed = false;

	/**
	 * stores the last modification stamp of all associated resources
	 */
	private ResourceModificationStamp resourceModificationStamp = null;
	
	/**
	 * exception that was created during loading that caused this instance to be 'corrupt'
	 */
	Throwable corruptException = null;
	
	/**
	 * flag that is set while the underlying DDescribableObject instance is being retrieved.
	 */
	boolean isRetrieving = false;
	
	/**
	 * Shared by all instances: maps a DObject class to its child accessor methods. Filled once per
	 * class by registerDObject.
	 */
	private static Map dObjectMethods = new HashMap(); 

	/**
	 * helper for operations
	 */
	protected boolean saveStatus = false;

	/**
	 * @return null, no description class
	 */
	protected Class getDescriptionClass() {
		return null;
	}

	/**
	 * Initializes the base file name, identifying name and, if given, the digital object
	 */
	public void init(Object initializer) throws BeehiveCoreException {
		// Checked only when assertions are enabled; otherwise a wrong type fails with
		// ClassCastException on the cast.
		assert (initializer instanceof BeehiveDescribableBaseElementInitializer) : "Type BeehiveDescribableBaseElementInitializer expected!";
		BeehiveDescribableBaseElementInitializer bdbei = (BeehiveDescribableBaseElementInitializer) initializer;
		// On the first call the field is null, so the name is stored without firing a change
		// event.
		setBaseFileName(bdbei.getBaseName());
		String baseName = bdbei.getBaseName();
		// Identifying name is the part after the last "/": "a/b/foo.xml" gives "foo.xml". A name
		// without "/" is used whole, and a trailing "/" gives an empty name.
		int pos = baseName.lastIndexOf("/");
		if (pos != -1 && pos < baseName.length()) {
			baseName = baseName.substring(pos + 1);
		}
		setIdentifyingName(baseName);
		
		if (bdbei.getDObject() != null) {
			setDigitalObject(bdbei.getDObject());
		}
	}

	/**
	 * In elements with DObject, asking for the digital object will 'lazy-load' it if necessary (if it has never been
	 * loaded yet).
	 */
	public DObject getDigitalObject() {
		// Lazy load on first access. open() installs the error object from createDObjectForError
		// when loading fails.
		if (digitalObject == null) {
			open();
		}
		return digitalObject;
	}
	
	public void setDigitalObject(DObject dObject) {
		if (BeehivePlugin.DEBUG_DIGITALOBJECT_BASE_ELEMENT_SET) {
			BeehivePlugin.beginTrace("setDigitalObject", getBaseFileName());
		}
		// The registry cache is updated before the superclass stores the object.
		getRegistry().getDigitalObjectCache().setDigitalObject(this, (DDescribableObject)dObject);
		super.setDigitalObject(dObject);
		if (BeehivePlugin.DEBUG_DIGITALOBJECT_BASE_ELEMENT_SET) {
			BeehivePlugin.endTrace("setDigitalObject", getBaseFileName());
		}
	}
	
	/**
	 * Get the trimmed localizable "Group" property.
	 *
	 * @return the group name, or an empty string if none
	 */
	public String getGroupName() {
		String group = getLocalizableProperty("Group");
		if (group == null) {
			group = "";
		}
		group = group.trim();
		return group;
	}

	public BeehiveElement getGroup() {
		return getRegistry().getCategorySupport().getCategory(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.core.common.ICategorizable#getCategoryName()
	 */
	public String getCategoryName() {
		return getGroupName();
	}
	
	/* (non-javadoc)
	 * @see BeehiveElement#close()
	 */
	
	public boolean close() {
		//non-existing elements are treated as closed
		if (!exists()) {
			return true;
		}
		//working copies are never closed
		if (!isWorkingCopy()) {
			boolean result = super.close();
			BeehivePlugin.trace("closeDescribableBase", (result ? "CLOSED: " : "NOT CLOSED: ") + getBaseFileName());
			return result;
		}
		if (BeehivePlugin.DEBUG_DIGITALOBJECT_ELEMENT_CLOSE) {
			BeehivePlugin.trace("closeDescribableBase", "NOT CLOSED: " + getBaseFileName());
		}
		return false;
	}

	public void open() {
		DDescribableObject objectToSet = null;
		try {
			// Reset in finally, so the flag is cleared even if setDigitalObject or super.open()
			// throws.
			isRetrieving = true;
			// Cleared first so a successful retrieval no longer reports the element as corrupt.
			corruptException = null;
			try {
				objectToSet = getDescribableObjectFromLoader();
			}
			catch(BeehiveCoreException ex) {
				//remember why the element is corrupt
				this.corruptException = ex;
			}
			
			// A failed load still leaves a DObject in place. corruptException is set only when an
			// exception was thrown.
			if (objectToSet == null) {
				objectToSet = (DDescribableObject) createDObjectForError();
			}
			setDigitalObject(objectToSet);
			super.open();
		}
		finally {
			isRetrieving = false;
		}
	}
	
	/**
	 * @return the base file name
	 */
	public String getBaseFileName() {
		return baseFileName;
	}

	/**
	 * @param baseFileName the base file name to set
	 */
	public void setBaseFileName(String baseFileName) {
		// Later calls fire EVENT_ID_BASE_FILE_NAME with the old name, but only when the name
		// actually differs.
		if (this.baseFileName == null) {
			this.baseFileName = baseFileName;
		}
		else if (!this.baseFileName.equals(baseFileName)) {
			String old = this.baseFileName;
			this.baseFileName = baseFileName;
			fireElementChangeEvent(EVENT_ID_BASE_FILE_NAME, old);
		}
	}

	public BeehiveDescribableElementRegistry getRegistry() {
		return (BeehiveDescribableElementRegistry) getParent();
	}

	public boolean load() throws BeehiveCoreException {
		// A nested call made while a load is in progress returns false without loading.
		if (isLoading) {
			return false;
		}
		try {
			isLoading = true;
			corruptException = null;
			// "reload" is passed only when the element was already loaded. The matching
			// finishBeehiveElementChange runs in finally, so the pair holds on failure.
			BeehiveElementManager.getInstance().startBeehiveElementChange(this, IBeehiveElementChangeEvent.LOAD, isLoaded() ? "reload" : null, null);
			setDigitalObject(getDescribableObjectFromLoader());
		} catch(BeehiveCoreException ex) {
			// A null stamp makes hasBeenModifiedResourcesSinceLastLoad() return true until the
			// next successful load. The error object is installed before rethrowing, so the
			// element keeps a DObject.
			resourceModificationStamp = null;
			corruptException = ex;
			setDigitalObject(createDObjectForError());
			throw ex;
		}
		finally {
			BeehiveElementManager.getInstance().finishBeehiveElementChange();
			// Runs whether the load succeeded or failed. An element whose resource is gone removes
			// itself from its parent.
			if (hasBeehiveProject()) {
				IResource resource = getResource();
				if (resource == null || !resource.exists()) {
					// the element has been deleted in the mean
					getParent().removeChild(this);
				}
			}

			isLoading = false;
		}
		return true;
	}

	/**
	 * Check if any of the resources associated with a describable element have been modified since the last load.
	 *   
	 * @return true if any of the resources have been changed or no stamp is known, false otherwise
	 */
	public boolean hasBeenModifiedResourcesSinceLastLoad() {
		// True when no stamp is held, i.e. never loaded or the last load failed.
		if (resourceModificationStamp != null) {
			return (!resourceModificationStamp.equals(BeehiveResourceManager.getInstance().createResourceModificationStamp(this))); 
		}
		return true;
	}

	protected boolean getHasBeenParsed() {
		return hasBeenParsed;
	}

	protected void setHasBeenParsed(boolean hasBeenParsed) {
		this.hasBeenParsed = hasBeenParsed;
	}

	/**
	 * Loads the describable object from its resources.
	 *
	 * @return the loaded DObject
	 *
	 * @throws BeehiveCoreException
	 *            if it was not possible to load the describable object
	 */
	protected DDescribableObject getDescribableObjectFromLoader() throws BeehiveCoreException {
		InputStream xmlInputStream = null;
		if (BeehivePlugin.DEBUG_DIGITALOBJECT_ELEMENT_LOAD) {
			BeehivePlugin.beginTrace("loadDigitalObjectElement", getBaseFileName());
		}
		if (getBaseFileName() != null) {
			try {
				// Set before reading, even if the read then fails. refresh() uses it to decide
				// whether to reload.
				hasBeenParsed = true;
				// Stamp taken before reading, so a change made during the read shows up as
				// modified later.
				updateResourceModificationStamp();
				// Caching is on only for this load and is switched off again in finally.
				getXMLSource().setUseCache(true);
				xmlInputStream = getXMLSource().getBaseInputStream(getBaseFileName());
				// A null stream falls through to the invalid-base-file-name exception below.
				if (xmlInputStream != null) {
					try {
						Map descriptions = getDescriptionsFromLoader();
						DObject dObject = DObjectLoader.getInstance().getDObject(new BufferedInputStream(xmlInputStream), descriptions);
						return (DDescribableObject) dObject;
					} catch (Exception ex) {
						throw new BeehiveCoreException(this, "Error while loading element from disk!", ex);
					} finally {
						try {
							xmlInputStream.close();
						} catch (IOException ex) {
							BeehivePlugin.log(ex);
						}
						xmlInputStream = null;
					}
				} 
			} finally {
				getXMLSource().setUseCache(false);
				if (BeehivePlugin.DEBUG_DIGITALOBJECT_ELEMENT_LOAD) {
					BeehivePlugin.endTrace("loadDigitalObjectElement", getBaseFileName());
				}
			}
		}
		// Reached when the base file name is null or no base input stream was returned.
		throw new BeehiveCoreException(this, "Could not read xml resource from invalid base file name!");
	}

	private Map getDescriptionsFromLoader() {
		InputStream[] descriptionInputStreams = getXMLSource().getLocaleInputStreams(getBaseFileName());
		// No locale files gives the shared immutable empty map, not a new map.
		if (descriptionInputStreams == null || descriptionInputStreams.length == 0) {
			return Collections.EMPTY_MAP;
		}

		Map descriptions = new HashMap();
		for (int i = 0; i < descriptionInputStreams.length; i++) {
			try {
				// Each locale stream is parsed on its own. A failing or invalid stream is logged
				// and skipped, and the others are still read. The map is keyed by description id,
				// each value a Vector of that id's descriptions across locales.
				DObject dObject = DObjectLoader.getInstance().getDObject(new BufferedInputStream(descriptionInputStreams[i]), descriptions);
				if (dObject instanceof DDescriptionContainer) {
					DDescriptionContainer descriptionContainer = (DDescriptionContainer) dObject;
					Enumeration e = descriptionContainer.getDescriptions();
					while (e.hasMoreElements()) {
						DDescription nextDescription = (DDescription) e.nextElement();
						if (!descriptions.containsKey(nextDescription.getId())) {
							Vector languageDescriptions = new Vector(1);
							descriptions.put(nextDescription.getId(), languageDescriptions);
						}
						Vector languageDescriptions = (Vector) descriptions.get(nextDescription.getId());
						languageDescriptions.add(nextDescription);
					}
				}
				else {
					BeehivePlugin.log(new BeehiveCoreException(this, "Invalid description stream"));
				}
			} catch (Exception ex) {
				BeehivePlugin.log(new BeehiveCoreException(this, "Error while loading element from disk!", ex));
			} finally {
				try {
					// Each stream is closed whether or not parsing succeeded.
					descriptionInputStreams[i].close();
				} catch (IOException ex1) {
					BeehivePlugin.log(ex1);
				}
			}
		}

		return descriptions;
	}

	protected BeehiveDescribableXMLSource getXMLSource() {
		return ((BeehiveDescribableElementRegistry) getParent()).getXMLSource();
	}

	protected abstract DObject createDObjectForError();

	private void registerDObject(DObject dObject) {
		// Accessor scan happens once per DObject class.
		if (dObjectMethods.containsKey(dObject.getClass())) {
			return;
		}
		List methodList = new ArrayList();
		Method[] methods = dObject.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			// only parameterless accessors returning DObjects or enumerations, except getDescriptions
			if (methods[i].getName().equals("getDescriptions")) {
				continue;
			}
			if (methods[i].getParameterTypes().length != 0) {
				continue;
			}
			if (DObject.class.isAssignableFrom(methods[i].getReturnType())
				|| methods[i].getReturnType() == Enumeration.class) {
				methodList.add(methods[i]);
			}
		}
		dObjectMethods.put(dObject.getClass(), methodList);
	}

	/**
	 * @return the base resource
	 */
	public IResource getBaseResource() {
		if (getXMLSource() != null) {
			return getBaseFileName() != null ? getXMLSource().getBaseFile(getBaseFileName()) : null;
		}
		return null;
	}

	/**
	 * Saves the digital object
	 *
	 * @return true if the save is successfull
	 */
	public boolean save() throws CoreException {
		return save(new NullProgressMonitor());
	}

	/**
	 * Returns saveStatus, which becomes true only at the end of a completed run. A read-only
	 * element, a missing base name or a cancelled operation returns false.
	 */
	public synchronized boolean save(IProgressMonitor monitor) throws CoreException {
		saveStatus = false;
		if (getBaseFileName() != null && !isReadOnly()) {
			if (BeehivePlugin.DEBUG_DIGITALOBJECT_ELEMENT_SAVE) {
				BeehivePlugin.beginTrace("saveDigitalObjectElement", getBaseFileName());
			}
			try {
				BeehiveOperationManager.getInstance().run(new IWorkspaceRunnable() {
				
				/**
				 * @see org.eclipse.core.resources.IWorkspaceRunnable#run(org.eclipse.core.runtime.IProgressMonitor)
				 */
				public void run(IProgressMonitor monitor) throws CoreException {

					try {
						monitor.beginTask(Messages.getMessageHandler().getString("BeehiveDescribableBaseElement.monitor.saving"), 10); //$NON-NLS-1$
						Map descriptions = new HashMap();
						// Works on a clone, because descriptions are stripped from it (clear=true)
						// before the base file is written. The live object keeps its descriptions.
						DObject clone = cloneDObject(getDescribable());
						getDescriptionsFromDescribable(clone, descriptions, true);
						XMLWriter xmlWriter = null;
						IFile xmlFile = getXMLSource().getBaseFile(getBaseFileName());
						StringWriter xmlStrWriter = new StringWriter();
						xmlWriter = new XMLWriter(xmlStrWriter);
						xmlWriter.printAsElement(clone, true);
						xmlWriter.close();
						xmlStrWriter.flush();
						// One monitor tick per written file: the base file plus one per locale.
						FileUtils.saveXMLBuffer(xmlFile, xmlStrWriter.getBuffer(), new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

						// Each locale id gets its own description file holding all descriptions
						// collected for that locale.
						Iterator iter = descriptions.keySet().iterator();
						while (iter.hasNext()) {
							String localeId = (String) iter.next();
							DDescriptionContainer descriptionContainer = new DDescriptionContainer();
							descriptionContainer.setLocaleId(localeId);
							for (DDescription description : (List<DDescription>)descriptions.get(localeId)) {
								descriptionContainer.addToDescriptions(description);
							}
							xmlFile = getXMLSource().getLocaleFile(getBaseFileName(), localeId);
							xmlStrWriter = new StringWriter();
							xmlWriter = new XMLWriter(xmlStrWriter);
							xmlWriter.printAsElement(descriptionContainer, true);
							FileUtils.saveXMLBuffer(xmlFile, xmlStrWriter.getBuffer(), new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
							xmlStrWriter.close();
							xmlWriter.close();
						}

						// Stamp refreshed after writing, so this save is not later seen as an
						// outside modification.
						updateResourceModificationStamp();
						fireElementChangeEvent(IBeehiveElementChangeEvent.SAVE);
						saveStatus = true;
					} catch (EncodeException ex) {
						throw new BeehiveCoreException(ex);
					} catch (IOException ex) {
						throw new BeehiveCoreException(ex);
					} finally {
						monitor.done();
					}
				}
			}, false); } catch(OperationCanceledException ex) {

			}
			if (BeehivePlugin.DEBUG_DIGITALOBJECT_ELEMENT_SAVE) {
				BeehivePlugin.endTrace("saveDigitalObjectElement", getBaseFileName());
			}
		}
		return saveStatus;
	}

	/**
	 * Collects descriptions into lists keyed by locale id, recursing into child DObjects through
	 * cached accessors. With clear, descriptions are removed from each visited object.
	 */
	protected void getDescriptionsFromDescribable(DObject dObject, Map descriptions, boolean clear) {
		if (dObject == null) {
			return;
		}
		if (dObject instanceof DDescribableObject) {
			DDescribableObject dObjectClone = (DDescribableObject) dObject;
			Enumeration e = dObjectClone.getDescriptions();
			while (e.hasMoreElements()) {
				DDescription description = (DDescription) e.nextElement();
				if (!descriptions.containsKey(description.getLocaleId())) {
					descriptions.put(description.getLocaleId(), new ArrayList());
				}
				((List) descriptions.get(description.getLocaleId())).add(description);
			}
			if (clear) {
				dObjectClone.removeAllDescriptions();
			}
		}

		// retrieve children so that localizable information
		// may be retrieved from children elements
		registerDObject(dObject);
		// Never null here; registerDObject has just ensured an entry for this class.
		List childDObjectAccessors = (List) dObjectMethods.get(dObject.getClass());
		for (int i = 0; i < childDObjectAccessors.size(); i++) {
			Method method = (Method) childDObjectAccessors.get(i);
			try {
				// Enumeration values that are not DObjects are ignored. A null result from a
				// single-object accessor ends at the null check above.
				if (method.getReturnType() == Enumeration.class) {
					Enumeration e = (Enumeration) method.invoke(dObject);
					while (e.hasMoreElements()) {
						Object v = e.nextElement();
						if (v instanceof DObject) {
							getDescriptionsFromDescribable((DObject) v, descriptions, clear);
						}
					}
				} else {
					getDescriptionsFromDescribable((DObject) method.invoke(dObject), descriptions, clear);
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * @return true if this element is corrupt (failed to load correctly)
	 */
	public boolean isCorrupt() {
		return corruptException != null;
	}
	
	/**
	 * @return an exception that represents the fault with this element
	 */
	public Throwable getCorruptException() {
		return this.corruptException;
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.core.common.BeehiveElement#getChildID()
	 */
	public String getChildID() {
		return getBaseFileName();
	}

	public void refresh() throws CoreException {
		// Read-only elements are not refreshed from disk. The array stays empty, so the
		// single-resource check below applies only to writable elements.
		IResource[] associatedResources = new IResource[0];
		if (!isReadOnly()) {
			// if not readonly force refresh of the associated resources
			associatedResources = getAssociatedResources();
			for (int i = 0; i < associatedResources.length; i++) {
				try {
					associatedResources[i].refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
				} catch (CoreException ex) {
					BeehivePlugin.log(ex);
				}
			}
		}

		// Removed when the element no longer exists or its only associated resource is gone.
		// Reload happens only if it was parsed before or is a working copy, so never-loaded
		// elements stay lazy.
		if (!exists() || associatedResources.length == 1 && !associatedResources[0].exists()) {
			remove();
		} else if (hasBeenParsed || isWorkingCopy()) {
			load();
		}

		super.refresh();
	}

	protected void dispose() {
		// Dropped from the registry's DigitalObject cache before superclass disposal.
		getRegistry().getDigitalObjectCache().remove(this);
		super.dispose();
	}

	public boolean delete() {
		return BeehiveElementManager.getInstance().deleteBeehiveElementResourcesAndSelf(this);
	}

	/**
	 * @return the base file by default
	 */
	public IResource getMarkerResource() {
		return getBaseResource();
	}

	/**
	 * This element type needs working copies
	 */
	public BeehiveDescribableBaseElement createWorkingCopy() throws CoreException {
		// The working copy gets a cloned DigitalObject, so edits to it do not touch this element's
		// object.
		return (BeehiveDescribableBaseElement)createWorkingCopy(new BeehiveDescribableBaseElementInitializer(getBaseFileName(), getClonedDigitalObject(), false));
	}
	
	/**
	 * Copies the resource modification stamp from the original to the working copy
	 * @param w the working copy
	 * @throws CoreException
	 */
	protected void initializeWorkingCopy(BeehiveElement w) throws CoreException {
		BeehiveDescribableBaseElement workingCopy = (BeehiveDescribableBaseElement)w;
		
        // The working copy shares the original's stamp, so modification checks compare against the
        // original's last load.
        workingCopy.resourceModificationStamp = resourceModificationStamp;
	}
	
	/**
	 * Update the stamp with the current modification stamp.
	 */
	protected void updateResourceModificationStamp() {
		resourceModificationStamp = BeehiveResourceManager.getInstance().createResourceModificationStamp(this);
	}

}
