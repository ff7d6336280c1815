package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.common.BeehiveStatus;
import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * A read access to the dictionary.
 */
public class DictionaryReadAccess extends DictionaryAccess
{

    /**
     * Creates a dictionary read access from a given one.
     * 
     * @param access
     */
    public DictionaryReadAccess( DictionaryAccess access )
    {
        super( access );
    }


    /**
     * Creates a read access with a given specification.
     * 
     * @param owner
     * @param key
     * @param methodAccessString
     * @param expectedType
     * @param isOptional
     */
    public DictionaryReadAccess( BeehiveElement owner, String key, String methodAccessString, String expectedType,
                                 boolean isOptional )
    {
        super( owner, key, methodAccessString, expectedType, isOptional );
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dralelor.studio.core.dictionary.DictionaryAccess#createObjectPathVariable()
     */
    @Override
    protected ObjectPathVariable createObjectPathVariable()
    {
        // Read accesses get read-side object path variables.
        return new ObjectPathReadAccessVariable( this );
    }


    @Override
    public DictionaryAccess toCopy()
    {
        // The copy's class is always DictionaryReadAccess, whatever the class of this access.
        return new DictionaryReadAccess( this );
    }

    /**
     * Inner class, so getReadAccess always returns the access that created the result. It holds a
     * matched write access or a status.
     */
    public class ResolveResult
    {
        private IStatus                status      = null;
        private DictionaryWriteAccess  writeAccess = null;


        ResolveResult( IStatus status )
        {
            super();

            this.status = status;
        }


        ResolveResult( DictionaryWriteAccess writeAccess )
        {
            super();

            this.writeAccess = writeAccess;
        }


        void addStatus( IStatus status )
        {
            // The first status is kept as is, and passing null clears any status collected so far.
            if (this.status == null || status == null) {
                this.status = status;
            }
            else {
                if (this.status instanceof MultiStatus) {
                    ((MultiStatus) this.status).add( status );
                }
                else {
                    // A second status wraps both into a MultiStatus; later ones are appended to
                    // it. Adding three errors gives one MultiStatus with three children.
                    MultiStatus multiStatus = new MultiStatus( "com.dralelor.studio.core", 0, "", null );
                    multiStatus.add( this.status );
                    multiStatus.add( status );

                    this.status = multiStatus;
                }
            }
        }


        public IStatus getStatus()
        {
            // No status is reported as OK.
            return status != null
                ? status
                : Status.OK_STATUS;
        }


        public DictionaryReadAccess getReadAccess()
        {
            return DictionaryReadAccess.this;
        }


        public DictionaryWriteAccess getWriteAccess()
        {
            return writeAccess;
        }
    }

    /**
     * Looks up the write access with the same key as this read access in the given set.
     * 
     * @param writeAccessSet The DictionaryAccessSet which contains the write accesses, may be
     *            null.
     * @return The ResolveResult which contains the matching DictionaryWriteAccess or an error
     *         status if none was found. Never null.
     * @throws CoreException
     */
    public ResolveResult resolve( DictionaryAccessSet writeAccessSet )
                    throws CoreException
    {
        ResolveResult result = null;
        
        if (writeAccessSet != null) {

            // The match is by key only; method access and type are not compared.
            DictionaryWriteAccess match = writeAccessSet.getWriteAccess( getKey() );
            if (match != null) {
    
                result = new ResolveResult( match  );
                
                // The return values are discarded. These calls are made only for what
                // getObjectPathVariable does on each side.
                getObjectPathVariable();
                match.getObjectPathVariable();
    
            }

        }
        
        // A null set and a missing key both end here, so the result is never null.
        if (result == null) {
            
            result = new ResolveResult( new BeehiveStatus( IStatus.ERROR, "com.dralelor.studio.core", 0,
                                                           "Cannot resolve any matching write access.", null ) );
        }

        return result;
    }
}
