/*
 * Describes a property whose value names a template from a list of cartridges, shown with the
 * template icon. The cell editor's dialog button opens a template picker seeded with the current
 * template, and content assist proposes templates from each cartridge's registry whose path starts
 * with the typed text. The dialog result, each proposal and the value label all turn a template
 * path into a name by dropping a leading '/' and a trailing '.isml', e.g. '/account/Login.isml'
 * becomes 'account/Login'.
 */
package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendElement;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.core.template.CartridgeTemplateRegistry;
import com.dralelor.studio.ui.celleditor.TextDialogCellEditor;
import com.dralelor.studio.view.dialog.TemplateSelectionDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class TemplatePropertyDescriptor extends BeehivePropertyDescriptor {
	/**
	 * Handed to the selection dialog and searched in list order for proposals; each entry is used
	 * as a BeehiveElement.
	 */
	protected List cartridges;
	protected String title;
	protected String message;

	public TemplatePropertyDescriptor(Object obj, String displayName, String id, String category, String[] filterValues,
			boolean isReadOnly, String title, String message, List cartridges) {
		super(obj, displayName, id, category, filterValues, isReadOnly);
		this.cartridges = cartridges;
		this.title = title;
		this.message = message;
	}

	public TemplatePropertyDescriptor(Object obj, String displayName, String id, String category, String[] filterValues,
			boolean isReadOnly, String title, String message, List cartridges, String description) {
		this(obj, displayName, id, category, filterValues, isReadOnly, title, message, cartridges);
		if (description != null) {
			this.setDescription(description);
		}
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return ElementManager.getInstance().getElement(CartridgeTemplate.class).getIcon();
	}

	/**
	 * Values wrapped in TemplatePropertyDescriptorValue show their trimmed template name; others
	 * use the superclass label.
	 */
	@Override
	protected String getLabelText(Object value) {
		if (value instanceof TemplatePropertyDescriptorValue) {
			return ((TemplatePropertyDescriptorValue) value).getTemplateName();
		} else {
			return super.getLabelText(value);
		}
	}

	@SuppressWarnings("restriction")
	@Override
	protected CellEditor doCreatePropertyEditor(Composite parent) {

		return new TextDialogCellEditor(parent, getEditorStyle()) {
			@Override
			protected Object openDialogBox() {
				TemplateSelectionDialog dialog = new TemplateSelectionDialog(parent.getShell(), cartridges);

				// Only a TemplatePropertyDescriptorValue can seed the selection; any other value
				// opens the dialog without one.
				if (this.getValueObject() instanceof TemplatePropertyDescriptorValue) {
					dialog.setInitialSelection(((TemplatePropertyDescriptorValue) this.getValueObject()).getTemplate());
				}

				if (dialog.open() == Dialog.OK) {

					String path = dialog.getTemplate().getPath();

					// Stripping here matches getReplacementString below and
					// TemplatePropertyDescriptorValue.getTemplateName, so a value chosen in the
					// dialog, inserted by a proposal or shown as a label has the same form.
					if (path.startsWith("/")) {
						path = path.substring(1);
					}

					if (path.endsWith(".isml")) {
						// Five is the length of '.isml'.
						path = path.substring(0, path.length() - 5);
					}
					return path;
				} else {
					// Any dialog result other than OK returns null.
					return null;
				}

			}

			@Override
			protected String getValueLabel(Object value) {
				if (value instanceof TemplatePropertyDescriptorValue) {
					return ((TemplatePropertyDescriptorValue) value).getTemplateName();
				} else {
					return super.getValueLabel(value);
				}

			}

			@Override
			protected void focusLost() {
				// Ignoring focus loss while the proposal popup has focus keeps the editor open so
				// a chosen proposal can still be inserted.
				boolean contentAssistHasFocus = TemplatePropertyDescriptor.this.contentAssistHasFocus();
				if (!contentAssistHasFocus) {
					super.focusLost();
				}
			}

		};

	}

	@Override
	protected boolean supportsContentAssistance() {
		return true;
	}

	@Override
	public char[] getCompletionAutoActivationChars() {
		return new char[] { '/' };
	}

	@Override
	protected ICompletionProposal[] getCompletionProposals(IContentAssistSubjectControl control, int documentOffset)
			throws CoreException, BadLocationException {
		// The text before the cursor is the prefix; it is matched against paths with a leading
		// '/', e.g. typing 'acc' matches '/account/Login.isml'.
		final String current = control.getDocument().get(0, documentOffset);

		List l = new ArrayList();
		// Paths already proposed are remembered so a template present in several cartridges or
		// locales appears once, taken from the first cartridge in list order.
		Set registeredPaths = new HashSet();

		for (Iterator iter = cartridges.iterator(); iter.hasNext();) {
			BeehiveElement cartridge = (BeehiveElement) iter.next();
			CartridgeTemplateRegistry ctr = CartridgeTemplateRegistry.getCartridgeTemplateRegistry(cartridge);
			// A cartridge without a template registry contributes nothing.
			if (ctr != null) {
				BeehiveElement[] templates = ctr.getAllLocaleDependendElements();
				for (int i = 0; i < templates.length; i++) {
					BeehiveLocaleDependendElement t = (BeehiveLocaleDependendElement) templates[i];
					String tpath = t.getPath();
					// The match is case sensitive and runs on the full stored path, so typing the
					// '.isml' suffix still matches.
					if (tpath.startsWith("/" + current) && !registeredPaths.contains(tpath)) {
						registeredPaths.add(tpath);
						l.add(new ModelBasedCompletionProposal(t, 0, getCompletionProposalLabelProvider(), documentOffset) {
							protected String getReplacementString() {
								String path = ((BeehiveLocaleDependendElement) getModel()).getPath();
								if (path.startsWith("/")) {
									path = path.substring(1);
								}

								if (path.endsWith(".isml")) {
									path = path.substring(0, path.length() - 5);
								}

								return path;
							}
						});
					}
				}
			}
		}

		return (ICompletionProposal[]) l.toArray(new ICompletionProposal[0]);
	}
}
