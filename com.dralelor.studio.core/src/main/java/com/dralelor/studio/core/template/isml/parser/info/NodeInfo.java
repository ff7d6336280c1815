/*
 * A plain named Info node whose id and status are both 0.
 */
package com.dralelor.studio.core.template.isml.parser.info;

public class NodeInfo extends Info
{
    public NodeInfo(String name, String description)
    {
        super(0,0,name,description);
    }
}
