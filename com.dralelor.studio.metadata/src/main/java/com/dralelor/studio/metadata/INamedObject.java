package com.dralelor.studio.metadata;

/**
 * The super-interface of all named objects in the metadata tree.
 */
public interface INamedObject
    extends Comparable
{
    /**
     * Returns the unique name of the object. The name is used to differentiate
     * two objects in the same scope.
     * @return internal name of the object
     */
    public String getName();

    /**
     * Returns the display name for the object. This name is shown in
     * outlining and popup completion windows.
     * @return display name of object
     */
    public String getDisplayName();

    /**
     * Returns optional human-readable description string of object.
     * @return description of object
     */
    public String getDescription();

    /**
     * Returns the definition scope for the object.
     * @return definition namespace scope
     */
    public INameScope getDefiningScope();

    /**
     * Properties are looked up by exact key. compareTo from Comparable decides which objects the
     * global member index treats as duplicates.
     */
    public Object getProperty( String key );
    public void setProperty( String key, Object value );
    public IMetadataProvider getMetadataProvider();
    public int getDeclarationOffset();
}
