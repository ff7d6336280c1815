/*
 * Builds one shared registry of tag objects when the class loads, keyed by each tag's getName().
 * Because the map is a TreeMap, every listing comes back sorted by name. getTags copies that
 * registry into a list, getTag looks up one entry, and getTagMap builds the same kind of sorted,
 * name-keyed map from any list a caller supplies.
 */
package com.dralelor.studio.wst.extension.tags;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("nls")
public class ITagUtil {
	static Map<String, ITag> tags = null;

	static {
		// A TreeMap orders keys by String natural order, which is case-sensitive, so uppercase
		// names sort before lowercase ones.
		tags = new TreeMap<String, ITag>();
		ITag tag;

		tag = new ISActiveDataContext();
		// If two tags report the same name, the later put replaces the earlier one, so each name
		// maps to one tag.
		tags.put(tag.getName(), tag);

		tag = new ISActiveDataHead();
		tags.put(tag.getName(), tag);

		tag = new ISAnalyticsOff();
		tags.put(tag.getName(), tag);

		tag = new ISBreak();
		tags.put(tag.getName(), tag);

		tag = new ISCache();
		tags.put(tag.getName(), tag);

		tag = new ISComment();
		tags.put(tag.getName(), tag);

		tag = new ISComponent();
		tags.put(tag.getName(), tag);

		tag = new ISContent();
		tags.put(tag.getName(), tag);

		tag = new ISContinue();
		tags.put(tag.getName(), tag);
		
		tag = new ISCookie();
		tags.put(tag.getName(), tag);

		tag = new ISDecorate();
		tags.put(tag.getName(), tag);

		tag = new ISElse();
		tags.put(tag.getName(), tag);

		tag = new ISElseIf();
		tags.put(tag.getName(), tag);

		tag = new ISIf();
		tags.put(tag.getName(), tag);

		tag = new ISInclude();
		tags.put(tag.getName(), tag);

		tag = new ISLoop();
		tags.put(tag.getName(), tag);

		tag = new ISModule();
		tags.put(tag.getName(), tag);

		tag = new ISNext();
		tags.put(tag.getName(), tag);
		
		tag = new ISObject();
		tags.put(tag.getName(), tag);

		tag = new ISPrint();
		tags.put(tag.getName(), tag);

		tag = new ISRedirect();
		tags.put(tag.getName(), tag);

		tag = new ISRemove();
		tags.put(tag.getName(), tag);

		tag = new ISReplace();
		tags.put(tag.getName(), tag);
		
		tag = new ISScript();
		tags.put(tag.getName(), tag);

		tag = new ISSelect();
		tags.put(tag.getName(), tag);
		
		tag = new ISSet();
		tags.put(tag.getName(), tag);

		tag = new ISSlot();
		tags.put(tag.getName(), tag);

		tag = new ISStatus();
		tags.put(tag.getName(), tag);
	}

	/**
	 * Each call returns a new ArrayList in name order, so callers may change the list without
	 * touching the registry, but the tag objects inside it are shared.
	 */
	public static List<ITag> getTags() {
		List<ITag> tagList = new ArrayList<ITag>();
		for (ITag tag : tags.values()) {
			tagList.add(tag);
		}
		return tagList;
	}

	/**
	 * Matching is exact and case-sensitive, and an unknown name returns null. A null name throws
	 * NullPointerException, because the TreeMap uses natural ordering.
	 */
	public static ITag getTag(String name) {
		return tags.get(name);
	}

	/**
	 * An empty list gives an empty map, and for duplicate names the tag that comes last in the
	 * list wins.
	 */
	public static Map<String, ITag> getTagMap(List<ITag> tagList) {
		Map<String, ITag> tagMap = new TreeMap<String, ITag>();
		for (ITag tag : tagList) {
			tagMap.put(tag.getName(), tag);
		}
		return tagMap;
	}
}
