/*
 * Supplies content-assist proposals for templates in the structured XML editor by overriding hooks
 * of the default XML proposal computer. Tag proposals merge the built-in tag set from ITagUtil
 * with custom tags declared in templates that the active editor's file reaches through isinclude
 * references, found recursively. Each tag becomes an insertion string with its required
 * attributes, and a tag is offered only if isAllowed accepts its enclosing elements. Attribute
 * name proposals skip single-use attributes the element already has. Attribute value proposals
 * come from the attribute's value list, or a "${}" skeleton for expression attributes. Custom tags
 * are rebuilt from the active workbench editor on each request rather than cached.
 */
package com.dralelor.studio.wst.extension;

import static com.dralelor.studio.wst.extension.WSTExtensionPlugin.DEBUG_ISML_PROPOSAL_COMPUTER;
import static com.dralelor.studio.wst.extension.WSTExtensionPlugin.trace;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.core.template.CartridgeTemplateFileElement;
import com.dralelor.studio.core.template.isml.analyze.ISMLTemplateReferencesDetector;
import com.dralelor.studio.core.template.isml.analyze.TemplateReference;
import com.dralelor.studio.core.template.isml.parser.ASTISML;
import com.dralelor.studio.core.template.isml.parser.ASTTagNode;
import com.dralelor.studio.core.template.isml.parser.ISML2ASTConstants;
import com.dralelor.studio.core.template.isml.parser.ISMLTagHelper;
import com.dralelor.studio.core.template.isml.parser.SimpleNode;
import com.dralelor.studio.core.template.isml.parser.info.Info;
import com.dralelor.studio.core.template.isml.parser.info.TagInfo;
import com.dralelor.studio.wst.extension.tags.IAttr;
import com.dralelor.studio.wst.extension.tags.ISCustomTag;
import com.dralelor.studio.wst.extension.tags.ITag;
import com.dralelor.studio.wst.extension.tags.ITagUtil;
import com.dralelor.studio.wst.extension.tags.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;
import org.eclipse.wst.sse.core.utils.StringUtils;
import org.eclipse.wst.sse.ui.contentassist.CompletionProposalInvocationContext;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;
import org.eclipse.wst.xml.ui.internal.contentassist.ContentAssistRequest;
import org.eclipse.wst.xml.ui.internal.contentassist.DefaultXMLCompletionProposalComputer;
import org.eclipse.wst.xml.ui.internal.editor.XMLEditorPluginImageHelper;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Content assist proposals for templates.
 * 
 */
public class ISMLTemplatesCompletionProposalComputer extends DefaultXMLCompletionProposalComputer {

  /**
   * @return the tag image
   */
  private Image getTagImage() {
    // Each icon is fetched by path from the XML editor plugin's image helper, so these proposals
    // use the XML editor's icons.
    return XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/tag-generic.gif");
  }

  /**
   * @return the custom tag image
   */
  private Image getCustomTagImage() {
    return XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/tag_generic_emphasized_obj.gif");
  }

  /**
   * @return the attr image
   */
  private Image getAttrImage() {
    return XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/attribute_obj.gif");
  }

  /**
   * @return the required attr image
   */
  private Image getReqAttrImage() {
    return XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/att_req_obj.gif");
  }

  /**
   * Proposes the attributes of the element at the cursor, filtered by the typed prefix, each
   * inserted as `name=""` with the caret between the quotes.
   */
  @Override
  protected void addAttributeNameProposals(ContentAssistRequest contentAssistRequest, CompletionProposalInvocationContext context) {

    IDOMNode node = (IDOMNode) contentAssistRequest.getNode();
    String name = node.getNodeName();
    if (DEBUG_ISML_PROPOSAL_COMPUTER) {
      trace(getClass().getName() + " addAttributeNamePropsals");
      trace(getClass().getName() + " addAttributeNamePropsals tag name: " + name);
    }

    // A built-in tag with no attributes is treated like a miss, so a custom tag of the same name
    // still gets a chance; custom tags are only gathered when this fallback is needed.
    ITag tag = ITagUtil.getTag(name);
    if (tag == null || tag.getAttrs().size() == 0) {
      tag = ITagUtil.getTagMap(getCustomTags()).get(name);
      if (tag == null || tag.getAttrs().size() == 0) {
        return;
      }
    }

    // The element's current attributes, used below to drop single-use attributes that are already
    // set.
    NamedNodeMap namedNodeMap = node.getAttributes();

    // This list holds the attributes still worth proposing: those allowed
    // multiple times, plus single ones the element does not already carry.
    List<IAttr> proposableAttrs = new ArrayList<IAttr>();
    for (IAttr attr : tag.getAttrs()) {
      if (attr.isMultipleAllowed()) {
        proposableAttrs.add(attr);
      }
      else {
        Node attrNode = namedNodeMap.getNamedItem(attr.getName());
        if (attrNode == null) {
          proposableAttrs.add(attr);
        }
      }
    }

    int attrSize = proposableAttrs.size();

    if (attrSize == 0) {
      return;
    }

    String matchStr = contentAssistRequest.getMatchString();
    int offset = contentAssistRequest.getStartOffset();
    int begin = contentAssistRequest.getReplacementBeginPosition();

    if (DEBUG_ISML_PROPOSAL_COMPUTER) {
      trace(getClass().getName() + " addAttributeNamePropsals matchString: " + matchStr);
      trace(getClass().getName() + " addAttributeNamePropsals offset: " + offset);
      trace(getClass().getName() + " addAttributeNamePropsals begin: " + begin);
      trace(getClass().getName() + " addAttributeNamePropsals attrs size: " + attrSize);
    }

    for (Iterator<IAttr> it = proposableAttrs.iterator(); it.hasNext();) {
      IAttr attr = it.next();
      String attrName = attr.getName();

      // A null or empty match string proposes every remaining attribute; otherwise the name must
      // start with it, case-sensitively.
      if (matchStr == null || matchStr.length() <= 0 || attrName.startsWith(matchStr)) {

        int matchStringLength = (matchStr == null ? 0 : matchStr.length());
        // For attribute "url" the text is `url=""` of length 6, so the cursor offset 5 sits
        // between the quotes; it is fixed here, before any space or closing text is appended, so
        // it stays inside the quotes.
        String replacementString = attrName + "=\"\"";
        int replacementStringLength = replacementString.length();
        int cursorPosition = replacementStringLength - 1;

        IStructuredDocumentRegion firstRegion = node.getFirstStructuredDocumentRegion();
        IStructuredDocumentRegion endRegion = node.getEndStructuredDocumentRegion();
        String currentTagStructRegionStr = null;
        if (firstRegion != null) {
          currentTagStructRegionStr = firstRegion.getFullText();
          int fullTextLen = currentTagStructRegionStr.length();
          // Offset of the replacement start within the start tag's text; if the character there is
          // not a space, a space is appended so the new attribute does not run into the text that
          // follows it.
          int start = begin - firstRegion.getStart();
          if (fullTextLen > start) {
            String str = currentTagStructRegionStr.substring(start, start + 1);
            if (!str.equals(" ")) {
              replacementString = replacementString + " ";
              replacementStringLength = replacementStringLength + 1;
            }
          }
          // When the element has no end region and its start tag is not yet closed, the proposal
          // also closes it: `> </name>` for tags with an end tag, `/>` otherwise.
          // replacementStringLength is not updated for this and only feeds the trace output.
          if (endRegion == null && currentTagStructRegionStr != null
              && !currentTagStructRegionStr.trim().endsWith(">")) {
            replacementString =
                replacementString + (tag.hasEndTag() ? ('>' + (" </" + tag.getName() + '>')) : "/>");
          }
        }

        if (DEBUG_ISML_PROPOSAL_COMPUTER) {
          trace(getClass().getName() + " addAttributeNamePropsals attr: " + attrName);
          trace(getClass().getName() + " addAttributeNamePropsals offset: " + offset);
          trace(getClass().getName() + " addAttributeNamePropsals begin: " + begin);
          trace(getClass().getName() + " addAttributeNamePropsals matchStringLength: "
              + matchStringLength);
          trace(getClass().getName() + " addAttributeNamePropsals replacementStringLength: "
              + replacementStringLength);
          trace(getClass().getName() + " addAttributeNamePropsals cursor: " + cursorPosition);
        }

        // Replaces the typed prefix at begin, shows the required-attribute icon when the attribute
        // is required, and displays the attribute name with its description as additional info.
        CompletionProposal proposal =
            new CompletionProposal(replacementString, begin, matchStringLength, cursorPosition,
                (attr.isRequired() ? getReqAttrImage() : getAttrImage()), attrName, null,
                attr.getDescription());
        contentAssistRequest.addProposal(proposal);
      }
    }

  }

  /**
   * Proposes values for the attribute whose value the cursor is in, using only built-in tag
   * definitions; custom tags are not consulted here.
   */
  @Override
  protected void addAttributeValueProposals(ContentAssistRequest contentAssistRequest,
                                            CompletionProposalInvocationContext context) {

    IDOMNode node = (IDOMNode) contentAssistRequest.getNode();

    IStructuredDocumentRegion region = node.getFirstStructuredDocumentRegion();
    ITextRegionList regionList = region.getRegions();
    // Position of the current region among the start tag's regions; if it is not among them,
    // nothing is proposed.
    int i = regionList.indexOf(contentAssistRequest.getRegion());
    if (i < 0) {
      return;
    }

    ITextRegion nameRegion = null;
    // Walks back from the current region to the nearest attribute name region. If none is found,
    // nameRegion is left at the list's first region rather than null, and that region's text is
    // looked up as the attribute name below.
    while (i >= 0) {
      nameRegion = regionList.get(i--);
      if (nameRegion.getType().equals(DOMRegionContext.XML_TAG_ATTRIBUTE_NAME)) {
        break;
      }
    }

    String attrName = null;
    if (nameRegion != null) {
      attrName = region.getText(nameRegion);
    }

    if (attrName == null) {
      return;
    }

    String name = node.getNodeName();
    ITag tag = ITagUtil.getTag(name);

    if (DEBUG_ISML_PROPOSAL_COMPUTER) {
      trace(getClass().getName() + " addAttributeValueProposals");
      trace(getClass().getName() + " addAttributeValueProposals tag name: " + name);
      trace(getClass().getName() + " addAttributeValueProposals attr name: " + attrName);
    }

    // Not a known template tag, nothing to propose.
    if (tag == null) {
      return;
    }

    IAttr attr = null;
    List<IAttr> attrs = tag.getAttrs();
    // attr is reset to null after each non-matching entry, so it ends up non-null only when an
    // attribute name equals attrName exactly.
    for (Iterator<IAttr> it = attrs.iterator(); it.hasNext();) {
      attr = it.next();
      if (attr.getName().equals(attrName)) {
        break;
      }
      attr = null;
    }

    String value = "";
    // Only an attribute value region supplies text; in any other region the value is treated as
    // empty.
    if (contentAssistRequest.getRegion().getType().equals(DOMRegionContext.XML_TAG_ATTRIBUTE_VALUE)) {
      value = contentAssistRequest.getText();
    }

    String matchStr = null;
    int begin = contentAssistRequest.getReplacementBeginPosition();
    int length = contentAssistRequest.getReplacementLength();
    // If strip shortens the value and it opens with a quote, the quote is excluded from both the
    // match and the replaced range. For value `"ab"` and match string `"a`, matchStr is `a`, begin
    // moves one past the opening quote, and length 2 replaces `ab`, so both quotes stay.
    if (value.length() > (StringUtils.strip(value)).length()) {
      if ((value.startsWith("\"") || value.startsWith("'"))
          && contentAssistRequest.getMatchString().length() > 0) {
        matchStr = value.substring(1, contentAssistRequest.getMatchString().length());
        begin = begin + 1;
        length = (value.length() - 2);
      }
      else {
        // Otherwise the match string is the first getMatchString().length() characters of the
        // value, and the request's replacement range is used unchanged.
        matchStr = value.substring(0, contentAssistRequest.getMatchString().length());
      }
    }
    else {
      matchStr = value.substring(0, contentAssistRequest.getMatchString().length());
    }

    if (DEBUG_ISML_PROPOSAL_COMPUTER) {
      trace(getClass().getName() + " addAttributeValueProposals");
      trace(getClass().getName() + " addAttributeValueProposals tag name: " + name);
      trace(getClass().getName() + " addAttributeValueProposals attr name: " + attrName);
      trace(getClass().getName() + " addAttributeValueProposals matchString: " + matchStr);
      trace(getClass().getName() + " addAttributeValueProposals start: " + begin);
      trace(getClass().getName() + " addAttributeValueProposals length: " + length);
    }

    // Unknown attribute, nothing to propose.
    if (attr == null) {
      return;
    }

    List<String> values = attr.getValues();
    // An expression attribute with no fixed values gets only a `${}` skeleton; cursor position 2
    // puts the caret between the braces, and no other proposal is added.
    if (values.size() == 0 && attr.getType() == Type.EXPRESSION) {
      String replacementString = "${}";
      int cursorPosition = 2;
      CompletionProposal proposal =
          new CompletionProposal(replacementString, begin, length, cursorPosition);
      contentAssistRequest.addProposal(proposal);
      return;
    }

    for (Iterator<String> it = values.iterator(); it.hasNext();) {
      String attrValue = it.next();

      // Values are filtered by case-sensitive prefix, and each inserted value leaves the caret at
      // its end.
      if (matchStr == null || matchStr.length() <= 0 || attrValue.startsWith(matchStr)) {
        String replacementString = attrValue;
        int cursorPosition = replacementString.length();
        CompletionProposal proposal =
            new CompletionProposal(replacementString, begin, length, cursorPosition);
        contentAssistRequest.addProposal(proposal);
      }
    }
  }

  /**
   * Left empty, so the default XML computer adds no comment proposals; the doctype, end tag name,
   * end tag, entity and tag close hooks below are likewise emptied.
   */
  @Override
  protected void addCommentProposal(ContentAssistRequest contentAssistRequest,
                                    CompletionProposalInvocationContext context) {
  }

  @Override
  protected void addDocTypeProposal(ContentAssistRequest contentAssistRequest,
                                    CompletionProposalInvocationContext context) {
  }

  @Override
  protected void addEmptyDocumentProposals(ContentAssistRequest contentAssistRequest,
                                           CompletionProposalInvocationContext context) {

    if (DEBUG_ISML_PROPOSAL_COMPUTER) {
      trace(getClass().getName() + " addEmptyDocProposals");
    }

    // addTagInsertionProposals ignores the child position, so an empty document gets the full
    // sorted tag list, filtered by isAllowed against the request's parent chain.
    int documentPosition = 0;
    addTagInsertionProposals(contentAssistRequest, documentPosition, context);
  }

  @Override
  protected void addEndTagNameProposals(ContentAssistRequest contentAssistRequest,
                                        CompletionProposalInvocationContext context) {
  }

  @Override
  protected void addEndTagProposals(ContentAssistRequest contentAssistRequest,
                                    CompletionProposalInvocationContext context) {
  }

  @Override
  protected void addEntityProposals(ContentAssistRequest contentAssistRequest,
                                    ITextRegion currentRegion,
                                    IDOMNode xmlNode,
                                    CompletionProposalInvocationContext context) {
  }

  @Override
  protected void addTagCloseProposals(ContentAssistRequest contentAssistRequest,
                                      CompletionProposalInvocationContext context) {
  }

  @Override
  protected void addTagInsertionProposals(ContentAssistRequest contentAssistRequest,
                                          int childPosition,
                                          CompletionProposalInvocationContext context) {

    if (DEBUG_ISML_PROPOSAL_COMPUTER) {
      trace(getClass().getName() + " addTagInsertionProposals");
    }

    // Every tag proposal replaces the request's own replacement range; the custom tags are
    // gathered again through the three-argument getProposals.
    List<CompletionProposal> proposals =
        this.getProposals(contentAssistRequest,
            contentAssistRequest.getReplacementBeginPosition(),
            contentAssistRequest.getReplacementLength());
    for (CompletionProposal p : proposals) {
      contentAssistRequest.addProposal(p);
    }
  }

  @Override
  protected void addTagNameProposals(ContentAssistRequest contentAssistRequest,
                                     int childPosition,
                                     CompletionProposalInvocationContext context) {

    // Text and match string are lowercased, so the built-in lookup below is done on the lowercased
    // text; the match string only feeds the trace output.
    String text = contentAssistRequest.getText().toLowerCase();
    String matchString = contentAssistRequest.getMatchString().toLowerCase();
    IStructuredDocumentRegion docRegion = contentAssistRequest.getDocumentRegion();
    int begin = docRegion.getStart();
    int length = docRegion.getLength();
    ITag tag = ITagUtil.getTag(text);

    if (DEBUG_ISML_PROPOSAL_COMPUTER) {
      trace(getClass().getName() + " addTagNameProposals");
      trace(getClass().getName() + " addTagNameProposals begin: " + begin);
      trace(getClass().getName() + " addTagNameProposals len: " + length);
      trace(getClass().getName() + " addTagNameProposals tag: " + tag);
      trace(getClass().getName() + " addTagNameProposals text: " + text);
    }

    // Special processing for "i" and "is".
    if (text.equals("i") || text.equals("is")) {
      if (DEBUG_ISML_PROPOSAL_COMPUTER) {
        trace(getClass().getName() + " addTagNameProposals matchString 1: " + matchString);
      }

      List<CompletionProposal> proposals = this.getProposals(contentAssistRequest, begin, text.length() + 1);
      for (CompletionProposal p : proposals) {
        contentAssistRequest.addProposal(p);
      }
      return;
    }

    // At a tag-open region, a bare `<` replaces the whole region text; any other text moves begin
    // back one character and replaces just that one character.
    if (contentAssistRequest.getRegion().getType().equals(DOMRegionContext.XML_TAG_OPEN)) {

      if (DEBUG_ISML_PROPOSAL_COMPUTER) {
        trace(getClass().getName() + " addTagNameProposals matchString 2: " + matchString);
      }

      int len = docRegion.getText().length();
      if (!text.equals("<")) {
        begin = begin - 1;
        len = 1;
      }
      List<CompletionProposal> proposals = this.getProposals(contentAssistRequest, begin, len);
      for (CompletionProposal p : proposals) {
        contentAssistRequest.addProposal(p);
      }
      return;
    }

    // Special code to deal with the templates tags.
    if (text.startsWith("is")) {

      if (DEBUG_ISML_PROPOSAL_COMPUTER) {
        trace(getClass().getName() + " addTagNameProposals matchString 3: " + matchString);
      }

      List<ITag> customTags = null;
      if (tag == null) {
        customTags = this.getCustomTags();
        for (ITag t : customTags) {
          if (t.getName().trim().toLowerCase().equals(text)) {
            tag = t;
            break;
          }
        }
      }

      // With no known tag, the replaced range is shrunk to the typed name plus the `<`; for a
      // known tag the whole document region is replaced.
      if (tag == null) {
        length = text.length() + 1;
      }

      List<CompletionProposal> props =
          this.getProposals(contentAssistRequest, begin, length, customTags == null
              ? this.getCustomTags()
              : customTags);
      for (Iterator<CompletionProposal> it = props.iterator(); it.hasNext();) {
        CompletionProposal proposal = it.next();
        String dsp = proposal.getDisplayString();
        // Display strings are tag names, so this keeps tags that extend the typed text and drops a
        // tag whose name equals it exactly; the comparison is case-sensitive against the
        // lowercased text.
        if (dsp.startsWith(text) && !dsp.equals(text)) {
          contentAssistRequest.addProposal(proposal);
        }
      }
    }
  }

  /**
   * @param contentAssistRequest the <code>ContentAssistRequest</code>
   * @param tag the well known <code>ITag</code>
   */
  private boolean isAllowed(ContentAssistRequest contentAssistRequest, ITag tag) {
    // A tag with no parents is always allowed. Otherwise the walk from the request's parent upward
    // accepts the first ancestor whose lowercased name is in the parents list. It rejects at the
    // first built-in tag ancestor that is not listed and passes over other markup. For a parents
    // list holding "p1", a position inside plain markup nested in `<p1>` is accepted. The names
    // are compared in lowercase, so only lowercase entries in the parents list can match.
    boolean result = true;

    // If no parents then all good we are a top level tag.
    List<String> parents = tag.getParents();
    if (parents.size() > 0) {
      // By default not allowed as there are parents.
      result = false;

      // parent specific
      IDOMNode curNode = (IDOMNode) contentAssistRequest.getParent();
      while (curNode != null) {
        String name = curNode.getNodeName();
        if (parents.contains(name.toLowerCase())) {
          result = true;
          break;
        }

        // Test if parent a template tag.
        else if (ITagUtil.getTag(name) != null) {
          break;
        }

        // Next parent.
        curNode = (IDOMNode) curNode.getParentNode();
      }
    }

    return result;
  }

  /**
   * @param contentAssistRequest the <code>ContentAssistRequest</code>
   * @param begin
   * @param length
   * @return List
   */
  private List<CompletionProposal> getProposals(ContentAssistRequest contentAssistRequest,
                                                int begin,
                                                int length) {

    return this.getProposals(contentAssistRequest, begin, length, this.getCustomTags());
  }

  /**
   * @param contentAssistRequest the <code>ContentAssistRequest</code>
   * @param begin
   * @param length
   * @param customTags List
   * @return List
   */
  private List<CompletionProposal> getProposals(ContentAssistRequest contentAssistRequest,
                                                int begin,
                                                int length,
                                                List<ITag> customTags) {
    // Built-in and custom tags are merged without removing duplicates, so a custom tag sharing a
    // built-in name yields two proposals. String.compareTo sorts case-sensitively, uppercase names
    // before lowercase ones.
    List<ITag> tags = ITagUtil.getTags();
    tags.addAll(customTags);

    Collections.sort(tags, new Comparator<ITag>(){

      public int compare(ITag one, ITag two) {
        return one.getName().compareTo(two.getName());
      }
    });

    return this.addProposals(tags, contentAssistRequest, begin, length);
  }

  /**
   * @param tags the tags Collection
   * @param contentAssistRequest the <code>ContentAssistRequest</code>
   * @param begin
   * @param length
   * @return List
   */
  private List<CompletionProposal> addProposals(Collection<ITag> tags,
                                                ContentAssistRequest contentAssistRequest,
                                                int begin,
                                                int length) {

    List<CompletionProposal> proposedInfo = new ArrayList<CompletionProposal>();

    // Every proposal shares the same begin and length, shows the tag name, and carries the tag
    // description as additional info.
    for (ITag tag : tags) {

      // Process right parents.
      if (!this.isAllowed(contentAssistRequest, tag)) {
        continue;
      }

      String name = tag.getName();
      StringBuffer replacementString = new StringBuffer(this.getTag(tag));
      // Cursor placement. With a required attribute it goes just after the first quote. For `<t
      // a=""> </t>` the quote is at 5, so the cursor is 6. With only optional attributes it goes
      // after the first space, or after the name when there is none. With no attributes and an end
      // tag it goes after the first '>', e.g.
      // 3 in `<t> </t>`. Otherwise it goes to the end.
      int cursor = replacementString.indexOf("\"");
      int cursorPosition = replacementString.length();
      if (cursor > 0) {
        cursorPosition = cursor + 1;
      }
      else {
        if (tag.getAttrs().size() > 0) {
          int space = replacementString.indexOf(" ");
          cursorPosition = (space >= 0 ? space + 1 : name.length() + 1);
        }
        else {
          if (tag.hasEndTag()) {
            cursorPosition = replacementString.indexOf(">") + 1;
          }
        }
      }

      CompletionProposal proposal =
          new CompletionProposal(replacementString.toString(), begin, length, cursorPosition, this
              .getTagImage(tag), name, null, tag.getDescription());
      proposedInfo.add(proposal);
    }
    return proposedInfo;
  }

  /**
   * @param tag the <code>ITag</code>
   * @return Image
   */
  private Image getTagImage(ITag tag) {
    // Custom tags get the emphasized tag icon, all others the generic one.
    return (tag instanceof ISCustomTag ? this.getCustomTagImage() : this.getTagImage());
  }

  /**
   * @param tag the <code>ITag</code>
   * @return String
   */
  private String getTag(ITag tag) {
    // Builds the insertion text: `<name`, then ` attr=""` for each required attribute in
    // declaration order, then the closing. A tag with an end tag gets `> </name>`. A terminated
    // tag gets `/>` and any other gets `>`, each preceded by a space when required attributes were
    // written. For terminated tag t with required attribute a this gives `<t a="" />`, and without
    // required attributes `<t/>`.
    StringBuffer buff = new StringBuffer();

    boolean hasRequired = false;
    buff.append("<" + tag.getName());
    for (IAttr attr : tag.getAttrs()) {
      if (attr.isRequired()) {
        buff.append(" " + attr.getName() + "=\"\"");
        hasRequired = true;
      }
    }

    if (tag.hasEndTag()) {
      buff.append('>' + (" </" + tag.getName() + '>'));
    }
    else {
      if (tag.isTerminated()) {
        if (hasRequired) {
          buff.append(" ");
        }
        buff.append("/>");
      }
      else {
        if (hasRequired) {
          buff.append(" ");
        }
        buff.append(">");
      }
    }

    return buff.toString();
  }

  /**
   * @return the resource <code>IResource</code> of the currently active <code>IWorkbenchPage</code>
   */
  private IResource getResource() {
    // Follows active window, active page and active part; the result is null if any step is
    // missing, the active part is not an editor, or its input does not adapt to IResource.
    IResource result = null;

    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (window != null) {
      IWorkbenchPage page = window.getActivePage();
      if (page != null) {
        IWorkbenchPart part = page.getActivePart();
        if (part instanceof IEditorPart) {
          IEditorPart editorPart = (IEditorPart) part;
          IEditorInput input = editorPart.getEditorInput();
          if (input != null) {
            result = input.getAdapter(IResource.class);
          }
        }
      }
    }

    return result;
  }

  /**
   * @return the List of custom tags as <code>ITag</code>'s
   */
  private List<ITag> getCustomTags() {

    // Only a resource resolving to a template file element yields custom tags. A fresh reference
    // map per call means the include graph is walked again on every request.
    List<ITag> tags = new ArrayList<ITag>();
    IResource resource = this.getResource();
    BeehiveResourceManager brm = BeehiveResourceManager.getInstance();
    BeehiveElement element = brm.getBeehiveElement(resource);
    if (element instanceof CartridgeTemplateFileElement) {
      Map<String, TemplateReference> refMap = new HashMap<String, TemplateReference>();
      this.getReferences((CartridgeTemplateFileElement) element, refMap, tags);
    }

    return tags;
  }

  /**
   * @param moduleTemplate the module <code>CartridgeTemplate</code>
   * @return List
   */
  private List<ITag> getModlueTags(CartridgeTemplate moduleTemplate) {
    // A null template yields an empty list.
    List<ITag> tags = new ArrayList<ITag>();
    if (moduleTemplate == null) {
      return tags;
    }

    BeehiveElement[] bees = null;
    CartridgeTemplateFileElement fe = null;
    ASTISML ast = null;
    try {
      // Each locale-dependent file element overwrites ast, so only the AST of the last template
      // file element in the array is used, even if that one is null. A Throwable is swallowed and
      // leaves ast as last assigned.
      bees = moduleTemplate.getLocaleDependendFileElements();
      if (bees != null) {
        for (BeehiveElement be : bees) {
          if (be instanceof CartridgeTemplateFileElement) {
            fe = (CartridgeTemplateFileElement) be;
            ast = fe.getAST(null);
          }
        }
      }
    }
    catch (Throwable t) {
    }

    if (ast != null) {
      // Each custom tag declared in that AST becomes an ISCustomTag appended to the result.
      TagInfo[] tis = ISMLTagHelper.getDeclaredCustomTags(ast);
      for (TagInfo ti : tis) {
        ISCustomTag t = new ISCustomTag(ti);
        tags.add(t);
      }
    }

    return tags;
  }

  /**
   * @param element <code>CartridgeTemplateFileElement</code>
   * @param refMap Map
   * @param tags List
   */
  private void getReferences(CartridgeTemplateFileElement element,
                             Map<String, TemplateReference> refMap,
                             List<ITag> tags) {

    // Collects custom tags depth-first from every template this element includes, sharing refMap
    // and tags across the recursion. A null element, a parse failure or a null AST contributes
    // nothing.
    if (element == null) {
      return;
    }

    ASTISML ast = null;
    try {
      ast = element.getAST(null);
    }
    catch (Throwable t) {
    }

    if (ast == null) {
      return;
    }

    // Searches the element's cartridge and its required cartridges for templates referenced from
    // this AST.
    ISMLTemplateReferencesDetector detector = new ISMLTemplateReferencesDetector(
        BeehiveElementSearchEngine.createCartridgeAndRequiredSearchContext(element.getCartridge()), ISMLTemplateReferencesDetector.DETECT_REFERENCED_TEMPLATES);
    ast.jjtAccept(detector, null);

    for (TemplateReference ref : detector.getReferencedElements()) {

      // Must be in a tag.
      boolean tag = false;
      SimpleNode node = ref.getASTNode();
      // Climbs from the reference's node to its nearest enclosing tag node only; the reference
      // counts just when that nearest tag starts with the isinclude token, and outer tags are
      // never examined.
      for (; node != null; node = node.getParent()) {

        if (!(node instanceof ASTTagNode)) {
          continue;
        }

        Info info = node.getInfo();
        // Only an isinclude tag qualifies.
        if (info != null && ISML2ASTConstants.ISINCLUDE == info.getStartTokenID()) {
          tag = true;
        }
        break;
      }

      if (tag == false) {
        continue;
      }

      // The key joins this element's cartridge with the referenced name. A key seen before is
      // skipped, which also ends cycles such as a template including itself or A including B
      // including A.
      String nameKey = element.getCartridge() + ":" + ref.getName();
      TemplateReference curRef = refMap.get(nameKey);
      if (curRef != null) {
        continue;
      }

      refMap.put(nameKey, ref);
      // Only references resolving to a template contribute. Its declared tags are added first,
      // then its resource is resolved to a file element and scanned the same way, so tags from
      // includes of includes are found.
      if (ref.getBeehiveElement() instanceof CartridgeTemplate) {
        List<ITag> modTags = this.getModlueTags((CartridgeTemplate) ref.getBeehiveElement());
        if (modTags != null && modTags.size() > 0) {
          tags.addAll(modTags);
        }

        // Important step to find includes of includes.
        IResource resource = ((CartridgeTemplate) ref.getBeehiveElement()).getResource();

        BeehiveResourceManager brm = BeehiveResourceManager.getInstance();
        BeehiveElement element2 = brm.getBeehiveElement(resource);

        // Sub References....
        if (element2 instanceof CartridgeTemplateFileElement) {
          this.getReferences((CartridgeTemplateFileElement) element2, refMap, tags);
        }
      }
    }
  }
}
