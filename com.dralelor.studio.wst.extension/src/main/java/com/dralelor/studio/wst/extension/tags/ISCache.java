package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISCache extends AbstractTag {

	@Override
	public String getName() {
		return "iscache";
	}
	
	@Override
	public String getDescription() {
		return "To improve the performance of the online storefront by caching pages and also enable developers to disable page caching.";
	}
	
	@Override
	public List<IAttr> getAttrs() {
		// Builds new attribute objects on each call, in the order status, type, hour, minute,
		// varyby.
		return Arrays.asList(new IAttr[] { new Status(), new CacheType(), new Hour(), new Minute(), new VaryBy() });
	}
	
	class Status extends AbstractAttr {
		@Override
		public String getName() {
			return "status";
		}
		@Override
		public List<String> getValues() {
			return Arrays.asList("off","on");
		}
		@Override
		public String getDescription() {
			return "'off' disables page caching and 'on' enables it.";
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}
	
	class CacheType extends AbstractAttr {
		@Override
		public String getName() {
			return "type";
		}
		/**
		 * The only required attribute of this tag; its values are limited to relative or daily.
		 */
		@Override
		public boolean isRequired() {
			return true;
		}
		
		@Override
		public List<String> getValues() {
			return Arrays.asList("relative","daily");
		}
		
		@Override
		public String getDescription() {
			return "Relative allows you to specify a certain period of time, in minutes and hours, after which the page will be deleted from the cache. ";
		}
		
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}
	
	class Minute extends AbstractAttr {
		@Override
		public String getName() {
			return "minute";
		}
		@Override
		public String getDescription() {
			return "If the type attribute is set to daily, the minute value must be an integer ranging from 0 to 59";
		}
		/**
		 * Integer-typed; the 0 to 59 range appears only in the description text and is not
		 * enforced by these methods.
		 */
		@Override
		public Type getType() {
			return Type.INT;
		}
	}
	
	class Hour extends AbstractAttr {
		@Override
		public String getName() {
			return "hour";
		}
		@Override
		public String getDescription() {
			return "If the type attribute is set to daily, the hour value must be an integer ranging from 0 to 23.";
		}
		/**
		 * Integer-typed like minute; the 0 to 23 range is stated only in the description.
		 */
		@Override
		public Type getType() {
			return Type.INT;
		}
	}
	
	class VaryBy extends AbstractAttr {
		@Override
		public String getName() {
			return "varyby";
		}
		/**
		 * A single allowed value, so price_promotion is the only accepted entry.
		 */
		@Override
		public List<String> getValues() {
			return Arrays.asList("price_promotion");
		}
		@Override
		public String getDescription() {
			return "price_promotion lets you mark a page as personalized.";
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}

}
