/*
 * Lets a result type expose its items as one list.
 */
package com.zalmeto.crm.ui.soldpackage;

import java.util.List;

public interface ListData<T> {
	/**
	 * 
	 * 获取所有的列表元素
	 * 
	 */
	List<T> getList();
}
