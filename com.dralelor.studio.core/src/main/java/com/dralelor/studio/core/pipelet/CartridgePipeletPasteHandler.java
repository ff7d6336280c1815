/*
 * Checks whether clipboard contents can be pasted onto a pipelet, and does the paste by adding
 * each clipboard property's underlying object to the target pipelet. canPaste accepts a clipboard
 * holding only pipelets and pipelet properties. It rejects a property whose status flags miss the
 * optional mask, or whose name already exists among the target's properties of the same config,
 * dictionary or session kind. paste wraps the additions in a start/finish change bracket on the
 * shared element manager and then saves the pipelet; pipelets on the clipboard are skipped. A
 * target that is not a CartridgePipelet is first replaced by its BeehiveElement adapter.
 */
package com.dralelor.studio.core.pipelet;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.IPasteHandler;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.view.dnd.BeehiveClipboard;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Pipelet Paste handler
 */
public class CartridgePipeletPasteHandler implements IPasteHandler {


    /**
     * Bitmask of CartridgePipeletProperty flags; zero turns the filter off, otherwise a pasted
     * property's status must share at least one bit with it.
     */
    private int propertyMask = 0;

 
    /**
     * constructor
     */
    public CartridgePipeletPasteHandler() {

    }

    /**
     * Example: a mask of FLAG_TYPE_CONFIG (0x01) rejects a dictionary property, because its status
     * lacks bit 0x01.
     */
    public CartridgePipeletPasteHandler(int propertyMask) {
        this.propertyMask = propertyMask;
    }


    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.IPasteHandler#canPaste(com.dralelor.studio.core.common.BeehiveElement, com.dralelor.studio.view.dnd.BeehiveClipboard)
     */
    @Override
    public boolean canPaste(BeehiveElement elem, BeehiveClipboard clipboard) {
        // The target must be a CartridgePipelet or adapt to one, since the result is cast to
        // CartridgePipelet right after.
        if (!(elem instanceof CartridgePipelet)) {
            elem = (BeehiveElement) elem.getAdapter(BeehiveElement.class);
        }
        CartridgePipelet pipelet = (CartridgePipelet) elem;

        // Name sets of the target's existing properties, one set per kind, used by the duplicate
        // checks below.
        Set params = getAsNames(pipelet.getConfigProperties());
        Set dicts = getAsNames(pipelet.getDictionaryProperties());
        Set session = getAsNames(pipelet.getSessionProperties());

        BeehiveElement[] elems = clipboard.getBeehiveElements();
        for (int i = 0; i < elems.length; i++) {
            // has to be pipelet property.
            if (!(elems[i] instanceof CartridgePipelet)) {
                if (!(elems[i] instanceof CartridgePipeletProperty)) {
                    return false;
                }
                else {
                    // check duplicate entries
                    CartridgePipeletProperty prop = (CartridgePipeletProperty) elems[i];
                    int status = prop.getPropertyStatus();
                    // The mask check comes first, so a filtered-out property fails before any name
                    // comparison. Example: status 0x09 (config and in) with mask 0x02 gives 0x09 &
                    // 0x02 = 0, so false. A property with several kind bits is checked only
                    // against the first matching kind's set.
                    if (propertyMask != 0 && (propertyMask & status) == 0) {
                        return false;
                    }
                    else if ((status & CartridgePipeletProperty.FLAG_TYPE_CONFIG) != 0
                             && params.contains(prop.getIdentifyingName())) {
                        return false;
                    }
                    else if ((status & CartridgePipeletProperty.FLAG_TYPE_DICTIONARY) != 0
                             && dicts.contains(prop.getIdentifyingName())) {
                        return false;
                    }
                    else if ((status & CartridgePipeletProperty.FLAG_TYPE_SESSION) != 0
                             && session.contains(prop.getIdentifyingName())) {
                        return false;
                    }
                }
            }
        }

        // Reached when every element is a pipelet or a property that passed all checks; an empty
        // clipboard also gives true.
        return true;
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.IPasteHandler#paste(com.dralelor.studio.core.common.BeehiveElement, com.dralelor.studio.view.dnd.BeehiveClipboard, org.eclipse.ui.IWorkbenchSite)
     */
    @Override
    public boolean paste(BeehiveElement elem, BeehiveClipboard clipboard, IWorkbenchSite site) {
        if (!(elem instanceof CartridgePipelet)) {
            elem = (BeehiveElement) elem.getAdapter(BeehiveElement.class);
        }
        CartridgePipelet pipelet = (CartridgePipelet) elem;

        try {
            // Brackets all additions in one change. The finally block always calls
            // finishBeehiveElementChange, even when adding or saving throws, so start and finish
            // stay paired.
            BeehiveElementManager.getInstance().startBeehiveElementChange();
            
            BeehiveElement[] elems = clipboard.getBeehiveElements();
            for (int i = 0; i < elems.length; i++) {
                // add properties to pipelet.
                if (elems[i] instanceof CartridgePipeletProperty) {
                    // Adds the property's DPipeletProperty to the target. No duplicate or mask
                    // check runs here, so those rules hold only when canPaste was called first.
                    pipelet.createPropertyForDigitalObject(((CartridgePipeletProperty) elems[i]).getDProperty());
                }
            }
            // commit it
            return pipelet.save();
        }
        catch (CoreException e) {
            // The failure is reported through ExceptionHandler and the method then falls through
            // to return false.
            ExceptionHandler.handle(e, "Error", "Could not paste elements.");
        }
        finally {
            BeehiveElementManager.getInstance().finishBeehiveElementChange();
        }
        return false;
    }


    /**
     * Collects identifying names into a set; repeated names collapse, and an empty array gives an
     * empty set.
     */
    protected Set getAsNames(BeehiveElement[] elems) {
        Set set = new HashSet();
        for (int i = 0; i < elems.length; i++) {
            set.add(elems[i].getIdentifyingName());
        }
        return set;
    }
}
