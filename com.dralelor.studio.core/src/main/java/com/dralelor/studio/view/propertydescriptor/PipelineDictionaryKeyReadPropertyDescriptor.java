package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryAccessSet;
import com.dralelor.studio.core.dictionary.DictionaryAccessSetManager;
import com.dralelor.studio.core.dictionary.ObjectPathVariable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Offers every variable read by the dictionary providers. It does no type ranking and no prefix
 * filtering.
 */
public class PipelineDictionaryKeyReadPropertyDescriptor extends BeehivePropertyDescriptor {
	final BeehiveElement[] dictionaryProviders;
	final String expectedTypeName;
	
	/**
	 * creates a new instance
	 * 
	 * @param id
	 *                Descriptor ID
	 * @param displayName
	 *                Label
	 * @param description
	 *                description text
	 * @param choices
	 *                renderer choices
	 * @param advanced
	 *                if set to true then the corresponding editor field will not
	 *                always be displayed in the property sheet.
	 * @param dictionaryProviders
	 *                model elements that might write into the dictionary
	 */
	public PipelineDictionaryKeyReadPropertyDescriptor(final Object object, final String id, final String displayName,
			final String description, final String[] choices, final boolean advanced,
			final BeehiveElement[] dictionaryProviders, final String helpTopic) {
		// Delegates with readDependencyName null, so the passed provider list is used.
		this(object, id, displayName, description, choices, advanced, null, dictionaryProviders, helpTopic);
	}

	/**
	 * creates a new instance
	 * 
	 * @param id
	 *                Descriptor ID
	 * @param displayName
	 *                Label
	 * @param description
	 *                description text
	 * @param choices
	 *                renderer choices
	 * @param advanced
	 *                if set to true then the corresponding editor field will not
	 *                always be displayed in the property sheet.
	 * @param readDependencyName
	 *                an optional name of a model element property. If a value is
	 *                provided then the dictionary provider list and the dictionary
	 *                usage are taken from the model element with the given
	 *                identifier. Otherwise the dictionary provider list passed in
	 *                dictionaryProviders is used.
	 * @param dictionaryProviders
	 *                model elements that might write into the dictionary
	 */
	public PipelineDictionaryKeyReadPropertyDescriptor(final Object object, final String id, final String displayName,
			final String description, final String[] choices, final boolean advanced, final String readDependencyName,
			final BeehiveElement[] dictionaryProviders, final String expectedTypeName) {
		super(object, id, displayName, description, choices, advanced, readDependencyName);
		this.dictionaryProviders = dictionaryProviders;
		this.expectedTypeName = expectedTypeName;
	}

	@Override
	protected boolean supportsContentAssistance() {
		if ( this.dictionaryProviders != null ) {
			return true;
		}
		return false;
	}
	
	/**
	 * prepares the context specific completion proposals.
	 */
	protected ICompletionProposal[] getCompletionProposals(IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset) throws CoreException, BadLocationException {
		List propsList = new ArrayList();
		// Not gated on dictionaryProviders here; supportsContentAssistance returns false when they
		// are null.
		DictionaryAccessSet accessSet = DictionaryAccessSetManager.getInstance().getAccessSet(this.dictionaryProviders, null);
		if ( accessSet != null ) {
			// Collapses duplicate variables reported by several read accesses, as judged by
			// equals.
			Set varSet = new HashSet();

			DictionaryAccess[] accesses = accessSet.getReadAccesses();
			for (int i = 0; i < accesses.length; i++) {
				varSet.add(accesses[i].getObjectPathVariable());
			}

			for (Iterator iter = varSet.iterator(); iter.hasNext();) {
				ObjectPathVariable var = (ObjectPathVariable) iter.next();
				// Inserted at the cursor without replacing any typed text.
				ModelBasedCompletionProposal	proposal = new ModelBasedCompletionProposal(var, documentOffset, getCompletionProposalLabelProvider());
				propsList.add(proposal);
			}
		}
		// Never null; an absent access set gives an empty array.
		return (ICompletionProposal[])propsList.toArray(new ICompletionProposal[0]);
	}

}
