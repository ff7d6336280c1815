package com.dralelor.studio.debug.ui.presentation;

import com.dralelor.studio.core.common.BeehiveEditorInput;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.debug.breakpoints.BeehiveBreakpoint;
import com.dralelor.studio.debug.breakpoints.ScriptBreakpoint;
import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.debug.model.BeehiveDebugElement;
import com.dralelor.studio.debug.model.BeehiveDebugTarget;
import com.dralelor.studio.debug.model.BeehiveExpression;
import com.dralelor.studio.debug.model.BeehiveStackFrame;
import com.dralelor.studio.debug.model.BeehiveVariable;
import com.dralelor.studio.debug.model.BeehiveVariableValue;
import com.dralelor.studio.debug.model.IBeehiveDebugTarget;
import com.dralelor.studio.debug.model.IBeehiveStackFrame;
import com.dralelor.studio.debug.model.script.ScriptDebugTarget;
import com.dralelor.studio.debug.model.script.ScriptStackFrame;
import com.dralelor.studio.debug.ui.DebugUIImages;
import com.dralelor.studio.demandscript.editor.DemandScriptEditor;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.ui.editorsupport.IAnnotatableBeehiveEditor;
import com.dralelor.studio.ui.editorsupport.IBeehiveEditor;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.ui.IDebugEditorPresentation;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;

/**
 * Supplies labels, images, detail strings, editor inputs and editor ids for this debug model,
 * falling back to the default debug label provider where it has nothing specific.
 */
public class BeehiveDebugModelPresentation implements IDebugModelPresentation, IDebugEditorPresentation {

	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private ILabelProvider beehiveLabelProvider;

	public void setAttribute(String attribute, Object value) {
		this.attributes.put(attribute, value);
	}
	
	/**
	 * Returns the string value of the given attribute.
	 * 
	 * @param id
	 *            the id of the attribute to be retrieved
	 * @param defaultValue
	 *            value to return if attribute is undefined
	 * @return the attribute value or the given default
	 */
	public String getAttribute(String id, String defaultValue) {
		// A missing key or a value of another type yields the default.
		Object v = attributes.get(id);
		if (!(v instanceof String) || v == null)
			v = defaultValue;
		return (String) v;
	}

	/**
	 * Returns the boolean value of the given attribute.
	 * 
	 * @param id
	 *            the id of the attribute to be retrieved
	 * @param defaultValue
	 *            value to return if attribute is undefined
	 * @return the attribute value or the given default
	 */
	public boolean getAttribute(String id, boolean defaultValue) {
		// A missing key or a non-Boolean value yields the default.
		Object v = attributes.get(id);
		if (!(v instanceof Boolean) || v == null)
			v = new Boolean(defaultValue);
		return (Boolean) v;
	}

	/**
	 * Returns the image for the given object, falling back to the default
	 * debug label provider when no specific image is available.
	 * 
	 * @param source
	 *            source object for which the image is requested
	 * @return image for the source
	 */
	public Image getImage(Object source) {
		// breakpoints
		if (source instanceof ScriptBreakpoint) {
			Image res = null;
			IBreakpoint breakpoint = ((ScriptBreakpoint) source);
			String disabled = null;

			// handle installed and disabled breakpoints
			try {

				// The installed overlay is added only for installed breakpoints; otherwise the
				// base image carries no overlay.
				if (((ScriptBreakpoint) breakpoint).isInstalled()) {
					disabled = "script_installed_ovr.png";
				}

				if (((ScriptBreakpoint) breakpoint).isEnabled()) {
					res = DebugUIImages.get("script_brkp_obj.png", disabled);
				} else {
					res = DebugUIImages.get("script_brkpd_obj.png", disabled);
				}

			} catch (CoreException e) {
				DebugCore.getLogger().log(e);
			}

			// Reached with a null image when reading the breakpoint state threw, so the marker's
			// image is used instead.
			if (res != null) {
				return res;
			}
			// get a Beehive label provider and use the
			// breakpoint marker to get an image
			return getBeehiveLabelProvider().getImage(((ScriptBreakpoint) breakpoint).getMarker());
		} else if (source instanceof BeehiveBreakpoint) {
			BeehiveBreakpoint breakpoint = (BeehiveBreakpoint) source;
			// get a Beehive label provider and use the
			// breakpoint source element to get an image
			return getBeehiveLabelProvider().getImage(breakpoint.getBeehiveElement());
		}

		// debug targets
		if (source instanceof BeehiveDebugTarget) {
			return DebugUIImages.get("remote_dralelor.gif");
		}

		// get beehive element from frame and then the image
		if (source instanceof IBeehiveStackFrame) {
			BeehiveElement e = (((IBeehiveStackFrame) source).getBeehiveElement());

			if (e != null) {
				return getBeehiveLabelProvider().getImage(e);
			} else {
				// With no element on the frame, asks the launch's source locator instead. This
				// assumes every IBeehiveStackFrame is also a BeehiveDebugElement and an
				// IStackFrame.
				Object se = ((BeehiveDebugElement) source).getLaunch().getSourceLocator().getSourceElement((IStackFrame) source);
				if (se instanceof BeehiveElement) {
					return getBeehiveLabelProvider().getImage(se);
				}

			}
		}

		// variable
		if (source instanceof BeehiveVariable) {
			BeehiveVariable bv = (BeehiveVariable) source;

			try {
				String kind = "";
				// Loop is checked before children, so a loop value with children still gets the
				// loop image. The name is built as, for example, "object_variable.gif".
				if (bv.getBeehiveVariableValue().isLoop()) {
					kind = "loop";
				} else if (bv.getBeehiveVariableValue().hasVariables()) {
					kind = "object";
				} else {
					kind = "primitive";
				}
				return DebugUIImages.get((kind.concat("_variable.gif")));
			} catch (DebugException e) {
				// On failure this falls through to the remaining checks and, in the end, to the
				// default provider.
				DebugCore.getLogger().log(e);
			}
		}

		// watch expression
		if (source instanceof BeehiveExpression) {
			return DebugUIImages.get("watch_exp.gif");
		}

		// nothing matches - fall back to the default
		return DebugUIPlugin.getDefaultLabelProvider().getImage(source);
	}

	/**
	 * Returns text for the given element. The method is invoked in
	 * <code>getText()</code>.
	 * 
	 * @param element
	 *            the element for which to provide the label text
	 * @return String label or <code>null</code> if no label is available
	 */
	public String getText(Object element) {

		// adapt breakpoint if we have a marker
		if (element instanceof IMarker)
			element = getBreakpoint((IMarker) element);

		// get the text for beehive breakpoints
		if (element instanceof BeehiveBreakpoint)
			return getBreakpointText((BeehiveBreakpoint) element);

		// get the text for beehive debug elements beyond breakpoints
		if (element instanceof BeehiveDebugElement) {

			// Other debug elements fall through to the stack frame checks below.
			if (element instanceof BeehiveVariable) {
				return getVariableText((BeehiveVariable) element);
			} else if (element instanceof BeehiveExpression) {
				return getExpressionText((BeehiveExpression) element);
			}
		}

		// give it a go with stack frames
		if (element instanceof BeehiveStackFrame) {
			return getBeehiveStackFrameText((BeehiveStackFrame) element);
		}

		if (element instanceof ScriptStackFrame) {
			return getScriptStackFrameText((ScriptStackFrame) element);
		}

		// do script debugging expressions
		if (element instanceof IWatchExpression) {
			// A watch expression with errors shows only its text; any other is labelled by the
			// default provider.
			if (((IWatchExpression) element).hasErrors()) {
				return ((IWatchExpression) element).getExpressionText();
			}
		}
		return DebugUIPlugin.getDefaultLabelProvider().getText(element);

	}

	// -------------------------------
	// Debug element and breakpoint text
	// -------------------------------
	private String getBeehiveStackFrameText(BeehiveStackFrame element) {

		BeehiveStackFrame frame = element;
		StringBuffer text = new StringBuffer();

		// pipeline name
		text.append(frame.getPipelineName());
		text.append(": ");

		// beehive element (if available)
		BeehiveElement bElement = frame.getBeehiveElement();

		if (bElement != null) {
			// The label is trimmed, so it is assumed to be non-null. A blank label is replaced by
			// the type name and node id, for example "Cart: Decision (n1)".
			String elementText = getBeehiveLabelProvider().getText(bElement);

			if (elementText.trim().length() != 0) {
				text.append(elementText);
			} else {

				text.append(bElement.getElementTypeName());
				text.append(" (");
				text.append(frame.getNodeId());
				text.append(")");

			}
		} else {
			// fall back when no element is available
			text.append(frame.getNodeId());
		}

		return text.toString();
	}

	private String getScriptStackFrameText(ScriptStackFrame element) {

		ScriptStackFrame frame = element;
		StringBuffer text = new StringBuffer();

		// script name
		String scriptName = frame.getScriptName();
		String functionName = frame.getScriptFunctionName();

		// The ": " and " [ " join with a double space, for example "main:  [ a.ds line: 7 ]".
		text.append(functionName);
		text.append(": ");
		text.append(" [ " + scriptName);
		text.append(" line: " + frame.getScriptLineNumber() + " ]");

		return text.toString();
	}

	private String getExpressionText(BeehiveExpression e) {
		String valueString = "";
		// With no value, only the expression text is shown.
		if (e.getValue() != null) {
			try {
				valueString = " = " + e.getValue().getValueString();
			} catch (DebugException e1) {
				valueString = " = [EVALUATION ERROR]";
			}
		}
		return e.getExpressionText() + valueString;
	}

	private String getBreakpointText(BeehiveBreakpoint breakpoint) {
		StringBuffer label = new StringBuffer();
		BeehiveElement element = breakpoint.getBeehiveElement();
		if (element != null) {
			// Script breakpoints show the resource path; others show "parent: element" from the
			// label provider.
			if (breakpoint instanceof ScriptBreakpoint) {
				label.append(breakpoint.getMarker().getResource().getFullPath().toString());
			} else {
				label.append(getBeehiveLabelProvider().getText(element.getParent()));
				label.append(": ");
				label.append(getBeehiveLabelProvider().getText(element));
			}
			if (breakpoint instanceof ScriptBreakpoint) {
				ScriptBreakpoint scriptBrkp = (ScriptBreakpoint) breakpoint;
				IMarker mk = scriptBrkp.getMarker();
				Object line;
				try {
					// Gives null, shown as "null", when the marker has no line number; a failed
					// read shows "?".
					line = mk.getAttribute(IMarker.LINE_NUMBER);
				} catch (CoreException e) {
					line = "?";
				}
				label.append(" [line: " + line + "]");
			}
		} else {
			label.append("<unknown>");
		}
		return label.toString();
	}

	/*
	 * Return the text associated with a variable.
	 */
	protected String getVariableText(BeehiveVariable var) {
		StringBuffer label = new StringBuffer();
		try {

			BeehiveVariableValue value = var.getBeehiveVariableValue();

			// sets configurations to display variable types
			if (getAttribute("org.eclipse.debug.ui.displayVariableTypeNames", false)) {
				label.append(getUnQualifiedName(var.getReferenceTypeName()));
				// adds class name for instance variables
				label.append(' ');
			}
			label.append(var.getName());
			label.append(" = "); //$NON-NLS-1$

			// sets configurations to display variable types
			if (getAttribute("org.eclipse.debug.ui.displayVariableTypeNames", false)) {
				label.append(getUnQualifiedName(value.getReferenceTypeName()));
				// adds variable type name
				label.append(' ');
			}
			// Any type name containing "string", in any case, gets brackets, for example "name =
			// [abc]".
			if (value.getReferenceTypeName().toLowerCase().indexOf("string") >= 0) {
				label.append('[');
				label.append(value.getValueString());
				label.append(']');
			} else {
				label.append(value.getValueString());
			}
		} catch (DebugException e) {
			// On failure the partly built label is returned.
			DebugCore.getLogger().log(e);
		}
		return label.toString();
	}

	/**
	 * Keeps the text after the last dot, so "dw.util.ArrayList" becomes "ArrayList"; null gives
	 * "".
	 */
	protected String getUnQualifiedName(String signature) {
		if (signature == null) {
			return ""; //$NON-NLS-1$
		}
		int index = signature.lastIndexOf('.');
		if (index >= 0) {
			signature = signature.substring(index + 1);
		}
		return signature;
	}

	/**
	 * Created lazily, once per presentation, and released in dispose().
	 */
	protected ILabelProvider getBeehiveLabelProvider() {
		if (this.beehiveLabelProvider == null)
			beehiveLabelProvider = new BeehiveLabelProvider(0);
		return beehiveLabelProvider;
	}

	/**
	 * The listener is called exactly once for a BeehiveVariableValue and never for other values.
	 */
	public void computeDetail(IValue value, IValueDetailListener listener) {

		if (value instanceof BeehiveVariableValue) {
			BeehiveVariableValue bvv = (BeehiveVariableValue) value;
			boolean suspended = false;

			IBeehiveDebugTarget target = bvv.getBeehiveDebugTarget();
			if (target instanceof BeehiveDebugTarget) {
				BeehiveDebugTarget bdt = (BeehiveDebugTarget) target;
				// Details are computed only while the thread is suspended; script targets always
				// count as suspended.
				suspended = bdt.getBeehiveThread().isSuspended();
			} else if (target instanceof ScriptDebugTarget) {
				suspended = true;
			}

			if (suspended) {

				try {
					if (!bvv.hasVariables()) {
						listener.detailComputed(bvv, bvv.getValueString());
					} else {
						// Lists the children one level deep, for example "[ a=1, b=x ]"; with no
						// children the value string is used.
						StringBuffer buf = new StringBuffer();
						IVariable[] vars = bvv.getVariables();
						if (vars.length > 0) {
							buf.append("[ ");
							for (int i = 0; i < vars.length; i++) {
								if (i >= 1) {
									buf.append(", ");
								}
								BeehiveVariable v = (BeehiveVariable) vars[i];
								buf.append(v.getName());
								buf.append('=');
								buf.append(v.getBeehiveVariableValue().getValueString());
							}
							buf.append(" ]");
						} else {
							buf.append(bvv.getValueString());
						}
						listener.detailComputed(bvv, buf.toString());
					}
				} catch (DebugException e) {
					DebugCore.getLogger().log(e);
					// The listener is still notified so the detail pane is not left waiting.
					listener.detailComputed(bvv, "<error during detail computation: " + e.getLocalizedMessage() + ">");
				}
			} else {
				listener.detailComputed(bvv, "<no suspended targets>");
			}

		}

	}

	/**
	 * Returns the editor input to display the given object, or <code>null</code> if none.
	 * 
	 * @param input
	 *            the object for which an editor input is requested, such as a marker or breakpoint.
	 * @return the editor input, or <code>null</code>
	 */
	public IEditorInput getEditorInput(Object input) {

		// A marker with no registered breakpoint becomes null and yields no input from the steps
		// below.
		if (input instanceof IMarker)
			input = getBreakpoint((IMarker) input);
		if (input instanceof BeehiveBreakpoint) {

			BeehiveElement be = ((BeehiveBreakpoint) input).getBeehiveElement();

			// With no element, the editor is opened on the marker's resource.
			if (be == null) {
				input = ((BeehiveBreakpoint) input).getMarker().getResource();
			} else {
				input = be;
			}
		}

		IEditorInput editorInput = null;
		// A pipeline node opens the editor input of its parent pipeline.
		if (input instanceof CartridgePipelineNode) {
			editorInput = (IEditorInput) ((CartridgePipelineNode) input).getParent().getAdapter(IEditorInput.class);
		} else {
			editorInput = EditorUtility.getEditorInput(input);
		}

		return editorInput;
	}

	private IBreakpoint getBreakpoint(IMarker marker) {
		return DebugPlugin.getDefault().getBreakpointManager().getBreakpoint(marker);
	}

	/**
	 * Returns the id of the editor to open for the given object, or <code>null</code> if none.
	 * 
	 * @param editorInput
	 *            an editor input or an object that can provide source, such as an <code>IFile</code>.
	 * @param element
	 *            the selected element
	 * @return the editor id to open, or <code>null</code>
	 */
	public String getEditorId(IEditorInput editorInput, Object element) {

		// Element type takes precedence over the editor input.
		if (element instanceof CartridgePipeline || element instanceof CartridgePipelineNode || element instanceof CartridgePipelineTransition) {
			return "com.dralelor.studio.vpm.PipelineEditor";
		} else if (element instanceof BeehiveElement) {

			String fileName = ((BeehiveElement) element).getIdentifyingName();
			// Matches any name ending in ".ds" in any case.
			if (fileName != null && fileName.toLowerCase().endsWith(".ds")) {
				return "com.dralelor.studio.demandscript.editor.DemandScriptEditor";
			}
		}
		if (editorInput instanceof BeehiveEditorInput)
			return ((BeehiveEditorInput) editorInput).getEditorID();

		String defaultId = null;
		IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
		// Reached only when nothing above matched; editorInput must be non-null here.
		IEditorDescriptor descriptor = registry.getDefaultEditor(editorInput.getName());
		if (descriptor != null)
			defaultId = descriptor.getId();

		return defaultId;

	}

	/**
	 * Listeners are registered with the default provider, which serves all fallback labels.
	 */
	public void addListener(ILabelProviderListener listener) {
		DebugUIPlugin.getDefaultLabelProvider().addListener(listener);
	}

	public void dispose() {
		if (beehiveLabelProvider != null)
			beehiveLabelProvider.dispose();
	}

	public boolean isLabelProperty(Object element, String property) {
		return DebugUIPlugin.getDefaultLabelProvider().isLabelProperty(element, property);
	}

	public void removeListener(ILabelProviderListener listener) {
		DebugUIPlugin.getDefaultLabelProvider().removeListener(listener);
	}

	public boolean addAnnotations(IEditorPart editorPart, IStackFrame frame) {

		if (frame instanceof IBeehiveStackFrame) {
			BeehiveElement e = (((IBeehiveStackFrame) frame).getBeehiveElement());
			if (e != null) {
				boolean didSomething = false;
				if (editorPart instanceof IAnnotatableBeehiveEditor) {
					didSomething = ((IAnnotatableBeehiveEditor) editorPart).addAnnotations(e, IAnnotatableBeehiveEditor.DEBUG_LOCATION);
				}

				if (editorPart instanceof IBeehiveEditor) {
					IBeehiveEditor ebe = (IBeehiveEditor) editorPart;
					ebe.selectBeehiveElement(e);
					didSomething = true;
				} else if (editorPart instanceof DemandScriptEditor) {
					return false;
				}
				return didSomething;
			}
		}
		return false;
	}

	public void removeAnnotations(IEditorPart editorPart, IThread thread) {

		// Editors of other types are left unchanged.
		if (editorPart instanceof IAnnotatableBeehiveEditor) {
			((IAnnotatableBeehiveEditor) editorPart).removeAnnotations();
		}
	}
}
