/*
 * A plain holder with no checks: nothing ties totalCount or the page numbers to the list's size.
 * Unlike PageHolder, it holds the list instead of being one.
 */
package com.lorrodor.core.util;

import java.util.List;

/**
 * One page of a query and its place in the whole result.
 */
public class ResultList<T> {

	private int pageIndex;

	private int pageSize;

	private int totalCount;

	/**
	 * Null until setList is called.
	 */
	private List<T> list;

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

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
