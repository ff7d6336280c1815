/*
 * Hosts one BeehiveViewPart as the whole content of a wizard page and maps the part's status onto
 * the page's error message and completeness. createControl builds the part through createViewPart,
 * gives it the object from getInput, and registers the page as its status listener. While
 * statusChanged updates the page, it sets isStatusChanging. canFlipToNextPage,
 * synchronizeProperties and getNextPage check that flag so they do not revalidate or sync in the
 * middle of an update.
 */
package com.dralelor.studio.wizard;

import com.dralelor.studio.common.IPropertyProvider;
import com.dralelor.studio.common.ui.utils.SWTUtil;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.BeehiveViewPart;
import com.dralelor.studio.view.IViewPartStatusChangedListener;

import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Abstract implementation for wizard pages that the contents of the page are
 * composed of one BeehiveViewPart.
 */
public abstract class ViewPartWizardPage extends WizardPage implements
		IViewPartStatusChangedListener {

	protected BeehiveViewPart viewPart = null;
	/**
	 * True only inside statusChanged, where setPageComplete can make the container refresh its
	 * buttons and call back into canFlipToNextPage, which must not validate again then.
	 */
	boolean isStatusChanging = false;
	/**
	 * Cleared after the first validation in canFlipToNextPage, so the errors of an untouched form
	 * are not shown when the page first appears.
	 */
	boolean isFirstValidation = true; 

	public ViewPartWizardPage(String pageName) {
		super(pageName);
		setPageComplete(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		viewPart = createViewPart(parent);
		viewPart.addStatusChangedListener(this);

		// Final so the dispose listeners below can release the same object they registered on.
		final Object input = getInput();
		
		viewPart.setInput(input);

		// The part follows model changes only when it is a PropertyChangeListener and the input
		// offers change support. Disposing its control removes it again, so the input keeps no
		// listener for a dead widget.
		if (viewPart instanceof PropertyChangeListener) {
			if (input instanceof BeehiveElement) {
				((BeehiveElement) input).getPropertyChangeSupport()
						.addPropertyChangeListener(
								(PropertyChangeListener) viewPart);
				viewPart.getControl().addDisposeListener(new DisposeListener() {

					@Override
					public void widgetDisposed(DisposeEvent event) {
						((BeehiveElement) input).getPropertyChangeSupport()
								.removePropertyChangeListener(
										(PropertyChangeListener) viewPart);
					}

				});
			} else if (input instanceof IPropertyProvider) {
				((IPropertyProvider) input).getPropertyChangeSupport()
						.addPropertyChangeListener(
								(PropertyChangeListener) viewPart);
				viewPart.getControl().addDisposeListener(new DisposeListener() {

					@Override
					public void widgetDisposed(DisposeEvent event) {
								((IPropertyProvider) input).getPropertyChangeSupport()
								.removePropertyChangeListener(
										(PropertyChangeListener) viewPart);
					}
					
				});
			}
		}

		setErrorMessage(null);
		setMessage(null);
		
		setControl(viewPart.getControl());

	}

	@Override
	public boolean canFlipToNextPage() {
		if( !isStatusChanging) {
			viewPart.validateForm();
			
			if(isFirstValidation ) {
				/*
				 * clear the error message produced by the
				 * first validation of the page
				 */
				setErrorMessage(null);
				isFirstValidation = false;
			}
		}
			
		// Even during a status update, the button state still follows the part's last result.
		if( !viewPart.isOK() )
			return false;
		return super.canFlipToNextPage();
	}

	protected abstract BeehiveViewPart createViewPart(Composite parent);

	protected abstract Object getInput();

	public void synchronizeProperties() {
		if (isStatusChanging)
			return;

		SWTUtil.syncExec(new Runnable() {

			@Override
			public void run() {
				viewPart.synchronizeProperties();

			}

		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	@Override
	public IWizardPage getNextPage() {
		IWizardPage nextPage = super.getNextPage();

		/* skip synchronization while a status update is in progress */
		if (isStatusChanging)
			return nextPage;

		synchronizeProperties();

		if (nextPage instanceof ViewPartWizardPage) {
			BeehiveViewPart nextViewPart = ((ViewPartWizardPage) nextPage)
					.getViewPart();

			if (nextViewPart != null) {
				nextViewPart.init();
			}
		}
		return nextPage;
	}

	@Override
	public void statusChanged(IStatus oldStatus, IStatus newStatus) {
		try {
			isStatusChanging = true;

			// A null status clears the message but leaves page completeness as it was.
			if (newStatus != null) {
				if (newStatus.getSeverity() == IStatus.OK) {
					setErrorMessage(null);
					setPageComplete(true);
				} else {
					setErrorMessage(newStatus.getMessage());
					setPageComplete(false);
				}
			} else {
				setErrorMessage(null);
			}

		} finally {
			isStatusChanging = false;
		}
	}

	/**
	 * 
	 * @return the view part being displayed.
	 */
	public BeehiveViewPart getViewPart() {
		return viewPart;
	}
	
}
