/*
 * Keeps the names declared inside one statement block and links to the enclosing scope. Members
 * are stored in a list and handed out as an array that is built on first request and cached until
 * the next addition. lookup searches only this block's own members.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.metadata.BasicMetadataProvider;
import com.dralelor.studio.metadata.INameScope;
import com.dralelor.studio.metadata.INamedObject;

import java.util.ArrayList;

/**
 * A {@link BlockScope} represents a scoping construct defined by a statement block.
 *
 */
public class BlockScope implements INameScope
{
    private INameScope parentScope;
    private ArrayList declaredMembers;
    private INamedObject[] declaredMembersArray;
    
    public BlockScope(INameScope parentScope)
    {
        this.parentScope = parentScope;
        declaredMembers = new ArrayList();
    }
    
    public INamedObject[] getDeclaredMembers()
    {
        // The array is rebuilt only after an addition has cleared it, so repeated calls with no
        // new members return the same array instance.
        if (declaredMembersArray == null)
        {
            declaredMembersArray = new INamedObject[declaredMembers.size()];
            declaredMembers.toArray(declaredMembersArray);
        }
        return declaredMembersArray;
    }
    
    public void addDeclaredMember(INamedObject member)
    {
        // Dropping the cached array makes the next getDeclaredMembers call include the new member.
        declaredMembersArray = null;
        declaredMembers.add(member);
    }

    public INameScope getParentScope() 
    {
        return parentScope;
    }

    public boolean isGlobalScope() 
    {
        return false;
    }

    public INamedObject[] lookup(String name) 
    {
        INamedObject[] matches = BasicMetadataProvider.findByName(name, getDeclaredMembers());
        
        if (matches != null)
            return matches;
        
        return null;
    }

	public int compareTo(Object obj) 
	{
		// block scopes have no ordering
		return 0;
	}
}
