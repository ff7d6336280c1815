package com.dralelor.studio.core.search;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchCriteria;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.common.search.SearchCriteriaSearchViewOperation;
import com.dralelor.studio.util.ExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.SearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Search page that allows regular expression searches for {@link BeehiveElement}s.
 */
public class CartridgeElementsSearchPage extends DialogPage implements ISearchPage,
        SearchScopePart.IScopeChangedListener {

    
    private ISearchPageContainer container;
    private SearchScopePart scopePart;
    private Composite searchExpressionComposite;
    Combo searchExpressionCombo;
    private Group searchForGroup;
    Combo searchForProperty;
    Combo searchForElementType;
    private Button caseSensitive;
    private List shownBElements;
    
    public static final String PAGE_NAME = "CartridgeElementsSearchPage";
    public static final String SEARCH_DATA_STRING = "SearchData";
	/** Specific to this page */
    List previousSearchData;
    
    /**
	 * @return The dialog settings for this page.
	 */
	protected IDialogSettings getDialogSettings() {
		IDialogSettings dialogSettings = BeehivePlugin.getInstance().getDialogSettings();
		IDialogSettings result = dialogSettings.getSection(PAGE_NAME);
		// Creates the page section the first time it is needed, so callers never receive null.
		if (result == null) result = dialogSettings.addNewSection(PAGE_NAME);
		return result;
	}

    /**
     * This class represents the data to be put into the dialog settings.
     */
    private class SearchData {
        String searchExpressionString;
        String searchForPropertyString;
        String searchForElementTypeString;
        static final String DELIMITER = ":";
        
        /**
         * Constructs this object from a string (used for reading from the dialog settings)
         * @param s The string to build from.
         */
        SearchData(String s) {
            // Parses from the right, so only the element type and property must be free of ':';
            // the search expression may contain it. For example, "a:b:Name:[All]" gives type
            // "[All]", property "Name" and expression "a:b". A stored string needs at least two
            // delimiters, otherwise substring throws.
            searchForElementTypeString = s.substring(s.lastIndexOf(DELIMITER) + 1);
            String searchString = s.substring(0, s.lastIndexOf(DELIMITER));
            searchForPropertyString =  searchString.substring(searchString.lastIndexOf(DELIMITER) + 1);
            searchExpressionString = searchString.substring(0, searchString.lastIndexOf(DELIMITER));
        }
       
        /**
         * Constructs an object from the current values of the controls.
         */
        SearchData() {
            searchExpressionString = searchExpressionCombo.getText();
            searchForPropertyString = searchForProperty.getText();
            searchForElementTypeString = searchForElementType.getText();
        }
        
        /**
         * Fills the controls with values from this object.
         */
        void toPage() {
    		searchExpressionCombo.setText(searchExpressionString);
            setTextInReadOnlyCombo(searchForProperty, searchForPropertyString);
            setTextInReadOnlyCombo(searchForElementType, searchForElementTypeString);
        }
        
        /**
         * Converts this objects into a string. That is always "searchExpressionString:searchForPropertyString:searchForElementTypeString"
         * @return A string representation of this object.
         */
        public String toString() {
            return searchExpressionString + DELIMITER + searchForPropertyString + DELIMITER + searchForElementTypeString;
        }
     
        /*
         * Helper method to set a given text in a readonly combo.
         * @param combo The combo to set the text.
         * @param text The new text to display.
         */
        void setTextInReadOnlyCombo(Combo combo, String text) {
            // If text is not one of the items, the current selection stays unchanged.
            String[] items = combo.getItems();
            for(int i=0; i< items.length; i++) {
                if (items[i].equals(text)) {
                    combo.select(i);
                    break;
                }
            }
        }
       
        /*
         * @param o The other object to compare with.
         * @return True if the fields 'searchExpressionString', 'searchForPropertyString' and 'searchForElementTypeString' are equal.
         */
        public boolean equals(Object o) {
            // Only meant to be compared with another SearchData, as List.remove does in
            // updatePreviousSearchData.
            SearchData other = (SearchData) o;
            if (this.searchExpressionString.equals(other.searchExpressionString)
                    && this.searchForPropertyString.equals(other.searchForPropertyString)
                       && this.searchForElementTypeString.equals(other.searchForElementTypeString)) {
                return true;
            }
            return false;
        }
        
    }
    
    /**
     * Gets the data previously stored in the dialog settings.
     * @return The list of {@link SearchData} objects.
     */
    protected List getPreviousSearchData() {
		String[] settings = getDialogSettings().getArray(SEARCH_DATA_STRING);
        if (null != settings) {
            List l = new ArrayList(settings.length);
            for (int i = 0; i < settings.length; i++) {
                l.add(new SearchData(settings[i]));
            }
            return l;
        } 
        else return new ArrayList(1);
	}
    
    /**
     * Updates the dialog settings variable when anything has changed.
     */
    protected void updatePreviousSearchData() {
        SearchData searchData = new SearchData();
        // Reads the history again from the dialog settings, not from the previousSearchData field.
        List previousSearchData = getPreviousSearchData();
        // Removes an entry with the same expression, property and type, so re-running a search
        // moves it to the front instead of duplicating it.
        previousSearchData.remove(searchData);
        previousSearchData.add(0, searchData);
        IDialogSettings settings = getDialogSettings();
        /* gets rid of old data and takes over the new one */
        int size = 9 > previousSearchData.size() ? previousSearchData.size() : 8;
        String[] s = new String[size];
        for (int i=0; i < size; i++) {
            // Keeps at most 8 entries, newest first. With 5 stored entries plus the new one, all 6
            // are written. With 9 or more after insertion, only the first 8 are written and the
            // rest are dropped.
            s[i] = previousSearchData.get(i).toString();
        }
        settings.put(SEARCH_DATA_STRING, s);
    }

   
    /**
     * Creates the GUI contents of this page.
     * {@inheritDoc}
     */
    public void createControl(Composite parent) {

    	// Create main group
    	Composite groupControl = new Composite(parent, SWT.NONE);
    	setControl(groupControl);
    	
    	// Uses container, so setContainer must have been called before createControl.
    	container.setSelectedScope(ISearchPageContainer.WORKSPACE_SCOPE);
    	
    	// Layout the group
    	groupControl.setLayout(new GridLayout());
    	groupControl.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
    	
    	// Build the controls of the top group
        Label searchExpressionLabel = new Label(groupControl, SWT.NONE);
        searchExpressionLabel.setText("Search Expression (regular expression):");
        searchExpressionComposite = new Composite(groupControl, SWT.NONE);
        searchExpressionComposite.setLayout(new GridLayout(2, false));
        searchExpressionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        searchExpressionCombo = new Combo(searchExpressionComposite, SWT.NONE);
        searchExpressionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        caseSensitive = new Button(searchExpressionComposite, SWT.CHECK);
        caseSensitive.setText("Case sensitive");
        
        // The second group ("Search For")
        searchForGroup = new Group(groupControl, SWT.NONE);
        searchForGroup.setLayout(new GridLayout(2, false));
        searchForGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        searchForGroup.setText("Search For");
        
        Label label = new Label(searchForGroup, SWT.NONE);
        label.setText("Search in property:");
        searchForProperty = new Combo(searchForGroup, SWT.READ_ONLY);
        searchForProperty.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        searchForProperty.setItems(new String[]{
                "Name", "Display Name", "Group", "Description"
        });
        searchForProperty.select(0);
        Label label2 = new Label(searchForGroup, SWT.NONE);
        label2.setText("Elements:");
        searchForElementType = new Combo(searchForGroup, SWT.READ_ONLY);
        searchForElementType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                        
        // The listener is registered before scopePart.createControl because that call sets the
        // initial scope and calls back into scopeChanged. That callback fills
        // searchForElementType, so the combo must already exist at this point.
        scopePart = new SearchScopePart(container);
        scopePart.addScopeChangeListener(this);
        scopePart.createControl(groupControl); 

        
        // Must run after scopePart.createControl, so the element type combo already holds the
        // items that toPage selects by text.
        initialize();
    }
    
    /**
     * Updates the 'Search For' controls so that they show elements that are present in the current search scope.
     */
    protected void fillSearchForLists() {
        BeehiveElementSearchContext context = scopePart.getSearchContext();
        String currentSelection = "";
        if (null != context) {
            // we base the search on the classes of the element contained in the current context
            BeehiveElement[] contextElements = context.getContextElements();
            Set searchForClasses = new HashSet();
            for(int i=0; i< contextElements.length; i++) {
                searchForClasses.add(contextElements[i].getClass());
            }
            currentSelection = searchForElementType.getText();
            Set allElements = new HashSet();
            Iterator iterator = searchForClasses.iterator();
            while(iterator.hasNext()) {
               fillBElementsByClass(allElements, (Class) iterator.next());
            }
            shownBElements = new ArrayList(allElements);
            /* Sort the Array lexicographicly to display a usefull order */
            Collections.sort(shownBElements, new Comparator(){
                public int compare(Object o1, Object o2) {
                    return ((BElement)o1).getName().compareTo(((BElement)o2).getName());
                }
            });
        } else {
        	shownBElements.clear();
        }
        List names = new ArrayList();
        // "[All]" takes index 0, so element i of shownBElements appears at combo index i + 1.
        names.add("[All]");
        int indexToSelect = 0;
        for(int i=0; i< shownBElements.size(); i++) {
            BElement element = (BElement) shownBElements.get(i);
            // Keeps the previously chosen element type by name across scope changes. If that name
            // is absent, or there is no context, the combo falls back to "[All]".
            if (element.getName().equals(currentSelection)) indexToSelect = i + 1;
            names.add(element.getName());
        }
        searchForElementType.removeAll();
        searchForElementType.setItems((String[]) names.toArray(new String[0]));
        searchForElementType.select(indexToSelect);
    }
    
    /*
     * Helper for the method above. Fills allElements recursively with all BElements that are extended by
     * element or can be contained in it as a child.
     */
    protected void fillBElementsByClass(Set allElements, Class element) {
        BElement bElement = ElementManager.getInstance().getElement(element);
        // The contains check stops the recursion when children or extensions refer back to an
        // element already visited. Classes with no registered element are skipped.
        if (null != bElement && !allElements.contains(bElement)) {
            allElements.add(bElement);
            try {
                Iterator children = bElement.getChildren().iterator();
                /* recursively add children */
                while(children.hasNext()) {
                    fillBElementsByClass(allElements, ((BElement) children.next()).getElementClass());
                }
                String[] extensionIds = bElement.getExtensionIDs();
                /* add extensions */
                for(int i=0; i< extensionIds.length; i++) {
                    /* recursively add the extended BElement */
                    fillBElementsByClass(allElements, bElement.getExtension(extensionIds[i]).getElementClass());
                }
            } catch (ClassNotFoundException e) {
            	// Stops at the first unresolved class, but elements already added stay in the set.
            	BeehivePlugin.getLogger().log("An internal error occured: " + e.getMessage(), e);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     * @see org.eclipse.search.ui.ISearchPage#performAction()
     */
    public boolean performAction() {
        // The history is stored before the search runs, even when no search is started afterwards.
        updatePreviousSearchData();
        if (SearchUI.activateSearchResultView()) {
            BeehiveElementSearchContext context = scopePart.getSearchContext();
            
            if (null != context) {
                BeehiveElementSearchCriteria criteria = getSearchCriteria();
                if (null != criteria) {
                    SearchCriteriaSearchViewOperation operation = new SearchCriteriaSearchViewOperation(SearchUI.getSearchResultView(), criteria, context);
                    try {
                        BeehiveOperationManager.getInstance().setRunnableContext(container.getRunnableContext());
                        BeehiveOperationManager.getInstance().run(operation, BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_WORKSPACE_OPERATION | BeehiveOperationManager.STATUS_FORK | BeehiveOperationManager.STATUS_CANCELABLE);
                        return true;
                    } catch (InvocationTargetException ex) {
                        setErrorMessage("Search problem: " + ExceptionHandler.getActualReason(ex).getLocalizedMessage());
                        return false;
                    } catch (InterruptedException ex) {
                        // An interrupted search is treated as finished.
                        return true;
                    } finally {
                        // Clears the runnable context whether the operation succeeds, fails or is
                        // interrupted.
                        BeehiveOperationManager.getInstance().setRunnableContext(null);
                    }
                } else {
                    // empty search no problem
                    return true;
                }
            }
        } 
        // Reached when the result view cannot be activated or the scope yields no context.
        return false;
    }

    /**
     * Creates a {@link BeehiveElementSearchCriteria} to match the current user input.
     * @return The BeehiveElementSearchCriteria that was build from user input.
     */	
    protected BeehiveElementSearchCriteria getSearchCriteria() {
        BeehiveElementSearchCriteria result = BeehiveElementSearchEngine.createSearchCriteria();
        result.setSearchPattern(searchExpressionCombo.getText());
        // Index 0 ("Name") leaves the property unset. The other indexes map the combo labels to
        // property keys, for example "Display Name" to "DisplayName".
        if (searchForProperty.getSelectionIndex() > 0) {
            /* we have to set the property */
            String property = "";
            switch(searchForProperty.getSelectionIndex()) {
                case 1 : property = "DisplayName"; break;
                case 2 : property = "Group"; break;
                case 3 : property = "Description"; break;
                default : break;
            }
            result.setLocalizedStringProperty(property);
        }
        if (searchForElementType.getSelectionIndex() > 0) {
            /* we have to set the class */
            result.setSearchForCompatibleClasses(false);
            try {
                // Combo index 0 is "[All]", so combo index i refers to shownBElements entry i - 1.
                result.setSearchedForClass(((BElement) shownBElements.get(searchForElementType.getSelectionIndex()-1)).getElementClass());
            } catch (ClassNotFoundException ex) {
                // If the class cannot be resolved, the criteria is returned without a class
                // restriction.
                BeehivePlugin.getLogger().log("Error build search criteria: " + ex.getMessage(), ex);
            }
        }
        result.setConsiderContextAsParent(true);
        result.setDirectChildsOnly(false);
        // The checkbox is inverted: unchecked means case is ignored.
        result.setIngnoreCase(!caseSensitive.getSelection());
        return result;
    }
    
    
    /**
     * Sets the given container.
     * {@inheritDoc} 
     */
    public void setContainer(ISearchPageContainer newContainer) {
    	container = newContainer;
    }
    
    /**
     * {@inheritDoc}
     */
    public void scopeChanged(int oldScope, int newScope) {
        // Fill out items for "Search For"
        fillSearchForLists();
        // enable/disable finish if necessary
        container.setPerformActionEnabled(scopePart.canFinish());
    }
    
    /**
     * Initialize the search page by:
     * <ul>
     * <li> Playing back the last search data
     * <li> Initializing the selection information (sets the search text to rely on the selection, if applicable)
     * </ul>
     */
    protected void initialize() {
        previousSearchData = getPreviousSearchData();
        if (!previousSearchData.isEmpty()) {
            Iterator iterator = previousSearchData.iterator();
            while(iterator.hasNext()) {
                 // Items are added in the same order as previousSearchData, so a combo selection
                 // index is also an index into that list.
                 searchExpressionCombo.add(((SearchData) iterator.next()).searchExpressionString);
            }
			searchExpressionCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// -1 means the text was typed rather than chosen from the list.
					if (-1 != searchExpressionCombo.getSelectionIndex()) {
						((SearchData) previousSearchData.get(searchExpressionCombo
								.getSelectionIndex())).toPage();
					}
				}
			});
		}
        
		// setting the selection in the search-field with the text selected in
		// the workbench (all selections harvested from the SearchDialog!!!)
		if (null != container.getSelection() && !container.getSelection().isEmpty()) {
			String searchText = "";
			if (container.getSelection() instanceof IStructuredSelection) {
				// Only the first element of a structured selection is used, through its workbench
				// adapter label.
				Object selectedObject = ((IStructuredSelection) container.getSelection()).getFirstElement();
				if (selectedObject instanceof IAdaptable) {
					IWorkbenchAdapter workbenchAdapter = ((IAdaptable) selectedObject).getAdapter(IWorkbenchAdapter.class);
					if (workbenchAdapter != null) {
						searchText = workbenchAdapter.getLabel(selectedObject);
					}
				}
			} else if (container.getSelection() instanceof ITextSelection) {
				searchText = ((ITextSelection) container.getSelection()).getText();
			}						
			// Blank selections do not overwrite the search expression; other selections are used
			// trimmed.
			if (!"".equals(searchText.trim())) {
				searchExpressionCombo.setText(searchText.trim());
			}
		}        
    }
}
