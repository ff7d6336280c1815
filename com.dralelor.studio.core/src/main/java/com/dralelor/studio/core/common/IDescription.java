package com.dralelor.studio.core.common;

/**
 * All interested beehive elements nodes implements this interface.
 */
public interface IDescription {
    /**
     * @return user description of current beehive element
     */
    String getUserDescription();
}
