/*
 * The sort starts as name order and is read through getSortMethod.
 */
package com.drabero.mifisetting.sd;

/**
 * Holds the order in which the file lists are queried. FileCategoryHelper turns it into the
 * query's sort order.
 */
public class FileSortHelper {
	public enum SortMethod {
		name, size, date, type
	}

	private SortMethod mSort = SortMethod.name;

	public SortMethod getSortMethod() {
		return mSort;
	}
}
