package com.dralelor.studio.debug.ui;

import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.demandscript.editor.DemandScriptEditor;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This class is a factory that is registered with Eclipse to determine what to do with events triggered by the
 * DemandScriptEditor.
 * 
 */
public class DemandScriptEditorAdapterFactory implements IAdapterFactory
{
	/**
	 * This method checks to see if the object being adapted is a DemandScriptEditor, and should return a
	 * ToggleBreakpointsTarget.
	 * 
	 * @param adaptable The object to be converted to the new type
	 * @param adapterType the adapter type to convert to
	 * @return the adapted object or null
	 */
	public Object getAdapter(Object adaptable, Class adapterType)
	{
		// An adaptable (the object to be converted) is either the editor, the editorInput, or the file being edited.
		if (adaptable instanceof DemandScriptEditor)
		{
			// An adapter is only returned for a DemandScriptEditor whose input resolves to a
			// resource. Everything else returns null, and the failing branches are logged.
			IResource resource = ((ITextEditor) adaptable).getEditorInput().getAdapter(IResource.class);
			if (null != resource)
			{
				String extension = resource.getFileExtension();
	
				// getFileExtension() is null for names without a dot. The comparison ignores case,
				// so "DS" and "JS" also match.
				if (extension != null && (extension.toLowerCase().equals("ds") || extension.toLowerCase().equals("js")))
				{
					if ((null != adapterType) && (adapterType.equals(IToggleBreakpointsTarget.class)))
					{
						// Only return a ToggleBreakpointsTarget if the adapterType 
						// is IToggleBreakpointsTarget.
						return new DemandScriptEditorBreakpointAdapter();
					}
					else
					{
						logMessage("DemandScriptEditorAdapterFactory: unexpected adapter type: " + adapterType);
					}
				}
				else
				{
					logMessage("DemandScriptEditorAdapterFactory: unexpected extension: " + extension);				
				}
			}
			else
			{
				logMessage("DemandScriptEditorAdapterFactory: resource was null.");
			}
		}

		return null;
	}

	/**
	 * The types of objects that this adapter factory knows how to adapt
	 */
	public Class[] getAdapterList()
	{
		// This must list every type getAdapter can return; IToggleBreakpointsTarget is the only
		// one.
		return new Class[]
		{ IToggleBreakpointsTarget.class, };
	}

	private void logMessage(String message)
	{
		// Logging failures are swallowed so that adapter lookup never throws because of the
		// logger.
		try
		{
			DebugCore.getLogger().log(message);
		}
		catch (Throwable ex)
		{
			// not much we can do
		}
	}
}
