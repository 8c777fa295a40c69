/*
 * Registers broadcast receivers on one Context under string event names, and sends broadcasts that
 * use those names as actions. Each registration wraps an EventListener in a private receiver and
 * stores it in a map keyed by event name. That map is how unRegisterEvent, unRegisterAllEvent and
 * abortEvent later find the receiver. Receivers stay registered with the context until one of the
 * unregister methods runs.
 */
package com.zalmeto.crm.comm.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EventManager {
    
    /**
     * Static, so it holds no reference to the manager; it forwards every matching intent and does
     * nothing when the listener is null.
     */
    private static class MyBroadcastReceiver extends BroadcastReceiver {
        
        private EventListener mEventListener;
        
        public MyBroadcastReceiver(EventListener eventListener) {
            mEventListener = eventListener;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mEventListener != null)
                mEventListener.onEventReceived(intent);
        }
        
    }
    
    /**
     * 回调接口
     */
    public interface EventListener {
        void onEventReceived(Intent data);
    }
    
    /**
     * Holds one receiver per event name and is the only record used to unregister them.
     */
    private HashMap<String, BroadcastReceiver> mReceivers;
    
    private Context mContext;
    
    public EventManager(Context context) {
        mReceivers = new HashMap<String, BroadcastReceiver>();
        mContext = context;
    }
    
    /**
     * 注册
     *
     * @param event
     * @param eventListener
     */
    public void registerEvent(String event, EventListener eventListener) {
        BroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver(eventListener);
        // The filter matches only the event name as an action, so sendEvent with the same name
        // reaches this receiver.
        IntentFilter intentFilter = new IntentFilter(event);
        mContext.registerReceiver(myBroadcastReceiver, intentFilter);
        mReceivers.put(event, myBroadcastReceiver);
    }
    
    /**
     * Here the event name is only the map key; the caller's filter decides which broadcasts
     * arrive, as DownloadApkManager does with its package filter.
     */
    public void registerEvent(String event, EventListener eventListener, IntentFilter intentFilter) {
        BroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver(eventListener);
        mContext.registerReceiver(myBroadcastReceiver, intentFilter);
        mReceivers.put(event, myBroadcastReceiver);
    }
    
    /**
     * 注销
     *
     * @param event
     */
    public void unRegisterEvent(String event) {
        BroadcastReceiver broadcastReceiver = mReceivers.get(event);
        if (broadcastReceiver != null) {
            mContext.unregisterReceiver(broadcastReceiver);
        }
        // Removal also runs when nothing is stored, so an unknown name is a no-op.
        mReceivers.remove(event);
    }
    
    public void unRegisterAllEvent() {
        Set<Map.Entry<String, BroadcastReceiver>> entrys = mReceivers.entrySet();
        BroadcastReceiver broadcastReceiver;
        for (Map.Entry<String, BroadcastReceiver> entry : entrys) {
            broadcastReceiver = entry.getValue();
            if (broadcastReceiver != null) {
                mContext.unregisterReceiver(broadcastReceiver);
            }
        }
        // Cleared only after every stored receiver has been unregistered from the context.
        mReceivers.clear();
    }
    
    /**
     * 发送事件广播
     *
     * @param event
     * @param intent
     */
    public void sendEvent(String event, Intent intent) {
        if (intent == null)
            intent = new Intent();
        // Overwrites any action already on the caller's intent, so receivers registered under the
        // event name are the ones that match.
        intent.setAction(event);
        mContext.sendBroadcast(intent);
    }
    
    /**
     * 让receiver不再接收这个调用请求
     *
     * @param event
     */
    public void abortEvent(String event) {
        BroadcastReceiver broadcastReceiver = mReceivers.get(event);
        // Does nothing when no receiver is stored under the event name.
        if (broadcastReceiver != null)
            broadcastReceiver.abortBroadcast();
    }
}
