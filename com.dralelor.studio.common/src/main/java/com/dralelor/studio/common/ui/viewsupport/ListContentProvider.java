package com.dralelor.studio.common.ui.viewsupport;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider for viewers whose input is a list (or another collection, or an array): the
 * elements are the list's items, in order.
 */
public class ListContentProvider extends ArrayContentProvider
{
}
