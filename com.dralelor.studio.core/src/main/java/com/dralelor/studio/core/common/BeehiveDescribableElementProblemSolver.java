/*
 * Repairs a localized property of a describable element, the property being named by the problem's
 * context string. Option 0 lets the user edit the current value in an input dialog; option 1
 * searches the element's cartridge and the cartridges it requires for matching elements and lets
 * the user pick one of their values. A cancelled dialog leaves the element untouched; otherwise
 * the value is written and the nearest describable base element is saved.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchCriteria;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.view.LocalizedString;
import com.dralelor.studio.view.dialog.LocalizedStringChooseDialog;
import com.dralelor.studio.view.dialog.LocalizedStringInputDialog;

import org.eclipse.core.runtime.CoreException;

/**
 * This class implements solutions for Beehive Problems.
 */
public class BeehiveDescribableElementProblemSolver extends BeehiveElementProblemSolver
{

    /**
     * The cast depends on canRun having accepted only describable elements.
     */
    public void solveProblem()
    {
        BeehiveDescribableElement describableElement = (BeehiveDescribableElement)getBeehiveElement();
        String ctxString = getProblemResolutionContextString();
        
        // get the original locstr from the element
        LocalizedString origStr = new LocalizedString(describableElement.getLocalizedString(ctxString));
        // For an option other than 0 or 1 this unchanged copy remains, so it is written back and
        // saved as it is.
        LocalizedString newLocStr = origStr;

        switch(getOption())
        {
        case 0 :
        	// option 1 as selected.
        	LocalizedStringInputDialog inputDialog = new LocalizedStringInputDialog(BeehivePlugin.getActiveWorkbenchShell(), newLocStr, true);
            // Cancelling sets the value to null, which skips writing and saving below.
            int retCode = inputDialog.open();
            if (retCode == LocalizedStringInputDialog.OK)
            {
                newLocStr = inputDialog.getLocalizedString();
                // set the locstr to the corrected values
            }
            else
            {
                newLocStr = null;
            }
        	break;
        case 1:
        	//option 2 as selected.
        	
        	// perform a cartridge-and-required wide search for the 
            // localized string and choose from the found ones
            BeehiveElementSearchContext context = BeehiveElementSearchEngine.createCartridgeAndRequiredSearchContext(describableElement.getCartridge());
            BeehiveElementSearchCriteria criteria = BeehiveElementSearchEngine.createSearchCriteria();
            // The search looks for elements of the same class, matching this element's identifying
            // name, that carry the property in question.
            criteria.setConsiderContextAsParent(false);
            criteria.setSearchedForClass(describableElement.getClass());
            if (getBeehiveElement() != null)
            {
                criteria.setSearchPattern(describableElement.getIdentifyingName());
            }
            criteria.setLocalizedStringProperty(ctxString);
            
            LocalizedStringChooseDialog chooseDialog = new LocalizedStringChooseDialog(BeehivePlugin.getActiveWorkbenchShell(), context, criteria);
            chooseDialog.setTitle(Messages.getMessageHandler().getString("BeehiveDescribableElementProblemSolver.chooseLocstring.dialog.title"));
            if (chooseDialog.open() == LocalizedStringInputDialog.OK)
            {
            	newLocStr = chooseDialog.getLocalizedString();
                // set the locstr to the corrected values
            }
            else
            {
            	newLocStr = null;
            }
        default:
        	break;
        }
        
        if (newLocStr != null) {
        	// The value is written to the element first; the base element's save follows, and a
        	// CoreException from it is passed to handleException.
        	describableElement.setLocalizedString(newLocStr, ctxString);
        	try {
                BeehiveDescribableBaseElement be = describableElement.getDescribableBaseElement(); 
                be.save();
                
            } catch(CoreException ce) {
        		handleException("Could not set localizable property.", ce);
        	}
        }
    }

    public String[] getOptionMessages()
    {
        // The order of the messages matches the option numbers handled in solveProblem: entering a
        // value first, choosing an existing one second.
        return new String [] {
           Messages.getMessageHandler().getString("BeehiveDescribableElementProblemSolver.solveOption.enterMissingProperty"),
           Messages.getMessageHandler().getString("BeehiveDescribableElementProblemSolver.solveOption.useExistingProperty")};
    }
    
    public boolean canRun() {
    	// Runs only for describable elements and only when the inherited checks also pass.
    	if ((getBeehiveElement() instanceof BeehiveDescribableElement)
    	    && super.canRun())
    	{
    		return true;
    	}
    	
    	return false;
    }
}
