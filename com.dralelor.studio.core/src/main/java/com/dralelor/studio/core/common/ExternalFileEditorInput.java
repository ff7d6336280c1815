package com.dralelor.studio.core.common;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * Editor input for a file outside the workspace.
 */
public class ExternalFileEditorInput extends FileStoreEditorInput
{
	public ExternalFileEditorInput(File file)
	{
		super(EFS.getLocalFileSystem().fromLocalFile(file));
	}
}
