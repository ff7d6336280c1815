/*
 * Reports a pipelet whose returned code does not match its expected return value, anchored at the
 * return expression's AST node, and hands resolution to CartridgePipeletASTNodeECProblemResolver.
 * The stored return code's type selects the message and is appended to the resolution context,
 * where the resolver parses it back as an integer.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

public class CartridgePipeletASTNodeErrorConnectorProblem extends
        CartridgePipeletASTNodeProblem
{
    /**
     * Set once by the constructor and read by getMessage and getProblemResolutionContext, which
     * both dereference it.
     */
    private PipeletReturnCode retC = null;

    public CartridgePipeletASTNodeErrorConnectorProblem(
            CartridgePipelet problemPipelet, int problemType,
            PipeletReturnCode returnCode)
    {
        super(problemPipelet, problemType, returnCode.getExpression());
        this.retC = returnCode;
    }

    public String getMessage()
    {
        String msg = "";
        // RETURN_CODE_UNKNOWN and RETURN_CODE_OTHER share one message. Other types give an empty
        // message.
        switch (this.retC.getReturnCodeType()) {
        case PipeletReturnCode.RETURN_CODE_ERROR_VALUE:
            msg = "The pipelet does not return PIPELET_ERROR";
            break;
        case PipeletReturnCode.RETURN_CODE_UNKNOWN:
        case PipeletReturnCode.RETURN_CODE_OTHER:
            msg = "The pipelet does not return PIPELET_NEXT or PIPELET_ERROR";
            break;
        case PipeletReturnCode.RETURN_CODE_NEXT_VALUE:
            msg = "The pipelet does not return PIPELET_NEXT";
            break;
        }
        return msg;
    }

    public PipeletReturnCode getReturnCode()
    {
        return this.retC;
    }

    public Class[] getProblemResolutionActors()
    {
        return new Class[] { CartridgePipeletASTNodeECProblemResolver.class };
    }

    public String getProblemResolutionContext()
    {
        // The type's int value is appended right after the base context's closing "==|==" marker
        // with no separator, e.g. a type value of 3 gives a context ending in "==|==3".
        return super.getProblemResolutionContext() + this.retC.getReturnCodeType();
    }

}
