package com.dralelor.studio.core.common;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Standard BeehiveAdapter. Uses variation of delegation design pattern to convert generic
 * IAdaptable into BeehiveElement.
 *
 *
 */
public class BeehiveAdapter implements IAdaptable
{

    /**
     * constructor
     *
     * @param element the IAdaptable element.
     */
    public BeehiveAdapter(BeehiveElement element)
    {
        super();
        setElement(element);
    }

    /**
     * @return IAdaptable element
     */
    public final BeehiveElement getElement()
    {
        return element;
    }

    /**
     * @param element the childElement to set
     */
    public void setElement(BeehiveElement element)
    {
        this.element = element;
    }

    /**
     * standard IAdpator getAdapter method.
     *
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter)
    {
        // Every adapter request is delegated to the element. A null element throws
        // NullPointerException here.
        return getElement().getAdapter(adapter);
    }

    /**
     * Element that associated to this adapter.
     */
    private BeehiveElement element = null;
}
