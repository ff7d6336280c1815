/*
 * Reports ids that occur more than once among a pipeline's nodes or transitions. The constructor
 * reduces the passed objects to a set of their ids. getMessage joins those ids with commas after a
 * node or transition heading.
 */
package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;
import com.dralelor.studio.core.pipeline.CartridgePipeline;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PipelineModelNonUniqueChildIdsProblem extends PipelineModelProblem
{

    private Set     nonUniqueIds;
    private boolean isTransition;


    public PipelineModelNonUniqueChildIdsProblem( CartridgePipeline pipeline, int severity, List ids,
                    boolean isTransition )
    {
        super( pipeline, severity );
        // Each element of ids must be a DDescribableObject, because each is cast to read its id.
        // Duplicates collapse, so two objects with id "a" list "a" only once.
        nonUniqueIds = new HashSet( ids.size() );
        this.isTransition = isTransition;

        for( Iterator iter = ids.iterator(); iter.hasNext(); )
        {
            nonUniqueIds.add( ((DDescribableObject) iter.next()).getId() );
        }
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getMessage()
     */
    public String getMessage()
    {
        StringBuffer ids = new StringBuffer();
        // HashSet order is unspecified, so the ids may appear in a different order than they were
        // given. Separators go only between entries; for example, {a, b} gives "a, b".
        for( Iterator iter = nonUniqueIds.iterator(); iter.hasNext(); )
        {
            String id = (String) iter.next();
            ids.append( id );
            if( iter.hasNext() )
                ids.append( ", " );
        }

        return (isTransition ? "The following transition ids are not consistent within the pipeline: "
                        : "The following node ids are not consistent within the pipeline: ") + ids.toString();
    }

}
