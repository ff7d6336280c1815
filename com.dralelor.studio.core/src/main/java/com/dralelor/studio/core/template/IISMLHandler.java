package com.dralelor.studio.core.template;

import com.dralelor.studio.core.template.isml.parser.ASTISML;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for tools that will transform an ISML file to an AST
 *
 */
public interface IISMLHandler 
{

    /**
     * Returns the AST representation of the ISML element passed in
     * @param elt_p
     * @param monitor_p
     * @return
     * @throws CoreException
     */
    ASTISML getAST(final CartridgeTemplateFileElement elt_p, IProgressMonitor monitor_p) throws CoreException;


}
