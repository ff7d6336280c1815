package com.dralelor.studio.demandscript.editor;

import com.dralelor.studio.common.ui.fieldeditors.LabelFieldEditor;
import com.dralelor.studio.common.ui.preferences.FieldEditorPreferencePageWithCategories;
import com.dralelor.studio.demandscript.editorsupport.TextStyle;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the Preferences
 * dialog. By subclassing a field editor preference page, we can use the field support
 * built into JFace that allows us to create a page that is small and knows how to 
 * save, restore and apply itself.
 */
public class DSEditorPreferencePage extends FieldEditorPreferencePageWithCategories implements IWorkbenchPreferencePage
{
	/**
	 * Preference keys are cleanName(style name) plus one of these suffixes. For example, "XML Tag"
	 * becomes "XMLTag.foreground". DSEditorPrefsInitializer builds its defaults with the same
	 * keys, so both must change together.
	 */
	public final static String BACKGROUND_SUBFIELD_SUFFIX = ".background";
	public final static String FOREGROUND_SUBFIELD_SUFFIX = ".foreground";
	public final static String BOLD_SUBFIELD_SUFFIX = ".bold";
	public final static String ITALIC_SUBFIELD_SUFFIX = ".italic";
	
	//validation preference
	public static final String VALIDATE_SCRIPTS = "Validator.enable";
	
	/**
	 * These strings key both getDescription and getFieldEditorParent, so they must match exactly,
	 * ampersand included.
	 */
	static final String LANGUAGE_COLORS_CATEGORY = "&Language Background";
	static final String GENERAL_STYLES_CATEGORY = "&General Styles";
	static final String JAVASCRIPT_STYLES_CATEGORY = "&JavaScript Styles";
	static final String XML_STYLES_CATEGORY = "&XML Styles";
	static final String VALIDATOR_CATEGORY = "&Validator";

	private static final String desc = "Configure the appearance of the Script Editor.";
	
	/**
	 * Creates a new preference page with the default layout.
	 */
	public DSEditorPreferencePage()
	{
		super();
		setDescription(desc);
	}

	/**
	 * Creates a new preference page with the default layout and the given title.
	 */
	public DSEditorPreferencePage(String title)
	{
		super(title);
		setDescription(desc);
	}

	/**
	 * Creates a new preference page with the default layout, the given title, and 
	 * the given image.
	 */
	public DSEditorPreferencePage(String title, ImageDescriptor image)
	{
		super(title, image);
		setDescription(desc);
	}

	/**
	 * An unknown category gets an empty description.
	 */
	protected String getDescription(String category) {
		if ( category.equals(LANGUAGE_COLORS_CATEGORY) ) {
			return "Configure how the editor renders languate background items";
		} else if ( category.equals(GENERAL_STYLES_CATEGORY) ) {
			return "Configure how the editor renders general items";
		} else if ( category.equals(JAVASCRIPT_STYLES_CATEGORY) ) {
			return "Configure how the editor renders JavaScript items";
		} else if ( category.equals(XML_STYLES_CATEGORY) ) {
			return "Configure how the editor renders XML items";
		} else if ( category.equals(VALIDATOR_CATEGORY) ) {
			return "Configure the editor to perform script validation with syntax markers";
		} else {
			return "";
		}
	}
	
	protected String[] getCategories() {
		return new String[] {
				LANGUAGE_COLORS_CATEGORY,
				GENERAL_STYLES_CATEGORY,
				JAVASCRIPT_STYLES_CATEGORY,
				XML_STYLES_CATEGORY,
				VALIDATOR_CATEGORY
		};
	}
	
	/**
	 * Creates the field editors. Field editors are abstractions of the common
	 * GUI blocks needed to manipulate various types of preferences. Each field
	 * editor knows how to save and restore itself.
	 */
	protected void createFieldEditors() {
		
		// color style fields
		createColorFieldEditors(LANGUAGE_COLORS_CATEGORY, TextStyle.LANGUAGE_STYLES, true);		

		// rest of color style fields with bold/italic and foreground
		createTextStyleFieldEditors(GENERAL_STYLES_CATEGORY, TextStyle.GENERAL_STYLES);
		createTextStyleFieldEditors(JAVASCRIPT_STYLES_CATEGORY, TextStyle.SCRIPT_STYLES);
		createTextStyleFieldEditors(XML_STYLES_CATEGORY, TextStyle.XML_STYLES);
		
		createValidatorFieldEditors();
	}
	
	protected void createValidatorFieldEditors(){
		
		addField( new BooleanFieldEditor( VALIDATE_SCRIPTS, "Validate script syntax", getFieldEditorParent(VALIDATOR_CATEGORY) ));
	}
	
	protected void createColorFieldEditors(String category, TextStyle[] textStyles, boolean background) {
		// Language styles get a single background colour. Foreground colours are created through
		// createTextStyleFieldEditors instead.
		String postfix = background ? BACKGROUND_SUBFIELD_SUFFIX : FOREGROUND_SUBFIELD_SUFFIX;
		
		for (TextStyle textStyle : textStyles) {
			addField(new ColorFieldEditor(cleanName(textStyle.getName()) + postfix, textStyle.getName(), getFieldEditorParent(category)));
		}		
	}
	
	protected void createTextStyleFieldEditors(String category, TextStyle[] textStyles) {
		
		for (TextStyle textStyle : textStyles) {
			addField(new TextStyleFieldEditor(cleanName(textStyle.getName()), textStyle.getName(), getFieldEditorParent(category)));
		}
	}
	
	/**
	 * Drops every character that is not a Java identifier part. For example, "Single-line comment"
	 * becomes "Singlelinecomment". Names that differ only in dropped characters share a key, and a
	 * name made only of such characters gives an empty key.
	 */
	public static String cleanName(String rawName) {
		
		StringBuffer sb = new StringBuffer();
		for (int count = 0, max = rawName.length(); count < max; count++) {
			char x = rawName.charAt(count);
			if (Character.isJavaIdentifierPart(x)) {
				sb.append(x);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Initializes this preference page for the given workbench.
	 * 
	 * @param workbench 
	 * 	the current workbench
	 * 
	 * @see IWorkbenchPreferencePage
	 */
	public void init( IWorkbench workbench ) {		
		// The validation default is set here when the page is initialised;
		// DSEditorPrefsInitializer sets only style defaults.
		IPreferenceStore prefStore = doGetPreferenceStore();
		prefStore.setDefault(VALIDATE_SCRIPTS, true);
	}	
	
	/**
	 * Callback when one of the specific field editors changes one of this preference pages
	 * fields values.
	 */
	public void propertyChange( PropertyChangeEvent event )
	{
		// just call super, but in a separate method
		super.propertyChange(event);
	}
	
	protected IPreferenceStore doGetPreferenceStore() {
		// just delegate to the plugin
		return DemandScriptEditorPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * Callback when the OK Button is selected on the preference page.
	 */
	public boolean performOk() {
		// Exceptions are printed and swallowed. Returning false tells the dialog that OK did not
		// complete.
		try {
			return super.performOk();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public void applyData(Object data) {
		try {
			super.applyData(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Callback when the apply Button is selected on the preference page
	 */
	protected void performApply() {
		try {
			// Exceptions are printed and swallowed, so a failed apply leaves the page open with no
			// message.
			super.performApply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Callback when the cancel button is selected on the preference page
	 */
	public boolean performCancel() {
		try {
			return super.performCancel();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Nested interface used by field editors to work cooperatively
	 */
	interface INestedFieldEditor {
		void adjustForNumColumns(int numColumns);
		void doFillIntoGrid(Composite parent, int numColumns);
		void doLoad();
		void doLoadDefault();
		void doStore();
		int getNumberOfControls();
	}
	
	/**
	 * The Nested editors only widen the visibility of the inherited methods; they add no
	 * behaviour.
	 */
	static class NestedBooleanFieldEditor extends BooleanFieldEditor implements INestedFieldEditor {
		NestedBooleanFieldEditor(String name, String labelText, Composite parent) {
			super(name, labelText, parent);
		}

		public void adjustForNumColumns(int numColumns) {
			super.adjustForNumColumns(numColumns);
		}

		public void doFillIntoGrid(Composite parent, int numColumns) {
			super.doFillIntoGrid(parent,numColumns);
		}

		public void doLoad() {
			super.doLoad();
		}

		public void doLoadDefault() {
			super.doLoadDefault();
		}

		public void doStore() {
			super.doStore();
		}
	}
	
	static class NestedColorFieldEditor extends ColorFieldEditor implements INestedFieldEditor {
		NestedColorFieldEditor(String name, String labelText, Composite parent) {
			super(name, labelText, parent);
		}

		public void adjustForNumColumns(int numColumns) {
			super.adjustForNumColumns(numColumns);
		}

		public void doFillIntoGrid(Composite parent, int numColumns) {
			super.doFillIntoGrid(parent,numColumns);
		}

		public void doLoad() {
			super.doLoad();
		}

		public void doLoadDefault() {
			super.doLoadDefault();
		}

		public void doStore() {
			super.doStore();
		}
	}
	
	static class NestedLabelFieldEditor extends LabelFieldEditor implements INestedFieldEditor {
		NestedLabelFieldEditor(String labelText, Composite parent) {
			super(parent, labelText);
		}

		public void adjustForNumColumns(int numColumns) {
			super.adjustForNumColumns(numColumns);
		}

		public void doFillIntoGrid(Composite parent, int numColumns) {
			super.doFillIntoGrid(parent,numColumns);
		}

		public void doLoad() {
			super.doLoad();
		}

		public void doLoadDefault() {
			super.doLoadDefault();
		}

		public void doStore() {
			super.doStore();
		}		
	}
	
	/**
	 * Shows a label, a foreground colour, a bold flag and an italic flag in one row. The three
	 * values are stored under name plus the matching suffix.
	 */
	static class TextStyleFieldEditor extends FieldEditor {
		
		private INestedFieldEditor labelFieldEditor, 
		colorFieldEditor, boldFieldEditor, italicFieldEditor;
		
		TextStyleFieldEditor (String name, String labelText, Composite parent) {
			
			this.labelFieldEditor = new NestedLabelFieldEditor(labelText, parent);
			this.colorFieldEditor = new NestedColorFieldEditor(name + FOREGROUND_SUBFIELD_SUFFIX, "Color", parent);
			this.boldFieldEditor = new NestedBooleanFieldEditor(name + BOLD_SUBFIELD_SUFFIX, "Bold", parent);
			this.italicFieldEditor = new NestedBooleanFieldEditor(name + ITALIC_SUBFIELD_SUFFIX, "Italic", parent);
		}

		/**
		 * The italic editor takes whatever columns remain. For example, with 6 columns and the
		 * label, colour and bold parts needing 1, 2 and 1, italic gets 2.
		 */
		protected void adjustForNumColumns(int numColumns) {
			int used = 0;
			int req = labelFieldEditor.getNumberOfControls();
			
			labelFieldEditor.adjustForNumColumns(req);
			used = used + req;
			req = colorFieldEditor.getNumberOfControls();
			
			colorFieldEditor.adjustForNumColumns(req);
			used = used + req;
			req = boldFieldEditor.getNumberOfControls();
			
			boldFieldEditor.adjustForNumColumns(req);
			italicFieldEditor.adjustForNumColumns(numColumns - (used + req));
		}

		protected void doFillIntoGrid(Composite parent, int numColumns) {
			int used = 0;
			
			int req = labelFieldEditor.getNumberOfControls();
			labelFieldEditor.doFillIntoGrid(parent, req);
			used = used + req;
			req = colorFieldEditor.getNumberOfControls();
			colorFieldEditor.doFillIntoGrid(parent, req);
			used = used + req;
			
			req = boldFieldEditor.getNumberOfControls();
			boldFieldEditor.doFillIntoGrid(parent, req);
			italicFieldEditor.doFillIntoGrid(parent, numColumns - (used + req));
		}

		/**
		 * The label holds no preference, so only the three value editors load and store.
		 */
		protected void doLoad() {
			colorFieldEditor.doLoad();
			boldFieldEditor.doLoad();
			italicFieldEditor.doLoad();
		}

		protected void doLoadDefault() {
			colorFieldEditor.doLoadDefault();
			boldFieldEditor.doLoadDefault();
			italicFieldEditor.doLoadDefault();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.preference.FieldEditor#store()
		 */
		public void store() {
			((FieldEditor) colorFieldEditor).store();
			((FieldEditor) boldFieldEditor).store();
			((FieldEditor) italicFieldEditor).store();
		}
		
		protected void doStore() {
			colorFieldEditor.doStore();
			boldFieldEditor.doStore();
			italicFieldEditor.doStore();
		}

		/**
		 * Total columns for the row, which the page uses to size its grid.
		 */
		public int getNumberOfControls() {
			return labelFieldEditor.getNumberOfControls() + colorFieldEditor.getNumberOfControls() +
			boldFieldEditor.getNumberOfControls() + italicFieldEditor.getNumberOfControls();
		}

		/**
		 * Set the preference store for this field editor but also
		 * set it in all nested components.
		 */
		public void setPreferenceStore(IPreferenceStore store) {
			// Only this outer editor is passed to addField, so the nested editors receive their
			// store only from here. Without it they could not load or store their values.
			super.setPreferenceStore(store);
			((FieldEditor) colorFieldEditor).setPreferenceStore(store);
			((FieldEditor) boldFieldEditor).setPreferenceStore(store);
			((FieldEditor) italicFieldEditor).setPreferenceStore(store);
		}
		
	}
}
