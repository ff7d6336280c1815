/*
 * Groups pipeline model problems under descriptor problems, passing only pipeline and severity up.
 */
package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.core.pipeline.CartridgePipeline;

public class PipelineModelProblem extends CartridgePipelineDescriptorProblem
{

    public PipelineModelProblem( CartridgePipeline pipeline, int severity )
    {
        super( pipeline, severity );
    }

}
