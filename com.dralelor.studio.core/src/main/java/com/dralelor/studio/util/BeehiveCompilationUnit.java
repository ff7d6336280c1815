/*
 * Wraps a JDT compilation unit so callers can add imports and fields, edit its buffer, and commit
 * or save it. Every buffer edit goes through replace or setContents, which reconcile at once so
 * the Java model matches the new text before the next lookup. Commit and save run through the
 * operation manager and unwrap its InvocationTargetException back into JavaModelException or
 * runtime exceptions. The needsDestroy flag records whether dispose must destroy the unit; once it
 * has been destroyed, getCompilationUnit throws.
 */
package com.dralelor.studio.util;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveOperationManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.ILineTracker;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.widgets.Display;

public class BeehiveCompilationUnit {

	private ICompilationUnit cu;
	/**
	 * True when this wrapper owns the unit and dispose must destroy it; wasCreatedFromWorkinCopy
	 * reports the opposite.
	 */
	private boolean needsDestroy;

	BeehiveCompilationUnit(ICompilationUnit cu, boolean needsDestroy) {
		this.cu = cu;
		this.needsDestroy = needsDestroy;
	}

	public ICompilationUnit getCompilationUnit() {
		if (cu != null) {
			return cu;
		}

		// Reached only after dispose has cleared an owned unit.
		throw new IllegalStateException("Cannot use disposed compilation unit.");
	}

	public IType ensurePrimaryType() throws BeehiveCoreException {
		IType pt = getCompilationUnit().findPrimaryType();

		// A unit with no primary type, or one that no longer exists, cannot take new fields.
		if (pt == null || !pt.exists()) {
			throw new BeehiveCoreException(
					"The compilation unit " + cu +
					" does not define a primary type.");
		}
		else {
			return pt;
		}
	}

	public synchronized IBuffer getBuffer() throws BeehiveCoreException {
		try {
			IBuffer buffer = getCompilationUnit().getBuffer();

			if (buffer != null) {
				return buffer;
			}
		}
		catch (JavaModelException jme) {
			throw new BeehiveCoreException("Could not retrieve buffer.", jme);
		}

		// Reached when the unit returns a null buffer without throwing.
		throw new BeehiveCoreException("Could not retrieve buffer.");
	}

	public void reconcile() throws JavaModelException {

		// TODO do we need to force reconciling, even though this may impact performance?
		getCompilationUnit().reconcile();
	}

	/**
	 * Accepts a type name string, a field, a method or a type. A method imports its return,
	 * parameter and exception types, and any other object is ignored.
	 */
	public synchronized void createImport(Object type) throws JavaModelException {
		if (type instanceof String) {
			createImportByString((String) type);
		}
		else if (type instanceof IField) {
			createImportBySignature(((IField) type).getTypeSignature());
		}
		else if (type instanceof IMethod) {
			IMethod method = (IMethod) type;

			createImportBySignature(method.getReturnType());

			String[] params = method.getParameterTypes();

			for (int i = 0; i < params.length; i++) {
				createImportBySignature(params[i]);
			}

			String[] exceptions = method.getExceptionTypes();

			for (int i = 0; i < exceptions.length; i++) {
				createImportBySignature(exceptions[i]);
			}
		}
		else if (type instanceof IType) {
			createImportByString(((IType) type).getFullyQualifiedName());
		}
	}

	public void createImportBySignature(String typeSignature) throws JavaModelException {
		// One-character signatures, such as those for int or void, are skipped.
		if (typeSignature != null && 1 < typeSignature.length()) {

			// this will strip away array signatures, which we do not want to consider here.
			String elementType = Signature.getElementType(typeSignature);

			// Example: "[Ljava.util.List;" becomes "Ljava.util.List;" and then "java.util.List".
			String elementTypeAsString = Signature.toString(elementType);

			createImportByString(elementTypeAsString);
		}
	}

	/**
	 * Example: java.lang.String has no dot after the prefix and is skipped, while
	 * java.lang.reflect.Method has one and goes on to be imported.
	 */
	private void createImportByString(String fullyQualifiedTypeName) throws JavaModelException {

		// types from java.lang, like Object, String, StringBuilder ..., never need an import.
		if (fullyQualifiedTypeName == null || fullyQualifiedTypeName.length() <= 0 ||
				(fullyQualifiedTypeName.startsWith("java.lang.") &&
						fullyQualifiedTypeName.indexOf('.', "java.lang.".length()) < 0)) {
			return;
		}

		// primitive and void types are not qualified and are skipped here.
		String[] packageAndFullyQualified = Signature.getSimpleNames(fullyQualifiedTypeName);

		// A single segment means an unqualified name, such as an unresolved List, so no import is
		// added.
		if (1 < packageAndFullyQualified.length) {
			IType[] types = getCompilationUnit().getAllTypes();

			for (int i = 0; i < types.length; ++i) {

				// we need to do this kind of manually, because we need to cover nested
				// classes, which are fully qualified, too.
				if (types[i].getFullyQualifiedName().equals(fullyQualifiedTypeName)) {
					// A type declared in this unit, nested ones included, is never imported into
					// it.
					return;
				}
			}

			// TODO this will only work for top-level type imports. if we need to support nested imports
			//      we need to do this correctly.
			getCompilationUnit().createImport(fullyQualifiedTypeName, null, null);
		}
	}

	public void createImports(Collection imports) throws JavaModelException {
		for (Object type : imports) {
			createImport(type);
		}
	}

	public IField createField(String field) throws JavaModelException, BeehiveCoreException {
		String formatedField = JavaTools.formatJavaSource(field.toString(), 1, null);

		// With no sibling given, the field is added after the type's existing members.
		IField newField = ensurePrimaryType().createField(formatedField, null, false, null);

		ISourceRange newFieldRange = newField.getSourceRange();

		// Puts a line break right after the new field; replace reconciles, so the model sees the
		// change.
		replace(newFieldRange.getOffset() + newFieldRange.getLength(), 0, "\n");

		return newField;
	}

	public synchronized void replace(int offset, int length, String newText) throws BeehiveCoreException, JavaModelException {

		// rejoin multi-line text using the platform line separator.
		ILineTracker tracker = new DefaultLineTracker();
		// Example: "a\r\nb" tracks as two lines, "a" and "b", which are joined again with the
		// platform separator; a trailing break yields an empty last line, so it is kept.
		tracker.set(newText);

		int lineCount = tracker.getNumberOfLines();

		if (1 < lineCount) {
			try {
				String l = System.getProperty("line.separator", "\n");

				StringBuffer sb = new StringBuffer();

				for (int i = 0; i < lineCount; i++) {
					if (i != 0) {
						sb.append(l);
					}

					IRegion current = tracker.getLineInformation(i);
					sb.append(newText.substring(
							current.getOffset(), current.getOffset() + current.getLength()));
				}

				newText = sb.toString();
			}
			catch (BadLocationException e) {
				// If the tracker fails, the text is written as given.
				BeehivePlugin.log(e);
			}
		}

		getBuffer().replace(offset, length, newText);
		reconcile();
	}

	public synchronized void setContents(String contents) throws BeehiveCoreException, JavaModelException {
		getBuffer().setContents(contents);
		reconcile();
	}

	public synchronized void commit() throws JavaModelException {
		int flags = 0;

		// Display.getCurrent is null off the UI thread, so the operation is flagged for a simple
		// context there.
		if (Display.getCurrent() == null) {
			flags |= BeehiveOperationManager.STATUS_SIMPLE_CONTEXT;
		}

		try {
			BeehiveOperationManager.getInstance().run(
					new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								getCompilationUnit().commit(true, monitor);
							}
							catch (JavaModelException e) {
								throw new InvocationTargetException(e);
							}
						}
					},
					flags
			);

		}
		catch (InterruptedException e) {
			throw new OperationCanceledException();
		}

		catch (InvocationTargetException e) {
			// Restores the exception thrown inside the runnable so callers see the original type.
			if (e.getCause() instanceof JavaModelException) {
				throw (JavaModelException) e.getCause();
			}
			else if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			else if (e.getCause() != null) {
				throw new RuntimeException(e.getCause());
			}

			// Reached only when the wrapper has no cause.
			BeehivePlugin.getLogger().log(e);
			throw new RuntimeException(e);
		}
	}

	public synchronized void save() throws JavaModelException {
		try {
			BeehiveOperationManager.getInstance().run(
					new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								getCompilationUnit().save(monitor, true);
							}
							catch (JavaModelException jme) {
								throw new InvocationTargetException(jme);
							}
						}
					},
					BeehiveOperationManager.STATUS_FORK
			);
		}
		catch (InterruptedException e) {
			throw new OperationCanceledException();
		}

		catch (InvocationTargetException e) {
			if (e.getCause() instanceof JavaModelException) {
				throw (JavaModelException) e.getCause();
			}

			// Any non-model cause, runtime ones included, is wrapped here.
			throw new RuntimeException(e);
		}
	}

	public boolean wasCreatedFromWorkinCopy() {
		return ! needsDestroy;
	}

	public void dispose() {
		// Only owned units are destroyed; a wrapper around a working copy keeps its reference, so
		// later calls still work.
		if (needsDestroy && cu != null) {
			cu.destroy();
			cu = null;
		}
	}
}
