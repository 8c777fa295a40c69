/*
 * Fetches from the server the queue list and the sub-queue list of one queue. Each public method
 * hands doAsyncTask the caller's UICallback together with a BackGroundTask, whose doInBackground
 * builds the parameters from getBaseParamsWithOrgId and maps the GET response to the given entity
 * class. Neither method returns data: results reach the caller only through the callback.
 */
package com.zalmeto.crm.ui.queue;

import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.ui.queue.entity.QueueListEntity;
import com.zalmeto.crm.ui.queue.entity.SubQueueListEntity;

import java.util.HashMap;

public class QueueManager extends BaseManager {

    public final static String URL_QUEUELIST = "http://api.clinic-app.example:7000/app/v13/queue/queuelist";
    public final static String URL_SUBQUEUELIST = "http://api.clinic-app.example:7000/app/v13/queue/subqueuelist";

    public void getQueueList(final UICallback<QueueListEntity> callback) {
        final String url = URL_QUEUELIST;
        doAsyncTask(callback, new BackGroundTask<QueueListEntity>() {
            @Override
            public QueueListEntity doInBackground() throws Exception {
                HashMap<String, String> paramsMap = getBaseParamsWithOrgId();
                // The top-level list sends only the base parameters, with no queue code or token.
                return simpleGetRequest(url, paramsMap, QueueListEntity.class);
            }
        });
    }

    /**
     * Query parameter names that getSubQueueList adds on top of the base parameters.
     */
    public final static String PARAM_QUEUECODE = "queueCode";
    public final static String PARAM_QUERYTOKEN = "queryToken";

    public void getSubQueueList(final UICallback<SubQueueListEntity> callback,
                                final String queueCode,
                                final String queryToken) {
        final String url = URL_SUBQUEUELIST;

        doAsyncTask(callback, new BackGroundTask<SubQueueListEntity>() {
            @Override
            public SubQueueListEntity doInBackground() throws Exception {
                HashMap<String, String> paramsMap = getBaseParamsWithOrgId();
                // HashMap.put replaces any entry with the same key, so these two values win over a
                // base parameter of that name; they are put as given, with no check.
                paramsMap.put(PARAM_QUEUECODE, queueCode);
                paramsMap.put(PARAM_QUERYTOKEN, queryToken);

                return simpleGetRequest(url, paramsMap, SubQueueListEntity.class);
            }
        });

    }
}
