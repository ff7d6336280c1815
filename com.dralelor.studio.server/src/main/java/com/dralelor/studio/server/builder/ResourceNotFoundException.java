/*
 * CoreException subtype carrying a given status; FullUploadVisitor throws it when a local file to
 * upload is missing on disk.
 */
package com.dralelor.studio.server.builder;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class ResourceNotFoundException extends CoreException
{	
	private static final long serialVersionUID = -6684471964157746963L;

	public ResourceNotFoundException(IStatus status) {
		super(status);
	}

}
