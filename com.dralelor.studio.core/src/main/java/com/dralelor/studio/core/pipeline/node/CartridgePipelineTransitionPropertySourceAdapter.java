package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DTransition;
import com.dralelor.studio.core.common.BeehiveDescribablePropertySourceAdapter;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementFilter;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.view.propertydescriptor.MapPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.SelectBoxPropertyDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Provides a property source for a cartridge pipeline transition. provided properties:<br>
 * - the target and source anchor name<br>
 * - the target and source node<br>
 * - transaction control property<br>
 * - connector name for source nodes with named out connectors<br>
 */
public class CartridgePipelineTransitionPropertySourceAdapter extends BeehiveDescribablePropertySourceAdapter
{

    /**
     * The connector name identifier.
     */
    public static final String PROP_ID_CONNECTOR_NAME = "connectorName";

    /**
     * The transaction control property identifier.
     */
    public static final String PROP_ID_TRANSACTION_CONTROL = "transactionControl";

    /**
     * The to anchor name property identifier.
     */
    public static final String PROP_ID_TO_ANCHOR = "toAnchor";

    /**
     * The to node property identifier.
     */
    public static final String PROP_ID_TO_NODE = "toNode";

    /**
     * The from anchor name property identifier.
     */
    public static final String PROP_ID_FROM_ANCHOR = "fromAnchor";

    /**
     * The from node property identifier.
     */
    public static final String PROP_ID_FROM_NODE = "fromNode";

    /**
     * Maps each stored mode to its display label. Keys must be exactly the TRANSACTION_MODE_*
     * strings, because the descriptor below pairs this map with those constants. NONE shows as a
     * blank label.
     */
    private static Map TRANSACTION_CONTROL_VALUES = new HashMap();
    static
    {
        TRANSACTION_CONTROL_VALUES.put(CartridgePipelineTransition.TRANSACTION_MODE_NONE, "");
        TRANSACTION_CONTROL_VALUES.put(CartridgePipelineTransition.TRANSACTION_MODE_BEGIN, "Begin Transaction");
        TRANSACTION_CONTROL_VALUES.put(CartridgePipelineTransition.TRANSACTION_MODE_COMMIT, "Commit Transaction");
        TRANSACTION_CONTROL_VALUES.put(CartridgePipelineTransition.TRANSACTION_MODE_SAVE_POINT, "Transaction Save Point");
        TRANSACTION_CONTROL_VALUES.put(CartridgePipelineTransition.TRANSACTION_MODE_ROLL_BACK, "Rollback Transaction");
    }

    /**
     * Instantiates a new cartridge pipeline transition property source adapter.
     * @param element the cartridge pipeline transition element.
     */
    public CartridgePipelineTransitionPropertySourceAdapter(BeehiveElement element)
    {
        super(element);
    }

    /**
     * Returns transition debugging property descriptors.
     * @return A list of debugging property descriptors as a concatenation of superclass debugging property descriptors
     *         and by the appended transition properties list.
     */
    @Override
    protected List getDebuggingPropertyDescriptors()
    {
        List properties = new ArrayList(super.getDebuggingPropertyDescriptors());
        properties.add(new PropertyDescriptor(PROP_ID_FROM_NODE, "From Node"));
        properties.add(new PropertyDescriptor(PROP_ID_FROM_ANCHOR, "From Anchor"));
        properties.add(new PropertyDescriptor(PROP_ID_TO_NODE, "To Node"));
        properties.add(new PropertyDescriptor(PROP_ID_TO_ANCHOR, "To Anchor"));
        return properties;
    }

    /**
     * Returns editable property descriptors.
     * @return A list of editable property descriptors as a concatenation of superclass property descriptors list and by
     *         the appended transition properties list.
     * @see com.dralelor.studio.view.propertydescriptor.MapPropertyDescriptor
     * @see com.dralelor.studio.view.propertydescriptor.SelectBoxPropertyDescriptor
     */
    @Override
    protected List getPropertyDescriptorList()
    {
        List propertyDescriptors = new ArrayList(super.getPropertyDescriptorList());
        // The array fixes the order of the choices, with NONE first. Picking NONE passes "" to
        // setTransactionControl, which stores null.
        propertyDescriptors.add(new MapPropertyDescriptor(PROP_ID_TRANSACTION_CONTROL, "Transaction Control", "Properties",
                        null, null, false, TRANSACTION_CONTROL_VALUES, new Object[] { CartridgePipelineTransition.TRANSACTION_MODE_NONE,
                                        CartridgePipelineTransition.TRANSACTION_MODE_BEGIN,
                                        CartridgePipelineTransition.TRANSACTION_MODE_COMMIT,
                                        CartridgePipelineTransition.TRANSACTION_MODE_ROLL_BACK,
                                        CartridgePipelineTransition.TRANSACTION_MODE_SAVE_POINT },
                        "Transaction handling performed by the transition"));

        // if the fromNode has named out connectors we show the connection name
        CartridgePipelineNode fromNode = this.getFromNode();
        // Only sources with named out connections get the connector name editor.
        if (fromNode.supportsNamedOutConnections())
        {
            // The current name is appended last so it stays selectable. E.g. free {"a","b"} with
            // current "x" gives {"a","b","x"}.
            String[] connections = fromNode.getFreeOutConnectionNames();

            // add our current connection name too
            if (this.getDTransition().getFromConnector() != null)
            {
                String[] newConnectionNames = new String[connections.length + 1];
                newConnectionNames[connections.length] = this.getDTransition().getFromConnector();
                // arraycopy fills slots 0..length-1 only, so writing the last slot first is
                // harmless.
                System.arraycopy(connections, 0, newConnectionNames, 0, connections.length);
                connections = newConnectionNames;
            }

            // Entered names are checked for uniqueness and blankness in doSetPropertyValue, not
            // here.
            propertyDescriptors.add(new SelectBoxPropertyDescriptor(PROP_ID_CONNECTOR_NAME, "Connector name", "Properties", null,
                            null, false, Arrays.asList(connections), true,
                            "Select or enter the name of the connector. Your connector must have a unique name."));
        }

        return propertyDescriptors;
    }

    /**
     * Returns the property value by given property identifier. Handles properties such as transactionControl, fromNode,
     * fromAnchor, toNode, toAnchor and connectorName.
     * @param propertyId the property identifier.
     * @return the property value.
     * @throws CoreException on failure of the superclass implementation.
     */
    @Override
    public Object doGetPropertyValue(Object propertyId) throws CoreException
    {
        if (propertyId.equals(PROP_ID_TRANSACTION_CONTROL))
        {
            return this.getTransition().getTransactionControl();
        }
        if (propertyId.equals(PROP_ID_FROM_NODE))
        {
            return this.getTransition().getFromNode();
        }
        if (propertyId.equals(PROP_ID_FROM_ANCHOR))
        {
            // A null connector is shown as "".
            String fromConnector = this.getDTransition().getFromConnector();
            return (fromConnector != null) ? fromConnector : "";
        }
        if (propertyId.equals(PROP_ID_TO_NODE))
        {
            return this.getTransition().getToNode();
        }
        if (propertyId.equals(PROP_ID_TO_ANCHOR))
        {
            String toConnector = this.getDTransition().getToConnector();
            return (toConnector != null) ? toConnector : "";
        }
        // Same value as PROP_ID_FROM_ANCHOR. That one is a plain read-only debugging descriptor;
        // this one is the editable form.
        if (propertyId.equals(PROP_ID_CONNECTOR_NAME))
        {
            String fromConnector = this.getDTransition().getFromConnector();
            return (fromConnector != null) ? fromConnector : "";
        }
        return super.doGetPropertyValue(propertyId);
    }

    /**
     * Sets the specified value for the given property identifier.
     * @param propertyId the property identifier.
     * @param value the property value.
     * @throws Exception on failure while setting or committing the value.
     */
    @Override
    public void doSetPropertyValue(Object propertyId, Object value) throws Exception
    {
        // String.valueOf turns null into "null". For transaction control that is not a known mode,
        // so it is stored as null.
        String valueString = String.valueOf(value);

        if (propertyId.equals(PROP_ID_TRANSACTION_CONTROL))
        {
            // Commits only when the transition reports a change, so re-selecting the current value
            // commits nothing.
            if (this.getTransition().setTransactionControl(valueString))
            {
                this.getDescribableElement().commit();
            }
        }
        else if (propertyId.equals(PROP_ID_CONNECTOR_NAME))
        {
            // The name is trimmed. Blank names and names already used by an out transition of the
            // same node are ignored silently. Re-entering the current name is ignored too, because
            // this transition itself matches.
            if (!this.existsTransitionWithName(valueString.trim()) && valueString.trim().length() > 0)
            {
                CartridgePipelineTransition transition = (CartridgePipelineTransition) this.getElement();
                // A connector-only reconnect: the current node is passed, so only the connector
                // event fires.
                transition.reconnectSourceTo(transition.getFromNode(), valueString.trim());
                this.getDescribableElement().commit();
            }
        }
        else
        {
            super.doSetPropertyValue(propertyId, value);
        }
    }

    /**
     * Returns the transition' element.
     * @return the transition' element.
     */
    protected CartridgePipelineTransition getTransition()
    {
        return (CartridgePipelineTransition) this.getElement();
    }

    /**
     * Returns the digital object of the transition' element.
     * @return the digital object.
     */
    private DTransition getDTransition()
    {
        return this.getTransition().getDTransition();
    }

    /**
     * Returns the pipeline element.
     * @return the pipeline element.
     */
    private CartridgePipeline getPipeline()
    {
        return (CartridgePipeline) this.getElement().getParent();
    }

    /**
     * Returns the pipeline node the transition is attached as source.
     * @return the pipeline node the transition is attached as source.
     */
    private CartridgePipelineNode getFromNode()
    {
        return this.getPipeline().getNodeByID(this.getDTransition().getFromId());
    }

    /**
     * Checks whether exists a transition attached to same the pipeline node as given connector name.
     * @param name the connector name.
     * @return true if exists a transition attached to same pipeline node as given connector name, otherwise false.
     */
    private boolean existsTransitionWithName(final String name)
    {
        CartridgePipelineNode fromNode = this.getFromNode();
        // Only IMultipleOutputNode sources are checked; for any other source every name counts as
        // free.
        if (!(fromNode instanceof IMultipleOutputNode))
        {
            return false;
        }
        final BeehiveElement matching = BeehiveElement.getFirstMatchingElement(fromNode.getOutTransitions(),
                        new IBeehiveElementFilter()
                        {

                            @Override
                            public boolean accept(BeehiveElement candidate)
                            {
                                // Matches on getFromConnectorName, so a transition without a
                                // connector matches only "". Trimmed blank names never reach this
                                // check.
                                return ((CartridgePipelineTransition) candidate).getFromConnectorName().equals(name);
                            }
                        });
        if (matching != null)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the transaction control as the main property.
     * @return the main property identifier.
     */
    @Override
    public Object getMainProperty()
    {
        return PROP_ID_TRANSACTION_CONTROL;
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.BeehiveDescribablePropertySourceAdapter#getEqualityTestPropertyIds()
     */
    @Override
    public List getEqualityTestPropertyIds()
    {
        // Transitions compare equal only if they also share both nodes and both anchor names.
        List result = new ArrayList(super.getEqualityTestPropertyIds());
        result.add(PROP_ID_FROM_NODE);
        result.add(PROP_ID_TO_NODE);
        result.add(PROP_ID_FROM_ANCHOR);
        result.add(PROP_ID_TO_ANCHOR);
        return result;
    }
}
