/*
 * Describes pipeline files for the Eclipse content type system by passing both stream and reader
 * input to the standard XML content describer and returning its result unchanged.
 */
package com.dralelor.studio.core.pipeline;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.XMLContentDescriber;

public class PipelineContentDescriber extends XMLContentDescriber {
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.content.XMLContentDescriber#describe(java.io.InputStream, org.eclipse.core.runtime.content.IContentDescription)
	 */
	public int describe(InputStream input, IContentDescription description) throws IOException {
		// The result is the VALID, INVALID or INDETERMINATE constant computed by the XML
		// describer.
		int result = super.describe(input, description);
		
		return result;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.content.XMLContentDescriber#describe(java.io.Reader, org.eclipse.core.runtime.content.IContentDescription)
	 */
	public int describe(Reader input, IContentDescription description) throws IOException {
		int result = super.describe(input, description);

		return result;			
	}
}
