/*
 * Drives the new-pipelet wizard: it creates a pipelet element in the chosen cartridge, guesses a
 * Java package for its class, and shows pages that edit the pipelet's properties. addWizardPages
 * builds the page list, and puts a core-cartridge page first when the cartridge's Java project
 * cannot resolve the core Pipelet type. On finish, every property page pushes its values into the
 * pipelet before a single runnable generates the Java source, then the descriptor, then the
 * property accesses. The new class is then opened in an editor. Element creation and the package
 * guess run inside one element-change bracket on the element manager.
 */
package com.dralelor.studio.wizard.pipelet;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveDescribableBaseElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.IBeehiveElementContainer;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletRegistry;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.wizard.BeehiveDescribableElementCreationWizard;
import com.dralelor.studio.wizard.NeedsCoreCartridgePage;
import com.dralelor.studio.wizard.pipelet.runnable.CreateDescriptorRunnable;
import com.dralelor.studio.wizard.pipelet.runnable.CreateJavaSourceRunnable;
import com.dralelor.studio.wizard.pipelet.runnable.CreatePropertyAccesses;
import com.dralelor.studio.wizard.pipelet.runnable.PipeletPrepareRunnable;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class PipeletCreationWizard extends BeehiveDescribableElementCreationWizard implements IPipeletWizard {

	/** The pipelet creation wizard ID.*/
	public static final String NEW_PIPELET_WIZARD_ID = "com.dralelor.studio.beehivePipeletCreationWizard"; //$NON-NLS-1$
	/** 
	 * The helper property name to indicate the package of the Java class created.
	 * Not applicable in all cases.
	 */
	public static final String CUSTOM_PROPERTY_PIPELET_PACKAGE = "_pipeletPackage_"; //$NON-NLS-1$
	/** The pipelet property pages.*/
	protected List pipeletPages = new ArrayList();

	/** Whether the wizard can never finish.*/
	protected boolean canNeverFinish = false;
	
	/**
	 * Public default no argument constructor.
	 */
	public PipeletCreationWizard()
	{
		super();
		setWindowTitle(Messages.getString("PipeletCreationWizard.New_Pipelet_Title")); //$NON-NLS-1$
		// Shows the Back and Next buttons even when only one page is present.
		setForcePreviousAndNextButtons(true);
	}
	
	/** {@inheritDoc}*/
	@Override
	protected void initializeDefaultPageImageDescriptor()
	{
		setDefaultPageImageDescriptor(BeehivePlugin.getImageDescriptor("new_pipelet1.gif")); //$NON-NLS-1$
	}
	
	/** {@inheritDoc}*/
	public void setInitializationData(IConfigurationElement configElement, String propertyName, Object data) {
        // Only the configuration element is kept; the property name and data arguments are
        // ignored.
        fConfigElement= configElement;
	}	

	/** {@inheritDoc}*/
	@Override
	protected void addWizardPages()
	{
		canNeverFinish = false;
		
		// When the project is null, missing, has an unresolvable classpath or lacks the core
		// Pipelet type, this extra page is added before the property pages, so it is shown first.
		if (PipeletCreationWizard.findPipeletType(getCartridge().getJavaProject()) == null) {
			addPage(new NeedsCoreCartridgePage("needsCoreCartridge", getPipelet().getCartridge())); //$NON-NLS-1$
		}
		pipeletPages.add(new GeneralPropertiesPage("generalProperties")); //$NON-NLS-1$
		pipeletPages.add(new PipeletClassPage("pipeletClass")); //$NON-NLS-1$
		pipeletPages.add(new PipeletPropertiesPropertyPage("configValues")); //$NON-NLS-1$
		
		// Pages appear in list order: general properties, pipelet class, configuration values.
		for (Iterator iter = pipeletPages.iterator(); iter.hasNext();) 
		{
			PipeletPropertiesPage page = (PipeletPropertiesPage) iter.next();
			addPage(page);
		}
	}
	
	/** 
	 * Checks if the passed in cartridge is valid for a new pipelet.
	 * @param cartridge
	 * @return
	 */
	@Override
	protected boolean isValidCartridge(Cartridge cartridge) {
		// Cartridges with a linked descriptor are rejected even when the base check passes.
		boolean result = super.isValidCartridge(cartridge) && !cartridge.getDescriptor().isLinked();
		// A cartridge without a project keeps the base result. One with a project must also carry
		// the Java nature, and a CoreException while checking counts as not Java.
		if (result && cartridge.getProject() != null) {
			try {
				result = cartridge.getProject().hasNature(JavaCore.NATURE_ID);
			} catch (CoreException e) {
				// this is not Java project
				result = false;
			}
		}
		
		return result;
	}

	/** {@inheritDoc}*/
	@Override
	public boolean performFinish()
	{
		try
		{
			// The work runs through the operation manager as a cancelable operation, and
			// getContainer supplies the progress display.
			BeehiveOperationManager.getInstance().run(new IRunnableWithProgress() {					
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
					 try {
					 	 monitor.beginTask("Create pipelet...", 6);
						 // synchronize the properties of all pages
						 for (Iterator iter = pipeletPages.iterator(); iter.hasNext();) 
						 {
							 PipeletPropertiesPage page = (PipeletPropertiesPage) iter.next();
							 // All pages are synchronized before any generation step starts, so
							 // the generators see the values entered on every page.
							 page.synchronizeProperties();
						 }
						 getRunnable().run(monitor);
					} 
					finally {
						monitor.done();
					}
	            }
			}, BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_CANCELABLE, getContainer());
		
			// This is reached only after the operation returned normally, so the pipelet already
			// exists when the editor steps run.
			switchToConfiguredPerspective();
			
			IType type;
			// The class is looked up by the pipelet's class name. It is only revealed and opened
			// when both the type and its resource exist.
			type= getPipelet().getCartridge().getBeehiveProject().getJavaProject().findType(getPipelet().getClassName());
			if (type != null && type.exists()) {
				IResource r= type.getResource();
				if ((r != null) && r.exists()) {
					selectAndReveal(r);
					EditorUtility.openInEditor(r, true);
				}
			}
			
			return true;
		}
		catch (InvocationTargetException exception)
		{
			// A failure inside generation is shown as an error dialog and returns false, so the
			// wizard stays open.
			ExceptionHandler.handle(exception, getContainer(), Messages.getString("PipeletCreationWizard.Pipelet_Creation_Error"), Messages.getString("PipeletCreationWizard.Could_Not_Create_Pipelet")); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		catch (InterruptedException exception)
		{
			// Cancellation returns false without a message.
			return false;
		}
		catch (Exception e)
		{
			// Any other exception is reported with the editor-opening message, but control falls
			// through to return true and the wizard closes.
			ExceptionHandler.handle(e, getContainer(), "Open Pipelet in Editor", "Unable to open pipelet in editor."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return true;
	}
	
	/** 
	 * Convinience method to return the pipelet.
	 * @return
	 */
	public CartridgePipelet getPipelet() {
		// The cast relies on createDescribable having produced a CartridgePipelet.
		return (CartridgePipelet) getDescribableElement();
	}
	
	/**
	 * Creates the IRunnable to create the pipelet.
	 * @return
	 */
	public IRunnableWithProgress getRunnable()
	{
		IRunnableWithProgress result= 
			new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// A null monitor is replaced so the steps below can report progress
					// unconditionally.
					if (monitor == null) { 
						monitor = new NullProgressMonitor(); 
					}
					
					// The order matters: Java source first, then descriptor, then property
					// accesses, each built for the current pipelet.
					PipeletPrepareRunnable[] runnables = new PipeletPrepareRunnable[] {
							new CreateJavaSourceRunnable(getPipelet()),
							new CreateDescriptorRunnable(getPipelet()),
							new CreatePropertyAccesses(getPipelet())
					};
					
					try {
						monitor.beginTask(Messages.getString("PipeletCreationWizard.Create_Pipelet_Monitor"), runnables.length); //$NON-NLS-1$
						for (int i=0;i<runnables.length;i++) {
							// Each step gets one unit of the parent monitor, for three units in
							// all. Sub-task labels are prefixed with the main task label.
							runnables[i].run(new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
						}
					}
					finally {
						monitor.done();
					}
				}
			};
			
		return result;
	}
	
	/** {@inheritDoc}*/
	@Override
	protected BeehiveDescribableBaseElement createDescribable() throws CoreException
	{
		// The default name is the localized prefix with the cartridge's identifying name appended
		// directly, with no separator.
		String defaultName = Messages.getString("PipeletCreationWizard.Pipelet_Default_Name") + getCartridge().getIdentifyingName(); //$NON-NLS-1$
	
		
		return CartridgePipeletRegistry.getCartridgePipeletRegistry(getCartridge()).createPipelet(defaultName, true);
	}
	
	/**
	 * Overwritten to guess the package name initially
	 * and set it as a property.
	 */
	@Override
	protected BeehiveElement createAndInitElement() throws CoreException {
		try {
			// The finally block always closes this change bracket, even when creation or the
			// package guess throws.
			BeehiveElementManager.getInstance().startBeehiveElementChange();
			CartridgePipelet pipelet = (CartridgePipelet) super.createAndInitElement();
		// here we try to guess the package where the new pipelet will be created, based on selection
		Object selectedElement = getSelection().getFirstElement();
		BeehiveElement beehiveElement = null;
		String result = ""; //$NON-NLS-1$
		// A null or empty main package leaves the guess empty; for main package "com.example" the
		// guess becomes "com.example.pipelet".
		String mainPackage = pipelet.getCartridge().getMainPackage();
		if (mainPackage != null && mainPackage.length() > 0) {
			result = mainPackage + "." + "pipelet"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(selectedElement != null) {
			// For a selected container, only its first child is considered, and only a pipelet
			// child changes the guess below.
			if (selectedElement instanceof BeehiveElement && selectedElement instanceof IBeehiveElementContainer) {
				BeehiveElement[] childElements = ((BeehiveElement) selectedElement).getChildrenElements();
				if (childElements.length != 0) {
					beehiveElement = childElements[0];
				}
			}
			else if(selectedElement instanceof IAdaptable) {
				beehiveElement = ((IAdaptable)selectedElement).getAdapter(BeehiveElement.class);
			}
			if(beehiveElement != null && beehiveElement instanceof CartridgePipelet) {
				// The qualifier of the selected pipelet's class name is used, so "a.b.MyPipelet"
				// gives "a.b".
				result = Signature.getQualifier(((CartridgePipelet)beehiveElement).getClassName());
			}
			else if (selectedElement instanceof IPackageFragment){
				result = ((IPackageFragment)selectedElement).getElementName();
			}
			else if (selectedElement instanceof ICompilationUnit) {
				try {
					ICompilationUnit unit = (ICompilationUnit)selectedElement;
					// a unit in the default package has no package declaration
					if (unit.getPackageDeclarations().length > 0) {
						// Only the first package declaration is used; a unit without one keeps the
						// earlier guess.
						result = unit.getPackageDeclarations()[0].getElementName();
					}
				} catch (JavaModelException e) {
					// keep the package guessed so far
				}
			}
		}

		// The guess is stored even when empty.
		pipelet.setProperty(CUSTOM_PROPERTY_PIPELET_PACKAGE, result);
		return pipelet;
		}
		finally {
			BeehiveElementManager.getInstance().finishBeehiveElementChange();
		}
	}
	
	/** 
	 * Tries to find the pipelet type in the java project.
	 * @param javaProject
	 * @return
	 */
	static private IType findPipeletType(IJavaProject javaProject) {
		if (javaProject == null) {
			return null;
		}
		
		IType result = null;
		try {
			if (javaProject.exists()) {
				// With false, an unresolvable classpath entry makes this throw. The exception is
				// logged, and the result stays null.
				javaProject.getResolvedClasspath(false);
				result = javaProject.findType("com.dralelor.beehive.core.capi.pipeline.Pipelet"); //$NON-NLS-1$
				// findType may return a handle whose type does not exist; such a handle is turned
				// into null.
				if (result == null || !result.exists()) {
					result = null;
				}
			}
		} catch (JavaModelException e) {
			BeehivePlugin.log(e);
		}
		return result;
	}
}
