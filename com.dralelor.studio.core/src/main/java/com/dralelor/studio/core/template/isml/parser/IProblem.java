/*
 * Read-only view of a template problem: message, source line, start offset, length, and whether it
 * is an error or a warning.
 */
package com.dralelor.studio.core.template.isml.parser;

/**
 * Holds problem information
 */
public interface IProblem {

	public abstract int getSourceLineNumber();
	public abstract int getSourceStart();
	public abstract boolean isError();
	public abstract boolean isWarning();
	public abstract String getMessage();
	public abstract int getSourceLength();

}
