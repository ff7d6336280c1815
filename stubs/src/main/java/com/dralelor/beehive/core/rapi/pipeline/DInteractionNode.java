/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

public class DInteractionNode extends DNode {

	private static final long serialVersionUID = 1L;

	private DTemplate template;
	private String interactionProcessor;
	private boolean transactionRequired;

	public DTemplate getTemplate() {
		return template;
	}

	public void setTemplate(DTemplate template) {
		this.template = template;
	}

	public String getInteractionProcessor() {
		return interactionProcessor;
	}

	public void setInteractionProcessor(String interactionProcessor) {
		this.interactionProcessor = interactionProcessor;
	}

	public boolean isTransactionRequired() {
		return transactionRequired;
	}

	public void setTransactionRequired(boolean transactionRequired) {
		this.transactionRequired = transactionRequired;
	}
}
