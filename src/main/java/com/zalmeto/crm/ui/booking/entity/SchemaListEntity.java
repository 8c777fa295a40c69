/*
 * Holds the schema query response as two independent groups: one grouped by subspecialty, one
 * grouped by careprovider. Each group carries its own display name and list. Entries in both lists
 * carry a bookable flag and a type field that marks whether the entry stands for the department or
 * post itself or for a registration type.
 */
package com.zalmeto.crm.ui.booking.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 号别查询返回数据实体
 */
public class SchemaListEntity extends CRMBaseEntity {

    /**
     * Group title shown above the subspecialty list; the careprovider group below has its own
     * title.
     */
    public String subspecialtyNoGroupName;
	public ArrayList<SubSchema> subspecialtyNoList;

	public String careproviderNoGroupName;
	public ArrayList<CareproviderSchema> careproviderNoList;

	static public class SubSchema implements Serializable {
		public String subspecialtyId;// 科室id
		public String subspecialtyName;// 科室name
		public String subIconCode;// IconCode
		public String subIntroduce;// Introduce
        public String regnTypeId;// 号别id
        public String regnTypeDesc;// 号别desc
		public Boolean bookableInd; // 是否可预约
		public String type; // 判断是科室还是号别
	}

	static public class CareproviderSchema implements Serializable {
		public String careproviderId;// 岗位id
		public String careproviderName;// 岗位name
        public String subspecialtyId;// 科室id
        public String subspecialtyName;// 科室name
        public String imagePath;// imagePath
		public String positionalTitle; // 职称
		public String cpIntroduce; // 医生简介
		public Boolean bookableInd; // 是否可预约
        public String type; // 判断是岗位还是号别
	}

}
