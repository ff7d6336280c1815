/*
 * Editor input that wraps a pipeline element for the pipeline editor; the adapter and input
 * factories create it when the pipeline's resource is not a workspace file. The element is handed
 * to BeehiveEditorInput and read back through getPipeline. Tooltip, equality and file access all
 * resolve through the wrapped pipeline, and getPersistable hands out a PipelineEditorInputFactory
 * around this input so its state can be saved.
 */
package com.dralelor.studio.vpm.editor;

import com.dralelor.studio.core.common.BeehiveEditorInput;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;
import com.dralelor.studio.core.pipeline.CartridgePipeline;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * PipelineEditorInput serves as input to the pipeline editor. It holds a reference to a
 * CartridgePipeline for display/editing.
 */
public class PipelineEditorInput extends BeehiveEditorInput implements IFileEditorInput
{

	/**
	 * Create a new PipelineEditorInput for the given CartridgePipeline
	 * 
	 * @param element the pipeline for the editor input.
	 */
	public PipelineEditorInput(BeehiveElement element)
	{
		super(element);
	}

	public String getEditorID()
	{
		return "com.dralelor.studio.vpm.PipelineEditor";
	}

	public String getToolTipText()
	{
		// Prefers the resource's full workspace path; without a resource it falls back to the form
		// "<name> of Cartridge [unclassified]" when the cartridge has no identifying name.
		if (getPipeline().getResource() != null)
		{
			return getPipeline().getResource().getFullPath().toString();
		}

		return getName() + " of Cartridge " + getCartridgeName();
	}

	/**
	 * Returns the CartridgePipeline
	 * 
	 * @return the CartridgePipeline
	 */
	public CartridgePipeline getPipeline()
	{
		return (CartridgePipeline)getElement();
	}

	private String getCartridgeName()
	{
		// A null or empty identifying name becomes "[unclassified]"; the cartridge and its name
		// are looked up again on each access.
		return (getPipeline().getCartridge().getIdentifyingName() == null || getPipeline()
			.getCartridge().getIdentifyingName().length() <= 0)
			? "[unclassified]" : getPipeline().getCartridge().getIdentifyingName();
	}

	public boolean equals(Object object)
	{
		if (object instanceof PipelineEditorInput)
		{
			// Two pipeline inputs are equal when their pipelines are equal.
			return getPipeline().equals(((PipelineEditorInput)object).getPipeline());
		}
		else if (object instanceof IFileEditorInput && getPipeline().getResource() != null)
		{
			// A file input matches only when the resource manager maps its file to this very
			// pipeline instance; a pipeline without a resource never equals a file input.
			if (getPipeline() == BeehiveResourceManager.getInstance()
				.getBeehiveElement(((IFileEditorInput)object).getFile()))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	public IPersistableElement getPersistable()
	{
		// Each call builds a new factory bound to this input, which saves its state through the
		// pipeline's persistable adapter.
		return new PipelineEditorInputFactory(this);
	}

	public IStorage getStorage() throws CoreException
	{
		return (IFile)getPipeline().getAdapter(IFile.class);
	}

	/*
	 * (non-Javadoc) Method declared on IFileEditorInput
	 */
	public IFile getFile()
	{
		return (IFile)getPipeline().getAdapter(IFile.class);
	}
}
