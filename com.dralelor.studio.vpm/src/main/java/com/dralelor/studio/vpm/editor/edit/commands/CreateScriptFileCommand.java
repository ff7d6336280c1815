/*
 * Creates a script file for a pipelet node and deletes it on undo. When built from a folder and a
 * relative name, execute just creates that file. When built from a CreatePipelineNodeCommand,
 * execute asks the user to pick an existing script or name a new one, creates the file only in the
 * second case, and sets the chosen script as the node's script source. fileWasCreated records
 * whether this command made the file, and doUndo deletes it only then.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.core.script.CreateScriptFileRunnable;
import com.dralelor.studio.core.script.DeleteScriptFileRunnable;
import com.dralelor.studio.core.script.ScriptUtil;
import com.dralelor.studio.view.dialog.ScriptFileDialog;
import com.dralelor.studio.vpm.VPMPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;

public class CreateScriptFileCommand extends PipelineEditorCommand {

    private CartridgePipelinePipeletNode node;
    private String scriptFileRelativeName;
    private IFolder scriptFolder;
    private CreatePipelineNodeCommand command;
    private boolean fileWasCreated = false;

    public CreateScriptFileCommand(CartridgePipelinePipeletNode node, IFolder scriptFolder, String scriptFileRelativeName) {
        super("Create Script File");
        this.node = node;
        this.scriptFileRelativeName = scriptFileRelativeName;
        this.scriptFolder = scriptFolder;

    }

    /**
     * This form reads the node from the given command, so that command must have executed before
     * this one; until then its node is null.
     */
    public CreateScriptFileCommand(CreatePipelineNodeCommand command) {
        super("Create Script File");
        this.command = command;
    }

    protected void doExecute() throws BeehiveCoreException {

        if (command != null) {
            promptForFile();
        } else {
            createScriptFile();
        }
    }

    /**
     * Lets the user pick an existing script or create a new one, then sets it as the script source of the node.
     */
    private void promptForFile() throws BeehiveCoreException {
        ScriptFileDialog dialog = new ScriptFileDialog(VPMPlugin.getActiveWorkbenchShell(), command.getPipelineNode().getCartridge(), null);
        // A cancelled dialog leaves the command with nothing done and nothing for undo to delete.
        if (dialog.open() != Window.OK) {
            return;
        }
        IFile scriptFile = dialog.getScriptFile();
        Cartridge cartridge = dialog.getCartridge();

        if (scriptFile != null && scriptFile.exists()) {
            // An existing file is only referenced, so fileWasCreated stays false and undo keeps
            // it.
            scriptFileRelativeName = ScriptUtil.getRelativeScriptPath(scriptFile.getFullPath());
        } else {
            scriptFolder = dialog.getScriptsFolder();
            scriptFileRelativeName = dialog.getCurrentScriptName();
            createScriptFile();
        }

        node = (CartridgePipelinePipeletNode) command.getPipelineNode();

        // A script in the node's own cartridge is named by its relative path; one from another
        // cartridge is encoded together with that cartridge's identifying name.
        String scriptSource = node.getCartridge() == cartridge ? scriptFileRelativeName : ScriptUtil.getEncodedName(cartridge.getIdentifyingName(),
                scriptFileRelativeName);

        // Runs at once; doUndo below only removes the file.
        new SetScriptSourcePropertyCommand(node, scriptSource).execute();
    }

    private void createScriptFile() throws BeehiveCoreException {
        try {
            CreateScriptFileRunnable createScriptFileRunnable = new CreateScriptFileRunnable(scriptFolder, new Path(scriptFileRelativeName));
            ResourcesPlugin.getWorkspace().run(createScriptFileRunnable, null);
            // Set only after the workspace run succeeds, so undo never deletes a file this command
            // failed to create.
            fileWasCreated = true;
        } catch (CoreException ce) {
            throw new BeehiveCoreException(ce);
        }
    }

    public String getScriptFileName() {
        return scriptFileRelativeName;
    }

    public CartridgePipelinePipeletNode getCartridgePipelinePipeletNode() {
        return node;
    }

    protected void doUndo() throws BeehiveCoreException {

        if (scriptFolder != null && scriptFileRelativeName != null && fileWasCreated) {
            try {
                DeleteScriptFileRunnable deleteScriptFileRunnable = new DeleteScriptFileRunnable(scriptFolder, new Path(scriptFileRelativeName));
                ResourcesPlugin.getWorkspace().run(deleteScriptFileRunnable, null);
            } catch (CoreException ce) {
                throw new BeehiveCoreException(ce);
            }
        }

    }

    public boolean canExecute() {
        if (super.canExecute()) {
            // Needs either the creating command or at least one of the direct-form values; none of
            // them are checked further here.
            if (command != null || node != null || scriptFolder != null || scriptFileRelativeName != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
