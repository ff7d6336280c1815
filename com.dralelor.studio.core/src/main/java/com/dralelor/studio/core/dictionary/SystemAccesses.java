/*
 * Registers a fixed set of dictionary write accesses for request-wide objects (current customer,
 * forms, HTTP parameter map, page metadata, request, session and user) into the access set the
 * caller supplies. Each entry carries only a key and a fully qualified type name; the other
 * constructor arguments are null or false. CurrentCustomer and CurrentUser share one type.
 */
package com.dralelor.studio.core.dictionary;

/**
 * Dictionary entry lists
 */
public class SystemAccesses
{

    /**
     * The array is built again on every call, so each call adds new access objects rather than
     * shared ones.
     */
    public static void addSystemAccesses(DictionaryAccessSet accessSet)
    {
        DictionaryAccess[] systemAccesses = new DictionaryAccess[] {
                new DictionaryWriteAccess(null, "CurrentCustomer", null,
                        "com.dralelor.component.foundation.customer.Customer", false),
                new DictionaryWriteAccess(null, "CurrentForms", null, "com.dralelor.beehive.core.capi.forms.Forms",
                        false),
                new DictionaryWriteAccess(null, "CurrentHttpParameterMap", null,
                        "com.dralelor.beehive.core.capi.request.HttpParameterMap", false),
                new DictionaryWriteAccess(null, "CurrentPageMetaData", null,
                        "com.dralelor.beehive.core.capi.template.PageMetaData", false),
                new DictionaryWriteAccess(null, "CurrentRequest", null,
                        "com.dralelor.beehive.core.capi.request.Request", false),
                new DictionaryWriteAccess(null, "CurrentSession", null,
                        "com.dralelor.beehive.core.capi.request.Session", false),
                new DictionaryWriteAccess(null, "CurrentUser", null,
                        "com.dralelor.component.foundation.customer.Customer", false) };

        for (int i = 0; i < systemAccesses.length; i++)
        {
            accessSet.add(systemAccesses);
        }
    }
}
