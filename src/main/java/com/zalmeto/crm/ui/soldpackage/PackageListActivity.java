/*
 * Package list screen built on the generic ListActivity. It supplies the adapter, title, parallel
 * sort labels and sort orders, refresh toasts, and a SoldPackageManager as the data source.
 * Tapping an item opens PackageDetailActivity on the normal route.
 */
package com.zalmeto.crm.ui.soldpackage;

import com.zalmeto.crm.R;
import com.zalmeto.crm.config.webapi.RequestParam;
import com.zalmeto.crm.ui.activity.ListActivity;
import com.zalmeto.crm.ui.soldpackage.adapter.PackageAdapter;
import com.zalmeto.crm.ui.soldpackage.entity.Packages;
import com.zalmeto.crm.ui.tools.ListAdapter;

public class PackageListActivity extends ListActivity<Packages.Package> {

	/**
	 * ORDER_STRING and ORDER are matched by index, so they must keep the same length and order.
	 */
	public static final int[] ORDER_STRING = new int[] { R.string.p_order_default, R.string.p_order_seq_no, R.string.p_order_hotest, R.string.p_order_price_asc,
			R.string.p_order_price_desc, };
	/**
	 * The first two labels both map to seqNo, so choosing "default" or "sequence number" sends the
	 * same sort.
	 */
	public static final RequestParam.SortOrder[] ORDER = { RequestParam.SortOrder.seqNo, RequestParam.SortOrder.seqNo, RequestParam.SortOrder.hotest, RequestParam.SortOrder.priceAsc, RequestParam.SortOrder.priceDesc };
	/**
	 * Toast ids, in order: header refresh, then footer refresh.
	 */
	public static final int[] TOAST_STRING = { R.string.p_list_refreshhead, R.string.p_list_refreshfoot };

	@Override
	protected ListAdapter<Packages.Package> initAdapter() {

		return new PackageAdapter(mContext);
	}

	@Override
	protected int[] initOrderStrings() {

		return ORDER_STRING;
	}

	@Override
	protected RequestParam.SortOrder[] initSortOrder() {

		return ORDER;
	}

	@Override
	protected Operation<? extends ListData<Packages.Package>> initManager() {

		// Each call creates a new manager.
		return new SoldPackageManager();
	}

	@Override
	protected int initTitle() {

		return R.string.p_title;
	}

	@Override
	protected int[] initToastStrings() {

		return TOAST_STRING;
	}

	@Override
	protected ItemClick<Packages.Package> initItemClick() {
		return new ItemClick<Packages.Package>() {
			@Override
			public void onItemClicked(Packages.Package item) {
				PackageDetailActivity.launch(mContext, item.packageId, "", "enterroutenormal");
			}
		};
	}

	@Override
	protected void onProgressDialogCanceled() {
	}
}
