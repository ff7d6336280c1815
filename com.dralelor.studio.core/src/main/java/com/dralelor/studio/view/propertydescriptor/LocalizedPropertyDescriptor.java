package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.ui.celleditor.LocalizedCellEditor;
import com.dralelor.studio.ui.celleditor.MultiLineTextCellEditor;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.view.LocalizedString;
import com.dralelor.studio.view.LocalizedStringPreferences;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Property descriptor for the display of {@link LocalizedString} properties.
 * 
 */
public class LocalizedPropertyDescriptor extends BeehivePropertyDescriptor {

	/**
	 * Indicates if this property descriptor support multi lines or not.
	 */
	boolean multiLine = false;

	/**
	 * @param id
	 *            the ID of the property
	 * @param name
	 *            name of property descriptor which is used internally, normally
	 *            English
	 * @param displayName
	 *            name of property descriptor which is used on the front end,
	 *            normally localized
	 */
	public LocalizedPropertyDescriptor(Object id, String name, String displayName, String description, String[] translations, boolean readOnly, boolean multiLine) {
		// Delegates with a null tooltip, which keeps the given description.
		this(id,name,displayName,description, translations,readOnly,multiLine,null);
	}
	
	@Override
	protected ImageDescriptor getImageDescriptor(){
		return null;
	}

	@Override
	protected String getLabelText(Object element){
		if (element instanceof LocalizedString){
			// Other values use String.valueOf, so null shows as "null".
			return ((LocalizedString)element).getText();
		}else{
			return String.valueOf(element);
		}
	}
	
	
	/**
	 * @param id
	 *            the ID of the property
	 * @param name
	 *            name of property descriptor which is used internally, normally
	 *            English
	 * @param displayName
	 *            name of property descriptor which is used on the front end,
	 *            normally localized
	 * @param tooltip
	 *            tooltip of this property descriptor
	 */
	public LocalizedPropertyDescriptor(Object id, String name, String displayName, String description, String[] translations, boolean readOnly, boolean multiLine, String tooltip) {
		super(id,name,displayName,description, translations,readOnly);
		this.multiLine=multiLine;
		if(multiLine) {
			// Multi-line editors get wrapping, vertical scrolling and a border. Single-line ones
			// keep the base style.
			setEditorStyle(SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		}
		// A non-null tooltip replaces the description passed to super.
		if(tooltip!=null){
			setDescription(tooltip);
		}
	}
	
	@Override
	protected CellEditor doCreatePropertyEditor(Composite parent){
		
		int style=getEditorStyle();
		if(isMultiLine()){
			// MULTI is also added at creation whenever isMultiLine() is true, independent of the
			// style set in the constructor.
			style=style|SWT.MULTI;
		}
		if (isReadOnly()){
			// Read-only is enforced through the SWT style, because hasReadOnlyEditor still asks
			// for an editor.
			style=style|SWT.READ_ONLY;
		}
		
		//display a non-localized texteditor if only one local is configured
		if(1==LocalizedStringPreferences.getConfiguredLocales().length){
			// With exactly one configured locale there is nothing to choose, so a plain text
			// editor is used.
			return new LocalizedStringCellEditor(parent, style);
		}else{
			return new LocalizedCellEditor(parent, style);
		}
		
		
	}
	
	public boolean supportsMultiLine(){
		return multiLine;
	}
	

	protected boolean hasReadOnlyEditor() {
		return true;
	}
	
	
	
	/**
	 * Text field cell editor with-non localized label for LocalizedStrings.
	 */
	private final class LocalizedStringCellEditor extends MultiLineTextCellEditor {
		private LocalizedStringCellEditor(Composite parent, int style) {
			super(parent, style);
		}
		
		@Override
		protected void doSetValue(Object value){
			// The text widget only takes strings, so the value is converted first. Null becomes
			// "null".
			super.doSetValue(String.valueOf(value));
		}
	}

	/**
	 * Localized String Label Provider
	 * 
	 */
	public class LocalizedStringLabelProvider extends LabelProvider {

		public String getText(Object element) {
			if (element instanceof LocalizedString) {
				String newValue = ((LocalizedString) element).getText().trim();
				if (multiLine) {
					return BeehiveLabelProvider.ensureSingleLine(newValue);
				} else {
					return newValue;
				}
			} else {
				return "";
			}
		}

		public Image getImage(Object element) {
			if (element instanceof LabelProvider) {
				return null;
			}
			return null;
		}
	}
	
	

}
