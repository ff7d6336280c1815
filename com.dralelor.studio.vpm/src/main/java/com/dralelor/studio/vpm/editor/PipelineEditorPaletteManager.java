/*
 * Builds and maintains the GEF palette for the pipeline editor. The constructor creates one root
 * holding a control group and a components group, with selection and marquee tools as fixed
 * control entries. setPipeline then registers the manager as a change listener on the given
 * pipeline and rebuilds both groups through initializePalette. Editable pipelines get a transition
 * tool, a text tool and node creation entries that depend on the pipeline type, the pipelets found
 * and a preference, while read-only pipelines keep only the fixed entries. getPaletteRoot returns
 * the same root object on every call, so later rebuilds reach whoever holds it.
 */
package com.dralelor.studio.vpm.editor;

import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineCallNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineDecisionNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineEndNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionContinueNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJoinNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJumpNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineLoopNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePlaceHolderNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStopNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTextNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.util.PipeletLookupUtils;
import com.dralelor.studio.vpm.VPMImages;
import com.dralelor.studio.vpm.editor.edit.policies.PipeletNodeCreationFactory;
import com.dralelor.studio.vpm.editor.edit.tools.ConnectionCreationTool2;
import com.dralelor.studio.vpm.editor.edit.tools.PipelineEditorMarqueeToolEntry;
import com.dralelor.studio.vpm.preferences.VPMPreferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteSeparator;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.jface.resource.ImageDescriptor;

public class PipelineEditorPaletteManager
	implements IBeehiveElementChangeListener
{
	/**
	 * Pipeline currently observed; null until setPipeline receives a non-null value. Its read-only
	 * flag and type decide which entries initializePalette adds.
	 */
	private CartridgePipeline pipeline;
	private final PaletteRoot root = new PaletteRoot();

	private PaletteGroup controls;
	/**
	 * Entries kept in the control group whatever the pipeline; each rebuild copies this list and
	 * appends to the copy, so the fixed entries are not duplicated across rebuilds.
	 */
	private final List staticControlEntries = new ArrayList();

	private PaletteGroup components;
	/**
	 * Copied at the start of each rebuild as the base of the components group; rebuilds add only
	 * to the copy.
	 */
	private final List staticComponentsEntries = new ArrayList();

	public PipelineEditorPaletteManager()
	{
		initializeRoot();
	}

	/**
	 * Runs once from the constructor. The selection tool becomes the default entry, which GEF
	 * activates when no other tool is chosen; the components group starts empty and is filled by
	 * initializePalette.
	 */
	protected void initializeRoot()
	{
		SelectionToolEntry sToolEntry = new SelectionToolEntry();
		staticControlEntries.add(sToolEntry);
		root.setDefaultEntry(sToolEntry);

		PipelineEditorMarqueeToolEntry mToolEntry = new PipelineEditorMarqueeToolEntry();
		staticControlEntries.add(mToolEntry);

		controls = new PaletteGroup("Control Group");
		root.add(controls);

		components = new PaletteGroup("Components");
		root.add(components);

		controls.setChildren(staticControlEntries);
	}

	/**
	 * The identity check makes a repeated call with the same pipeline a no-op, so the listener is
	 * not registered twice and the palette is not rebuilt. The old pipeline loses this listener
	 * before the field is replaced.
	 */
	public void setPipeline(CartridgePipeline pipeline)
	{
		if( pipeline == this.pipeline )
		{
			return;
		}

		if( this.pipeline != null )
		{
			this.pipeline.removeElementChangeListener(this);
		}

		this.pipeline = pipeline;

		if( this.pipeline != null )
		{
			// The palette is rebuilt before listening starts, using the new pipeline's read-only
			// flag and type as they are at this moment.
			initializePalette();
			this.pipeline.addElementChangeListener(this);
		}
	}

	/**
	 * Rebuilds both groups on each call by replacing their children, so entries made for an
	 * earlier pipeline are dropped. Everything beyond the static entries is added only when the
	 * pipeline is set and editable.
	 */
	protected void initializePalette()
	{
		List cEntries = new ArrayList(staticControlEntries);
		List pEntries = new ArrayList(staticComponentsEntries);

		boolean pipelineEditMode = pipeline != null && !pipeline.isReadOnly();

		if( pipelineEditMode )
		{
			PaletteSeparator cSep = new PaletteSeparator("com.dralelor.studio.vpm.pipelineeditor.sep");
			cSep.setUserModificationPermission(PaletteEntry.PERMISSION_NO_MODIFICATION);
			cEntries.add(cSep);

			// The anonymous subclass makes this entry create a ConnectionCreationTool2 from the
			// entry's own factory, which builds CartridgePipelineTransition objects, in place of
			// the default connection tool.
			ConnectionCreationToolEntry tEntry = new ConnectionCreationToolEntry("Transition",
				"Creates a Transition between nodes.", new PipelineEditorEditPartFactory.CreateTemplateFactory(
					CartridgePipelineTransition.class), VPMImages.DESC_CONNECTION_TOOL_16,
				VPMImages.DESC_CONNECTION_TOOL_32)
			{
				public Tool createTool()
				{
					return new ConnectionCreationTool2(factory);
				}
			};
			cEntries.add(tEntry);

			cEntries.add(createTemplateCreationEntry("Transition", "Text Tool",
				"Add Text to this Pipeline", CartridgePipelineTextNode.class, VPMImages.DESC_TEXT_NODE_ICON16,
				VPMImages.DESC_TEXT_NODE_ICON32, true));

			// Process and job pipelines, matched without regard to case, leave out the interaction
			// nodes below; a null type counts as neither, so those nodes are offered.
			boolean isProcess = false;

			String type = pipeline.getPipelineType();
			if( type != null )
			{
				isProcess = "process".equalsIgnoreCase(type)
					|| "job".equalsIgnoreCase(type);
			}

			pEntries.add(createTemplateCreationEntry("StartNode",
				"Start Node", "Creates a Start Node", CartridgePipelineStartNode.class,
				VPMImages.DESC_START_NODE_ICON16, VPMImages.DESC_START_NODE_ICON32, true));
			// The named separators split the node entries into start, call, pipelet, control and
			// end sections.
			pEntries.add(new PaletteSeparator("startEntriesEnd"));

			pEntries.add(createTemplateCreationEntry("CallNode", "Call Node",
				"Creates a Call Node", CartridgePipelineCallNode.class, VPMImages.DESC_CALL_NODE_ICON16,
				VPMImages.DESC_CALL_NODE_ICON32, true));
			pEntries.add(createTemplateCreationEntry("JumpNode", "Jump Node",
				"Creates a Jump Node", CartridgePipelineJumpNode.class, VPMImages.DESC_JUMP_NODE_ICON16,
				VPMImages.DESC_JUMP_NODE_ICON32, true));
			pEntries.add(new PaletteSeparator("callEntriesEnd"));

			// Each of the three pipelet entries is added only if the lookup finds that pipelet, so
			// a missing pipelet just drops its entry while the separator after them still appears.
			CartridgePipelet pipelet = PipeletLookupUtils.getInstance().findCartridgePipelet("bc_api", "Script");
			if( pipelet != null )
			{
				pEntries.add(createPipeletNodeCreationEntry("Script Node",
					"Script Node", "Creates a Pipelet Node that uses the Script Pipelet", pipelet,
					VPMImages.DESC_PIPELET_NODE_ICON16, VPMImages.DESC_PIPELET_NODE_ICON32, true));
			}

			pipelet = PipeletLookupUtils.getInstance().findCartridgePipelet("bc_api", "Eval");
			if( pipelet != null )
			{
				pEntries.add(createPipeletNodeCreationEntry("Eval Node",
					"Eval Node", "Creates a Pipelet Node that uses the Eval Pipelet", pipelet,
					VPMImages.DESC_PIPELET_NODE_ICON16, VPMImages.DESC_PIPELET_NODE_ICON32, true));
			}

			pipelet = PipeletLookupUtils.getInstance().findCartridgePipelet("bc_api", "Assign");
			if( pipelet != null )
			{
				pEntries.add(createPipeletNodeCreationEntry("Assign Node",
					"Assign Node", "Creates a Pipelet Node that uses the Assign Pipelet", pipelet,
					VPMImages.DESC_PIPELET_NODE_ICON16, VPMImages.DESC_PIPELET_NODE_ICON32, true));
			}

			pEntries.add(new PaletteSeparator("pipeletEntriesEnd"));

			pEntries.add(createTemplateCreationEntry("DecisionNode",
				"Decision Node", "Creates a Decision Node", CartridgePipelineDecisionNode.class,
				VPMImages.DESC_DECISION_NODE_ICON16, VPMImages.DESC_DECISION_NODE_ICON32, true));
			// The join node entry is always created but shown only when the forceJoinNodes
			// compatibility preference is true; the preference is read at rebuild time, so a
			// change shows on the next rebuild.
			pEntries.add(createTemplateCreationEntry("JoinNode", "Join Node",
				"Creates a Join Node", CartridgePipelineJoinNode.class, VPMImages.DESC_JOIN_NODE_ICON16,
				VPMImages.DESC_JOIN_NODE_ICON32, VPMPreferences.getPreferenceStore().getBoolean(
					"com.dralelor.studio.vpm.preferences.compatibility.forceJoinNodes")));
			pEntries.add(createTemplateCreationEntry("LoopNode", "Loop Node",
				"Creates a Loop Node", CartridgePipelineLoopNode.class, VPMImages.DESC_LOOP_NODE_ICON16,
				VPMImages.DESC_LOOP_NODE_ICON32, true));
			pEntries.add(createTemplateCreationEntry("PlaceHolderNode",
				"Pipelet Placeholder", "Creates a Pipelet Place Holder", CartridgePipelinePlaceHolderNode.class,
				VPMImages.DESC_PLACEHOLDER_NODE_ICON16, VPMImages.DESC_PLACEHOLDER_NODE_ICON32, true));
			pEntries.add(new PaletteSeparator("controlEntriesEnd"));

			// interaction nodes are not offered for process and job pipelines
			if( !isProcess )
			{
				pEntries.add(createTemplateCreationEntry("InteractionNode",
					"Interaction Node", "Creates an Interaction Node", CartridgePipelineInteractionNode.class,
					VPMImages.DESC_INTERACTION_NODE_ICON16, VPMImages.DESC_INTERACTION_NODE_ICON32, true));
				pEntries.add(createTemplateCreationEntry(
					"InteractionContinueNode", "Interaction Continue Node",
					"Creates an Interaction Continue Node", CartridgePipelineInteractionContinueNode.class,
					VPMImages.DESC_INTERACTION_CONTINUE_NODE_ICON16,
					VPMImages.DESC_INTERACTION_CONTINUE_NODE_ICON32, true));
			}

			pEntries.add(createTemplateCreationEntry("StopNode", "Stop Node",
				"Creates a Stop Node", CartridgePipelineStopNode.class, VPMImages.DESC_STOP_NODE_ICON16,
				VPMImages.DESC_STOP_NODE_ICON32, true));
			pEntries.add(createTemplateCreationEntry("EndNode", "End Node",
				"Creates an End Node", CartridgePipelineEndNode.class, VPMImages.DESC_END_NODE_ICON16,
				VPMImages.DESC_END_NODE_ICON32, true));
			pEntries.add(new PaletteSeparator("endEntriesEnd"));
		}

		// A group is hidden when its list is empty; for a read-only pipeline the control group
		// still shows the selection and marquee tools.
		controls.setChildren(cEntries);
		controls.setVisible(!cEntries.isEmpty());

		components.setChildren(pEntries);
		components.setVisible(!pEntries.isEmpty());
	}

	/**
	 * Wraps a node class in an entry that works both as a click-to-create tool and as a drag
	 * template; the template is the class itself and CreateTemplateFactory builds new instances of
	 * it. Passing visible as false keeps the entry in its group but hidden.
	 */
	protected CombinedTemplateCreationEntry createTemplateCreationEntry(String id, String label, String description,
		Class templateClass, ImageDescriptor iconSmall, ImageDescriptor iconLarge, boolean visible)
	{
		CombinedTemplateCreationEntry entry = new CombinedTemplateCreationEntry(label, description, templateClass,
			new PipelineEditorEditPartFactory.CreateTemplateFactory(templateClass), iconSmall, iconLarge);

		entry.setId(id);
		entry.setVisible(visible);

		return entry;
	}

	/**
	 * Same as createTemplateCreationEntry, except the template is the pipelet object and
	 * PipeletNodeCreationFactory creates the node for that pipelet.
	 */
	protected CombinedTemplateCreationEntry createPipeletNodeCreationEntry(String id, String label, String description,
		CartridgePipelet pipelet, ImageDescriptor iconSmall, ImageDescriptor iconLarge, boolean visible)
	{
		CombinedTemplateCreationEntry entry = new CombinedTemplateCreationEntry(label, description, pipelet,
			new PipeletNodeCreationFactory(pipelet), iconSmall, iconLarge);

		entry.setId(id);
		entry.setVisible(visible);

		return entry;
	}

	public PaletteRoot getPaletteRoot()
	{
		return root;
	}

	public void elementChange(IBeehiveElementChangeEvent event)
	{
		event.hasType(IBeehiveElementChangeEvent.CHANGE);
	}

	/**
	 * Only unregisters the listener; the palette root and its entries stay as they are.
	 */
	public void dispose()
	{
		if( pipeline != null )
		{
			pipeline.removeElementChangeListener(this);
		}
	}
}
