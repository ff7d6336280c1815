package com.dralelor.studio.core.script;

import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;

/**
 * WorkbenchAdapter for the Cartridge Require Script registry
 */

public class CartridgeRequireScriptRegistryWorkbenchAdapter extends BeehiveWorkbenchAdapter {}
