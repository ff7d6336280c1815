/*
 * Shows a pipelet's properties in three tabs (configuration, dictionary and session values), each
 * a checkbox table limited to its property groups, with buttons to create, copy, edit and remove
 * properties. When Java-related display is on, refresh works out a Java constant for each shown
 * property: an existing constant field when one is known for the key, otherwise a suggested new
 * name. These choices are stored as custom values on the property itself. synchronizeProperties
 * later turns the checked rows into a dictionary-access flag on each property. The part also acts
 * as the validator that PropertySheetPageDialog calls before it closes, and it rejects empty,
 * placeholder, duplicate or untyped properties.
 */
package com.dralelor.studio.view.part;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletProperty;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveDigitalObjectElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.common.search.BeehiveElementSearchCriteria;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.CartridgePipeletRegistry;
import com.dralelor.studio.core.pipelet.java.CartridgePipeletJavaTools;
import com.dralelor.studio.ui.celleditor.PipeletPropertyValueConstantCellEditor;
import com.dralelor.studio.ui.viewsupport.TableSorter;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.view.dialog.PipeletPropertyBrowseDialog;
import com.dralelor.studio.view.dialog.PropertySheetPageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class PipeletPropertyValuesPart extends PipeletViewPart
		implements PropertySheetPageDialog.IDialogAboutToFinish, IHelpAssigned {

	public static final String HELP_ID = "com.dralelor.studio.core.pipeletPropertyValuesPart";
	
	/**
	 * Keys for custom values kept on each CartridgePipeletProperty through setProperty. For the
	 * do-not-create and create-dictionary-access keys only null versus non-null matters;
	 * synchronizeProperties stores an empty string as the marker.
	 */
	public static final String CUSTOM_FIELD_DO_NOT_CREATE_JAVA = "doNotCreateJava";
	public static final String CUSTOM_FIELD_CONSTANT_LIST = "fieldConstantList";
	public static final String CUSTOM_FIELD_CONSTANT = "fieldConstant";
	public static final String CUSTOM_FIELD_NEW_CONSTANT_NAME = "fieldNewConstantName";
	public static final String CUSTOM_FIELD_NEW_CONSTANT_TYPE = "fieldNewConstantType";
	public static final String CUSTOM_FIELD_CREATE_DICTIONARY_ACCESS = "dictAccessDoCreate";
	public static final String CUSTOM_FIELD_PARSE_FROM_STRING_TO_TYPE = "parseFromStringToType";
	public static final String CUSTOM_FIELD_LOCAL_VARIABLE_NAME = "lovcalVariableName";
	
	public static final int TABLE_ROW_PROPERTY = 0;
	public static final int TABLE_ROW_CONSTANT_FIELD = 1;
	public static final int TABLE_ROW_CONSTANT_TYPE = 2;

	protected TabFolder tabFolder;
	protected List propertyTabItems;
	protected Button browseButton;
	protected Button newButton;
	protected Button editButton;
	protected Button removeButton;
	protected Set editableConstantClasses = new HashSet();
	protected Set nonEditableConstantClasses = new HashSet();
	/**
	 * Map from a property key to a List of IField constants. It is loaded on first need in
	 * setDefaultConstantField and never reset in this class, so every later refresh reuses the
	 * first result.
	 */
	protected Map constantFields = null;
	protected Set constantContainingTypes = null;
	/**
	 * Assigned in the same step that loads constantFields, so it is non-null whenever the branch
	 * that suggests a new constant name runs.
	 */
	protected CartridgePipeletJavaTools pipeletJavaTools = null;
	
	/**
	 * Passed to every tab, where it adds the check style and the constant column.
	 * setDefaultConstantField does nothing when it is false.
	 */
	protected boolean showJavaRelated = false;


	public PipeletPropertyValuesPart(Composite composite, IRunnableContext runnableContext, boolean showJavaRelated) {
		super(composite, runnableContext);
		this.showJavaRelated = showJavaRelated;
	}

	protected boolean useLateControlCreation() {
		return true;
	}

	/**
	 * Lays out two grid columns: the tab folder fills the left one and the buttons stack at the
	 * top right. refresh is called last because refreshButtonState uses the edit and remove
	 * buttons, which must exist by then.
	 */
	public void createControl(Composite parent) {
		GridLayout parentLayout = new GridLayout();
		parentLayout.numColumns = 2;
		parent.setLayout(parentLayout);

		tabFolder = new TabFolder(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		tabFolder.setLayoutData(data);
		// Refreshing on every tab switch re-applies gray and check states to the newly shown table
		// and recomputes which buttons are enabled.
		tabFolder.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				tabFolder.setSelection(new TabItem[]{(TabItem)e.item});
				refresh();
			}
		});
		
		// Each PropertyTabItem adds its own TabItem to tabFolder as it is built, so the order here
		// is the tab order. The first group in each array is the one new properties get; for
		// example, a new property on the dictionary tab becomes dictionary-in.
		propertyTabItems = new ArrayList();
		propertyTabItems.add(new PropertyTabItem(Messages.getString("PipeletPropertyValuesPart.Configuration_Values"), new String[]{"config"}, showJavaRelated)); //$NON-NLS-1$
		propertyTabItems.add(new PropertyTabItem(Messages.getString("PipeletPropertyValuesPart.Dictionary_Values"), new String[]{"dictionary-in", "dictionary-inout", "dictionary-out"}, showJavaRelated)); //$NON-NLS-1$
		propertyTabItems.add(new PropertyTabItem(Messages.getString("PipeletPropertyValuesPart.Session_Values"), new String[]{"session-in", "session-inout", "session-out"}, showJavaRelated)); //$NON-NLS-1$
		
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridData buttonCompositeData = new GridData();
		buttonCompositeData.verticalAlignment = GridData.BEGINNING;
		buttonComposite.setLayoutData(buttonCompositeData);
		buttonComposite.setLayout(new GridLayout());
		
		newButton = new Button(buttonComposite, SWT.NONE);
		newButton.setToolTipText("Create a New Pipelet Property");
		newButton.setText(Messages.getString("PipeletPropertyValuesPart.New")); //$NON-NLS-1$
		GridData newButtonData = new GridData(GridData.FILL_HORIZONTAL);
		newButton.setLayoutData(newButtonData);
		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				newProperty();
			}
		});
		
		// Despite the field name, this button carries the "Add" label and copies a property from
		// another pipelet.
		browseButton = new Button(buttonComposite, SWT.NONE);
		browseButton.setToolTipText("Copy a Property From an Existing Pipelet");
		browseButton.setText(Messages.getString("PipeletPropertyValuesPart.Add")); //$NON-NLS-1$
		GridData addButtonData = new GridData(GridData.FILL_HORIZONTAL);
		browseButton.setLayoutData(addButtonData);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				browseProperties();
			}
		});

		editButton = new Button(buttonComposite, SWT.NONE);
		editButton.setText(Messages.getString("PipeletPropertyValuesPart.Edit")); //$NON-NLS-1$
		GridData editButtonData = new GridData(GridData.FILL_HORIZONTAL);
		editButton.setLayoutData(editButtonData);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				editProperty();
			}
		});
		
		removeButton = new Button(buttonComposite, SWT.NONE);
		removeButton.setText(Messages.getString("PipeletPropertyValuesPart.Remove")); //$NON-NLS-1$
		GridData removeButtonData = new GridData(GridData.FILL_HORIZONTAL);
		removeButton.setLayoutData(removeButtonData);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				removeProperty();
			}
		});
		
		refresh();
	}
	
	/**
	 * The flag is rebuilt from scratch on every call: all pipelet properties are cleared first. A
	 * property unchecked since the last call therefore loses the flag, and a property checked in
	 * any of the three tabs gains it.
	 */
	public void synchronizeProperties(){
		// reset all dictionary create flags on the pipelet properties; they will be updated from the tab item tables
		BeehiveElement[] pipeletProperties = getPipelet().getPipeletProperties();
		for(int i=0; i<pipeletProperties.length; i++){
			((CartridgePipeletProperty)pipeletProperties[i]).setProperty(CUSTOM_FIELD_CREATE_DICTIONARY_ACCESS, null);
		}
		// go through the tabs and set the create flags of checked properties, if not marked as Do:not:create
		for(Iterator i = propertyTabItems.iterator(); i.hasNext(); ){
			PropertyTabItem tabItem = (PropertyTabItem)i.next();
			Object[] toBeCreated = tabItem.getTableViewer().getCheckedElements();
			for(int x=0; x<toBeCreated.length; x++){
				// A checked row that is also marked do-not-create stays null. The check listener
				// and refresh normally keep such rows unchecked anyway.
				if(((CartridgePipeletProperty)toBeCreated[x]).getProperty(PipeletPropertyValuesPart.CUSTOM_FIELD_DO_NOT_CREATE_JAVA) == null)
					((CartridgePipeletProperty)toBeCreated[x]).setProperty(CUSTOM_FIELD_CREATE_DICTIONARY_ACCESS, "");
			}
		}
	}

	/**
	 * For each tab, recomputes constant defaults when Java-related display is on, gathers the
	 * properties marked do-not-create, forces them to grayed and unchecked, and then reloads the
	 * viewer. Button state is updated once at the end.
	 */
	protected void refresh() {
		for(Iterator i = propertyTabItems.iterator(); i.hasNext(); ){
			PropertyTabItem tabItem = (PropertyTabItem)i.next();
			List<CartridgePipeletProperty> grayedProperties = new ArrayList<CartridgePipeletProperty>();
			
			if (tabItem.showJavaRelatedProperties) {
				Iterator<CartridgePipeletProperty> it = tabItem.getShownProperties().iterator();
				while(it.hasNext()){
					CartridgePipeletProperty property = it.next();
					setDefaultConstantField(property);
					// set grayed, unchecked if "do not create java objects" is set
					if (property.getProperty(CUSTOM_FIELD_DO_NOT_CREATE_JAVA) != null)
						grayedProperties.add(property);
	}
			}
			// Clearing gray on every row first lets a property whose do-not-create mark was
			// removed become ungrayed and checkable again.
			tabItem.getTableViewer().setAllGrayed(false);
			for(CartridgePipeletProperty property : grayedProperties){
				tabItem.getTableViewer().setChecked(property, false);
				tabItem.getTableViewer().setGrayed(property, true);
			}
			tabItem.refresh();
		}
		refreshButtonState();
	}
	
	/**
	 * Both buttons depend only on whether the selected tab has any row selected. Edit works on the
	 * first selected row; remove works on all of them.
	 */
	protected void refreshButtonState(){
		if(propertyTabItems.size() > 0){
			editButton.setEnabled(getSelectedPropertyTabItem().getSelectedProperty() != null);
			removeButton.setEnabled(getSelectedPropertyTabItem().getSelectedProperty() != null);
		}
	}
	
	/**
	 * Removes every selected row from the pipelet, unlike edit, which takes only the first. An
	 * empty selection yields an empty list and removes nothing.
	 */
	protected void removeProperty() {
		List<CartridgePipeletProperty> properties = getSelectedPropertyTabItem().getSelectedProperties();
		for(CartridgePipeletProperty property : properties) {
			getPipelet().removeProperty(property);
		}
		refresh();
	}

	/**
	 * Offers every pipelet property found in this cartridge and its required cartridges, limited
	 * to the current tab's groups. Names that this pipelet already has in those groups are left
	 * out. The chosen source is copied through its digital object, and any exception is only
	 * logged.
	 */
	protected void browseProperties() {
		try {
			PipeletPropertyBrowseDialog dialog = new PipeletPropertyBrowseDialog(getControl().getShell(),
					getPipelet().getCartridge(),
					getSelectedPropertyTabItem().filteredPropertiesSet((BeehiveElement[]) getProperties().toArray(new BeehiveElement[0]), true)
			);
			dialog.open();
			CartridgePipeletProperty pipeletProperty = null;

			if (dialog.getReturnCode() == Window.OK) {
				CartridgePipeletProperty sourceProperty = (CartridgePipeletProperty) dialog.getFirstResult();
				if (sourceProperty != null) {
					pipeletProperty = getPipelet().createPropertyForDigitalObject((DPipeletProperty) sourceProperty.getDescribable());
				}
			}
			refresh();
			// The check is set after refresh because the copied property becomes a table row only
			// once the viewer reloads.
			if (pipeletProperty != null)
				getSelectedPropertyTabItem().getTableViewer().setChecked(pipeletProperty, true);
		} catch (Exception e) {
			BeehivePlugin.log(e);
		}
	}

	/**
	 * The property is added to the pipelet before the dialog opens, so the dialog edits a live
	 * property. If the dialog is cancelled, the property is removed again. Passing this as the
	 * finish checker makes the dialog call validate.
	 */
	protected void newProperty(){
		if(getControl() == null || getControl().isDisposed()){
			return;
		}
		try{
			CartridgePipeletProperty newProperty = getSelectedPropertyTabItem().createNewProperty();
			PropertySheetPageDialog dialog = new PropertySheetPageDialog(getControl().getShell(), newProperty);
			dialog.setTitle(Messages.getString("PipeletPropertyValuesPart.New_Property_Title_Dialog")); //$NON-NLS-1$
			dialog.setDescription(Messages.getString("PipeletPropertyValuesPart.New_Property_Dialog_Description")); //$NON-NLS-1$
			dialog.setDialogAboutToFinishChecker(this);
			dialog.open();
			if (dialog.getReturnCode() != Window.OK){
				getPipelet().removeProperty(newProperty);
			}
			refresh();
			getSelectedPropertyTabItem().getTableViewer().setChecked(newProperty, true);
		}
		catch(CoreException e){
			ExceptionHandler.handle(e, "Error", "Could not create new property."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The dialog changes the live property, so a clone of its digital object is taken first and
	 * restored on cancel. refresh runs even when an exception was logged.
	 */
	protected void editProperty(){
		CartridgePipeletProperty property = getSelectedPropertyTabItem().getSelectedProperty();
		if(property != null){
			try{
				DObject original = BeehiveDigitalObjectElement.cloneDObject(property.getDProperty());
				PropertySheetPageDialog dialog = new PropertySheetPageDialog(getControl().getShell(), property);
				dialog.setTitle(Messages.getString("PipeletPropertyValuesPart.Edit_Property_Title_Dialog")); //$NON-NLS-1$
				dialog.setDialogAboutToFinishChecker(this);
				dialog.open();
				if(dialog.getReturnCode() != Window.OK){
					property.setDigitalObject(original);
				}
			}
			catch(Exception e){
				BeehivePlugin.log(e);
			}
			refresh();
		}
	}

	/**
	 * Returns null when the property is acceptable, otherwise a message. The checks run in order:
	 * empty name, the "[NEW]" placeholder, a duplicate name, then a property class that is missing
	 * or cannot be found.
	 */
	public String validate(IAdaptable adaptable) {
		CartridgePipeletProperty property = (CartridgePipeletProperty)adaptable;
		if(property.getIdentifyingName().equals("")){ //$NON-NLS-1$
			return Messages.getString("PipeletPropertyValuesPart.No_Name"); //$NON-NLS-1$
		}
		else if(property.getIdentifyingName().equals("[NEW]")){
			return Messages.getString("PipeletPropertyValuesPart.Rename_Necessary"); //$NON-NLS-1$
		}
		else{
			// Only properties of the currently selected tab are compared, and identity comparison
			// skips the property itself. For example, two dictionary properties both named Foo
			// give the duplicate message followed by "Foo", but a session property named Foo is
			// not compared.
			for(Iterator i = getSelectedPropertyTabItem().getShownProperties().iterator(); i.hasNext(); ){
				CartridgePipeletProperty possibleDuplicate = (CartridgePipeletProperty)i.next();
				if(possibleDuplicate != property){
					if(possibleDuplicate.getIdentifyingName().equals(property.getIdentifyingName())){
						return Messages.getString("PipeletPropertyValuesPart.Duplicate_Property") + property.getIdentifyingName(); //$NON-NLS-1$

					}
				}
			}
			
			// A class name that is null or empty gives the no-type message. A name that the Java
			// project cannot find gives the invalid-type message. A JavaModelException is logged
			// and the property still passes.
			if (property.getDProperty().getPropertyClass() != null && !property.getDProperty().getPropertyClass().equals("")){
				try{
					IType type = property.getJavaProject().findType(property.getDProperty().getPropertyClass());
					if (type == null)
						return Messages.getString("PipeletPropertyValuesPart.Invalid_Type_1") + property.getDProperty().getPropertyClass() + Messages.getString("PipeletPropertyValuesPart.Invalid_Type_2"); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (JavaModelException e) {
					BeehivePlugin.log(e);
				}
			} else {
				return Messages.getString("PipeletPropertyValuesPart.No_Type"); //$NON-NLS-1$
			}
		}
		return null;
	}

	/**
	 * An index of -1 (no tab selected) falls back to the first tab. The SWT TabItem is matched to
	 * its wrapper by identity, with the first wrapper as a last resort.
	 */
	private PropertyTabItem getSelectedPropertyTabItem() {
		int selectionIndex = tabFolder.getSelectionIndex();
		if(-1 == selectionIndex){
			// select the first tab if none is selected
			selectionIndex = 0;
		}
		TabItem selectedTab = tabFolder.getItem(selectionIndex);
		for(Iterator i = propertyTabItems.iterator(); i.hasNext(); ){
			PropertyTabItem item = (PropertyTabItem)i.next();
			if(item.getTabItem() == selectedTab){
				return item;
			}
		}
		// fall back to the first tab if no tab item matches
		return (PropertyTabItem)propertyTabItems.get(0);
	}

	/**
	 * The singleton operation manager holds this part's runnable context only while the search
	 * runs. The finally block clears it, even when the search throws.
	 */
	private Set getProperties() {
		try {
			BeehiveOperationManager.getInstance().setRunnableContext(getRunnableContext());
			BeehiveElementSearchCriteria searchCriteria = BeehiveElementSearchEngine.createSearchCriteria();
			searchCriteria.setConsiderContextAsParent(false);
			searchCriteria.setSearchedForClass(CartridgePipeletProperty.class);
			return BeehiveElementSearchEngine.getInstance().search(BeehiveElementSearchEngine.createCartridgeAndRequiredSearchContext(getPipelet().getCartridge()), searchCriteria);
		}
		finally {
			BeehiveOperationManager.getInstance().setRunnableContext(null);
		}
	}
	
	/**
	 * Has three outcomes. If the key has known constants, the constant list is set, and the
	 * current constant is kept only if it is in that list, otherwise the first entry is used. If
	 * the key is unknown, the constant fields are cleared and a new name is suggested only when
	 * none is set yet, so a name the user typed survives. If the property is marked do-not-create,
	 * all four constant values are cleared.
	 */
	private void setDefaultConstantField(CartridgePipeletProperty property) {
		if (showJavaRelated) {
			if (property.getProperty(CUSTOM_FIELD_DO_NOT_CREATE_JAVA) == null) {
				if (constantFields == null) {
					try {
						BeehiveOperationManager.getInstance().setRunnableContext(getRunnableContext());
						pipeletJavaTools = CartridgePipeletRegistry.getCartridgePipeletRegistry(getPipelet().getCartridge()).getPipeletJavaTools();
						constantFields = pipeletJavaTools.getConstantFields();
					}
					finally {
						BeehiveOperationManager.getInstance().setRunnableContext(null);
					}
				}
				// The lookup key is the property's DProperty key. For example, if key Foo maps to
				// [A, B] and the stored constant is null or C, the constant becomes A; if it is B,
				// it stays B.
				if (constantFields.containsKey(property.getDProperty().getKey())){
					property.setProperty(CUSTOM_FIELD_NEW_CONSTANT_NAME, null);
					property.setProperty(CUSTOM_FIELD_NEW_CONSTANT_TYPE, null);
					property.setProperty(CUSTOM_FIELD_CONSTANT_LIST, constantFields.get(property.getDProperty().getKey()));
					IField field = (IField) property.getProperty(CUSTOM_FIELD_CONSTANT);
					if (field == null || !((List)constantFields.get(property.getDProperty().getKey())).contains(field)) {
						property.setProperty(CUSTOM_FIELD_CONSTANT, ((List)constantFields.get(property.getDProperty().getKey())).get(0));
					}
				}
				else {
					property.setProperty(CUSTOM_FIELD_CONSTANT, null);
					property.setProperty(CUSTOM_FIELD_CONSTANT_LIST, null);
					if (property.getProperty(CUSTOM_FIELD_NEW_CONSTANT_NAME) == null) {
						property.setProperty(CUSTOM_FIELD_NEW_CONSTANT_NAME, pipeletJavaTools.getSuggestedConstantNameByProperty(property));
					}
				}
			} else {
				property.setProperty(CUSTOM_FIELD_NEW_CONSTANT_NAME, null);
				property.setProperty(CUSTOM_FIELD_NEW_CONSTANT_TYPE, null);
				property.setProperty(CUSTOM_FIELD_CONSTANT, null);
				property.setProperty(CUSTOM_FIELD_CONSTANT_LIST, null);
			}
		}
	}
	/**
	 * One tab of the part, covering the property groups named in valueTypes. It uses the outer
	 * part's tab folder, pipelet, refresh, editProperty and refreshButtonState, so it can only be
	 * built after createControl has created tabFolder.
	 */
	protected class PropertyTabItem{
		protected String name;
		protected String[] valueTypes;
		protected TabItem tabItem;
		protected CheckboxTableViewer valuesTable;
		/**
		 * The constructor always overwrites this default with the outer part's setting.
		 */
		protected boolean showJavaRelatedProperties = true;

		public PropertyTabItem(String name, String[] valueTypes, boolean showJavaRelatedProperties){
			this.name = name;
			this.valueTypes = valueTypes;
			this.showJavaRelatedProperties = showJavaRelatedProperties;
			createPropertyValuesTabItem();
		}

		private void createPropertyValuesTabItem() {
			tabItem = new TabItem(tabFolder, SWT.NONE);
			tabItem.setText(name);
			Composite composite = new Composite(tabFolder, SWT.NONE);
			composite.setLayout(new GridLayout());
			// SWT.CHECK is added only in Java-related mode, although a CheckboxTableViewer is used
			// either way.
			int tableStyle = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.MULTI;
			if (showJavaRelatedProperties) {
			tableStyle = tableStyle | SWT.CHECK;
			}
			Table table = new Table(composite, tableStyle);
			TableColumn tableColumn = new TableColumn(table, SWT.NONE);
			tableColumn.setText(Messages.getString("PipeletPropertyValuesPart.Property")); //$NON-NLS-1$
			TableLayout tableLayout = new TableLayout();
			if (showJavaRelatedProperties) {
				TableColumn constantColumn = new TableColumn(table, SWT.NONE);
				constantColumn.setText(Messages.getString("PipeletPropertyValuesPart.Java_Constant")); //$NON-NLS-1$
				// In Java-related mode the two columns share width equally with a 100-pixel
				// minimum each; otherwise the single property column takes all the weight.
				tableLayout.addColumnData(new ColumnWeightData(40, 100));
				tableLayout.addColumnData(new ColumnWeightData(40, 100));
				table.setHeaderVisible(true);
			} else {
			tableLayout.addColumnData(new ColumnWeightData(100, 100));
			}
			table.setLayout(tableLayout);
			
			GridData tableData = new GridData(GridData.FILL_BOTH);
			tableData.heightHint = 200;
			table.setLayoutData(tableData);
			valuesTable = new CheckboxTableViewer(table);
			
			// Column property names are matched to cell editors by index: "property" uses the text
			// editor and "constant" uses the constant cell editor.
			valuesTable.setColumnProperties(new String[] { "property", "constant", "constantContainingType" }); //$NON-NLS-1$
			CellEditor[] editors = new CellEditor[2];
			editors[0] = new TextCellEditor(table);
			editors[1] = new PipeletPropertyValueConstantCellEditor(table);
			valuesTable.setCellEditors(editors);
			valuesTable.setCellModifier(new ICellModifier() {
				// The property-name column is never editable. The constant column is editable only
				// for properties not marked do-not-create.
				public boolean canModify(Object element, String property) {
					if (property.equals("property")) { //$NON-NLS-1$
						return false;
					}
					if (element instanceof CartridgePipeletProperty && ((CartridgePipeletProperty)element).getProperty(CUSTOM_FIELD_DO_NOT_CREATE_JAVA) == null) {
						return true;
					}
					return false;
				}

				// For any column except "property", the editor receives the whole property element
				// rather than a string.
				public Object getValue(Object element, String property) {
					if (property.equals("property")) {
						return ((CartridgePipeletProperty)element).getDProperty().getKey();
					}
						return element;
					}
				
				// The viewer may hand over the TableItem rather than the element, so it is
				// unwrapped first. A null value is ignored. After the change, refresh runs
				// setDefaultConstantField again, which resets a chosen constant that is not in the
				// property's list to the list's first entry.
				public void modify(Object element, String property, Object value) {
					if (value == null) {
						return;
					}
					if (element instanceof Item) {
						element = ((Item) element).getData();
					}
					CartridgePipeletProperty cProperty = (CartridgePipeletProperty)element;
					
					if (property.equals("property")) {
						String oldKey = cProperty.getDProperty().getKey();
						cProperty.setPropertyKey((String)value);
						// A key that fails validation, for example one that duplicates another
						// name in the selected tab, is rolled back to the old key.
						if (PipeletPropertyValuesPart.this.validate(cProperty) != null) {
							cProperty.setPropertyKey(oldKey);
						}
					} else if (property.equals("constant")) {
						// When a constant list exists, the value is the chosen existing constant;
						// otherwise it is the name for a new constant.
						if (cProperty.getProperty(CUSTOM_FIELD_CONSTANT_LIST) != null) {
							cProperty.setProperty(CUSTOM_FIELD_CONSTANT, value);
						} else {
							cProperty.setProperty(CUSTOM_FIELD_NEW_CONSTANT_NAME, value);
						}
					} 
					refresh();
				}
			});
			valuesTable.setLabelProvider(new PipeletPropertyValuesTableLabelProvider());
			// Ignores the viewer input and recomputes the rows from the pipelet on every refresh,
			// so properties added or removed elsewhere show up after refresh.
			valuesTable.setContentProvider(new IStructuredContentProvider(){
				public Object[] getElements(Object inputElement) {
					return getShownProperties().toArray();
				}

				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				}

				public void dispose() {
				}
			});
			valuesTable.addDoubleClickListener(new IDoubleClickListener(){
				public void doubleClick(DoubleClickEvent event){
					editProperty();
				}
			});
			valuesTable.addPostSelectionChangedListener(new ISelectionChangedListener(){
				public void selectionChanged(SelectionChangedEvent e) {
					refreshButtonState();
				}
			});
			// Undoes any attempt to check a do-not-create property, so such rows stay unchecked.
			valuesTable.addCheckStateListener(new ICheckStateListener() {
				
				public void checkStateChanged(CheckStateChangedEvent event) {
					if (((CartridgePipeletProperty) event.getElement()).getProperty(CUSTOM_FIELD_DO_NOT_CREATE_JAVA) != null)
						valuesTable.setChecked(event.getElement(), false);
				}
			});
			valuesTable.setSorter(new TableSorter(valuesTable));
			// Setting the input starts the first content load; the content provider never reads
			// the value passed here.
			valuesTable.setInput(getPipelet());
			
			tabItem.setControl(composite);
		}

		public TabItem getTabItem(){
			return tabItem;
		}

		/**
		 * Returns the pipelet's own properties whose group is one of this tab's groups, with no
		 * name exclusion.
		 */
		public Set getShownProperties(){
			return filteredPropertiesSet(getPipelet().getPipeletProperties(), false);
		}

		public CartridgePipeletProperty getSelectedProperty(){
			IStructuredSelection selection = (IStructuredSelection)valuesTable.getSelection();
			if(!selection.isEmpty()){
				return (CartridgePipeletProperty)selection.getFirstElement();
			}
			return null;
		}
		
		/**
		 * Returns the shared immutable empty list when nothing is selected, so callers must not
		 * add to the result.
		 */
		public List getSelectedProperties(){
			IStructuredSelection selection = (IStructuredSelection)valuesTable.getSelection();
			if(!selection.isEmpty()){
				List selectedProperties = new ArrayList(selection.size());
				Iterator i = selection.iterator();
				while(i.hasNext()){
					CartridgePipeletProperty property = (CartridgePipeletProperty)i.next();
					selectedProperties.add(property);
				}
				return selectedProperties;
			}
			return Collections.EMPTY_LIST;
		}
		
		/**
		 * The folder is laid out again after the reload so the tab resizes to its new content.
		 */
		public void refresh(){
			valuesTable.refresh();
			tabFolder.layout(true);
		}
		
		public CartridgePipeletProperty createNewProperty() throws CoreException{
			return getPipelet().createProperty(valueTypes[0], true);
		}
		
		public CheckboxTableViewer getTableViewer() {
			return valuesTable;
		}
		
		/**
		 * Returns the properties whose group matches one of valueTypes, as an unordered set; the
		 * sorter orders the rows. When filterExisting is true, names already on this pipelet in
		 * any of the tab's groups are excluded. For example, if the pipelet has dictionary-in
		 * Basket, a candidate dictionary-out Basket is dropped.
		 */
		public Set filteredPropertiesSet(BeehiveElement[] properties, boolean filterExisting){
			Set filteredProperties = new HashSet();
			Set existingProperties = new HashSet();
			if(filterExisting){
				BeehiveElement[] existingBeeheProperties = getPipelet().getPipeletProperties(valueTypes);
				for(int i=0; i<existingBeeheProperties.length; i++){
					existingProperties.add(((CartridgePipeletProperty)existingBeeheProperties[i]).getIdentifyingName());
				}
			}
			for(int i=0; i<properties.length; i++){
				CartridgePipeletProperty property = (CartridgePipeletProperty)properties[i];
				for(int typeIndex=0; typeIndex<valueTypes.length; typeIndex++){
					if(property.getDProperty().getGroup().equals(valueTypes[typeIndex])){
						if(!existingProperties.contains(property.getIdentifyingName())){
							filteredProperties.add(property);
						}
						// The loop stops at the first matching group, so a property is checked
						// against the existing names only once.
						break;
					}
				}
			}
			return filteredProperties;
		}
	}

	public String getHelpID() {
		return HELP_ID;
	}
}
