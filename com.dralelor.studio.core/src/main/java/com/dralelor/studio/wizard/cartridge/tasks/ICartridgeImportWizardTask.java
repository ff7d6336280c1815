package com.dralelor.studio.wizard.cartridge.tasks;

/**
 * A wizard task whose import can switch between source and binary cartridges.
 */
public interface ICartridgeImportWizardTask extends ICartridgeWizardTask
{
	
	/**
	 * Enables the import as binary cartridge instead of as source cartridge
	 * 
	 * @param importAsBinary the flag, true if import as binary
	 */
	public void setImportAsBinaryCartridge(boolean importAsBinary);
	
}
