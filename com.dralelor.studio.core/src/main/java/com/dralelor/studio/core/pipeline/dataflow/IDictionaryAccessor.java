/*
 * Lets an element report the dictionary accesses it makes for a cartridge path.
 */
package com.dralelor.studio.core.pipeline.dataflow;

import com.dralelor.studio.core.dictionary.DictionaryAccess;

public interface IDictionaryAccessor {

    public DictionaryAccess[] getDictionaryAccesses(String cartridgePath);
}
