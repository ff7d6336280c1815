/*
 * Tells the generic localization checker which localizable properties of pipeline elements to
 * examine. A pipeline is checked for DisplayName, Description and Group, and a start node only for
 * Description. No properties are declared required, and elements of any other type get null from
 * both hooks.
 */
package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.core.common.BeehiveDescribableElement;
import com.dralelor.studio.core.common.localization.LocalizationChecker;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;

public class PipelineLocalizationChecker extends LocalizationChecker
{


    /**
     * These arrays are package-visible and returned directly, not copied, so writing into a
     * returned array changes what later checks see.
     */
    static final String[] CARTRIDGE_PIPELINE_IMPORTANT_PROPERTIES   = new String[] { "DisplayName",
                                                                                                "Description",
                                                                                                "Group" };

    static final String[] CARTRIDGE_PIPELINE_START_NODE_IMPORTANT_PROPERTIES = new String[] { "Description" };

    /**
     * @see com.dralelor.studio.core.common.localization.LocalizationChecker#getRequiredLocalizableProperties(BeehiveDescribableElement)
     */
    protected String[] getRequiredLocalizableProperties( BeehiveDescribableElement describableElement )
    {
        // Null for every element, whatever its type.
        return null;
    }

    /**
     * @see com.dralelor.studio.core.common.localization.LocalizationChecker#getImportantLocalizableProperties(BeehiveDescribableElement)
     */
    protected String[] getImportantLocalizableProperties( BeehiveDescribableElement element )
    {
        // The instanceof checks mean that subclasses of either type get the same list as that
        // type.
        if( element instanceof CartridgePipeline )
            return CARTRIDGE_PIPELINE_IMPORTANT_PROPERTIES;
        else if( element instanceof CartridgePipelineStartNode )
            return CARTRIDGE_PIPELINE_START_NODE_IMPORTANT_PROPERTIES;

        return null;
    }


}
