/*
 * Wraps a DPipelet description as a Studio element whose children are CartridgePipeletProperty
 * elements built from the pipelet's properties. The class name is stored as a slash-separated base
 * file name, and the matching JDT type is looked up lazily and cached until that name changes.
 * Property queries filter the children by group strings or status bits. Property creation and ID
 * adjustment keep the DPipelet's property list and the child elements in step, inside
 * element-change brackets. Status bits combine the error-connector flag and a "required"
 * transaction mode, and the setters for these fire change events that carry the previous value.
 */
package com.dralelor.studio.core.pipelet;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletProperty;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveDescribableBaseElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.IReferencesJavaElement;
import com.dralelor.studio.core.pipelet.java.PipeletJavaModelListener;
import com.dralelor.studio.util.BeehiveCompilationUnit;
import com.dralelor.studio.util.JavaCompilationUnitCache;
import com.dralelor.studio.util.JavaTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * This class is the entry point into the Studio Core representation of a {@link DPipelet}.
 */
public class CartridgePipelet extends BeehiveDescribableBaseElement implements IReferencesJavaElement
{
    /**
     * Name given to the fallback description when no class name can be used.
     */
    private static final String PIPELET_NO_NAME = "[unnamed]"; //$NON-NLS-1$

    /** The default id if none where provided */
    public static final String DESCRIBABLE_DEFAULT_ID = "Pipelet"; //$NON-NLS-1$

    /**
     * the event id for java source change
     */
    public static final String EVENT_ID_JAVA_SOURCE = "java_source"; //$NON-NLS-1$

    public static final String DEPRECATED_EXTENSION = "deprecated"; //$NON-NLS-1$
    
    public static final String INTERNAL_EXTENSION = "internal"; //$NON-NLS-1$

    /**
     * the event id for error connector change
     */
    public static final String EVENT_ID_ERROR_CONNECTOR = "errorConnector"; //$NON-NLS-1$

    /**
     * event id for the transaction required id
     */
    public static final String EVENT_ID_TRANSACTION_REQUIRED = "transactionRequired"; //$NON-NLS-1$

    /**
     * Distinct bits, so both flags can be set at once, for example 0x03 for an error-connector
     * pipelet that requires a transaction.
     */
    public static final int FLAG_ERROR_CONNECTOR = 0x01;

    public static final int FLAG_TRANSACTION_REQUIRED = 0x02;

    /**
     * The only two modes setTransactionRequired writes; any mode other than "required", including
     * none, reads as not required.
     */
    private static final String TRANSACTION_MODE_SUPPORTED = "supported"; //$NON-NLS-1$

    private static final String TRANSACTION_MODE_REQUIRED = "required"; //$NON-NLS-1$

    public static final String TRANSACTIONAL = "Transactional"; //$NON-NLS-1$

    /** the corresponding Java element */
    private IType javaType = null;

    public static final String[] PROPERTY_TYPE_CONFIG_STRINGS = new String[] { "config" }; //$NON-NLS-1$

    /**
     * Group strings compared exactly against each property's group; "dictionary-inout" belongs to
     * both this full list and the in-list.
     */
    public static final String[] PROPERTY_TYPE_DICTIONARY_STRINGS = new String[] { "dictionary-in", //$NON-NLS-1$
            "dictionary-inout", "dictionary-out" }; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String[] PROPERTY_TYPE_DICTIONARY_IN_STRINGS = new String[] { "dictionary-in", //$NON-NLS-1$
            "dictionary-inout" }; //$NON-NLS-1$

    public static final String[] PROPERTY_TYPE_DICTIONARY_OUT_STRINGS = new String[] { "dictionary-out" }; //$NON-NLS-1$

    public static final String[] PROPERTY_TYPE_SESSION_STRINGS = new String[] { "session-in", "session-inout", //$NON-NLS-1$ //$NON-NLS-2$
            "session-out" }; //$NON-NLS-1$

    /**
     * a cache holding compile units which truly reflect the content of the java compile unit being edited
     */
    private JavaCompilationUnitCache compilationUnitCache = null;

    @Override
    public void setParent(BeehiveElement newParent)
    {
        // Checked only when the JVM runs with assertions enabled.
        assert (newParent instanceof CartridgePipeletRegistry);
        super.setParent(newParent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveBaseElement#loadChildren()
     */
    @Override
    protected void loadChildren() throws CoreException
    {
        // Creates one property child for each property of the pipelet description.
        handleLoadChildren(CartridgePipeletProperty.class, getDPipelet().getProperties());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveDescribableBaseElement#getDescriptionClass()
     */
    @Override
    protected Class getDescriptionClass()
    {
        return DPipeletDesc.class;
    }

    /**
     * Turns a base file name such as "com/x/MyPipelet" into "com.x.MyPipelet", and returns the
     * "????" placeholder when no base file name is set.
     */
    public String getClassName()
    {
        String className = getBaseFileName();
        if (className == null)
        {
            return "????"; //$NON-NLS-1$
        }
        return className.replace('/', '.');
    }

    /**
     * A null name is ignored; otherwise the base file name is updated (which drops the cached
     * type) and, when a description exists, its pipelet class is updated as well.
     */
    public void setClassName(String newClassName)
    {
        if (newClassName != null)
        {
            setBaseFileName(newClassName.replace('.', '/'));

            if (getDPipelet() != null)
            {
                getDPipelet().setPipeletClass(newClassName);
            }
        }
    }

    @Override
    public void setBaseFileName(String baseFileName)
    {
        super.setBaseFileName(baseFileName);
        // Clearing the cached type makes getJavaElement look it up again under the new name.
        this.javaType = null;
    }

    /**
     * Example: "com.x.MyPipelet" becomes "com/x/MyPipelet", the inverse of getClassName.
     */
    public static String getBaseFileNameForClassName(String className)
    {
        return className.replace('.', '/');
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveDescribableBaseElement#createDObjectForError()
     */
    @Override
    protected DObject createDObjectForError()
    {
        // Builds a minimal description with the default id; for "com.x.MyPipelet" the name becomes
        // "MyPipelet" and the class stays fully qualified.
        DPipelet dPipelet = new DPipelet();
        dPipelet.setId(DESCRIBABLE_DEFAULT_ID);

        if (getClassName() != null)
        {
            dPipelet.setPipeletName(Signature.getSimpleName(getClassName()));
            dPipelet.setPipeletClass(getClassName());
        }
        else
        {
            dPipelet.setPipeletName(PIPELET_NO_NAME);
            dPipelet.setPipeletClass(""); //$NON-NLS-1$
        }
        return dPipelet;
    }

    public String getPipeletName()
    {
        return getDPipelet().getPipeletName();
    }

    public DPipelet getDPipelet()
    {
        return (DPipelet) getDescribable();
    }

    public BeehiveElement[] getConfigProperties()
    {
        return getPipeletProperties(CartridgePipelet.PROPERTY_TYPE_CONFIG_STRINGS);
    }

    public BeehiveElement[] getDictionaryProperties()
    {
        return getPipeletProperties(CartridgePipelet.PROPERTY_TYPE_DICTIONARY_STRINGS);
    }

    public BeehiveElement[] getDictionaryInProperties()
    {
        return getPipeletProperties(CartridgePipelet.PROPERTY_TYPE_DICTIONARY_IN_STRINGS);
    }

    public BeehiveElement[] getDictionaryOutProperties()
    {
        return getPipeletProperties(CartridgePipelet.PROPERTY_TYPE_DICTIONARY_OUT_STRINGS);
    }

    public BeehiveElement[] getSessionProperties()
    {
        return getPipeletProperties(CartridgePipelet.PROPERTY_TYPE_SESSION_STRINGS);
    }

    /**
     * Keeps properties whose status shares at least one bit with the mask, in child order; a mask
     * of 0x03 matches a property that has either bit.
     */
    public BeehiveElement[] getPipeletProperties(int propertyTypes)
    {
        List result = new ArrayList();

        BeehiveElement[] pipeletProperties = getPipeletProperties();
        for (int i = 0; i < pipeletProperties.length; i++)
        {
            CartridgePipeletProperty pipeletProperty = (CartridgePipeletProperty) pipeletProperties[i];
            if ((pipeletProperty.getPropertyStatus() & propertyTypes) != 0)
            {
                result.add(pipeletProperty);
            }
        }
        return (BeehiveElement[]) result.toArray(new BeehiveElement[0]);
    }

    /**
     * A null groups array selects every property. The result is gathered in a HashSet, so its
     * order need not follow the child order.
     */
    public BeehiveElement[] getPipeletProperties(String[] groups)
    {
        BeehiveElement[] pipeletProperties = getPipeletProperties();
        Set result = new HashSet();
        for (int i = 0; i < pipeletProperties.length; i++)
        {
            CartridgePipeletProperty pipeletProperty = (CartridgePipeletProperty) pipeletProperties[i];
            boolean add = false;
            if (groups != null)
            {
                for (int j = 0; j < groups.length; j++)
                {
                    if (groups[j].equals(pipeletProperty.getDProperty().getGroup()))
                    {
                        add = true;
                        break;
                    }
                }
            }
            else
            {
                add = true;
            }
            if (add)
            {
                result.add(pipeletProperty);
            }
        }
        return (BeehiveElement[]) result.toArray(new BeehiveElement[0]);
    }

    public BeehiveElement[] getPipeletProperties()
    {
        return getTypedChildren(CartridgePipeletProperty.class);
    }

    /**
     * Returns true only when the flag actually changes; the event carries the old value, which is
     * the negation of the new one.
     */
    public boolean setErrorConnector(boolean newIsErrorConnector)
    {
        if (newIsErrorConnector != getDPipelet().isErrorConnector())
        {
            getDPipelet().setErrorConnector(newIsErrorConnector);
            fireElementChangeEvent(EVENT_ID_ERROR_CONNECTOR, new Boolean(!newIsErrorConnector));
            return true;
        }
        return false;
    }

    /**
     * Compares against the status derived from the transaction mode; for example, mode "supported"
     * with true writes "required" and fires an event with old value false.
     */
    public boolean setTransactionRequired(boolean newIsTransactionRequired)
    {
        if (newIsTransactionRequired != hasPipeletStatus(FLAG_TRANSACTION_REQUIRED))
        {
            getDPipelet().setTransactionMode(
                    newIsTransactionRequired ? TRANSACTION_MODE_REQUIRED : TRANSACTION_MODE_SUPPORTED);
            fireElementChangeEvent(EVENT_ID_TRANSACTION_REQUIRED, new Boolean(!newIsTransactionRequired));
            return true;
        }
        return false;
    }

    public int getPipeletStatus()
    {
        // Bit set built from the pipelet: FLAG_ERROR_CONNECTOR for an error connector,
        // FLAG_TRANSACTION_REQUIRED for transaction mode "required".
        int status = 0;
        // Example: an error connector whose mode is "required" yields 0x01 | 0x02 = 0x03.
        if (getDPipelet().isErrorConnector())
        {
            status |= FLAG_ERROR_CONNECTOR;
        }

        if (getDPipelet().getTransactionMode() != null
                && TRANSACTION_MODE_REQUIRED.equals(getDPipelet().getTransactionMode()))
        {
            status |= FLAG_TRANSACTION_REQUIRED;
        }

        BeehiveElement[] configProperties = getConfigProperties();

        return status;
    }

    public boolean hasPipeletStatus(int flgToCheck)
    {
        if ((getPipeletStatus() & flgToCheck) != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Looks the type up only while none is cached and only if the project is open and its Java
     * project exists. A JavaModelException is logged and null is returned. A type that findType
     * does not find stays uncached, so later calls search again.
     */
    public IType getJavaElement()
    {
        if (this.javaType == null && getClassName() != null)
        {
            try
            {
                IProject project = getProject();
                if ( project != null && project.isOpen() )
                {
                	IJavaProject javaProject = getJavaProject();
                	if ( javaProject != null && javaProject.exists() )
                	{
                		this.javaType = javaProject.findType(getClassName());
                	}
                }
            }
            catch (JavaModelException e)
            {
                BeehivePlugin.log(e);
            }
        }
        return this.javaType;
    }

    public BeehiveCompilationUnit getCompilationUnit() throws BeehiveCoreException, JavaModelException
    {
        return JavaTools.getCompilationUnit(getJavaElement());
    }

    /**
     * Creates a new property within this {@link CartridgePipelet}.
     * 
     * @param property
     * @return The property that was created and added to the {@link CartridgePipelet}.
     * @throws CoreException
     *             If the property could not be created with the given data.
     */
    public CartridgePipeletProperty createPropertyForDigitalObject(DPipeletProperty property) throws CoreException
    {
        try
        {
            // The bracket is closed in the finally block even when adding the property fails.
            BeehiveElementManager.getInstance().startBeehiveElementChange();

            // The ID is made unique against the existing children before the new property joins
            // them.
            adjustPropertyID(property);

            // The description is updated first, then a matching child element is created, so both
            // views hold the new property.
            getDPipelet().addToProperties(property);
            CartridgePipeletProperty serviceProperty = (CartridgePipeletProperty) createChild(
                    CartridgePipeletProperty.class, property);
            return serviceProperty;
        }
        finally
        {
            BeehiveElementManager.getInstance().finishBeehiveElementChange();
        }
    }

    /**
     * Starts from a String-typed property with key "[NEW]" and a provisional ID of group plus
     * "_new", which adjustPropertyID then replaces. When wrap is true, the inherited change
     * bracket encloses the one opened in createPropertyForDigitalObject.
     */
    public CartridgePipeletProperty createProperty(String group, boolean wrap) throws CoreException
    {
        // prepare a plain property
        DPipeletProperty property = new DPipeletProperty();
        property.setGroup(group);
        property.setPropertyClass("java.lang.String"); //$NON-NLS-1$
        property.setId(group + "_new"); //$NON-NLS-1$
        property.setKey("[NEW]"); //$NON-NLS-1$

        try
        {
            if (wrap)
            {
                startBeehiveElementChange();
            }
            return createPropertyForDigitalObject(property);
        }
        finally
        {
            if (wrap)
            {
                finishBeehiveElementChange();
            }
        }
    }

    /**
     * Recomputes the property's ID from its current group and key; the ID is not built from the
     * passed key.
     */
    public void registerAndAdjustNewPropertyKey(CartridgePipeletProperty generalProperty, String newKey)
    {
        adjustPropertyID(generalProperty.getDProperty());
    }

    /**
     * Gives the property a unique id made of its group prefix and key, adding a counter on collisions.
     */
    public void adjustPropertyID(DPipeletProperty pipeletProperty)
    {
        String group = pipeletProperty.getGroup();
        // Only the part before a dash is used as the prefix, and only when the dash is not the
        // first character: "dictionary-inout" gives "dictionary", while "config" stays as it is.
        if (group.indexOf("-") > 0)
        {
            group = group.substring(0, group.indexOf("-")); //$NON-NLS-1$
        }

        String id = ""; //$NON-NLS-1$

        int index = 0;
        boolean onceAgain = true;

        // Tries group_key first, then adds the suffix 1, 2, and so on until no child property has
        // that describable ID; for example, if "dictionary_Basket" is taken the result is
        // "dictionary_Basket1". A property that is already a child is compared with itself as
        // well.
        while (onceAgain)
        {
            id = group + "_" + pipeletProperty.getKey(); //$NON-NLS-1$

            if (index > 0)
            {
                id += index;
            }

            onceAgain = false;
            for (BeehiveElement element : getPipeletProperties())
            {
                if (id.equals(((CartridgePipeletProperty) element).getDescribableID()))
                {
                    onceAgain = true;
                    break;
                }
            }

            index += 1;
        }

        renameDDescribableObjectID(pipeletProperty, id);
    }

    /**
     * Removes the property from the description first and then drops the matching child element.
     */
    public void removeProperty(CartridgePipeletProperty cartridgePipeletProperty)
    {
        getDPipelet().removeFromProperties(cartridgePipeletProperty.getDProperty());
        removeChild(cartridgePipeletProperty);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveDescribableBaseElement#createUnifiedName()
     */
    @Override
    public String createUnifiedName()
    {
        // Falls back from pipelet name to pipelet class, then to the class name, and finally to
        // "[NEW]".
        String name = getDPipelet().getPipeletName();
        if (name == null)
        {
            name = getDPipelet().getPipeletClass();
            if (name == null)
            {
                name = getClassName();
                if (name == null)
                {
                    name = "[NEW]"; //$NON-NLS-1$
                }
            }
        }
        return name;
    }

    /**
     * Synchronized so that concurrent callers share one lazily created cache; after
     * expireJavaCompilationUnitCache clears it, the next call builds a fresh cache.
     */
    public synchronized JavaCompilationUnitCache getJavaCompilationUnitCache()
    {
        if (this.compilationUnitCache == null)
        {
            this.compilationUnitCache = new JavaCompilationUnitCache(true, true);
        }
        return this.compilationUnitCache;
    }

    public void expireJavaCompilationUnitCache()
    {
        this.compilationUnitCache = null;
    }

    public CartridgePipeletRegistry getPipeletRegistry()
    {
        return (CartridgePipeletRegistry) getParent();
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.IReferencesJavaElement#getReferencedJavaElement()
     */
    @Override
    public IJavaElement getReferencedJavaElement()
    {
        return getJavaElement();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveDocumentBaseElement#delete()
     */
    @Override
    public boolean delete()
    {
        try
        {
            // Java model listening is switched off through a static switch while deleting, and
            // switched back on in the finally block even if deletion throws.
            PipeletJavaModelListener.setIsListenforJavaModel(false);

            return super.delete();
        }
        finally
        {
            PipeletJavaModelListener.setIsListenforJavaModel(true);
        }
    }
    
    @Override
    public boolean isReadOnly()
    {
    	// Without a Beehive project the element is always read-only; otherwise the answer follows
    	// whether the cartridge descriptor is linked.
    	if (hasBeehiveProject())
        {
        	return getCartridge().getDescriptor().isLinked();
        }
    	else
    	{
    		return true;
    	}
    }
}
