/*
 * Opens the given workspace file in an editor when executed, and wraps any failure in a
 * BeehiveCoreException.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.ui.editorsupport.EditorUtility;

import org.eclipse.core.resources.IFile;

public class OpenScriptFileCommand extends PipelineEditorCommand
{

	private IFile scriptFile;

	public OpenScriptFileCommand(IFile scriptFile)
	{
		super();
		this.scriptFile = scriptFile;
	}

	@Override
	protected void doExecute() throws BeehiveCoreException
	{
		try
		{
			// A null or nonexistent file is skipped silently, so execution then does nothing.
			if (scriptFile != null && scriptFile.exists())
				EditorUtility.openInEditor(scriptFile, true);
		}
		catch (Exception e)
		{
			throw new BeehiveCoreException(e);
		}

	}

}
