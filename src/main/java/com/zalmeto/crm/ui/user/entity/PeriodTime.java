/*
 * Pairs a period id with a description and is Serializable.
 */
package com.zalmeto.crm.ui.user.entity;

import java.io.Serializable;

public class PeriodTime implements Serializable {
    public String periodTimeId;
    public String periodTimeDesc;

    @Override
    public String toString() {
        // Returns null while periodTimeDesc is unset.
        return periodTimeDesc;
    }
}
