package com.dralelor.studio.metadata;

import java.net.URL;
import java.util.Map;

/**
 * The interface for an object which produces metadata. This starts as a
 * top-level scoping object. The interface contains the ability to declare
 * a metadata specification file, a filename which is resolved
 * against a loaded plugin.
 */
public interface IMetadataProvider
    extends INameScope
{
    /**
     * Sets an optional metadata specification file, which is resolved
     * against a loaded plugin.
     * @param resource - URL for the specification file
     */
    public void setSpecificationFileResource( URL resource );

    /**
     * Adds an optional jar file which can supply metadata for java classes
     * @param javaMetadataFile - URL for the jar file
     */
    public void addMetadataJarFileResource( URL javaMetadataFile );

    /**
     * Returns all declared objects in scope.
     * @return all declared objects in scope
     */
    public INamedObject [] getDeclaredObjects();

    /**
     * Sets the parent scope for this scoping object.
     * @param scope - parent scope
     */
    public void setParentScope( INameScope scope );

    
    /**
     * Raw Map; key and value types are left to each implementation. getDeclaredObjects and the
     * inherited getDeclaredMembers are separate calls, and XmlSpecMetadataProvider loads its file
     * lazily on either one.
     */
    public  Map getTypeAliasMapping();

}
