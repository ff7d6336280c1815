/*
 * Gives pipeline checks a shared base: checkElement passes CartridgePipeline elements on to the
 * subclass's checkPipeline and silently skips every other element kind. getCategory puts every
 * subclass under the same category unless a subclass overrides it.
 */
package com.dralelor.studio.core.pipeline.checksupport;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport;
import com.dralelor.studio.core.pipeline.CartridgePipeline;

/**
 * Base class implementation for pipeline checks. Implementations must implement the method
 * {@link #checkPipeline(CartridgePipeline, BeehiveElementCheckContext)}.
 */
public abstract class PipelineChecker extends BeehiveElementCheckSupport
{

    protected static final String CATEGORY_PIPELINES = "Pipelines";
    
    public String getCategory()
    {
        return CATEGORY_PIPELINES;
    }

    /**
     * Final, so subclasses cannot bypass the type test; a non-pipeline element reports nothing and
     * throws nothing here.
     */
    public final void checkElement(BeehiveElement element, BeehiveElementCheckContext context) throws BeehiveCoreException
    {
        if (element instanceof CartridgePipeline)
        {
            checkPipeline((CartridgePipeline) element, context);
        }
    }
    
    public abstract void checkPipeline(CartridgePipeline pipeline, BeehiveElementCheckContext context) throws BeehiveCoreException;
}
