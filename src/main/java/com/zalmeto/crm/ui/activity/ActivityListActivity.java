/*
 * Supplies the pieces that the generic list screen in ListActivity needs to show activities: the
 * title, the sort labels and their matching sort orders, a SoldActivityManager for fetching, an
 * ActivityAdapter for rows, and a click handler that opens the detail screen.
 */
package com.zalmeto.crm.ui.activity;

import com.zalmeto.crm.R;
import com.zalmeto.crm.config.webapi.RequestParam;
import com.zalmeto.crm.ui.activity.adapter.ActivityAdapter;
import com.zalmeto.crm.ui.activity.entity.Activities;
import com.zalmeto.crm.ui.soldpackage.ListData;
import com.zalmeto.crm.ui.soldpackage.Operation;
import com.zalmeto.crm.ui.tools.ListAdapter;

public class ActivityListActivity extends ListActivity<Activities.Activity> {

    /**
     * Labels shown in the sort popup. ListActivity uses the same popup position to index ORDER, so
     * both arrays must stay the same length.
     */
    public static final int[] ORDER_STRING = new int[] { R.string.a_order_default, R.string.a_order_seq_no,
            R.string.a_order_hotest };
    public static final RequestParam.SortOrder[] ORDER = new RequestParam.SortOrder[] { RequestParam.SortOrder.seqNo,
            RequestParam.SortOrder.newest, RequestParam.SortOrder.hotest };
    /**
     * Index 0 is shown when a head refresh returns an empty list, and index 1 when a next-page
     * load does.
     */
    public static final int[] TOAST_STRING = new int[] { R.string.a_list_refreshhead,
            R.string.a_list_refreshfoot };

    @Override
    protected int initTitle() {
        return R.string.a_title;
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
    protected Operation<? extends ListData<Activities.Activity>> initManager() {
        return new SoldActivityManager();
    }

    @Override
    protected ListAdapter<Activities.Activity> initAdapter() {
        return new ActivityAdapter(mContext);
    }

    @Override
    protected ItemClick<Activities.Activity> initItemClick() {
        return new ItemClick<Activities.Activity>() {

            @Override
            public void onItemClicked(Activities.Activity item) {
                // Opens the detail screen for the tapped row's activityId, with an empty string
                // and a fixed entry-route tag.
                ActivityDetailActivity.launch(mContext, item.activityId, "", "enterroutenormal");
            }
        };
    }

    @Override
    protected int[] initToastStrings() {
        return TOAST_STRING;
    }

    @Override
    protected void onProgressDialogCanceled() {

    }
}
