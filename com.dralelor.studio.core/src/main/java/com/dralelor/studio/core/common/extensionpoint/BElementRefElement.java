package com.dralelor.studio.core.common.extensionpoint;

import com.dralelor.studio.core.common.BeehiveCoreException;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Represents a element extension point element with a refer to a {@link BElement}.
 * 
 */
public class BElementRefElement extends ClassElement
{
    /**
     * The resolved referenced beehiveElement element.
     */
    private BElement bElement;

    /**
     * Creates a new element reference.
     * 
     * @param configElement The configuration element.
     * @param bElement The element the new class element extension point reference should be attached to.
     * @throws CoreException If there is an error.
     */
    public BElementRefElement( IConfigurationElement configElement, BElement bElement )
        throws CoreException
    {
        super( configElement );

        // A null element is rejected right after assignment, so a constructed instance always has
        // its BElement.
        this.bElement= bElement;

        if ( getBElement() == null )
        {
            throw newMissingReferencedElementException();
        }

    }


    /**
     * Creates a new MissingReferencedElement
     * @return A new exception.
     */
    protected BeehiveCoreException newMissingReferencedElementException()
    {
        // The message names the config element, its declaring namespace and the extension point
        // ID, so the faulty plugin.xml entry can be located.
        return new BeehiveCoreException(MessageFormat.format("Missing referenced element for config element \"{0}\" declared in plugin {1} (extension point {2})!", new Object[]{getConfigElement().getName(), getConfigElement().getDeclaringExtension().getNamespace(), getConfigElement().getDeclaringExtension().getExtensionPointUniqueIdentifier()} ));
    }

    /**
     * Returns the element.
     * 
     * @return The element.
     */
    public BElement getBElement()
    {
        return bElement;
    }
}
