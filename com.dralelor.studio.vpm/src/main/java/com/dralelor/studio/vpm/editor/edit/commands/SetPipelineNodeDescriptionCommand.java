/*
 * Replaces a node's description and restores the old one on undo. The old text is read with
 * getLocalizableProperty using the key Description, and the new text is written with
 * setDescription.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;

public class SetPipelineNodeDescriptionCommand extends AbstractPipelineNodeCommand
{

    private String newDescription;

    private String oldDescription;

    public SetPipelineNodeDescriptionCommand(final CartridgePipelineNode aNode, final String newText)
    {
        super("Set Description Text", aNode);
        newDescription = newText;
    }

    @Override
    protected void doExecute() throws BeehiveCoreException
    {
        // Read once, so redo keeps the text from before the first change.
        if (oldDescription == null)
        {
            oldDescription = getPipelineNode().getLocalizableProperty("Description");
        }
        getPipelineNode().setDescription(newDescription);
    }

    @Override
    protected void doUndo() throws BeehiveCoreException
    {
        getPipelineNode().setDescription(oldDescription);
    }
}
