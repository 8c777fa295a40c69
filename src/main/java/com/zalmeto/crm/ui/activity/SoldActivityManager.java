/*
 * Fetches the activity catalogue from the remote app service and carries out actions on single
 * activities. Every method follows one pattern: doAsyncTask receives the caller's UICallback and a
 * BackGroundTask, whose doInBackground builds the parameters and makes one request. The parsed
 * entity, or any exception thrown, reaches the caller through that callback. As the
 * Operation<Activities> implementation, this class serves ListActivity's category and paged list
 * requests. The other methods serve screens that deal with one activity.
 */
package com.zalmeto.crm.ui.activity;

import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.config.webapi.RequestParam;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.ui.activity.entity.Activities;
import com.zalmeto.crm.ui.activity.entity.ActivityDetail;
import com.zalmeto.crm.ui.activity.entity.BuyFreeActivityEntity;
import com.zalmeto.crm.ui.soldpackage.Operation;
import com.zalmeto.crm.ui.soldpackage.entity.Categories;

import java.util.HashMap;

public class SoldActivityManager extends BaseManager implements Operation<Activities> {

    @Override
    public void getCatList(UICallback<Categories> callback) {
        // The category request sends no parameters, not even the organisation parameters the other
        // calls add.
        this.doAsyncTask(callback, new BackGroundTask<Categories>() {

            @Override
            public Categories doInBackground() throws Exception {
                return simpleGetRequest("http://app.service-host.example:7000/app/v13/activity/catlist",
                        Categories.class);
            }
        });
    }

    @Override
    public void getList(UICallback<Activities> callback, final String categoryId,
            final RequestParam.SortOrder sortOrder, final int pageNo) {
        // The arguments are final so the anonymous task can read them inside doInBackground. The
        // category id, the sort order's toString() and the page number are added to the base
        // parameters. ListActivity passes page 1 on refresh and the next page when scrolling.
        this.doAsyncTask(callback, new BackGroundTask<Activities>() {

            @Override
            public Activities doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("activityCatId", categoryId);
                params.put("orderBy", sortOrder.toString());
                params.put("pageNo", String.valueOf(pageNo));
                return simpleGetRequest("http://app.service-host.example:7000/app/v13/activity/list",
                        params, Activities.class);
            }
        });
    }

    public void getDetail(UICallback<ActivityDetail> callback, final String activityId) {
        this.doAsyncTask(callback, new BackGroundTask<ActivityDetail>() {

            @Override
            public ActivityDetail doInBackground() throws Exception {
                // Looks up one activity by its id with a GET request.
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("activityId", activityId);
                return simpleGetRequest("http://app.service-host.example:7000/app/v13/activity/show",
                        params, ActivityDetail.class);
            }
        });
    }

    public void getDetailByBuy(UICallback<ActivityDetail> callback, final String activityId) {
        this.doAsyncTask(callback, new BackGroundTask<ActivityDetail>() {

            @Override
            public ActivityDetail doInBackground() throws Exception {
                // Returns the same type as getDetail, but the argument is sent under the key
                // activityRgstId to a different endpoint.
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("activityRgstId", activityId);
                return simpleGetRequest("http://app.service-host.example:7000/app/v13/mypacandact/buyactinfo",
                        params, ActivityDetail.class);
            }
        });
    }

    public void buyFreeActivity(UICallback<BuyFreeActivityEntity> callback, final String activityId) {
        // Registration is sent as a POST, and the response is parsed into BuyFreeActivityEntity.
        this.doAsyncTask(callback, new BackGroundTask<BuyFreeActivityEntity>() {

            @Override
            public BuyFreeActivityEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("activityId", activityId);
                return simplePostRequest("http://app.service-host.example:7000/app/v13/activity/register",
                        params, BuyFreeActivityEntity.class);
            }
        });
    }

    public void followActivity(UICallback<CRMBaseEntity> callback, final String activityId) {
        // Follow and unfollow differ only in their endpoint. Both use GET and return a plain
        // CRMBaseEntity.
        this.doAsyncTask(callback, new BackGroundTask<CRMBaseEntity>() {

            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("activityId", activityId);
                return simpleGetRequest("http://app.service-host.example:7000/app/v13/activity/follow",
                        params, CRMBaseEntity.class);
            }
        });
    }

    public void unfollowActivity(UICallback<CRMBaseEntity> callback, final String activityId) {
        this.doAsyncTask(callback, new BackGroundTask<CRMBaseEntity>() {

            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("activityId", activityId);
                return simpleGetRequest("http://app.service-host.example:7000/app/v13/activity/unfollow",
                        params, CRMBaseEntity.class);
            }
        });
    }

    public void cancelFreeActivity(UICallback<CRMBaseEntity> callback, final String activityId) {
        this.doAsyncTask(callback, new BackGroundTask<CRMBaseEntity>() {

            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                // As in getDetailByBuy, the argument goes under a registration key, here
                // activityRgstedId, and is sent as a POST.
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("activityRgstedId", activityId);
                return simplePostRequest("http://app.service-host.example:7000/app/v13/mypacandact/cancelregister",
                        params, CRMBaseEntity.class);
            }
        });
    }

}
