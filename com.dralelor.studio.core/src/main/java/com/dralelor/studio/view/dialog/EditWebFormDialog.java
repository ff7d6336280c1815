/*
 * Edits a web form in place: an id text field and a table of fields, each with a name, a required
 * flag, a type and a rule, changed through cell editors that write straight into the WebForm. Each
 * change refreshes the controls from the web form and reruns validatePage, which sets the error
 * message and enables OK only when the id is non-empty, there is at least one field and every
 * field name is non-blank. OK copies the id once more and closes, while Cancel calls the web
 * form's refresh before closing.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.extension.WebForm;
import com.dralelor.studio.core.pipeline.node.extension.WebFormField;
import com.dralelor.studio.ui.celleditor.SelectBoxCellEditor;
import com.dralelor.studio.ui.viewsupport.BeehiveElementSorter;
import com.dralelor.studio.ui.viewsupport.SimpleListContentProvider;
import com.dralelor.studio.util.ExceptionHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for editing a pipeline webForm. Allows to changing webform id and manage web form
 * parameters.
 */
public class EditWebFormDialog extends TitleAreaDialog {
  /**
   * Define the maximum number of web form fields
   */
  private static final int MAX_FIELDS = 30;

  /**
   * Maps stored type keys to display labels. The select-box editor works with the labels, and
   * modify maps a chosen label back to its key.
   */
  static Map<String, String> WEBFORM_FIELD_TYPES = new HashMap<String, String>();

  static {
    WEBFORM_FIELD_TYPES.put("single", "Single Value");
    WEBFORM_FIELD_TYPES.put("list", "List Value");
    WEBFORM_FIELD_TYPES.put("map", "Map");
  }

  private WebForm webForm;

  Text webFormID;

  protected TableViewer itemsTableViewer;

  protected Button newButton;

  protected Button deleteButton;

  /**
   * Holds back error messages during the validations in createContents, so a new empty form shows
   * no error until the user acts, though OK still stays disabled.
   */
  private boolean isFirstValidation = true;

  /**
   * Created in createContents and disposed in close.
   */
  private Image dialogTitleImage = null;

  public EditWebFormDialog(Shell shell, WebForm inputWebForm) {
    super(shell);
    this.webForm = inputWebForm;
  }

  public WebForm getWebFormData() {
    return this.webForm;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Web Form");
  }

  @Override
  protected Control createContents(Composite parent) {
    // The super call builds the dialog area and the button bar, so the OK button exists before the
    // refresh and validation below enable or disable it.
    Control contents = super.createContents(parent);

    // refresh fills the id field and the table from the web form. initializeControls then
    // validates and sets OK, and validatePage runs again before the flag is cleared.
    refresh();
    initializeControls();

    validatePage();
    this.setTitle("Web Form");
    dialogTitleImage = BeehivePlugin.getImageDescriptor("edit_web_form.gif").createImage(true);
    this.setTitleImage(dialogTitleImage);
    this.setMessage("Edit the web form. Enter a web form id and define parameters this web form contains.");
    isFirstValidation = false;

    return contents;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite parentComposite = (Composite) super.createDialogArea(parent);

    Composite composite = new Composite(parentComposite, SWT.NONE);
    GridLayout layout = new GridLayout(2, false);
    layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
    composite.setLayout(layout);
    GridData data = new GridData(GridData.FILL_BOTH);

    composite.setLayoutData(data);
    composite.setFont(parentComposite.getFont());

    // creating name
    Label nameLab = new Label(composite, SWT.NONE);
    nameLab.setText("Web Form Name:");
    webFormID = new Text(composite, SWT.SINGLE | SWT.BORDER);
    data = new GridData(GridData.FILL_HORIZONTAL);

    webFormID.setLayoutData(data);
    webFormID.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        // Writes the id into the web form on each key release, because validatePage reads the web
        // form and not the text field.
        getWebFormData().setWebformID(webFormID.getText());
        setDialogComplete(validatePage());
      }
    });

    // separator
    Label separator = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    separator.setLayoutData(data);

    // table + buttons
    Composite itemsGroup = new Composite(composite, SWT.NONE);
    layout = new GridLayout(2, false);
    itemsGroup.setLayout(layout);
    data = new GridData(GridData.FILL_BOTH);
    data.horizontalSpan = 2;
    itemsGroup.setLayoutData(data);

    // creating table
    itemsTableViewer = new TableViewer(itemsGroup, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION
        | SWT.V_SCROLL | SWT.H_SCROLL);
    data = new GridData(GridData.FILL_BOTH);
    data.heightHint = 150;
    itemsTableViewer.getTable().setLayoutData(data);

    itemsTableViewer.setContentProvider(new SimpleListContentProvider());
    itemsTableViewer.setLabelProvider(new WebFormFieldLabelProvider());
    itemsTableViewer.setSorter(new BeehiveElementSorter());
    itemsTableViewer.getTable().addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        updateButtonEnablement();
      }
    });

    // creating table columns
    TableColumn nameColumn = new TableColumn(itemsTableViewer.getTable(), SWT.LEFT);
    nameColumn.setText("Name");
    TableColumn requiredColumn = new TableColumn(itemsTableViewer.getTable(), SWT.CENTER);
    requiredColumn.setText("R");
    TableColumn typeColumn = new TableColumn(itemsTableViewer.getTable(), SWT.LEFT);
    typeColumn.setText("Type");
    TableColumn ruleColumn = new TableColumn(itemsTableViewer.getTable(), SWT.LEFT);
    ruleColumn.setText("Rule");

    // These are the property names the cell modifier compares against, and their order matches the
    // columns and the editors array.
    itemsTableViewer.setColumnProperties(new String[] { "name", "required", "type", "rule" });

    // setting up cell editors
    CellEditor[] editors = new CellEditor[4];
    editors[0] = new TextCellEditor(itemsTableViewer.getTable());
    editors[1] = new CheckboxCellEditor(itemsTableViewer.getTable());
    // Read-only select box over WEBFORM_FIELD_TYPES. getValue hands it a display label and modify
    // receives a label back.
    editors[2] = new SelectBoxCellEditor(itemsTableViewer.getTable(), SWT.READ_ONLY,
        WEBFORM_FIELD_TYPES);
    editors[3] = new TextCellEditor(itemsTableViewer.getTable());

    itemsTableViewer.setCellEditors(editors);
    itemsTableViewer.setCellModifier(new ICellModifier() {
      @Override
      public boolean canModify(Object element, String property) {
        // Every column of every field is editable.
        return true;
      }

      @Override
      public Object getValue(Object element, String property) {
        if ("name".equals(property)) {
          return getField(element).getIdentifyingName();
        }
        if ("required".equals(property)) {
          return new Boolean(getField(element).isRequired());
        }
        if ("type".equals(property)) {
          // Translates the stored key to its label, and an unknown key yields null.
          return WEBFORM_FIELD_TYPES.get(getField(element).getType());
        }
        if ("rule".equals(property)) {
          return getField(element).getRule();
        }
        return "";
      }

      @Override
      public void modify(Object element, String property, Object value) {
        if ("name".equals(property)) {
          getField(element).setIdentifyingName(value.toString());
        }
        if ("required".equals(property)) {
          getField(element).setRequired(((Boolean) value).booleanValue());
        }
        if ("type".equals(property)) {
          // Stores the key whose label matches the chosen value, or single if none matches. For
          // example, choosing List Value stores list.
          String mapValue = "single";
          for (Map.Entry<String, String> entry : WEBFORM_FIELD_TYPES.entrySet()) {
            if (entry.getValue().equals(value)) {
              mapValue = entry.getKey().toString();
            }
          }
          getField(element).setType(mapValue);
        }
        if ("rule".equals(property)) {
          getField(element).setRule(value.toString());
        }
        // Reloads the id text and the table from the web form, then updates OK and the error
        // message.
        EditWebFormDialog.this.refresh();
        setDialogComplete(validatePage());
      }

      // JFace may pass the table item rather than the model element to modify, so both forms are
      // unwrapped to the field, and anything else gives null.
      protected WebFormField getField(Object element) {
        if (element instanceof WebFormField) {
          return (WebFormField) element;
        }
        if (element instanceof TableItem) {
          TableItem item = (TableItem) element;
          return (WebFormField) item.getData();
        }
        return null;
      }
    });

    // set column layouts
    TableLayout tableLayout = new TableLayout();
    tableLayout.addColumnData(new ColumnPixelData(80));
    // The required column is fixed at 19 pixels and cannot be resized.
    tableLayout.addColumnData(new ColumnPixelData(19, false));
    // The type column is 40 pixels wide, or 0 to hide it when the web form reports no type
    // property.
    int typeColumnWidth = 40;
    // if webform type="xyz" is not supported, hide the type columm
    if (getWebFormData() != null && !getWebFormData().hasTypeProperty()) {
      typeColumnWidth = 0;
    }
    tableLayout.addColumnData(new ColumnPixelData(typeColumnWidth));
    // The only weighted column, so the rule column takes the remaining width, with a minimum of 10
    // pixels.
    tableLayout.addColumnData(new ColumnWeightData(180, 10));
    itemsTableViewer.getTable().setLayout(tableLayout);

    itemsTableViewer.getTable().setHeaderVisible(true);
    itemsTableViewer.getTable().setLinesVisible(true);

    // creating buttons
    Composite btnComposite = new Composite(itemsGroup, SWT.NONE);
    btnComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    RowLayout btnLayout = new RowLayout(SWT.VERTICAL);
    // With pack off, both buttons get the same size.
    btnLayout.pack = false;
    btnComposite.setLayout(btnLayout);

    this.newButton = new Button(btnComposite, SWT.PUSH);
    this.newButton.setText("New");
    this.newButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        try {
          WebFormField parameter = EditWebFormDialog.this.createNewParameter();

          // Start editing the new field's name in the table
          if (parameter != null) {
            // The new field has an empty name, so OK is disabled and the name cell editor opens at
            // once to fill it in.
            setDialogComplete(false);
            itemsTableViewer.editElement(parameter, 0);
          }
        } catch (CoreException ex) {
          ExceptionHandler.handle(ex, "Error", "Unexpected error.");
        }
      }
    });
    this.deleteButton = new Button(btnComposite, SWT.PUSH);
    this.deleteButton.setText("Delete");
    this.deleteButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        EditWebFormDialog.this.removeSelectedParameters();
        setDialogComplete(validatePage());
      }
    });

    return parentComposite;
  }

  protected void refresh() {
    // Needs the controls from createDialogArea, and resets the table input to whatever getFields
    // returns.
    webFormID.setText(webForm.getWebformID());
    itemsTableViewer.setInput(webForm.getFields());
    updateButtonEnablement();
  }

  @Override
  public boolean close() {
    // handle the dispose of created images manually
    if (dialogTitleImage != null) {
      dialogTitleImage.dispose();
    }

    return super.close();
  }

  protected void updateButtonEnablement() {
    // New is enabled only while fewer than MAX_FIELDS fields exist, so it turns off at 30 fields.
    // Delete needs a non-empty selection.
    this.newButton.setEnabled(MAX_FIELDS > webForm.getFields().length);
    this.deleteButton.setEnabled(!this.itemsTableViewer.getSelection().isEmpty());
  }

  private void initializeControls() {
    setDialogComplete(validatePage());
  }

  /**
   * Adds a new parameter to the parameters list.
   * 
   * @return WebFormField the new created web form field
   * @throws CoreException
   */
  protected WebFormField createNewParameter() throws CoreException {
    // The empty name makes validatePage fail until the field is named.
    WebFormField newField = webForm.addField("");
    refresh();

    return newField;
  }

  /**
   * Removes the selected parameters from the parameters list.
   */
  protected void removeSelectedParameters() {
    IStructuredSelection selection = (IStructuredSelection) itemsTableViewer.getSelection();

    // Casts each selected element to WebFormField, since the table's input is the field array.
    for (Iterator i = selection.iterator(); i.hasNext();) {
      WebFormField parameter = (WebFormField) i.next();
      webForm.removeChild(parameter);
    }

    refresh();
  }

  protected void setDialogComplete(boolean complete) {
    // Enable/disable OK button.
    Button okButton = getButton(IDialogConstants.OK_ID);
    // Needs the button bar to exist, which is why the first validation runs from createContents
    // after the super call.
    okButton.setEnabled(complete);
  }

  /**
   * Validates all form parameter inputs.
   */
  protected boolean validatePage() {
    // Clears any earlier message, then checks in turn for an empty id, no fields and any blank
    // field name. The first failure sets its message, unless this is the first validation, and
    // returns false.
    setErrorMessage(null);
    // Button enablement is refreshed on every validation, including after edits and deletes.
    updateButtonEnablement();

    if (webForm.getWebformID().length() == 0) {
      if (!isFirstValidation) {
        setErrorMessage("Please enter a non empty web form id!");
      }
      return false;
    }

    if (webForm.getFields().length == 0) {
      if (!isFirstValidation) {
        setErrorMessage("Please define at least one web form parameter!");
      }
      return false;
    }

    BeehiveElement[] fields = webForm.getFields();
    for (int i = 0; i < fields.length; i++) {
      String parameterName = ((WebFormField) fields[i]).getIdentifyingName();

      // Names made only of spaces count as missing, so "  " fails.
      if (parameterName.trim().length() == 0) {
        if (!isFirstValidation) {
          setErrorMessage("A web form parameter must have a name!");
        }
        return false;
      }
    }

    return true;
  }

  @Override
  protected void okPressed() {
    // Keeps the dialog open while the data is invalid.
    if (!validatePage()) {
      return;
    }

    // Copies the id text into the web form again, since the key listener only fires on key
    // release.
    webForm.setWebformID(webFormID.getText());

    super.okPressed();
  }

  @Override
  protected void cancelPressed() {
    // restore original set of parameter elements
    try {
      // A CoreException from the web form's refresh is reported, and the dialog still closes.
      webForm.refresh();
    } catch (CoreException ex) {
      ExceptionHandler.handle(ex, "Error", "Unexpected error.");
    }

    super.cancelPressed();
  }

  /**
   * Draws the field table: a field icon beside the name, a checked or unchecked image with empty
   * text for the required flag, the type label and the rule. Its three images are created with the
   * provider and disposed in dispose, which the viewer calls when its table is disposed.
   */
  class WebFormFieldLabelProvider extends LabelProvider implements ITableLabelProvider {
    Image checkedImage = BeehivePlugin.getImageDescriptor("checked.gif").createImage(true);

    Image unCheckedImage = BeehivePlugin.getImageDescriptor("unchecked.gif").createImage(true);

    Image nameImage = BeehivePlugin.getImageDescriptor("web_form_field.gif").createImage(true);

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      if (columnIndex == 0) {
        return nameImage;
      } else if (1 == columnIndex) {
        return getField(element).isRequired() ? checkedImage : unCheckedImage;
      }
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      if (columnIndex == 0) {
        return getField(element).getIdentifyingName();
      } else if (1 == columnIndex) {
        return "";
      } else if (2 == columnIndex) {
        // String.valueOf turns an unknown type key into the text "null" instead of returning null.
        return String.valueOf(WEBFORM_FIELD_TYPES.get(getField(element).getType()));
      } else if (3 == columnIndex) {// Rule
        return getField(element).getRule();
      }

      return "";
    }

    /**
     * Casts directly, as the viewer gives label providers only model elements.
     */
    protected WebFormField getField(Object element) {
      return (WebFormField) element;
    }

    @Override
    public void dispose() {
      checkedImage.dispose();
      unCheckedImage.dispose();
      nameImage.dispose();
      super.dispose();
    }
  }
}
