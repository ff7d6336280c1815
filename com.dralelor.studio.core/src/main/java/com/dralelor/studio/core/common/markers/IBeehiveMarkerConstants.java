/*
 * Marker type ids and marker attribute keys shared by the Beehive marker code. The problem marker
 * manager implements this interface to use these names unqualified.
 */
package com.dralelor.studio.core.common.markers;

public interface IBeehiveMarkerConstants
{
	final static String MARKER_BEEHIVE_ELEMENT = "com.dralelor.studio.core.beehive_element_marker";
	final static String MARKER_TRANSIENT_BEEHIVE_ELEMENT = "com.dralelor.studio.core.beehive_element_transient_marker";
	final static String MARKER_PERSISTENT_BEEHIVE_ELEMENT = "com.dralelor.studio.core.beehive_element_persistent_marker";
	/**
	 * Type used when creating, finding and deleting Beehive problem markers.
	 */
	final static String MARKER_BEEHIVE_ELEMENT_PROBLEM = "com.dralelor.studio.core.beehive_element_problem";
	final static String MARKER_BEEHIVE_ELEMENT_TASK = "com.dralelor.studio.core.beehive_element_task";
	final static String MARKER_BEEHIVE_ELEMENT_BOOKMARK = "com.dralelor.studio.core.beehive_element_bookmark";
	final static String MARKER_SEARCH_MARKER = "com.dralelor.studio.core.beehive_element_searchmarker";
	final static String MARKER_PIPELINE_NODE_CONNECTION_PROBLEM = "com.dralelor.studio.core.pipeline_node_connection_problem";
	final static String MARKER_PIPELET_PROBLEM = "com.dralelor.studio.core.pipelet_problem";

	/**
	 * Stored as the string "true", and only when a problem names resolution actors.
	 */
	public final static String ATTRIBUTE_FIXABLE     = "fixable";
	public final static String ATTRIBUTE_PROBLEM_DETAIL     = "problemDetail";
	/**
	 * Value is a list of class names, each followed by a colon.
	 */
	public final static String ATTRIBUTE_RESOLUTION_ACTOR   = "problemResolutionActor";
	/**
	 * Holds the problem's resolution context, stored alongside the actor list.
	 */
	public final static String ATTRIBUTE_RESOLUTION_CONTEXT = "problemResolutionContext";
	public final static String ATTRIBUTE_ADDITIONAL			= "additional";

	public static final String ATTRIBUTE_CONNECTOR_NAME = "connectorName";
}
