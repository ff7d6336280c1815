/*
 * Describes a property whose value is a script in a cartridge's scripts folder, shown in the
 * property sheet with the pipelet icon. Editing goes through a text cell editor with a dialog
 * button: the dialog picks or names a script, a missing file is created in a workspace operation,
 * and the encoded script name becomes the new value. Typing '/' opens content assist, which offers
 * the files directly inside the scripts folder as relative script paths. The dialog and the
 * proposal code both cast the shared element field to Cartridge, so the descriptor must be built
 * with a cartridge.
 */
package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.script.CreateScriptFileRunnable;
import com.dralelor.studio.core.script.ScriptUtil;
import com.dralelor.studio.ui.celleditor.TextDialogCellEditor;
import com.dralelor.studio.view.dialog.ScriptFileDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

public class ScriptPropertyDescriptor extends BeehivePropertyDescriptor {
	protected String title;
	protected String message;
	protected BeehiveElement element;

	public ScriptPropertyDescriptor(Object object, String id, String displayName, String category,
			String[] filterValues, boolean isReadOnly, String title, String message, BeehiveElement element) {
		super(object, id, displayName, category, filterValues, isReadOnly);
		this.title = title;
		this.message = message;
		this.element = element;
	}

	/**
	 * Same as the first constructor; with a null description setDescription is skipped.
	 */
	public ScriptPropertyDescriptor(Object object, String id, String displayName, String category,
			String[] filterValues, boolean isReadOnly, String title, String message, BeehiveElement element,
			String description) {
		this(object, id, displayName, category, filterValues, isReadOnly, title, message, element);
		if (description != null) {
			setDescription(description);
		}
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return ElementManager.getInstance().getElement(CartridgePipelet.class).getIcon();
	}

	/**
	 * Values wrapped in ScriptPropertyDescriptorValue show only their script name; any other value
	 * falls back to the superclass label.
	 */
	@Override
	protected String getLabelText(Object value) {
		if (value instanceof ScriptPropertyDescriptorValue) {
			return ((ScriptPropertyDescriptorValue) value).getScriptName();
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
				// The dialog is scoped to the cartridge held in element; a ClassCastException
				// follows if that element is not a Cartridge.
				ScriptFileDialog dialog = new ScriptFileDialog(parent.getShell(), (Cartridge) element);
				// Any other dialog result returns null.
				if (dialog.open() == Window.OK) {
					// create script file if not exists
					IFile scriptFile = dialog.getScriptFile();
					String scriptName = dialog.getCurrentScriptName();
					// The user may have typed the name of a script that does not exist yet; the
					// file is then created under the scripts folder, at the path given by that
					// name, before the value is returned.
					if (!scriptFile.exists()) {

						CreateScriptFileRunnable scriptFileRunnable = new CreateScriptFileRunnable(
								dialog.getScriptsFolder(), new Path(scriptName));

						try {
							// Running the creation through the workspace batches its resource
							// changes into one operation; the null progress monitor means no
							// progress is reported.
							ResourcesPlugin.getWorkspace().run(scriptFileRunnable, null);
						} catch (CoreException e) {
							// A failed creation is only logged; the encoded name is still
							// returned, so the property value changes even if the file could not
							// be created.
							BeehivePlugin.log(e);
						}

					}
					// The encoded name, not the plain script name, becomes the cell editor's
					// value.
					return dialog.getEncodedScriptName();
				}

				return null;
			}

			@Override
			protected String getValueLabel(Object value) {
				if (value instanceof ScriptPropertyDescriptorValue) {
					return ((ScriptPropertyDescriptorValue) value).getScriptName();
				} else {
					return super.getValueLabel(value);
				}

			}

			@Override
			protected void focusLost() {
				// While the content assist popup holds focus, the editor's focus loss is ignored,
				// so picking a proposal does not end editing first.
				boolean contentAssistHasFocus = ScriptPropertyDescriptor.this.contentAssistHasFocus();
				if (!contentAssistHasFocus) {
					super.focusLost();
				}
			}
		};

	}

	// TODO we need a better integration to avoid the focus lost problem
	// + we need a validator

	@Override
	protected boolean supportsContentAssistance() {
		return true;
	}

	@Override
	public char[] getCompletionAutoActivationChars() {
		// Typing '/' in the editor opens the proposal list automatically.
		return new char[] { '/' };
	}

	@Override
	protected ICompletionProposal[] getCompletionProposals(IContentAssistSubjectControl control, int documentOffset)
			throws CoreException, BadLocationException {
		List l = new ArrayList();
		// members lists only the direct children of the scripts folder, with phantoms excluded, so
		// files inside subfolders are never proposed.
		IResource[] scripts = ScriptUtil.getScriptsFolder((Cartridge) element).members(false);
		for (int i = 0; scripts != null && i < scripts.length; i++) {
			if (scripts[i] instanceof IFile) {
				// No filtering by the typed text happens here, so each file is offered; the
				// proposal keeps the file as its model and inserts the path made relative by
				// ScriptUtil rather than the full workspace path.
				l.add(new ModelBasedCompletionProposal(scripts[i], 0, getCompletionProposalLabelProvider(),
						documentOffset) {
					@Override
					protected String getReplacementString() {
						return ScriptUtil.getRelativeScriptPath(((IResource) getModel()).getFullPath());
					}
				});
			}
		}
		return (ICompletionProposal[]) l.toArray(new ICompletionProposal[0]);
	}

}
