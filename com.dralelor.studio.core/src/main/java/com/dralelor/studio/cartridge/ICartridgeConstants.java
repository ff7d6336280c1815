/*
 * Holds the string keys shared across cartridge code: project nature ids, names of cartridge
 * property keys, package-setup keys and a placeholder cartridge name. Some values match ids in
 * CartridgePropertySourceAdapter; for example, both use "readonly", "displayname" and "classname".
 */
package com.dralelor.studio.cartridge;

public interface ICartridgeConstants
{
    public static final String SERVER_NATURE_ID = "com.dralelor.studio.server.serverProjectNature";
    public static final String CARTRIDGE_NATURE_ID = "com.dralelor.studio.core.beehiveNature";


    public static final String PROPERTY_KEY_PREFIX = "dralelor.cartridges.";
    public static final String PROPERTY_KEY_DISPLAYNAME = "displayname";
    public static final String PROPERTY_KEY_ASSOCIATE_SERVER = "associateToServer";
    public static final String PROPERTY_KEY_LOCATION = "cartridgeDirectory";
    public static final String PROPERTY_KEY_CLASSNAME = "classname";
    public static final String PROPERTY_KEY_MULTIPLE_LANGUAGE_STOREFRONT = "multipleLanguageStorefront";
    public static final String ID = "id";


    public static final String PROPERTY_KEY_READONLY = "readonly";
    public static final String PROPERTY_KEY_CACHE_CLASSES = "cache.classes";
    public static final String PROPERTY_KEY_CACHE_PRELOAD = "cache.preload";
    public static final String PROPERTY_KEY_WIZARD = "wizard.created";


    public static final String MAIN_PACKAGE_NAME = "mainPackageName";

    public static final String CREATE_DEFAULT_PACKAGE_STRUCTURE = "internalPackageStructureFlag";

    public static final String DUMMY_CARTRIDGE_NAME = "[dummy]";

}
