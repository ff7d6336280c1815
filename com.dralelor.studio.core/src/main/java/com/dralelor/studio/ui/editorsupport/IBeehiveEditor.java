/*
 * Editor part that exposes its main SWT control and the Beehive element it edits, and that also
 * supports go-to-marker; the editor utilities rely on both accessors.
 */
package com.dralelor.studio.ui.editorsupport;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.ui.viewsupport.IBeehiveWorkbenchPart;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IGotoMarker;

public interface IBeehiveEditor extends IEditorPart, IBeehiveWorkbenchPart, IGotoMarker {
    public Control getControl();
    
    public BeehiveElement getBeehiveElement();
}
