/*
 * Prompts for a bookmark name in a standard input dialog whose text field starts empty.
 */
package com.dralelor.studio.view.dialog;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

public class BookmarkLabelDialog extends InputDialog {

	public BookmarkLabelDialog(Shell parent) {
		super(parent, "Add Bookmark", "Enter Bookmark name:", "", new IInputValidator() {
			@Override
			public String isValid(String newText) {
				// Accepts only non-empty names that trimming leaves unchanged, so "a b" passes but
				// " ab" fails.
				boolean valid = newText.length() > 0 && newText.length() == newText.trim().length();
				return valid ? null : "Please enter a bookmark name!";
			}
		});
	}
}
