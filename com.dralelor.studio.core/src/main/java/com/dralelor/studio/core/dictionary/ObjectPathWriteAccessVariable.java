package com.dralelor.studio.core.dictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Object path node rooted at a dictionary write access. Its child properties come from the public
 * accessor methods of the declared Java type.
 */
public class ObjectPathWriteAccessVariable extends ObjectPathVariable
{
    /**
     * @param parent
     *            the predecessor
     */
    public ObjectPathWriteAccessVariable(ObjectPathVariable parent)
    {
        super(parent);
    }

    public ObjectPathWriteAccessVariable(DictionaryWriteAccess access)
    {
        super(access);
    }

    @Override
    public String getSingleObjectPathName()
    {
        // For this root node, the path segment is the access key itself rather than a method name.
        return getAccess().getKey();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.dictionary.ObjectPathVariable#getTypeName()
     */
    @Override
    public String getTypeName() throws JavaModelException
    {
        return getAccess().getTypeName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.dictionary.ObjectPathVariable#calculateProperties()
     */
    @Override
    protected ObjectPathVariable[] calculateProperties() throws JavaModelException
    {
        // Each call starts with a fresh, empty visited list, so the whole property set is rebuilt
        // every time.
        return calculateProperties(new ArrayList(), getType());
    }

    /**
     * Returns null for simple values, unresolved or missing types, and types already in the
     * visited list. The list is shared by the whole recursion, so inheritance cycles and
     * interfaces reached twice stop the walk.
     */
    protected ObjectPathVariable[] calculateProperties(List types, IType type) throws JavaModelException
    {
        // check for recursion or primitives
        if (isSimple() || type == null || !type.exists() || types.contains(type))
        {
            return null;
        }

        // so we know which types we've processed and can stop before we recurse infinitely
        types.add(type);

        // return the properties available on this type
        Set properties = new HashSet(3);
        IMethod[] methods = type.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            if (methods[i].isConstructor())
            {
                continue;
            }

            if (Flags.isPublic(methods[i].getFlags()))
            {
                String name = methods[i].getElementName();
                // Accepts names starting with "is" or "get", plus "create...Iterator" (e.g.
                // getName, isEmpty, createLineItemIterator). Rejects the bare names "is" and
                // "get". A name like setName is never a property.
                if ((name.startsWith("is") || name.startsWith("get") || (name.startsWith("create") && name
                        .endsWith("Iterator"))) && !"is".equals(name) && !"get".equals(name)
                        && !Signature.SIG_VOID.equals(methods[i].getReturnType()))
                {
                    properties.add(new ObjectPathMethodVariable(this, methods[i]));
                }
            }
        }

        // look at super types if we are processing an interface
        if (type.isInterface())
        {
            String[] superTypes = type.getSuperInterfaceNames();
            for (int i = 0; i < superTypes.length; i++)
            {
                String typeName = getFullTypeName(type, superTypes[i]);
                if (typeName != null)
                {
                    // When findType cannot locate the name in the project it returns null. The
                    // recursive call then returns null and nothing is added.
                    ObjectPathVariable[] superProperties = calculateProperties(types, type.getJavaProject().findType(typeName));
                    if (superProperties != null)
                    {
                        properties.addAll(Arrays.asList(superProperties));
                    }
                }
            }
        }
        else
        {
            // otherwise look at the class' superclass
            String typeName = getFullTypeName(type, type.getSuperclassName());
            // A type without a superclass name yields null here, which ends the upward walk.
            if (typeName != null)
            {
                ObjectPathVariable[] superProperties = calculateProperties(types, type.getJavaProject().findType(typeName));
                if (superProperties != null)
                {
                    properties.addAll(Arrays.asList(superProperties));
                }
            }
        }

        // return the set as an array
        return (ObjectPathVariable[]) properties.toArray(new ObjectPathVariable[0]);
    }

    /**
     * Performs conversion of a type name from a possible partial type name to a fully qualified type name
     * 
     * @param type
     *            the type in which the element is being resolved
     * @param elementTypeSignature
     *            partial type name
     * @return a fully qualified type name
     * @throws JavaModelException
     */
    private String getFullTypeName(IType type, String elementTypeSignature) throws JavaModelException
    {
        String fullClassName = elementTypeSignature;
        // Binary types already report qualified names, so only source types go through
        // resolveType.
        if (elementTypeSignature != null && !type.isBinary())
        {
            String[][] resolvedReturnType = type.resolveType(elementTypeSignature);
            // resolveType returns package and simple-name pairs. A name resolving to { {"a.b",
            // "Foo"} } becomes "a.b.Foo". No match, or more than one, leaves the name as given.
            if (resolvedReturnType != null && 1 == resolvedReturnType.length)
            {
                fullClassName = resolvedReturnType[0][0] + "." + resolvedReturnType[0][1];
            }
        }
        return fullClassName;
    }

}
