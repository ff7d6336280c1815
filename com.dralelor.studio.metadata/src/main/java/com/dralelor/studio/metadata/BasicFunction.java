/*
 * A function with an optional return type and an ordered parameter list; it also serves as the
 * name scope for those parameters. Parameters are appended through addParameter or
 * addDeclaredMember. lookup, getDeclaredMembers and getDisplayName read them back in declaration
 * order.
 */
package com.dralelor.studio.metadata;

public class BasicFunction extends BasicNamedObject
    implements IFunction, INameScope
{
    private ITypeReference returnTypeRef;
    /**
     * Null until the first parameter is added or getDeclaredParameters is called; never null after
     * that.
     */
    private IVariable[] declaredParameters;
    
    public BasicFunction(String name, String description, ITypeReference returnTypeRef, 
            INameScope definingScope)
    {
        super(name, description, definingScope);
        this.returnTypeRef = returnTypeRef;
    }
    
    @Override
    public INamedType getDeclaredReturnType()
    {
        // Resolved on every call; a null reference means no declared return type.
        if (returnTypeRef != null)
            return returnTypeRef.resolve();
        return null;
    }
    
    @Override
    public IVariable[] getDeclaredParameters()
    {
        if (declaredParameters == null)
            declaredParameters = new IVariable[0];
        return declaredParameters;
    }
    
    public IVariable findParameter(String name)
    {
        INamedObject[] mos = BasicMetadataProvider.findByName(name, getDeclaredParameters());
        // When several parameters share a name, only the first match is returned.
        return mos == null? null : (IVariable) mos[0];
    }
    
    @Override
    public INamedObject[] lookup(String name)
    {
        IVariable mo = findParameter(name);
        // Only this function's parameters are searched.
        if (mo == null)
            return null;
        else
            return new INamedObject[] { mo };
    }
    
    public void addParameter(BasicFunctionParameter parameter)
    {
        // Each add copies into a new array one element longer, keeping order. The old array is
        // never mutated, so arrays handed out earlier keep their contents.
        int cnt = this.declaredParameters == null? 0 : this.declaredParameters.length;
        IVariable[] newArray = new IVariable[cnt + 1];
        for (int i = 0; i < cnt; ++i)
        {
            newArray[i] = this.declaredParameters[i];
        }
        newArray[cnt]= parameter;
        this.declaredParameters = newArray;
    }
    
    public BasicFunctionParameter addParameter(String aName, String description, ITypeReference aTypeRef)
    {
        // The parameter is added here, so callers must not add it again.
        BasicFunctionParameter par = new BasicFunctionParameter(this, aName, aTypeRef, description);
        addParameter(par);
        return par;
    }

    // BasicNamedObject implementation
    @Override
    public String getDisplayName()
    {
        StringBuffer params = new StringBuffer();
        IVariable[] pars = getDeclaredParameters();
        for (int i = 0, len = pars.length; i < len; ++i)
        {
            if (i > 0)
                params.append(", ");
            params.append(pars[i].getDisplayName());
        }
        INamedType rt = this.returnTypeRef == null? null : this.returnTypeRef.resolve();
        if (rt != null)
        {
            // For example, name max with parameters displayed as a and b and return type Number
            // gives "max(a, b) : Number".
            return super.getDisplayName() + "(" + params + ")" + " : " + rt.getDisplayName();
        }
        else
        {
            return super.getDisplayName() + "(" + params + ")";
        }
    }

    // INameScope implementation
    @Override
    public boolean isGlobalScope()
    {
        return false;
    }

    @Override
    public INamedObject[] getDeclaredMembers()
    {
        return getDeclaredParameters();
    }

    @Override
    public INameScope getParentScope()
    {
        // The defining scope is reported as the enclosing scope.
        return getDefiningScope();
    }

    // INameScope implementation
    @Override
    public void addDeclaredMember(INamedObject member)
    {
        // Anything other than a BasicFunctionParameter is ignored.
        if (member instanceof BasicFunctionParameter)
        {
            addParameter((BasicFunctionParameter) member);
        }
    }

}
