package com.dralelor.studio.vpm.editor;

import com.dralelor.studio.core.common.BeehiveAdapterManager;
import com.dralelor.studio.core.pipeline.CartridgePipeline;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.part.FileEditorInput;

/**
 * PipelineEditorInputFactory is used to save / restore state for PipelineEditorInputs
 */
public class PipelineEditorInputFactory implements IElementFactory, IPersistableElement
{

	/**
	 * Null when the workbench builds the factory for restoring; set only when the factory is used
	 * for saving.
	 */
	private PipelineEditorInput				input	= null;
	/**
	 * Returned as the factory id, so restoring finds this factory through this value.
	 */
	private static final String				ID_FACTORY	= "com.dralelor.studio.vpm.PipelineEditorInputFactory";

	/**
	 * Creates a new instance of PipelineEditorInputFactory
	 */
	public PipelineEditorInputFactory()
	{
	}

	/**
	 * Creates a new instance of PipelineEditorInputFactory that acts on the given input. This
	 * constructor is used in context of save state.
	 */
	public PipelineEditorInputFactory(PipelineEditorInput input)
	{
		this.input = input;
	}

	/**
	 * Implements method from IElementFactory
	 */
	public IAdaptable createElement(IMemento memento)
	{
		// Restoring is delegated to the IElementFactory registered for CartridgePipeline. The
		// result is null when there is none, or when the memento does not yield a pipeline.
		IElementFactory factory = (IElementFactory)BeehiveAdapterManager.getInstance().getAdapter(
			CartridgePipeline.class, IElementFactory.class);

		if (factory != null)
		{
			IAdaptable adaptable = factory.createElement(memento);
			if (adaptable instanceof CartridgePipeline)
			{
				// Same choice as the adapter factory: file-backed pipelines come back as
				// FileEditorInput.
				IResource resource = (IResource)((CartridgePipeline)adaptable)
					.getAdapter(IResource.class);
				if (resource instanceof IFile)
				{
					return new FileEditorInput((IFile)resource);
				}
				else
				{
					return new PipelineEditorInput((CartridgePipeline)adaptable);
				}
			}
		}
		return null;
	}

	/**
	 * Implements method from IPersistableElement
	 */
	public String getFactoryId()
	{
		return PipelineEditorInputFactory.ID_FACTORY;
	}

	/**
	 * Implements method from IPersistableElement
	 */
	public void saveState(IMemento memento)
	{
		if (input != null)
		{
			// Saving is delegated to the pipeline's IPersistableElement adapter. The memento is
			// left untouched when there is no input or no adapter.
			IPersistableElement persistable = (IPersistableElement)input.getPipeline().getAdapter(
				IPersistableElement.class);
			if (persistable != null)
			{
				persistable.saveState(memento);
			}
		}
	}

}
