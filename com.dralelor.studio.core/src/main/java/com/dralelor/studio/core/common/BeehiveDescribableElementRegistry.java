package com.dralelor.studio.core.common;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.common.tools.security.SecureXmlUtil;
import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.search.ISearchName;
import com.dralelor.studio.view.IDefaultLocaleChangeListener;
import com.dralelor.studio.view.LocalizedString;
import com.dralelor.studio.view.LocalizedStringPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * A registry for describable elements like e.g. the Pages registry.
 */
public abstract class BeehiveDescribableElementRegistry extends BeehiveElement implements IBeehiveSpecialCheckable,
		IBeehiveElementContainer, IDefaultLocaleChangeListener, ISearchName {

	/**
	 * Created lazily by getCategorySupport(); while it is null, no category refresh or
	 * group-change handling happens.
	 */
	protected BeehiveCategorySupport categorySupport = null;
	protected DocumentBuilder documentBuilder = null;
	BeehiveDescribableXMLSource xmlSource = null;

	@Override
	public void setParent(BeehiveElement newParent) {
		// Only checked when assertions are enabled; otherwise any parent is accepted.
		assert newParent instanceof Cartridge : "Parent of BeehiveDescribableElementRegistry must be of type Cartridge!";
		super.setParent(newParent);
	}

	/**
	 * Returns all describable elements contained in this registry.
	 * 
	 * @return all describable elements contained in this registry
	 */
	public BeehiveElement[] getDescribableElements() {
		return getTypedChildren(getChildClass());
	}

	/**
	 * Returns the {@link BeehiveDescribableBaseElement} with the given base file name.
	 * 
	 * @param baseFileName
	 *            the base file name to look up
	 * @return the matching element or <code>null</code>
	 */
	public BeehiveDescribableBaseElement getDescribableBaseElementByBaseName(String baseFileName) {
		BeehiveElementChildrenContainer cont = getChildrenContainer();

		if (cont instanceof DescribableRegistryMemberContainer) {
			DescribableRegistryMemberContainer ditaCont = (DescribableRegistryMemberContainer) cont;
			return ditaCont.getElementByBaseFileName(baseFileName);
		}

		return null;
	}

	@Override
	protected String getHandleIdentifier(BeehiveElement child) {
		// Describable base elements are identified by base file name, the same key
		// getDescribableBaseElementByBaseName looks them up by.
		if (child instanceof BeehiveDescribableBaseElement) {
			BeehiveDescribableBaseElement e = (BeehiveDescribableBaseElement) child;
			return e.getBaseFileName();
		}
		return super.getHandleIdentifier(child);
	}

	@Override
	protected BeehiveElement createChild(BElement bElement, String name) throws CoreException {

		try {
			// ensure that children are loaded as the children container
			// might not exist
			ensureLoadedChildren();

			// is this a category?
			if (bElement == null) {
				// A newly created category support is refreshed once before the first category
				// lookup.
				if (categorySupport == null) {
					getCategorySupport().refresh();
				}
				return getCategorySupport().getOrCreateCategoryElement(name);

			} else if (BeehiveDescribableBaseElement.class.isAssignableFrom(bElement.getElementClass())) {

				// try to get the base element by base name and return it
				return getDescribableBaseElementByBaseName(name);

			}
		} catch (ClassNotFoundException e) {
			throw new BeehiveCoreException(this, "Unable to create child.", e);
		}
		return super.createChild(bElement, name);
	}

	@Override
	protected void loadChildren() throws CoreException {
		initializeChildrenContainer();
		loadChildrenInJob();
	}

	/**
	 * Reconciles children with the XML source: known names are reloaded, new names become
	 * children, and children whose names are gone are removed.
	 */
	@Override
	protected void loadChildren(IProgressMonitor monitor) throws CoreException {
		try {
			if (BeehivePlugin.DEBUG_DIGITALOBJECT_ELEMENT_REGISTRY_LOAD) {
				BeehivePlugin.beginTrace("loadDigitalObjectElements", "load elements of " + getCartridge());
			}

			try {
				// create XMLSource if not exists
				if (xmlSource == null) {
					xmlSource = createXMLSource();
				}

				// no XMLSource - no models
				if (xmlSource == null) {
					// Without an XML source every describable child is dropped. The finally blocks
					// still run, so monitor.done() is called here without a matching beginTask.
					BeehiveElement[] de = getDescribableElements();
					for (int i = 0; i < de.length; i++) {
						this.removeChild(de[i]);
					}
					return;
				}

				// use cache flag to cache all TemplateObjects
				xmlSource.setUseCache(true);

				// get already known describable elements
				BeehiveElement[] describableElements = getDescribableElements();
				// Keyed by each element's base file name, without ".xml".
				Map knownElements = new HashMap(describableElements.length);
				for (int i = 0; i < describableElements.length; i++) {
					BeehiveDescribableBaseElement describableBaseElement = (BeehiveDescribableBaseElement) describableElements[i];
					knownElements.put(describableBaseElement.getBaseFileName(), describableBaseElement);
				}

				// begin monitor
				monitor.beginTask(Messages.getMessageHandler().getString(
						"BeehiveDescribableElementRegistry.monitor.load"), //$NON-NLS-1$
						1000);

				// get new digital object names and loop through and load
				Set baseNames = getBaseNames(new SubProgressMonitor(monitor, 200, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));

				if (baseNames.size() > 0) {
					// The remaining 800 units are split evenly by integer division, e.g. 300 names
					// give 2 units each, 600 in total.
					int totalWork = 800 / baseNames.size();

					Iterator names = baseNames.iterator();
					while (names.hasNext()) {

						try {
							// Names from getBaseNames may carry ".xml"; they are stripped so they
							// match the keys of knownElements.
							String baseName = normalizeBaseFileName((String) names.next());
							if (baseName == null) {
								continue;
							}

							// create monitor of current name
							monitor.subTask(Messages.getMessageHandler().getString(
									"BeehiveDescribableElementRegistry.monitor.processing") //$NON-NLS-1$
									+ baseName);

							if (knownElements.containsKey(baseName)) {
								// refresh known model by touching it
								((BeehiveDescribableBaseElement) knownElements.get(baseName)).load();

							} else {

								// create describable base element initializer
								BeehiveDescribableBaseElementInitializer describableBaseElementInitializer = new BeehiveDescribableBaseElementInitializer(
										baseName, null, false);

								// create child digital object element in cartridge
								this.createChild(getChildClass(), describableBaseElementInitializer);
							}
						} catch (BeehiveCoreException e) {
							// A failure on one name is logged and the loop goes on with the next.
							BeehivePlugin.log(e);
						}

						// update monitor
						monitor.worked(totalWork);

						// Cancelling skips the removal of stale elements, the end trace and the
						// category refresh, but the duplicate cleanup below still runs.
						if (monitor.isCanceled()) {
							throw new OperationCanceledException();
						}

					}
				}

				// remove not touched objects from container
				Iterator itKnown = knownElements.keySet().iterator();
				while (itKnown.hasNext()) {
					String name = normalizeBaseFileName((String) itKnown.next());
					// baseNames may hold names with or without ".xml", so both forms count as
					// still present.
					if (!(baseNames.contains(name) || baseNames.contains(name + ".xml"))) {
						this.removeChild((BeehiveElement) knownElements.get(name));
					}

					if (monitor.isCanceled()) {
						throw new OperationCanceledException();
					}
				}

			} finally {
				monitor.done();

				// make sure the xml source is no longer in use
				if (xmlSource != null) {
					xmlSource.setUseCache(false);
				}

			}

			if (BeehivePlugin.DEBUG_DIGITALOBJECT_ELEMENT_REGISTRY_LOAD) {
				BeehivePlugin.endTrace("loadDigitalObjectElements", "loaded elements of " + getCartridge());
			}

		} finally {
			// clean up duplicate loads
			BeehiveElement[] describableElements = getDescribableElements();
			// Keeps the first element for each base file name in child order and removes later
			// duplicates. This runs even when loading failed or was cancelled.
			Set knownNames = new HashSet();
			List removableElements = new ArrayList();
			for (int i = 0; i < describableElements.length; i++) {
				BeehiveDescribableBaseElement describableBaseElement = (BeehiveDescribableBaseElement) describableElements[i];
				if (knownNames.contains(describableBaseElement.getBaseFileName())) {
					removableElements.add(describableBaseElement);
				} else {
					knownNames.add(describableBaseElement.getBaseFileName());
				}
			}
			for (BeehiveElement removable : (List<BeehiveElement>) removableElements) {
				removeChild(removable);
			}
		}

		// the names might have changed
		if (categorySupport != null) {
			categorySupport.refresh();
		}
	}

	/**
	 * @return the xmlSource
	 */
	public BeehiveDescribableXMLSource getXMLSource() {
		return xmlSource;
	}

	/**
	 * Drops the current xml source and forces loading again.
	 */
	@Override
	public void forceLoading() {
		xmlSource = null;
		super.forceLoading();
	}

	/**
	 * The registry is registered as a locale listener only when the support is first created;
	 * dispose() removes it.
	 */
	public BeehiveCategorySupport getCategorySupport() {
		if (categorySupport == null) {
			try {
				categorySupport = new BeehiveCategorySupport(this, BeehiveDescribableCategoryElement.class, getChildClass());
			} catch (CoreException e) {
				BeehivePlugin.log(e);
			}
			// add locale changed listener
			LocalizedStringPreferences.addDefaultLocaleChangeListener(this);
		}
		return categorySupport;
	}

	/**
	 * Creates a new describable base element with the given root object and the given base name. If an element with the given baseFileName already exists in this registry, a
	 * CoreException is thrown.
	 */
	public BeehiveDescribableBaseElement createDescribableBaseElement(String baseFileName, DObject digitalObject, boolean fireCreated) throws CoreException {
		// Unlike the overload without a DObject, this one does not call load() on the new element.
		return this.createDescribableBaseElement(getChildClass(), digitalObject, baseFileName, fireCreated);
	}

	public BeehiveDescribableBaseElement createDescribableBaseElement(String baseFileName, boolean fireCreated) throws CoreException {
		BeehiveDescribableBaseElement e = createDescribableBaseElement(getChildClass(), baseFileName, fireCreated);
		e.load();
		return e;
	}

	protected BeehiveDescribableBaseElement createDescribableBaseElement(Class bbeClass, String baseFileName, boolean fireCreated) throws CoreException {
		return createDescribableBaseElement(bbeClass, null, baseFileName, fireCreated);
	}

	/**
	 * The uniqueness check runs before any child is created, so a duplicate name leaves the
	 * registry unchanged.
	 */
	protected BeehiveDescribableBaseElement createDescribableBaseElement(Class bbeClass, DObject digObj, String baseFileName, boolean fireCreated)
			throws CoreException {
		// ensure unique base path
		testUniqueBasePath(baseFileName);

		// create describable base element initializer
		BeehiveDescribableBaseElementInitializer describableBaseElementInitializer = new BeehiveDescribableBaseElementInitializer(baseFileName, digObj, false);

		// create child digital object element in cartridge
		BeehiveDescribableBaseElement bbe = (BeehiveDescribableBaseElement) this.createChild(bbeClass, describableBaseElementInitializer, fireCreated);

		// set base file name on describable base element
		bbe.setBaseFileName(baseFileName);

		return bbe;
	}

	/**
	 * Checks if a describable element with the base name denoted by the given <code>sXML</code> already exists in this registry.
	 * 
	 * @param sXML
	 *            the base file name to check.
	 * @throws CoreException
	 *             thrown if an element with the desired name already exists.
	 */
	public void testUniqueBasePath(String sXML) throws CoreException {

		// An empty name skips the check, so several elements with an empty base name can be
		// created.
		if (sXML.length() > 0 && getDescribableBaseElementByBaseName(sXML) != null) {
			throw new BeehiveCoreException("Cannot create element for base file name: '" + sXML + "': element does already exist.");
		}

	}

	/**
	 * Normalizes the given base file name. Removes '.xml' but does not change case.
	 * 
	 * @param baseFileName
	 *            the base file name to normalize
	 * @return normalized version of the given base file name
	 */
	protected String normalizeBaseFileName(String baseFileName) {
		// For example, "pages/home.xml" becomes "pages/home". The match is case-sensitive, so
		// "home.XML" is returned unchanged. Null stays null.
		if (baseFileName != null) {
			// remove .xml if any
			if (baseFileName.endsWith(".xml")) {
				baseFileName = baseFileName.substring(0, baseFileName.length() - 4);
			}

			return baseFileName;
		}
		return null;
	}

	/**
	 * Returns the child class which is used to load the different DigitalObject elements to their classes.
	 * 
	 * @return the child class which is used to load the different DigitalObject elements to their classes.
	 */
	protected abstract Class getChildClass();

	/**
	 * Returns all base names of the currently available digital objects.
	 */
	public abstract Set getBaseNames(IProgressMonitor pm);

	/**
	 * Creates the local xml source to load the describable descriptorFileNames.
	 * 
	 * @return the created xml source.
	 */
	protected abstract BeehiveDescribableXMLSource createXMLSource();

	@Override
	public Object[] getElementsToCheckForMarkers() {
		return getDescribableElements();
	}

	@Override
	public boolean isCheckableForMarkers() {
		return true;
	}

	/**
	 * Deletes all describable elements of this registry.
	 */
	@Override
	public boolean delete() throws CoreException {

		// delete children elements
		boolean deleted = true;
		// Only the describable children are deleted, not the registry itself. Deletion goes on
		// after a failure, and the result is false if any child was not deleted.
		BeehiveElement[] elements = getDescribableElements();
		for (int i = 0; i < elements.length; i++) {
			if (!elements[i].delete()) {
				deleted = false;
			}
		}

		return deleted;
	}

	/**
	 * Returns a shared document builder for re-use by different clients. It is not allowed to modify the returned document builder.
	 * 
	 * @return the shared document builder which one must not modify.
	 * @throws ParserConfigurationException
	 */
	public DocumentBuilder getDOMBuilder() throws ParserConfigurationException {
		// Built once and cached. Comments are dropped and the parse is not validated.
		if (documentBuilder == null) {
			DocumentBuilderFactory builderFactory = SecureXmlUtil.getDocumentBuilderFactory();
			builderFactory.setIgnoringComments(true);
			builderFactory.setValidating(false);
			documentBuilder = builderFactory.newDocumentBuilder();
		}
		return documentBuilder;
	}

	@Override
	public String getNameForSearch() {
		return "";
	}

	@Override
	protected BeehiveElementChildrenContainer createChildrenContainer() {
		return new DescribableRegistryMemberContainer(getChildClass());
	}

	/**
	 * Group changes are handled only for non-working-copy categorizable elements, and only once
	 * category support exists. The super call always runs.
	 */
	@Override
	public void childElementChanged(IBeehiveElementChangeEvent event) {
		String oldGroupName = null;

		if (categorySupport != null) {
			if (!event.getBeehiveElement().isWorkingCopy()) {
				if (event.getBeehiveElement() instanceof ICategorizable) {
					// Assumes a GROUP event carries at least one detail whose old value is
					// a LocalizedString.
					if (event.hasType(IBeehiveElementChangeEvent.GROUP)) {
						IBeehiveElementChangeEventDetail elemChangeDetail = (IBeehiveElementChangeEventDetail) event.getEventDetails(IBeehiveElementChangeEvent.GROUP)
								.iterator().next();
						oldGroupName = String.valueOf(((LocalizedString) elemChangeDetail.getOldValue()).getText());
					} else if (event.hasType(IBeehiveElementChangeEvent.CHANGE)) {
						IBeehiveElementChangeEventDetail elemChangeDetail = event.getEventDetailWithID("digitalObject");
						if (elemChangeDetail != null) {
							Collection oldProps = (Collection) elemChangeDetail.getOldValue();
							Iterator itOldProps = oldProps.iterator();
							while (itOldProps.hasNext()) {
								BeehiveDigitalObjectElement.DigitalObjectPropertyChange propChange = (BeehiveDigitalObjectElement.DigitalObjectPropertyChange) itOldProps.next();
								// If several "Group" changes are present, the last one wins.
								if ("Group".equals(propChange.getName())) {
									oldGroupName = String.valueOf(propChange.getOldValue());
								}
							}
						}
					} else if (event.hasType(IBeehiveElementChangeEvent.ADD | IBeehiveElementChangeEvent.DELETE)) {
						if (event.getBeehiveElement() instanceof BeehiveDescribableBaseElement) {
							try {
								categorySupport.refresh();
							} catch (CoreException e) {
								BeehivePlugin.log(e);
							}
						}
					}

					// groupChanged is called only when an old group name was found, not for ADD |
					// DELETE events.
					try {
						if (oldGroupName != null) {
							categorySupport.groupChanged((ICategorizable) event.getBeehiveElement(), oldGroupName);
						}
					} catch (CoreException e) {
						BeehivePlugin.log(e);
					}
				}
			}
		}

		super.childElementChanged(event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.core.common.BeehiveElement#dispose()
	 */
	@Override
	protected void dispose() {
		// remove preference listener
		LocalizedStringPreferences.removeDefaultLocaleChangeListener(this);

		// The listener is removed before super.dispose() so a disposed registry gets no locale
		// callbacks.
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.view.IDefaultLocaleChangeListener#defaultLocaleChanged(java.util.Locale, java.util.Locale)
	 */
	@Override
	public void defaultLocaleChanged(Locale oldLocale, Locale newLocale) {
		// Refreshes only a category support that already exists. Failures are logged, not thrown.
		if (categorySupport != null) {
			try {
				categorySupport.refresh();
			} catch (CoreException e) {
				BeehivePlugin.log(e);
			}
		}
	}

	/**
	 * @return the digital object cache of this registry
	 */
	public abstract BeehiveDigitalObjectLRUCache getDigitalObjectCache();
}
