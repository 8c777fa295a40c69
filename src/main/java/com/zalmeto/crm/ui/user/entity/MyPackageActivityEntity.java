/*
 * Lists items with type, pricing, sold and limit quantities, discount and activity time; the last
 * three fields, set apart from the others, carry bill, sold-item and sale-end data.
 */
package com.zalmeto.crm.ui.user.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class MyPackageActivityEntity extends CRMBaseEntity {

    public List<MyPackageActivity_ItemList> itemList;

    public class MyPackageActivity_ItemList extends CRMBaseEntity {
        public String itemType;
        public String itemId;
        public String summary;
        public String imagePath;
        public String orgName;
        public String saledQty;
        public String salePrice;
        public Boolean recommendInd;
        public String activityDatetime;
        public String itemDesc;
        public String limitQty;
        public String discount;
        /**
         * Starts as false rather than null, so unboxing it works before anything sets it.
         */
        public Boolean isEdit = false;

        public String billNo;
        public String itemSoldId;
        public String saleEndAt;
    }

}
