/*
 * Pairs an int scope code with its display label.
 */
package com.dralelor.studio.view.action;

/**
 * Scope type.
 *
 */
class ScopeType
{

    int type;
    String label;

    ScopeType(int type, String label)
    {
        this.type = type;
        this.label = label;
    }
}
