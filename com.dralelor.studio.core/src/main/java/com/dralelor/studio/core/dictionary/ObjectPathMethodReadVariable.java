/*
 * Models a value reached by a method call on a context variable. Its name comes from the method
 * access string and its type from a registered type hint, or else from the method's expected type.
 * It reports no properties of its own.
 */
package com.dralelor.studio.core.dictionary;

import org.eclipse.jdt.core.JavaModelException;

/**
 * An object path variable that is read through a method access.
 */
public class ObjectPathMethodReadVariable extends ObjectPathVariable
{

    /**
     * Only the two-argument constructor sets this; the DictionaryAccess constructor leaves it
     * null.
     */
    private DictionaryMethodAccess methodAccess;
    
    /**
     * @param contextAccess
     * @param methodAccess
     */
    public ObjectPathMethodReadVariable( ObjectPathVariable contextAccess, DictionaryMethodAccess methodAccess )
    {
        super( contextAccess );
        this.methodAccess = methodAccess;
    }


    /**
     * @param access
     */
    public ObjectPathMethodReadVariable( DictionaryAccess access )
    {
        super( access );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.dictionary.ObjectPathVariable#getSingleObjectPathName()
     */
    @Override
    public String getSingleObjectPathName()
    {
    	 
    	// Only the text after the last colon is kept, so "a:b:getX" gives "getX". A colon at index
    	// 0 fails the check, so ":getX" is returned whole.
    	int cIndex = methodAccess.getMethodAccessString().lastIndexOf(":");
    	
    	if ( cIndex > 0 )
    		return methodAccess.getMethodAccessString().substring( cIndex + 1 );
    	else
    		return methodAccess.getMethodAccessString();
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.dictionary.ObjectPathVariable#getTypeName()
     */
    @Override
    public String getTypeName()
                    throws JavaModelException
    {
    	
    	// A type hint registered through the access takes precedence over the method's expected
    	// type.
    	String	typeHint = this.getAccess().getTypeHint( this );
    	
    	if (typeHint != null )
    		return typeHint;
    	else
    		return methodAccess.getExpectedType();
    }


    @Override
    protected ObjectPathVariable[] calculateProperties()
                    throws JavaModelException
    {
        return null;
    }
    
    public DictionaryMethodAccess getDictionaryMethodAccess() {
    	return methodAccess;
    }

}
