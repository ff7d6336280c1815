package com.dralelor.studio.debug.model.script;

import com.dralelor.studio.debug.model.BeehiveVariable;
import com.dralelor.studio.debug.model.IBeehiveStackFrame;

import org.eclipse.debug.core.DebugException;

public class ScriptVariable extends BeehiveVariable {

	/**
	 * Set by the owning frame: true for every variable when it is created, and per value
	 * comparison on each update.
	 */
	private boolean hasChanged = false;

	/**
	 * Constructor
	 *
	 * @param stackframe
	 * @param name
	 * @param typeName
	 */
	public ScriptVariable(IBeehiveStackFrame stackframe, String name, String typeName) {
		super(stackframe, name, typeName);
	}

	/**
	 * Constructor
	 *
	 * @param parent
	 * @param name
	 * @param typeName
	 */
	public ScriptVariable(ScriptVariableValue parent, String name, String typeName) {
		super(parent, name, typeName);
	}

	/**
	 * Return whether the value has changed since the last update.
	 *
	 */
	@Override
	public boolean hasValueChanged() throws DebugException {
		return hasChanged;
	}

	/**
	 * Set whether the value has changed since the last time this variable was updated.
	 *
	 * @param hasChanged
	 */
	public void setHasValueChanged(boolean hasChanged) {
		this.hasChanged = hasChanged;
	}

}
