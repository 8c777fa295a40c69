/*
 * Each method wraps one package-related server call in a BackGroundTask and passes it, with the
 * caller's UICallback, to the inherited doAsyncTask, so results reach the caller through that
 * callback rather than as a return value. Inside doInBackground each task takes the map from
 * getBaseParamsWithOrgId, adds its own keys, and sends a GET or POST through the inherited
 * simpleGetRequest or simplePostRequest, naming the entity class the response is read as. Category
 * and list queries serve browsing; detail, buy, follow and cancel calls act on one package or sold
 * record. No state is kept between calls.
 */
package com.zalmeto.crm.ui.soldpackage;

import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.config.webapi.RequestParam;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.ui.soldpackage.entity.BuyFreePackageEntity;
import com.zalmeto.crm.ui.soldpackage.entity.Categories;
import com.zalmeto.crm.ui.soldpackage.entity.PackageDetail;
import com.zalmeto.crm.ui.soldpackage.entity.Packages;

import java.util.HashMap;

public class SoldPackageManager extends BaseManager implements
		Operation<Packages> {

	/**
	 * 获取套餐分类
	 * 
	 * @param uiCallback
	 */
	@Override
	public void getCatList(final UICallback<Categories> uiCallback) {
		// Category lookup passes no parameter map at all, not even the base map every other
		// request here starts from.
		doAsyncTask(uiCallback, new BackGroundTask<Categories>() {

			@Override
			public Categories doInBackground() throws Exception {
				return simpleGetRequest(
						"http://api.crmserver.example:7000/app/v13/package/catlist",
						Categories.class);
			}
		});
	}

	@Override
	public void getList(final UICallback<Packages> uiCallback,
			final String categoryId, final RequestParam.SortOrder sortOrder,
			final int pageNo) {
		doAsyncTask(uiCallback, new BackGroundTask<Packages>() {

			@Override
			public Packages doInBackground() throws Exception {
				// sortOrder is turned into text with toString, so a null sortOrder throws
				// NullPointerException inside the task rather than at the call.
				HashMap<String, String> params = getBaseParamsWithOrgId();
				params.put("packageCatId", categoryId);
				params.put("orderBy", sortOrder.toString());
				// pageNo is sent as its decimal text, so page 3 goes out as "3".
				params.put("pageNo", String.valueOf(pageNo));

				return simpleGetRequest(
						"http://api.crmserver.example:7000/app/v13/package/list", params,
						Packages.class);

			}
		});

	}

	/**
	 * 套餐明细
	 * 
	 * @param uiCallback
	 * @param packageId
	 */
	public void getDetail(final UICallback<PackageDetail> uiCallback,
			final String packageId) {
		doAsyncTask(uiCallback, new BackGroundTask<PackageDetail>() {

			@Override
			public PackageDetail doInBackground() throws Exception {

				HashMap<String, String> params = getBaseParamsWithOrgId();
				params.put("packageId", packageId);
				// Uses the same packageId key as buy, follow and unfollow, but reads the reply as
				// a full PackageDetail.
				PackageDetail result = simpleGetRequest(
						"http://api.crmserver.example:7000/app/v13/package/show", params,
						PackageDetail.class);

				return result;
			}
		});
	}

	public void buyFreePackage(final UICallback<BuyFreePackageEntity> uiCallback,
			final String packageId) {
		doAsyncTask(uiCallback, new BackGroundTask<BuyFreePackageEntity>() {
			@Override
			public BuyFreePackageEntity doInBackground() throws Exception {
				HashMap<String, String> params = getBaseParamsWithOrgId();
				params.put("packageId", packageId);

				// Buying is a POST, while follow and unfollow send the same packageId key by GET.
				return simplePostRequest("http://api.crmserver.example:7000/app/v13/package/buy",
						params, BuyFreePackageEntity.class);
			}
		});
	}

	public void followPackage(final UICallback<CRMBaseEntity> uiCallback,
			final String packageId) {
		doAsyncTask(uiCallback, new BackGroundTask<CRMBaseEntity>() {
			@Override
			public CRMBaseEntity doInBackground() throws Exception {
				HashMap<String, String> params = getBaseParamsWithOrgId();
				params.put("packageId", packageId);

				return simpleGetRequest("http://api.crmserver.example:7000/app/v13/package/follow",
						params, CRMBaseEntity.class);
			}
		});
	}

	public void unfollowPackage(final UICallback<CRMBaseEntity> uiCallback,
			final String packageId) {
		doAsyncTask(uiCallback, new BackGroundTask<CRMBaseEntity>() {
			@Override
			public CRMBaseEntity doInBackground() throws Exception {
				HashMap<String, String> params = getBaseParamsWithOrgId();
				params.put("packageId", packageId);

				return simpleGetRequest("http://api.crmserver.example:7000/app/v13/package/unfollow",
						params, CRMBaseEntity.class);
			}
		});
	}

	/**
	 * 已购套餐明细
	 * 
	 * @param uiCallback
	 * @param packageId
	 */
	public void getDetailByBuy(final UICallback<PackageDetail> uiCallback,
			final String packageId) {
		doAsyncTask(uiCallback, new BackGroundTask<PackageDetail>() {

			@Override
			public PackageDetail doInBackground() throws Exception {

				HashMap<String, String> params = getBaseParamsWithOrgId();
				// Despite the parameter name, the value is sent under packageSoldId, so callers
				// must pass the id of a sold record, not the package id that getDetail takes.
				params.put("packageSoldId", packageId);
				PackageDetail result = simpleGetRequest(
						"http://api.crmserver.example:7000/app/v13/mypacandact/buypacinfo", params,
						PackageDetail.class);

				return result;
			}
		});
	}

	public void cancelFreePackage(final UICallback<CRMBaseEntity> uiCallback,
			final String packageId) {
		doAsyncTask(uiCallback, new BackGroundTask<CRMBaseEntity>() {
			@Override
			public CRMBaseEntity doInBackground() throws Exception {
				HashMap<String, String> params = getBaseParamsWithOrgId();
				// As in getDetailByBuy, the id goes out as packageSoldId, and this request is a
				// POST.
				params.put("packageSoldId", packageId);

				return simplePostRequest(
						"http://api.crmserver.example:7000/app/v13/mypacandact/cancelbuy", params,
						CRMBaseEntity.class);
			}
		});
	}

}
