/*
 * A wizard page that lists a pipelet's properties in a tree and shows the selected property in a
 * property sheet below it. The tree has New, Add Existing and Delete buttons, plus Create All when
 * a check box section is shown. Up to two check boxes at the top switch removal of dictionary-in
 * or configuration accesses in the pipelet's shared options, and the tree labels are refreshed to
 * match. The view part listens for changes on the pipelet from control creation until the parent
 * is disposed. Each change reruns PipeletPropertiesValidator and sets the page to error or OK, and
 * selection and change events recompute which buttons are enabled.
 */
package com.dralelor.studio.wizard.pipelet;

import com.dralelor.beehive.core.rapi.pipeline.DPipeletProperty;
import com.dralelor.studio.common.ui.dialogfields.DialogField;
import com.dralelor.studio.common.ui.dialogfields.IDialogFieldListener;
import com.dralelor.studio.common.ui.dialogfields.ITreeListAdapter;
import com.dralelor.studio.common.ui.dialogfields.LayoutUtil;
import com.dralelor.studio.common.ui.dialogfields.SelectionButtonDialogField;
import com.dralelor.studio.common.ui.dialogfields.Separator;
import com.dralelor.studio.common.ui.dialogfields.TreeListDialogField;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.common.search.BeehiveElementSearchCriteria;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.java.DictionaryAccessCreationContext;
import com.dralelor.studio.core.pipelet.java.PipeletDictionaryAccessCreationOptions;
import com.dralelor.studio.ui.DelegateToPropertySourceCellModifier;
import com.dralelor.studio.ui.celleditor.DelegateToPropertySourceCellEditor;
import com.dralelor.studio.ui.viewsupport.BeehiveContentProvider;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.ui.viewsupport.BeehiveTreeItem;
import com.dralelor.studio.ui.viewsupport.DirectEditTreeViewer;
import com.dralelor.studio.view.BeehiveViewPart;
import com.dralelor.studio.view.dialog.PipeletPropertyBrowseDialog;
import com.dralelor.studio.view.part.PipeletViewPart;
import com.dralelor.studio.view.part.PropertySheetPagePart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.views.properties.IPropertySource;

public class PipeletPropertiesPropertyPage extends PipeletPropertiesPage
{
	public PipeletPropertiesPropertyPage( String page_name )
	{
		super(page_name);
		setTitle(Messages.getString("PropertyValuesPage.Title"));
		setDescription(Messages.getString("PropertyValuesPage.Description"));
	}
	
	/**
	 * Each call builds a new view part on the given parent, passing a null runnable context.
	 */
	protected BeehiveViewPart createViewPart(Composite parent)
	{
		return new PipeletPropertiesPropertyViewPart(parent,null);
	}
	
	/**
	 * Holds the properties tree and the property sheet part, which are both created in
	 * createControl, and receives the pipelet's change events.
	 */
	class PipeletPropertiesPropertyViewPart extends PipeletViewPart implements IBeehiveElementChangeListener
	{
		/**
		 * Stays null until createControl builds it; getSelectedElement checks for that and reports
		 * no selection meanwhile.
		 */
		TreeListDialogField propertiesTree;
		PropertySheetPagePart propertySheetPagePart;
		
		public PipeletPropertiesPropertyViewPart(Composite parent, IRunnableContext context)
		{
			super(parent, context);
		}
		
		@Override
		public void createControl(Composite parent)
		{
			boolean hasRemoveSection = false;
			
			// This check box is only added when the pipelet's Java tools allow removing the
			// dictionary-in access section.
			if( getPipelet().getPipeletRegistry().getPipeletJavaTools().canRemoveDictionaryInAccessSection(getPipelet()) )
			{
				SelectionButtonDialogField deleteSection = new SelectionButtonDialogField(SWT.CHECK);
				deleteSection.setLabelText("Recreate Dictionary In Accesses");
				// The starting state comes from the options kept for this pipelet, so it matches
				// earlier visits to the page.
				deleteSection.setSelection( getPipeletDictionaryAccessCreationContext().isRemoveJavaDictionaryAccessed() );
				deleteSection.setDialogFieldListener( new IDialogFieldListener()
				{
					public void dialogFieldChanged(DialogField field)
					{
						boolean isDeleteSection = ((SelectionButtonDialogField)field).isSelected();
						
						getPipeletDictionaryAccessCreationContext().setRemoveJavaDictionaryAccessed(isDeleteSection);
						
						BeehiveElement[] dictionaryProperties = getPipelet().getDictionaryProperties();
						for( int propertyIndex = 0; propertyIndex < dictionaryProperties.length; propertyIndex++ )
						{
							CartridgePipeletProperty property = (CartridgePipeletProperty)dictionaryProperties[propertyIndex];
							DictionaryAccessCreationContext creationContext = DictionaryAccessCreationContext.getAccessCreationContext(property);
							
							// Only properties with both the dictionary and the in flag are reset to be created.
							// This happens whether the box was checked or cleared, and other
							// properties keep their flag.
							if( property.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_DICTIONARY)
										&& property.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_IN) )
							{	
								creationContext.setDoNotCreate(false);
							}
						}
						
						// The refresh makes the label provider recompute the "create" and "remove"
						// suffixes for the new setting.
						propertiesTree.refresh();
					}
				});
				// The check box is laid out with a separator after it.
				LayoutUtil.doDefaultLayout(parent,new DialogField[] { deleteSection, new Separator() }, false);
				hasRemoveSection = true;
			}
			
			if( getPipelet().getPipeletRegistry().getPipeletJavaTools().canRemoveInitAccessSection(getPipelet()) )
			{
				SelectionButtonDialogField deleteSection = new SelectionButtonDialogField(SWT.CHECK);
				deleteSection.setSelection( getPipeletDictionaryAccessCreationContext().isRemoveJavaInitAccesses() );
				deleteSection.setLabelText("Recreation Configuration Accesses");
				deleteSection.setDialogFieldListener(new IDialogFieldListener()
				{
					public void dialogFieldChanged(DialogField field)
					{
						boolean isDeleteSection = ((SelectionButtonDialogField)field).isSelected();
						getPipeletDictionaryAccessCreationContext().setRemoveJavaInitAccesses(isDeleteSection);
						propertiesTree.refresh();
					}
				});
				LayoutUtil.doDefaultLayout(parent,new DialogField[] { deleteSection, new Separator() }, false);
				hasRemoveSection = true;	
			}
			
			// One horizontal separator closes the check box area, and only when at least one box
			// was shown.
			if( hasRemoveSection )
			{
				Separator section = new Separator(SWT.HORIZONTAL | SWT.SEPARATOR);
				LayoutUtil.doDefaultLayout(parent,new DialogField[] { section },false );
			}
			
			// The order of these labels fixes the button indices used below: 0 New, 1 Add
			// Existing, 2 Delete, 3 Create All.
			final String BUTTON_ADD = "New";
			final String BUTTON_PICK = "Add Existing";
			final String BUTTON_DELETE = "Delete";
			final String BUTTON_CREATE_ALL = "Create All";
			
			List labels = new ArrayList();
			labels.add(BUTTON_ADD);
			labels.add(BUTTON_PICK);
			labels.add(BUTTON_DELETE);
			// Create All is only offered when a remove check box section exists.
			if( hasRemoveSection )
			{
				labels.add(BUTTON_CREATE_ALL);
			}
			
			// The adapter's hierarchy methods return fixed answers; the viewer is later given a
			// BeehiveContentProvider with the pipelet as its input.
			propertiesTree = new TreeListDialogField( new ITreeListAdapter()
			{
				public boolean hasChildren(TreeListDialogField field, Object element)
				{
					return true;
				}
				public Object getParent(TreeListDialogField field, Object element)
				{
					return null;
				}
				public Object[] getChildren(TreeListDialogField field, Object element)
				{
					return null;
				}
				public void customButtonPressed(TreeListDialogField field, int index)
				{
					// Dispatches by the button index taken from the order of the labels list.
					if( 0 == index )
					{
						addProperty();
					}
					else if( 1 == index )
					{
						addExistingProperty();
					}
					else if( 2 == index )
					{
						deleteProperty();
					}
					else if( 3 == index )
					{
						// Create All clears doNotCreate on every property. After the refresh, no
						// property has doNotCreate set, so updateButtonState disables this button
						// again.
						BeehiveElement[] properties = getPipelet().getPipeletProperties();
						for( int propertyIndex = 0; propertyIndex < properties.length; propertyIndex++ )
						{
							getCreationContext((CartridgePipeletProperty)properties[propertyIndex]).setDoNotCreate(false);
						}
						propertiesTree.refresh();
						updateButtonState();
					}
				}
				public void selectionChanged(TreeListDialogField field)
				{
					updateButtonState();
					
					// A single selected property is shown in the sheet; any other selection clears
					// the sheet.
					setElementInPropertyArea( getSelectedProperty() );
				}
				public void doubleClicked(TreeListDialogField field)
				{
				}
				public void keyPressed(TreeListDialogField field, KeyEvent event)
				{
				}
			}, (String[])labels.toArray(new String[0]), new BeehiveLabelProvider(BeehiveLabelProvider.PLATFORM_DECORATIONS | BeehiveLabelProvider.PROBLEM_DECORATIONS | BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY | BeehiveLabelProvider.UPDATE_ON_ELEMENT_CHANGES)
			{
				// Only the first matching case adds a suffix. For example, a dictionary-in
				// property marked doNotCreate while dictionary removal is on gets "(remove access
				// statement if present)". A property not marked doNotCreate gets "(create access
				// statement)" whatever the check boxes say.
				public String getText(Object element)
				{
					String labelText = super.getText(element);
					if( element instanceof CartridgePipeletProperty )
					{
						CartridgePipeletProperty property = (CartridgePipeletProperty)element;
						if( !DictionaryAccessCreationContext.getAccessCreationContext(property).doNotCreate() )
						{
							labelText += "      (create access statement)";
						}
						else if( PipeletPropertiesPropertyViewPart.this.getPipeletDictionaryAccessCreationContext().isRemoveJavaDictionaryAccessed()
									&& property.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_DICTIONARY)
									&& property.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_IN) )
						{
							labelText += "      (remove access statement if present)";
						}
						else if( PipeletPropertiesPropertyViewPart.this.getPipeletDictionaryAccessCreationContext().isRemoveJavaInitAccesses()
									&& property.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_CONFIG) )
						{
							labelText += "      (remove access statement if present)";
						}
					}
					return labelText;
				}
			})
			{
				protected TreeViewer createTreeViewer(Composite parent)
				{
					// A DirectEditTreeViewer is built here because the code below and addProperty
					// cast the viewer to that type for in-place editing.
					Tree tree = new Tree(parent, getTreeStyle());
					return new DirectEditTreeViewer(tree);
				}
			};
			
			propertiesTree.setLabelText("Pipelet Properties");
			
			LayoutUtil.doDefaultLayout(parent, new DialogField[] { propertiesTree }, true );
			// The tree takes the free space in both directions.
			LayoutUtil.setVerticalGrabbing(propertiesTree.getTreeControl(parent));			
			LayoutUtil.setHorizontalGrabbing(propertiesTree.getTreeControl(parent));			
			
			DirectEditTreeViewer treeViewer = (DirectEditTreeViewer)propertiesTree.getTreeViewer();
			treeViewer.setContentProvider(new BeehiveContentProvider());
			treeViewer.setInput(getPipelet());
			treeViewer.refresh();
			
			// In-place edits go through the property source of the edited element, using one
			// column named "edit".
			treeViewer.setCellEditor( new DelegateToPropertySourceCellEditor(null, treeViewer.getTree()) );
			List columns = new ArrayList();
			columns.add("edit");
			treeViewer.setCellModifier( new DelegateToPropertySourceCellModifier(columns,"edit") );
			treeViewer.addCellEditorListener( new ICellEditorListener()
			{
				public void editorValueChanged(boolean oldValidState,boolean newValidState) {}
				public void cancelEditor() {}
				public void applyEditorValue()
				{
					// After an edit is applied, the sheet is reloaded so that it shows the new
					// value.
					setElementInPropertyArea( getSelectedProperty() );
				}
			});
			
			// The bordered area under the tree fills the rest of the page and holds the property
			// sheet.
			Composite treePropertyArea = new Composite(parent,SWT.BORDER);
			treePropertyArea.setLayoutData(new GridData(GridData.FILL_BOTH));
			treePropertyArea.setLayout(new FillLayout());
			propertySheetPagePart = new PropertySheetPagePart(treePropertyArea,null,null);
			
			GridLayout layout = new GridLayout();
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			// The FillLayout is replaced by a margin-free GridLayout after the sheet part has been
			// created inside the area.
			treePropertyArea.setLayout(layout);
			
			// The listener is removed when the parent is disposed, so the pipelet stops notifying
			// this part once the page is gone.
			getPipelet().addElementChangeListener(this);
			parent.addDisposeListener(new DisposeListener()
			{
				public void widgetDisposed(DisposeEvent e)
				{
					getPipelet().removeElementChangeListener(PipeletPropertiesPropertyViewPart.this);
				}
			});
			
			updateButtonState();
			// Only a passing state is set here; an error message first appears after a change
			// event.
			if( null == PipeletPropertiesValidator.validate(getPipelet()) )
			{
				setOK();
			}
		}
		
		/**
		 * Returns the per-pipelet options that the check boxes set and the label provider reads.
		 */
		protected PipeletDictionaryAccessCreationOptions getPipeletDictionaryAccessCreationContext()
		{
			return PipeletDictionaryAccessCreationOptions.getOptions(getPipelet());
		}
		
		/**
		 * New and Add Existing need exactly one selected element, either a group node or a
		 * property, while Delete needs a property. Create All is enabled as soon as one property
		 * has doNotCreate set; the loop stops at the first one.
		 */
		protected void updateButtonState()
		{
			boolean hasProperty = false;
			boolean hasSelection = false;
			Object selectedElement = getSelectedElement();
			if( null != selectedElement )
			{
				hasProperty = (selectedElement instanceof CartridgePipeletProperty);
				hasSelection = true;
			}
			
			propertiesTree.enableButton(0,hasSelection);
			propertiesTree.enableButton(1,hasSelection);
			propertiesTree.enableButton(2,hasProperty);
			
			boolean hasUncreatedAccesses = false;
			BeehiveElement[] properties = getPipelet().getPipeletProperties();
			for( int propertyIndex = 0; propertyIndex < properties.length; propertyIndex++ )
			{
				CartridgePipeletProperty property = (CartridgePipeletProperty)properties[propertyIndex];
				DictionaryAccessCreationContext creationContext = getCreationContext(property);
				if( creationContext.doNotCreate() )
				{
					hasUncreatedAccesses = true;
					break;
				}
			}
			propertiesTree.enableButton( 3, hasUncreatedAccesses );
		}
		
		protected void addExistingProperty()
		{
			// Nothing happens unless the selection maps to a property group.
			if( null == getSelectedPropertyGroup() )
			{
				return;
			}
			
			BeehiveElementSearchCriteria searchCriteria = BeehiveElementSearchEngine.createSearchCriteria();  
			searchCriteria.setConsiderContextAsParent(false);
			searchCriteria.setSearchedForClass(CartridgePipeletProperty.class);
			
			try
			{
				// The runnable context is set for the search and cleared in finally, which also
				// runs on errors.
				BeehiveOperationManager.getInstance().setRunnableContext(getRunnableContext());
				
				// Looks for pipelet properties in the pipelet's cartridge and its required
				// cartridges.
				Set resultSet = BeehiveElementSearchEngine.getInstance().search(
							BeehiveElementSearchEngine.createCartridgeAndRequiredSearchContext(getPipelet().getCartridge()),
							searchCriteria
						);
				PipeletPropertyBrowseDialog dialog = new PipeletPropertyBrowseDialog(PipeletPropertiesPropertyPage.this.getShell(),getPipelet().getCartridge(),resultSet);
				
				dialog.open();
				if( dialog.getReturnCode() == Window.OK )
				{
					// Only the first chosen result is used, and nothing is added when there is
					// none.
					CartridgePipeletProperty firstResult = (CartridgePipeletProperty)dialog.getFirstResult();
					
					if( null != firstResult )
					{
						// The new property is built from the chosen property's DPipeletProperty,
						// then the tree is refreshed and the new property is selected and
						// revealed.
						CartridgePipeletProperty newProperty = getPipelet().createPropertyForDigitalObject( (DPipeletProperty)firstResult.getDescribable() );
						
						propertiesTree.refresh();
						propertiesTree.getTreeViewer().setSelection( new StructuredSelection(newProperty), true );
					}
				}
			}
			catch( Exception e )
			{
				// Any failure ends the action with an error message.
				MessageDialog.openError(PipeletPropertiesPropertyPage.this.getShell(), "Add Existing", null != e.getMessage() ? e.getMessage() : e.toString());
				return;
			}
			finally
			{
				BeehiveOperationManager.getInstance().setRunnableContext(null);
			}
		}
		
		protected void addProperty()
		{
			String property_group = getSelectedPropertyGroup();
			if( null != property_group )
			{
				try
				{
					// The new property goes into the group taken from the current selection.
					CartridgePipeletProperty newProperty = getPipelet().createProperty(property_group,false);
					
					// With an empty key, validate reports "Please enter a key." until the user
					// types one.
					newProperty.setPropertyKey("");
					
					propertiesTree.refresh();
					propertiesTree.getTreeViewer().setSelection( new StructuredSelection(newProperty), true );
					
					((DirectEditTreeViewer)propertiesTree.getTreeViewer()).activateCellEditor();
				}
				catch( CoreException e )
				{
					MessageDialog.openError(PipeletPropertiesPropertyPage.this.getShell(), "New", null != e.getMessage() ? e.getMessage() : e.toString());
					return;
				}
			}
		}
		
		protected void deleteProperty()
		{
			CartridgePipeletProperty selectedProperty = getSelectedProperty();
			if( null != selectedProperty )
			{
				getPipelet().removeProperty(selectedProperty);
			}
		}
		
		protected Object getSelectedElement()
		{
			if( null != propertiesTree )
			{
				List selectedElements = propertiesTree.getSelectedElements();
				// Anything other than exactly one selected element gives null, so with a
				// multi-selection the New, Add Existing and Delete buttons are disabled.
				if( 1 == selectedElements.size() )
				{
					return selectedElements.get(0);
				}
			}
			return null;
		}
		
		protected CartridgePipeletProperty getSelectedProperty()
		{
			Object selectedElement = getSelectedElement();
			if( selectedElement instanceof CartridgePipeletProperty )
			{
				return (CartridgePipeletProperty)selectedElement;
			}
			return null;
		}
		
		/**
		 * A selected property gives its own group, and a group node is mapped by name. For
		 * example, "dictionaryInProperties" gives "dictionary-in" and "sessionProperties" gives
		 * "session-in". Any other node gives null.
		 */
		protected String getSelectedPropertyGroup()
		{
			Object selectedElement = getSelectedElement();
			if( selectedElement instanceof CartridgePipeletProperty )
			{
				return ((CartridgePipeletProperty)selectedElement).getPropertyGroup();
			}
			else if( selectedElement instanceof BeehiveTreeItem )
			{
				String identifyingName = ((BeehiveTreeItem)selectedElement).getIdentifyingName();
				
				if( "configProperties".equals(identifyingName) )
				{
					return "config";
				}
				else if( "dictionaryInProperties".equals(identifyingName) )
				{
					return "dictionary-in";
				}
				else if( "dictionaryOutProperties".equals(identifyingName) )
				{
					return "dictionary-out";
				}
				else if( "sessionProperties".equals(identifyingName) )
				{
					return "session-in";
				}
			}
			return null;
		}
		
		/**
		 * make sure we call createControl(n) *after* we handled events
		 */
		protected boolean useLateControlCreation()
		{
			return true;
		}
		
		/**
		 * For child events of type CHANGE, a changed "name" on a property restores that property's
		 * creation defaults. The sheet is refreshed if that property is selected.
		 */
		public void elementChange(IBeehiveElementChangeEvent event)
		{
			if( event.hasChildrenEventType(IBeehiveElementChangeEvent.CHANGE) )
			{
				List childEvents = event.getChildrenEvents();
				for( Iterator iter = childEvents.iterator(); iter.hasNext(); )
				{
					IBeehiveElementChangeEvent childEvent = (IBeehiveElementChangeEvent)iter.next();
					if( childEvent.getBeehiveElement() instanceof CartridgePipeletProperty )
					{
						if( childEvent.hasEventDetailWithID("name") )
						{
							CartridgePipeletProperty property = (CartridgePipeletProperty)childEvent.getBeehiveElement();
							
							DictionaryAccessCreationContext creationContext = getCreationContext(property); 							  
							// Renaming a property resets its access creation settings to their
							// defaults.
							creationContext.applyDefault();
							
							if( property == getSelectedProperty() )
							{
								setElementInPropertyArea(property);
							}
						}
						// Button state is recomputed for every property child event, including
						// those without a name change.
						updateButtonState();
					}
				}
			}
			
			// Validation runs on every event, including those without CHANGE children.
			String status = PipeletPropertiesValidator.validate(getPipelet());
			if( null != status )
			{
				setError(status);
			}
			else
			{
				setOK();
			}
		}
		
		protected DictionaryAccessCreationContext getCreationContext(CartridgePipeletProperty property)
		{
			return DictionaryAccessCreationContext.getAccessCreationContext(property);
		}
		
		/**
		 * The sheet gets an adaptable that answers only IPropertySource, with the property's
		 * creation-context adapter; a non-property clears the sheet.
		 */
		protected void setElementInPropertyArea( Object element )
		{
			if( element instanceof CartridgePipeletProperty )
			{
				propertySheetPagePart.setElement( new IAdaptable()
				{
					public Object getAdapter(Class adapter)
					{
						if( IPropertySource.class == adapter )
						{
							return DictionaryAccessCreationContext.getPipeletPropertySourceAdapter( (CartridgePipeletProperty)element );
						}
						return null;
					}
				});
			}
			else
			{
				propertySheetPagePart.setElement(null);
			}
		}
	}
}
