/*
 * Describes the isremove tag, which takes a required variable name and an optional scope chosen
 * from four listed values.
 */
package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISRemove extends AbstractTag {

	@Override
	public String getName() {
		return "isremove";
	}

	@Override
	public String getDescription() {
		return "<isremove> supports removing a variable in much the same way that <isset> supports defining a variable.";
	}

	@Override
	public List<IAttr> getAttrs() {
		return Arrays.<IAttr>asList(new Name(), new Scope());
	}


	class Name extends AbstractAttr {
		@Override
		public String getName() {
			return "name";
		}
		@Override
		public String getDescription() {
			return "The name of the variable to be removed. ";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
	}


	/**
	 * The scope list includes pdict, which ISSet's scope list does not offer. Neither Name nor
	 * Scope overrides getType, so both types come from AbstractAttr.
	 */
	class Scope extends AbstractAttr {
		@Override
		public String getName() {
			return "scope";
		}
		@Override
		public String getDescription() {
			return "The scope of the variable. The default is session.";
		}
		@Override
		public List<String> getValues() {
			return Arrays.asList("session", "pdict", "request", "page");
		}
	}
}
