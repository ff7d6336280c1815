package com.dralelor.studio.vpm.editor.actions;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Pastes a palette template that GEF's CopyTemplateAction put on the GEF clipboard: the template
 * is created through the factory of {@link #getFactory(Object)} at {@link #getPasteLocation()}.
 */
public abstract class PasteTemplateAction extends SelectionAction
{
    public PasteTemplateAction(IEditorPart editor)
    {
        super(editor);
    }

    protected void init()
    {
        setId(ActionFactory.PASTE.getId());
        setText("&Paste");
    }

    /**
     * @return the factory that creates an object of the template, or null if the template can't be
     *         pasted
     */
    protected abstract CreationFactory getFactory(Object template);

    /**
     * @return the location of the pasted object in the diagram
     */
    protected abstract Point getPasteLocation();

    protected boolean calculateEnabled()
    {
        Command command = createPasteCommand();
        return command != null && command.canExecute();
    }

    /**
     * The template is pasted into the single selected edit part, or into the diagram when nothing
     * is selected.
     */
    protected Command createPasteCommand()
    {
        Object template = Clipboard.getDefault().getContents();
        if (template == null)
            return null;
        CreationFactory factory = getFactory(template);
        if (factory == null)
            return null;

        EditPart target;
        if (getSelectedObjects().size() == 1 && getSelectedObjects().get(0) instanceof EditPart)
            target = (EditPart) getSelectedObjects().get(0);
        else if (getSelectedObjects().isEmpty())
            target = getWorkbenchPart().getAdapter(GraphicalViewer.class).getContents();
        else
            return null;

        CreateRequest request = new CreateRequest();
        request.setFactory(factory);
        request.setLocation(getPasteLocation());
        return target.getCommand(request);
    }

    public void run()
    {
        execute(createPasteCommand());
    }
}
