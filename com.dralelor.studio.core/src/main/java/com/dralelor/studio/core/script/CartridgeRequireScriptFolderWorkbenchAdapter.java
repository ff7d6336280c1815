package com.dralelor.studio.core.script;

import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;

/**
 * WorkbenchAdapter for script folders.
 */

public class CartridgeRequireScriptFolderWorkbenchAdapter extends BeehiveWorkbenchAdapter {}
