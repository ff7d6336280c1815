package com.dralelor.studio.core.common;

/**
 * Some beehive elements have the ability to extend other beehive elements
 * by providing additional definitions of attributes, templates, etc that
 * should have been part of the original beehive element.
 */
public interface IElementExtensible {
    /**
     * @return a descriptor of the extension, defining name and
     * various other properties.
     */
    BeehiveElement getExtensionElement(String extensionName);

    /**
     * Returns this element's extension names, the keys that getExtensionElement takes.
     */
    String[] getExtensionNames();

    /**
     * @return <code>true</code> if this is an extension element
     */
    boolean isExtensionElement();

    /**
     * @return the extension name of this element
     */
    String getExtensionName();
}
