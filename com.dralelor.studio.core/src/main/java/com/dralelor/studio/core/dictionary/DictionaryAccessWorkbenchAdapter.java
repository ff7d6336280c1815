/*
 * Supplies the tree and image information that workbench views show for dictionary accesses. Every
 * method treats the incoming object as a DictionaryAccess, but only getParent checks the type
 * first. The image reuses the image of the access's object path variable and adds an overlay for
 * direction and optionality. The children are the access's history followed by that variable. The
 * parent is the owner of the first history item.
 */
package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;
import com.dralelor.studio.core.pipelet.CartridgePipeletPropertyWorkbenchAdapter;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;

public class DictionaryAccessWorkbenchAdapter extends BeehiveWorkbenchAdapter
{



    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dralelor.studio.core.common.BeehiveWorkbenchAdapter#getBaseImageDescriptor(java.lang
     * .Object)
     */
    @Override
    protected ImageDescriptor getBaseImageDescriptor( Object object )
    {
        DictionaryAccess access = (DictionaryAccess) object;

        // The base image comes from whichever workbench adapter handles the object path variable,
        // so an access looks like the value it carries.
        BeehiveImageDescriptor imageDescriptor = new BeehiveImageDescriptor( AdapterTool
                        .getWorkbenchAdapter( access.getObjectPathVariable() )
                        .getImageDescriptor( access.getObjectPathVariable() ) );

        DictionaryAccess dicAccess = (DictionaryAccess) object;
        // An optional access gets the light overlay and a required one gets the strong overlay. A
        // read access puts it at the left and any other access at the right, always vertically
        // centred.
        imageDescriptor.addOverlayImage( dicAccess.isOptional()
                                             ? CartridgePipeletPropertyWorkbenchAdapter.IMAGE_OVERLAY_DICTIONARY_IN_OUT_LIGHT
                                             : CartridgePipeletPropertyWorkbenchAdapter.IMAGE_OVERLAY_DICTIONARY_IN_OUT_STRONG,
                                         dicAccess instanceof DictionaryReadAccess
                                             ? BeehiveImageDescriptor.LEFT
                                             : BeehiveImageDescriptor.RIGHT,
                                         BeehiveImageDescriptor.MIDDLE );

        return imageDescriptor;

    }


    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveWorkbenchAdapter#getLabel(java.lang.Object)
     */
    @Override
    public String getLabel( Object object )
    {
        // The label is the bare dictionary key; the method access string and the type are not
        // shown.
        return ((DictionaryAccess) object).getKey();
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveWorkbenchAdapter#getChildrenList(java.lang.Object)
     */
    @Override
    protected Object[] getChildrenList( Object object )
    {
        // The history is copied into a new list, so adding the variable does not change the
        // access's own history. The history items keep their order and the variable comes last.
        List list = new ArrayList( ((DictionaryAccess) object).getHistory() );
        list.add( ((DictionaryAccess) object).getObjectPathVariable() );

        return list.toArray();
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveWorkbenchAdapter#getParent(java.lang.Object)
     */
    @Override
    public Object getParent( Object object )
    {
        Iterator iterator;
        // The iterator is assigned inside the condition, so only the first history item is read.
        if ((object instanceof DictionaryAccess)
                        && ((iterator = ((DictionaryAccess) object).getHistory().iterator()).hasNext())) {
            return ((DictionaryAccessHistoryItem) iterator.next()).getOwner();
        }

        // Non-access objects and accesses with an empty history fall back to the inherited parent
        // lookup.
        return super.getParent( object );
    }
}
