/*
 * Contract for loading categories and one page of results, filtered by organization or keyword and
 * sorted, with answers delivered through UI callbacks.
 */
package com.zalmeto.crm.ui.soldpackage;

import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.config.webapi.RequestParam;
import com.zalmeto.crm.ui.soldpackage.entity.Categories;

public interface Operation<Result> {
	public void getCatList(final BaseManager.UICallback<Categories> callback);
	
	public void getList(final BaseManager.UICallback<Result> callback,String searchOrganizationOrKeyword,RequestParam.SortOrder sortBy,int currentPageIndex);
}
