package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.core.common.BeehiveElement;

import java.util.Collections;
import java.util.Iterator;
import java.util.Stack;

import org.eclipse.jdt.core.IJavaProject;

/**
 * This is a simple set for DictionaryAccesses. DictionaryAccesses are organized in one set for
 * write and one for read access. A set can contain only one access for one key and for write or
 * read access.
 */
public class DictionaryAccessSet
{
    /**
     * Shared read-only set built by the no-argument constructor; adding any access to it throws
     * IllegalStateException.
     */
    public static DictionaryAccessSet EMPTY_SET = new DictionaryAccessSet();


    /** add method for State and AccessSets using parallel view to handle the DictionaryAccesses. */
    public final static int MERGE_MODE_PARALLEL = 1;

    /** add method for State and AccessSets using serial view to handle the DictionaryAccesses. */
    public final static int MERGE_MODE_SERIELL = 2;


    /**
     * Reads and writes are held in separate lists, and each key lookup goes to one list only.
     */
    private DictionaryAccessList readAccesses = new DictionaryAccessList();
    private DictionaryAccessList writeAccesses = new DictionaryAccessList();

    private IJavaProject javaProject = null;
    private DictionaryTypeHintMap typeHintMap = null;


    /**
     * Root set for sets made by newSet. Project, type hints and the loop stack always live on the
     * root, which is the set whose baseSet is null.
     */
    private DictionaryAccessSet baseSet = null;
    private boolean readOnly = false;

    /**
     * Created on the first pushLoop and reset to null once popped empty, so null means no loop is
     * active.
     */
    private Stack loopAccesses = null;


    /**
     * Used only for EMPTY_SET: it has no project and rejects every add.
     */
    private DictionaryAccessSet()
    {
        super();

        this.readOnly = true;
    }


    public static DictionaryAccessSet createAccessSet( IJavaProject javaProject )
    {
        return new DictionaryAccessSet( javaProject );
    }


    private DictionaryAccessSet( IJavaProject javaProject )
    {
        super();

        this.javaProject = javaProject;
    }


    /**
     * A derived set keeps javaProject null and reads it, type hints and loops from baseSet.
     */
    private DictionaryAccessSet( DictionaryAccessSet baseSet )
    {
        super();

        this.baseSet = baseSet;
    }


    /**
     * Returns an empty set sharing this set's root. Passing this.baseSet rather than this keeps
     * every derived set one step from the root, however often newSet is chained.
     */
    public DictionaryAccessSet newSet()
    {
        if (baseSet == null) {
            return new DictionaryAccessSet( this );
        }
        else {
            return new DictionaryAccessSet( this.baseSet );
        }
    }


    /**
     * A null initialSet gives an empty set, since add ignores null.
     */
    public DictionaryAccessSet newSet( DictionaryAccessSet initialSet )
    {
        DictionaryAccessSet set = newSet();
        set.add( initialSet, MERGE_MODE_SERIELL );

        return set;
    }


    /**
     * A new set on the same root holding this set's accesses, merged serially.
     */
    public DictionaryAccessSet toCopy()
    {
        return newSet( this );
    }


    /**
     * Adds all DictionaryAccess of the given set using the given state.
     * 
     * @param otherSet The set that should be added to this set.
     * @param mode The mode for adding the set. Can be either MERGE_MODE_PARALLEL or
     *            MERGE_MODE_SERIELL.
     */
    public void add( DictionaryAccessSet otherSet, final int mode )
    {
        // A null set adds nothing. The mode is passed unchanged to both lists.
        if (otherSet != null) {

            this.readAccesses.add( otherSet.readAccesses, mode );
            this.writeAccesses.add( otherSet.writeAccesses, mode );
        }
    }


    /**
     * Anything that is not a DictionaryReadAccess is cast to a write access, so another
     * DictionaryAccess subclass throws ClassCastException. Null reaches addWriteAccess, which
     * ignores it unless the set is read-only.
     */
    public void add( DictionaryAccess access )
    {
        if (access instanceof DictionaryReadAccess) {
            addReadAccess( (DictionaryReadAccess) access );
        }
        else {
            addWriteAccess( (DictionaryWriteAccess) access );
        }
    }


    /**
     * Loops are tracked on the root, so pushes from any derived set share one stack. A null access
     * is ignored.
     */
    public void pushLoop( DictionaryAccess loopedAccess )
    {
        if (loopedAccess != null) {
            if (baseSet != null) {
                baseSet.pushLoop( loopedAccess );
            }
            else {
                if (loopAccesses == null) {
                    loopAccesses = new Stack();
                }

                loopAccesses.push( loopedAccess );
            }
        }
    }


    /**
     * Returns null when no loop was pushed.
     */
    public DictionaryAccess popLoopAccess()
    {
        if (baseSet != null) {
            return baseSet.popLoopAccess();
        }
        else {
            if (loopAccesses != null) {
                try {
                    return (DictionaryAccess) loopAccesses.pop();
                }
                finally {
                    // Dropping the emptied stack makes getLoopedAccess return null instead of
                    // peeking an empty Stack, which would throw.
                    if (loopAccesses.isEmpty()) {
                        loopAccesses = null;
                    }
                }
            }

            return null;
        }
    }


    /**
     * Returns the innermost loop access without removing it, or null outside any loop.
     */
    public DictionaryAccess getLoopedAccess()
    {
        if (baseSet != null) {
            return baseSet.getLoopedAccess();
        }
        else {
            if (loopAccesses != null) {
                return (DictionaryAccess) loopAccesses.peek();
            }

            return null;
        }
    }


    public DictionaryAccess[] getReadAccesses()
    {
        return readAccesses.getAccesses();
    }


    public void addReadAccess( DictionaryReadAccess readAccess )
    {
        // The read-only check comes before the null check, so even a null access throws on
        // EMPTY_SET.
        if (readOnly) {
            throw new IllegalStateException( "This set is readonly!" );
        }

        if (readAccess != null) {
            // The access is bound to this set before it is stored.
            readAccess.setAccessSet( this );

            readAccesses.add( readAccess );
        }
    }


    public void removeReadAccess( String key )
    {
        readAccesses.removeAccess( key );
    }


    public void clear()
    {
        readAccesses.clear();
        writeAccesses.clear();
    }


    public DictionaryReadAccess getReadAccess( String key )
    {
        return (DictionaryReadAccess) readAccesses.getAccess( key );
    }


    public DictionaryAccess[] getWriteAccesses()
    {
        return writeAccesses.getAccesses();
    }


    public void addWriteAccess( DictionaryWriteAccess writeAccess )
    {
        if (readOnly) {
            throw new IllegalStateException( "This set is readonly!" );
        }

        if (writeAccess != null) {
            writeAccess.setAccessSet( this );
            writeAccesses.add( writeAccess );
        }
    }


    public void removeWriteAccess( String key )
    {
        writeAccesses.removeAccess( key );
    }


    public DictionaryWriteAccess getWriteAccess( String key )
    {
        return (DictionaryWriteAccess) writeAccesses.getAccess( key );
    }


    /**
     * Always answered by the root.
     */
    public IJavaProject getJavaProject()
    {
        return baseSet != null
            ? baseSet.getJavaProject()
            : javaProject;
    }


    public void setJavaProject( IJavaProject javaProject )
    {
        // Null is ignored, so a project once set cannot be cleared here.
        if (javaProject != null) {
            if (baseSet != null) {
                baseSet.setJavaProject( javaProject );
            }
            else {
                this.javaProject = javaProject;
            }
        }
    }


    /**
     * Hints are stored on the root and the map is created on first use. A null path is ignored; a
     * null hint removes the path's entry.
     */
    public void setTypeHint( String objectPath, String typeHint )
    {
        if (baseSet != null) {
            baseSet.setTypeHint( objectPath, typeHint );
        }
        else {
            if (objectPath != null) {
                if (typeHintMap == null) {
                    typeHintMap = new DictionaryTypeHintMap();
                }

                typeHintMap.setTypeHint( objectPath, typeHint );
            }
        }
    }


    /**
     * Creates a cast write access for the key if a type hint is registered for it.
     * 
     * @param source The owner of the created access.
     * @param key The key to look up the type hint for.
     * @return The cast write access or <code>null</code> if no type hint exists.
     */
    public DictionaryAccess getTypeHintAccess( BeehiveElement source, String key )
    {
        // The created access is optional and bound to this set, but it is not added to it. Returns
        // null when no hint is registered for the key.
        String typeHint = getTypeHint( key );
        if (typeHint != null) {
            DictionaryAccess writeAccess = new DictionaryCastWriteAccess( source, key, typeHint, true );
            writeAccess.setAccessSet( this );

            return writeAccess;
        }

        return null;
    }


    /**
     * Paths are stored and looked up with whitespace stripped.
     */
    public String getTypeHint( String objectPath )
    {
        if (baseSet != null) {
            return baseSet.getTypeHint( objectPath );
        }
        else {
            return typeHintMap != null
                ? typeHintMap.getTypeHint( objectPath )
                : null;
        }
    }


    /**
     * Gives an empty iterator when no hint was ever set.
     */
    public Iterator getRegisteredTypeHintObjectPaths()
    {
        if (baseSet != null) {
            return baseSet.getRegisteredTypeHintObjectPaths();
        }
        else {
            return typeHintMap != null
                ? typeHintMap.getRegisteredObjectPaths()
                : Collections.EMPTY_LIST.iterator();
        }
    }


    /**
     * @return True if the set is empty. False otherwise.
     */
    public boolean isEmpty()
    {
        // Only accesses count; loop state and type hints are ignored.
        if (readAccesses.isEmpty() && writeAccesses.isEmpty()) {
            return true;
        }

        return false;
    }


    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Matches equals: only the two lists count, so sets with equal accesses are equal whatever
        // their root.
        return readAccesses.hashCode() + 17 * writeAccesses.hashCode();
    }


    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals( Object object )
    {

        if (this == object) {
            return true;
        }
        else if (object != null) {
            // An object of another class fails the cast and yields false.
            try {
                DictionaryAccessSet anotherSet = (DictionaryAccessSet) object;

                if (readAccesses.equals( anotherSet.readAccesses ) && writeAccesses.equals( anotherSet.writeAccesses )) {
                    return true;
                }
            }
            catch (ClassCastException e) {
            }
        }

        return false;
    }


    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "R:" + readAccesses.toString() + " W:" + writeAccesses.toString();
    }


    /**
     * Adds each of the given accesses to this set.
     * 
     * @param accesses The accesses to add, may be <code>null</code>.
     */
    public void add( DictionaryAccess[] accesses )
    {
        // A null array is ignored. Each element goes through add(DictionaryAccess), so a null
        // element is skipped unless the set is read-only.
        if (accesses != null) {
            for (int i = 0; i < accesses.length; i++) {
                add( accesses[i] );
            }
        }
    }
}
