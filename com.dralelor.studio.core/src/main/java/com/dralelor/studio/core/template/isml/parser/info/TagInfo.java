package com.dralelor.studio.core.template.isml.parser.info;

/**
 * Tag information.
 */
public class TagInfo extends Info {

    /** Status code signaling that a tag needs a closing tag. */
    public static final int STATUS_NEEDS_CLOSING = 1 << 1;
    /** Status code signaling a custom tag. */
    public static final int STATUS_CUSTOM_TAG = 1 << 2;

    /** Tag attributes. */
    private AttributeInfo[] attributes;

    /** The empty list of attributes. */
    private static final AttributeInfo[] NO_ATTRIBUTES = new AttributeInfo[0];
    
    /** Optional parent. */
    private TagInfo parent;

    /**
     * Constructs a tag info.
     * @param id the tag info ID.
     * @param status the tag info status.
     * @param name the tag info name.
     * @param description the tag info description.
     */
    public TagInfo(int id, int status, String name, String description) {
        // This builds a tag with no attributes and no parent.
        this(id, status, name, description, null, null);
    }

    /**
     * Constructs a tag info.
     * 
     * @param id the tag info ID.
     * @param status the tag info status.
     * @param name the tag info name.
     * @param description the tag info description.
     * @param infos attributes for the tag or <code>null</code> for no attributes.
     */
    public TagInfo(int id, int status, String name, String description, AttributeInfo[] infos) {
        this(id, status, name, description, infos, null);
    }
    
    /**
     * Constructs a tag info.
     * @param id the tag info ID.
     * @param status the tag info status.
     * @param name the tag info name.
     * @param description the tag info description.
     * @param attributes tag's attributes or <code>null</code>.
     * @param parent custom tag parent.
     */
    public TagInfo(int id, int status, String name, String description, AttributeInfo[] attributes, TagInfo parent) {
        super( id, status, name, description );
        // Null is accepted here, and getAttributes turns it into the shared empty array.
        this.attributes = attributes;
        // Only the six-argument constructor sets a parent. Otherwise it stays null.
        this.parent = parent;
    }

    /**
     * Returns a possible parent tag info for a custom tag info.
     * @return the parent tag info.
     */
    public TagInfo getParentTag() {
        // This returns null when no parent was given.
        return parent;
    }

    /**
     * Gets the tag attributes.
     * 
     * @return the tag attributes.
     */
    public AttributeInfo[] getAttributes() {
        // This never returns null. It returns the stored array itself rather than a copy, so
        // changes to it affect this tag.
        return attributes != null?attributes:NO_ATTRIBUTES;
    }

}
