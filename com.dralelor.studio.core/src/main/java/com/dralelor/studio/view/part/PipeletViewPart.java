/*
 * Base for view parts whose input is a pipelet; getPipelet casts the input to CartridgePipelet and
 * throws ClassCastException for any other input.
 */
package com.dralelor.studio.view.part;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Composite;

public abstract class PipeletViewPart extends DescribableViewPart
{

    public PipeletViewPart(Composite parent, IRunnableContext runnableContext)
    {
        super(parent, runnableContext);
    }


    public CartridgePipelet getPipelet()
    {
        return (CartridgePipelet) getInput();
    }

}
