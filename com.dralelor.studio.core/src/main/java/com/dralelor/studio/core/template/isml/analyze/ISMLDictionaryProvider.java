/*
 * Computes the dictionary accesses of an ISML template file into the given set; other element
 * kinds leave the set untouched. The set is emptied and then seeded with the write accesses of the
 * element that provides the template's dictionary, fetched through the shared access set manager.
 * It is then filled by walking the template AST with ISMLDictionaryAccessASTVisitor, which records
 * reads for object paths and loop iterators and writes for isset tags, and follows includes up to
 * ten levels deep.
 */
package com.dralelor.studio.core.template.isml.analyze;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.dictionary.DictionaryAccessSet;
import com.dralelor.studio.core.dictionary.DictionaryAccessSetManager;
import com.dralelor.studio.core.dictionary.IDictionaryProvider;
import com.dralelor.studio.core.template.CartridgeTemplateFileElement;
import com.dralelor.studio.core.template.isml.parser.ASTISML;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The IDictionaryProvider implementation providing the logic to process ISML files and detect
 * their dictionary access behavior. 
 */
public class ISMLDictionaryProvider implements IDictionaryProvider
{
	/* (non-Javadoc)
	 * @see com.dralelor.studio.core.dictionary.IDictionaryProvider#computeDictionaryAccesses(com.dralelor.studio.core.common.BeehiveElement, com.dralelor.studio.core.dictionary.DictionaryAccessSet, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void computeDictionaryAccesses(BeehiveElement beehiveElement, DictionaryAccessSet dictionaryAccessSet, IProgressMonitor monitor) throws CoreException
	{
		// handle template files
		if(beehiveElement instanceof CartridgeTemplateFileElement)
		{
			// Clearing first keeps accesses from an earlier computation from piling up.
			dictionaryAccessSet.clear();
			CartridgeTemplateFileElement templateFile = (CartridgeTemplateFileElement)beehiveElement;
			
			// get the dictionary providing element and grab the write accesses 
			BeehiveElement dictProviderElement = templateFile.getDictionaryProvidingElement(); 
			if(dictProviderElement != null)
			{
				DictionaryAccessSet dictionaryProviderElementAccessSet = DictionaryAccessSetManager.getInstance().getAccessSet(dictProviderElement, monitor);
				if(dictionaryProviderElementAccessSet != null)
					dictionaryAccessSet.add(dictionaryProviderElementAccessSet.getWriteAccesses());
			}
			
			ASTISML ast = templateFile.getAST(monitor);
			// The set travels as the visitor's data argument, and each visit adds to it.
			ast.jjtAccept(new ISMLDictionaryAccessASTVisitor(), dictionaryAccessSet);
		}
	}

}
