/*
 * Builds the property-sheet entries for a pipelet node in a pipeline, and routes reads and writes
 * of those entries to the node's config properties, key bindings and name. The descriptor list
 * starts from the superclass's entries. It then adds the pipelet's own properties (regrouped and
 * made read-only), the pipelet's config, dictionary and session properties, and, for script nodes,
 * entries taken from the script file. Every added descriptor id carries a string prefix, and
 * getPropertyValue and doSetPropertyValue dispatch on that prefix to pick the backing data. The
 * adapter registers itself as a change listener on the pipelet, so any pipelet change rebuilds the
 * cached descriptor list.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.foundation.xmlutil.XMLUtils;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.dictionary.ScriptApiTypeNameMapping;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.CartridgePipeletPropertyEditor;
import com.dralelor.studio.core.pipelet.CartridgePipeletPropertyEditorParameter;
import com.dralelor.studio.core.script.ScriptUtil;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.ui.viewsupport.ImageDescriptorLabelProvider;
import com.dralelor.studio.util.JavaTools;
import com.dralelor.studio.view.LocalizedString;
import com.dralelor.studio.view.LocalizedStringPreferences;
import org.eclipse.jdt.internal.ui.text.javadoc.JavaDoc2HTMLTextReader;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.IReadonlySwitchable;
import com.dralelor.studio.view.propertydescriptor.LocalizedPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.PipelinePipeletNodeDictInPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.ScriptPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.SelectBoxPropertyDescriptor;
import com.dralelor.studio.view.validator.BigDecimalCellEditorValidator;
import com.dralelor.studio.view.validator.BigIntegerCellEditorValidator;
import com.dralelor.studio.view.validator.CharCellEditorValidator;
import com.dralelor.studio.view.validator.DoubleCellEditorValidator;
import com.dralelor.studio.view.validator.FloatCellEditorValidator;
import com.dralelor.studio.view.validator.IntegerCellEditorValidator;
import com.dralelor.studio.view.validator.LongCellEditorValidator;
import com.dralelor.studio.view.validator.RegExCellEditorValidator;
import com.dralelor.studio.view.validator.ShortCellEditorValidator;
import com.dralelor.studio.view.validator.StringCellEditorValidator;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class CartridgePipelinePipeletNodePropertySourceAdapter extends
		CartridgePipelineNodePropertySourceAdapter implements IBeehiveElementChangeListener {

	/**
	 * Id prefix for config properties shown as plain text or as the true/false box; the matching
	 * length constant strips it back to the config key, so "_config_Mode" reads the node's config
	 * property "Mode".
	 */
	public static final String CONFIG_PREFIX = "_config_";
	private static final int CONFIG_PREFIX_LENGTH = CONFIG_PREFIX.length();

	// for select-boxes only
	private static final String CONFIG_SELECT_PREFIX = "_conf_select_";
	/**
	 * Differs from CONFIG_PREFIX after "_conf", so a select-box id never also matches "_config_"
	 * and the two routes stay apart.
	 */
	private static final int CONFIG_SELECT_PREFIX_LENGTH = CONFIG_SELECT_PREFIX.length();

	
	/**
	 * Id prefix for dictionary properties; the rest of the id is the key whose binding on the node
	 * is read, created or removed.
	 */
	private static final String DICT_PREFIX = "_dict_";
	private static final int DICT_PREFIX_LENGTH = DICT_PREFIX.length();

	/**
	 * Session ids are never stripped back to a key, because their value is always the empty
	 * string, so no length constant exists for this prefix.
	 */
	private static final String SESS_PREFIX = "_session_";

	/**
	 * Category names group the entries in the sheet and are also printed as the heading of each
	 * entry's help text in applyDescription.
	 */
	private static final String CATEGORY_PIPELET = "Pipelet Properties";
	private static final String CATEGORY_CONFIG = "Configuration";
	
	private static final String CATEGORY_DICTIN = "Dictionary Input";
	private static final String CATEGORY_DICTOUT = "Dictionary Output";
	private static final String CATEGORY_DICTINOUT = "Dictionary In/Out";

	private static final String CATEGORY_SESSIN = "Session Input";
	private static final String CATEGORY_SESSOUT = "Session Output";
	private static final String CATEGORY_SESSINOUT = "Session In/Out";

	/**
	 * Id under which the pipelet's "Description" property is shown; reading it returns the
	 * pipelet's "Description" value.
	 */
	private static final String KEY_COMMENT = "comment";

	/**
	 * Cached descriptor list, null until the first build. It is rebuilt on each request for script
	 * nodes and on every pipelet change event.
	 */
	private List descriptors = null;
	
	/**
	 * Choices offered for java.lang.Boolean config properties; the chosen text is stored as is,
	 * "true" or "false".
	 */
	private static final List BOOLEAN_VALUES = Arrays.asList(new String[]{"true", "false"});

	public CartridgePipelinePipeletNodePropertySourceAdapter(BeehiveElement element) {
		super(element);
	}
	   
	/**
	 * One proposal that inserts the text "null" at offset 0 and puts the cursor after its 4
	 * characters. Its image is created when the class is initialised.
	 */
	static ICompletionProposal [] DEFAULT_COMPLETION_PROPOSALS = {
		 new CompletionProposal(
	                "null",// replacementString
	                0, // replacementOffset
	                "null".length(), // replacementLength
	                "null".length(),// cursorPosition
	                BeehivePlugin.getImageDescriptor("dictionary_null.gif").createImage(true),// image, 
	                "NULL: Remove Dictionary Key",// displayText, 
	                null,// contextInformation, 
	                "Removes the value from the pipelet local dictionary." //additionalProposalInfo
				)
	};


	public Object getMainProperty() {
		return "CustomName";
	}

	/**
	 * With no pipelet there is nothing to add, so only the superclass entries are returned and the
	 * cache is left untouched.
	 */
	protected List getPropertyDescriptorList() {
			CartridgePipelet pipelet = getPipeletNode().getPipelet();
			if (pipelet == null)
				return super.getPropertyDescriptorList();

		// Non-script nodes are built once and then served from the cache until elementChange
		// rebuilds them.
		if(descriptors == null)
				preparePropertyDescriptorList(pipelet);
		else{
			CartridgePipelinePipeletNode node = getPipeletNode();
			// Script nodes rebuild on every request because their dictionary entries come from the
			// script file, which can change without any pipelet event.
			if((node != null) && (ScriptUtil.isScriptNode(node)))
				preparePropertyDescriptorList(pipelet); // update properties only for script node
		}
		return descriptors;
	}

	/**
	 * Order of the result: superclass entries, then the pipelet's own properties, then config,
	 * then dictionary (static and script-based), then session.
	 */
	protected void preparePropertyDescriptorList(final CartridgePipelet pipelet) {
		if(descriptors != null) 
			descriptors.clear();
		
		// Starts from the superclass's list and appends to it, so the inherited entries come
		// first.
		descriptors = super.getPropertyDescriptorList();

		if (pipelet != null) {
			// Registration makes elementChange fire on pipelet changes; it happens on every
			// rebuild.
			pipelet.addElementChangeListener(this);

			IPropertyDescriptor[] plDescs = getPipeletDescriptors(pipelet);
			for (int i=0; i<plDescs.length; i++) {	
			  // Entries in the internal debugging category are left out of the node's sheet.
			  if (plDescs[i].getCategory().equals("** Internal Debugging Properties **")){
				  continue;
			  }
			  
				// The pipelet's description becomes an entry under the KEY_COMMENT id instead of
				// "Description"; getPropertyValue maps that id back to the pipelet's "Description"
				// value.
				if (plDescs[i].getId().equals("Description")) {
					descriptors.add(new  LocalizedPropertyDescriptor
							(
								KEY_COMMENT,
								plDescs[i].getDisplayName(), 
								CATEGORY_PIPELET, 
								(String) plDescs[i].getHelpContextIds(), 
								EXPERT_FILTER,
								true,
								true,
								plDescs[i].getDescription()
							)
					);
					
				}
				else {
					
					((PropertyDescriptor)plDescs[i]).setCategory(CATEGORY_PIPELET);
					// The pipelet's own properties are shown for information only, so any
					// descriptor that can switch to read-only is switched.
					if(plDescs[i] instanceof IReadonlySwitchable)
						((IReadonlySwitchable)plDescs[i]).setReadOnly(true);
					((PropertyDescriptor)plDescs[i]).setFilterFlags(EXPERT_FILTER);
					
					descriptors.add(plDescs[i]);
				}
			}

			
			// Each helper returns an empty list when the pipelet declares nothing of its kind, so
			// addAll adds nothing.
			descriptors.addAll(getConfigPropertiesDescriptors(pipelet));
			descriptors.addAll(getDictionaryPropertiesDescriptors(pipelet));
			descriptors.addAll(getSessionPropertyDescriptors(pipelet));

		}
	}
	
	/**
	 * Returns null for non-script nodes and an empty list when the script file is missing; the
	 * caller checks for null before adding.
	 */
	protected List getDynamicPropertyDescriptors() throws CoreException, IOException {
		
		List newList = null;
		CartridgePipelinePipeletNode node = getPipeletNode();
		if(null != node && ScriptUtil.isScriptNode(node)) { //only allow this for script node
			IFile file = ScriptUtil.getScriptFile(node);

			if (null != file && file.exists())
				newList = DynamicPropertyUtil.getInstance().getDynamicPropertyDescriptors(file, this);
			else
				newList = new ArrayList();
		}
		return newList;
	}

	/**
	 * Each session property becomes a read-only entry whose value always reads as the empty
	 * string.
	 */
	protected List getSessionPropertyDescriptors(CartridgePipelet pipelet) {
		BeehiveElement[] sessVars = pipelet.getSessionProperties();
		if (sessVars.length != 0) {
			List descs = new ArrayList(sessVars.length);
			for (int i=0; i<sessVars.length; i++) {
				descs.add(
					getPropertyDescriptorForPipeletSessionProperty(
							(CartridgePipeletProperty) sessVars[i],
							getElement().getJavaProject()
					)
				);
			}
			return descs;
		}
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * In/out is tested first because a property with both flags would also pass isInProperty. A
	 * property with neither flag keeps a null category.
	 */
	public IPropertyDescriptor getPropertyDescriptorForPipeletSessionProperty(CartridgePipeletProperty property, final IJavaProject project) {
		String category = null;

		if (isInOutProperty(property)) {
			category = CATEGORY_SESSINOUT;
		}
		else if (isInProperty(property)) {
			category = CATEGORY_SESSIN;
		}
		else if (isOutProperty(property)) {
			category = CATEGORY_SESSOUT;
		}

		BeehivePropertyDescriptor descriptor = new BeehivePropertyDescriptor(
				SESS_PREFIX + property.getKey(),
				property.getKey(),
				category,
				null,
				EXPERT_FILTER,
				true
		);
		descriptor.setReadOnly(true);
		descriptor.setLabelProvider(new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY));
		applyDescription(property, descriptor, project);
		return descriptor;
	}

	/**
	 * Static dictionary properties come first and script-based ones after. A CoreException or
	 * IOException from the script lookup is logged and the static entries are still returned.
	 */
	protected List getDictionaryPropertiesDescriptors(CartridgePipelet pipelet) {
		List dictVarProps = new ArrayList();
		BeehiveElement[] dictVars = pipelet.getDictionaryProperties();
		if (dictVars.length != 0) {
			List descs = new ArrayList(dictVars.length);
			for (int i=0; i<dictVars.length; i++) {
				CartridgePipeletProperty property = (CartridgePipeletProperty) dictVars[i];
				descs.add(
					getPropertyDescriptorForPipeletDictionaryProperty(
							getPipeletNode(), 
							property, 
							getElement().getJavaProject()
					)
				);
			}
			dictVarProps.addAll(descs);
		}
		//add dynamic properties, properties from scripts
		try {
			List dynamicList = getDynamicPropertyDescriptors();
			if (null != dynamicList)
				dictVarProps.addAll(dynamicList);
				
		} 
		catch (CoreException e) { 
			BeehivePlugin.log(e);
		} 
		catch (IOException e) { 
			BeehivePlugin.log(e);
		} 
		if (dictVarProps.size() == 0)
			return Collections.EMPTY_LIST;
		else
			return dictVarProps;
		
	}
	
	/**
	 * Out-only properties get a plain descriptor without the key/value check box. In, in/out and
	 * unflagged properties get the dictionary-input descriptor bound to this node and to the
	 * property's class name.
	 */
	public IPropertyDescriptor getPropertyDescriptorForPipeletDictionaryProperty(
			CartridgePipelinePipeletNode pipeletNode, 
			CartridgePipeletProperty property,
			final IJavaProject project) {
		
		BeehivePropertyDescriptor desc = null;
		String category = null;
		boolean showKeyValueCheckBox = true;

		if (isInOutProperty(property)) {
			category = CATEGORY_DICTINOUT;
		}
		else if (isInProperty(property)) {
			category = CATEGORY_DICTIN;
		}
		else if (isOutProperty(property)) {
			category = CATEGORY_DICTOUT;
			showKeyValueCheckBox = false;
		}
		
		
		Class clazz = null;

		if (showKeyValueCheckBox) {
			desc = new PipelinePipeletNodeDictInPropertyDescriptor (
					DICT_PREFIX + property.getKey(),
					property.getKey(),
					category,
					null,
					null,
					false,
					new BeehiveElement[] {pipeletNode},
					property.getPropertyClass()
			);
		}
		else
		{
			desc = new BeehivePropertyDescriptor(
					DICT_PREFIX + property.getKey(),
					property.getKey(),
					category,
					null,
					null,
					false 
			);
		}
		
		// When the property has a workbench adapter, its image is shown next to the value through
		// the label provider.
		IWorkbenchAdapter adapter = (IWorkbenchAdapter)property.getAdapter(IWorkbenchAdapter.class);
		if(adapter != null)
		{
			ImageDescriptor desc2 = adapter.getImageDescriptor(property);
			desc.setLabelProvider(new PipeletNodePropertyLabelProvider(desc2));
		}
		
		applyDescription(property, desc, project);
		return desc;
	}
	
	protected List getConfigPropertiesDescriptors(CartridgePipelet pipelet) {
	
		BeehiveElement[] configVars = pipelet.getConfigProperties();
		if (configVars.length != 0) {
			List descs = new ArrayList(configVars.length);
			for (int i=0; i<configVars.length; i++) {
				descs.add(
					getPropertyDescriptorForPipeletConfigProperty(
							(CartridgePipeletProperty) configVars[i],
							getElement().getJavaProject()
					)
				);
			}
			return descs;
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Editor choice: java.lang.Boolean gets a fixed true/false box, and no editor gives a text
	 * field or, for "ScriptFile", a script chooser, with a type validator in both cases.
	 * "SelectionEditor" gives a box of item names, and any other editor gives a text field that
	 * checks against a regular expression only for "RegExEditor".
	 */
	public IPropertyDescriptor getPropertyDescriptorForPipeletConfigProperty(CartridgePipeletProperty property, final IJavaProject project) {
		PropertyDescriptor descriptor;

		// Checked before the editor, so a Boolean property always gets the true/false box,
		// whatever editor it declares.
		if(property.getPropertyClass().equals("java.lang.Boolean")){
			descriptor = new SelectBoxPropertyDescriptor (
					CONFIG_PREFIX + property.getKey(),
					property.getKey(),
					CATEGORY_CONFIG,
					null,
					null,
					false, BOOLEAN_VALUES, false);
		}
		else {
			if (property.getPropertyEditor() == null) {
				// default or no editor
				
				if (property.getNameForSearch() != null && property.getNameForSearch().equals("ScriptFile")){
					descriptor = new ScriptPropertyDescriptor (
							CONFIG_PREFIX + property.getKey(),
							property.getKey(),
							CATEGORY_CONFIG,
							null,
							null,
							false,
							"ScriptFile",
							"Choose the Script file for this node.",
							getPipeletNode().getCartridge(),
							"Name of the Script");
				}
				else
				{
					descriptor = new BeehivePropertyDescriptor (
							CONFIG_PREFIX + property.getKey(),
							property.getKey(),
							CATEGORY_CONFIG,
							null,
							null,
							false
				  );
				}
				setCellEditorValidator(descriptor, property);
			}
			else {
				CartridgePipeletPropertyEditor editor = property.getPropertyEditor();
				String editorClass = editor.getDPropertyEditor().getEditorClass();
				// Only this case uses CONFIG_SELECT_PREFIX, so values read through it show item
				// names and values written through it are turned back into item values.
				if (editorClass.equals("SelectionEditor")){
					boolean isEditable = isEditable(editor);
					descriptor = new SelectBoxPropertyDescriptor (
							CONFIG_SELECT_PREFIX + property.getKey(),
							property.getKey(),
							CATEGORY_CONFIG,
							null,
							null,
							false, new ArrayList(getSelectBoxItems(editor).values()), isEditable);
					// A non-editable box only offers listed items, so only free input needs a type
					// validator.
					if (isEditable) {
						setCellEditorValidator(descriptor, property);
					}
			    }
				else {
					descriptor = new BeehivePropertyDescriptor(
							CONFIG_PREFIX + property.getKey(),
							property.getKey(),
							CATEGORY_CONFIG,
							null,
							null,
							false
				  );
					if(editorClass.equals("RegExEditor"))
						setRegExValidator(descriptor, property, editor);
				}
			}			
		}
		IWorkbenchAdapter adapter = (IWorkbenchAdapter)property.getAdapter(IWorkbenchAdapter.class);
		if(adapter != null)
		{
			descriptor.setLabelProvider(new ImageDescriptorLabelProvider(adapter.getImageDescriptor(property)));
			
		}
		applyDescription(property, descriptor, project);
		return descriptor;
	}

	/**
	 * Passes an empty string as extra info, which, after trimming, never adds a Description
	 * section.
	 */
	public void applyDescription(CartridgePipeletProperty property, PropertyDescriptor desc, final IJavaProject project) {
		applyDescription(property, desc, "", project);
	}

	/**
	 * Builds the help text as light markup: the category and key, the status, the escaped
	 * description if any, the normalized type name, and the Javadoc of the property's class when
	 * the project can find it.
	 */
	public void applyDescription(
		CartridgePipeletProperty property, 
		PropertyDescriptor desc,
		String additionalInfo, final IJavaProject project)
	{
		String rawDescription = AdapterTool.getDescription(property);
		int status = property.getPropertyStatus();
		
		StringBuffer sb = new StringBuffer();
		String statusText = "";
		
		// The status text comes from bits. FLAG_REQUIRED alone gives "required", FLAG_GUARANTEED
		// alone gives "guaranteed", both give "required/guaranteed", and neither gives "optional".
		if ((status & CartridgePipeletProperty.FLAG_REQUIRED) != 0) {
			statusText="required";
	    }
		
		if ((status & CartridgePipeletProperty.FLAG_GUARANTEED) != 0) {
	        statusText += (statusText.length() > 0) ? "/guaranteed" : "guaranteed";
	    }
	    
		if (statusText.length() == 0) {
			statusText = "optional";
	    }		

		// Reads the category from the descriptor, so every caller sets it in the constructor
		// before calling this.
		sb.append("\n<b>");
		sb.append(desc.getCategory());
		sb.append(": </b>");
		sb.append("<span color=\"#882222\">");
		sb.append(property.getKey());
		sb.append("</span></br>");
		sb.append("<b>Status: </b>");
		sb.append(statusText);
		
		if (rawDescription.length() == 0 && additionalInfo != null) { // if no property enhancement is present use the alternative
			rawDescription = additionalInfo.trim();
	    }
		
		if (rawDescription.length() > 0) {
			// Escaping stops markup characters in the property description from breaking the
			// surrounding tags. The Javadoc HTML below is appended without escaping.
			String description = XMLUtils.encodeXMLString(rawDescription);
			sb.append("</br><b>Description:</b>");
			sb.append("<div color=\"#0808FF\">");
			sb.append(description);
			sb.append("</div>");
			sb.append("<b>Type: </b>");
		}
		else {
			sb.append("</br><b>Type: </b>");
	    }
		// The Type line is always written, with or without a description.
		sb.append(getNormalizedTypeName(property.getPropertyClass()));

		// now add javadoc
		if (project != null) {
			try {
				IType type = project.findType(property.getPropertyClass());
				if (type != null) {
					Reader reader = JavaTools.getDocumentationReader(type);
					if (reader != null) {
						JavaDoc2HTMLTextReader htmlReader = new JavaDoc2HTMLTextReader(reader);
						try {
							String htmlDoc = htmlReader.getString();
							if (htmlDoc != null && htmlDoc.length() > 0) {
								sb.append("</br><b>Javadoc:</b>");
								sb.append("<div color=\"#555502\">");
								sb.append(htmlDoc);
								sb.append("</div>");
							}
						}
						catch (IOException e) {
							// ignore				
						}
						finally {
							// Closed in finally so the reader is released even when reading fails;
							// an error while closing is ignored.
							try {
								htmlReader.close();
							} catch (Throwable t) {
								// ignore				
							}
						}
					}
				}
			} catch (JavaModelException e) {
				// ignore 
			}
		}				
		
		desc.setDescription(sb.toString());
	}

	/**
	 * Missing config ids read as "" rather than null, so for config ids the superclass is never
	 * consulted; it is reached only when every lookup here returns null.
	 */
	public Object doGetPropertyValue(Object id) throws CoreException {
		Object returnValue = getPropertyValue(id, getPipeletNode());
		return returnValue != null ? returnValue : super.doGetPropertyValue(id);
	}

	
	/**
	 * Example: "java.lang.Integer" gives "Number" and "java.lang.String[]" gives "Array", because
	 * the bracket test runs before the String test. Names not listed, such as
	 * java.math.BigDecimal, go to the script API alias mapping.
	 */
	private String getNormalizedTypeName(String clazz) {
		
		if(clazz.equals("java.lang.Byte") || clazz.equals("java.lang.Character") || clazz.equals("java.lang.Short") 
				|| clazz.equals("java.lang.Integer") || clazz.equals("java.lang.Long") || clazz.equals("java.lang.Float") 
				|| clazz.equals("java.lang.Double") || clazz.equals("java.lang.Number"))
			return "Number";
		
		if(clazz.indexOf("[") >= 0)
			return "Array";
		
		if(clazz.equals("java.lang.Boolean"))
			return "Boolean";
		
		if(clazz.equals("java.lang.String"))
			return "String";
		
		if(clazz.equals("java.lang.Object"))
			return "Object";
		
		if(clazz.equals("java.util.Date"))
			return "Date";
		
		return ScriptApiTypeNameMapping.getInstance().getTypeNameAlias(clazz);
	}

	/**
	 * Lookup order: config, dictionary, session, the pipelet's own properties, the comment, then
	 * the custom name. The first non-null result wins, and null means the id is not handled here.
	 */
	public Object getPropertyValue(Object id, CartridgePipelinePipeletNode node) {
		String key = (String) id;
		Object propertyValue = null;

		propertyValue = getPropertyValueForConfig(key, node);
		if (propertyValue != null)
			return propertyValue;
		
		propertyValue = getPropertyValueForDictionary(key, node);
		if (propertyValue != null)
			return propertyValue;
		
		propertyValue = getPropertyValueForSession(key, node);
		if (propertyValue != null)
			return propertyValue;

		CartridgePipelet pipelet = node.getPipelet();
		if (pipelet != null) {
			IPropertyDescriptor[] plDescs = getPipeletDescriptors(pipelet);
			IPropertySource ps = (IPropertySource) pipelet.getAdapter(IPropertySource.class);
			for (int i=0; i<plDescs.length; i++) {
				// "Description" is excluded here so that it is reachable only through the
				// KEY_COMMENT id.
				if (plDescs[i].getId().equals(key) && !key.equals("Description"))
					return ps.getPropertyValue(id);
			}
			if (key.equals(KEY_COMMENT))
				return ps.getPropertyValue("Description");
		}
		
		// Display form of the node name. An empty localized name falls back to the pipelet's
		// label, or, when the node has no pipelet, to the pipelet name stored in the node's data.
		if ("___CustomName__".equals(id)) {
			LocalizedString locStr = node.getLocalizedString("CustomName");
			
			String nodeNameToDisplay = locStr.getText();
			//If node name is empty, use "default" node name
			CartridgePipelet pipelet1 = node.getPipelet();

			if(nodeNameToDisplay.length() == 0 && pipelet1 != null){
				nodeNameToDisplay = ((IWorkbenchAdapter)pipelet1.getAdapter(IWorkbenchAdapter.class)).getLabel(pipelet1);
			}
			else if(nodeNameToDisplay.length() == 0)
			{
				nodeNameToDisplay = node.getDPipeletNode().getPipeletName();
			}
			return nodeNameToDisplay;
		}
		return null;
	}
	
	/**
	 * An unbound key shows the key itself, the dictionary key it reads or writes. An empty alias is
	 * shown as the literal text "null", the same text the default completion proposal inserts.
	 */
	public Object getPropertyValueForDictionary(String key, CartridgePipelinePipeletNode node) {
		
		// Example: "_dict_Basket" looks up the binding for "Basket"; a binding with alias
		// "CurrentBasket" shows "CurrentBasket", and no binding shows "Basket".
		if (key.startsWith(DICT_PREFIX)) {
			CartridgePipelineNodeKeyBinding b = getKeyBinding(key, node);
			if (b != null) {
				String keyString = b.getAlias();
				if (keyString == null || keyString.length() == 0) keyString = "null";
				return keyString; 
			}
			else
				return key.substring(DICT_PREFIX_LENGTH);
		}
		return null;
	}
	
	/**
	 * Returns null for ids without the dictionary prefix, so callers can pass any id.
	 */
	public CartridgePipelineNodeKeyBinding getKeyBinding(String key, CartridgePipelinePipeletNode node) {
		if (key.startsWith(DICT_PREFIX))
			return node.getKeyBinding(key.substring(DICT_PREFIX_LENGTH));
		return null;

	}
	
	/**
	 * Session entries are placeholders; returning "" rather than null stops the lookup chain at
	 * this step.
	 */
	public Object getPropertyValueForSession(String key, CartridgePipelinePipeletNode node) {
		if (key.startsWith(SESS_PREFIX)) {
			return "";
		}
		return null;
	}

	/**
	 * A config id with no stored property reads as "", so an unset config value shows as empty. A
	 * select-box id shows the item name of the stored value.
	 */
	public Object getPropertyValueForConfig(String key, CartridgePipelinePipeletNode node) {
		if (key.startsWith(CONFIG_PREFIX)) {
			CartridgePipelineNodeConfigProperty config = node.getConfigProperty(key.substring(CONFIG_PREFIX_LENGTH));
			if (config != null)
				return config.getValue();
			else
				return "";
		}
		else if (key.startsWith(CONFIG_SELECT_PREFIX))
			return getSelectBoxConfigValue(node, key.substring(CONFIG_SELECT_PREFIX_LENGTH));
		else
			return null;
	}
	
	/**
	 * The key is taken from the original id before the custom-name rewrite, so "___CustomName__"
	 * matches no prefix and reaches the superclass as "CustomName" with a LocalizedString value.
	 */
	public void doSetPropertyValue(Object id, Object v) throws Exception {

		String key = id.toString();
		String value = (v == null) ? "" : v.toString();

		if ("___CustomName__".equals(id))
		{
			id = "CustomName";
			// Non-blank text is stored under the default locale only; blank or non-string input
			// becomes an empty LocalizedString.
			if(v instanceof String && ((String)v).trim().length() > 0)
			{
				HashMap t = new HashMap(1);
				t.put(LocalizedStringPreferences.getDefaultLocale().toString(),v);
				v = new LocalizedString(t);
			}
			else
			{
				v = new LocalizedString();
			}
		}


		if (key.startsWith(CONFIG_PREFIX) || key.startsWith(CONFIG_SELECT_PREFIX))
			setPropertyValueForConfigProperty(key, value);
		else if (key.startsWith(DICT_PREFIX))
			setPropertyValueForKeyBinding(key, value);
		else
			super.doSetPropertyValue(id, v);
	}

	/**
	 * A non-empty value updates the alias or creates a binding, and an empty value removes the
	 * binding. With no binding to remove it returns false without committing, and any other change
	 * is committed.
	 */
	public boolean setPropertyValueForKeyBinding(String key, Object v) throws Exception {
		CartridgePipelineNodeKeyBinding binding = getKeyBinding(key, this.getPipeletNode());
		if (v.toString().length() > 0) {
			if (binding != null)
				binding.setAlias(v.toString());
			else
				getPipeletNode().createKeyBinding(key.substring(DICT_PREFIX_LENGTH), v.toString());
		}
		else {
			if (binding == null)
				return false;
			getPipeletNode().removeKeyBinding(binding);
		}
		
		getDescribableElement().commit();
		return true;
	}

	/**
	 * Returns false only for ids with neither config prefix. An empty value removes an existing
	 * config property, and otherwise the value is set or a new config property is created, then
	 * the element is committed.
	 */
	public boolean setPropertyValueForConfigProperty(String key, Object v) throws Exception {
		String value = (v == null) ? "" : v.toString();
		String propertyKey = null;
		if (key.startsWith(CONFIG_PREFIX))
		  propertyKey = key.substring(CONFIG_PREFIX_LENGTH);
		else if (key.startsWith(CONFIG_SELECT_PREFIX)){
		  propertyKey = key.substring(CONFIG_SELECT_PREFIX_LENGTH);
		  // Turns the chosen item name back into its stored item value; "" comes back when the
		  // pipelet, property or editor is missing, which removes an existing config value.
		  value = getSelectBoxConfigKey(key.substring(CONFIG_SELECT_PREFIX_LENGTH), value);
		}
		
		if (propertyKey != null){
			CartridgePipelineNodeConfigProperty configProp = getPipeletNode().getConfigProperty(propertyKey);
			if (configProp != null) {
				if (value.length() == 0)
					getPipeletNode().removeConfigProperty(configProp);
				else
					configProp.setValue(value);
			}
			else
				getPipeletNode().createConfigProperty(propertyKey, value);
			
			getDescribableElement().commit();
			return true;
		}
		return false;
	}
	
	/**
	 * Copies the superclass list before adding "name", so the inherited list is not changed.
	 */
	public List getEqualityTestPropertyIds() {
		List l = new ArrayList(super.getEqualityTestPropertyIds());
		l.add("name");
		return l;
	}

	protected CartridgePipelinePipeletNode getPipeletNode() {
		return (CartridgePipelinePipeletNode) getPipelineNode();
	}
	
	protected IPropertyDescriptor[] getPipeletDescriptors() {
		return getPipeletDescriptors(getPipeletNode().getPipelet());
	}

	/**
	 * Returns an empty array when there is no pipelet or no property-source adapter, so callers
	 * can loop without null checks.
	 */
	protected IPropertyDescriptor[] getPipeletDescriptors(CartridgePipelet pipelet) {
		if (pipelet != null) {
			IPropertySource ps = (IPropertySource) pipelet.getAdapter(IPropertySource.class);
			if (ps != null)
				return ps.getPropertyDescriptors();
		}
		return new IPropertyDescriptor[0];
	}
	
	/**
	 * True only when both the in and the out flag bits are set in the property status.
	 */
	private boolean isInOutProperty(CartridgePipeletProperty property){
		if (isInProperty(property) && isOutProperty(property))
			return true;
		else
			return false;
	}
	
	private boolean isInProperty(CartridgePipeletProperty property){
		if ((property.getPropertyStatus() & CartridgePipeletProperty.FLAG_TYPE_IN) != 0)
			return true;
		else
			return false;
	}
	
	private boolean isOutProperty(CartridgePipeletProperty property){
		if ((property.getPropertyStatus() & CartridgePipeletProperty.FLAG_TYPE_OUT) != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * This method sets a cell editor validator to a property descriptor.
	 */
	private void setCellEditorValidator(PropertyDescriptor descriptor, CartridgePipeletProperty property){
		
		// The validator is chosen by exact class name; classes not listed here, such as
		// java.lang.Byte, get no validator.
		String propClass = property.getPropertyClass();
		// A required property (FLAG_REQUIRED) may not be left empty.
		boolean cellCanBeEmpty = (property.getPropertyStatus() & CartridgePipeletProperty.FLAG_REQUIRED) == 0;
		
		if (propClass.equals("java.lang.Character"))
			descriptor.setValidator(new CharCellEditorValidator(cellCanBeEmpty));
		else if (propClass.equals("java.lang.Double"))
			descriptor.setValidator(new DoubleCellEditorValidator(cellCanBeEmpty));
		else if (propClass.equals("java.lang.Float"))
			descriptor.setValidator(new FloatCellEditorValidator(cellCanBeEmpty));
		else if (propClass.equals("java.lang.Integer"))
			descriptor.setValidator(new IntegerCellEditorValidator(cellCanBeEmpty));
		else if (propClass.equals("java.lang.Long"))
			descriptor.setValidator(new LongCellEditorValidator(cellCanBeEmpty));
		else if (propClass.equals("java.lang.Short"))
			descriptor.setValidator(new ShortCellEditorValidator(cellCanBeEmpty));
		else if (propClass.equals("java.lang.String"))
			descriptor.setValidator(new StringCellEditorValidator(cellCanBeEmpty));
		// Separate ifs instead of else-if still pick at most one validator, because a class name
		// can equal only one string.
		if (propClass.equals("java.math.BigDecimal"))
			descriptor.setValidator(new BigDecimalCellEditorValidator(cellCanBeEmpty));
		if (propClass.equals("java.math.BigInteger"))
			descriptor.setValidator(new BigIntegerCellEditorValidator(cellCanBeEmpty));
	}
	
	private void setRegExValidator(PropertyDescriptor descriptor, CartridgePipeletProperty property, 
			CartridgePipeletPropertyEditor editor){
		// Falls back to the property's own editor when none is passed; with no editor at all, no
		// validator is set.
		if (editor == null)
			editor = property.getPropertyEditor();
		
		if(editor != null){
	
			List lst = editor.getParametersInDeclaringOrder();
			String expression = "";
			String errorMessage = "";
			// A later "expression" or "errormsg" parameter overwrites an earlier one; a missing
			// one stays "".
			for (int i=0; i<lst.size(); ++i) {
				CartridgePipeletPropertyEditorParameter param = (CartridgePipeletPropertyEditorParameter) lst.get(i);
				if(param.getKey().equals("expression")){
					expression = param.getValue();
				}
				else if(param.getKey().equals("errormsg")){
					errorMessage = param.getValue();
				}		
			}
			boolean cellCanBeEmpty = (property.getPropertyStatus() & CartridgePipeletProperty.FLAG_REQUIRED) == 0;
			descriptor.setValidator(new RegExCellEditorValidator(expression, errorMessage, cellCanBeEmpty));
		}
	}
	
	/**
	 * This methods returns if the combo box editor from property editor is editable or not.
	 */
	private boolean isEditable(CartridgePipeletPropertyEditor editor) {
		// The first "editable" parameter decides, matching "true" in any letter case; with no such
		// parameter the box is not editable.
		List lst = editor.getParametersInDeclaringOrder();
		for (int i=0; i<lst.size(); ++i) {
			CartridgePipeletPropertyEditorParameter param = (CartridgePipeletPropertyEditorParameter) lst.get(i);
			if(param.getKey().equals("editable")){
				return param.getValue().equalsIgnoreCase("true") ? true : false;
	        }
		}
		return false;
	}
	
	/**
	 * Returns the name of a select box item value, if the value has an explicit name.
	 * If not, it returns the stored config property value.
	 */
	protected String getSelectBoxConfigValue(CartridgePipelinePipeletNode node, String key){
		
		// Example: a stored value "1" whose item is named "One" shows "One". A stored value with
		// no matching item shows as stored, and a property without an editor shows "".
		CartridgePipelineNodeConfigProperty configProp = node.getConfigProperty(key);
		if (configProp != null){
			CartridgePipeletProperty pipeletProp = configProp.getPipeletProperty();
			CartridgePipeletPropertyEditor editor = pipeletProp.getPropertyEditor();
			if(editor == null)
				return "";
			else{
				String value = (String) getSelectBoxItems(editor).get(configProp.getValue());
				return (value == null) ? configProp.getValue() : value;
			}
		}
		else
			return "";
	}
	
	/**
	 * Returns the key of a select box item value, if the value has an explicit name.
	 * If not, it returns the value itself (value == key).
	 */
	private String getSelectBoxConfigKey(String key, String value){
		// Reverse of getSelectBoxConfigValue: the item map is searched for the first key, in map
		// order, whose name equals the chosen text, so with duplicate names the first key in map
		// order wins.
		CartridgePipelet pipelet = this.getPipeletNode().getPipelet();
		if(pipelet == null)
			return "";
		
		BeehiveElement[] props = pipelet.getConfigProperties();
		
		CartridgePipeletProperty prop = null;
		for (int i=0; i<props.length; i++) {
			CartridgePipeletProperty comparedPrpperty = (CartridgePipeletProperty) props[i];
			if(comparedPrpperty.getKey() != null && comparedPrpperty.getKey().equals(key)){
				prop = comparedPrpperty;
				break;
			}
		}
	
		if (prop == null)
			return "";
	
		CartridgePipeletPropertyEditor editor = prop.getPropertyEditor();
		if(editor == null)
			return "";
		
		Map items = getSelectBoxItems(editor);
		
		// Text that matches no item name is kept as typed, which lets an editable box store free
		// input.
		if(items.containsValue(value)){
			Iterator itemKeysIter = items.keySet().iterator();
			while(itemKeysIter.hasNext()){
				String itemKey = (String) itemKeysIter.next();
				if(((String)items.get(itemKey)).equals(value))
					return itemKey;
			}
			return value;
		}
		else
			return value;
	}
	
	/**
	 * Returns a map which contains the pairs of values and value names from a property editor.
	 */
	private Map getSelectBoxItems(CartridgePipeletPropertyEditor editor){
		// Maps item value to display name. With exactly one "sorted" parameter whose value is
		// "true" in any case, items are ordered by value; otherwise they keep their parameter
		// order.
		IndexedComparator indexedComparator = null;
		Map items = null;
		Set set = editor.getParametersByKey("sorted");
		boolean sorted = false;

		if((set != null) && (set.size() == 1)){
			String sVal = ((CartridgePipeletPropertyEditorParameter)set.toArray()[0]).getValue();
			sorted = new Boolean(sVal).booleanValue();
		}
		if (sorted) {
			items = new TreeMap();
		}
		else	{
			// Only the unsorted case uses the comparator, and each value's index is registered
			// before its put, because the TreeMap compares keys during put.
			indexedComparator = new IndexedComparator();
			items = new TreeMap(indexedComparator);
		}
		BeehiveElement[] vals = editor.getParameters();
		for (int i=0; i<vals.length; i++) {
			CartridgePipeletPropertyEditorParameter item = (CartridgePipeletPropertyEditorParameter) vals[i];
			if (item.getKey().equals("item")) {
				// A blank localized name falls back to the item value. A repeated item value keeps
				// the name of its last occurrence.
				String name = item.getLocalizedString("Value").getText();
				if (name == null || name.trim().equals(""))
					name = item.getValue();
				if (!sorted)
					indexedComparator.addItem(item.getValue(), i);
				items.put(item.getValue(), name);
			}
		}
		
		return items;
	}


	/**
	 * Any change event from the pipelet rebuilds the whole list, whatever the event reports.
	 */
	public void elementChange(IBeehiveElementChangeEvent event) {
		preparePropertyDescriptorList(getPipeletNode().getPipelet());
	}
}
