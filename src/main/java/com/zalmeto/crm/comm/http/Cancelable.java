/*
 * Contract for cancelling tasks, either those with one integer tag or all of them.
 */
package com.zalmeto.crm.comm.http;

public interface Cancelable {
    public void cancelTaskByTag(int tag);

    public void cancelAllTask();
    
    /**
     * 取消请求，但不会执行请求回调
     * 请慎重使用
     */
    public void cancelAllTaskQuietly();
}
