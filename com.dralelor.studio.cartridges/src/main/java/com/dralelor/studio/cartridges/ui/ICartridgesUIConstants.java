package com.dralelor.studio.cartridges.ui;

/**
 * Cartridge UI constants.
 * 
 */
public interface ICartridgesUIConstants {

	/** Plugin identifier. */
	public final String ID_PLUGIN = "com.dralelor.studio.cartridges";

	/** Plugin action set identifier. */
	public final String ID_ACTION_SET = ID_PLUGIN + ".actionSet";

	/** Description area identifier. */
	public final String ID_DESCRIPTION_AREA = "descriptions";

	/** Explorer area identifier. */
	public final String ID_EXPLORER_AREA = "explorer";

	/** Outline area identifier. */
	public final String ID_OUTLINE_AREA = "outline";

	/** Properties area identifier. */
	public final String ID_PROPERTIES_AREA = "properties";

}
