package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.core.runtime.IAdaptable;

/**
 *         Used as adapter in file searches
 *         
 *         
 */
public class BeehiveElementPosition implements IAdaptable
{
    /**
     * All four values are fixed at construction and stored as given, with no range check on
     * offset, length or line number.
     */
    private final BeehiveElement element;

    private final int offset;

    private final int length;

    private final int lineNr;

    /**
     * @param element
     *        associated beehiveElement
     * @param offset
     *        association offset
     * @param length
     *        association length
     * @param lineNr
     *        association line number
     */
    public BeehiveElementPosition(BeehiveElement element, int offset,
            int length, int lineNr)
    {
        this.element = element;
        this.offset = offset;
        this.length = length;
        this.lineNr = lineNr;
    }

    /**
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter)
    {
        // Only an exact request for BeehiveElement.class is answered. Subtypes, supertypes and
        // every other adapter type yield null.
        if (adapter == BeehiveElement.class)
        {
            return element;
        }
        return null;
    }

    /**
     * @return associated beehiveElement
     */
    public BeehiveElement getElement()
    {
        return element;
    }

    /**
     * @return association length
     */
    public int getLength()
    {
        return length;
    }

    /**
     * @return association line number
     */
    public int getLineNr()
    {
        return lineNr;
    }

    /**
     * @return association offset
     */
    public int getOffset()
    {
        return offset;
    }
}
