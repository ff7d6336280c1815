/*
 * Pastes locale-dependent elements into a locale-dependent folder. For every locale of every
 * element, it copies the backing workspace resource, or failing that the file-system file, into
 * the matching locale subtree of the target registry's base folder.
 * getToPasteLocaleDependendElements first expands the clipboard, adding every file and subfolder
 * of each copied folder. The copy runs as a forked, cancelable workspace operation. canPaste also
 * accepts plain file names or resources, but paste returns false when the clipboard holds no
 * locale-dependent element.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.util.FileUtils;
import com.dralelor.studio.view.dnd.BeehiveClipboard;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchSite;

public class BeehiveLocaleDependendElementPasteHandler implements IPasteHandler {

	public boolean canPaste(BeehiveElement element, BeehiveClipboard clipboard) {
        if (!(element instanceof BeehiveLocaleDependendFolder)) {
            return false;
        }
        BeehiveElement[] clipboardElements = clipboard.getBeehiveElements();
        // A non-empty element clipboard must hold only locale-dependent elements, so a single
        // other element rejects the whole paste.
        if (clipboardElements.length > 0) {
            for (int i = 0; i < clipboardElements.length; ++i) {
                if (!(clipboardElements[i] instanceof BeehiveLocaleDependendElement)) {
                    return false;
                }
            }
            return true;
        }

        // resources from other locations on filesystem
        return clipboard.getFileNames().length > 0 || clipboard.getResources().length > 0;
    }

    /**
     * Returns true on completion or cancel. Returns false when the target is not a folder, the
     * registry has no base folder, nothing locale-dependent is on the clipboard, or the copy
     * fails.
     */
    public boolean paste(BeehiveElement element, BeehiveClipboard clipboard, IWorkbenchSite site) {
        if (!(element instanceof BeehiveLocaleDependendFolder)) {
            return false;
        }

        final BeehiveLocaleDependendFolder targetFolder = (BeehiveLocaleDependendFolder) element;
        final BeehiveLocaleDependendElementRegistry targetRegistry = targetFolder.getLocaleDependendElementRegistry();
        // The registry's base folder is the root under which each locale has its own subtree.
        final IFolder baseFolder = (IFolder) targetRegistry.getAdapter(IResource.class);
        if (baseFolder == null) {
            return false;
        }

        // determine locale dependend files
        final BeehiveLocaleDependendElement[] elements = getToPasteLocaleDependendElements(clipboard);
        if (elements.length == 0) {
            return false;
        }

        try {
            // copy files
            IRunnableWithProgress runnable = new IRunnableWithProgress() {

                @Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        // Total work is the number of elements after expansion.
                        monitor.beginTask(Messages.getMessageHandler().getString("BeehiveLocaleDependendElementPasteHandler.monitor.paste"), elements.length);
                        for (int i = 0; i < elements.length; ++i) {
                            String[] locales = elements[i].getLocales();
                            for (int j = 0; j < locales.length; ++j) {
                                String locale = locales[j];
                                // The target path is base folder / locale / target folder path /
                                // source element's folder path. E.g. base "res", locale "de",
                                // target "img" and source folder "icons" give "res/de/img/icons".
                                IPath relativePath = baseFolder.getProjectRelativePath().append(locale).append(targetFolder.getPath()).append(elements[i].getLocaleDependendFolder().getPath());
                                IBeehiveLocaleDependendSourceEntry entry = elements[i].getSourceEntry(locale);
                                IResource resource = entry.getResource();

                                // copy resource from eclipse location
                                if (resource != null && resource.isAccessible()) {
                                    FileUtils.createFolder(targetRegistry.getProject().getFolder(relativePath));
                                    resource.copy(targetRegistry.getProject().getFolder(relativePath).getFullPath().append(elements[i].getIdentifyingName()), true, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                                }
                                // copy file from filesystem location
                                else {
                                    File file = entry.getFile();
                                    if (file != null && file.isFile()) {
                                        FileUtils.createFolder(targetRegistry.getProject().getFolder(relativePath));

                                        IFile targetFile = targetRegistry.getProject().getFolder(relativePath).getFile(elements[i].getIdentifyingName());
                                        // An existing target file is left untouched; only missing
                                        // files are created from the file-system copy.
                                        if (!targetFile.exists()) {
                                            try {
                                                InputStream inputStream = new FileInputStream(file);
                                                try {
                                                    targetFile.create(inputStream, true, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                                                }
                                                finally {
                                                    // The stream is closed in finally, whether or not
                                                    // create succeeds.
                                                    if (inputStream != null) {
                                                        inputStream.close();
                                                    }
                                                }
                                            }
                                            catch (Exception e) {
                                                // Any failure in reading or creating the file,
                                                // including one on close, is wrapped for the
                                                // operation manager.
                                                throw new InvocationTargetException(e);
                                            }
                                        }
                                    }
                                }

                                // Cancel is checked after each locale copy, so files already
                                // copied stay.
                                if (monitor.isCanceled()) {
                                    return;
                                }
                            }
                        }
                    }
                    catch (CoreException e) {
                        throw new InvocationTargetException(e);
                    }
                    finally {
                        monitor.done();
                    }
                }
            };

            // Unlike the grouped describable paste, the fork flag is also passed along with the
            // cancelable workspace flags.
            BeehiveOperationManager.getInstance().run(runnable, BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_WORKSPACE_OPERATION | BeehiveOperationManager.STATUS_FORK | BeehiveOperationManager.STATUS_CANCELABLE);

            return true;
        }
        catch (InvocationTargetException e) {
            BeehivePlugin.log(e);
        }
        catch (InterruptedException e) {
            // A cancel still reports success.
            return true;
        }
        // Reached only after a logged InvocationTargetException.
        return false;
    }

    /**
     * A Set keeps elements reached twice, e.g. a file copied along with its folder, to a single
     * entry. The resulting array has no set order.
     */
    protected BeehiveLocaleDependendElement[] getToPasteLocaleDependendElements(BeehiveClipboard clipboard) {
        BeehiveElement[] clipboardElements = clipboard.getBeehiveElements();
        Set localeDependendList = new HashSet();
        for (int i = 0; i < clipboardElements.length; ++i) {
            if (clipboardElements[i] instanceof BeehiveLocaleDependendElement) {
                BeehiveLocaleDependendElement localeDependend = (BeehiveLocaleDependendElement) clipboardElements[i];
                fillAllLocaleDependendElements(localeDependend, localeDependendList);
            }
        }
        return (BeehiveLocaleDependendElement[]) localeDependendList.toArray(new BeehiveLocaleDependendElement[localeDependendList.size()]);
    }

    /**
     * Adds the element, and for a folder also its files and, recursively, its subfolders. A folder
     * already in the set is not expanded again, so a subtree reached twice is walked once.
     */
    protected void fillAllLocaleDependendElements(BeehiveLocaleDependendElement localeDependend, Set localeDependendList) {
        if (!localeDependendList.contains(localeDependend)) {
            localeDependendList.add(localeDependend);
            if (localeDependend instanceof BeehiveLocaleDependendFolder) {
                BeehiveLocaleDependendFolder folder = (BeehiveLocaleDependendFolder) localeDependend;

                // Files are added without the contains check, and the set drops duplicates.
                localeDependendList.addAll(Arrays.asList(folder.getLocaleDependendFiles()));
                BeehiveElement[] folders = folder.getLocaleDependendFolders();
                for (int i = 0; i < folders.length; ++i) {
                    fillAllLocaleDependendElements((BeehiveLocaleDependendFolder) folders[i], localeDependendList);
                }
            }
        }
    }
}
