package com.dralelor.studio.wst.extension.tags;

import com.dralelor.studio.core.template.isml.parser.info.AttributeInfo;
import com.dralelor.studio.core.template.isml.parser.info.TagInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ISCustomTag extends AbstractTag {

	/**
	 * Must be non-null, because every overridden getter dereferences it.
	 */
	private final TagInfo tagInfo;
	
	public ISCustomTag(final TagInfo tagInfo) {
		this.tagInfo = tagInfo;
	}
	
	@Override
	public String getName() {
		return tagInfo.getName();
	}
	
	@Override
	public String getDescription() {
		return tagInfo.getDescription();
	}
	
	@Override
	public List<IAttr> getAttrs() {
		AttributeInfo[] attrs = tagInfo.getAttributes();
		// A null or empty attribute array yields an immutable empty list; otherwise a new mutable
		// list is built in the array's order.
		if(attrs == null || attrs.length == 0) return Collections.emptyList();
		List<IAttr> retVal = new ArrayList<IAttr>();
		for(AttributeInfo attrInfo : attrs) {
			retVal.add(new ISCustomAttr(attrInfo));
		}
		return retVal;
	}
	
	class ISCustomAttr extends AbstractAttr {
		
		AttributeInfo attributeInfo;
		
		ISCustomAttr(AttributeInfo attributeInfo) {
			this.attributeInfo = attributeInfo;
		}
		
		@Override
		public String getName() {
			return attributeInfo.getName();
		}
		
		@Override
		public String getDescription() {
			return attributeInfo.getDescription();
		}
		
	}
}
