/*
 * Holds one shared clipboard for Beehive elements, workspace resources, their file paths and text,
 * used by copy actions and the drag-and-drop adapters. Callers queue content with
 * registerContents, then activateRegisteredContents flattens the queue on the UI thread into
 * cached lists and, outside a drag, also pushes it to the SWT system clipboard under one transfer
 * type per non-empty kind. The isDNDOperation flag chooses where the getters read: the cached
 * lists during a drag, the system clipboard otherwise. The queue is emptied after every activation
 * and whenever drag mode is switched off.
 */
package com.dralelor.studio.view.dnd;

import com.dralelor.studio.common.ui.utils.SWTRunnable;
import com.dralelor.studio.common.ui.utils.SWTUtil;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.PropertyAssignableElement;
import com.dralelor.studio.view.action.BeehiveElementTransfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.part.ResourceTransfer;

public class BeehiveClipboard extends PropertyAssignableElement {

    private static BeehiveClipboard instance = null;
    /**
     * Static, so one SWT clipboard bound to the standard display serves the singleton.
     */
    static Clipboard clipboard = null;
    /**
     * Pending ClipboardContent batches; each is consumed once by activateRegisteredContents.
     */
    List registeredContent = new ArrayList(2);

    boolean isDNDOperation = false;
    /**
     * Cached results of the last activation, read by the getters only while isDNDOperation is
     * true.
     */
    List cElements = new ArrayList(3);
    List cResources = new ArrayList(3);
    List cFileNames = new ArrayList(3);
    private String cText = "";

    public static BeehiveClipboard getInstance() {
        if (instance == null) {
            instance = new BeehiveClipboard();
        }
        return instance;
    }

    private BeehiveClipboard() {
        if (clipboard == null) {
            clipboard = new Clipboard(SWTUtil.getStandardDisplay());
        }
    }

    public void registerContents(BeehiveElement[] elements, IResource[] resources, String text) {
        registeredContent.add(new ClipboardContent(elements, resources, text));
    }

    public void activateRegisteredContents() {

        // Runs synchronously on the UI thread, so the caches are updated by the time this method
        // returns.
        SWTUtil.syncExec(new Runnable() {
            public void run() {
                try {
                    // The caches are rebuilt from scratch, so content from an earlier activation
                    // never mixes with the new batches.
                    cElements.clear();
                    cResources.clear();
                    cFileNames.clear();
                    String fullText = "";
                    Iterator iter = registeredContent.iterator();

                    while (iter.hasNext()) {
                        ClipboardContent content = (ClipboardContent) iter.next();

                        for (int i = 0; i < content.elements.length; i++) {
                            // Each element is stored as its BeehiveElement adapter rather than as
                            // the raw object.
                            cElements.add(content.elements[i].getAdapter(BeehiveElement.class));
                        }

                        cResources.addAll(Arrays.asList(content.resources));

                        for (int i = 0; i < content.resources.length; i++) {
                            // Paths come from each resource's file-system location in the
                            // platform's separator format, for FileTransfer targets outside the
                            // workbench.
                            cFileNames.add(content.resources[i].getLocation().toOSString());
                        }

                        // Batch texts are joined with a newline only between entries: texts a and
                        // b give a, newline, b, with no trailing newline.
                        fullText += content.text;
                        if (iter.hasNext()) {
                            fullText += "\n"; //$NON-NLS-1$
                        }
                    }
                    cText = fullText;

                    // During a drag the getters serve data from the caches, so the system
                    // clipboard is left untouched.
                    if (isDNDOperation == false) {
                        List datas = new ArrayList();
                        List transfers = new ArrayList();

                        // datas and transfers are appended together in each branch, keeping the
                        // two arrays index-aligned as setContents requires.
                        if (!cResources.isEmpty()) {
                            IResource[] resources = (IResource[]) cResources
                                    .toArray(new IResource[0]);
                            datas.add(resources);
                            transfers.add(ResourceTransfer.getInstance());
                        }

                        if (!cFileNames.isEmpty()) {
                            String[] paths = (String[]) cFileNames.toArray(new String[0]);
                            datas.add(paths);
                            transfers.add(FileTransfer.getInstance());
                        }

                        if (!cElements.isEmpty()) {
                            BeehiveElement[] elements = (BeehiveElement[]) cElements
                                    .toArray(new BeehiveElement[0]);
                            datas.add(elements);
                            transfers.add(BeehiveElementTransfer.getInstance());
                        }

                        // An empty combined text adds no TextTransfer entry.
                        if (fullText.length() > 0) {
                            datas.add(fullText);
                            transfers.add(TextTransfer.getInstance());
                        }

                        clipboard.setContents(
                                datas.toArray(),
                                (Transfer[]) transfers.toArray(new Transfer[transfers.size()]));
                    }

                } catch (SWTError e) {
                    // only handle OLE error (clipboard is being used by other
                    // applications.)
                    if (e.code != DND.ERROR_CANNOT_SET_CLIPBOARD) {
                        // Only the failure to set the clipboard, raised when another application
                        // holds it, is swallowed; any other SWT error propagates.
                        throw e;
                    }
                } finally {
                    // Registrations are cleared whether or not the clipboard write succeeded, so
                    // content must be registered again to be retried.
                    registeredContent.clear();
                }
            }
        });

    }

    public BeehiveElement[] getBeehiveElements() {
        if (isDNDOperation) {
            return (BeehiveElement[]) cElements.toArray(new BeehiveElement[0]);
        }

        // Outside a drag the data is read from the system clipboard on the UI thread, and a
        // missing entry becomes an empty array rather than null.
        BeehiveElement[] elements = (BeehiveElement[]) SWTUtil.syncExec(new SWTRunnable() {
            public Object run() {
                return clipboard.getContents(BeehiveElementTransfer.getInstance());
            }
        });

        return elements != null ? elements : new BeehiveElement[0];
    }

    public String getText() {
        if (isDNDOperation) {
            return cText;
        }

        // Unlike the array getters, a missing text entry is returned as null.
        return (String) SWTUtil.syncExec(new SWTRunnable() {
            public Object run() {
                return clipboard.getContents(TextTransfer.getInstance());
            }
        });
    }

    public IResource[] getResources() {

        if (isDNDOperation) {
            return (IResource[]) cResources.toArray(new IResource[0]);
        }

        IResource[] resources = (IResource[]) SWTUtil.syncExec(new SWTRunnable() {
            public Object run() {
                return clipboard.getContents(ResourceTransfer.getInstance());
            }
        });

        return resources != null ? resources : new IResource[0];
    }

    public String[] getFileNames() {

        if (isDNDOperation) {
            return (String[]) cFileNames.toArray(new String[0]);
        }

        String[] fileNames = (String[]) SWTUtil.syncExec(new SWTRunnable() {
            public Object run() {
                return clipboard.getContents(FileTransfer.getInstance());
            }
        });

        return fileNames != null ? fileNames : new String[0];
    }

    public void dispose() {
        // Disposal is queued on the UI thread and this method returns without waiting for it.
        SWTUtil.asyncExec(new Runnable() {
            public void run() {
                clipboard.dispose();
            }
        });
    }

    public void setDNDOperation(boolean flag) {
        isDNDOperation = flag;
        // Leaving drag mode drops any batches registered but not yet activated.
        if (isDNDOperation == false) {
            registeredContent.clear();
        }
    }

    /**
     * One registered batch; activateRegisteredContents reads the lengths of both arrays, so they
     * must be non-null.
     */
    class ClipboardContent {
        BeehiveElement[] elements;
        IResource[] resources;
        String text;

        ClipboardContent(BeehiveElement[] elements, IResource[] resources, String text) {
            this.elements = elements;
            this.resources = resources;
            this.text = text;
        }
    }

}
