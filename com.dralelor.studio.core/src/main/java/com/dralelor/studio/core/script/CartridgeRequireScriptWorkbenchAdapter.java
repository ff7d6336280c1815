package com.dralelor.studio.core.script;

import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;

/**
 * WorkbenchAdapter for RequireScripts.
 */

public class CartridgeRequireScriptWorkbenchAdapter extends BeehiveWorkbenchAdapter {}
