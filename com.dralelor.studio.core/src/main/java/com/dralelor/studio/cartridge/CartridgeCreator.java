package com.dralelor.studio.cartridge;

import com.dralelor.studio.common.tools.ResourceTools;
import com.dralelor.studio.core.common.BeehiveCoreException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * This class provides a set of convenience methods for creating cartridge folder structures.
 * 
 */
public class CartridgeCreator {
	
	/** Java cartridge source directory names. */
	// path delimiter is '/' on any OS 
	private static final String[] internalJavaSourceDirectories = {
		"capi", "dbinit/data", "dbinit/preparer", "dbinit/scripts", "internal", "pipelet", "rapi" };

	/** Java sandbox cartridge folder. */
	// path delimiter is '/' on any OS 
	private static final String[] simpleJavaCartridgeDirs = {
		"javasource",
		"cartridge/classes",
		"cartridge/lib" };
	
	public final static String[] simpleCartridgeDirs = {
		"cartridge/static/default",
		"cartridge/templates/default",
		"cartridge/forms/default",
		"cartridge/pipelines",
		"cartridge/scripts",
		"cartridge/controllers",
		"cartridge/webreferences",
		"cartridge/webreferences2"
		};

	/**
	 * The descriptor must be accessible. With a package name, the total work is 1000 + 100 * (7 +
	 * 1) = 1800 units: 1000 for the base structure, 100 for the package folder and 100 for each
	 * internal folder.
	 */
	public static void createCartridgeDefaultFolders(CartridgeDescriptor descriptor, String packageName, IProgressMonitor monitor) throws CoreException {
		// check: cartridge descriptor must be accessible
		if (!descriptor.isAccessible()) {
			throw new BeehiveCoreException("The cartridge must have an existing and opened project within the workspace before any folder can be created.");
		}
		try {
			IProject project = descriptor.getProject();
			if ( packageName != null ) {
                monitor
                    .beginTask(
                      "Creating cartridge structure",
                      1000 + 100 * (internalJavaSourceDirectories.length + 1)
                  );
                createCartridgeStructure( project, new SubProgressMonitor( monitor, 1000, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK ) );
                // create "javasource/<main package>" folder stricture
                IPath javasourceMainPackageFolder = descriptor.getJavaSourceDirectory().append( packageName.replace( '.', '/' ) );
                ResourceTools
                    .createFolderHierarchy(
                        descriptor.getFolder( javasourceMainPackageFolder ),
                        new SubProgressMonitor( monitor, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK )
                    );
                // create internal folders, i.e. dbinit, capi, pipelets, ...
                for ( int i = 0; i < internalJavaSourceDirectories.length; i++ ) {
                    ResourceTools
                        .createFolderHierarchy(
                            descriptor.getFolder( javasourceMainPackageFolder.append( internalJavaSourceDirectories[i] ) ),
                            new SubProgressMonitor( monitor, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK )
                        );
                }
            } else {
                // Without a package name, only the base structure is created and it reports
                // directly to the caller's monitor.
                createCartridgeStructure( project, monitor );
            }
		} finally {
			// done is called even if folder creation fails.
			monitor.done();
		}
	}

	// creates the default cartridge folders, plus the Java folders for Java projects
	private static void createCartridgeStructure ( IProject cartridge, IProgressMonitor progress ) throws CoreException
	{
		// count is the total number of folders to create; javaCount is the number of Java-only
		// folders.
		int count = 0, javaCount = 0; // number of Java folders, if any
		try {
			// An inaccessible project creates nothing and starts no task, but done is still
			// called.
			if (cartridge.isAccessible()) {
		        // create dirs/folders for cartridges with a Java project nature
				if (cartridge.hasNature( "org.eclipse.jdt.core.javanature" )) {
					javaCount = simpleJavaCartridgeDirs.length;
					count = count + javaCount;
				}
				// A Java project gets 3 + 8 = 11 folders, or 1100 units; any other project gets 8
				// folders, or 800 units.
				count = count + simpleCartridgeDirs.length;
				progress.beginTask( "Creating cartridge structure", 100 * count );
				if ( javaCount > 0 ) {
					// create dirs/folders for cartridges with a Java project nature
					for (int i = 0; i < simpleJavaCartridgeDirs.length; i++) {
						ResourceTools.createFolderHierarchy( cartridge.getFolder(simpleJavaCartridgeDirs[i]),
								new SubProgressMonitor( progress, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK ) );
					}
				}
				// create dirs/folders for cartridges
				for (int i = 0; i < simpleCartridgeDirs.length; i++) {
					ResourceTools.createFolderHierarchy( cartridge.getFolder(simpleCartridgeDirs[i]),
							new SubProgressMonitor( progress, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK ) );
				}
			}
		} finally {
			progress.done();
		}
	}
}
