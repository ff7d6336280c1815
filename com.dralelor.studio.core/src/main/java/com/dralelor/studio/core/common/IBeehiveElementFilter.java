package com.dralelor.studio.core.common;

import com.dralelor.studio.cartridge.Cartridge;

/**
 * Filters {@link BeehiveElement}s based on a call 
 * object specific criteria.
 */
public interface IBeehiveElementFilter {
	/**
	 * Returns whether the element is accepted by the filter or not.
	 * 
	 * @param element the concerned element
	 * 
	 * @return true if the element passes the filter, false otherwise.
	 */
	boolean accept(BeehiveElement element);

	/**
	 * Filters all beehive resources that does not physically
	 * exist.
	 */
	public static final IBeehiveElementFilter EXISTING_ELEMENTS_ONLY = new IBeehiveElementFilter() {
		// Passes only elements that exist physically, as reported by exists().
		public boolean accept(BeehiveElement element) {
			return element.exists();
		}
	};

	/**
	 * Filters all beehive resources that are beehive resources outside
	 * of beehive developer projects.
	 */
	public static final IBeehiveElementFilter NON_BEEHIVE_PROJECT_ELEMENTS_ONLY = new IBeehiveElementFilter() {
		public boolean accept(BeehiveElement element) {
			// Accepts exactly the elements that BEEHIVE_PROJECT_ELEMENTS_ONLY rejects; an element
			// without a beehive project passes.
			if (null == element.getBeehiveProject()) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Filters all beehive resources that are beehive resources of
	 * beehive developer projects. 
	 */
	public static final IBeehiveElementFilter BEEHIVE_PROJECT_ELEMENTS_ONLY = new IBeehiveElementFilter() {
		public boolean accept(BeehiveElement element) {
			if (null != element.getBeehiveProject()) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Filters all beehive resources that are beehive resources of
	 * beehive developer projects with open cartridges. 
	 */
	public static final IBeehiveElementFilter BEEHIVE_NON_CLOSED_PROJECT_ELEMENTS_ONLY = new IBeehiveElementFilter() {
		public boolean accept(BeehiveElement element) {
			// The project test runs first, so the cartridge is only asked about openness when a
			// beehive project exists.
			if (null != element.getBeehiveProject()
					&& element.getCartridge().isOpen()) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Filters all beehive resources that are working copies
	 * of elements. 
	 */
	public static final IBeehiveElementFilter NO_WORKING_COPY_ELEMENTS = new IBeehiveElementFilter() {
		public boolean accept(BeehiveElement element) {
			return !element.isWorkingCopy();
		}
	};

	/**
	 * Filters all beehive resources that belongs to closed beehive 
	 * developer cartridges. 
	 */
	public static final IBeehiveElementFilter NO_CLOSED_CARTRIDGE_ELEMENTS = new IBeehiveElementFilter() {
		public boolean accept(BeehiveElement element) {
			Cartridge cc = element.getCartridge();			
			// Elements without a cartridge pass; only an existing, closed cartridge rejects the
			// element.
			if (cc != null && !cc.isOpen()) 
				return false;
			
			return true;
		}
	};
}
