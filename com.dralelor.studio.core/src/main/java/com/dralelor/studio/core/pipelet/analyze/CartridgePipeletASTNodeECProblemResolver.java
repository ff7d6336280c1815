/*
 * Rewrites a pipelet's returned-code expression in its Java source to PIPELET_NEXT or
 * PIPELET_ERROR and, when PIPELET_ERROR is written, turns on the pipelet's error connector. The
 * return-code type is parsed from the resolution context string. The chosen option index picks the
 * replacement only for RETURN_CODE_OTHER, and getOptionMessages lists the choices in that same
 * index order. The edit goes through the compilation unit's buffer, which is then reconciled and
 * saved unless the unit came from a working copy; after that the pipelet is saved if its
 * error-connector flag changed. Failures are passed to handleException.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.util.BeehiveCompilationUnit;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Corrects the returned code of the pipelet in the source code and, if needed, sets the
 * error connector property of the pipelet.
 */
public class CartridgePipeletASTNodeECProblemResolver extends CartridgePipeletASTNodeProblemResolver
{
    public void solveProblem() throws InvocationTargetException
    {
        String repStr = "PIPELET_NEXT";

        // RETURN_CODE_OTHER: mixed return codes, RETURN_CODE_ERROR_VALUE: error return code
        if (getReturnCodeType() == PipeletReturnCode.RETURN_CODE_OTHER) {
            // For type RETURN_CODE_OTHER the option index follows getOptionMessages: 0 keeps
            // PIPELET_NEXT and 1 picks PIPELET_ERROR. Type RETURN_CODE_NEXT_VALUE and any other
            // type keep PIPELET_NEXT.
            if (getOption() == 1) {
                repStr = "PIPELET_ERROR";
            }
        } else if (getReturnCodeType() == PipeletReturnCode.RETURN_CODE_ERROR_VALUE) {
            repStr = "PIPELET_ERROR";
        }

        // Only an accessible file resource behind the marker is edited; any other resource leaves
        // both the source and the pipelet unchanged.
        IResource r = getMarker().getResource();
        if (r != null && r.isAccessible() && r instanceof IFile) {
            ASTNode node = getASTNode();
            try {
                CartridgePipelet pipeletElement = getPipelet();
                BeehiveCompilationUnit compUnit = pipeletElement
                        .getCompilationUnit();
                // The node is the return expression the problem was recorded for; without it or a
                // compilation unit nothing is replaced.
                if (node != null && compUnit != null) {
                    IBuffer buffer = compUnit.getBuffer();

                    if (buffer != null) {
                        // Replaces the node's exact source range with the constant name, e.g. a
                        // node at offset 120 with length 10 becomes "PIPELET_ERROR" spanning
                        // offsets 120 to 132.
                        buffer.replace(node.getStartPosition(), node
                                .getLength(), repStr);

                        // The unit is reconciled after the buffer edit and before any save or
                        // pipelet update.
                        compUnit.reconcile();

                        // Only a unit not created from a working copy has its buffer saved here
                        // with force set to true. A failed save is reported, but the
                        // error-connector step below still runs.
                        if (!compUnit.wasCreatedFromWorkinCopy()) {
                            // Save changes
                            try {
                                buffer.save(null, true);
                            } catch (JavaModelException jme) {
                                this
                                        .handleException(
                                                "Could not replace with "
                                                        + repStr,
                                                new InvocationTargetException(
                                                        jme));
                            }
                        }
                        
                        // Only a PIPELET_ERROR replacement needs the error connector. The pipelet
                        // is saved only when setErrorConnector returns true.
                        if (repStr.equals("PIPELET_ERROR")) {
                            if (pipeletElement.setErrorConnector(true)) {
                                try {
                                    pipeletElement.save();
                                } catch (CoreException ce) {
                                    this.handleException("Could not set error connector property", ce);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any other failure, including runtime exceptions from the buffer or pipelet, is
                // wrapped in an InvocationTargetException and reported instead of propagating.
                this.handleException("An anexpected error occured.",
                        new InvocationTargetException(e));
            }
        }
    }

    /**
     * Each message's array index is the option value that solveProblem reads. Returns null for
     * types other than RETURN_CODE_NEXT_VALUE, RETURN_CODE_ERROR_VALUE and RETURN_CODE_OTHER, for
     * example RETURN_CODE_UNKNOWN.
     */
    public String[] getOptionMessages()
    {
        // Stays null for any type not matched below.
        String[] optionMessages = null;
        int problemReturnCodeType = getReturnCodeType();
        if (problemReturnCodeType == PipeletReturnCode.RETURN_CODE_OTHER) {
            String optionMessage1 = "Replace with PIPELET_NEXT.";
            String optionMessage2 = "Replace with PIPELET_ERROR.";
            optionMessages = new String[] { optionMessage1, optionMessage2 };
        } else if (problemReturnCodeType == PipeletReturnCode.RETURN_CODE_ERROR_VALUE) {
            String optionMessage1 = "Replace with PIPELET_ERROR.";
            optionMessages  = new String[] { optionMessage1 };
        } else if (problemReturnCodeType == PipeletReturnCode.RETURN_CODE_NEXT_VALUE) {
            String optionMessage1 = "Replace with PIPELET_NEXT.";
            optionMessages  = new String[] { optionMessage1 };
        }
        return optionMessages;
    }
    
    /**
     * Expects the context string to be the decimal return-code type alone, such as the number
     * CartridgePipeletASTNodeErrorConnectorProblem appends. Any other text makes parseInt throw
     * NumberFormatException.
     */
    protected int getReturnCodeType() {
        return Integer.parseInt(this.getProblemResolutionContextString());
    }

}
