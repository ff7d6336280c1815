/*
 * Registers an XStream alias for each concrete class declared directly inside the given classes,
 * using its uncapitalised simple name; for example, StudioServiceReq.RunReq becomes runReq.
 */
package com.dralelor.beehive.shared.studiosvc;

import java.lang.reflect.Modifier;

import com.thoughtworks.xstream.XStream;

import org.apache.commons.lang.StringUtils;

public class XStreamUtils {

    public static void aliasInnerClasses(XStream xstream, Class<?>... classes) {
        for(Class<?> cls : classes) {
            for(Class<?> c : cls.getDeclaredClasses()) {
                // Interfaces and abstract bases such as BasicResp get no alias.
                if(!c.isInterface() && (c.getModifiers() & Modifier.ABSTRACT) == 0) {
                    String alias = StringUtils.uncapitalize(c.getSimpleName());
                    xstream.alias(alias,c);
                }
            }
        }
    }
}
