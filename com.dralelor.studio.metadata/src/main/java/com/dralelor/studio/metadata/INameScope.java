package com.dralelor.studio.metadata;

/**
 * Interface for a scoping object. For example, a class acts as a scoping
 * object since the fields and methods in its body are lookup-able from
 * within the class.
 */
public interface INameScope
    extends Comparable
{
    /**
     * Returns true if this is the scope of a global object.
     * @return true if this is the global scope
     */
    public boolean isGlobalScope();

    /**
     * Returns all members declared in scope.
     * @return all declared members in scope
     */
    public INamedObject [] getDeclaredMembers();

    /**
     * Returns the parent scope for this scoping object.
     * @return parent scope
     */
    public INameScope getParentScope();

    /**
     * Lookup an object by name. Returns null if no results are found.
     * @param name - name of looked-up object
     * @return object in scope which matched the supplied name
     */
    public INamedObject [] lookup( String name );

    /**
     * Adds a new member declaration to this scope. Note that this operation
     * isn't valid on all scopes, since some represent immutable types in the
     * scripting language.
     * @param member - member to add
     */
    public void addDeclaredMember( INamedObject member );
}
