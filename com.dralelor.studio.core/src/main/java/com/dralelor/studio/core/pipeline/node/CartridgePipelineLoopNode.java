/*
 * Wraps a loop node and tells the diagram and the data-flow analysis about its connectors and
 * dictionary reads. It has two incoming anchors, the default "in" and "loop" on the west side. It
 * has two outgoing anchors, "next" on the east and "do" on the south. Only the "do" connector
 * reports a dictionary read: the iterator key, typed java.util.Iterator, together with the element
 * key.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DLoopNode;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryReadAccess;
import com.dralelor.studio.core.pipeline.dataflow.IDictionaryAccessor;

public class CartridgePipelineLoopNode
    extends CartridgePipelineNode
    implements IDictionaryAccessor
{
    public static final String CONNECTION_LOOP = "loop";

    public static final String CONNECTION_DO = "do";

    /**
     * Both anchor arrays are static and returned as is, so every loop node shares the same array
     * instances.
     */
    private static final ConnectionAnchorDescription LOOP_IN_ARRAY[] =
    {
        ConnectionAnchorDescription.DEFAULT_IN,
        new ConnectionAnchorDescription(CONNECTION_LOOP, ConnectionAnchorDescription.WEST, ConnectionAnchorDescription.CONNECTION_TYPE_TARGET, ConnectionAnchorDescription.NEEDS_TRANSITION_REQUIRED, false)
    };

    private static final ConnectionAnchorDescription LOOP_OUT_ARRAY[] =
    {
        new ConnectionAnchorDescription("next",
            ConnectionAnchorDescription.EAST, ConnectionAnchorDescription.CONNECTION_TYPE_SOURCE, ConnectionAnchorDescription.NEEDS_TRANSITION_REQUIRED),
        new ConnectionAnchorDescription(CONNECTION_DO, ConnectionAnchorDescription.SOUTH, ConnectionAnchorDescription.CONNECTION_TYPE_SOURCE, ConnectionAnchorDescription.NEEDS_TRANSITION_REQUIRED, false)
    };

    public DLoopNode getDLoopNode()
    {
        // The cast throws ClassCastException if the wrapped object is not a DLoopNode.
        return (DLoopNode) getDescribable();
    }

    public String getFormatedIteratorKey()
    {
        // Returns the raw iterator key unchanged, the same value as getIteratorKey.
        return getDLoopNode().getIteratorKey();
    }

    /**
     * @return Pipeline dictionary entry key for iterator (beehive xml format)
     */
    public String getIteratorKey()
    {
        return getDLoopNode().getIteratorKey();
    }

    /**
     * @return Pipeline dictionary entry key for iterator element (beehive xml
     *         format)
     */
    public String getElementKey()
    {
        return getDLoopNode().getElementKey();
    }

    /*
     * @see com.dralelor.studio.core.pipeline.node.CartridgePipelineNode#getInConnectionAnchors()
     */
    @Override
    public ConnectionAnchorDescription[] getInConnectionAnchors()
    {
        return LOOP_IN_ARRAY;
    }

    /*
     * @see com.dralelor.studio.core.pipeline.node.CartridgePipelineNode#getOutConnectionAnchors()
     */
    @Override
    public ConnectionAnchorDescription[] getOutConnectionAnchors()
    {
        return LOOP_OUT_ARRAY;
    }

    /**
     * @see com.dralelor.studio.core.pipeline.dataflow.IDictionaryAccessor#getDictionaryAccesses(java.lang.String)
     */
    public DictionaryAccess[] getDictionaryAccesses(String connectorName)
    {
        // On "do" with an iterator key set, it returns one read of that key with the element key
        // passed along. On "do" without a key it returns null. Any other connector, including
        // null, gives EMPTY_ACCESS_LIST; for example "next" reads nothing.
        if ( (connectorName != null) && connectorName.equals(CONNECTION_DO))
        {
            if (getIteratorKey() != null)
            {
                return new DictionaryAccess[]
                {
                    new DictionaryReadAccess(this, getIteratorKey(),
                        getElementKey(), "java.util.Iterator",
                        false)
                };
            }
            else
            {
                return null;
            }
        }
        else
        {
            return EMPTY_ACCESS_LIST;
        }
    }

}
