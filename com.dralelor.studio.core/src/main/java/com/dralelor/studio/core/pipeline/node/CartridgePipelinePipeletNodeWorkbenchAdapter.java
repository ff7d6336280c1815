/*
 * Supplies the tree label, icon, description and child list for a pipelet node in a pipeline. The
 * icon starts from a known or an unknown pipelet image, and status overlays are stacked on the
 * known one. The child list puts up to two grouping items (configuration properties and dictionary
 * bindings) ahead of the children that the base adapter returns. hasChildren reports children
 * under the same conditions that add group items, so an expandable node never opens to an empty
 * list. The label and description are built from the bound pipelet when there is one, and from the
 * underlying node data otherwise.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletWorkbenchAdapter;
import com.dralelor.studio.core.script.ScriptUtil;
import com.dralelor.studio.ui.viewsupport.TypedElementsBeehiveTreeItem;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * WorkbenchAdapter for the CartridgePipelinePipeletNode class
 */
public class CartridgePipelinePipeletNodeWorkbenchAdapter extends
        CartridgePipelineNodeWorkbenchAdapter {
    /**
     * Shared overlay images, with group icons made by placing an overlay on the plain pipelet
     * image. They are built once when the class loads.
     */
    public static final ImageDescriptor IMAGE_OVERLAY_PROPERTY = BeehivePlugin.getImageDescriptor("ovr/property.gif");
    public static final ImageDescriptor IMAGE_CONFIGURATION_GROUP =
            new BeehiveImageDescriptor(CartridgePipeletWorkbenchAdapter.IMAGE_PIPELET)
                    .addOverlayImage(IMAGE_OVERLAY_PROPERTY);
    public static final String CONFIGURATION_GROUP_NAME = "Configuration";

    public static final ImageDescriptor IMAGE_OVERLAY_KEY_BINDING =
            BeehivePlugin.getImageDescriptor("ovr/mapping.gif");
    public static final ImageDescriptor IMAGE_KEY_BINDING_GROUP = new BeehiveImageDescriptor(
            CartridgePipeletWorkbenchAdapter.IMAGE_PIPELET).addOverlayImage(IMAGE_OVERLAY_KEY_BINDING);
    public static final String KEY_BINDING_GROUP_NAME = "Dictionary Bindings";

    /**
     * Unchecked cast. Every method of this adapter expects a CartridgePipelinePipeletNode and
     * throws ClassCastException for any other element.
     */
    public CartridgePipelinePipeletNode getPipeletNode(Object o) {
        return (CartridgePipelinePipeletNode) o;
    }

    @Override
    public ImageDescriptor getBaseImageDescriptor(BeehiveElement element) {
        // add pipelet status overlays
        CartridgePipelet pipelet = getPipeletNode(element).getPipelet();
        BeehiveImageDescriptor idesc;
        // A node with no pipelet, or a pipelet with no resolved DPipelet, gets the unknown-node
        // image and no status overlays.
        if (pipelet == null || pipelet.getDPipelet() == null) {
            idesc =
                    new BeehiveImageDescriptor(
                            BeehivePlugin.getImageDescriptor("pipeline_pipelet_unknown_node.gif"));
        } else {
            idesc =
                    new BeehiveImageDescriptor(
                            BeehivePlugin.getImageDescriptor("pipeline_pipelet_node.gif"));
            // The status is a bit set, so both overlays can stack. For example, status
            // FLAG_ERROR_CONNECTOR | FLAG_TRANSACTION_REQUIRED shows both the error connector and
            // the transaction-required overlays.
            int status = pipelet.getPipeletStatus();

            if ((status & CartridgePipelet.FLAG_ERROR_CONNECTOR) != 0) {
                idesc.addOverlayImage(BeehivePlugin
                        .getImageDescriptor("ovr/has_error_connector.gif"));
            }
            if ((status & CartridgePipelet.FLAG_TRANSACTION_REQUIRED) != 0) {
                idesc.addOverlayImage(BeehivePlugin
                        .getImageDescriptor("ovr/transaction_required.gif"));
            }
        }
        return idesc;
    }

    @Override
    protected Object[] getChildrenList(BeehiveElement element) {
        // The base children are always kept. Group items are only added in front of them.
        Object[] superChildren = super.getChildrenList(element);

        CartridgePipelinePipeletNode pipeletNode = getPipeletNode(element);
        int appendedElementsCount = 0;

        // Empty arrays count as absent, so a group item is created only when it will have at least
        // one typed child.
        boolean hasConfigProperties = pipeletNode.getConfigProperties().length != 0;
        boolean hasKeyBindings = pipeletNode.getKeyBindings().length != 0;

        if (hasConfigProperties) {
            appendedElementsCount++;
        }
        if (hasKeyBindings) {
            appendedElementsCount++;
        }

        if (appendedElementsCount > 0) {
            Object[] children = new Object[superChildren.length + appendedElementsCount];
            // The base children are shifted right by the number of groups. For example, 3 base
            // children with both groups present give a 5-slot array: children at 2..4,
            // Configuration at 0 and Dictionary Bindings at 1.
            System.arraycopy(superChildren, 0, children, appendedElementsCount, superChildren.length);

            // typedPos fills the leading slots in a fixed order, Configuration before Dictionary
            // Bindings. With only key bindings present, that group takes slot 0.
            int typedPos = 0;
            if (hasConfigProperties) {
                children[typedPos++] =
                        new TypedElementsBeehiveTreeItem(CONFIGURATION_GROUP_NAME, pipeletNode,
                                CartridgePipelineNodeConfigProperty.class, CONFIGURATION_GROUP_NAME,
                                IMAGE_CONFIGURATION_GROUP);
            }

            if (hasKeyBindings) {
                children[typedPos++] =
                        new TypedElementsBeehiveTreeItem(KEY_BINDING_GROUP_NAME, pipeletNode,
                                CartridgePipelineNodeKeyBinding.class, KEY_BINDING_GROUP_NAME,
                                IMAGE_KEY_BINDING_GROUP);
            }

            return children;
        }
        return superChildren;
    }

    @Override
    public boolean hasChildren(Object element) {

        // Mirrors getChildrenList. The node is a leaf only when the base adapter has no children
        // and neither group would be added.
        if (super.hasChildren(element) == false && getPipeletNode(element).getConfigProperties().length == 0
                && getPipeletNode(element).getKeyBindings().length == 0) {
            return false;
        }

        return true;
    }

    @Override
    public String getLabel(Object o) {
        StringBuffer label = new StringBuffer();

        CartridgePipelinePipeletNode node = getPipeletNode(o);
        CartridgePipelet pipelet = node.getPipelet();

        // With a pipelet, its own workbench adapter supplies the name. Without one, the
        // DPipeletNode's pipelet name is used, or the identifying name if there is no DNode.
        if (pipelet != null) {
            IWorkbenchAdapter pipeletAdapter =
                    (IWorkbenchAdapter) pipelet.getAdapter(IWorkbenchAdapter.class);
            label.append(pipeletAdapter.getLabel(pipelet));
        } else {
            label.append(getPipeletNode(o).getDNode() != null ? ((DPipeletNode) getPipeletNode(o).getDNode())
                    .getPipeletName() : getPipeletNode(o).getIdentifyingName());
        }
        // append pipeletset id
        DPipeletSetIdentifier setId =
                getPipeletNode(o).getDNode() != null ? ((DPipeletNode) getPipeletNode(o).getDNode())
                        .getPipeletSetIdentifier() : null;
        // Builds lines such as "Name (setId)", then a newline and the custom name if it is
        // non-empty, then "Script File: ..." for script pipelets.
        if (setId != null) {
            label.append(" (").append(setId.getId()).append(")");
        }

        // append sublabel
        String customName = getNode(o).getLocalizedString("CustomName").getText();
        if (customName != null && customName.length() > 0) {
            label.append("\n").append(customName);
        }

        // append file name label for script pipelets
        if (ScriptUtil.isScriptPipelet(pipelet)) {
            String scriptFileName = ScriptUtil.getScriptFileName(node);
            // A file name that is blank after trimming adds no line.
            if (scriptFileName != null && scriptFileName.trim().length() > 0) {
                label.append("\nScript File: " + scriptFileName);
            }
        }

        return label.toString();
    }

    @Override
    public String getDescription(Object o) {
        CartridgePipelinePipeletNode pipeletNode = getPipeletNode(o);
        // Without a pipelet the base description is returned unchanged. With one, the pipelet
        // class name is shown in bold ahead of the text.
        if (pipeletNode != null && pipeletNode.getPipelet() != null) {
            String superDescription = "";
            String description = super.getDescription(o);
            // The pipelet's own description is used only when the node's description is null or
            // blank and the pipelet is a script pipelet.
            if ((description == null || description.trim().length() == 0) && ScriptUtil.isScriptPipelet(pipeletNode.getPipelet())) {
                // check for script pipelet (no description attribute at pipelet node)
                description = super.getDescription(pipeletNode.getPipelet());
            }
            StringBuffer desciriptionSB = new StringBuffer("<b>");
            desciriptionSB.append(pipeletNode.getPipelet().getClassName());
            desciriptionSB.append("</b></br>");
            // A null description leaves only the bolded class name header.
            desciriptionSB.append(description != null ? description : "");

            return desciriptionSB.toString();
        } else {
            return super.getDescription(o);
        }
    }
}
