/*
 * Carries a name and a source-entry array into BeehiveLocaleDependendElement.init, which uses them
 * as the element's identifying name and entries; the array is stored and returned as given.
 */
package com.dralelor.studio.core.common;

public class BeehiveLocaleDependendElementInitializer {

    private String                                 name;
    private IBeehiveLocaleDependendSourceEntry[] sourceEntries;

    public BeehiveLocaleDependendElementInitializer(String name, IBeehiveLocaleDependendSourceEntry[] sourceEntries) {
        this.name = name;
        this.sourceEntries = sourceEntries;
    }

    public String getName() {
        return name;
    }

    public IBeehiveLocaleDependendSourceEntry[] getSourceEntries() {
        return sourceEntries;
    }
}
