/*
 * Static app configuration; here it holds only the enum of charge-item icon codes, whose names
 * follow one pattern from ity_0000 to ity_0029.
 */
package com.zalmeto.crm.config;

/**
 * 应用配置
 */
public class AppConfig {

    /**
     * 收费项目分类图标代码, 与同名 drawable 对应
     */
    public enum kChargeItemIconCodeId {
        /**
         * Declaration order gives ordinals 0 to 29, matching each constant's numeric suffix.
         */
        ity_0000, ity_0001, ity_0002, ity_0003, ity_0004, ity_0005, ity_0006, ity_0007, ity_0008, ity_0009,
        ity_0010, ity_0011, ity_0012, ity_0013, ity_0014, ity_0015, ity_0016, ity_0017, ity_0018, ity_0019,
        ity_0020, ity_0021, ity_0022, ity_0023, ity_0024, ity_0025, ity_0026, ity_0027, ity_0028, ity_0029
    }
}
