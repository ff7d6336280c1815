package com.dralelor.studio.core.search;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.util.SelectionUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.window.Window;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.IWorkingSetSelectionDialog;

/**
 * Part of the search page that lets the user choose the search scope.
 */
public class SearchScopePart {

    /** Registered listeners */
    private ListenerList scopeChangeListeners;
    
    /** Parent group control */
    private Group group;
    
    private Button useWorkingSet;
    private Text useWorkingSetText;
    private Button chooseWorkingSet;
    private Button allCartridges;
    private Button selected;
    private Button cartridge;
    private Button cartridgeAndRequired;
    private Button cartridgeRequiredFrom;
    private Combo cartridges;
    private Composite cartridgeScopes;
    /**
     * Maps each scope constant to its radio button, keyed by Integer value.
     */
    private Map scopeButtons= new HashMap();

    /** The {@link ISearchPageContainer} this whole search page is embedded in */
    private ISearchPageContainer searchPageContainer;
    

    IWorkingSet workingSet;

    /** 
     * Possible search scopes
     */
    public static final int WORKING_SET_SCOPE= 1;
    public static final int ALL_CARTRIDGES_SCOPE = 2;
    public static final int SELECTED_SCOPE= 3;
    public static final int CARTRIDGE_SCOPE= 4;
    public static final int CARTRIDGE_AND_REQUIRED_SCOPE= 5;
    public static final int CARTRIDGE_REQUIRED_FROM_SCOPE= 6;
    
    /** The current scope. 0 until a scope is selected, afterwards one of the defined scopes. */
    int currentScope= 0;
    
    
    /**
     * Interface for reactions to scope changes.
     */
    public interface IScopeChangedListener {

        public void scopeChanged(int oldScope, int newScope);

    }

    /**
     * Creates the part and sets the parent search page container.
     * @param searchPageContainer The parent search page container.
     */
    public SearchScopePart(ISearchPageContainer searchPageContainer) {
        scopeChangeListeners= new ListenerList();
        this.searchPageContainer = searchPageContainer;
    }
    
    /**
     * Adds a <code>IScopeChangedListener</code> that is notified when the selected scope changes.
     * @param scopeChangeListener
     */
    public void addScopeChangeListener(IScopeChangedListener scopeChangeListener) {
        scopeChangeListeners.add(scopeChangeListener);
    }

    /**
     * Removes a <code>IScopeChangedListener</code>.
     * @param scopeChangeListener The listener to be removed.
     */
    public void removeScopeChangeListener(IScopeChangedListener scopeChangeListener) {
        scopeChangeListeners.remove(scopeChangeListener);
    }

    /**
     * Sets the scope to one of the specified scopes
     *
     * @param newScope The new scope to be set.
     */
    protected void setSelectedScope(int newScope) {
        // Enable combo if necessary
        if (newScope >= CARTRIDGE_SCOPE) {
            cartridges.setEnabled(true);
        } else {
            cartridges.setEnabled(false);
        }
        // set selected scope
        for (Iterator iter = scopeButtons.keySet().iterator(); iter.hasNext();) {
            Integer sc = (Integer) iter.next();
            Button but = (Button) scopeButtons.get(sc);
            but.setSelection(newScope == sc.intValue());
        }
        int oldScope = currentScope;
        currentScope = newScope;
        // Listeners are notified even when the scope has not changed. The cartridge combo listener
        // depends on this to revalidate after a new cartridge is picked.
        Object[] listeners = scopeChangeListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
        	((IScopeChangedListener)listeners[i]).scopeChanged(oldScope, currentScope);
        }
    }
    
    /**
     * Reflects if this {@link SearchScopePart} is in a valid state to do a search. 
     * @return True if the current values are enough to do a search. False otherwise.
     */
    public boolean canFinish() {
        // Cartridge scopes need a cartridge chosen in the combo, and the working set scope needs a
        // set. 0 means no scope has been chosen yet.
        if (currentScope >= CARTRIDGE_SCOPE) {
            if (-1 != cartridges.getSelectionIndex()) return true;
            else return false;
        } else if (currentScope == WORKING_SET_SCOPE) {
            if (null != workingSet) return true;
            else return false;
        } else if (currentScope != 0) {
            return true;
        } else {
            // No scope selected yet
            return false;
        }
    }
	
    /**
     * Creates the control containing all the controls from this part.
     * @param parent The parent composite.
     */
	public void createControl(Composite parent) {

        // Get selected element (if any)
		BeehiveElement selectedElement = SelectionUtils.getBeehiveElementFromSelection(searchPageContainer.getSelection());

		// Create group
		group = new Group(parent, SWT.NONE);
		group.setText("Scope");
		GridLayout scopeLayout= new GridLayout();
		// Three columns: "All Cartridges" plus "Selected Element(s)" spanning 2; the cartridge
		// combo plus the cartridge scope buttons spanning 2; then the working set button, its text
		// and "Choose...".
		scopeLayout.numColumns = 3;
		group.setLayout(scopeLayout);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                                         
        SelectionAdapter scopeChangedListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Object source = e.getSource();
                if (source instanceof Button) {
                    Button but = (Button) source;
                    // A radio group fires for both the deselected and the newly selected button.
                    // Acting only on the selected one notifies listeners once.
                    if (but.getSelection()) {
                        setSelectedScope(((Integer) but.getData()).intValue());
                    }
                }
            }
        };

        // All Cartridges
        Integer scopeData = new Integer(ALL_CARTRIDGES_SCOPE);
        allCartridges = new Button(group, SWT.RADIO);
        allCartridges.setData(scopeData);
        allCartridges.setText("All Cartridges");
        allCartridges.addSelectionListener(scopeChangedListener);
        scopeButtons.put(scopeData, allCartridges);
                
        // Selected element
        scopeData = new Integer(SELECTED_SCOPE);
        // Create layout data
        GridData layoutData = new GridData();
        layoutData.horizontalSpan = 2;
        selected = new Button(group, SWT.RADIO);
        selected.setData(scopeData);
        selected.setText("Selected Element(s)");    
        selected.setLayoutData(layoutData);
        selected.addSelectionListener(scopeChangedListener);
        // "Selected Element(s)" can only be chosen when the selection yields an element.
        selected.setEnabled(null != selectedElement);
        scopeButtons.put(scopeData, selected);

        // Cartridge selection combo
        cartridges = new Combo(group, SWT.READ_ONLY);
        int cartridgeIndexToSelect = -1;
        int index = 0;
        BeehiveElement[] cs = CartridgeManager.getInstance().getCartridges();
        for (int i = 0; i < cs.length; i++) {
        	Cartridge c = (Cartridge) cs[i];
        	cartridges.add(c.getIdentifyingName());
            /* calculate the initial selection (if there is any link with an element) */
            if (null != selectedElement && selectedElement.getCartridge() == c)
                cartridgeIndexToSelect = index;
            index++;
        }
        if (-1 != cartridgeIndexToSelect) {
            cartridges.select(cartridgeIndexToSelect);
        }
        cartridges.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Simulate change, which has the effect of setting the button states
                setSelectedScope(currentScope);
            }
        });
        // Cartridge scopes
        layoutData = new GridData();
        layoutData.horizontalSpan = 2;
        cartridgeScopes = new Composite(group, SWT.NONE);
        GridLayout gl = new GridLayout(3, false);
        gl.marginWidth = 0;
        cartridgeScopes.setLayout(gl);
        cartridgeScopes.setLayoutData(layoutData);

        // Cartridge Only 
        scopeData = new Integer(CARTRIDGE_SCOPE);
        cartridge = new Button(cartridgeScopes, SWT.RADIO);
        cartridge.setData(new Integer(CARTRIDGE_SCOPE));
        cartridge.setText("Cartr.");
        cartridge.addSelectionListener(scopeChangedListener);
        scopeButtons.put(scopeData, cartridge);
        
        // Cartridge + Required
        scopeData = new Integer(CARTRIDGE_AND_REQUIRED_SCOPE);
        cartridgeAndRequired = new Button(cartridgeScopes, SWT.RADIO);
        cartridgeAndRequired.setData(scopeData);
        cartridgeAndRequired.setText("Cartr. + Required.");    
        cartridgeAndRequired.addSelectionListener(scopeChangedListener);
        scopeButtons.put(scopeData, cartridgeAndRequired);

        // Required from
        scopeData = new Integer(CARTRIDGE_REQUIRED_FROM_SCOPE);
        cartridgeRequiredFrom = new Button(cartridgeScopes, SWT.RADIO);
        cartridgeRequiredFrom.setData(scopeData);
        cartridgeRequiredFrom.setText("Dependent Cartr.");    
        cartridgeRequiredFrom.addSelectionListener(scopeChangedListener);
        scopeButtons.put(scopeData, cartridgeRequiredFrom);

        // Working set
        scopeData = new Integer(WORKING_SET_SCOPE);
        useWorkingSet = new Button(group, SWT.RADIO);
        useWorkingSet.setData(scopeData);
        useWorkingSet.addSelectionListener(scopeChangedListener);
        useWorkingSet.setText("Working Set:");
        // Read-only; only the working set chooser changes its text.
        useWorkingSetText = new Text(group, SWT.READ_ONLY | SWT.SINGLE | SWT.BORDER);
        layoutData = new GridData(GridData.FILL_HORIZONTAL);
        useWorkingSetText.setLayoutData(layoutData);
        scopeButtons.put(scopeData, useWorkingSet);
        
        chooseWorkingSet = new Button(group, SWT.PUSH);
        layoutData = new GridData();
        chooseWorkingSet.setLayoutData(layoutData);
        chooseWorkingSet.setText("Choose...");
        chooseWorkingSet.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		handleChooseWorkingSet();
                // change the selection in the scope widget according to 
        		// wether the user has made a valid choice or not.
        		setSelectedScope((workingSet != null) ? WORKING_SET_SCOPE : ALL_CARTRIDGES_SCOPE);
            }
        });
        
        // Initialize according to selection
        if (null != selectedElement) {
            // The first call that fires the listeners, so anything registered earlier receives the
            // initial scope here.
            setSelectedScope(CARTRIDGE_SCOPE);
        } else {
            setSelectedScope(ALL_CARTRIDGES_SCOPE);
        }
	}

    /*
     * Links to the IWorkingSetSelectionDialog to select a workingset.
     * The resulting workingset is stored in 'workingset'.
     * @return True if the working set selected is valid.
     */
	protected boolean handleChooseWorkingSet() {
		IWorkingSetSelectionDialog dialog = PlatformUI.getWorkbench().getWorkingSetManager().createWorkingSetSelectionDialog(group.getShell(), true);
		if (workingSet != null) {
			// Preselect the current working set
			dialog.setSelection(new IWorkingSet[] {workingSet});
		}
		if (dialog.open() == Window.OK) {
			IWorkingSet[] sets= dialog.getSelection();
			// The dialog allows multiple selection, but only exactly one set is accepted. Zero or
			// several sets clear the current working set.
			if (sets.length == 1) {
				setSelectedWorkingSets(sets[0]);
				return true;
			}
			useWorkingSetText.setText("");
			workingSet = null;
			return false;
		} else { 
			// User cancelled the dialog
			List allSets= Arrays.asList(PlatformUI.getWorkbench().getWorkingSetManager().getWorkingSets());
			// After a cancel, the previous working set is kept unless it no longer exists in the
			// workbench.
			if (!allSets.contains(workingSet)) {
				// Old working set has been deleted
				useWorkingSetText.setText("");
				workingSet = null;
			}
			return false;
		}
	}
    
    /**
     * Sets the working set to use in the scope. 
     * @param ws The workingset to use in the scope.
     */
    public void setSelectedWorkingSets(IWorkingSet ws) {
        // create initial working set
        IWorkingSetManager workingSetManager = PlatformUI.getWorkbench().getWorkingSetManager();
        workingSet = null;
        // A set is accepted only if the manager knows a working set with that name; otherwise
        // workingSet stays null.
        IWorkingSet loadedSet= workingSetManager.getWorkingSet(ws.getName());
        if (loadedSet != null) {
            workingSet = ws;
            // Can be called before createControl, when the text field does not exist yet.
            if (useWorkingSetText != null) {
                useWorkingSetText.setText(loadedSet.getName());
            }
        }       
    }

    /**
     * Returns the search context, specified by selection of the current
     * search scope.
     * 
     * @return The current search context selected by the scope option. 
     *   <code>null</code> is returned, in case no selection exists.
     */
    public BeehiveElementSearchContext getSearchContext() {
        // Stays null when the working set scope has no set, when no cartridge is chosen, or when
        // the chosen name no longer resolves.
        BeehiveElementSearchContext result = null;
		
		switch (currentScope) {
			case WORKING_SET_SCOPE:
                if (null != workingSet) result = BeehiveElementSearchEngine.createWorkingSetSearchContext(workingSet);
                break;
			case ALL_CARTRIDGES_SCOPE:
				result = BeehiveElementSearchEngine.createAllCartridgesSearchContext();
				break;
            case SELECTED_SCOPE:
				result = BeehiveElementSearchEngine.createElementSearchContext(SelectionUtils.getBeehiveElementFromSelection(searchPageContainer.getSelection()));
                break;
            default:
                // Cartridge scopes
                if (-1 != cartridges.getSelectionIndex()) {
                    // The cartridge is resolved from the identifying name shown in the combo, so
                    // combo items must stay identical to those names.
                    Cartridge cartridge = CartridgeManager.getInstance().getCartridge(cartridges.getItem(cartridges.getSelectionIndex()));
                    if (null != cartridge) {
                        switch (currentScope) {
                            case CARTRIDGE_SCOPE:
                                result = BeehiveElementSearchEngine.createCartridgeSearchContext(cartridge);
                                break;
                            case CARTRIDGE_AND_REQUIRED_SCOPE:
                                result = BeehiveElementSearchEngine.createCartridgeAndRequiredSearchContext(cartridge);
                                break;
                            case CARTRIDGE_REQUIRED_FROM_SCOPE:
                                result = BeehiveElementSearchEngine.createCartridgeAndRequiredFromCartridgesSearchContext(cartridge);
                                break;
                        }
                    }
                }
        }       
        return result;
    }
    
    
}
