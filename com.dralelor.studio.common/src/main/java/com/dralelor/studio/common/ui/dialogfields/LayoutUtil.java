package com.dralelor.studio.common.ui.dialogfields;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Grid layout of dialog fields, done by JDT's dialog field layout.
 */
public class LayoutUtil
{
	private LayoutUtil()
	{
	}

	/**
	 * Lays the fields out in a grid on the composite, one row per field (label, controls).
	 *
	 * @param labelOnTop whether the labels go above their controls
	 */
	public static void doDefaultLayout(Composite parent, DialogField[] fields, boolean labelOnTop)
	{
		org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField[] jdtFields = new org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField[fields.length];
		for (int i = 0; i < fields.length; i++)
		{
			jdtFields[i] = (org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField) fields[i];
		}
		org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil.doDefaultLayout(parent, jdtFields, labelOnTop);
	}

	public static void setHorizontalGrabbing(Control control)
	{
		org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil.setHorizontalGrabbing(control);
	}

	public static void setVerticalGrabbing(Control control)
	{
		org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil.setVerticalGrabbing(control);
	}

	public static void setHorizontalSpan(Control control, int span)
	{
		org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil.setHorizontalSpan(control, span);
	}

	/**
	 * Sets the height hint of the control's grid data.
	 */
	public static void setHeigthHint(Control control, int heightHint)
	{
		org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil.setHeightHint(control, heightHint);
	}
}
