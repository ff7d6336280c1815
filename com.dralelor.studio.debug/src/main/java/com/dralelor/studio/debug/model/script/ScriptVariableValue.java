/*
 * A script variable value created from a ScriptVariable; its only override,
 * setNeedToEvaluateForChildren, just calls the BeehiveVariableValue version.
 */
package com.dralelor.studio.debug.model.script;

import com.dralelor.studio.debug.model.BeehiveVariableValue;

public class ScriptVariableValue extends BeehiveVariableValue {

	/**
	 * Constructor
	 *
	 * @param var
	 * @param typeName
	 * @param name
	 */
	public ScriptVariableValue(ScriptVariable var, String typeName, String name) {
		super(var, typeName, name);
	}

	@Override
	public void setNeedToEvaluateForChildren(boolean need) {
		super.setNeedToEvaluateForChildren(need);
	}

}
