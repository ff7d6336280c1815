/*
 * Turns the template or url attribute of an isdecorate, ismodule or isinclude tag under the cursor
 * into links to matching cartridge templates or pipelines. detectHyperlinks finds the DOM element
 * at the offset through the editor's structured model and hands the attribute to handleTemplate or
 * handleURL. Those search the registries of every project cartridge through getTemplates or
 * getPipelines. They wrap each match in one of the two inner link classes. Every link covers the
 * text of the attribute value, and several matches share that one region.
 */
package com.dralelor.studio.wst.extension;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.CartridgePipelineRegistry;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.core.template.CartridgeTemplateRegistry;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ISMLHyperlinkDetector extends AbstractHyperlinkDetector {
	private static final String IS_DECORATE = "isdecorate";
	private static final String IS_MODULE = "ismodule";
	private static final String IS_INCLUDE = "isinclude";
	
	public ISMLHyperlinkDetector() {

	}

	/**
	 * Only the offset of the region locates the element; its length plays no part. When nothing is
	 * found the method returns null, not an empty array.
	 */
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
		List<IHyperlink> result = new ArrayList<IHyperlink>();
		
		if(textViewer != null && region != null) {
			IDocument document = textViewer.getDocument();
			
			if(document != null) {
				Node node = getCurrentNode(document, region.getOffset());
				
				if(node != null && node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element)node;
					
					if(element != null) {
						String nodeName = element.getNodeName();
						
						if(nodeName != null) {
							// Lower-casing makes the tag test case-insensitive, so ISINCLUDE links
							// the same as isinclude.
							nodeName = nodeName.toLowerCase().trim();
						}
						
						NamedNodeMap map = element.getAttributes();
						
						// only these tags reference templates or pipelines
						if(nodeName.equals(IS_DECORATE) || nodeName.equals(IS_MODULE) || nodeName.equals(IS_INCLUDE)) {
							Node attr;
							 
							// When both attributes are present only template is linked; url is
							// looked at only when template is absent.
							if((attr = map.getNamedItem("template")) != null) {
								result = handleTemplate(attr, getValueRegion(attr, region));
							} else if((attr = map.getNamedItem("url")) != null) {
								result = handleURL(attr, getValueRegion(attr, region));
							}
						}
					}
				}
			}
		}
		
		return result.size() == 0 ? null : result.toArray(new IHyperlink[0]);
	}
	
	/**
	 * Reads the pipeline reference from the text between the first and second single quote. For
	 * example, url="${URLUtils.url('Cart-Show')}" gives pipeline "Cart" and start node "Show".
	 * Each pipeline with that exact name in any cartridge yields one link.
	 */
	private List<IHyperlink> handleURL(Node urlAttr, IRegion region) {
		List<IHyperlink> result = new ArrayList<IHyperlink>();
		String urlVal = urlAttr.getNodeValue();
		
		if(WSTExtensionPlugin.DEBUG_ISML_HYPERLINK_DETECTOR)
			WSTExtensionPlugin.trace(this.getClass().getName() + " url val " + urlVal);
		
		if(urlVal != null && !urlVal.trim().isEmpty()) {
			int start = urlVal.indexOf("'");
			// With no quote at all, start is -1 and the search for end runs from index 0, also
			// finding nothing, so the test below rejects it.
			int end = urlVal.indexOf("'", start + 1);
			
			// Both quotes are needed; a value with one quote or none gives no links.
			if(start >= 0 && end > start) {
				String pipeline = urlVal.substring(start+1, end).trim();
				
				if(WSTExtensionPlugin.DEBUG_ISML_HYPERLINK_DETECTOR)
					WSTExtensionPlugin.trace(this.getClass().getName() + " pipeline val: " + pipeline);
				
				String nodeName = null;
				
				// Splits at the first hyphen. 'Cart-Show' gives pipeline Cart and node Show,
				// 'Cart-' gives Cart with no node, and 'A-B-C' gives A with node B-C. '-Show'
				// leaves an empty pipeline name and so yields no link.
				if((start = pipeline.indexOf("-")) >= 0) {
					nodeName = pipeline.substring(start + 1).trim();
					
					if(nodeName.isEmpty()) {
						nodeName = null;
					}
					
					pipeline = pipeline.substring(0, start).trim();
				}
				
				if(pipeline.isEmpty()) {
					pipeline = null;
				}
				
				if(pipeline != null) {
					List<CartridgePipeline> pipelines = this.getPipelines(pipeline);
					
					if(WSTExtensionPlugin.DEBUG_ISML_HYPERLINK_DETECTOR)
						WSTExtensionPlugin.trace(this.getClass().getName() + " pipelines for " + pipeline + ": " + pipelines.size());
					
					for(CartridgePipeline pipe : pipelines) {
						// Every link gets the same region, so pipelines of that name from several
						// cartridges are offered at one place.
						result.add(new CartridgePipelineHyperlink(pipe, nodeName, region));
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Appends .isml when it is missing, so template="checkout/cart" searches for
	 * checkout/cart.isml. Each template in any cartridge whose path matches under getTemplates'
	 * rule becomes one link.
	 */
	private List<IHyperlink> handleTemplate(Node templateAttr, IRegion region) {
		List<IHyperlink> result = new ArrayList<IHyperlink>();
		String template = templateAttr.getNodeValue();
		
		if(WSTExtensionPlugin.DEBUG_ISML_HYPERLINK_DETECTOR)
			WSTExtensionPlugin.trace(this.getClass().getName() + " template " + template);
		
		if(template != null && !template.trim().isEmpty()) {
			if(!template.endsWith(".isml")) {
				template += ".isml";
			}
			
			List<CartridgeTemplate> templates = this.getTemplates(template);
			
			if(WSTExtensionPlugin.DEBUG_ISML_HYPERLINK_DETECTOR)
				WSTExtensionPlugin.trace(this.getClass().getName() + " templates for " + template + ": " + templates.size());
			
			for(CartridgeTemplate temp : templates) {
				result.add(new CartridgeTemplateHyperlink(temp, region));
			}
		}
		
		return result;
	}
	
	/**
	 * The link covers the attribute's value as written (quotes included), so that it is underlined
	 * where the reference is. A value-less attribute keeps the region asked about.
	 */
	private IRegion getValueRegion(Node attr, IRegion region) {
		IDOMAttr domAttr = (IDOMAttr)attr;
		return domAttr.getValueRegionText() == null ? region : new Region(domAttr.getValueRegionStartOffset(), domAttr.getValueRegionText().length());
	}
	
	/**
	 * Uses only a structured model already open for the document; if none is open the result is
	 * null and no link is offered.
	 */
	private Node getCurrentNode(IDocument document, int offset) {
		IStructuredModel model = null;
		IndexedRegion indexedRegion = null;
		
		try {
			model = StructuredModelManager.getModelManager().getExistingModelForRead(document);
			if(model != null) {
				indexedRegion  = model.getIndexedRegion(offset);
				
				if(indexedRegion == null) {
					if(WSTExtensionPlugin.DEBUG_ISML_HYPERLINK_DETECTOR)
						WSTExtensionPlugin.trace(this.getClass().getName() + " adjusting backwards");
					
					// Retrying one character back still finds the tag when the offset sits just
					// past its end, where no region starts.
					indexedRegion = model.getIndexedRegion(offset - 1);
				}
			}
		} finally {
			// The read reference from getExistingModelForRead is counted by the model manager, so
			// it is released in finally, also when the lookup throws.
			if(model != null) {
				model.releaseFromRead();
			}
		}
	
		// instanceof also turns a null region into a null result.
		if(indexedRegion instanceof Node) {
			return (Node)indexedRegion;
		}
		
		return null;
	}
	
	/**
	 * Matches the identifying name exactly and case-sensitively across all project cartridges, so
	 * the same name in two cartridges gives two entries. A cartridge without a pipeline registry
	 * is skipped.
	 */
	private List<CartridgePipeline> getPipelines(String name) {
		BeehiveElement[] searchContexts = BeehiveElementSearchEngine.createProjectCartridgesSearchContext().getContextElements();
		List<CartridgePipeline> result = new ArrayList<CartridgePipeline>();
			
		for (BeehiveElement searchContext : searchContexts) {
			CartridgePipelineRegistry cpr = CartridgePipelineRegistry.getCartridgePipelineRegistry(searchContext);
			if (cpr == null) continue;

			BeehiveElement[] pipelines = cpr.getPipelines();
			for (BeehiveElement pipeline : pipelines) {
				if (pipeline instanceof CartridgePipeline) {
					
					if (pipeline.getIdentifyingName().equals(name)) { 
						result.add((CartridgePipeline) pipeline);
					}
				}
			}
		}

		return result;
	}	
	

	/**
	 * Accepts a path whose first occurrence of the name is at index 0 or 1. For example,
	 * checkout/cart.isml matches both checkout/cart.isml and /checkout/cart.isml, so one leading
	 * character such as a slash is tolerated.
	 */
	private List<CartridgeTemplate> getTemplates(String prefix) {
		BeehiveElement[] searchContexts = BeehiveElementSearchEngine.createProjectCartridgesSearchContext().getContextElements();
		List<CartridgeTemplate> result = new ArrayList<CartridgeTemplate>();

		for (BeehiveElement searchContext : searchContexts) {
			CartridgeTemplateRegistry ctr = CartridgeTemplateRegistry.getCartridgeTemplateRegistry(searchContext);
			if (ctr == null) continue;

			BeehiveElement[] elements = ctr.getAllLocaleDependendElements();
			for (BeehiveElement element : elements) {
				if (element instanceof CartridgeTemplate) {
					CartridgeTemplate template = (CartridgeTemplate) element;

					if (template.getPath().indexOf(prefix) == 1 || template.getPath().indexOf(prefix) == 0) {
						result.add(template);
					}
				}
			}
		}

		return result;
	}
	
    /**
     * Link to one pipeline and, when a start node name was given, to that node inside it.
     */
    class CartridgePipelineHyperlink implements IHyperlink {
    	CartridgePipeline pipeline;
    	String startNodeName;
    	IRegion hyperlinkRegion;
    	
    	CartridgePipelineHyperlink(CartridgePipeline pipeline, String startNodeName, IRegion hyperlinkRegion) {
    		this.pipeline = pipeline;
    		this.startNodeName = startNodeName;
    		this.hyperlinkRegion = hyperlinkRegion;
    	}
    	
		@Override
		public IRegion getHyperlinkRegion() {
			return hyperlinkRegion;
		}

		@Override
		public String getHyperlinkText() {
			// For pipeline Cart with node Show in cartridge app, the text reads Cart-Show (app);
			// without a node it reads Cart (app).
			return pipeline.getIdentifyingName() + ((startNodeName == null) ? "" : ("-" + startNodeName)) + " (" + pipeline.getCartridge().getCartridgeId() + ")";
		}

		@Override
		public String getTypeLabel() {
			return null;
		}

		@Override
		public void open() {
			try {
				// The pipeline opens first. The start node is revealed only when an editor part
				// came back and the pipeline has that node; otherwise the editor stays at its
				// default place.
				IEditorPart part = EditorUtility.openInEditor(pipeline, true);
				
				if(part != null) {
					if(startNodeName != null) {
						CartridgePipelineStartNode node = pipeline.getStartNode(startNodeName);
						
						if(node != null) {
							EditorUtility.revealInEditor(part, node);
						}
					}
				}
			} catch(Throwable e) {
				ExceptionHandler.handle(e, "Error Opening Pipeline", "The Pipeline '" + pipeline + "' could not be opened: ");
				if(WSTExtensionPlugin.DEBUG_ISML_HYPERLINK_DETECTOR) {
					WSTExtensionPlugin.trace(this.getClass().getName() + " open " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
    	
    }
    
    /**
     * Link to one template file; its text adds the cartridge id to the path, which tells apart
     * templates with the same path in different cartridges.
     */
    class CartridgeTemplateHyperlink implements IHyperlink {
    	CartridgeTemplate template;
    	IRegion hyperlinkRegion;

    	CartridgeTemplateHyperlink(CartridgeTemplate template, IRegion hyperlinkRegion) {
    		this.template = template;
    		this.hyperlinkRegion = hyperlinkRegion;
    	}
    	
		@Override
		public IRegion getHyperlinkRegion() {
			return hyperlinkRegion;
		}

		@Override
		public String getHyperlinkText() {
			return template.getPath() + " (" + template.getCartridge().getCartridgeId() + ")";
		}

		@Override
		public String getTypeLabel() {
			return null;
		}

		@Override
		public void open() {
			try {
				EditorUtility.openInEditor(template, true);
			} catch(Throwable e) {
				ExceptionHandler.handle(e, "Error Opening Template", "The Template '" + template + "' could not be opened: ");
				if(WSTExtensionPlugin.DEBUG_ISML_HYPERLINK_DETECTOR) {
					WSTExtensionPlugin.trace(this.getClass().getName() + " open " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
    	
    }
}
