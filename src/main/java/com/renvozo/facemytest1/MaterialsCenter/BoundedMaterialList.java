/*
 * Holds a list of MaterialInfo items capped at maxSize, which defaults to 3, and sets viewType
 * without using it.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import java.util.ArrayList;

public class BoundedMaterialList {

	public ArrayList items;
	public int maxSize = 3;
	public int viewType;

	public BoundedMaterialList() {
	}

	public BoundedMaterialList(int maxSize) {
		this.maxSize = maxSize;
	}

	public boolean isFull() {
		// If no item was ever added, items is null and the list counts as not full.
		return items != null && items.size() >= maxSize;
	}

	public boolean add(MaterialInfo item) {
		// The backing list is created on the first add, so isFull and add can be called in either
		// order.
		if (items == null) {
			items = new ArrayList();
		}
		// A full list rejects the item and returns false, e.g. a fourth add with the default cap
		// of 3.
		if (items.size() >= maxSize) {
			return false;
		} else {
			items.add(item);
			return true;
		}
	}

}
