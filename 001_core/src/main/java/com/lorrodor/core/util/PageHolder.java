package com.lorrodor.core.util;

import java.util.ArrayList;

/**
 * One page of a query: the rows themselves, with the page's place in the whole result.
 */
public class PageHolder<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * All three stay 0 until set; nothing here checks them against the list's size.
	 */
	private int pageIndex;

	private int pageSize;

	private int totalCount;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
