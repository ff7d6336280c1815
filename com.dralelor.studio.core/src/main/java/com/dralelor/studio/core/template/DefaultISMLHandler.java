package com.dralelor.studio.core.template;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.template.isml.parser.ASTISML;
import com.dralelor.studio.core.template.isml.parser.ISML2AST;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Default ISML handler
 *
 */
public class DefaultISMLHandler implements IISMLHandler 
{
	/**
	 * Singleton property.
	 */
	static IISMLHandler instance = null;

    /**
     * Singleton accessor.
     * @return the instance.
     */
    public static IISMLHandler getInstance()
    {
        // Creates the one shared instance lazily, on first access.
        if (instance == null)
        {
            instance = new DefaultISMLHandler();
        }
        return instance;
    }

	/**
	 * Hidden Constructor.
	 */
    private DefaultISMLHandler()
    {
    }
    
     /**
     * Parses the source file of the given template into a new AST
     * and fires an AST creation event on the template.
     * <br>
     * 
     * @param elt_p
     *            the template element.
     * @param monitor_p
     *            a progress monitor used while parsing.
     * @return the AST.
     * @throws CoreException
     */
    public ASTISML getAST(final CartridgeTemplateFileElement elt_p, IProgressMonitor monitor_p) throws CoreException
    {
        // Workspace files are read through IFile; anything else is read straight from the file
        // system.
        InputStream in = null;
        try
        {               
            // the file is in workspace
            if (elt_p.getSourceEntry().getResource() instanceof IFile)
            {
                in = ((IFile) elt_p.getSourceEntry().getResource()).getContents();
            }
            // external file
            else{
            
            	in = new FileInputStream(elt_p.getSourceEntry().getFile());
            }

            // should not happen
            if (in == null)
            {
                // This BeehiveCoreException is caught by the handler below and wrapped again as a
                // parse failure.
                throw new BeehiveCoreException(elt_p, "Cannot access input stream: Illegal state reached.");
            }
            
            // no progress monitor - create 
            if (monitor_p == null)
            {
                monitor_p = new NullProgressMonitor();
            }

            // create new ast parser
            in = new BufferedInputStream(in);
            
            // Parses the whole buffered stream. Any exception from reading or parsing becomes a
            // BeehiveCoreException that names the template.
            ASTISML ast = new ISML2AST(monitor_p, in).ast();
            
            // fire event
            elt_p.fireASTCreation(ast, null);

            return ast;

        }
        catch (Exception e)
        {
            throw new BeehiveCoreException(elt_p, "Unable to parse isml", e);
        }
        finally
        {
            // The stream is closed here on every path. A failing close is ignored so that it
            // cannot hide the result or the parse error.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {// ignore
                }
            }
        }
    }
}
