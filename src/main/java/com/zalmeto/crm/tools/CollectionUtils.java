/*
 * Null-tolerant emptiness checks for collections, maps and arrays, plus list access that checks
 * bounds.
 */
package com.zalmeto.crm.tools;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

	public static boolean isEmpty(Collection<?> collection) {
		// Null and empty both count as empty.
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isNotEmpty(Map<?, ?> map) {
		return !isEmpty(map);
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * Null when the list is null or the index is out of range.
	 */
	public static <T> T getItem(List<T> list, int index) {
		// Returns null instead of throwing for a null list or an index outside 0..size-1. A null
		// element stored in the list also returns null, so callers cannot tell these cases apart.
		if (list == null || index < 0 || index >= list.size()) {
			return null;
		}
		return list.get(index);
	}
}
