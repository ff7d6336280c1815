/*
 * Tree element for a resource that exists in several locale variants, each held as an
 * IBeehiveLocaleDependendSourceEntry. init installs a shared paste handler. It then fills the
 * entries from a BeehiveLocaleDependendElementInitializer, or sets an empty array for any other
 * object. resolveSourceEntry falls back from the exact locale to its base language, then to the
 * workspace default locale, then to the "default" entry.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.view.LocalizedStringPreferences;

import org.eclipse.core.runtime.CoreException;

public class BeehiveLocaleDependendElement extends BeehiveElement {
    public static final String DEFAULT_LANGUAGE = "default";

    private IBeehiveLocaleDependendSourceEntry[] sourceEntries = null;

    /**
     * A single static handler instance is shared by all elements.
     */
    private static IPasteHandler DEFAULT_PASTE_HANDLER = new BeehiveLocaleDependendElementPasteHandler();

    @Override
	public void init(Object jcrObject) throws CoreException {
        setAdapterHandler(IPasteHandler.class, DEFAULT_PASTE_HANDLER);
        // An initializer supplies the name and entries directly, and super.init is not called. Any
        // other object goes to super.init with no entries.
        if (jcrObject instanceof BeehiveLocaleDependendElementInitializer) {
            BeehiveLocaleDependendElementInitializer initializer = (BeehiveLocaleDependendElementInitializer) jcrObject;
            setSourceEntries(initializer.getSourceEntries());
            setIdentifyingName(initializer.getName());
        }
        else {
            setSourceEntries(new IBeehiveLocaleDependendSourceEntry[0]);

            super.init(jcrObject);
        }
    }

    public BeehiveLocaleDependendFolder getLocaleDependendFolder() {
        return getParent() instanceof BeehiveLocaleDependendFolder ? (BeehiveLocaleDependendFolder) getParent() : null;
    }

    public BeehiveLocaleDependendElementRegistry getLocaleDependendElementRegistry() {
        // Walks up through nested folders until it reaches the registry. A parent that is neither
        // a registry nor a folder fails the cast.
        return getParent() instanceof BeehiveLocaleDependendElementRegistry ? (BeehiveLocaleDependendElementRegistry) getParent() : ((BeehiveLocaleDependendFolder) getParent()).getLocaleDependendElementRegistry();
    }

    /**
     * Folder names are joined with '/', e.g. "b.txt" in folder "a", inside top-level folder "x",
     * gives "x/a/b.txt".
     */
    public String getPath() {
        if (getLocaleDependendFolder() == null) return getIdentifyingName();
        return getLocaleDependendFolder().getPath() + "/" + getIdentifyingName();
    }

    /**
     * One locale per entry, in entry order, with duplicates kept.
     */
    public String[] getLocales() {
        String[] locales = new String[sourceEntries.length];
        for (int i = 0; i < sourceEntries.length; ++i) {
            locales[i] = sourceEntries[i].getLocale();
        }
        return locales;
    }

    public IBeehiveLocaleDependendSourceEntry[] getSourceEntries() {
        return sourceEntries;
    }

    public IBeehiveLocaleDependendSourceEntry getSourceEntry(String locale) {
        // A null locale finds no entry, and matching is exact and case-sensitive.
        if (locale != null) {
            for (int i = 0; i < sourceEntries.length; ++i) {
                if (locale.equals(sourceEntries[i].getLocale())) {
                    return sourceEntries[i];
                }
            }
            return null;
        }
        return null;
    }

    public IBeehiveLocaleDependendSourceEntry resolveSourceEntry() {
        return resolveSourceEntry(null);
    }

    /**
     * Example with workspace default "de_DE": asking for "fr_CA" tries "fr_CA", then "fr", then
     * recurses with "de_DE". That call tries "de_DE" and "de", then recurses with "default", which
     * tries only "default" and returns null if it is missing, ending the recursion.
     */
    public IBeehiveLocaleDependendSourceEntry resolveSourceEntry(String locale) {
        // we start with default workspace locale
        if (locale == null) {
            locale = LocalizedStringPreferences.getDefaultLocale().toString();
        }

        // lookup source for explicit locale
        IBeehiveLocaleDependendSourceEntry sourceEntry = getSourceEntry(locale);
        if (sourceEntry != null) {
            return sourceEntry;
        }

        // we give at least try his base language
        int index = locale.indexOf("_");
        if (index != -1) {
            sourceEntry = getSourceEntry(locale.substring(0, index));
            if (sourceEntry != null) {
                return sourceEntry;
            }
        }

        // if we don't have anything we fall back to default
        if (!locale.equalsIgnoreCase(DEFAULT_LANGUAGE)) {
            if (!locale.equalsIgnoreCase(LocalizedStringPreferences.getDefaultLocale().toString())) {
                return resolveSourceEntry(LocalizedStringPreferences.getDefaultLocale().toString());
            }
            return resolveSourceEntry(DEFAULT_LANGUAGE);
        }
        return null;
    }

    protected void setSourceEntries(IBeehiveLocaleDependendSourceEntry[] sourceEntries) {
        this.sourceEntries = sourceEntries;
    }

    @Override
	public boolean delete() {
        // Deletion is delegated to the element manager, and its result is returned.
        return BeehiveElementManager.getInstance().deleteBeehiveElementResourcesAndSelf(this);
    }
}
