/*
 * Wraps an IPipelineRefOwner as the value a start node reference property holds. It adapts to the
 * property source of the referenced start node, labelled with the ref. Equality and the string
 * form check the dynamic ref first, then the static pipeline ref.
 */
package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.DelegatingPropertySourceAdapter;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.pipeline.node.IPipelineRefOwner;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;

public class PipelineStartNodePropertyDescriptorValue implements IAdaptable
{
    /**
     * May be null; equals, hashCode and toString handle that case, but getAdapter does not check
     * it.
     */
    IPipelineRefOwner refOwner = null;

    public PipelineStartNodePropertyDescriptorValue(IPipelineRefOwner refOwner)
    {
        super();
        this.refOwner = refOwner;
    }

    public IPipelineRefOwner getRefOwner()
    {
        return refOwner;
    }

    @Override
    public Object getAdapter(Class adapter)
    {
        // Only IPropertySource is supported, and only while the ref resolves to a start node;
        // otherwise null is returned.
        if (IPropertySource.class == adapter)
        {
            CartridgePipelineStartNode startNode = refOwner.getReferencedStartNode();
            if (startNode != null)
            {
                return new DelegatingPropertySourceAdapter(AdapterTool.getPropertySourceAdapter(startNode),
                        refOwner.getPipelineRef(), true);
            }
        }
        return null;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        else if (this == obj)
        {
            return true;
        }
        else if (this.getClass() == obj.getClass())
        {
            final PipelineStartNodePropertyDescriptorValue other = (PipelineStartNodePropertyDescriptorValue) obj;
            if (this.getRefOwner() == null)
            {
                if (other.getRefOwner() == null)
                {
                    return true;
                }

                return false;
            }

            // The dynamic ref decides first and the static ref second. When this side has neither,
            // the other side must have neither too. Example: this has dynamic "X" and other has
            // only static "X", so "X".equals(null) gives false.
            if (this.getRefOwner().getDynamicPipelineRef() != null)
            {
                return this.getRefOwner().getDynamicPipelineRef()
                        .equals(other.getRefOwner().getDynamicPipelineRef());
            }
            else if (this.getRefOwner().getPipelineRef() != null)
            {
                return this.getRefOwner().getPipelineRef().equals(other.getRefOwner().getPipelineRef());
            }
            else
            {
                if (other.getRefOwner().getDynamicPipelineRef() != null)
                {
                    return false;
                }
                else if (other.getRefOwner().getPipelineRef() != null)
                {
                    return false;
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        if (this.getRefOwner() == null)
        {
            return super.hashCode();
        }
        // The hash is the owner's identifying name times 13; a null owner falls back to the
        // identity hash.
        return 13 * this.getRefOwner().getIdentifyingName().hashCode();
    }

    @Override
    public String toString()
    {
        if (this.getRefOwner() != null)
        {
            if (this.getRefOwner().getDynamicPipelineRef() != null)
            {
                // A dynamic ref is shown as "dynamic: " plus the ref, a static ref as it stands,
                // and no ref or no owner as "".
                return new StringBuilder("dynamic: ").append(this.getRefOwner().getDynamicPipelineRef()).toString();
            }
            else if (this.getRefOwner().getPipelineRef() != null)
            {
                return this.getRefOwner().getPipelineRef();
            }
        }

        return "";
    }
}
