/*
 * Each assertion runs one open action through choose, which sets up a UI-thread timer before
 * calling run, so the poller fires while the chooser is showing. The poller clears the chooser's
 * filter, picks the row whose label contains the name and presses OK. The test then checks that
 * the chooser's first result is the very same element object made earlier. find walks the dialog's
 * widget tree to reach its table and its OK button.
 */
package com.dralelor.studio.view.action;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.template.CartridgeTemplateRegistry;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizardTest;
import com.dralelor.studio.wizard.pipelet.PipeletCreationWizardTest;
import com.dralelor.studio.wizard.pipeline.PipelineCreationWizardTest;
import com.dralelor.studio.wizard.template.TemplateCreationWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.TwoPaneElementSelector;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Open Pipeline, Open Pipelet and Open Template list the cartridge elements of the workspace in
 * their choosers; the one picked is the element the action opens.
 */
@Tag("ui")
public class OpenElementActionsTest {

	@Test
	public void choosersListAndReturnTheElements() throws Exception {
		IProject project = CartridgeProjectCreationWizardTest.cartridgeProject();
		BeehiveElement pipeline = PipelineCreationWizardTest.pipeline();
		BeehiveElement pipelet = PipeletCreationWizardTest.pipelet("com.h10.pipelet", "CheckStock"); //$NON-NLS-1$ //$NON-NLS-2$
		// The template is made only when the lookup finds none, so a workspace already holding one
		// does not get a second.
		BeehiveElement template = template(project, "h10page"); //$NON-NLS-1$
		if (template == null) {
			CartridgeProjectCreationWizardTest.runWizard(new TemplateCreationWizard(), new StructuredSelection(project), "h10", "h10page"); //$NON-NLS-1$ //$NON-NLS-2$
			template = template(project, "h10page"); //$NON-NLS-1$
		}
		assertNotNull(template);

		// assertSame demands the identical registry object, not just an equal one.
		assertSame(pipeline, choose(new OpenPipelineAction(), "H2Pipeline")); //$NON-NLS-1$
		assertSame(pipelet, choose(new OpenPipeletAction(), "CheckStock")); //$NON-NLS-1$
		assertSame(template, choose(new OpenTemplateAction(), "h10page")); //$NON-NLS-1$
	}

	private static BeehiveElement template(IProject project, String name) {
		CartridgeTemplateRegistry registry = CartridgeTemplateRegistry.getCartridgeTemplateRegistry(CartridgeManager.getInstance().getCartridge(project));
		// Matching is by substring, so the first element whose name contains "h10page", for
		// example "h10page2", would also be returned. The result is null when nothing matches.
		for (BeehiveElement element : registry.getAllLocaleDependendElements()) {
			if (element.getIdentifyingName().contains(name))
				return element;
		}
		return null;
	}

	/**
	 * Runs the action; while its chooser is open, shows all entries, picks the one labelled with the name and
	 * presses OK (or closes the chooser when the element is not listed). Returns what the chooser chose.
	 */
	private static Object choose(OpenBeehiveProjectElementAction action, final String label) {
		// getCurrent is non-null only on the UI thread, which the timer and the dialog need.
		final Display display = Display.getCurrent();
		// One-element arrays let the anonymous Runnable store values the enclosing method reads
		// afterwards.
		final TwoPaneElementSelector[] chooser = new TwoPaneElementSelector[1];
		final List<String> shown = new ArrayList<String>();
		final long end = System.currentTimeMillis() + 20000;
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// JFace windows keep themselves as their shell's data, which is how the poller
					// recognises the chooser.
					if (shell.getData() instanceof TwoPaneElementSelector && shell.isVisible()) {
						if (chooser[0] == null) {
							chooser[0] = (TwoPaneElementSelector)shell.getData();
							// The filter is set once, on first sight, so that every entry is
							// listed.
							chooser[0].setFilter("*"); //$NON-NLS-1$
						}
						Table table = (Table)find(shell, Table.class);
						shown.clear();
						for (int i = 0; i < table.getItemCount(); i++) {
							shown.add(table.getItem(i).getText());
							if (table.getItem(i).getText().contains(label)) {
								table.setSelection(i);
								// setSelection sends no event by itself, so a Selection event is
								// fired for the dialog to take up the row.
								table.notifyListeners(SWT.Selection, new Event());
								Button ok = (Button)find(shell, Button.class);
								ok.notifyListeners(SWT.Selection, new Event());
								return;
							}
						}
						// Once past the deadline the chooser is closed, so run returns, the first
						// result stays null and the assertion below fails with the shown labels.
						if (System.currentTimeMillis() > end) {
							shell.close();
							return;
						}
					}
				}
				// The poller reschedules itself every 200 ms until it picks a row or the deadline
				// passes.
				if (System.currentTimeMillis() < end)
					display.timerExec(200, this);
			}
		});
		action.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		action.run(null);
		assertNotNull(chooser[0], "no chooser opened"); //$NON-NLS-1$
		assertNotNull(chooser[0].getFirstResult(), label + " not among " + shown); //$NON-NLS-1$
		return chooser[0].getFirstResult();
	}

	/** The first control of the type in the composite; for buttons, the OK button. */
	private static Control find(Composite composite, Class<?> type) {
		for (Control child : composite.getChildren()) {
			// For buttons, only the one whose data is the OK_ID integer counts. The search is
			// depth-first, so the first match in child order wins.
			if (type.isInstance(child) && (type != Button.class || Integer.valueOf(IDialogConstants.OK_ID).equals(child.getData())))
				return child;
			if (child instanceof Composite) {
				Control found = find((Composite)child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
