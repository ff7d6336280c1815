/*
 * Shows details of the pipeline editor's current selection in three status line fields: a
 * description with icon, the read/write state of the pipeline's resources, and the location of the
 * selected node. setEditor moves the selection listener to the new editor's site and binds click
 * actions to the fields, after which each selection change recomputes all three fields through
 * updateStatusLine. contributeToStatusBar must be called for the fields to appear, and dispose
 * releases the icon image the class created.
 */
package com.dralelor.studio.vpm.editor;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.tools.StringTools;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IMetaData;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.IPipelineNodeElement;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.StatusLineContributionItem;

public class PipelineEditorStatusLine
	implements ISelectionChangedListener
{
	private PipelineEditor pipelineEditor;

	/**
	 * The numbers are field widths in characters, giving the description the most room.
	 */
	private StatusLineContributionItem briefDescription = new StatusLineContributionItem("briefDescription", true, 70);
	private StatusLineContributionItem elementState = new StatusLineContributionItem("elementState", true, 14);
	private StatusLineContributionItem location = new StatusLineContributionItem("location", true, 14);

	private Image objectImage = null;

	/**
	 * Does nothing when the same editor is passed again. The listener is removed from the old
	 * editor's selection provider before the field switches, so only one editor drives the fields.
	 * Clicking the description opens the Properties view; clicking the location runs the editor's
	 * goto-grid action.
	 */
	public void setEditor(PipelineEditor editor)
	{
		if( pipelineEditor != editor )
		{
			if( pipelineEditor != null )
			{
				IWorkbenchPartSite site = pipelineEditor.getSite();
				if( site != null )
				{
					site.getSelectionProvider().removeSelectionChangedListener(this);
				}
			}

			pipelineEditor = editor;

			IWorkbenchPartSite site = pipelineEditor.getSite();
			if( site != null )
			{
				site.getSelectionProvider().addSelectionChangedListener(this);
			}

			briefDescription.setActionHandler(new Action()
			{
				public void run()
				{
					try
					{
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(
							"org.eclipse.ui.views.PropertySheet");
					}
					catch( PartInitException e )
					{
						BeehivePlugin.log(e);
					}
				}
			});

			IAction gotoAction = pipelineEditor.getActionRegistry().getAction(
				"com.dralelor.studio.vpm.command.goto.grid");
			location.setActionHandler(gotoAction);

			updateStatusLine();
		}
	}

	public void contributeToStatusBar(IStatusLineManager statusLineManager)
	{
		statusLineManager.add(briefDescription);
		statusLineManager.add(elementState);
		statusLineManager.add(location);
	}

	public void selectionChanged(SelectionChangedEvent event)
	{
		updateStatusLine();
	}

	/**
	 * Does nothing until an editor is set. Only the first selected element counts: a node supplies
	 * its own location string, a node part its owning node's, and anything else leaves the
	 * location empty.
	 */
	protected void updateStatusLine()
	{
		if( pipelineEditor != null )
		{
			String status = "";
			String statusLocation = "";

			BeehiveElement[] selection = pipelineEditor.getSelectedBeehiveElements();
			if( selection.length > 0 )
			{
				CartridgePipelineNode node = null;

				if( selection[0] instanceof CartridgePipelineNode )
				{
					node = (CartridgePipelineNode)selection[0];
				}
				else if( selection[0] instanceof IPipelineNodeElement )
				{
					node = ((IPipelineNodeElement)selection[0]).getPipelineNode();
				}

				if( node != null )
				{
					statusLocation = node.getLocationString();
				}
			}

			location.setText(statusLocation);

			// READ_ONLY, WRITABLE, PARTLY_READ_ONLY
			if( !pipelineEditor.getPipeline().isReadOnly() )
			{
				boolean partlyReadonly = false;

				// The first resource sets Read-Only or Writable, and a later resource of the other
				// kind turns it into Partly Read-Only and ends the loop. For example, a writable
				// then a read-only resource gives Writable after the first pass and Partly
				// Read-Only on the second. With no resources the field stays empty.
				IResource[] resources = pipelineEditor.getPipeline().getAssociatedResources();
				for( int i = 0; i < resources.length; i++ )
				{
					if( resources[i].isReadOnly() )
					{
						if( partlyReadonly || "Writable".equals(status) )
						{
							status = "Partly Read-Only";
							break;
						}

						status = "Read-Only";
					}
					else
					{
						if( partlyReadonly || "Read-Only".equals(status) )
						{
							status = "Partly Read-Only";
							break;
						}

						status = "Writable";
					}
				}
			}
			else
			{
				status = "Read-Only";
			}

			elementState.setText(status);

			// With nothing selected, the pipeline itself is described.
			BeehiveElement element = selection.length > 0 ? selection[0] : pipelineEditor.getPipeline();

			String text = "";

			IMetaData metaData = AdapterTool.getMetaData((Object)element);
			String label = AdapterTool.getLabel(element);
			// Metadata name and label are joined as name - label, so name Call Node and label
			// Checkout show Call Node - Checkout; without a label only the name shows, and without
			// metadata only the label.
			if( metaData != null )
			{
				String name = metaData.getName();
				if( StringTools.hasContent(label) )
				{
					text = name + " - " + label;
				}
				else
				{
					text = name;
				}
			}
			else
			{
				text = label;
			}

			briefDescription.setText(text);

			// The previous image is disposed before a new one is made, since each createImage call
			// allocates a native SWT image that stays allocated until disposed.
			if( objectImage != null )
			{
				objectImage.dispose();
			}

			ImageDescriptor id = AdapterTool.getImage(element);
			objectImage = id != null ? id.createImage() : null;

			briefDescription.setImage(objectImage);
		}
	}

	/**
	 * Frees the last icon created by updateStatusLine; nulling the field prevents disposing it
	 * twice.
	 */
	public void dispose()
	{
		if( objectImage != null )
		{
			objectImage.dispose();
			objectImage = null;
		}
	}

}
