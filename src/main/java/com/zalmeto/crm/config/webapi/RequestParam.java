/*
 * Defines the literal key strings that requests send as parameters, plus the ordering names in
 * SortOrder. Each value is exactly what the server receives, so a constant can be renamed freely,
 * but changing its value changes the request. Several names differ from their strings:
 * FEEDBACK_CONTENT is "content", IMAGE_ID is "id" and ACTIVITY_RESTED_ID is "activityRgstedId".
 * INFO_PATH and SEARCH_PATH hold plain words rather than camelCase keys. As interface fields, all
 * of them are implicitly public static final and are inlined into callers at compile time. If
 * SortOrder values are sent by name(), renaming an enum constant changes the text that is sent.
 */
package com.zalmeto.crm.config.webapi;

/**
 * Http Post 请求参数Key
 */
public interface RequestParam {
    /**
     * 名字
     */
    String NAME = "name";
    /**
     * 照片
     */
    String PIC = "pic";
    /**
     * 用户名
     */
    String USERNAME = "username";
    /**
     * 昵称
     */
    String NICK_NAME = "nickname";
    /**
     * 出生日期
     */
    String BIRTH_DATE = "birthdate";
    /**
     * 登录手机号码
     */
    String MOBILE_PHONE_NO = "mobilePhoneNo";
    /**
     * 密码
     */
    String PASSWORD = "password";
    /**
     * 新密码
     */
    String NEW_PASSWORD = "newPassword";
    /**
     * 新的登录手机号码
     */
    String NEW_MOBILEPHONE = "newMobilePhone";

    /**
     * 旧密码
     */
    String OLD_PASSWORD = "oldPassword";
    /**
     * 证件类型ID
     */
    String ID_TYPE_ID = "idTypeId";
    /**
     * 证件号码
     */
    String ID_NO = "idNo";
    /**
     * 性别代码
     */
    String SEX_CODE = "sexCode";

    /**
     * Android, iOS, WebOS、 WindowsPhone, Symbian, BlackBerry
     */
    String DEVICE_OS = "deviceOs";

    /**
     * 设备型号
     */
    String DEVICE_MODEL = "deviceModel";
    /**
     * 设备名称
     */
    String DEVICE_NAME = "deviceName";
    /**
     * 设备OS版本号
     */
    String DEVICE_OS_VERSION_NO = "deviceOsVersionNo";
    /**
     * 设备号
     */
    String DEVICE_NO = "deviceNo";
    /**
     * JPush设备DeviceToken对应的PushID tokenId
     */
    String PUSH_ID = "pushId";

    /**
     * 验证码（对于用户注册来说）
     */
    String VERIFICATION_CODE = "verificationCode";

    /**
     * 验证码（对于找回密码来说）
     */
    String QUERY_TOKEN = "queryToken";

    /**
     * 院所ID
     */
    String ORG_ID = "orgId";
    /**
     * 院所ID列表
     */
    String ORG_ID_LIST = "orgIdList";
    /**
     * 资讯分类ID
     */
    String CATEGORY_ID = "categoryId";
    /**
     * 是否只获取有效的套餐(包含全网和这家医院，但如果全网的在这家医院是无效的，则不获取)
     */
    String ALL_HOSPITAL_IND = "allHospitalInd";
    /**
     * 当前版本号
     */
    String CURRENT_VERSION_NO = "currentVersionNo";

    /**
     * 消息ID列表
     */
    String MESSAGE_ID_LIST = "messageIdList";
    /**
     * 消息类型;advice:健康建议;follow:我的关注更新;acl:门诊提醒;service(todo)服务提示;system:系统提示
     */
    String TYPE = "type";

    /**
     * 资讯Id
     */
    String NEWS_ID = "newsId";
    /**
     * 反馈内容
     */
    String FEEDBACK_CONTENT = "content";
    /**
     * 联系电话
     */
    String FEEDBACK_CONTACK_NO = "contackNo";

    /**
     * 医生ID
     */
    String CAREPROVIDER_ID = "careproviderId";

    /**
     * 套餐ID
     */
    String PACKAGE_ID = "packageId";
    /**
     * 退订/取消预约原因
     */
    String CANCEL_REASON = "cancelReason";
    /**
     * 套餐分类ID
     */
    String PACKAGE_CAT_ID = "packageCatId";
    /**
     * 套餐已购买ID
     */
    String PACKAGE_SOLD_ID = "packageSoldId";
    /**
     * 活动分类ID
     */
    String ACTIVITY_CAT_ID = "activityCatId";
    /**
     * 活动已报名ID
     */
    String ACTIVITY_RESTED_ID = "activityRgstedId";
    /**
     * 活动ID
     */
    String ACTIVITY_ID = "activityId";

    /**
     * 最大的资讯号
     */
    String MAX_NEWS_NO = "maxNewsNo";
    /**
     * 问诊ID
     */
    String CONSULTING_ID = "consultingId";

    /**
     * 分页号
     */
    String PAGE_NO = "pageNo";
    /**
     * 是否需要分页号
     */
    String PAGE_NO_IND = "pageNoInd";
    /**
     * 问题
     */
    String QUESTION = "question";
    /**
     * 排序方式
     */
    String ORDER_BY = "orderBy";
    /**
     * 活动报名ID
     */
    String ACTIVITY_RGST_ID = "activityRgstId";


    /**
     * The five keys from here on have no doc comment. Each value is the exact camelCase key, so
     * using the constant rather than retyping the string keeps every caller on the same spelling.
     */
    String KEY_WORD = "keyWord";
    /**
     * The value capitalises Item and Cat separately while the constant name joins them. A text
     * search for the name's spelling will therefore not find the key string.
     */
    String CHARGEITEM_CAT_CODE = "chargeItemCatCode";
    /**
     * FIXED_SUB_IND ends in Ind, like PAGE_NO_IND and ALL_HOSPITAL_IND. The format of the value
     * sent under these keys is left to the caller.
     */
    String FIXED_SUB_IND = "fixedSubInd";
    /**
     * SUBSPECIALTY_ID is a key of its own, separate from ORG_ID. Nothing here ties a subspecialty
     * to an organisation, so a request that needs both supplies each under its own key.
     */
    String SUBSPECIALTY_ID = "subspecialtyId";
    /**
     * VERSION_NO ("versionNo") and CURRENT_VERSION_NO ("currentVersionNo") are distinct keys, so
     * using one in place of the other sends the value under a different parameter name.
     */
    String VERSION_NO = "versionNo";
    /**
     * 预约挂号号表ID
     */
    String REGN_SCHEMA_ID = "regnSchemaId";
    /**
     * 挂号类别ID
     */
    String REGN_TYPE_ID = "regnTypeId";
    /**
     * 周期时段;0表示上午,1表示下午,2表示晚上
     */
    String PERIOD_TIME = "periodTime";
    /**
     * 返回逗号分隔的红点消息类型
     */
    String VALUE = "value";
    /**
     * 会话ID
     */
    String LOGIN_SESSION_ID = "loginSessionId";
    /**
     * 挂号预约ID
     */
    String REGN_BOOKING_ID = "regnBookingId";

    /**
     * info
     */
    String INFO_PATH = "info";
    /**
     * search
     */
    String SEARCH_PATH = "search";

    /**
     * 图片ID
     */
    String IMAGE_ID = "id";

    /**
     * 楼宇编号
     */
    String BUILD_NO = "buildNo";
    /**
     * 产品ID
     */
    String PRODUCT_ID = "productId";
    /**
     * 楼宇ID
     */
    String BUILDING_ID = "buildingId";
    /**
     * 楼宇名称
     */
    String BUILDING_NAME = "buildingName";
    /**
     * 经度
     */
    String LONGITUDE = "longitude";
    /**
     * 纬度
     */
    String LATITUDE = "latitude";
    /**
     * 楼层名称
     */
    String FLOOR_NAME = "floorName";
    /**
     * 位置ID
     */
    String LOCATION_ID = "locationId";
    /**
     * 楼层ID
     */
    String FLOOR_ID = "floorId";
    /**
     * 省份ID
     */
    String STATE_ID = "stateId";

    /**
     *  jpas坐标  "longitude", "latitude"
     */
    String COORDINATE = "coordinate";

    /**
     * 排序顺序
     */
    enum SortOrder {
        /**
         * 最近发布优先
         */
        newest,

        /**
         *  seq_no ascending
         */
        seqNo,

        /**
         *  like_no Descending
         */
        hotest,


        /**
         * 套餐价格递增
         */
        priceAsc,

        /**
         * 套餐价格递减
         */
        priceDesc
    }
}
