/*
 * Abstract base for views that list describable elements. Subclasses supply the registry for a
 * given context element and the class being described. This class creates the matching content and
 * label providers and resolves "Show In" requests. getShowInElement first tries the elements that
 * the shown element references, and then the shown element itself.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveDescribableElementRegistry;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IReferencesBeehiveElement;
import com.dralelor.studio.core.common.IReferencesBeehiveElementInContext;
import com.dralelor.studio.ui.viewsupport.BeehiveTableLabelProvider;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.ui.part.ShowInContext;

public abstract class DescribableBaseElementView extends BaseElementView {
	/**
	 * The content provider calls this once per context element; null means that element
	 * contributes nothing.
	 */
	protected abstract BeehiveDescribableElementRegistry getRegistry(
			BeehiveElement beehiveElement);

	@Override
	protected BeehiveTableLabelProvider createLabelProvider() {
		return new DescribableBaseElementTableLabelProvider(
				20);
	}

	@Override
	protected abstract Class getDescribableClass();

	@Override
	protected BeehiveElement getShowInElement(ShowInContext context) {
		BeehiveElement cur = super.getShowInElement(context);
		// When the base class finds no element for the context, the result is null.
		if (cur != null) {
			BeehiveElement result = null;
			Object[] referenced = null;
			// In-context references are checked first and resolved against the view's current
			// search context; plain references are used only when the element lacks them.
			if (cur instanceof IReferencesBeehiveElementInContext)
				referenced = ((IReferencesBeehiveElementInContext) cur)
						.getReferencedBeehiveElements(getSearchContext());
			else if (cur instanceof IReferencesBeehiveElement)
				referenced = ((IReferencesBeehiveElement) cur)
						.getReferencedBeehiveElements();

			if (referenced != null) {
				// The first reference, in array order, whose adapted element yields a describable
				// element wins; if references are [a, b] and only b resolves, b's describable
				// element is returned.
				for (int c = 0; c < referenced.length; c++) {
					result = getDescribableElement(AdapterTool
							.getAdaptedBeehiveElement(referenced[c]));
					if (result != null)
						return result;
				}
			}

			// If no reference resolves, the shown element itself is tried last.
			result = getDescribableElement(cur);
			if (result != null)
				return result;

		}
		return null;
	}

	@Override
	protected IContentProvider createContentProvider() {
		return new DescribableBaseElementContentProvider(this);
	}
}
