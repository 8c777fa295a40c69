/*
 * Holds a queue listing as plain public fields: a list of categories, each with a tag, a name and
 * its own list of queue entries that carry a name, a code and a category name.
 */
package com.zalmeto.crm.ui.queue.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class QueueListEntity extends CRMBaseEntity {

    public List<QueueCatEntity> queueCatList;

    public static class QueueCatEntity {
        public String tag;
        public String queueCatName;
        public List<QueueEntity> queueList;
    }

    public static class QueueEntity {
        public boolean isQueueCat;
        public String queueName;
        public String queueCode;
        public String queueCatName;
    }

}
