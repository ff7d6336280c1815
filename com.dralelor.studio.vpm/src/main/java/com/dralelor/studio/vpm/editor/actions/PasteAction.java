/*
 * Pastes clipboard content into the pipeline at the event location, either as copies of
 * BeehiveElements or as a new text node holding the clipboard text. calculateEnabled requires the
 * pipeline edit part as the only selection and a non-empty clipboard. runWithEvent prefers
 * elements over text. When the clipboard holds a stored delete command, the paste and that delete
 * run as one compound command, turning a cut into a move.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTextNode;
import com.dralelor.studio.view.dnd.BeehiveClipboard;
import com.dralelor.studio.vpm.editor.PipelineEditor;
import com.dralelor.studio.vpm.editor.PipelineEditorEditPartFactory;
import com.dralelor.studio.vpm.editor.edit.PipelineEditPart;
import com.dralelor.studio.vpm.editor.edit.commands.INodeInitializer;
import com.dralelor.studio.vpm.editor.edit.requests.CreateBeehiveElementRequest;
import com.dralelor.studio.vpm.editor.edit.requests.InitializingCreateRequest;

import java.util.Iterator;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * The Class PasteAction.
 */
public class PasteAction extends EventLocationAction
{
    
    /**
     * Instantiates a new paste action.
     * 
     * @param editor the editor
     */
    public PasteAction(PipelineEditor editor)
    {
        super(editor);
        ISharedImages sharedImages = PlatformUI.getWorkbench()
                .getSharedImages();
        setHoverImageDescriptor(sharedImages
                .getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
        setImageDescriptor(sharedImages
                .getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
        setDisabledImageDescriptor(sharedImages
                .getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
        setEnabled(false);
    }

    /* (non-Javadoc)
     * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
     */
    protected boolean calculateEnabled()
    {
        // must be exactly one selected object
        if (getSelectedObjects().isEmpty()) return false;
        // Together with the empty check this means exactly one object, so the loop below inspects
        // just that element.
        if (getSelectedObjects().size() != 1) return false;
        
        
		for (Iterator iter = getSelectedObjects().iterator(); iter.hasNext();) {
			Object element = iter.next();
			// only enabled when the pipeline itself is selected
			if (!(element instanceof PipelineEditPart)) {
				return false;
			}
        }        
        
        // Enabled if either text or elements exist; for example, empty text with 2 elements is
        // enabled, while null text with 0 elements is not.
        String text = BeehiveClipboard.getInstance().getText();
        if ((text == null || text.length() == 0)
            && BeehiveClipboard.getInstance().getBeehiveElements().length <= 0) return false;
        return true;
    }
    
    /**
     * Create a paste command.
     * 
     * @param elements the BeehiveElements containing the source data
     * 
     * @return the command to perform the paste
     */
    protected Command createPasteCommand(final BeehiveElement [] elements)
    {
        CreateBeehiveElementRequest request = new CreateBeehiveElementRequest();
        request.setLocation(getLocation());
        request.setSimpleCopy(true); // enables pasting with not source nodes
        // The root edit part turns the filled request into a command placed at getLocation().
        request.fillWithElements(elements);
        return getPipelineEditor()
                .getGraphicalViewer().getContents().getCommand(request);
    }

    /**
     * Create a paste command.
     * 
     * @param text the text to paste into a new text node
     * 
     * @return the command to perform the paste
     */
    protected Command createPasteCommand(final String text)
    {
        // The initializer rides on the request and writes the pasted text as the node's localized
        // Description; text is final so the anonymous class can capture it.
        InitializingCreateRequest request = new InitializingCreateRequest();
        request.setFactory(new PipelineEditorEditPartFactory.CreateTemplateFactory(
                CartridgePipelineTextNode.class));
        request.setLocation(getLocation());
        request.setInitializer(new INodeInitializer()
        {
            public void init(CartridgePipelineNode node)
            {
                node.setLocalizedString(text, "Description");
            }
        });
        return getPipelineEditor()
                .getGraphicalViewer().getContents().getCommand(request);
    }

    protected void init()
    {
        // Uses the workbench's standard paste id so the global Paste maps to this action.
        setId(ActionFactory.PASTE.getId());
        setText("&Paste");
        // Ctrl+V
        setAccelerator(SWT.CTRL | 'V');
    }

    public void runWithEvent(Event event)
    {
        // Elements take priority; text is used only when the element array is empty.
        BeehiveElement [] copy = BeehiveClipboard.getInstance().getBeehiveElements();
        if(copy.length > 0)
        {
            Command pasteCommand = createPasteCommand(copy);
            // either move or copy mode
            Command deleteCommand = (Command)BeehiveClipboard.getInstance().getProperty("deleteCommand");
            if(deleteCommand != null)
            {
                // The property is cleared before executing, so the delete is applied once and a
                // later paste of the same elements is a plain copy.
                BeehiveClipboard.getInstance().setProperty("deleteCommand", null);
                // Paste is added before delete, so paste executes first and undo reverses both as
                // one step; the label comes from the paste command.
                CompoundCommand move  = new CompoundCommand(pasteCommand.getLabel());
                move.add(pasteCommand);
                move.add(deleteCommand);
                execute(move);
            }
            else
                execute(pasteCommand);
        }else
        {
            String text = BeehiveClipboard.getInstance().getText();
            // Null or empty text leaves runWithEvent doing nothing.
            if (text != null && text.length() > 0)
            {
                execute(createPasteCommand(text));
            }
        }
    }
}
