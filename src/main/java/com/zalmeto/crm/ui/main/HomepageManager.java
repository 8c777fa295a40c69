/*
 * Wraps the home page server calls. Each public network method hands a BackGroundTask to
 * BaseManager.doAsyncTask, whose doInBackground performs a GET through simpleGetRequest and
 * returns the parsed entity to the given UICallback. Most calls return the entity as is.
 * getRecommendHosplist and getProvinceList instead reshape the response into an insertion-ordered
 * map from section title to list, adding only non-empty sections, so callers can render headed
 * groups. Requests with parameters start from getBaseParams; getRecentViewedHospital makes no
 * request and reads only the local HospitalDao.
 */
package com.zalmeto.crm.ui.main;

import android.text.TextUtils;

import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.dao.HospitalDao;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.map.LocationManager;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.ui.main.entity.Hospital;
import com.zalmeto.crm.ui.main.entity.MainInfo;
import com.zalmeto.crm.ui.main.entity.NewsList;
import com.zalmeto.crm.ui.main.entity.PackagesAndActicities;
import com.zalmeto.crm.ui.main.entity.ProviceHospList;
import com.zalmeto.crm.ui.main.entity.ProvinceList;
import com.zalmeto.crm.ui.main.entity.RecommendHosplist;
import com.zalmeto.crm.ui.main.entity.SearchHospList;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomepageManager extends BaseManager {

    /**
     * 获取首页信息
     */
    public void getMainInfo(UICallback<MainInfo> callback) {
        // No parameters are sent; the whole response is parsed into MainInfo.
        doAsyncTask(callback, new BackGroundTask<MainInfo>() {
            @Override
            public MainInfo doInBackground() throws Exception {
                String urlPath = "http://app.clinic-portal.example:7000/app/v13/homepage/maininfo";

                MainInfo mainInfo = simpleGetRequest(urlPath, MainInfo.class);
                return mainInfo;
            }
        });
    }

    /**
     * 关注
     */
    public void follow(UICallback<CRMBaseEntity> callback) {
        // Sends no parameters of its own; the result is the bare CRMBaseEntity response.
        doAsyncTask(callback, new BackGroundTask<CRMBaseEntity>() {
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                String urlPath = "http://app.clinic-portal.example:7000/app/v13/homepage/follow";

                CRMBaseEntity er = simpleGetRequest(urlPath, CRMBaseEntity.class);
                return er;
            }
        });
    }


    /**
     * 取消关注
     */
    public void unFollow(UICallback<CRMBaseEntity> callback) {
        // Same shape as follow, aimed at the unfollow endpoint.
        doAsyncTask(callback, new BackGroundTask<CRMBaseEntity>() {
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                String urlPath = "http://app.clinic-portal.example:7000/app/v13/homepage/unfollow";

                CRMBaseEntity er = simpleGetRequest(urlPath, CRMBaseEntity.class);
                return er;
            }
        });
    }

    /**
     * 获取新闻列表
     */
    public void getNewsList(UICallback<NewsList> callback) {
        // Parses the whole response into NewsList without parameters.
        doAsyncTask(callback, new BackGroundTask<NewsList>() {
            @Override
            public NewsList doInBackground() throws Exception {
                String urlPath = "http://app.clinic-portal.example:7000/app/v13/homepage/newslist";

                NewsList bannerList = simpleGetRequest(urlPath, NewsList.class);
                return bannerList;
            }
        });
    }

    /**
     * 获取套餐和活动
     */
    public void getPackagesAndActivities(UICallback<PackagesAndActicities> callback) {
        // Parses the whole response into PackagesAndActicities without parameters.
        doAsyncTask(callback, new BackGroundTask<PackagesAndActicities>() {
            @Override
            public PackagesAndActicities doInBackground() throws Exception {
                String urlPath = "http://app.clinic-portal.example:7000/app/v13/homepage/packagesandactivities";

                PackagesAndActicities pb = simpleGetRequest(urlPath, PackagesAndActicities.class);
                return pb;
            }
        });
    }

    /**
     * 获取医院列表：最近浏览、关注、附近（三个列表）
     */
    public void getRecommendHosplist(UICallback<Map<String, List<Hospital>>> callback) {
        doAsyncTask(callback, new BackGroundTask<Map<String, List<Hospital>>>() {
            @Override
            public Map<String, List<Hospital>> doInBackground() throws Exception {
                // Insertion order fixes the section order as browsed, followed, then nearby, for
                // whichever of them are non-empty.
                Map<String, List<Hospital>> resultMap = new LinkedHashMap<String, List<Hospital>>();
                HashMap<String, String> params = getBaseParams();

                LocationManager locationManager = LocationManager.getInstance();
                // Coordinates are sent only after a successful location fix; otherwise both keys
                // are left out.
                if (locationManager.isLocateSucceeded()) {
                    params.put("longitude", String.valueOf(locationManager.getLongitude()));
                    params.put("latitude", String.valueOf(locationManager.getLatitude()));
                }

                HospitalDao mHospitalDao = new HospitalDao(CommUtils.getAppContext());
                // Locally recorded hospitals are sent as comma-separated ids. For example, ids 12
                // and 7 build "12,7," and the trailing comma is trimmed to "12,7"; no records
                // sends an empty string.
                List<Hospital> last = mHospitalDao.queryLast();
                StringBuffer orgIdList = new StringBuffer();

                if (CollectionUtils.isNotEmpty(last)) {
                    for (int i = 0; i < last.size(); i++) {
                        orgIdList.append(last.get(i).orgId).append(",");
                    }
                }

                // 去掉末尾的逗号
                if (orgIdList.length() > 0) {
                    params.put("orgIdList", orgIdList.substring(0, orgIdList.length() - 1).toString());
                } else {
                    params.put("orgIdList", "");
                }

                String urlPath = "http://app.clinic-portal.example:7000/app/v13/homepage/recommendhosplist";

                RecommendHosplist hosplist = simpleGetRequest(urlPath, params, RecommendHosplist.class);

                // The followed count comes as a string. It is parsed and cached only when
                // non-empty, and a non-numeric value would throw out of doInBackground.
                if (hosplist != null && !TextUtils.isEmpty(hosplist.followedOrgTotalNum)) {
                    CacheUserProfileManager.getInstance().setFollowedOrgTotalNum(Integer.parseInt(hosplist.followedOrgTotalNum));
                }

                // A null response yields an empty map rather than null.
                if (hosplist != null) {
                    if (!CollectionUtils.isEmpty(hosplist.browsedList)) {
                        resultMap.put(UiTools.getString(R.string.main_recent_viewed_list), hosplist.browsedList);
                    }

                    if (!CollectionUtils.isEmpty(hosplist.followedList)) {
                        resultMap.put(UiTools.getString(R.string.main_followed_list), hosplist.followedList);
                    }

                    if (!CollectionUtils.isEmpty(hosplist.nearbyList)) {
                        resultMap.put(UiTools.getString(R.string.main_nearby_list), hosplist.nearbyList);
                    }
                }

                return resultMap;
            }
        });
    }


    /**
     * 增加最近浏览的列表
     */
    private Map<String, List<Hospital>> appendRecentViewedHospital(Map<String, List<Hospital>> appendTarget) {
        // A null target gets a new HashMap. Otherwise the caller's map is changed in place and
        // returned. The recent list is added only when non-empty.
        if (appendTarget == null) {
            appendTarget = new HashMap<String, List<Hospital>>();
        }

        HospitalDao mHospitalDao = new HospitalDao(CommUtils.getAppContext());

        List<Hospital> last = mHospitalDao.queryLast();
        if (!CollectionUtils.isEmpty(last)) {
            appendTarget.put(UiTools.getString(R.string.main_recent_viewed_list), last);
        }

        return appendTarget;
    }

    /**
     * 最近浏览的医院
     */
    public Map<String, List<Hospital>> getRecentViewedHospital() {
        // Synchronous and local only: returns a map holding at most the recently viewed list, or
        // an empty map.
        return appendRecentViewedHospital(null);
    }


    /**
     * 选择省市列表
     */
    public void getProvinceList(UICallback<Map<String, List<ProvinceList.Province>>> callback) {
        doAsyncTask(callback, new BackGroundTask<Map<String, List<ProvinceList.Province>>>() {
            @Override
            public Map<String, List<ProvinceList.Province>> doInBackground() throws Exception {
                // Keyed by three fixed labels in the order current, hot, all provinces. Empty
                // lists are skipped, so the map may have fewer than three entries.
                Map<String, List<ProvinceList.Province>> resultMap = new LinkedHashMap<String, List<ProvinceList.Province>>();
                HashMap<String, String> params = getBaseParams();

                LocationManager locationManager = LocationManager.getInstance();
                // Location is added only after a successful fix, as in getRecommendHosplist.
                if (locationManager.isLocateSucceeded()) {
                    params.put("longitude", String.valueOf(locationManager.getLongitude()));
                    params.put("latitude", String.valueOf(locationManager.getLatitude()));
                }

                String urlPath = "http://app.clinic-portal.example:7000/app/v13/homepage/provincelist";

                ProvinceList provinceList = simpleGetRequest(urlPath, params, ProvinceList.class);

                if (!CollectionUtils.isEmpty(provinceList.currentProvince)) {
                    resultMap.put("当前省市", provinceList.currentProvince);
                }

                if (!CollectionUtils.isEmpty(provinceList.hotProvinceList)) {
                    resultMap.put("热门省市", provinceList.hotProvinceList);
                }

                if (!CollectionUtils.isEmpty(provinceList.allProvinceList)) {
                    resultMap.put("全部省市", provinceList.allProvinceList);
                }

                return resultMap;
            }
        });
    }


    /**
     * 根据城市ID获取医院列表
     */
    public void getHostpitalsByCityId(UICallback<ProviceHospList> callback, final String cityId) {
        doAsyncTask(callback, new BackGroundTask<ProviceHospList>() {
            @Override
            public ProviceHospList doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParams();
                // The city id is sent under the stateId key.
                params.put("stateId", cityId);

                String urlPath = "http://app.clinic-portal.example:7000/app/v13/homepage/provinceorglist";

                ProviceHospList hospList = simpleGetRequest(urlPath, params, ProviceHospList.class);

                return hospList;
            }
        });
    }

    /**
     * 医院模糊搜索
     */

    public void searchHosp(UICallback<SearchHospList> callback, final String name) {
        doAsyncTask(callback, new BackGroundTask<SearchHospList>() {
            @Override
            public SearchHospList doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParams();
                // The search text is sent unchanged as the name parameter.
                params.put("name", name);

                String urlPath = "http://app.clinic-portal.example:7000/app/v13/homepage/searchorg";

                return simpleGetRequest(urlPath, params, SearchHospList.class);
            }
        });
    }

}
