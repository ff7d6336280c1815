/*
 * Presents a cartridge's settings as a property sheet and writes edits back to it.
 * getPropertyDescriptorList chooses which rows exist. doGetPropertyValue reads each row's value
 * from the Cartridge by property id. doSetPropertyValue stores an edit on the cartridge and then
 * calls commit, which saves the properties in a background workspace job. That job is held in a
 * field so that a newer edit can cancel a save still pending.
 */
package com.dralelor.studio.cartridge;

import com.dralelor.studio.common.tools.ResourceTools;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehivePropertySourceAdapter;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.BooleanPropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CartridgePropertySourceAdapter extends BeehivePropertySourceAdapter
{
    public static final String PROP_ID_RELEASE_DIR = "releaseDir";
    public static final String PROP_ID_REGISTERED_ON_SERVE = "STATUS_IsRegisteredOnServer";
    public static final String PROP_ID_JAVA_PROJECT = "JavaProject";

    public static final String PROP_ID_READONLY = "readonly";
    public static final String PROP_ID_DISPLAYNAME = "displayname";

    public static final String PROP_ID_CLASSNAME = "classname";

    /**
     * Holds the most recently scheduled save job, or null before the first commit; commit cancels
     * it before replacing it.
     */
    private Job storePropertiesJob = null;


    public CartridgePropertySourceAdapter(BeehiveElement cartridge)
    {
        super(cartridge);
    }


    public Object getEditableValue()
    {
        // Returns null, so no single editable value stands for the cartridge as a whole.
        return null;
    }


    protected List getPropertyDescriptorList()
    {
        List list = new ArrayList();
        Cartridge cartridge = (Cartridge) getElement();

        // A closed cartridge gets no rows at all, not even the default or status ones.
        if (!cartridge.isOpen())
        {
            return list;
        }
        // properties specified by the user
        List keys = cartridge.getCartridgeSpecificPropertyKeys();
        // Each user-defined key becomes a row in the "Specific Properties" category, with the key
        // itself as both id and label.
        for (int i = 0; i < keys.size(); i++)
        {
            String key = (String) keys.get(i);
            list.add(new BeehivePropertyDescriptor(key, key, "Specific Properties", null, EXPERT_FILTER, false));
        }
        // A cartridge with a project shows a project row; one without shows its release directory
        // instead, so only one of these two rows appears.
        if (cartridge.getBeehiveProject() != null)
        {
            list.add(new BeehivePropertyDescriptor(PROP_ID_JAVA_PROJECT, "Project " + cartridge.getIdentifyingName(), "Project Properties", null,
                            EXPERT_FILTER, true)
            {
                // Overrides the label text so this row shows an empty string.
                protected String getLabelText(Object value)
                {
                    return "";
                }
            });
        }
        else
        {
            list.add(new BeehivePropertyDescriptor(PROP_ID_RELEASE_DIR, "Release Directory", "Folders", null, null, true,
                            "The directory in which the cartridge resides."));
        }

        // dralelor.cartridge default properties
        list.add(new BeehivePropertyDescriptor(PROP_ID_DISPLAYNAME, "Display Name", "Cartridge Properties", null, null, false));
        list.add(new BeehivePropertyDescriptor("name", "Name/Id", "Cartridge Properties", null, null, true));
        list.add(new BooleanPropertyDescriptor(PROP_ID_READONLY, "Read Only", "Cartridge Properties", null, EXPERT_FILTER, false));


        // status properties
        list.add(new BooleanPropertyDescriptor(PROP_ID_REGISTERED_ON_SERVE, "Registered On Server", "Status", null, null, true));

        return list;
    }



    public Object doGetPropertyValue(Object propId) throws CoreException
    {
        Cartridge cartridge = (Cartridge) getElement();

        // The "name" id has no constant in this class and maps to the identifying name.
        if (propId.equals("name"))
        {
            return cartridge.getIdentifyingName();
        }
        else if (propId.equals(PROP_ID_DISPLAYNAME))
        {
            return cartridge.getDisplayName();
        }
        else if (propId.equals(PROP_ID_READONLY))
        {
            // The stored readonly value counts as true only when it is exactly "true"; "TRUE" or
            // "yes" reads as false.
            return new Boolean(cartridge.getCartridgeProperty(PROP_ID_READONLY).equals("true"));
        }
        else if (propId.equals(PROP_ID_RELEASE_DIR))
        {
            CartridgeDescriptor desc = cartridge.getDescriptor();
            // An accessible descriptor reports the location of its Java output folder; otherwise
            // the base directory is resolved through ResourceTools.
            if (desc.isAccessible())
            {
                return String.valueOf(desc.getFolder(desc.getJavaOutputDirectory()).getLocation());
            }
            else
            {
                return ResourceTools.getResolvedPath(desc.getBaseDirectory());
            }

        }
        else if (propId.equals(PROP_ID_JAVA_PROJECT))
        {
            return cartridge.getJavaProject();
        }
        else if (propId.equals(PROP_ID_REGISTERED_ON_SERVE))
        {
            return new Boolean(cartridge.isRegistered());
        }
        else
        {
            Object s = propId.toString();
            // Any other id that does not start with "_" is read as a cartridge-specific property.
            // Ids with that prefix go to the superclass, so a user key such as "_x" is never
            // looked up on the cartridge.
            if (!s.toString().startsWith("_"))
            {
                return cartridge.getCartridgeProperty((String) propId);
            }
            else
            {
                return super.doGetPropertyValue(propId);
            }
        }
    }


    public void doSetPropertyValue(Object id, Object value) throws BeehiveCoreException
    {
        Cartridge cartridge = (Cartridge) getElement();

        // A null value is passed on as null; anything else is stored as its toString form, so a
        // Boolean from the readonly row is saved as "true" or "false".
        cartridge.setCartridgeProperty((String) id, value != null ? value.toString() : null);
        commit();
    }


    private void commit()
    {
        final Cartridge cartridge = (Cartridge) getElement();
        // Saving happens only for cartridges with a project; for others the value set above is not
        // stored here.
        if (cartridge.hasBeehiveProject())
        {
            if (storePropertiesJob != null)
            {
                // Cancelling the earlier job means quick successive edits end in one save of the
                // latest values rather than several overlapping ones.
                storePropertiesJob.cancel();
            }

            storePropertiesJob = new WorkspaceJob("Save Cartridge Properties of '" + cartridge.getIdentifyingName() + "'")
            {
                public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
                {
                    // Runs as a workspace job, so the store happens inside a workspace operation
                    // with the job's progress monitor.
                    cartridge.storeCartridgeProperties(monitor);
                    return Status.OK_STATUS;
                }
            };
            storePropertiesJob.schedule();
        }
    }


    public Object getDefaultPropertyValue(Object id)
    {
        if (id.equals(PROP_ID_DISPLAYNAME))
        {
            // An unset display name defaults to the identifying name; every other id uses the
            // superclass default.
            return getElement().getIdentifyingName();
        }
        else
        {
            return super.getDefaultPropertyValue(id);
        }
    }



}
