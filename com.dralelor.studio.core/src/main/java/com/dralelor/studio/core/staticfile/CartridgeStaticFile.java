/*
 * Locale-dependent file type that the static file registry reports as its file class.
 */
package com.dralelor.studio.core.staticfile;

import com.dralelor.studio.core.common.BeehiveLocaleDependendFile;

public class CartridgeStaticFile extends  BeehiveLocaleDependendFile
{

}
