/*
 * Locale-dependent file type that the template registry reports as its file class.
 */
package com.dralelor.studio.core.template;

import com.dralelor.studio.core.common.BeehiveLocaleDependendFile;

public class CartridgeTemplate extends  BeehiveLocaleDependendFile
{

}
