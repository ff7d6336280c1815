/*
 * Sets a pipelet node's "_config_ScriptFile" property through the node's property-source adapter
 * and remembers the earlier value so undo can write it back. The node and value come either from
 * the constructor or, when a CreateScriptFileCommand is given, from that command at execution
 * time.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNodePropertySourceAdapter;

import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Command that will set the cartridgePipelinePipelet node's "_config_ScriptFile" property, 
 * @see CartridgePipelinePipeletNodePropertySourceAdapter for the implementations of this property 
 *
 */
public class SetScriptSourcePropertyCommand extends PipelineEditorCommand {

	private Object newValue;
	private Object oldValue;
	private CartridgePipelinePipeletNode node;
	
	/**
	 * When set, the node and the script file name are taken from this command on execution.
	 */
	private CreateScriptFileCommand command; 
	
	public SetScriptSourcePropertyCommand(CartridgePipelinePipeletNode node, Object newValue) {
		super("Edit " + AdapterTool.getLabel(node));
		this.newValue = newValue;
		this.node = node;
	}

	public SetScriptSourcePropertyCommand(CreateScriptFileCommand command) {
		super("Set Script File Command");
		this.command = command;
	}
	
	protected void doExecute() throws BeehiveCoreException {
		// The script-creation command's node and file name replace any constructor values on each
		// execution.
		if (command != null) {
			// restore the node
			this.node = command.getCartridgePipelinePipeletNode();
			newValue = command.getScriptFileName();
		}
		
		initializeOldValue();
		
		// With a null value, the old value is still recorded but the property is left unchanged.
		if (newValue != null) {
			setScriptSourceValue(newValue);
		}
	}

	
	/**
	 * Reads the current value only while oldValue is null, so a redo keeps the value captured on
	 * first execution. If the adapter is of another type, oldValue stays null.
	 */
	protected void initializeOldValue() throws BeehiveCoreException {
		if (node != null && oldValue == null) {
			try {
				Object adapter = node.getAdapter(IPropertySource.class);
				if (adapter instanceof CartridgePipelinePipeletNodePropertySourceAdapter) {
					oldValue = ( (CartridgePipelinePipeletNodePropertySourceAdapter) adapter ).getPropertyValueForConfig("_config_ScriptFile", node);
				}
				
			} catch (Exception e) {
				// Any failure from the adapter is wrapped in the command's exception type.
				throw new BeehiveCoreException(e);
			}
		}
	}
	
	protected void setScriptSourceValue(Object value) throws BeehiveCoreException {
		try {
			// Requires a non-null node; an adapter of another type means nothing is written.
			Object adapter = node.getAdapter(IPropertySource.class);
			
			if (adapter instanceof CartridgePipelinePipeletNodePropertySourceAdapter) {
				((CartridgePipelinePipeletNodePropertySourceAdapter) adapter).setPropertyValueForConfigProperty("_config_ScriptFile", value);
			}
		} catch (Exception e) {
			throw new BeehiveCoreException(e);
		}
	}

	protected void doUndo() throws BeehiveCoreException {
		// Writes back whatever was captured, which may be null.
		setScriptSourceValue(oldValue);
	}
	
	public boolean canExecute() {
		if (super.canExecute()) {
			if (node != null || command != null) {
				return true;
			}
		}
		return false;
	}

}
