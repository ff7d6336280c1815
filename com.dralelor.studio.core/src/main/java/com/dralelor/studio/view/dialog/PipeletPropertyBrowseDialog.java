/*
 * Configures a switchable two-pane chooser for pipelet properties and exposes the cartridge it was
 * opened for. Its three modes use the public MODE constants, so other code can compare against the
 * same ids.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.cartridge.Cartridge;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.swt.widgets.Shell;

public class PipeletPropertyBrowseDialog extends SwitchableTwoPaneDialog
{
	public static final int MODE_PROPERTY = 0;
	public static final int MODE_PIPELET  = 1;
	public static final int MODE_TYPE     = 2;
	
	/**
	 * Only stored and returned by getCartridge; nothing else here reads it.
	 */
	private Cartridge cartridge;
			
	/**
	 * The constructor declares reflection-related checked exceptions so they propagate from
	 * construction to the caller.
	 */
	public PipeletPropertyBrowseDialog(Shell shell, Cartridge cartridge, Collection items) throws IllegalArgumentException, SecurityException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException
	{
		super(shell, PipeletPropertyLabelProvider.class, items, true, false);
		
		this.cartridge = cartridge;
		
		setTitle("Pipelet Property");
		setMessage("Choose a property (? = any character, * = any string):");		
	}
	
	public Cartridge getCartridge()
	{
		return cartridge;
	}
	
	protected SwitchModeDescription[] getSwitchModeDescriptions()
	{
		// Each description's id is one of the MODE constants, and only properties mode passes
		// true.
		return new SwitchModeDescription[] {
			new SwitchModeDescription(MODE_PROPERTY, "Show Properties", true),
			new SwitchModeDescription(MODE_PIPELET, "Show Pipelets", false),
			new SwitchModeDescription(MODE_TYPE, "Show Types", false)
		};
	}
}
