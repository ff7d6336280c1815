package com.dralelor.studio.view.dialog;

import com.dralelor.studio.view.LocalizedString;
import com.dralelor.studio.view.LocalizedStringPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class represent localized string edit dialog.
 *
 */
public class LocalizedStringInputDialog extends Dialog
{
    private String              title         = "Edit Localized Property"; //$NON-NLS-1$
    // L10N localized strings
    LocalizedString strings           = null;
    // L10N combo box to select language
    private Combo               localeComboBox   = null;
    // L10N list of available locales
    Locale[]                    availableLocales = null;
    // L10N text box to edit localized string
    Text                        text             = null;
    // L10N current(selected on edit view) locale
    Locale                      selectedLocale   = null;

    boolean multiLine = false;
    /**
     * Inits input dialog localized strings from existing object
     * 
     * @param parentShell parent shell
     * @param inputStrings localized strings
     */
    public LocalizedStringInputDialog(Shell parentShell, LocalizedString inputStrings, boolean multiLine)
    {
        super(parentShell);

        // Edits a LocalizedString built from the input; getLocalizedString returns this one, not
        // inputStrings.
        strings = new LocalizedString(inputStrings);
        this.multiLine = multiLine;
    }

    /**
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        // The title is read when the shell is configured, so setTitle must be called before
        // open().
        shell.setText(title);
    }

    /**
     * Sets dialog title
     * 
     * @param value
     */
    public void setTitle(String value)
    {
        title = value;
    }

    /**
     * Returns edited localized strings
     * 
     * @return localized strings
     */
    public LocalizedString getLocalizedString()
    {
        return strings;
    }

    /**
     * Creates dialog area
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent)
    {
        // L10N parent
        Composite parentComposite = (Composite)super.createDialogArea(parent);
        // L10N create combo box
        localeComboBox = new Combo(parentComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        // L10N create constrained text edit box to edit strings
        
        int style = SWT.BORDER;
        
        // Multi-line mode wraps and scrolls, and gets a 100 pixel height hint.
        if(multiLine)
        {
        	style = SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL;
        }
        
        text = new Text(parentComposite, style);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 300;
        if(multiLine)
        	data.heightHint = 100;
        text.setLayoutData(data);

        // L10N retrieve list of available locales from preferences
        Locale[] storedLocales = LocalizedStringPreferences.getConfiguredLocales();
        // Configured locales come first. Locales the string already has but which are not
        // configured are appended, skipping duplicates, so existing translations stay editable.
        List stringsArray = new ArrayList(Arrays.asList(storedLocales));
        // L10N append with locales from strings
        for (int i = 0; i < strings.getLocales().length; i++)
        {
            if (!stringsArray.contains(strings.getLocales()[i]))
            {
                stringsArray.add(strings.getLocales()[i]);
            }
        }
        // L10N convert list to locales array
        availableLocales = (Locale[])stringsArray.toArray(new Locale[0]);

        // L10N append combo box with localizations names and select default localization
        for (int i = 0; i < availableLocales.length; i++)
        {
            localeComboBox.add(availableLocales[i].getDisplayName());
            // Combo index i matches availableLocales[i]; the selection listener depends on that
            // order.
            if (LocalizedStringPreferences.getDefaultLocale().equals(availableLocales[i]))
            {
                localeComboBox.select(i);
                selectedLocale = availableLocales[i];
            }
        }

        // L10N if default locale was not appended we should try find java selected and select it.
        if (-1 == localeComboBox.getSelectionIndex())
        {
	        for (int i = 0; i < availableLocales.length; i++)
	        {
	            if (availableLocales[i].equals(Locale.getDefault()))
	            {
	                localeComboBox.select(i);
	                selectedLocale = availableLocales[i];
					break;
	            }
	        }
        }
        // L10N combo box action change job
        localeComboBox.addSelectionListener( new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent evt)
			{
				// store updated text
				strings.setText(selectedLocale, text.getText());
				// set selected locale
				selectedLocale = availableLocales[((Combo)evt.getSource()).getSelectionIndex()];
				// refresh current localized text value
				refreshText();
			}
		});

		// Shows the text for the initially selected locale.
		refreshText();
		text.setFocus();

        return parentComposite;
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    protected void okPressed()
    {
        // L10N store current localized string
        strings.setText(selectedLocale, text.getText());

        // call super job
        super.okPressed();
    }

    /**
     * Sets text area text to opened in editor
     */
    void refreshText()
    {
        text.setText(strings.getText(selectedLocale));
    }

}
