/*
 * A class field that registers itself with its owning BasicClassType during construction and shows
 * its owner in its display name. It is an instance member by default and is neither synthetic nor
 * deprecated until set.
 */
package com.dralelor.studio.metadata;

public class BasicField extends BasicVariable implements IField
{
    private boolean instanceMember = true;
    private boolean synthetic;
    private boolean deprecated;
    
    public BasicField(BasicClassType definingType, String name, String description, ITypeReference typeRef)
    {
        super(definingType, name, typeRef, description);
        // Because the field registers itself here, callers must not add it to the class again, or
        // it will be listed twice.
        definingType.addField(this);
    }

    @Override
    public INamedType getDefiningType()
    {
        // The cast holds because the defining scope is the BasicClassType passed to the
        // constructor.
        return (INamedType) getDefiningScope();
    }
    
    @Override
    public boolean isInstanceMember()
    {
        return this.instanceMember;
    }
    
    public void setInstanceMember(boolean isInst)
    {
        this.instanceMember = isInst;
    }

    @Override
    public String toString() 
    {
        return "Field " + getDisplayName();
    }
    
    @Override
    public String getDisplayName()
    {
        String s = super.getDisplayName();
        
        INameScope scope = getDefiningScope();
        if (scope instanceof INamedObject)
        {
            s += " - " + ((INamedObject)scope).getDisplayName();
        }
        
        return s;
    }
    
    @Override
    public boolean isSynthetic()
    {
        return this.synthetic;
    }
    
    public void setSynthetic(boolean isSyntetic)
    {
        this.synthetic = isSyntetic;
    }

    @Override
    public boolean isDeprecated()
    {
        return this.deprecated;
    }

    public void setDeprecated(boolean deprecated)
    {
        this.deprecated = deprecated;
    }
}
