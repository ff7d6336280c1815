/*
 * Turns pipelet property declarations into dictionary read and write accesses.
 * computeDictionaryAccesses accepts a registry, a single pipelet or a single property and narrows
 * each to property level. A registry goes through its pipelets, a pipelet through its dictionary
 * properties, and each property is then judged by its status flags. Any other element kind adds
 * nothing to the access set.
 */
package com.dralelor.studio.core.pipelet;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.dictionary.DictionaryAccessSet;
import com.dralelor.studio.core.dictionary.DictionaryReadAccess;
import com.dralelor.studio.core.dictionary.DictionaryWriteAccess;
import com.dralelor.studio.core.dictionary.IDictionaryProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class PipeletDictionaryProvider implements IDictionaryProvider {

    public void computeDictionaryAccesses( BeehiveElement element, DictionaryAccessSet accessSet, IProgressMonitor monitor ) throws CoreException
    {
        if ( element instanceof CartridgePipeletRegistry ) {
            BeehiveElement[] pipelets = ( ( CartridgePipeletRegistry ) element ).getPipelets();

            for ( int i = 0; i < pipelets.length; i++ ) {
                // The monitor is checked before each pipelet, so a cancel throws
                // OperationCanceledException and leaves the access set holding only the pipelets
                // already handled.
                if ( monitor.isCanceled() ) {
                    throw new OperationCanceledException();
                }

                // getPipelets must return only CartridgePipelet instances here, or this cast
                // throws ClassCastException.
                CartridgePipelet pipelet = ( CartridgePipelet ) pipelets[ i ];

                handlePipelet( pipelet, accessSet );
            }
        }
        else if ( element instanceof CartridgePipelet ) {
            handlePipelet( ( CartridgePipelet ) element, accessSet );
        }
        else if ( element instanceof CartridgePipeletProperty ) {
            handlePipeletProperty( ( CartridgePipeletProperty ) element, accessSet );
        }
    }

    protected void handlePipelet( CartridgePipelet pipelet, DictionaryAccessSet accessSet )
    {
        // Only properties from getDictionaryProperties are considered, and each one is still
        // checked for the dictionary flag.
        BeehiveElement[] properties = pipelet.getDictionaryProperties();

        for ( int i = 0; i < properties.length; i++ ) {
            CartridgePipeletProperty currentProperty = ( CartridgePipeletProperty ) properties[ i ];

            handlePipeletProperty( currentProperty, accessSet );
        }
    }

    protected void handlePipeletProperty( CartridgePipeletProperty property, DictionaryAccessSet accessSet )
    {
        // Nothing is added unless FLAG_TYPE_DICTIONARY is set. FLAG_TYPE_IN and FLAG_TYPE_OUT then
        // add a read access and a write access independently, so one property can produce both.
        // The last argument is true when FLAG_REQUIRED (read) or FLAG_GUARANTEED (write) is absent.
        if ( property.hasPropertyStatus( CartridgePipeletProperty.FLAG_TYPE_DICTIONARY ) ) {
            // Example: a property with FLAG_TYPE_DICTIONARY, FLAG_TYPE_IN and FLAG_REQUIRED yields
            // one read access with false as its last argument and no write access. Adding
            // FLAG_TYPE_OUT without FLAG_GUARANTEED also yields a write access with true.
            if ( property.hasPropertyStatus( CartridgePipeletProperty.FLAG_TYPE_IN ) ) {
                accessSet.add( new DictionaryReadAccess( property.getPipelet(), property.getKey(), null, property.getPropertyClass(), !property.hasPropertyStatus( CartridgePipeletProperty.FLAG_REQUIRED ) ) );
            }

            if ( property.hasPropertyStatus( CartridgePipeletProperty.FLAG_TYPE_OUT ) ) {
                accessSet.add( new DictionaryWriteAccess( property.getPipelet(), property.getKey(), null, property.getPropertyClass(), !property.hasPropertyStatus( CartridgePipeletProperty.FLAG_GUARANTEED ) ) );
            }

        }
    }

}
