/*
 * Holds a list of news items, each with a section, a summary, a publish time, several flags and a
 * thumbnail path.
 */
package com.zalmeto.crm.ui.user.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class MyNewsEntity extends CRMBaseEntity {

    public ArrayList<MyNews_News> newsList;

    /**
     * Unlike the inner classes elsewhere, this one is static and Serializable, so items can be
     * created without an outer instance.
     */
    public static class MyNews_News implements Serializable {
        public String newsId;
        public String section;
        public String summary;
        public String publishedDateTime;
        public Boolean autoInd;
        public Boolean topInd;
        public Boolean recommendInd;
        public String thumbnailsPath;
        public String expiryInd;
        public boolean isEdit;
    }

}
