/*
 * Holds the paging state shared by the list results: a page number, a page size and a query token,
 * all public and read or set directly.
 */
package com.zalmeto.crm.ui.query.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

public class BaseListEntity extends CRMBaseEntity {
    //{"pageNo":1,"pageQty":15,"queryToken":1431585269766}
    public int pageNo;
    public int pageQty;
    public String queryToken;
}
