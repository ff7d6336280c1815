/*
 * Describes a property whose value is a List of elements chosen from a fixed candidate list in a
 * checkbox selection dialog. The cell editor opens the dialog with the current value preselected
 * and returns the checked elements as the new value. The nested label provider turns such a List
 * into one comma-separated line, used both in the property view and in the cell editor's text.
 */
package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.ui.viewsupport.SimpleListContentProvider;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Property descriptor which supports a dialog cell editor
 * to display a list of selector values
 * from which can be chosen using a dialog.
 * 
 * 
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ListPropertyDescriptor extends BeehivePropertyDescriptor implements IReadonlySwitchable{

	// Candidates offered by the dialog; the field is read each time the dialog opens, so setList
	// also affects editors already created.
	protected List list=null;
	// Either of these may be null, in which case the dialog keeps its own title or the empty
	// message passed at construction.
	protected String listDialogTitle=null;
	protected String listDialogMessage=null;

	public ListPropertyDescriptor(Object id, String name, String displayName, String description, String[] valueSet, boolean readOnly, List list, String listDialogTitle, String listDialogMessage){
		super(id,name,displayName,description,valueSet,readOnly);
		this.list=list;

		this.listDialogTitle=listDialogTitle;
		this.listDialogMessage=listDialogMessage;

		this.setLabelProvider(new ListPropertyLabelProvider());
	}



	/**
	 * Returns the table cell editor.
	 */
	protected CellEditor doCreatePropertyEditor(Composite parent) {
		DialogCellEditor editor = new DialogCellEditor(parent,getEditorStyle()){
			protected Object openDialogBox(Control cellEditorWindow) {
				ListSelectionDialog dialog = new ListSelectionDialog(
						cellEditorWindow.getShell(),
						list,
						new SimpleListContentProvider(),
						new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY),
						"");
				// The value is expected to be a List or null; null opens the dialog with nothing
				// checked.
				List value = (List)getValue();
				if(value!= null){
					dialog.setInitialElementSelections(value);
				}
				if(listDialogMessage!=null){
					dialog.setMessage(listDialogMessage);
				}
				if(listDialogTitle!=null){
					dialog.setTitle(listDialogTitle);
				}
				if (dialog.open() == Window.OK) {

					// The checked elements, wrapped as a fixed-size List backed by the dialog's
					// result array.
					return Arrays.asList(dialog.getResult());
				}
				// Null on cancel, which leaves the value unchanged.
				return null;
			}
			protected void updateContents(Object value) {
				// Shows the joined label text instead of the List's own string form.
				super.updateContents(getLabelProvider().getText(value));
			}

		};
		return editor;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}
	
	public void setListDialogMessage(String listDialogMessage) {
		this.listDialogMessage = listDialogMessage;
	}
	
	public void setListDialogTitle(String listDialogTitle) {
		this.listDialogTitle = listDialogTitle;
	}
	

	/**
	 * Label provider for list values.
	 */
	protected static class ListPropertyLabelProvider extends LabelProvider {
		/**
		 * Created on first request and shared by every element this provider labels, until dispose
		 * releases it.
		 */
		private Image image = null;

		public Image getImage(Object element) {
			if(image == null){
				image = BeehivePlugin.getImageDescriptor("list.gif").createImage();
			}
			return image;
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
		 */
		public void dispose(){
			if(image != null){
				image.dispose();
				image = null;
			}
			super.dispose();
		}

		/**
		 * Returns the String representation of this property descriptor's value.
		 */
		public String getText(Object element) {
			// Elements are labelled by their workbench adapter when they have one, else by
			// String.valueOf; e.g. [a, b, c] gives 'a, b, c' and an empty list gives ''.
			if(element instanceof List){
				StringBuffer b = new StringBuffer();
				List listElement  = (List)element;
				for(Iterator i=listElement.iterator(); i.hasNext();){
					Object e = i.next();	
					String text = null;
					if(e instanceof IAdaptable){
						IWorkbenchAdapter adapter = ((IAdaptable)e).getAdapter(IWorkbenchAdapter.class);
						if(adapter!=null){
							text = adapter.getLabel(e);
						}
					}
					if(text == null){
						text = String.valueOf(e);
					}
					b.append(text);
					if(i.hasNext()){
						b.append(", ");
					}
				}
				return b.toString();
			}else{
				// Anything that is not a List uses the plain toString-based text.
				return super.getText(element);
			}
		}
	}
}
