/*
 * Gives the isanalyticsoff tag a fixed name and help text through AbstractTag's two accessors, and
 * both return constant strings.
 */
package com.dralelor.studio.wst.extension.tags;

/**
 * Uses every AbstractTag default: self-closing, no attributes and no parent restriction. Only the
 * name and description are set.
 */
public class ISAnalyticsOff extends AbstractTag {

	@Override
	public String getName() {
		// The name is a lowercase literal without brackets, so each call returns the same bare tag
		// name.
		return "isanalyticsoff";
	}

	@Override
	public String getDescription() {
		// The text holds HTML: the element's angle brackets are written as &lt; and &gt; entities
		// and a br tag splits it, so it reads correctly only where shown as HTML.
		return "Each HTML page served by the Digital Server includes a JavaScript snippet for Salesforce Commerce Cloud analytics and active merchandising tracking purposes. If you need to disable this tracking because it causes problems with your site, you can do so for the entire site by entering a Customer Support ticket, or you can include the &lt;isanalyticsoff/&gt; element at the end of one or more templates to disable analytics at the page level. <br/> Use this element for single pages only and only for an emergency. Though it is part of the API, we strongly suggest you consider the ramifications of using it because it will prevent the correct tracking of analytics and active merchandising data.";
	}

}
