/*
 * Turns Java model changes to compilation units into pipelet registry updates for the cartridge of
 * the owning project. processJavaElementDelta walks a delta tree and looks at each compilation
 * unit that is not a working copy. It decides whether a public, non-abstract, source subtype of
 * the project's pipelet type needs a new pipelet, or whether an existing pipelet must be removed
 * or moved. Each decision is queued as a JavaModelChangePipeletChange in the shared
 * pipeletModelChanges list. The queue is then drained: when a workbench shell exists the user is
 * asked about deleting leftover descriptor files, and afterwards every change is performed in
 * order. A single instance is registered for Java element and workspace post-change events and
 * unregistered again on plugin shutdown.
 */
package com.dralelor.studio.core.pipelet.java;

import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.IShutdownListener;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletRegistry;
import com.dralelor.studio.util.JavaTools;
import com.dralelor.studio.view.dialog.CommitResourceDeletionDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.IWorkingCopy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * PipeletJavaModelListener is used to track changes in java that relate to
 * pipelet java elements like IPipeletType.
 */
@SuppressWarnings("unchecked")
public class PipeletJavaModelListener implements IElementChangedListener, IShutdownListener, IResourceChangeListener  {

	/**
	 * Singleton set by registerListener and cleared by shutdown; the null check in
	 * registerListener keeps the listeners from being added twice.
	 */
	private static PipeletJavaModelListener instance = null;
	private static boolean isListenforJavaModel = true;
	/**
	 * Changes found while walking a delta; filled by processJavaElementDelta and emptied under its
	 * own lock before they are applied.
	 */
	private List pipeletModelChanges = new ArrayList();
	
	/**
	 * One queued pipelet update: create a pipelet for a type, remove a pipelet, or move it to
	 * another compilation unit (and possibly another project's registry) when movedTo is set; a
	 * creation and a move or removal can sit in the same change.
	 */
	private class JavaModelChangePipeletChange {
		BeehiveProject beehiveProject = null;
		CartridgePipelet toMoveOrRemovePipelet = null;
		IType toCreatePipeletForType = null;
		/**
		 * When false, askUser does nothing and removeDescriptors keeps its constructor value.
		 */
		boolean commitRemovalByUser = true;
		boolean removeDescriptors = false;
		IJavaElement movedTo = null;
		
		public JavaModelChangePipeletChange(BeehiveProject project,
				CartridgePipelet toMoveOrRemovePipelet, IType toCreatePipeletForType, IJavaElement movedTo,
				boolean removeDescriptors, boolean commitRemovalByUser) {
			this.beehiveProject = project;
			this.toMoveOrRemovePipelet = toMoveOrRemovePipelet;
			this.toCreatePipeletForType  = toCreatePipeletForType;
			this.movedTo = movedTo;
			this.removeDescriptors = removeDescriptors;
			this.commitRemovalByUser = commitRemovalByUser;
		}
		
		public CartridgePipelet getToMoveOrRemovePipelet() {
			return toMoveOrRemovePipelet;
		}

		public boolean isCommitRemovalByUser() {
			return commitRemovalByUser;
		}

		public IJavaElement getMovedTo() {
			return movedTo;
		}

		public boolean isRemoveDescriptors() {
			return this.removeDescriptors;
		}

		public IType getToCreatePipeletForType() {
			return this.toCreatePipeletForType;
		}

		/**
		 * Lets the user veto deletion of the pipelet's extra files; removeDescriptors is cleared
		 * if the dialog is not closed with OK or if no such files remain, so performChange then
		 * passes false to the registry.
		 */
		public void askUser(Shell shell) {
			if(toMoveOrRemovePipelet != null && commitRemovalByUser == true) {
				List resources = new ArrayList(Arrays.asList(toMoveOrRemovePipelet.getAssociatedResources()));
				Iterator iter = resources.iterator();
				while(iter.hasNext()) {
					IResource res = (IResource)iter.next();
					// keep only existing non-java resources
					if(!(res.exists() && (res.getFileExtension() == null || !res.getFileExtension().equals("java")))) {
						iter.remove();
					}
				}
				if(!resources.isEmpty()) {
					Dialog  dialog = new CommitResourceDeletionDialog(shell,resources);
					dialog.open();
					if(dialog.getReturnCode() != Window.OK) {
						removeDescriptors = false;
					}
				} else {
					removeDescriptors = false;
				}
			}
		}
		
		/**
		 * Actually performs the change.
		 */
		public void performChange() {
			// Registry of the project where the change was detected; for a move this is the source
			// registry, and the target registry is looked up from movedTo's project below.
			CartridgePipeletRegistry registry = CartridgePipeletRegistry.getCartridgePipeletRegistry(CartridgeManager.getInstance().getCartridge(beehiveProject.getName()));
			DPipelet moveToPipelet = null;
			if(toCreatePipeletForType != null) {
				try {
					// The flag is reset in finally, so a failing createPipelet or load still
					// leaves the operation manager in its normal mode.
					BeehiveOperationManager.getInstance().useSimpleRunnableContext(true);
					CartridgePipelet createdPipelet = registry.createPipelet(toCreatePipeletForType);
					createdPipelet.load();
				} catch (CoreException e) {
					BeehivePlugin.log(e);
				} finally {
					BeehiveOperationManager.getInstance().useSimpleRunnableContext(false);
				}
			}
			if(toMoveOrRemovePipelet != null) {
				if(movedTo != null) { // moved
					// movedTo comes from the compilation unit delta's moved-to element, so the
					// cast holds; if the unit has no primary type, the old class name is kept.
					IType movedToPrimaryType = ((ICompilationUnit)movedTo).findPrimaryType();
					if(movedToPrimaryType != null) {
						toMoveOrRemovePipelet.setClassName(movedToPrimaryType.getFullyQualifiedName());
					}
				}
				// Captured before removal so the pipelet's data can be recreated in the target
				// registry afterwards.
				moveToPipelet = toMoveOrRemovePipelet.getDPipelet();
				boolean preserveDescriptors = removeDescriptors;
				// The third argument is the removeDescriptors flag as set by the delta kind and
				// possibly cleared by askUser.
				registry.removePipelet(toMoveOrRemovePipelet, false, preserveDescriptors);
				if(movedTo != null) {
					BeehiveProject beehiveProject;
					try {
						try {
							IResource movedToResource = movedTo.getCorrespondingResource();
							// Clears this plugin's element markers on the moved file only, not on
							// its children; failures are ignored so that re-registration still
							// runs.
							movedToResource.deleteMarkers("com.dralelor.studio.core.beehive_element_marker", true, IResource.DEPTH_ZERO);
						} catch (JavaModelException e) {
							// ignored
						} catch (CoreException e) {
							// ignored
						}
						// The target project may differ from the source; if it is not a Beehive
						// project or has no registry, the pipelet is only removed.
						beehiveProject = BeehiveProject.create(movedTo.getJavaProject());
						if(beehiveProject != null) {
							CartridgePipeletRegistry newRegistry = CartridgePipeletRegistry.getCartridgePipeletRegistry(CartridgeManager.getInstance().getCartridge(beehiveProject.getName()));
							if(newRegistry != null) {
								newRegistry.createPipelet(moveToPipelet);								
							}
						}
					} catch (CoreException e) {
						BeehivePlugin.log(e);
					}

				}
			}
		}
	}
	
	/**
	 * Creates an instance of PipeletJavaModelListener
	 */
	private PipeletJavaModelListener() {	}
	
	/**
	 * Lazily creates the singleton and hooks it into plugin shutdown, the Java model and workspace
	 * POST_CHANGE events; repeated calls do nothing until shutdown resets instance.
	 */
	public static void registerListener () {
		if(instance == null) {
			instance = new PipeletJavaModelListener();
			BeehivePlugin.getInstance().addShutDownListener(instance);
			JavaCore.addElementChangedListener(instance);
			// listener for resource changes
			BeehivePlugin.getWorkspace().addResourceChangeListener(instance, IResourceChangeEvent.POST_CHANGE);				
		}
	}
	
	/**
	 * Receives notification of the changes to the Java Model.
	 * 
	 * @param event the change event
	 */
	public void elementChanged(ElementChangedEvent event) {
	}

	/**
	 * Recursively examines a Java element delta. Only compilation unit nodes in projects with a
	 * cartridge pipelet registry produce changes. ADDED (when not a move) queues creation for a
	 * qualifying primary type, and REMOVED queues removal of the pipelet adapted from the file.
	 * CHANGED compares whether the type still qualifies against whether a pipelet exists. Once a
	 * compilation unit yields a decision, its children are skipped, so one file cannot queue
	 * several changes.
	 */
	protected void processJavaElementDelta(IJavaElementDelta delta) throws JavaModelException, BeehiveCoreException {
		boolean process = true; /* flags whether we should process the children for a change or not */
		if(delta.getElement() instanceof ICompilationUnit) {
			ICompilationUnit cu = (ICompilationUnit)delta.getElement();
			if( (!(cu instanceof IWorkingCopy)) || (!((IWorkingCopy)cu).isWorkingCopy()) ) { //we are only interested in "official" CU-Changes and not in "WorkingCopy" changes
				IJavaProject javaProject = cu.getJavaProject();
				IResource cuResource = cu.getResource(); /*the resource on disk (not from the index) */
				if(cuResource != null) {
					BeehiveProject bProject = BeehiveProject.create(javaProject);
					if(bProject != null && CartridgePipeletRegistry.getCartridgePipeletRegistry(CartridgeManager.getInstance().getCartridge(bProject.getName())) != null) {
						CartridgePipelet toMoveOrRemove = null;
						IType toCreate = null;
						boolean removeDescriptors = false;
						boolean userShouldConfirmDialog = true;
						switch(delta.getKind()) {
							case IJavaElementDelta.ADDED:
								if(delta.getMovedFromElement() == null ) { //it is no move, so it is a real new file
									try {
										IType primaryType = cu.findPrimaryType();
										IType pipeletType = CartridgePipeletJavaTools.getPipeletType(javaProject);
										if(JavaTools.isSubTypeOf(javaProject, primaryType, pipeletType) && hasRightVisibility(primaryType)) {
											toCreate = primaryType;
										}
									} catch (JavaModelException e) {
										BeehivePlugin.log(e);
									}
									process = false; // stop processing if we have to create a new element
								}
								break;
							case IJavaElementDelta.REMOVED:
								// Removal also covers moves: the delta's moved-to element is
								// stored with the change, and performChange then re-creates the
								// pipelet there.
								toMoveOrRemove = getPipeletByRessource(cuResource);
								removeDescriptors = true;
								process = false; // stop processing if we have to delete an element
								break;
							case IJavaElementDelta.CHANGED:
								IType pipeletType = CartridgePipeletJavaTools.getPipeletType(javaProject);
								if(pipeletType != null) {
									IType primaryType = cu.findPrimaryType();
									CartridgePipelet existingPipelet = getPipeletByRessource(cuResource);
									boolean isPipelet = false;
									boolean keepItAsPipelet = true;
									//check if it really should be a pipelet
									if(primaryType != null && hasRightVisibility(primaryType) && JavaTools.isSubTypeOf(javaProject, primaryType, pipeletType)) {
										isPipelet = true;
									}
									// Outcomes: a pipelet exists and the type qualifies gives
									// nothing; a pipelet exists but the type no longer qualifies
									// gives removal with descriptors; no pipelet but a qualifying
									// type gives creation; neither gives nothing.
									if(existingPipelet != null) {
										if(!isPipelet) {
											if(keepItAsPipelet) { //modified as private, interface, abstract
												toMoveOrRemove = existingPipelet;
											} else {
												String superClassName = primaryType.getSuperclassName();
												if(superClassName != null) {
													IType superType = JavaTools.getTypeByName(javaProject, primaryType, superClassName);
													if(superType != null && superType.exists()) {
														toMoveOrRemove = existingPipelet;
													}
												} else { // now extends java.lang.Object
													toMoveOrRemove = existingPipelet;
												}
											}
											if(toMoveOrRemove != null) {
												removeDescriptors = true;
											}
										}
									} else { //normal class (non pipelet) was changed
										if(isPipelet) {
											toCreate = primaryType; //should convert here	to pipelet
										}
									}
									//don't process children if we have found a interesting change here to prevent multiple model changes
									process = false;
								}
								break;
						}
						// getMovedToElement is null unless the delta records a move, so plain
						// additions, removals and edits are not treated as moves.
						if(toCreate != null || toMoveOrRemove != null) {
							pipeletModelChanges.add(new JavaModelChangePipeletChange(bProject, toMoveOrRemove, toCreate, delta.getMovedToElement(), removeDescriptors, userShouldConfirmDialog));
						}
					}
				}
			}
		}
		if(process) {
			IJavaElementDelta[] childDeltas = delta.getAffectedChildren();
			for (int i = 0; i < childDeltas.length; i++)
				processJavaElementDelta(childDeltas[i]);
		}
		// Each call reaches this block after its children, so a change is flushed by the same call
		// that queued it, before the walk moves on.
		synchronized(pipeletModelChanges) {
			if(!pipeletModelChanges.isEmpty()) { //only do if there is something to do
				// Copying and clearing under the lock lets the dialogs and registry updates work
				// on a snapshot while the shared list is already empty again.
				List tmpPipeletModelChanges = new ArrayList(pipeletModelChanges); //copy to tmp list
				pipeletModelChanges.clear(); //now Java change processing is ready
				Shell activeShell = BeehivePlugin.getActiveWorkbenchShell();
				// Without a shell askUser is skipped, so the changes keep the removeDescriptors
				// value taken from the delta.
				if(activeShell != null) { //only ask user if some user interface is available
					Iterator iter = tmpPipeletModelChanges.iterator();
					while(iter.hasNext()) {
						JavaModelChangePipeletChange actualChange = (JavaModelChangePipeletChange)iter.next();
						actualChange.askUser(activeShell);
					}
				}
				// Runs directly on the current thread with a null monitor; all questions are
				// answered before any change is applied.
				new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						Iterator iter = tmpPipeletModelChanges.iterator();
						while(iter.hasNext()) {
							JavaModelChangePipeletChange actualChange = (JavaModelChangePipeletChange)iter.next();
							actualChange.performChange();
						}
					}
				}.run(null);
			}
		}
	}

	/**
	 * Returns the pipelet the resource adapts to, or null when the adapter yields no element or an
	 * element that is not a pipelet.
	 */
	private CartridgePipelet getPipeletByRessource(IResource ressource) {
		CartridgePipelet toMoveOrRemove = null;
		BeehiveElement el = ressource.getAdapter(BeehiveElement.class);
		if(el != null && el instanceof CartridgePipelet) {
			toMoveOrRemove = (CartridgePipelet)el;
		}
		return toMoveOrRemove;
	}
	
	public static boolean isListenforJavaModel() {
		return isListenforJavaModel;
	}

	public static void setIsListenforJavaModel(boolean isListen) {
	}

	/**
	 * Removes the Java model and workspace listeners and clears the singleton so that
	 * registerListener can create a fresh one.
	 */
	public void shutdown() {
		JavaCore.removeElementChangedListener(instance);
		BeehivePlugin.getWorkspace().removeResourceChangeListener(instance);
		instance = null;
	}

	/**
	 * E.g. a public abstract class or a type read from a class file returns false; flags are read
	 * from the type, so the call can throw a JavaModelException.
	 */
	protected boolean hasRightVisibility(IType primaryType) throws JavaModelException {
		boolean hasRightVisibility = false;
		int flags = primaryType.getFlags();
		if(Flags.isPublic(flags) && !Flags.isAbstract(flags) && !primaryType.isBinary()) {
			hasRightVisibility = true;
		}
		return hasRightVisibility;
	}

	/**
	 * Resource delta visitor that descends only into Beehive projects. For files under the
	 * cartridge's Java source directory, it registers a describable element when a file that was
	 * not removed names a pipelet class and no element exists yet. It removes a pipelet whose
	 * descriptor was deleted and whose Java element is gone.
	 */
	protected static class XMLResourceChangeVisitor implements IResourceDeltaVisitor {

		public	boolean visit(IResourceDelta resourceDelta) throws CoreException {
			IResource resource = resourceDelta.getResource();
			if(resource != null) {
				if(IResource.PROJECT == resource.getType()) {
					BeehiveProject beehiveProject = BeehiveProject.create((IProject)resource);
					if(beehiveProject != null) {
						return true;
					} else {
						return false;
					}
				} else if(IResource.FILE == resource.getType()) {
					IFile file = (IFile)resource;
					if(CartridgeManager.getInstance().getCartridgeDescriptor(file.getProject()).getJavaSourceDirectory().isPrefixOf(file.getFullPath())) {
						BeehiveResourceManager resourceManager = BeehiveResourceManager.getInstance();
						BeehiveElement element = resourceManager.getBeehiveElement(file);
						if(element == null) {
							if(IResourceDelta.REMOVED != resourceDelta.getKind()) {
								String pipeletClassName = CartridgePipeletJavaTools.getClassNameForPipeletDescriptor(file);
								if(pipeletClassName != null) {
									BeehiveProject beehiveProject = BeehiveProject.create(file.getProject());
									if(beehiveProject != null) {
										CartridgePipeletRegistry registry = CartridgePipeletRegistry.getCartridgePipeletRegistry(CartridgeManager.getInstance().getCartridge(beehiveProject.getName()));
										if(registry != null) {
											// The class name becomes a slash path, e.g.
											// a.b.MyPipelet becomes a/b/MyPipelet.
											registry.createDescribableBaseElement(pipeletClassName.replace('.', '/'), false);
										}
									}
								}
							}
						} else if(element instanceof CartridgePipelet && IResourceDelta.REMOVED == resourceDelta.getKind() && ((CartridgePipelet)element).getJavaElement() == null) {
							//pipelet was removed so only dangling descriptor is still there - check the xml
							try {
								String pipeletClassName = CartridgePipeletJavaTools.getClassNameForPipeletDescriptor(file);
								if(pipeletClassName != null) {
									element.remove(); //delete the pipelet
								}
							} catch (CoreException e) {
								BeehivePlugin.log(e);
							}
						}
					}
				}
			} else {
				return false;
			}
			// Returning true for files and other non-project resources keeps the visit going below
			// folders.
			return true;
		}

	}
	
	public void resourceChanged(IResourceChangeEvent event) {
	}

}
