package com.dralelor.studio.core.common;

/**
 * Workbench adapter for locale-dependend element registries.
 * 
 */
public class BeehiveLocaleDependendElementRegistryWorkbenchAdapter extends BeehiveLocaleDependendFolderWorkbenchAdapter
{
}
