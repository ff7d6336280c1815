/*
 * Script module element that adds nothing to BeehiveElement's inherited behavior.
 */
package com.dralelor.studio.core.script;

import com.dralelor.studio.core.common.BeehiveElement;

public class Module extends BeehiveElement {}
