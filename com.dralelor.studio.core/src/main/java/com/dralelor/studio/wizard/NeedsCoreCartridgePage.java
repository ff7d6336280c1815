/*
 * Wizard page that stops a wizard when a cartridge's classpath lacks the core cartridge. It shows
 * two stacked labels, one naming the pipelet class that was not found and one naming the cartridge
 * whose classpath must change. It stays incomplete.
 */
package com.dralelor.studio.wizard;

import com.dralelor.studio.cartridge.Cartridge;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page that informs the user of a missing Dependency (Cartridge Core)
 */
public class NeedsCoreCartridgePage extends WizardPage {
   
	
	/**
	 * Read only when the control is built, to get the cartridge's identifying name, so it must be
	 * non-null by then.
	 */
	protected Cartridge cartridge;
		
	public NeedsCoreCartridgePage(String pageName, Cartridge cartridge) {
		super(pageName);	
		this.cartridge = cartridge;
		setPageComplete(false);
	}

	

	@Override
	public void createControl(Composite parent) {
		
		    // The title and description are set when the control is built, not in the constructor.
		    setTitle("Classpath Incomplete");
		    setDescription("The wizard can not be executed.");
		    Composite container = new Composite(parent, SWT.NONE);

		    
		    
		    // A vertical RowLayout without wrapping stacks the two labels one below the other.
		    RowLayout wrapLayout = new RowLayout();
		    wrapLayout.type = SWT.VERTICAL;
		    wrapLayout.wrap = false;
		    
		    container.setLayout(wrapLayout);
		
		    
		    Label l = new Label(container, SWT.NONE);
		    l.setText("The pipelet class \"com.dralelor.beehive.core.capi.pipeline.Pipelet\" could not be found!");
		    
		    
		    
		    Label l1 = new Label(container, SWT.NONE);
		    l1.setText("The classpath of cartridge " + cartridge.getIdentifyingName() + " needs to be updated in order to " + 
		    		"perform the following steps.\n" + "At least Cartridge \"core\" should be on the build path of " + 
		    		"this cartridge.");
		    
    		setControl(container);
		
	}
	
	
	protected IWizardContainer getContainer()
	{
		return super.getContainer(); 
	}
	
	
	
}
