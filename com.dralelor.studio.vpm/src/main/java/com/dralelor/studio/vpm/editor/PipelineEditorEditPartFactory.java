/*
 * Builds the GEF edit parts for the pipeline editor's model objects. As an Eclipse adapter
 * factory, it also turns pipelines, resources and editor edit parts into editor inputs or pipeline
 * nodes. One shared instance is reached through getEditPartFactory, and registerTo and
 * unregisterFrom hook that same instance into an adapter manager, so the factory must be fetched
 * before it is registered. createEditPart picks an edit part by testing the model's type in a
 * fixed order. getAdapter first reduces any adaptable to its BeehiveElement through
 * getBeehiveElement and only then decides what to return. CreateTemplateFactory carries only a
 * type for creation requests.
 */
package com.dralelor.studio.vpm.editor;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineCallNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineDecisionNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineEndNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionContinueNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJoinNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJumpNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineLoopNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePlaceHolderNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStopNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTextNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.vpm.VPMPlugin;
import com.dralelor.studio.vpm.editor.edit.AbstractBeehiveElementEditPart;
import com.dralelor.studio.vpm.editor.edit.BeehiveElementProblemEditPart;
import com.dralelor.studio.vpm.editor.edit.BeehiveElementProblemModel;
import com.dralelor.studio.vpm.editor.edit.CallNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.DecisionNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.DescribableInfo;
import com.dralelor.studio.vpm.editor.edit.DescribableInfoEditPart;
import com.dralelor.studio.vpm.editor.edit.EndNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.InteractionContinueNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.InteractionNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.JoinNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.JumpNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.LoopNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.PipeletNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.PipelineDictionaryEditPart;
import com.dralelor.studio.vpm.editor.edit.PipelineDictionaryProvider;
import com.dralelor.studio.vpm.editor.edit.PipelineEditPart;
import com.dralelor.studio.vpm.editor.edit.PlaceholderNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.StartNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.StopNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.TextNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.TransitionEditPart;
import com.dralelor.studio.vpm.editor.edit.WorkbenchAdapterInfoElementEditPart;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class PipelineEditorEditPartFactory
	implements IAdapterFactory, EditPartFactory
{
	/**
	 * Created on the first getEditPartFactory call and shared afterwards; registerTo and
	 * unregisterFrom read this field directly rather than using this.
	 */
	private static PipelineEditorEditPartFactory instance = null;
	/**
	 * IEditorInput for pipelines, and the pipeline node of a node edit part, so that the
	 * workbench's contributions for nodes reach the editor's selection; getAdapter returns null for
	 * any other adapter type.
	 */
	private static final Class<?>[] adapterList = new Class[] { IEditorInput.class, CartridgePipelineNode.class };

	public static PipelineEditorEditPartFactory getEditPartFactory()
	{
		if (instance == null)
		{
			instance = new PipelineEditorEditPartFactory();
		}

		return instance;
	}

	/**
	 * Private, so instances come only from getEditPartFactory.
	 */
	private PipelineEditorEditPartFactory()
	{
	}

	// IEditorInput and CartridgePipelineNode adapter factory.
	public Object getAdapter(Object adaptable, Class adapterType)
	{
		// An element is used as it is, and any other adaptable is asked for its BeehiveElement; an
		// object that is neither yields null here and thus no adapter.
		BeehiveElement beehiveElement = getBeehiveElement(adaptable);

		if (beehiveElement == null)
		{
			return null;
		}

		// A node edit part in the selection adapts to its node here, but only when the element it
		// resolves to is a node; asking a pipeline for a node falls through to null.
		if (adapterType == CartridgePipelineNode.class && beehiveElement instanceof CartridgePipelineNode)
		{
			return beehiveElement;
		}

		if (adapterType == IEditorInput.class && beehiveElement instanceof CartridgePipeline)
		{
			// A pipeline whose resource is an IFile opens through the standard FileEditorInput;
			// one whose resource is missing or is not a file gets a PipelineEditorInput that wraps
			// the element itself.
			IResource resource = (IResource)((CartridgePipeline)beehiveElement).getAdapter(IResource.class);
			if (resource instanceof IFile)
			{
				return new FileEditorInput((IFile)resource);
			}
			else
			{
				return new PipelineEditorInput(beehiveElement);
			}
		}

		return null;
	}

	// IEditorInput adapter factory.
	public Class[] getAdapterList()
	{
		return adapterList;
	}

	/**
	 * @see org.eclipse.gef.EditPartFactory#createEditPart(EditPart, Object)
	 */
	public EditPart createEditPart(EditPart parent, Object model)
	{
		EditPart part = null;

		// Problem models are matched first, so the existence warning below is skipped for them.
		if (model instanceof BeehiveElementProblemModel)
		{
			part = new BeehiveElementProblemEditPart((BeehiveElementProblemModel)model);			
		}
		else
		{
			if (model instanceof BeehiveElement)
			{
				// An element that no longer exists is only logged, with its parent's full
				// description when it has a parent; an edit part is still created for it.
				if (!((BeehiveElement)model).exists())
				{
					VPMPlugin.log(MessageFormat.format(
						"Warning! The pipeline model contains an invalid object: {0}\n{1}",
						new Object[] { ((BeehiveElement)model).toStringElement(),
							((BeehiveElement)model).getParent() != null ? ((BeehiveElement)model)
								.getParent().toStringFull() : null }));
				}
			}

			
			// Pipelines and transitions get their parts whatever the parent is, while node types
			// are matched only when the parent is the pipeline's own edit part.
			if (model instanceof CartridgePipeline)
			{
				part = new PipelineEditPart((CartridgePipeline)model);
			}
			else if (model instanceof CartridgePipelineTransition)
			{
				part = new TransitionEditPart((CartridgePipelineTransition)model);
			}
			else if (parent instanceof PipelineEditPart)
			{

				// The first matching instanceof wins, so any listed node type that extends another
				// listed one must be tested before it. A model that matches none of these leaves
				// part null, and null is returned.
				if (model instanceof CartridgePipelineCallNode)
				{
					part = new CallNodeEditPart((CartridgePipelineCallNode)model);

				}
				else if (model instanceof CartridgePipelineDecisionNode)
				{
					part = new DecisionNodeEditPart((CartridgePipelineDecisionNode)model);

				}
				else if (model instanceof CartridgePipelineEndNode)
				{
					part = new EndNodeEditPart((CartridgePipelineEndNode)model);

				}
				else if (model instanceof CartridgePipelineInteractionContinueNode)
				{
					part = new InteractionContinueNodeEditPart((CartridgePipelineInteractionContinueNode)model);

				}
				else if (model instanceof CartridgePipelineInteractionNode)
				{
					part = new InteractionNodeEditPart((CartridgePipelineInteractionNode)model);

				}
				else if (model instanceof CartridgePipelineJumpNode)
				{
					part = new JumpNodeEditPart((CartridgePipelineJumpNode)model);
				}
				else if (model instanceof CartridgePipelineJoinNode)
				{
					part = new JoinNodeEditPart((CartridgePipelineJoinNode)model);

				}				
				else if (model instanceof CartridgePipelineLoopNode)
				{
					part = new LoopNodeEditPart((CartridgePipelineLoopNode)model);

				}
				else if (model instanceof CartridgePipelinePipeletNode)
				{
					part = new PipeletNodeEditPart((CartridgePipelinePipeletNode)model);

				}
				else if (model instanceof CartridgePipelineStartNode)
				{
					part = new StartNodeEditPart((CartridgePipelineStartNode)model);

				}
				else if (model instanceof CartridgePipelineStopNode)
				{
					part = new StopNodeEditPart((CartridgePipelineStopNode)model);

				}
				else if (model instanceof CartridgePipelineTextNode)
				{
					part = new TextNodeEditPart((CartridgePipelineTextNode)model);

				}
				else if (model instanceof CartridgePipelineTransition)
				{
					part = new TransitionEditPart((CartridgePipelineTransition)model);

				}
				else if (model instanceof CartridgePipelinePlaceHolderNode)
				{
					part = new PlaceholderNodeEditPart((CartridgePipelinePlaceHolderNode)model);
				}
			}
			else if (model instanceof PipelineDictionaryProvider)
			{
				// Reached for any model that is neither a pipeline nor a transition and whose
				// parent is not a PipelineEditPart. For example, a call node under some other
				// parent skips the node branch and ends in one of these later cases.
				part = new PipelineDictionaryEditPart((PipelineDictionaryProvider)model);
			}
			else if (model instanceof DescribableInfo)
			{
				part = new DescribableInfoEditPart((DescribableInfo)model);
			}
			else
			{
				// Fallback for every remaining model, so outside the node branch this method
				// always returns an edit part.
				part = new WorkbenchAdapterInfoElementEditPart(model);
			}

		}

		// Tracing happens only with the debug flag on and a part created, so a null result is
		// never traced.
		if (VPMPlugin.DEBUG_EDIT_PART_FACTORY && (part != null))
		{
			VPMPlugin.trace(this.getClass().getName(), "created " + part + " for " + model);
		}

		return part;
	}

	public void registerTo(IAdapterManager adapterManager)
	{
		// Pipelines and resources are registered so that getAdapter can turn either into an editor
		// input, after resolving resources to their element.
		adapterManager.registerAdapters(instance, CartridgePipeline.class);
		adapterManager.registerAdapters(instance, IResource.class);
		// the edit parts in the editor's selection, which adapt to their element only in their own code
		adapterManager.registerAdapters(instance, AbstractBeehiveElementEditPart.class);
	}

	public void unregisterFrom(IAdapterManager adapterManager)
	{
		// Removes every registration of the shared instance, including all three made by
		// registerTo.
		adapterManager.unregisterAdapters(instance);
	}

	private BeehiveElement getBeehiveElement(Object element)
	{
		BeehiveElement beehiveElement = null;
		if (element instanceof BeehiveElement)
		{
			beehiveElement = (BeehiveElement)element;
		}
		else if (element instanceof IAdaptable)
		{
			// Whatever the adaptable hands back is returned, so a null answer passes through
			// unchanged.
			beehiveElement = ((IAdaptable)element)
				.getAdapter(BeehiveElement.class);
		}

		return beehiveElement;
	}

	/**
	 * Creation factory that reports only the type it was constructed with; getNewObject supplies
	 * no object.
	 */
	public static class CreateTemplateFactory implements CreationFactory
	{
		private Class type;

		public CreateTemplateFactory(Class type)
		{
			super();
			this.type = type;
		}

		public Object getNewObject()
		{
			return null;
		}

		public Object getObjectType()
		{
			return type;
		}
	}
}
