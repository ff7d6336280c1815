package com.dralelor.studio.common.ui.dialogfields;

/**
 * A dialog field: a label with one or more controls, laid out in a grid by
 * {@link LayoutUtil#doDefaultLayout}. Every field of this package is one of JDT's dialog fields
 * (org.eclipse.jdt.internal.ui.wizards.dialogfields) and implements this type, so that the
 * plug-ins can hold fields of different kinds in one array and compare the field a listener is
 * called with against their own.
 */
public interface DialogField
{
}
