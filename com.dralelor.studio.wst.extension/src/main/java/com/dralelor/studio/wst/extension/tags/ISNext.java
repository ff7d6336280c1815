/*
 * Describes the isnext tag, which declares no attributes of its own and whose only listed parent
 * is isloop, matching the child list ISLoop returns.
 */
package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISNext extends AbstractTag {

	@Override
	public String getName() {
		return "isnext";
	}

	@Override
	public String getDescription() {
		return "Jumping forward within a loop to the next list element of an iterator. This tag affects only the iterator of the inner loop. If an iterator has already reached its last element, or an iterator is empty when an <isnext> is processed, the loop is terminated instantly. ";
	}

	@Override
	public List<String> getParents() {
		return Arrays.asList("isloop");
	}
}
