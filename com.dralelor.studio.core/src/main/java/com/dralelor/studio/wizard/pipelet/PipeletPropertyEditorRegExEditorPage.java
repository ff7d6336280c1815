package com.dralelor.studio.wizard.pipelet;

import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditor;
import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditorParameter;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.pipelet.CartridgePipeletPropertyEditor;
import com.dralelor.studio.core.pipelet.CartridgePipeletPropertyEditorParameter;

import java.util.Enumeration;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PipeletPropertyEditorRegExEditorPage extends PipeletPropertyWizardPage implements IPipeletPropertyEditorWizardPage {

	/** regular expression to be checked input against */
	protected Text regExText;

	/** error message in case input check fails */
	protected Text errorMessageText;

	/**
	 * Creates the page.
	 * 
	 * @param pageName name of the page
	 */
	public PipeletPropertyEditorRegExEditorPage(final String pageName) {
		super(pageName);
		this.setTitle("Regular Expression Editor Type");
		this.setDescription("Enter a regular expression in Perl style. This editor checks any input in the property browser cell for a match on a regular expression when the user tries to leave the cell. If the match fails, the error message provided will be output.\t"
				+ "In case there is no error message entered, a standard message will be output.");
		// The page stays incomplete until the key listener sees a non-empty, compilable
		// expression. Text loaded by init() does not fire key events, so it alone does not
		// complete the page.
		this.setPageComplete(false);
	}

	@Override
	public IWizardPage getNextPage() {
		// This is the last page of the editor wizard.
		return null;
	}

	@Override
	public void createControl(final Composite parent) {
		// root composite
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		// Dialog units must be initialized here, before convertHeightInCharsToPixels sizes the
		// regex field below.
		initializeDialogUnits(composite);
		// regex label
		final Label rngLabel = new Label(composite, SWT.NONE);
		rngLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		rngLabel.setText("Regular Expression:");
		// regex text field
		regExText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		final GridData regExData = new GridData(GridData.FILL_HORIZONTAL);
		regExData.heightHint = convertHeightInCharsToPixels(2);
		regExText.setLayoutData(regExData);
		// adds key listener: update error message
		regExText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent event) {
				String regEx = regExText.getText();
				// Only a successful compile in the try block sets this to true. Both an empty
				// field and a syntax error leave the page incomplete.
				boolean regExOK = false;
				if (regEx.length() > 0) {
					// the String.matches() method throws a PatternSyntaxException when trying to match
					// a String on an invalid regEx
					try {
						"aa".matches(regEx);
						regExOK = true;
						setErrorMessage(null);
					} catch (PatternSyntaxException pse) {
						setErrorMessage("The string '" + regEx + "' is not a valid regular expression.");
					}
				} else {
					setErrorMessage("The regular expression may not be empty.");
				}
				setPageComplete(regExOK);
			}
		});
		// Separator part
		final Label vSeparator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		vSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// error message label
		final Label errLabel = new Label(composite, SWT.NONE);
		errLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		errLabel.setText("Error Message:");
		// 2nd level composite
		final Composite errMsgComposite = new Composite(composite, SWT.NONE);
		final GridData gd = new GridData(GridData.FILL_BOTH);
		errMsgComposite.setLayoutData(gd);
		final GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		errMsgComposite.setLayout(gl);

		// error message text field
		errorMessageText = new Text(errMsgComposite, SWT.MULTI | SWT.BORDER);
		final GridData errMsgData = new GridData(GridData.FILL_BOTH);
		errorMessageText.setLayoutData(errMsgData);
		setControl(composite);
	}

	@Override
	public void init() {
		super.init();
		// load existing editor parameters
		if ("".equals(regExText.getText()) && this.getEditor() != null) {
			final CartridgePipeletPropertyEditor editor = this.getEditor();
			String expression = "";
			String errormsg = "";
			// If several parameters share a key, only the first one returned is shown.
			if (!editor.getParametersByKey("expression").isEmpty()) {
				expression = ((CartridgePipeletPropertyEditorParameter) editor.getParametersByKey("expression").iterator().next()).getValue();
			}
			regExText.setText(expression);
			if (!editor.getParametersByKey("errormsg").isEmpty()) {
				errormsg = ((CartridgePipeletPropertyEditorParameter) editor.getParametersByKey("errormsg").iterator().next()).getValue();
			}
			errorMessageText.setText(errormsg);
		}
	}

	@Override
	public void synchronizeProperties() {
		// An empty expression writes nothing, so any stored expression and error message stay
		// unchanged.
		if (!"".equals(regExText.getText())) {
			try {
				setParameter("expression", regExText.getText());
				setParameter("errormsg", errorMessageText.getText());
				// Refresh runs after both parameters are set. A CoreException is only logged, and
				// the values already set stay on the editor.
				this.getEditor().refresh();
			} catch (final CoreException e) {
				BeehivePlugin.log(e);
			}
		}
	}

	/**
	 * Sets a parameter on the property editor, adding it if it does not exist yet.
	 * 
	 * @param key the key of the parameter to set
	 * @param value the value of the parameter to set
	 */
	protected void setParameter(final String key, final String value) {
		final CartridgePipeletPropertyEditor editor = this.getEditor();
		// Without a property editor the value is silently dropped.
		if (editor != null) {
			final DPropertyEditor propertyEditor = editor.getDPropertyEditor();
			DPropertyEditorParameter param = null;
			// Parameters with a null key are skipped. If several match, the last one found is
			// updated.
			for (final Enumeration e = propertyEditor.getParameters(); e.hasMoreElements();) {
				final DPropertyEditorParameter candidate = (DPropertyEditorParameter) e.nextElement();
				if (candidate.getKey() != null && candidate.getKey().equals(key)) {
					param = candidate;
				}
			}
			if (param == null) {
				param = new DPropertyEditorParameter();
				param.setKey(key);
				propertyEditor.addToParameters(param);
			}
			// The id is rebuilt on every write. For example, describable id "P1" with key
			// "errormsg" gives "P1_selectionEditor_errormsg".
			param.setId(this.getPipeletProperty().getDescribableID() + "_selectionEditor_" + key);
			param.setValue(value);
		}
	}

	/**
	 * Returns the property editor of the current pipelet property.
	 * 
	 * @return the property editor, or null if there is no pipelet property
	 */
	protected CartridgePipeletPropertyEditor getEditor() {
		CartridgePipeletPropertyEditor editor = null;
		if (getPipeletProperty() != null) {
			editor = getPipeletProperty().getPropertyEditor();
		}
		return editor;
	}
}
