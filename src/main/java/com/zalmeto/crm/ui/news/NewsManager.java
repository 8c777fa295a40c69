/*
 * Wraps the news server calls. Each public method gives doAsyncTask a BackGroundTask whose
 * doInBackground makes one GET request and parses the response into the named entity class; the
 * callback passed alongside is the caller's hook for that result. Every call except the category
 * list starts from getBaseParamsWithOrgId and adds its own id or page parameter. Calls are
 * independent, since nothing is cached or shared between them. Pending work is cancelled through
 * the inherited cancelAllTask, as the activity does when its progress dialog is cancelled.
 */
package com.zalmeto.crm.ui.news;

import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.ui.news.entity.NewsCatList;
import com.zalmeto.crm.ui.news.entity.NewsList;

import java.util.HashMap;

public class NewsManager extends BaseManager {

    /**
     * Sends no parameters, not even the base ones. The response carries both the followed list and
     * the full category list.
     */
    public void getNewscatList(UICallback<NewsCatList> callback) {
        doAsyncTask(callback, new BackGroundTask<NewsCatList>() {
            @Override
            public NewsCatList doInBackground() throws Exception {
                return simpleGetRequest("http://api.crmhost.example:7000/app/v13/newscat/list", NewsCatList.class);
            }
        });
    }

    /**
     * catId is final because the anonymous task reads it later, when doInBackground runs.
     */
    public void followNewsCat(UICallback<CRMBaseEntity> callback, final String catId) {
        doAsyncTask(callback, new BackGroundTask<CRMBaseEntity>() {
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("newsCatId", catId);
                return simpleGetRequest("http://api.crmhost.example:7000/app/v13/newscat/follow", params, CRMBaseEntity.class);
            }
        });
    }

    public void unFollowNewsCat(UICallback<CRMBaseEntity> callback, final String catId) {
        doAsyncTask(callback, new BackGroundTask<CRMBaseEntity>() {
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("newsCatId", catId);
                return simpleGetRequest("http://api.crmhost.example:7000/app/v13/newscat/unfollow", params, CRMBaseEntity.class);
            }
        });
    }

    /**
     * pageNo is sent as a decimal string alongside the category id.
     */
    public void getNewsList(UICallback<NewsList> callback, final String catId, final int pageNo) {
        doAsyncTask(callback, new BackGroundTask<NewsList>() {
            @Override
            public NewsList doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("newsCatId", catId);
                params.put("pageNo", String.valueOf(pageNo));
                return simpleGetRequest("http://api.crmhost.example:7000/app/v13/news/alllist", params, NewsList.class);
            }
        });
    }

    /**
     * Takes no category or page; only the base parameters are sent.
     */
    public void getAutoNewsList(UICallback<NewsList> callback) {
        doAsyncTask(callback, new BackGroundTask<NewsList>() {
            @Override
            public NewsList doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                return simpleGetRequest("http://api.crmhost.example:7000/app/v13/news/autolist", params, NewsList.class);
            }
        });
    }

    public void followNews(UICallback<CRMBaseEntity> callback, final String newsId) {
        doAsyncTask(callback, new BackGroundTask<CRMBaseEntity>() {
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("newsId", newsId);
                return simpleGetRequest("http://api.crmhost.example:7000/app/v13/news/follow", params, CRMBaseEntity.class);
            }
        });
    }

    /**
     * Sends the same newsId parameter as followNews.
     */
    public void unFollowNews(UICallback<CRMBaseEntity> callback, final String newsId) {
        doAsyncTask(callback, new BackGroundTask<CRMBaseEntity>() {
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("newsId", newsId);
                return simpleGetRequest("http://api.crmhost.example:7000/app/v13/mynews/unfollow", params, CRMBaseEntity.class);
            }
        });
    }
}
