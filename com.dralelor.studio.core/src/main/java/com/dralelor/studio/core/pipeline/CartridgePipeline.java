package com.dralelor.studio.core.pipeline;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.pipeline.persist.XmlWritable;
import com.dralelor.beehive.core.pipeline.persist.secure.PipelineExporter_2_0;
import com.dralelor.beehive.core.pipeline.persist.secure.PipelineImporter_2_0;
import com.dralelor.beehive.core.rapi.common.DDescribableObject;
import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.pipeline.DCallNode;
import com.dralelor.beehive.core.rapi.pipeline.DDecisionNode;
import com.dralelor.beehive.core.rapi.pipeline.DEndNode;
import com.dralelor.beehive.core.rapi.pipeline.DInteractionContinueNode;
import com.dralelor.beehive.core.rapi.pipeline.DInteractionNode;
import com.dralelor.beehive.core.rapi.pipeline.DJoinNode;
import com.dralelor.beehive.core.rapi.pipeline.DJumpNode;
import com.dralelor.beehive.core.rapi.pipeline.DLoopNode;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPlaceholderNode;
import com.dralelor.beehive.core.rapi.pipeline.DStartNode;
import com.dralelor.beehive.core.rapi.pipeline.DStopNode;
import com.dralelor.beehive.core.rapi.pipeline.DTextNode;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;
import com.dralelor.beehive.core.rapi.pipeline.DTransitionDisplay;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveDescribableBaseElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementChildrenContainer;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeEventDetail;
import com.dralelor.studio.core.common.IContextVisibleElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineCallNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineDecisionNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineEndNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionContinueNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJoinNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJumpNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineLoopNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeConfigProperty;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeKeyBinding;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePlaceHolderNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStopNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTextNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.ConnectionAnchorDescription;
import com.dralelor.studio.core.script.ScriptUtil;
import com.dralelor.studio.util.PipeletLookupUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;

/**
 * Cartridge Pipeline.
 * <p>
 * This class represents a cartridge pipeline object.
 * </p>
 */
public class CartridgePipeline extends BeehiveDescribableBaseElement implements
		IContextVisibleElement
{
	/**
	 * Defines a Continuation Category.
	 */
	public static final int TYPE_PROCESS = 0x00000001;

	/**
	 * Defines a continuation category
	 */
	public static final int TYPE_VIEW = 0x00000002;

	/**
	 * These are shift modes for createFreeField. AUTO follows the node orientation, RIGHT moves
	 * one column right and DOWN moves one row down.
	 */
	public static final int     STATUS_MOVE_AUTO   = 0x01;

    public static final int     STATUS_MOVE_RIGHT  = 0x02;

    public static final int     STATUS_MOVE_DOWN   = 0x03;

	public static final String EVENT_ID_ADD_NODE        = "addNode";
    public static final String EVENT_ID_REMOVE_NODE     = "removeNode";
    public static final String EVENT_ID_ADD_TRANSITION  = "addTransition";
    public static final String EVENT_ID_REMOVE_TRANSITION = "removeTransition";
    
    /**
     * These type strings are stored in the digital object; isType compares them
     * case-insensitively.
     */
    public static final String TYPE_PROCESS_PIPELINE = "process";
    public static final String TYPE_VIEW_PIPELINE = "view";
    public static final String TYPE_BACKOFFICE_PIPELINE = "backoffice";
    public static final String TYPE_JOB_PIPELINE = "job";

    public static final String EVENT_ID_TYPE = "type";

    /**
     * This is the delimiter used in call node references to pipelines. The full alias looks like this
     * cartridgename:referencedPipelineName-startNode
     */
    public static final String PIPELINE_REF_DELIMITER = "-";

    /**
     * Every pipeline digital object is renamed to this ID in memory; createDObjectForError uses it
     * as well.
     */
    public static final String PIPELINE_DEFAULT_ID = "Pipeline1";


	// the class map contains node classes as keys. The values
	// are the corresponding node implementation classes.
	// If a new node class is needed, a corresponding implementation
	// class must be defined and added to this map.
	protected static Map        CLASS_MAP                   = new HashMap();  
	
    // maps classes of pipeline nodes to id prefixes
    protected static Map        ID_PREFIX_MAP               = new HashMap();
    
	/**
	 * This is set only when the inherited loader was used, and save() then backs up the old files
	 * first. It is transient, so Java serialization does not store it.
	 */
	protected transient boolean loadedInOldFormat = false; 
	private CartridgePipelineTraverser pipelineTool = null;
	
	/**
	 * Pipeline constructor.
	 */
	public CartridgePipeline()
	{
		super();
		// This sets up the PipelineMemberContainer from createChildrenContainer, which
		// getMemberContainer and getMap cast to.
		initializeChildrenContainer();
	}

	/**
	 * This variant adds support for the new format of pipelines which are saved in XML.
	 */
	protected DDescribableObject getDescribableObjectFromLoader() throws BeehiveCoreException
	{
		// The version check reads the base file once. Version "2.0" is parsed with the XML
		// importer; anything else, including a missing or unreadable file, goes through the
		// inherited loader below.
		if ((getBaseFileName() != null) && (getPipelineVersion().equals("2.0"))) { 
			final String errorMessage = new StringBuilder()
					.append("Error loading pipeline from ")
					.append(getBaseFileName())
					.toString();
			InputStream input = getXMLSource().getBaseInputStream(getBaseFileName());
			
		   Locale originalLocale = Locale.getDefault();
			try
			{
			   if (BeehivePlugin.DEBUG_DIGITALOBJECT_ELEMENT_LOAD)
               {
                  BeehivePlugin.beginTrace("loadDigitalObjectElement", getBaseFileName());
               }
			   try {
			      // The default locale is switched to en_US for the parse and restored in the
			      // finally block. Locale.setDefault is JVM-wide, so other threads see en_US
			      // meanwhile. A failure to switch is ignored and parsing goes ahead in the
			      // current locale.
			      Locale.setDefault(new Locale("en", "US"));
			   } catch (Throwable t) {
			       // ignore
			   }

			   DPipeline ret = PipelineImporter_2_0.readPipeline(input, getBaseFileName());  
			   setHasBeenParsed(true);
               updateResourceModificationStamp();
               return ret;
			}
			catch (final IOException ioe)
			{
				throw new BeehiveCoreException(this, errorMessage, ioe);
			}
			catch (final SAXException sax)
			{
				throw new BeehiveCoreException(this, errorMessage, sax);
			}
			finally
			{
			      try
			      {
			         if (originalLocale != null) {
			             Locale.setDefault(originalLocale);			       
                  }
			      }
			      catch (final Throwable t)
			      {
			         // Ignore
			      }
			      // getPipelineVersion turns the XML source cache on before reading; it is
			      // switched off here whether or not the import succeeded.
			      getXMLSource().setUseCache(false);
                if(BeehivePlugin.DEBUG_DIGITALOBJECT_ELEMENT_LOAD)
                {
                    BeehivePlugin.endTrace("loadDigitalObjectElement", getBaseFileName());
                }
			}
		}
		// Reached only for files not in version 2.0. The flag makes save() move the old base and
		// locale files into a backup folder before writing the new format.
		DDescribableObject obj = super.getDescribableObjectFromLoader();
		loadedInOldFormat = true;
		return obj;
	}
	/**
	 * Check pipeline version.
	 * 
	 * @return the version of the pipeline file
	 */
	public String getPipelineVersion() 
	{
	 this.getXMLSource().setUseCache(true);
	 InputStream input = getXMLSource().getBaseInputStream(getBaseFileName());	 
        
	 try { 
 	  // No base file is reported as "1.0", and an IOException while reading the version gives the
 	  // same answer.
 	  if (input == null) {
 	    // assume old format, if file does not exist
 	    return "1.0";
 	  }
 	  String pipelineVersion = PipelineExporter_2_0.getPipelineVersion(input);
 	  input.close();
 	  return pipelineVersion;
	 }
	 catch (IOException e) {
	   // assume old format if the version can not be read
	   try { input.close(); } catch (IOException ignored) { }
	   return "1.0";
	 }
	}
		
	/**
	 * Set the cartridge pipeline resgistry on this element, which is also the parent of the cartridge
	 * pipeline element.
	 * 
	 * @param parent the CartridgePipelineRegistry of this cartridge
	 */
	public void setParent(final BeehiveElement parent)
	{
		// This is checked only with assertions enabled; getCartridgePipelineRegistry casts the
		// parent unconditionally.
		assert parent instanceof CartridgePipelineRegistry;
		super.setParent(parent);
	}

	/**
	 * Get the owning cartridges pipelineRegistry.
	 * 
	 * @return elements parent cartridge's pipeline registry
	 */
	public CartridgePipelineRegistry getCartridgePipelineRegistry()
	{
		return (CartridgePipelineRegistry) getParent();
	}

	/**
	 * @return the digital object
	 */
	public DPipeline getDPipeline()
	{
		return (DPipeline) getDescribable();
	}

	/**
	 * Set the digital object
	 * 
	 * @param describableObject the digital object 
	 */
	public void setDigitalObject(final DObject describableObject)
	{
		assert describableObject instanceof DPipeline;
		final DPipeline pipeline = (DPipeline) describableObject;
	    // Always rename the pipeline ID to the default ID.
		if((pipeline == null) || (!pipeline.getId().equals(PIPELINE_DEFAULT_ID)))
		{
			renameDDescribableObjectID(pipeline, PIPELINE_DEFAULT_ID);
		}
		super.setDigitalObject(describableObject);
	}

	/**
	 * Synchronize node elements with digital objects.
	 * 
	 * <p>
	 * Make sure all node elements have a corresponding digital object
	 * in the pipeline.
	 * </p>
	 */
	private void ensureNodeIntegrity() 
	{
		// The DPipeline node list is rebuilt from the element tree. Nodes present only in the
		// digital object are dropped, and list order follows getNodes().
		getDPipeline().nodes.clear();
		final BeehiveElement[] nodes = getNodes();
		for(int i = 0 ; i < nodes.length ; ++i)
		{
		  CartridgePipelineNode node = (CartridgePipelineNode)nodes[i];
		  getDPipeline().addToNodes(node.getDNode());
		}
	}	

	/**
	 * Check integrity of a pipeline.
	 * 
	 * <p>
	 * Checks and fixes a numer of minor errors and discrepancies in a pipeline.
	 * 
	 * <p>
	 * Specificallly performed tests are
	 * <li>Check for duplicate IDs in nodes and transitions 
	 * <li>Check for and correct invalid CALL node configurations
	 * <li>Ensure integrity of pipeline element tree and digital objects
	 * <li>Detect and remove invalid transistions
	  */
	protected void ensureIntegrity()
	{
	   // Any failure is logged and swallowed, so loading completes with whatever repairs were done
	   // up to that step.
	   try
	   {
	   	// Order matters here. IDs are made unique first because the transition checks below look
	   	// elements up by ID. The DPipeline lists are rebuilt last so they reflect the repaired
	   	// element tree.
	   	ensureUniqueIDs(((DPipeline) digitalObject).getNodes());
	   	ensureUniqueIDs(((DPipeline) digitalObject).getTransitions());
		validateAndFixTransitions();
		updateCallNodeOutputConnectors();
		ensureNodeIntegrity();
		ensureTransitionIntegrity();
	   }
	   catch(Exception e)
	   {
		   // Not fatal, only logged.
		   BeehivePlugin.log(e);
	   }
	}

	/**
	 * Synchronize transition elements with digital objects.
	 * 
	 * <p>
	 * Make sure all transition elements have a corresponding digital object
	 * in the pipeline.
	 * </p>
	 */
	private void ensureTransitionIntegrity()
	{
		// As with nodes, the element tree decides: digital transitions without an element are
		// dropped.
		getDPipeline().transitions.clear();
		final BeehiveElement[] transitions = getTransitions();
		for(int i = 0 ; i < transitions.length ; ++i)
		{
			CartridgePipelineTransition transition = (CartridgePipelineTransition)transitions[i];
			getDPipeline().addToTransitions(transition.getDTransition());
		}
	}

	/**
	 * Assign unique identifiers to digital objects.
	 * 
	 * <p>
	 * Identifiers a re guranteeed to be unique within an scope.
	 * </p>
	 * 
	 * @param enumeration Enumeration of describable objects which shall have unique identifiers
	 */
	private void ensureUniqueIDs(final Enumeration enumeration)
	{
	   DDescribableObject describable;
	   // Only IDs seen earlier in this pass count. Nodes and transitions are checked in separate
	   // passes, so a node and a transition may share an ID.
	   Set ids = new HashSet();
	   while(enumeration.hasMoreElements())
	   {		   
		   describable = (DDescribableObject)enumeration.nextElement();			
           // The ID is corrected before the duplicate check, so the comparison uses the value that
           // will be kept.
           validateAndCorrectID(describable);
		   if(ids.contains(describable.getId()))
		   {
               BeehivePlugin.log("Non unique id " + describable.getId() + " detected and corrected in " + this); 
               int i = 0;
			   // Suffixes start at 0. With "Pipelet1" and "Pipelet10" already seen, a second
			   // "Pipelet1" first tries "Pipelet10" and then becomes "Pipelet11".
			   while(ids.contains(describable.getId() + i))
			   {
				    ++i;
			   }
			   renameDDescribableObjectID(describable, (describable.getId() + i));
		   }
		   ids.add(describable.getId());
	   }
	}

	/**
	 * Get via ID.
	 * 
	 * @param id Describable object ID to get transitions for
	 * 
	 * @return the transition or null if no transition exits with given ID
	 */
	public CartridgePipelineTransition getTransitionByID(final String id)
	{
		return getMemberContainer().getTransitionByName(id);
	}

	/**
	 * Get all incoming transitions for node.
	 * 
	 * @param pNode the node to get the in transitions for
	 * 
	 * @return array of in trnasitions
	 */
	public BeehiveElement[] getInTransitions(final CartridgePipelineNode pNode)
	{
		// Unlike getOutTransitions, a null node is rejected even with assertions disabled.
		if (pNode == null)
		{
			throw new IllegalArgumentException("Cannot get in-transitons: node is null");
		}
		return getMemberContainer().getInTransitions(pNode);
	}

	/**
	 * Get all outgoing transitions for node.
	 * 
	 * @param pNode the node to get the transitions for
	 * 
	 * @return the array of transitions
	 */
	public BeehiveElement[] getOutTransitions(final CartridgePipelineNode pNode)
	{
		assert pNode != null : "Cannot get out-transitons: node is null";
		return getMemberContainer().getOutTransitions(pNode);
	}

	/**
	 * Get element for ID.
	 * 
	 * @param id ID to get node for
	 * 
	 * @return node with given ID or null if no node exists with given id
	 */
	public CartridgePipelineNode getNodeByID(String id)
	{
		return getMemberContainer().getNodeByName(id);
	}

	/**
	 * Get all nodes.
	 * 
	 * @return array of all nodes
	 */
	public BeehiveElement[] getNodes()
	{
		return getTypedAndCompatibleChildren(CartridgePipelineNode.class);		
	}

	/**
	 * Get all transitionsnodes.
	 * 
	 * @return array of all transitions
	 */
	public BeehiveElement[] getTransitions()
	{
		return getTypedChildren(CartridgePipelineTransition.class);
	}

	/**
	 * Get nodes of given type.
	 * 
	 * @param type type to get nodes for
	 * 
	 * @return array of nodes with given type
	 */
	public BeehiveElement[] getTypedNodes(final Class type)
	{
		return getTypedChildren(type);
	}

	/**
	 * Get start node.
	 * 
	 * <p>
	 * Returns start node with given name.If no start nodes can be located or start node with given name does not
	 * exist null is returned.
	 * 
	 * <p>If name is null, a start node is returned that has name "Start". This ensures that start nodes without
	 * explicit name specification are considered.
	 * 
	 * @param startNodeName name of start node
	 * 
	 * @return start node or null if not found
	 */
	public CartridgePipelineStartNode getStartNode(String startNodeName)
	{
		if (startNodeName == null)
		{
			// A start node without an explicit name is looked up as "Start", and the first start
			// node with a matching name wins.
			startNodeName = "Start"; // set name to default
		}
		BeehiveElement[] elements = getTypedNodes(CartridgePipelineStartNode.class);
		CartridgePipelineStartNode n;
		for (int i = 0; i < elements.length; i++)
		{
			n = (CartridgePipelineStartNode)elements[i];
			if (n.getStartNodeName().equals(startNodeName))
			{
				return n;
			}
		}
		return null;
	}

	/**
	 * Load children.
	 * 
	 */
	protected void loadChildren() throws CoreException
	{
	   // Existing children are discarded first, and nodes are loaded before transitions.
	   // ensureIntegrity then drops transitions whose end nodes are missing and resyncs the
	   // DPipeline lists.
	   removeChildren();
		handleLoadChildren(CartridgePipelineNode.class, getNodes(),getDPipeline().getNodes());
		handleLoadChildren(CartridgePipelineTransition.class,getDPipeline().getTransitions());
		ensureIntegrity(); // Make sure all nodes have valid IDs and are complete
	}
	
	/**
	 * Create node child from digital object and add it.
	 * 
	 * @param type type of child to add
	 * @param describable DObject to generate child from
	 * 
	 * @return the new child or null if no child could be created for type.
	 */
	protected BeehiveElement createChild(final Class type, final DObject describable) throws CoreException
	{
		if (CartridgePipelineNode.class == type)
		{
			return createNode((DNode)describable);
		}
		return super.createChild(type, describable);
	}
	
	/**
	 * Create new child for digital object.
	 * 
	 * <p>
	 * This creates a new child or updates an existing child for an digital object.
	 * 
	 * <p>
	 * If a child exists that references the digital object, the child is returned. Else
	 * a new child is created, added and returned.
	 * 
	 * @param describable digital object
	 * 
	 * @return a child
	 * 
	 * @exception CoreException if child can not be created or updated.
	 */
	protected BeehiveElement createChildForDigitalObject(final DObject describable) throws CoreException
	{
		if (describable instanceof DNode)
		{
			final DNode node = (DNode)describable;
			CartridgePipelineNode cartridgePipelineNode = null;
            // The ID is corrected before the lookup, so an element already registered under the
            // corrected ID is updated instead of duplicated.
            validateAndCorrectID(node);
			cartridgePipelineNode = getNodeByID(node.getId());
			if (cartridgePipelineNode != null && cartridgePipelineNode.exists())
			{
				cartridgePipelineNode.setDigitalObject(describable);
			}	
			else
			{
				cartridgePipelineNode = createNode(node);
			}
			return cartridgePipelineNode;
		}
		else if (describable instanceof DTransition)
		{			
			final DTransition transition = (DTransition)describable;
            validateAndCorrectID(transition);
			CartridgePipelineTransition cartridgePipelineTransition = getTransitionByID(transition.getId());
			if (cartridgePipelineTransition != null && cartridgePipelineTransition.exists())
			{
				cartridgePipelineTransition.setDigitalObject(transition);
				return cartridgePipelineTransition;
			}
			else
			{
				return (CartridgePipelineTransition)createChild(CartridgePipelineTransition.class, describable);
			}
		}
		// Anything other than a node or a transition gets no child.
		return null;
	}

	/**
	* Get node at coordinate.
	* 
	* @param x column to search node for
	* @param y row to search node for
	* 
	* @return node at given location or null if node does not exist.
	*/
	public CartridgePipelineNode getNodeAt(final int x, final int y)
	{
		return getMap().getNodeAt(x, y);
	}

	/**
	* Get the size of the pipeline map.
	*
	* @return size of the pipeline map
	*/
	public DPoint getMaxDimension()
	{
		// A new point is built on each call, holding only copies of the map's current sizes.
		DPoint pt = new DPoint();
		pt.setX(getMap().getSizeX());
		pt.setY(getMap().getSizeY());
		return pt;
	}

	/**
	 * This creates and adds a new node to the pipeline model with all configuration steps done.
	 * 
	 * @param pipelineNodeType the type of the nove to create
	 * 
	 * @return the new node
	 */
	public synchronized CartridgePipelineNode createNode(final Class pipelineNodeType) throws CoreException 
	{
		assert pipelineNodeType != null : "pipelineNodeType is null!";      
		Class dNodeClass = null;
		CartridgePipelineNode node = null;
		Class nextClass;
		// This is a reverse lookup in CLASS_MAP. Each implementation class appears once as a
		// value, so the first match is the only one.
		for (Iterator iter = CLASS_MAP.keySet().iterator(); iter.hasNext() ; )
		{
			nextClass = (Class) iter.next();
			if (((Class) CLASS_MAP.get(nextClass)) == pipelineNodeType)
			{
				dNodeClass = nextClass;
				break;
			}
		}
		assert dNodeClass != null : "No DNode class for the specified pipelineNodeType!";
		try
		{
			startBeehiveElementChange(EVENT_ID_ADD_NODE);

			final DNode dNode = (DNode) dNodeClass.newInstance();
			dNode.setDisplay(new DNodeDisplay());
			// The new node gets its prefix plus the smallest free index, e.g. "Pipelet3" when
			// "Pipelet1" and "Pipelet2" exist.
			dNode.setId(getNewID(dNodeClass, null));
			
			// this also registers the new node at the pipeline
			node = (CartridgePipelineNode) createChildForDigitalObject(dNode);
			node.applyDefaults();
			getDPipeline().addToNodes(node.getDNode());
		}
		catch (final InstantiationException e)
		{
			throw new BeehiveCoreException(this, "Could not create pipeline node.", e);
		}
		catch (final IllegalAccessException e)
		{
			throw new BeehiveCoreException(this, "Could not create pipeline node.", e);
		}
		finally
		{
			// Every startBeehiveElementChange is paired with a finish in a finally block, so
			// change nesting stays balanced even when creation throws.
			finishBeehiveElementChange();
		}
		return node;
	}

	
	/**
	 * This adds a new transition to pipeline at the specified connectors.
	 * 
	 * This connects both the <code>DTransition</code> and the actual child.
	 * Also the nodes involved are firing an event to notify the listeners that a new
	 * transition has been added.
	 * 
	 * @param outNode node the transition starts at
	 * @param fromConnectorName connector at the outgoing node
	 * @param inNode node the transition ends at
	 * @param toConnectorName connector at the incoming node
	 * @return the new transition
	 */
	public synchronized CartridgePipelineTransition createTransition(final CartridgePipelineNode outNode,
                                                                     final String fromConnectorName,
                                                                     final CartridgePipelineNode inNode,
                                                                     final String toConnectorName) throws CoreException
	{
		// All four arguments are required; a null is reported as a BeehiveCoreException, not an
		// IllegalArgumentException.
		if ((outNode == null)||(inNode == null)||(fromConnectorName == null)||(toConnectorName == null))
		{
			throw new BeehiveCoreException(this,"Unable to create transition ");
		}
		else if(outNode.getInTransition(fromConnectorName) != null)
		{
			throw new BeehiveCoreException(outNode,
										   "Unable to create transition at connector " + fromConnectorName +  ". A transition already exists.");
		}
		
		CartridgePipelineTransition element = null;
		startBeehiveElementChange(EVENT_ID_ADD_TRANSITION);
		BeehiveCoreException ex = null;
		try
		{
			CartridgePipelineTransition trans = outNode.getOutTransition(fromConnectorName);

			// Make sure only one transition of this type gets connected.
			if ((trans != null) && (trans == inNode.getInTransition(toConnectorName)))
			{
				throw new BeehiveCoreException(this, "Cannot create transition from " + outNode 
											   + "[" + fromConnectorName + "]" +  " to " 
											   + inNode + "[" + toConnectorName + "]");
			}			
			final DTransition dTransition = new DTransition();
			dTransition.setDisplay(new DTransitionDisplay());
			dTransition.setId(getNewID(DTransition.class, null));
			connectTransition(dTransition, outNode, fromConnectorName, inNode, toConnectorName);
			// The transition is added before the connector names are checked. If a check fails it
			// is removed again below, so a failed call leaves the model unchanged.
			element = addTransition(dTransition);
			// Check if both anchors exist.
			boolean foundOutAnchor = false;
			ConnectionAnchorDescription anchors[] = outNode.getOutConnectionAnchors();
			if(anchors != null)
			{
				for(int i = 0; i < anchors.length; ++i)
				{
					if(anchors[i].getName().equals(fromConnectorName))
					{
						foundOutAnchor = true;
						break;
					}
				}
			}
			if(!foundOutAnchor)
			{
				ex = new BeehiveCoreException(outNode, "Unable to create transition at connector " + fromConnectorName +  ". The node does not define this connector.");
			}
			// The in-anchor is checked only when the out-anchor exists, so when both are missing
			// only the out-node error is reported.
			if(foundOutAnchor)
			{
				boolean foundInAnchor = false;
				anchors = inNode.getInConnectionAnchors();
				if(anchors != null)
				{
					for(int i = 0; i < anchors.length; ++i)
					{
						if(anchors[i].getName().equals(toConnectorName))
						{
							foundInAnchor = true;
							break;
						}
					}
				}
				if(!foundInAnchor)
				{
					ex = new BeehiveCoreException(inNode, "Unable to create transition at connector " + toConnectorName +  ". The node does not define this connector.");
				}
			}
			// problem occured. Remove transition before throwing the error.
			if(ex != null)
			{
			   removeTransition(element);
			   throw ex;
			}
			return element;
		}
		finally
		{
			finishBeehiveElementChange();
		}
	}

	/**
	 * Remove a node from the pipeline.
	 * 
	 * All input and output transitions are also removed.
	 * 
	 * @param node the node to be removed.
	 */
	public void removeNode(final CartridgePipelineNode node)
	{
		if (node == null)
		{
			throw new IllegalArgumentException("Cannot remove node: node must not be null!");
		}
		// Removing a node that is not a child of this pipeline does nothing.
		if(isParentOf(node))
		{
			try
			{
				startBeehiveElementChange(EVENT_ID_REMOVE_NODE, node);
				// Transitions are removed before the node so none is left pointing at it. Each
				// removal fires its own events inside this change.
				BeehiveElement[] transitions = node.getInTransitions();
				int i;
				for (i = 0; i < transitions.length; i++)
				{
					removeTransition((CartridgePipelineTransition) transitions[i]);
				}
				transitions = node.getOutTransitions();
				for (i = 0; i < transitions.length; i++)
				{
					removeTransition((CartridgePipelineTransition) transitions[i]);
				}
				removeFromDPipeline(node.getDNode());
				removeChild(node);
			}
			finally
			{
				finishBeehiveElementChange();
			}
		}
	}

	/**
	 * @return the CartridgePipeline that is this element
	 */
	public CartridgePipeline getPipeline()
	{
		return this;
	}

	/**
	 * This is to add a node that is not yet part of the model.
	 * 
	 * A copy is created with a new ID, added and returned. 
	 * 
	 * @param originalNode the node to add to the pipeline.
	 * 
	 * @return the newly created node (in the pipelines context).
	 */
	public synchronized CartridgePipelineNode createAndAddNode(final DNode originalNode) throws BeehiveCoreException
	{
		assert originalNode != null;
		assert !(originalNode instanceof DPlaceholderNode) : "Unable to add node: Place holders not supported.";
		CartridgePipelineNode copy = null;
		final DNode dnodeCopy;
		// Any failure, including a runtime exception, is rethrown as a BeehiveCoreException.
		try
		{
			startBeehiveElementChange(EVENT_ID_ADD_NODE);
			// The original is cloned, so it stays untouched and keeps its ID. The copy's ID comes
			// from getNewID with the original's ID as base: if "SendMessage3" is present, the copy
			// becomes "SendMessage1" when that is free.
			dnodeCopy = (DNode) cloneDObject(originalNode);        
			renameDDescribableObjectID(dnodeCopy, getNewID(originalNode.getClass(), originalNode.getId()));
			copy = (CartridgePipelineNode) createChildForDigitalObject(dnodeCopy);
			// createChildForDigitalObject may reuse an existing element, so the digital node is
			// added only when it is not already listed.
			if(!getDPipeline().nodes.contains(copy.getDNode()))
			{
			    getDPipeline().addToNodes(copy.getDNode());
			}
			copy.setParent(this);
		}
		catch (final Exception ex)
		{
			throw new BeehiveCoreException(this, "Unable to create and add node.", ex);
		}
		finally
		{
			finishBeehiveElementChange();
		}
		return copy;
	}

	/**
	 * This removes a transition from the model.
	 * Both the <code>DTransition</code> element and the actual child element are removed.
	 * Also the two nodes involved are firing events.
	 * 
	 * @param transition the transition to be removed
	 */
	public void removeTransition(CartridgePipelineTransition transition)
	{
		if (transition == null)
		{
			throw new IllegalArgumentException("Cannot remove node: node must not be null!");
		}

		if(isParentOf(transition))
		{
			try
			{
				startBeehiveElementChange(EVENT_ID_REMOVE_TRANSITION, transition);				
				// The digital object is removed first. The end nodes are notified while the
				// transition is still a child, and the element is removed last.
				removeFromDPipeline(transition.getDTransition());
			
				CartridgePipelineNode node = transition.getSourcePipelineNode();
				if (node != null)
				{	
					node.fireElementChangeEvent("removeOutTransition", transition);
				}
				node = transition.getTargetPipelineNode();
				if (transition.getTargetPipelineNode() != null)
				{	
					node.fireElementChangeEvent("removeInTransition", transition);
				}
				removeChild(transition);		
			}
			finally
			{
				finishBeehiveElementChange();
			}
		}
	}

	/**
	 * This adds a transition to the model.
	 * Both the <code>DTransition</code> and the actual child element are created.
	 * 
	 * @param dTransition the digital object of the transition
	 */
	protected synchronized CartridgePipelineTransition addTransition(final DTransition dTransition) throws CoreException
	{
		CartridgePipelineTransition transition = null;
		try
		{	        
			startBeehiveElementChange(EVENT_ID_ADD_TRANSITION);			
			// The given ID is kept when it is free; otherwise it is replaced by "Transition" plus
			// the smallest free index.
			renameDDescribableObjectID(dTransition, getNewID(dTransition.getClass(), dTransition.getId()));			
			transition = (CartridgePipelineTransition)createChildForDigitalObject(dTransition);
			getDPipeline().addToTransitions(transition.getDTransition());
			transition.setParent(this);
			CartridgePipelineNode node = transition.getSourcePipelineNode();
			if (node != null)
			{	
				node.fireElementChangeEvent(IBeehiveElementChangeEvent.CHANGE, "addOutTransition");
			}
			node = transition.getTargetPipelineNode();
			if (node != null)
			{	
				node.fireElementChangeEvent(IBeehiveElementChangeEvent.CHANGE, "addInTransition");
			}
		}           
		finally
		{
			finishBeehiveElementChange();
		}
		return transition;
	}

	/**
	 * Add existing transition elemnt to pipeline.
	 * 
	 * <p>
	 * Function requires that element originates from pipeline and
	 * that mandatory properties are set. The latter does not include 
	 * ID properties which are taken care of.
	 * 
	 *                  
	 * @param transition Transition element that is to be added to pipeline
	 * 
	 * @return the added transition element
	 * 
	 * @exception CoreException if transition can not be added
	 */	
	public CartridgePipelineTransition addTransition(final CartridgePipelineTransition transition) throws CoreException
	{
		if(transition == null)
		{
			throw new IllegalArgumentException("transition must not be null");
		}
		if(transition.getDTransition() == null)
		{
			throw new IllegalArgumentException("transition.getDTransition() must not be null");
		}
		if(transition.getDTransition().getFromId() == null)
		{
			throw new IllegalArgumentException("transition.getDTransition().getFromId() must not be null");
		}
		if(transition.getDTransition().getToId() == null)
		{
			throw new IllegalArgumentException("transition.getDTransition().getToId() must not be null");
		}
		if(transition.getDTransition().getFromConnector() == null)
		{
			throw new IllegalArgumentException("transition.getDTransition().getFromConnector() must not be null");
		}
		if(transition.getDTransition().getToConnector() == null)
		{
			throw new IllegalArgumentException("transition.getDTransition().getToConnector() must not be null");
		}				
		// Both ends are resolved by ID in this pipeline, so the transition must refer to nodes
		// that are already added.
		CartridgePipelineNode from = getNodeByID(transition.getDTransition().getFromId()); 
		if(from == null)
		{
			throw new BeehiveCoreException(this, "Cannot add transition " + transition + ": From-Node does not exist." );
		}
		CartridgePipelineNode to = getNodeByID(transition.getDTransition().getToId());
		if(to == null)
		{
			throw new BeehiveCoreException(this, "Cannot add transition " + transition + ": To-Node does not exist.");
		}		
		CartridgePipelineTransition trans = from.getOutTransition(transition.getDTransition().getFromConnector());
		// As in createTransition, only the same transition at both connectors counts as a
		// duplicate.
		if((trans != null) &&
		   (trans == to.getInTransition(transition.getDTransition().getToConnector())))
		{
			throw new BeehiveCoreException(this, "Cannot add transition " + transition + ": A transiton already exists.");
		}
		return addTransition(transition.getDTransition());		
	}
    
    /**
     * Get prefix for pipeline elements.
     * 
     * <p>
     * Prefixes are used for creating IDs for pipline elements.
     * 
     * @param pipelineElementClass pipline element class
     * 
     * @return prefix, or the default prefix if no prefix is registered for the pipeline element class
     */
    protected static String getIDPrefix(final Class pipelineElementClass)
    {
        // HashMap lookup is by exact class. DNode subclasses without their own entry,
        // DPlaceholderNode among them, therefore get the "Object" prefix, not "PipelineNode".
        String prefix = (String)ID_PREFIX_MAP.get(pipelineElementClass);
        if(prefix == null)
        {
            prefix = (String)ID_PREFIX_MAP.get(Object.class);
        }
        return prefix;
    }

	/**
	* Get a new unique ID for pipeline object.
	* 
	* {@link DTransition} and all objects derived from {@link DNode} ({@link DNode}, {@link DPlaceholderNode} are supported.
	* 
	* If an existing node should be updated and ID may be provided or null otherwise. If the node should keep its ID, the internal
	* name cache is checked. If node name is already used a new name is generated.
	* 
	* A special issue is a copy operation where a new node needs to be created that is copy of an original node. In case
	* of DNode fragments the method will check for uniqueness and generate a new ID based on the <code>nameBase</code> ID
	* without its trailing digits.
	* For example, with a nameBase ID of <code>SendMessage</code> the following names can be generated: <code>SendMessage1</code> ... <code>SendMessageN</code>
	* 
	* @param clazz Type of the object to get unique ID for
	* @param nameBase Base of the unique ID or null.
	* 
	* @return unique name of the form <code>prefix</code><i>integer</i> or <code>nameBase</code><i>integer</i> in case of a fragment.
	*/
	protected String getNewID(final Class clazz, final String nameBase)
	{
		// For transitions, a free nameBase is kept as is; otherwise the result is "Transition"
		// plus the smallest free index from 1, and nameBase is ignored. Nodes without a nameBase
		// get their class prefix plus the smallest free index, e.g. "Pipelet1", then "Pipelet2".
		String baseName = getIDPrefix(clazz);
		int index = 1;
		
		if(clazz == DTransition.class)
		{
            if((nameBase == null) || (getMemberContainer().hasTransition(nameBase)))
            {
                while(getMemberContainer().hasTransition(baseName + index))
                {
                    ++index;
                }
                return baseName + index;
            }
            return nameBase;
		}
		else 
		{
		    if(nameBase != null)
            {
                if(getMemberContainer().hasNode(nameBase))
                {
                    // find trailing digits in nameBase
                    int pos = nameBase.length() -1;
                    while((pos >= 0) && Character.isDigit(nameBase.charAt(pos)))
                    {
                        --pos;
                    }
                    // use substring from beginning of name to first non-digit.
                    // Otherwise the whole nameBase is used.
                    baseName = nameBase;
                    // Trailing digits are stripped only when at least two characters remain before
                    // them. "SendMessage12" gives the base "SendMessage" and then "SendMessage1"
                    // if that is free. "A5" keeps "A5" and yields "A51", and an all-digit name
                    // such as "42" yields "421".
                    if(pos > 0)
                    {
                        baseName = nameBase.substring(0, pos + 1);
                    }
        
                    // check base by appending
                    while(getMemberContainer().hasNode(baseName + index))
                    {
                        ++index;
                    }
                    return baseName + index;
                }
                // A node nameBase that is not yet used is returned unchanged.
                return nameBase;
            }
		    else
		    {
                while(getMemberContainer().hasNode(baseName + index))
                {
                    ++index;
                }
				return baseName + index;		    
		    }
		}
	}
	
	/**
	* Get the description class of pipelines.
	* 
	* @return the description class
	*/
	protected Class getDescriptionClass()
	{
		return DPipelineDesc.class;
	}

	protected CartridgePipelineNode createNode(DNode dNode)
	{
	    // Lookup is by exact class; a DNode class without an entry gets the generic
	    // CartridgePipelineNode element.
	    Class clazz = (Class)CLASS_MAP.get(dNode.getClass());
		if(clazz == null)
		{
		    // Use the generic node class if class is unknown.
			clazz = (Class)CLASS_MAP.get(Object.class); 
		}		
		try
		{
			CartridgePipelineNode node = (CartridgePipelineNode)createChild(clazz, dNode);
			node.setDigitalObject(dNode);
			return node;
		}
		catch(final CoreException ex)
		{
			// A creation failure is logged and null is returned, and createChildForDigitalObject
			// passes that on to its caller.
			BeehivePlugin.log(ex);
			// ignore and return null
		}
		return null;
	}

    
    /**
     * Connect nodes with a transition.
     * 
     * <p>
     * This updates a <code>DTransition</code> repesening a trasition betwen 2 nodes. 
     * 
     * @param dTransition transition to connect nodes for
     * @param out outgoing node
     * @param fromConnector connector at outgoing node
     * @param in incoming node
     * @param toConnector connector at incoming node
     * 
     * @return the transition
     */
    private DTransition connectTransition(final DTransition dTransition,
                                         final CartridgePipelineNode out,
                                         final String fromConnector,
                                         final CartridgePipelineNode in,
                                         final String toConnector)
    {
        // Only IDs and connector names are recorded; nothing checks that the nodes or connectors
        // exist.
        dTransition.setFromId(out.getDNode().getId());
        dTransition.setFromConnector(fromConnector);
        dTransition.setToId(in.getDNode().getId());
        dTransition.setToConnector(toConnector);
        return dTransition;
    }
    
    protected void validateAndFixTransitions()
    {
        List invalidTransitions = null;
        
        // Check for transitions without nodes (may occur and make pipelines unusable)
        final BeehiveElement[] transitions = getTransitions();
        CartridgePipelineTransition transition;
        for(int i = 0; i < transitions.length; ++i)
        {            
            transition = (CartridgePipelineTransition)transitions[i];
            // Element transitions with a missing end node are collected first and removed
            // afterwards, so the array being scanned is not changed during the loop.
            if(transition.getFromNode() == null
               || transition.getToNode() == null)
            {
                if(invalidTransitions == null)
                {
                   invalidTransitions = new ArrayList();
                }
                invalidTransitions.add(transition);
            }
        }
        
        // Remove transitions without nodes
        if(invalidTransitions != null)
        {
            Iterator iter = invalidTransitions.iterator();
            while(iter.hasNext())
            {
                transition = (CartridgePipelineTransition)iter.next();
                BeehivePlugin.log("INVALID MODEL: Invalid transition: " + transition + " in " + this);
                removeTransition(transition);
            }
        }        
        // Check if all transitions are part of this pipeline. If not remove it from DPipeline.
        
        Enumeration denums = getDPipeline().getTransitions();
        DTransition dtransition;
        // List of transitions without counterpart in model.
        List transitionDelte = null;
        // In the second pass, digital transitions with no element under the same ID are removed
        // from the DPipeline only. They are collected first so the enumeration is not modified
        // while it runs.
        while(denums.hasMoreElements())
        {
            dtransition = (DTransition)denums.nextElement();
            if(!getMemberContainer().hasTransition(dtransition.getId()))
            {
                if(transitionDelte == null)
                {
                   transitionDelte = new ArrayList();
                }
                transitionDelte.add(dtransition);
            }
        }
        
        // Remove transitions
        if(transitionDelte != null)
        {
            Iterator iter = transitionDelte.iterator();
            while(iter.hasNext())
            {
                dtransition = (DTransition)iter.next();
                BeehivePlugin.log("INVALID MODEL: Invalid transition: " + dtransition.getId() + " in " + this);
                removeFromDPipeline(dtransition);
            }
        }
    }
    
    /**
     * @return the name of the pipeline.
     */
    public String createUnifiedName()
    {
    	return getDPipeline().getName();
    }

    /**
     * Create an empty DPipeline for error case handling.
     * 
     * @return a new DPipelie
     */
	protected DObject createDObjectForError()
	{
		// This is used when loading fails: an empty pipeline with the default ID and an empty
		// name.
		DPipeline p = new DPipeline();
		p.setId(PIPELINE_DEFAULT_ID);
        p.setName("");
		return p;
	}
    
    public CartridgePipelineNode addNode(final CartridgePipelineNode orignal) throws BeehiveCoreException
    {
        // The given node stays where it is; a copy with a new ID is added to this pipeline.
        return createAndAddNode(orignal.getDNode());
    }

    /** 
     * Checks the pipeline type.
     *  
     * @param type type flags to check ({@link #TYPE_PROCESS}, {@link #TYPE_VIEW})
     * @return true if the pipeline matches any of the given type flags
     */
    public boolean isType(int type)
    {
    	int allowed_types = 0;
    	
    	// This is a bit-flag match. Process and job pipelines count as TYPE_PROCESS and view
    	// pipelines as TYPE_VIEW. Any other type, including backoffice and an empty type, counts
    	// as both. A job pipeline gives true for TYPE_PROCESS and for TYPE_PROCESS | TYPE_VIEW,
    	// but false for TYPE_VIEW alone. Names compare case-insensitively.
    	if( getPipelineType().equalsIgnoreCase(TYPE_PROCESS_PIPELINE) ||
    		getPipelineType().equalsIgnoreCase(TYPE_JOB_PIPELINE))
    	{
    		allowed_types |= TYPE_PROCESS;
    	}
    	else if(getPipelineType().equalsIgnoreCase(TYPE_VIEW_PIPELINE))
    	{
    		allowed_types |= TYPE_VIEW;
    	}
    	else
    	{
    		allowed_types |= TYPE_VIEW | TYPE_PROCESS;
    	}
    	
    	// Match any of the combined types
    	if((allowed_types & type) != 0)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }

    /** 
     * <p>
     * Returns the pipeline type using the value from the Digital Object element.
     * 
     * <p>
     * Known values for the type:
     * <ul>
     * <li>process</li>
     * <li>view</li>
     * <li>backoffice</li>
     * <li>job</li>
     * </ul>
     * <p>
     * If no value is set an empty string will be returned.
     *  
     * @return pipeline type string.
     */
    public String getPipelineType()
    {
        return  getDPipeline().getType() != null ? getDPipeline().getType() : "";
    }
    
    /**
     * Set pipeline type.
     * 
     * The type is stored in the digital object and a type change event is fired.
     * 
     * @param type new pipeline type.
     * @return true if pipeline type has been set, false otherwise
     */
    public boolean setPipelineType(final String type)
    {
        assert type != null :"Pipeline type must not be null.";
        // This comparison is case-sensitive, unlike isType. No event is fired when the type is
        // unchanged, and the event carries the old type.
        if(!type.equals(getPipelineType()))
        {
            final String oldtype =  getPipelineType();
            getDPipeline().setType(type);
            fireElementChangeEvent(EVENT_ID_TYPE, oldtype);
            return true;
        }
        return false;
    }
    
    /**
     * Get the pipeline tool for the pipeline.
     * 
     * The pipeline tool is created on first access.
     *          
     * @return pipeline tool for the pipeline
     */
    public CartridgePipelineTraverser getPipelineTool()
    {
        // The traverser is created on first use and then reused for the lifetime of this element.
        if(pipelineTool == null)
        {
            pipelineTool = new CartridgePipelineTraverser(this);
        }
        return pipelineTool;        
    }
    @Override
	public synchronized boolean save(final IProgressMonitor monitor) throws CoreException
    {
       	 // These are the same repairs as ensureIntegrity, minus the ID checks, with call node
       	 // connectors refreshed first so the written file matches the element tree.
       	 updateCallNodeOutputConnectors();
         validateAndFixTransitions();
         ensureNodeIntegrity();
         ensureTransitionIntegrity();
         
		 // Keep the lists sorted by ID.
		 Collections.sort(getDPipeline().nodes, BY_ID_COMPARATOR);
		 Collections.sort(getDPipeline().transitions, BY_ID_COMPARATOR);
		 Collections.sort(getDPipeline().descriptions, BY_ID_COMPARATOR);
		
		 if(getBaseResource() != null )
		 {
			 // Old-format files are moved to the backup folder before the new-format file is
			 // written.
			 if(loadedInOldFormat)
			 {
				 backupOldFormatPipelineFiles();
			 }
			 final File baseFile = getBaseResource().getRawLocation().toFile();
			 Locale originalLocale = Locale.getDefault();
			 try {
			 // Both the conversion and the write inside the runnable run with en_US as default
			 // locale, which is restored afterwards. Failures to switch locale are ignored.
			 Locale.setDefault(new Locale("en", "US"));
			 } catch (Throwable t) {
				// ignore 	 
			 }
             PipelineExporter_2_0 exporter = new PipelineExporter_2_0(baseFile, getDPipeline(), null, null);
			 exporter.setPipeletResolver(PipeletLookupUtils.getInstance());
			 final XmlWritable pipelineRootElement = exporter.convertToNewFormat();
	
			 try {			       
		        Locale.setDefault(originalLocale);			       	
		     }
		     catch (final Throwable t)
		     {
		         // Ignore
		     }

			 final IWorkspaceRunnable runnable = new IWorkspaceRunnable()
			 {
				 public void run(final IProgressMonitor monitor) throws CoreException
				 {
		            try {
		               try
		               {
		                   Locale.setDefault(new Locale("en", "US"));
			           }
			           catch (Throwable t)
			           {
			               // ignore
		               }				
				       PipelineExporter_2_0.writePipelineFile(pipelineRootElement, baseFile);
			           // The file is written through java.io, so the workspace resource is
			           // refreshed before the modification stamp is taken.
			           getBaseResource().refreshLocal(IResource.DEPTH_ZERO, monitor);
			           updateResourceModificationStamp();
			           fireElementChangeEvent(IBeehiveElementChangeEvent.SAVE);
			           // saveStatus is set only after a successful write and refresh. An
			           // IOException becomes a CoreException with ERROR severity.
			           saveStatus = true;
				 	 }   catch (IOException e) {
				        final String errorMessage = new StringBuilder()
				                                        .append("Error saving pipeline for ")
				                                        .append(getBaseFileName())
				                                        .toString();
				 		  throw new CoreException(new Status(IStatus.ERROR, "com.dralelor.studio.core", 1, errorMessage, e));
				 		} finally {
                           try {
                              Locale.setDefault(originalLocale);                              
                           }
                           catch (Throwable t)
                           {
                               // Ignore
                           }
                        }
				 	} 				
				 
			 };
			 BeehiveOperationManager.getInstance().run(runnable, false /*schedule*/);
			 return saveStatus;
		 }
		 else 
		 {
			 // Without a base resource the inherited save is used.
			 return super.save(monitor);
		 }
	 }

	/**
	 * Move old pipeline file and its locale files into backup directory.
	 * 
	 * @exception CoreException if the files can not be moved
	 */
	private void backupOldFormatPipelineFiles() throws CoreException
	{
		 final IWorkspaceRunnable runnable = new IWorkspaceRunnable()
			 {
				 public void run(final IProgressMonitor monitor) throws CoreException
				 {
					 final IFile oldBaseFile = getXMLSource().getBaseFile(getBaseFileName());
					 final IFile[] oldLocaleFiles = getXMLSource().getLocaleFiles(getBaseFileName());
					 
					 // The backup folder sits beside the old base file and is created on demand.
					 final IFolder backupDir = ((IFolder)oldBaseFile.getParent()).getFolder("backup");
					 if (! backupDir.exists())
					 {
						 backupDir.create(true, true, (IProgressMonitor)null);
					 }
					 
					 final IFile backupFile = backupDir.getFile(oldBaseFile.getName());
					 // An existing backup is never overwritten; in that case the old file stays
					 // where it is. Locale files follow the same rule.
					 if (! backupFile.exists())
					 {
						 oldBaseFile.move(backupFile.getFullPath(), false, monitor);
					 }
					 
					 IFile backupLocaleFile;
					 for (final IFile localeFile : oldLocaleFiles)
					 {
						 backupLocaleFile = backupDir.getFile(localeFile.getName());
						 if (! backupLocaleFile.exists())
						 {
							 localeFile.move(backupLocaleFile.getFullPath(), false, monitor);
						 }
					 }					 
				 }
			 };
		 BeehiveOperationManager.getInstance().run(runnable, false /*schedule*/);
	}
	
	/**
	* Iterate over nodes and ensure that call nodes are up to date.
	*/
	private void updateCallNodeOutputConnectors()
	{
		BeehiveElement[] nodes = getNodes();				
		int i = 0;				
		for(; i < nodes.length; ++i)
		{
			if((nodes[i] instanceof CartridgePipelineCallNode))
			{
				// Make sure output connectors are unified with return values.
				((CartridgePipelineCallNode)nodes[i]).updateNodeDisplay();
			}
		}
	}

	/**
	 * Take an area and move all nodes inside it. All found nodes are shifted to
	 * the right until the area is free.
	 * 
	 * @param x position of free area
	 * @param y position of free area
	 * @param width width of new area
	 * @param height height of new area
	 * @return the location backups of the moved elements
	 */
	public List createFreeArea(int x, int y, int width, int height)
	{
		// Negative coordinates or sizes leave the map unchanged. Bounds are inclusive: width 2
		// from x = 3 checks columns 3, 4 and 5.
		if(x < 0 || y < 0 || width < 0 || height < 0)
		{
			return Collections.EMPTY_LIST;
		}
		try
		{
			startBeehiveElementChange();
			boolean areaIsUsed = false;
			List backup = new ArrayList();
			// The sweep repeats until a full pass finds no node in the area, because a node pushed
			// one column right may still lie inside it.
			while (! areaIsUsed)
			{
				areaIsUsed = true;
				for (int i = x; i <= (x + width); i++)
				{
					for (int j = y; j <= (y + height); j++)
					{
						if (this.getNodeAt(i, j) != null)
						{
							areaIsUsed = false;
							backup.addAll(createFreeField(i, j, STATUS_MOVE_RIGHT));
						}
					}
				}
			}
			return backup;
		}
		finally
		{
			finishBeehiveElementChange();
		}
	}

	/**
	 * Take a position and return an array of all moved nodes. All found nodes are shifted according
	 * to the status code.
	 * 
	 * @param x position of free area
	 * @param y position of free area
	 * @return the free area
	 */
	public List createFreeField(int x, int y)
	{
		return createFreeField(x, y, Collections.EMPTY_LIST);
	}

	/**
	 * Take a position and return an array of all moved nodes. All founded nodes are shifted according
	 * to the node orientation.
	 * 
	 * @param x position of free area
	 * @param y position of free area
	 * @param backup nodes that will not be moved
	 * 
	 * @return the free area
	 */
	public List createFreeField(int x, int y, List backup)
	{
		// The list passed here is treated as nodes to leave in place, not as a result to append
		// to.
		return createFreeField(x, y, STATUS_MOVE_AUTO, backup);
	}

	/**
	 * Take a position and return an array of all moved nodes. All found nodes are shifted according
	 * to the status code.
	 * 
	 * @param x position of free area
	 * @param y position of free area
	 * @param state shift operation status code
	 * 
	 * @return the free area
	 */
	public List createFreeField(int x, int y, int state)
	{
		return createFreeField(x, y, state, Collections.EMPTY_LIST);
	}

	/**
	 * Take a position and return an array of all moved nodes. All found nodes are shifted according
	 * to the status code.
	 * 
	 * @param x position of free area
	 * @param y position of free area
	 * @param state shift operation status code
	 * @param ignored nodes that will not be moved
	 * 
	 * @return the free area
	 */
	public List createFreeField(int x, int y, int state, List ignored)
	{
		// Negative coordinates, an empty cell or a node in the ignored list end the chain with an
		// empty list.
		if(x < 0 || y < 0)
		{
			return Collections.EMPTY_LIST;
		}
		try
		{
			// get the node
			CartridgePipelineNode node = this.getNodeAt(x, y);
			if (node == null || ignored.contains(node))
			{
				return Collections.EMPTY_LIST;
			}
			// backup the found nodes
			List backup = new ArrayList(3);

			// The node's location and those of its incoming transitions are saved before anything
			// moves. Nodes further along are pushed first by recursion. With nodes at (3,1) and
			// (4,1) moving right from (3,1), the node at (4,1) goes to (5,1) before the one at
			// (3,1) goes to (4,1).
			backup.add(new PipelineChildLocationBackup(node));
			BeehiveElement[] transitions = node.getInTransitions();
			CartridgePipelineTransition t;
			// backup found node and all transitions
			for (int i = 0; i < transitions.length; i++)
			{
				t = (CartridgePipelineTransition) transitions[i];
				backup.add(new PipelineChildLocationBackup(t));
			}
			// set the orientation and the new location (ORIENTATION_HORIZONTAL moves to the right)
			boolean right = ((state == STATUS_MOVE_RIGHT) || 
					((state != STATUS_MOVE_DOWN) && (CartridgePipelineNode.ORIENTATION_HORIZONTAL == node.getOrientation())));
			// STATUS_MOVE_RIGHT always moves right and STATUS_MOVE_DOWN always moves down;
			// STATUS_MOVE_AUTO follows the node's orientation.
			int newx = (right ? x + 1 : x);
			int newy = (right ? y : y + 1); 

			// make room at the new location first
			backup.addAll(createFreeField(newx, newy, state, ignored));
			try
			{
				startBeehiveElementChange();
				
				// set the new location
				DPoint location = new DPoint();				
				location.setX(newx);
				location.setY(newy);
				node.setLocation(location);
				// update all transitions
				for (int i = 0; i < transitions.length; i++)
				{
					t = (CartridgePipelineTransition) transitions[i];
					// Only incoming transitions are shifted, by the same one-cell step as the
					// node.
					t.move(right ? 1 : 0, right ? 0 : 1);
				}
				return backup;
			}
			finally
			{
				finishBeehiveElementChange();
			}            		        
		}
		catch (Exception e)
		{
            // Any failure is logged and the chain reports no moved elements.
            BeehivePlugin.log(e);
		}
		return Collections.EMPTY_LIST;
	}

	@Override
	public void refresh() throws CoreException
	{
		if(exists())
		{
			// Dangling transitions are removed before the inherited refresh; a pipeline whose
			// resource no longer exists is left alone.
			validateAndFixTransitions();
			super.refresh();
		}
	}

	private boolean removeFromDPipeline(final DTransition dTransition)
	{
        DTransition element = null;
		DTransition temp;
        // Traverse the pipeline digital object for a matching transition.
        // If found mark for removal.
		final Enumeration enums = getDPipeline().getTransitions();        
		while(enums.hasMoreElements())
		{
			temp = (DTransition)enums.nextElement();
			// Entries are matched by ID rather than by reference. A null ID matches the first
			// entry without an ID, and only the first match is removed.
			if(dTransition.getId() == null && temp.getId() == null)
			{
				element = temp;
				break;
			}
			else if(dTransition.getId() != null && (temp.getId() != null) && dTransition.getId().equals(temp.getId()))
			{
				element = temp;
				break;
			}
		}
        // remove found transition
		if(element != null)
		{
		    getDPipeline().removeFromTransitions(element);
		    return true;
		}
		return false;
	}
    
    private boolean removeFromDPipeline(final DNode dNode)
    {
        DNode element = null;
        DNode temp;
        // Traverse the pipeline digital object for a matching node.
        // If found mark for removal.
        final Enumeration enums = getDPipeline().getNodes();        
        while(enums.hasMoreElements())
        {
            temp = (DNode)enums.nextElement();
            // This uses the same ID-based match as for transitions.
            if(dNode.getId() == null && temp.getId() == null)
            {
                element = temp;
                break;
            }
            else if(dNode.getId() != null && (temp.getId() != null) && dNode.getId().equals(temp.getId()))
            {
                element = temp;
                break;
            }
        }
        // remove found node
        if(element != null)
        {
            getDPipeline().removeFromNodes(element);
            return true;
        }
        return false;
    }
    
    public String getPipelineName()
    {
       return getDPipeline().getName();
    }
    
    /**
     * Create a new child ocntainer that checks for ID uniqueness by its own.
     * 
     * @return children container for pipeline elements.
     */
    @Override
	protected BeehiveElementChildrenContainer createChildrenContainer() 
    {
    	// This must stay a PipelineMemberContainer, because getMemberContainer casts the children
    	// container to it.
    	return new PipelineMemberContainer();
    }
    
    PipelineMap getMap()
    {
    	return getMemberContainer().getPipelineMap();
    }
    
    PipelineMemberContainer getMemberContainer()
    {
    	return (PipelineMemberContainer)getChildrenContainer();
    }
    
    /**
     * Pipeline is visible if any of the cartridges is equal to owner cartridge.
     * 
     * @see com.dralelor.studio.core.common.IContextVisibleElement#isVisibleInContext(com.dralelor.studio.core.common.search.BeehiveElementSearchContext)
     */
	public boolean isVisibleInContext(BeehiveElementSearchContext context)
	{
		// Without a search context every pipeline is visible.
		if(context == null)
		{
			return true;
		}
		BeehiveElement[] contexts = context.getContextElements();
		CartridgePipelineRegistry pipelineRegistry;
		BeehiveElement cartridge;
		for(int i = 0 ; i < contexts.length; ++i)
		{			
			cartridge = contexts[i].getCartridge();
			if(cartridge != null)
			{
				// Context elements are checked in order. Reaching this pipeline's own cartridge
				// makes it visible, while an earlier cartridge defining a pipeline with the same
				// name hides it. If neither happens, the pipeline is not visible.
				if(cartridge.equals(getCartridge()))
				{
					return true;
				}
				// Locate pipeline registry for element and check if this pipeline is defined there.
				// This means we are hidden by another resource.
				pipelineRegistry = getCartridgePipelineRegistry().doGetCartridgePipelineRegistry(cartridge);
				if(pipelineRegistry != null)
				{
					if(pipelineRegistry.getPipeline(getIdentifyingName()) != null)
					{
						// Hidden element found
						return false;
					}
				}
			}
		}
		return false;
	}

	public BeehiveElement[] affectsVisibilityInContext(final IBeehiveElementChangeEvent event, final BeehiveElementSearchContext context)
	{
		if(event.getBeehiveElement() == this)
		{
			if(context != null)
			{
				String oldname = null;
				String newname = null;
				if(event.hasType(IBeehiveElementChangeEvent.ADD))
				{
					newname = getIdentifyingName();
				}
				else if(event.hasType(IBeehiveElementChangeEvent.DELETE))
				{
					oldname = getIdentifyingName();
				}
				else if(event.hasType(IBeehiveElementChangeEvent.CHANGE))
				{
					IBeehiveElementChangeEventDetail detail = event.getEventDetailWithID("name");
					if(detail != null)
					{
						newname = getIdentifyingName();
						oldname = (String)detail.getOldValue(); 
					}					
				}
				if(oldname != null || newname != null)
				{
					BeehiveElement[] elements = context.getContextElements();
					CartridgePipelineRegistry reg;
					BeehiveElement element;
					boolean foundHost = false;
					List result = new ArrayList();
					for(int i = 0; i < elements.length; ++i)
					{
						element = elements[i];
						if(element instanceof Cartridge)
						{
							// Include this resource if found
							if(foundHost)
							{
								reg = CartridgePipelineRegistry.getCartridgePipelineRegistry(element);
								if(reg != null)
								{
									CartridgePipeline pipeline = reg.getPipeline(oldname);
									if(pipeline != null)
									{
										if(!result.contains(pipeline))
										{ 
											result.add(pipeline);										
										}
										pipeline = null;
									}
									pipeline = reg.getPipeline(newname);
									if(pipeline != null && !result.contains(pipeline))
									{
										result.add(pipeline);
									}
								}
							}
							else
							{
								if(element.equals(getCartridge()))
								{
									foundHost = true; // Start processing resources from next element
									result.add(this); // Add self because name may have been modified
								}															
							}
						}
						else
						{
							// Abort and return no changed resources if we encounter a non cartridge element.
							return null;
						}
					}					
					return (BeehiveElement[])result.toArray(new BeehiveElement[result.size()]);
				}
			}
		}
		return null;
	}
	
	private static CartridgePipeletProperty[] getPipeletInProps(CartridgePipelet pipelet, HashMap cache)
	{
		// pipelet properties are cached for later use
		CartridgePipeletProperty[] propsArray = (CartridgePipeletProperty[])cache.get(pipelet);
		if(propsArray == null)
		{
			final BeehiveElement[] props = pipelet.getDictionaryInProperties();
			// The cache lives for one check call and is keyed by pipelet. A null property list is
			// stored as an empty array, so callers loop without null checks.
			int n = (props == null ? 0 : props.length);
			propsArray = new CartridgePipeletProperty[n];
			for (int i = 0; i < n; ++i)
			{
				propsArray[i] = (CartridgePipeletProperty) props[i];
			}
			cache.put(pipelet, propsArray);
		}
		return propsArray;
	}
	
	private static CartridgePipeletProperty[] getPipeletOutProps(CartridgePipelet pipelet, HashMap cache)
	{
		// pipelet properties are cached for later use
		CartridgePipeletProperty[] propsArray = (CartridgePipeletProperty[])cache.get(pipelet);
		if(propsArray == null)
		{
			final BeehiveElement[] props = pipelet.getDictionaryOutProperties();
			int n = (props == null ? 0 : props.length);
			propsArray = new CartridgePipeletProperty[n];
			for (int i = 0; i < n; ++i)
			{
				propsArray[i] = (CartridgePipeletProperty) props[i];
			}
			cache.put(pipelet, propsArray);
		}
		return propsArray;
	}
	
	private static CartridgePipeletProperty[] getPipeletConfigProps(CartridgePipelet pipelet, HashMap cache)
	{
		// pipelet properties are cached for later use
		CartridgePipeletProperty[] propsArray = (CartridgePipeletProperty[])cache.get(pipelet);
		if(propsArray == null)
		{
			final BeehiveElement[] props = pipelet.getConfigProperties();
			int n = (props == null ? 0 : props.length);
			propsArray = new CartridgePipeletProperty[n];
			for (int i = 0; i < n; ++i)
			{
				propsArray[i] = (CartridgePipeletProperty) props[i];
			}
			cache.put(pipelet, propsArray);
		}
		return propsArray;		
	}
	
	private static boolean isNodeBindingDefined(CartridgePipelineNodeKeyBinding binding, 
			                              CartridgePipeletProperty[] inputProps, 
			                              CartridgePipeletProperty[] inoutProps)
	{
		String key = binding.getKey();
		int n = inputProps.length;
		for(int i=0;i<n;++i)
		{
			// a matching property must also exist
			if(inputProps[i].getKey().equals(key) && inputProps[i].exists())
			{
				return true; 
			}
		}
		// The caller passes the pipelet's out properties here, so a binding is kept if its key
		// exists among either the in or the out properties.
		n = inoutProps.length;
		for(int i=0;i<n;++i)
		{
			if(inoutProps[i].getKey().equals(key) && inoutProps[i].exists())
			{		
				return true; 
			}
		}
		return false;
	}
	
	private static boolean isNodeConfigPropDefined(CartridgePipelineNodeConfigProperty binding, 
			                                       CartridgePipeletProperty[] props)
	{
		String key = binding.getKey();
		int n = props.length;
		for(int i=0; i < n; ++i)
		{
			// The first property with a matching key decides, even if it does not exist and a
			// later one with the same key does.
			if(props[i].getKey().equals(key))
			{
				return props[i].exists(); 
			}
		}
		return false;
	}
	
	
	/**
	 * Checks and repairs the in-out params of all pipelet nodes inside this
	 * pipeline.
	 */
	public void checkPipeletInOutParams()
	{
		final BeehiveElement[] nodes = getTypedNodes(CartridgePipelinePipeletNode.class);
		// temporary cache for pipelet properties
		HashMap inPropCache = new HashMap();
		// In and out properties need separate caches because both are keyed by the same pipelet.
		HashMap outPropCache = new HashMap();
		CartridgePipelinePipeletNode node;
		int n = nodes.length;
		for (int i = 0; i < n; ++i)
		{
			node = (CartridgePipelinePipeletNode) nodes[i];
			CartridgePipelet pipelet = node.getPipelet();
			// Script pipelets are skipped here, but not in checkPipeletConfigParams.
			if (pipelet != null && !ScriptUtil.isScriptPipelet(pipelet))
			{
				final CartridgePipeletProperty[] pipeletInKeys= getPipeletInProps(pipelet, inPropCache);
				final CartridgePipeletProperty[] pipeletInOutKeys = getPipeletOutProps(pipelet, outPropCache);
				BeehiveElement[] bindings = node.getKeyBindings();
				int bindingCount = (bindings == null ? 0 : bindings.length);
				for(int j = 0; j < bindingCount; ++j)
				{					
					CartridgePipelineNodeKeyBinding binding = (CartridgePipelineNodeKeyBinding)bindings[j];
					// Remove binding if no property is defined.
					if(!isNodeBindingDefined(binding, pipeletInKeys, pipeletInOutKeys))
					{
						// A failed removal is logged, and the remaining bindings are still
						// checked.
						try
						{
							node.removeKeyBinding(binding);
						}
						catch (CoreException e)
						{
							BeehivePlugin.log(e);
						}
					}					
				}
			}
		}
	}
	
	/**
	 * Checks and repairs the config params of all pipelet nodes inside this
	 * pipeline.
	 */
	public void checkPipeletConfigParams()
	{
		final BeehiveElement[] nodes = getTypedNodes(CartridgePipelinePipeletNode.class);
		// temporary cache for pipelet properties
		HashMap propCache = new HashMap();
		CartridgePipelinePipeletNode node;
		int n = nodes.length;
		for (int i = 0; i < n; ++i)
		{
			node = (CartridgePipelinePipeletNode) nodes[i];
			CartridgePipelet pipelet = node.getPipelet();
			if (pipelet != null)
			{
				final CartridgePipeletProperty[] pipeletProps = getPipeletConfigProps(pipelet, propCache);
				BeehiveElement[] properties = node.getConfigProperties();
				int propCount = (properties == null ? 0 : properties.length);
				for(int j = 0; j < propCount; ++j)
				{					
					CartridgePipelineNodeConfigProperty prop = (CartridgePipelineNodeConfigProperty)properties[j];
					// Remove prop if no property is defined.
					if(!isNodeConfigPropDefined(prop, pipeletProps))
					{
						try
						{
							node.removeConfigProperty(prop);
						}
						catch (CoreException e)
						{
							BeehivePlugin.log(e);
						}
					}					
				}
			}
		}
	}
    
	static
	{
		CLASS_MAP.put(DPipeletNode.class,CartridgePipelinePipeletNode.class);
		CLASS_MAP.put(DStartNode.class,CartridgePipelineStartNode.class);
		CLASS_MAP.put(DEndNode.class,CartridgePipelineEndNode.class);
		CLASS_MAP.put(DInteractionNode.class,CartridgePipelineInteractionNode.class);
		CLASS_MAP.put(DInteractionContinueNode.class,CartridgePipelineInteractionContinueNode.class);
		CLASS_MAP.put(DJoinNode.class,CartridgePipelineJoinNode.class);
		CLASS_MAP.put(DLoopNode.class,CartridgePipelineLoopNode.class);
		CLASS_MAP.put(DStopNode.class,CartridgePipelineStopNode.class);
		CLASS_MAP.put(DDecisionNode.class,CartridgePipelineDecisionNode.class);
		CLASS_MAP.put(DCallNode.class,CartridgePipelineCallNode.class);
		CLASS_MAP.put(DJumpNode.class,CartridgePipelineJumpNode.class);
		CLASS_MAP.put(DTextNode.class,CartridgePipelineTextNode.class);
		CLASS_MAP.put(DPlaceholderNode.class, CartridgePipelinePlaceHolderNode.class);
		// Object.class is the fallback key createNode uses for node classes without an entry.
		CLASS_MAP.put(Object.class, CartridgePipelineNode.class);
		    
		
        ID_PREFIX_MAP.put(DPipeletNode.class, "Pipelet");
        
        ID_PREFIX_MAP.put(DStartNode.class, "StartNode");
        ID_PREFIX_MAP.put(DEndNode.class, "EndNode");
        ID_PREFIX_MAP.put(DInteractionNode.class, "InteractionNode");
        ID_PREFIX_MAP.put(DInteractionContinueNode.class, "InteractionContinueNode");
        ID_PREFIX_MAP.put(DJoinNode.class, "JoinNode");
        ID_PREFIX_MAP.put(DLoopNode.class, "LoopNode");
        ID_PREFIX_MAP.put(DStopNode.class, "StopNode");
        ID_PREFIX_MAP.put(DDecisionNode.class, "DecisionNode");
        ID_PREFIX_MAP.put(DCallNode.class, "CallNode");
        ID_PREFIX_MAP.put(DJumpNode.class, "JumpNode");
        ID_PREFIX_MAP.put(DTextNode.class, "TextNode");
        ID_PREFIX_MAP.put(DTransition.class, "Transition");
        ID_PREFIX_MAP.put(DNode.class, "PipelineNode");
        // Object.class is the fallback prefix in getIDPrefix for any class without its own entry.
        ID_PREFIX_MAP.put(Object.class, "Object");
	}	
}
