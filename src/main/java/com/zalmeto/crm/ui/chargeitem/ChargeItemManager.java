/*
 * Wraps the two charge item requests in background tasks run through doAsyncTask. Each task builds
 * the base parameters with the organisation id and issues an HTTP GET. It parses the JSON into the
 * matching entity, which reaches the caller's UICallback. The category request adds nothing to the
 * base parameters, while the list request adds the category code, keyword, query token and page
 * number.
 */
package com.zalmeto.crm.ui.chargeitem;

import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.comm.http.HttpHelper;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.ui.chargeitem.entity.ChargeItemCatEntity;
import com.zalmeto.crm.ui.chargeitem.entity.ChargeItemEntity;

import java.util.HashMap;

/**
 * 诊金Http請求
 *
 */
public class ChargeItemManager extends BaseManager {

    /**
     * 查询诊金类别列表
     */
    public void getChargeItemCatList(final UICallback<ChargeItemCatEntity> callback) {
        doAsyncTask(callback, new BackGroundTask<ChargeItemCatEntity>() {

            @Override
            public ChargeItemCatEntity doInBackground() throws Exception {
                // The category list is filtered only by the organisation parameters included in
                // the base map.
                HashMap<String, String> keyValueMap = getBaseParamsWithOrgId();
                String jsonData = HttpHelper.get("http://service.clinicportal.example:7000/app/v13/org/chargeitemcatlist",
                        keyValueMap);
                ChargeItemCatEntity entity = CRMJsonParser.getInstance().parserJsonFromData(jsonData,
                        ChargeItemCatEntity.class);
                return entity;
            }
        });
    }

    /**
     * 查询诊金列表(带分页)
     */
    public void getChargeItemList(final UICallback<ChargeItemEntity> callback, final String catCode, 
            final String keyWord, final String queryToken, final String pageNo) {
        doAsyncTask(callback, new BackGroundTask<ChargeItemEntity>() {

            @Override
            public ChargeItemEntity doInBackground() throws Exception {
                HashMap<String, String> keyValueMap = getBaseParamsWithOrgId();
                // All four values are put even when null; ChargeItemActivity passes a null token
                // and page number on its first load, and a null category when paging.
                keyValueMap.put("chargeItemCatCode", catCode);
                keyValueMap.put("keyWord", keyWord);
                keyValueMap.put("queryToken", queryToken);
                keyValueMap.put("pageNo", pageNo);
                String jsonData = HttpHelper.get("http://service.clinicportal.example:7000/app/v13/org/chargeitemlist",
                        keyValueMap);
                ChargeItemEntity entity = CRMJsonParser.getInstance().parserJsonFromData(jsonData, ChargeItemEntity.class);
                return entity;
            }
        });
    }
}
