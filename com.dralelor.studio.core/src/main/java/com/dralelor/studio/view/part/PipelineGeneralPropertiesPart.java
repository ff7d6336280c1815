/*
 * Extends the general description page of a pipeline with a Type group that holds a wrapped
 * explanation and a combo offering view and process. createControl must run before
 * synchronizeProperties. synchronizeProperties calls the superclass first, then stores the combo's
 * text as the pipeline type.
 */
package com.dralelor.studio.view.part;

import com.dralelor.studio.common.ui.utils.PixelConverter;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.pipeline.CartridgePipeline;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Property page for the general settings of a pipeline, including its type.
 */
public class PipelineGeneralPropertiesPart extends DescribableGeneralPropertiesPart implements IHelpAssigned
{
    public static final String HELP_ID = "com.dralelor.studio.core.pipelineGeneralPropertiesPart";
    private Combo pipeletType;


    public PipelineGeneralPropertiesPart(final Composite parent, IRunnableContext context)
    {
        super(parent, context);
    }


    @Override
    public void createControl(Composite parent)
    {
        // call super to create general description
        super.createControl(parent);

        GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
        Group grp = new Group(parent, SWT.NONE);
        grp.setText("Type");
        grp.setLayoutData(gd1);
        GridLayout grpLayout = new GridLayout();
        grp.setLayout(grpLayout);
        grpLayout.numColumns = 2;

        Label lbl;
        lbl = new Label(grp, SWT.WRAP);
        lbl.setText("Enter the type of this pipeline. Viewing pipelines should contain public start nodes and are supposed to create an output via an interaction node while process pipelines are used to perform processes and should finish in end nodes only.\n");
        // The label spans both columns, the 200-pixel width hint makes it wrap instead of widening
        // the page, and the height hint reserves two lines of text in the label's font.
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 200;
        gd.heightHint = new PixelConverter(lbl).convertHeightInCharsToPixels(2);
        gd.horizontalSpan = 2;
        gd.horizontalIndent = 0;
        lbl.setLayoutData(gd);


        lbl = new Label(grp, SWT.NONE);
        lbl.setText("Pipeline Type:");
        // The combo is created without SWT.READ_ONLY, so the user may type a value other than the
        // two listed items, and that text is stored as entered.
        pipeletType = new Combo(grp, SWT.NONE);
        pipeletType.setItems(new String[]{"view", "process"});
        // Preselects view each time the controls are built.
        pipeletType.select(0);
    }


    @Override
    public void synchronizeProperties()
    {
        super.synchronizeProperties();
        getPipeline().setPipelineType(pipeletType.getText());
    }
    
    
    protected CartridgePipeline getPipeline(){
        // Throws ClassCastException if the described element is not a CartridgePipeline.
        return (CartridgePipeline)getDescribableElement();
    }


    @Override
    public String getHelpID()
    {
        return PipelineGeneralPropertiesPart.HELP_ID;
    }

}
