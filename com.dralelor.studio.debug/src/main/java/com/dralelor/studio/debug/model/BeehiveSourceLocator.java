/*
 * Maps debugger stack frames to workspace elements that an editor can open. For a pipeline frame
 * it first reuses the element already stored on the frame. Otherwise it searches the cartridge
 * lookup path for a pipeline with the frame's pipeline name. A "Call (ref)" node id is resolved to
 * the single call node using that reference, or to the pipeline itself when none or several match;
 * any other node id is looked up directly. For a script frame it looks for the script file in the
 * cartridge project, then under a scripts folder, then in the cartridge script registry. Resolved
 * BeehiveElements are stored back on the frame so later lookups skip the search.
 */
package com.dralelor.studio.debug.model;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.CartridgePipelineRegistry;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineCallNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.script.CartridgeScriptRegistry;
import com.dralelor.studio.core.script.DWScript;
import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.debug.model.script.ScriptStackFrame;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.IStackFrame;

public class BeehiveSourceLocator implements ISourceLocator
{
	/**
	 * Node ids shaped like "Call (X)" name a call into pipeline reference X. For example, "Call
	 * (Foo)" yields the reference "Foo" once the prefix and suffix are stripped.
	 */
	public static final String CALL_NODE_ID_PIPELINEREF_PREFIX = "Call (";
	public static final String CALL_NODE_ID_PIPELINEREF_SUFFIX = ")";

	/**
	 * Cartridges searched, in order, for pipelines. Null means every cartridge known to the
	 * CartridgeManager, as computed in getCartridgeLookupPath.
	 */
	private Cartridge[] cartridgeLookupPath;

	public BeehiveSourceLocator()
	{
	}

	/**
	 * Returns a BeehiveElement, a plain IResource for a script file the resource manager does not
	 * know, or null when the frame type is unknown or nothing matches.
	 */
	public Object getSourceElement( IStackFrame stackFrame )
	{
		if( stackFrame instanceof BeehiveStackFrame )
		{
			BeehiveElement beehiveElement = null;

			BeehiveStackFrame beehiveStackFrame = (BeehiveStackFrame) stackFrame;

			beehiveElement = beehiveStackFrame.getBeehiveElement();

			// The search runs only when nothing is cached and both the pipeline name and the node
			// id are known; in every other case the cached value, possibly null, is returned
			// below.
			if(( beehiveElement == null ) && ( beehiveStackFrame.getPipelineName() != null ) && ( beehiveStackFrame.getNodeId() != null ))
			{
				Cartridge[] cartridges = getCartridgeLookupPath();

				if(( beehiveStackFrame.getNodeId().startsWith( CALL_NODE_ID_PIPELINEREF_PREFIX ) && ( beehiveStackFrame.getNodeId().endsWith( CALL_NODE_ID_PIPELINEREF_SUFFIX ) )))
				{
					// Worked example: for "Call (Foo)" of length 10, the start is 6 and the end is
					// 10 - 1 = 9, so substring(6, 9) is "Foo".
					int substringStart = CALL_NODE_ID_PIPELINEREF_PREFIX.length();

					int substringEnd = beehiveStackFrame.getNodeId().length() - CALL_NODE_ID_PIPELINEREF_SUFFIX.length();

					String pipelineReference = beehiveStackFrame.getNodeId().substring( substringStart, substringEnd );

					CartridgePipeline pipeline = null;
					// The first open cartridge whose registry holds a pipeline of this name
					// decides the result; closed cartridges are skipped, and later cartridges are
					// never consulted once a pipeline is found.
					for( int i = 0; i < cartridges.length; i++ )
					{
						Cartridge cartridge = cartridges[ i ];

						if( cartridge.isOpen() )
						{
							CartridgePipelineRegistry cartridgePipelineRegistry = CartridgePipelineRegistry.getCartridgePipelineRegistry( cartridge );

							pipeline = cartridgePipelineRegistry.getCartridgePipelineByName( beehiveStackFrame.getPipelineName() );

							if( pipeline != null )
							{
								CartridgePipelineCallNode callNode = null;

								BeehiveElement[] callNodes = pipeline.getTypedNodes( CartridgePipelineCallNode.class );

								for( int j = 0; j < callNodes.length; j++ )
								{
									CartridgePipelineCallNode currentCallNode = (CartridgePipelineCallNode) callNodes[ j ];

									String currentPipelineRef = currentCallNode.getPipelineRef();

									// A call node is accepted only if it is the unique match. A
									// second match clears the candidate and stops the scan, so an
									// ambiguous reference falls back to the whole pipeline.
									if( currentPipelineRef != null && currentPipelineRef.equals( pipelineReference ) )
									{
										if( callNode != null )
										{
											// found multiple call node using the same pipeline reference.
											callNode = null;
											break;
										}

										callNode = currentCallNode;
									}
								}

								if( callNode != null )
								{
									beehiveElement = callNode;

									beehiveStackFrame.setBeehiveElement( beehiveElement );

									return beehiveElement;
								}

								// With no unique call node, the pipeline itself becomes the source
								// element, so the editor can still open it.
								beehiveElement = pipeline;

								beehiveStackFrame.setBeehiveElement( beehiveElement );

								return beehiveElement;
							}
						}
					}
					// No open cartridge on the lookup path defines this pipeline.
					return null;
				}
				else
				{
					// A plain node id is looked up by id in every cartridge on the path;
					// cartridges without a registry are skipped.
					for( int i = 0; i < cartridges.length; i++ )
					{
						CartridgePipeline pipeline = null;

						CartridgePipelineRegistry cartridgePipelineRegistry = CartridgePipelineRegistry.getCartridgePipelineRegistry( cartridges[ i ] );
						
						if( cartridgePipelineRegistry != null )
						{
							pipeline = cartridgePipelineRegistry.getCartridgePipelineByName( beehiveStackFrame.getPipelineName() );
						}
						
						if( pipeline != null )
						{
							// Only a CartridgePipelineNode is accepted and cached. Any other
							// result, including null, is logged, and the search goes on with the
							// next cartridge, so a later cartridge with the same pipeline name can
							// still match.
							beehiveElement = pipeline.getNodeByID( beehiveStackFrame.getNodeId() );

							if( beehiveElement instanceof CartridgePipelineNode )
							{
								beehiveStackFrame.setBeehiveElement( beehiveElement );

								return beehiveElement;
							}
							else
							{
								DebugCore.getLogger().log( "Beehive element not found for node: " + beehiveStackFrame.getNodeId() + " in pipeline: "
										+ beehiveStackFrame.getPipelineName() + "." );
							}
						}
					}
				}
			}

			// Here beehiveElement is the cached element, the last non-node result of getNodeByID,
			// or null.
			return beehiveElement;
		}
		if( stackFrame instanceof ScriptStackFrame )
		{
			BeehiveElement beehiveElement = null;

			ScriptStackFrame scriptStackFrame = (ScriptStackFrame) stackFrame;

			beehiveElement = scriptStackFrame.getBeehiveElement();

			String cartridgeName = scriptStackFrame.getScriptCartridgeName();

			// Script frames are resolved only within the cartridge the frame names; an unknown
			// cartridge name gives null.
			Cartridge cartridge = CartridgeManager.getInstance().getCartridge( cartridgeName );

			if( cartridge == null )
			{
				return null;
			}

			String scriptPath = scriptStackFrame.getScriptName();

			IProject cartridgeProject = cartridge.getBeehiveProject().getProject();

			IResource scriptResource = null;

			// The script name is first tried as a path relative to the project root.
			if( scriptPath != null && cartridgeProject != null )
			{
				scriptResource = cartridgeProject.findMember( scriptPath );
			}
			// The second try prefixes the scripts folder: for example, "lib/util.ds" becomes
			// "cartridge/scripts/lib/util.ds".
			if ( scriptResource == null && cartridgeProject != null ) 
			{
				// fall back to the scripts folder of the cartridge
				String localPath = "cartridge/scripts/" + scriptPath;
				scriptResource = cartridgeProject.findMember( localPath );
			}

			if( scriptResource != null )
			{
				// A file known to the resource manager is returned as its BeehiveElement and
				// cached on the frame; otherwise the raw resource is returned and nothing is
				// cached.
				BeehiveElement script = BeehiveResourceManager.getInstance().getBeehiveElement( scriptResource );
				if ( script != null)
				{
					scriptStackFrame.setBeehiveElement( script );
					return script;
				}
				return scriptResource;
			}
			else
			{
				// find scripts known to the cartridge script registry
				CartridgeScriptRegistry cartridgeScriptRegistry = CartridgeScriptRegistry.getCartridgeScriptRegistry( cartridge );
				// This is reached only when no file was found. The registry may still know the
				// script by its path; if it does not, the method ends with null.
				DWScript script = null;
				if( cartridgeScriptRegistry != null )
				{
					script = cartridgeScriptRegistry.getScriptByPath( scriptPath );
				}

				if( script != null )
				{
					beehiveElement = script;

					scriptStackFrame.setBeehiveElement( beehiveElement );

					return beehiveElement;
				}
			}
		}
		return null;
	}

	/**
	 * Passing null restores the default of searching all cartridges.
	 */
	public void setCartridgeLookupPath( Cartridge[] cartridgeLookupPath )
	{
		this.cartridgeLookupPath = cartridgeLookupPath;
	}

	public Cartridge[] getCartridgeLookupPath()
	{
		if( this.cartridgeLookupPath == null )
		{
			// The default is a new array copied from the manager's cartridges on every call, so
			// callers cannot alter the manager's own array.
			return Arrays.asList( CartridgeManager.getInstance().getCartridges() ).toArray( new Cartridge[ 0 ] );
		}

		return this.cartridgeLookupPath;
	}
}
