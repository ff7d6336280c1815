/*
 * Models one frame of a script thread's call stack: which cartridge, script and function it is in,
 * at which line and stack level. Stepping, resuming, suspending and terminating are handed to the
 * owning thread. Variables come from the debug target's debugger. createVariables loads them and
 * marks every one as changed. updateVariables reloads them and compares each value string with the
 * previous variable at the same index. ScriptThread.updateStackFrames uses equals to keep an
 * existing frame when a new stack trace arrives, then calls updateStackFrame and updateVariables
 * on it.
 */
package com.dralelor.studio.debug.model.script;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.debug.debugger.IRemoteBeehiveServerDebugger;
import com.dralelor.studio.debug.model.BeehiveDebugElement;
import com.dralelor.studio.debug.model.BeehiveDebugModel;
import com.dralelor.studio.debug.model.BeehiveExpression;
import com.dralelor.studio.debug.model.BeehiveVariable;
import com.dralelor.studio.debug.model.BeehiveVariableValue;
import com.dralelor.studio.debug.model.IBeehiveStackFrame;
import com.dralelor.studio.debug.model.IBeehiveThread;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

public class ScriptStackFrame extends BeehiveDebugElement implements IStackFrame, IBeehiveStackFrame {

	private BeehiveElement	beehiveElement;

	private String			cartridgeName;
	private String			scriptName;
	private String			functionName;
	/**
	 * -1 means no line is known; dispose resets the line to this value.
	 */
	private int				lineNumber		= -1;
	/**
	 * 0 is the top of the stack; ScriptThread.updateStackFrames sets this to the frame's index in
	 * each new trace, and evaluateExpression sends it to the debugger.
	 */
	private int				stackLevel		= 0;
	private static final IRegisterGroup[]
		EMPTY_REGISTER_GROUP				= new IRegisterGroup[0];
	private IBeehiveThread					thread;

	/**
	 * Null until createVariables runs; getVariables then returns an empty array instead.
	 */
	private BeehiveVariable					variables[];

	/**
	 * For this function name, equals also requires the line numbers to match, so two anonymous
	 * functions in one script are told apart by line.
	 */
	private static final String ANONYMOUS_FUNCTION = "-anonymous-()";

	/**
	 * Constructor
	 *
	 * @param thread
	 * @param cartridgeName
	 * @param scriptName
	 * @param function
	 * @param line
	 * @param stackLevel
	 */
	public ScriptStackFrame(IBeehiveThread thread, String cartridgeName, String scriptName, String function, int line, int stackLevel) {
		// The debug target is read from the thread, so thread must not be null.
		super(thread.getBeehiveDebugTarget());

		this.thread			= thread;
		this.cartridgeName	= cartridgeName;
		this.scriptName		= scriptName;
		this.functionName	= function;
		this.lineNumber		= line;
		this.stackLevel		= stackLevel;

		// Fires the creation event only after all fields are set.
		initialize();
	}

	/**
	 * Called from ScriptThread.clearStackFrames; afterwards getThread returns null and equals
	 * returns false, so the frame must not be used again.
	 */
	public void dispose() {
		thread			= null;
		cartridgeName	= null;
		scriptName		= null;
		functionName	= null;
		lineNumber		= -1;
		stackLevel		= -1;
		beehiveElement	= null;
		variables		= null;
	}

	/**
	 * Changes only position data; the variables are refreshed separately through updateVariables.
	 */
	public void updateStackFrame(int newLineNumber, int newStackLevel) {
		this.lineNumber = newLineNumber;
		this.stackLevel = newStackLevel;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null || !(other instanceof ScriptStackFrame))
			return false;

		ScriptStackFrame otherStackFrame = (ScriptStackFrame) other;

		// A frame with any null name matches no frame, so ScriptThread creates fresh variables for
		// it instead of reusing it.
		if (cartridgeName == null || scriptName == null || functionName == null)
			return false;

		if (otherStackFrame.getScriptCartridgeName() == null || otherStackFrame.getScriptName() == null || otherStackFrame.getScriptFunctionName() == null)
			return false;

		boolean result = (otherStackFrame.getScriptCartridgeName().equals(cartridgeName) && otherStackFrame.getScriptName().equals(scriptName) && otherStackFrame.getScriptFunctionName().equals(functionName));

		// Checking only the other frame's function name is enough, since result being true means
		// both names are equal.
		if (result && otherStackFrame.getScriptFunctionName().equals(ANONYMOUS_FUNCTION))
			result = (otherStackFrame.getScriptLineNumber() == lineNumber);

		return result;
	}

	/**
	 * Fire a creation event
	 *
	 */
	protected synchronized void initialize() {
		fireCreationEvent();
	}

	/**
	 * -1 marks the character range as unknown; only the line number locates the frame.
	 */
	@Override
	public int getCharEnd() throws DebugException {
		return -1;
	}

	@Override
	public int getCharStart() throws DebugException {
		return -1;
	}

	@Override
	public int getLineNumber() throws DebugException {
		return lineNumber;
	}

	@Override
	public String getName() throws DebugException {
		// Gives for example "orders:run:12"; a null or empty script name gives the placeholder,
		// whatever the function and line are.
		return ((scriptName == null || scriptName.isEmpty() ? "<unknown script>" : (scriptName + ":" + functionName + ":" + lineNumber)));
	}

	@Override
	public IRegisterGroup[] getRegisterGroups() throws DebugException {
		return EMPTY_REGISTER_GROUP;
	}

	@Override
	public IThread getThread() {
		return (IThread) thread;
	}

	@Override
	public IBeehiveThread getBeehiveThread() {
		return thread;
	}

	@Override
	public IVariable[] getVariables() throws DebugException {
		return (variables != null ? variables : new IVariable[] {});
	}

	@Override
	public boolean hasRegisterGroups() throws DebugException {
		return false;
	}

	@Override
	public boolean hasVariables() throws DebugException {
		// Variables are offered only while the thread is suspended, even if none have been loaded
		// yet.
		return isSuspended();
	}

	@Override
	public boolean canStepInto() {
		return getThread().canStepInto();
	}

	@Override
	public boolean canStepOver() {
		return getThread().canStepOver();
	}

	@Override
	public boolean canStepReturn() {
		return getThread().canStepReturn();
	}

	@Override
	public boolean isStepping() {
		return getThread().isStepping();
	}

	@Override
	public void stepInto() throws DebugException {
		getThread().stepInto();
	}

	@Override
	public void stepOver() throws DebugException {
		getThread().stepOver();
	}

	@Override
	public void stepReturn() throws DebugException {
		getThread().stepReturn();
	}

	@Override
	public boolean canResume() {
		return getThread().canResume();
	}

	@Override
	public boolean canSuspend() {
		// Frames never offer suspend, though suspend() below still forwards to the thread.
		return false;
	}

	@Override
	public boolean isSuspended() {
		return getThread().isSuspended();
	}

	@Override
	public void resume() throws DebugException {
		getThread().resume();
	}

	@Override
	public void suspend() throws DebugException {
		getThread().suspend();
	}

	@Override
	public boolean canTerminate() {
		return getThread().canTerminate();
	}

	@Override
	public boolean isTerminated() {
		return getThread().isTerminated();
	}

	@Override
	public void terminate() throws DebugException {
		getThread().terminate();
	}

	@Override
	public BeehiveElement getBeehiveElement() {
		return beehiveElement;
	}

	public void setBeehiveElement(BeehiveElement beehiveElement) {
		this.beehiveElement = beehiveElement;
	}

	public String getScriptCartridgeName() {
		return cartridgeName;
	}

	public String getScriptName() {
		return scriptName;
	}

	public String getScriptFunctionName() {
		return functionName;
	}

	public int getScriptLineNumber() {
		return lineNumber;
	}

	public void setScriptLineNumber(int newLineNumber) {
		this.lineNumber = newLineNumber;
	}

	public int getStackLevel() {
		return stackLevel;
	}

	public void setStackLevel(int newStackLevel) {
		this.stackLevel = newStackLevel;
	}

	/**
	 * Remove any variables that we do not want to display.
	 *
	 * @return  new array of variables cleansed
	 */
	private BeehiveVariable[] filterVariables(BeehiveVariable[] currentVariables) {
		// Null or empty input is returned as it is.
		if (currentVariables == null || currentVariables.length == 0)
			return currentVariables;

		int			badCount = 0;

		for (int i = 0; i < currentVariables.length; ++i) {
			try {
				// The name match ignores case; matching entries are nulled in the caller's own
				// array, so the array passed in is changed.
				if (currentVariables[i].getName() != null && ((currentVariables[i].getName().toLowerCase().equals("currenthttpparametermap") || currentVariables[i].getName().toLowerCase().equals("currentforms") ))) {
					currentVariables[i] = null;	// allow for GC to clean it up.
					++badCount;
				}
			}
			catch (DebugException e) {
				// A variable whose name cannot be read is dropped as well.
				currentVariables[i] = null;	// allow for GC to clean it up.
				++badCount;
			}
		}

		if (badCount == 0)
			return currentVariables;

		// Example: 5 variables with 2 removed gives a new array of length 3, in the same order.
		BeehiveVariable[] newVariables = new BeehiveVariable[currentVariables.length - badCount];

		int newCount = 0;
		for (int i = 0; i < currentVariables.length; ++i) {
			if (currentVariables[i] != null) {
				newVariables[newCount] = currentVariables[i];
				++newCount;
			}
		}

		return newVariables;
	}

	/**
	 * Evalute the variables for this stackframe
	 *
	 */
	@Override
	public void createVariables() {
		// Unlike getChildren, top-level variables are not filtered.
		variables = getBeehiveDebugTarget().getDebugger().getVariables(this);
		if (variables != null) {
			for (int i = 0; i < variables.length; i++) {
				((ScriptVariable)variables[i]).setHasValueChanged(true);
			}
		}
		// Fires one creation event per variable, then a change event for the frame.
		fireVariableCreationEvents(variables);
		fireChangeEvent(DebugEvent.UNSPECIFIED);
	}

	/**
	 * Update the variables and mark which of them have changed.
	 *
	 */
	public void updateVariables() {
		try {
			BeehiveVariable[] newVariables = getBeehiveDebugTarget().getDebugger().getVariables(this);
			for (int i = 0; newVariables != null && i < newVariables.length; ++i) {
				// Compares by index only. Old [a=1, b=2] and new [a=1, b=3, c=4] mark a unchanged
				// and b changed, and leave c as the debugger created it.
				if (this.variables != null && i < this.variables.length) {
					// Assumes the debugger returns ScriptVariable instances; otherwise the cast
					// fails.
					if (!this.variables[i].getValue().getValueString().equals(newVariables[i].getValue().getValueString()))
						((ScriptVariable)newVariables[i]).setHasValueChanged(true);
					else
						((ScriptVariable)newVariables[i]).setHasValueChanged(false);
				}
			}
			// The new array replaces the old one even when it is null, and no creation events fire
			// here.
			variables = newVariables;
		}
		catch (DebugException e) {
			// If a value cannot be read, the error is logged and the previous variables stay in
			// place.
			DebugCore.getLogger().log(e);
		}
	}

	/**
	 * Cycle thru any variables and fire their created events.
	 *
	 */
	private void fireVariableCreationEvents(BeehiveVariable[] currentVariables) {
		if (currentVariables == null)
			return;
		for (int i = 0; i < currentVariables.length; ++i) {
			currentVariables[i].fireCreationEvent();
		}
	}


	@Override
	public BeehiveVariable[] getChildren(BeehiveVariableValue variableValue) {
		try {
			// A value shown as "..." gets a single "..." string child, built locally, with no
			// further children and not marked as a loop; the debugger is not asked.
			if (variableValue != null && variableValue.getValueString().equals("..."))
			{
				BeehiveVariable newVariable = BeehiveDebugModel.createVariable(variableValue, "...", "string");
				BeehiveVariableValue value = BeehiveDebugModel.createVariableValue(newVariable, "string", "...");
				value.setNeedToEvaluateForChildren(false);
				value.setLoop(false);
				newVariable.setBeehiveVariableValue(value);
				return new BeehiveVariable[]{newVariable};
			}
		}
		catch (DebugException e) { }
		// Reached when the value is not "..." or its string could not be read; the children the
		// debugger returns are filtered.
		return filterVariables(getBeehiveDebugTarget().getDebugger().getVariables(variableValue));
	}

	@Override
	public void evaluateExpression(BeehiveExpression be) {
		// The expression is tied to this frame before the debugger evaluates it for this thread id
		// and stack level.
		be.setStackFrame(this);
		((IRemoteBeehiveServerDebugger.IScriptDebugger)getBeehiveDebugTarget().getDebugger()).evaluateExpression(be, thread.getThreadId(), stackLevel);
	}

}
