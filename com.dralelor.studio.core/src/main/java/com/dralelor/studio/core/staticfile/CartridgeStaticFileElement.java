/*
 * Element type the static file registry returns as its file element class.
 */
package com.dralelor.studio.core.staticfile;

import com.dralelor.studio.core.common.BeehiveLocaleDependendFileElement;

public class CartridgeStaticFileElement extends BeehiveLocaleDependendFileElement
{


}
