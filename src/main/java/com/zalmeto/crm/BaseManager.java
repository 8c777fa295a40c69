/*
 * Runs background work for UI callers. doAsyncTask wraps a BackGroundTask in an AsyncTask, tracks
 * it in mTasks while it runs, and turns its outcome into onException, onReceivedResult or
 * onReceivedErrorResult. The Cancelable methods cancel tracked tasks by tag or all at once; the
 * quiet variant marks tasks so their cancellation calls no callback. The request helpers build
 * base parameters from the app's session id, fetch JSON through HttpHelper and parse it with
 * CRMJsonParser.
 */
package com.zalmeto.crm;

import android.text.TextUtils;

import com.zalmeto.crm.comm.http.Cancelable;
import com.zalmeto.crm.comm.http.HttpHelper;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.tools.AsyncTask;
import com.zalmeto.crm.tools.CommUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 管理类类
 * 管理底层数据访问接口, 并提供回调接口以便更新UI, 而不直接操作UI
 * 管理需要标示一个任务被取消了还是忽略
 *
 */
public abstract class BaseManager implements Cancelable {

	/**
	 * Tasks currently tracked; each is added when it starts executing and removed when it posts a
	 * result or reports cancellation.
	 */
	private List<AsyncTask> mTasks = new LinkedList<AsyncTask>();

	/**
	 * Tasks cancelled by cancelAllTaskQuietly, so their later onCancelled skips callback.onCanceled.
	 */
	private List<AsyncTask> mQuietTasks = new LinkedList<AsyncTask>();
	
	/**
	 * onPreTask comes before the work; one of the other callbacks then reports how it ended.
	 */
	public interface UICallback<T> {
		
		void onPreTask();
		/**
		 * 需要标示一个任务被取消了还是忽略
		 */
		void onCanceled();
		void onException(Exception exceptions);
		void onReceivedResult(T result);

		void onReceivedErrorResult(T result);
	}
	
	@Override
	public void cancelTaskByTag(int tag) {
		
		// Every tracked task with a matching tag is cancelled; tasks built with the no-arg
		// BackGroundTask constructor all carry tag 0.
		for (AsyncTask asyncTask : mTasks) {
			if(tag == asyncTask.getTaskTag()) {
				asyncTask.cancel(true);
			}
		}
	}
	
	@Override
	public void cancelAllTask() {
		for (AsyncTask asyncTask : mTasks) {
			asyncTask.cancel(true);
		}
	}
	
	@Override
	public void cancelAllTaskQuietly() {
		// Suppresses onCanceled for the tasks cancelled by this loop: onCancelled arrives later, so
		// the tasks are recorded. Later cancellations notify again.
		for (AsyncTask asyncTask : mTasks) {
			mQuietTasks.add(asyncTask);
			asyncTask.cancel(true);
		}
	}
	
	
	
	protected <T> void doAsyncTask(final UICallback<T> callback, final BackGroundTask<T> task) {
		
		// The task's tag is passed on so that cancelTaskByTag can find it.
		final AsyncTask<Void, Void, T> asyncTask = new AsyncTask<Void, Void, T>(task.mTaskTag) {
			private Exception mException;
			@Override
			protected void onPreExecute() {
				mTasks.add(this);
				callback.onPreTask();
			}

			@Override
			protected void onPostExecute(T result) {
				mTasks.remove(this);
				// Outcome routing: a thrown exception wins. A CRMBaseEntity goes to
				// onReceivedResult when its status is true and to onReceivedErrorResult otherwise.
				// Anything else, including a null result, goes to onReceivedResult.
				if(mException != null) {
					callback.onException(mException);
				}else if(result instanceof CRMBaseEntity) {
					CRMBaseEntity entity = (CRMBaseEntity)result;
					if(entity.status) {
						callback.onReceivedResult(result);
					} else {
						callback.onReceivedErrorResult(result);
					}
				} else {
					callback.onReceivedResult(result);
				}
			}

			@Override 
			public void onCancelled() {
				mTasks.remove(this);
				// remove returns true only for tasks marked by cancelAllTaskQuietly, and it also
				// clears the mark.
				if(!mQuietTasks.remove(this)) {
					callback.onCanceled();
				}
			}

			@Override
			protected T doInBackground(Void... params) {
				T t = null;
				try {
					// Exceptions are caught and stored here instead of thrown, so t stays null and
					// onPostExecute delivers the stored exception.
					t = task.doInBackground();
				} catch(Exception exception) {
					mException = exception;
				}
				return t;
			}
		};
		asyncTask.execute();
	}

	/**
	 * 封装的后台任务，屏蔽原生AysncTask的异常捕获
	 *
	 * @param <T>
	 */
	public static abstract class BackGroundTask<T> {

		public int mTaskTag;

		public BackGroundTask(int tastTag) {
			mTaskTag = tastTag;
		}

		public BackGroundTask() {
			mTaskTag = 0;
		}
		
		public abstract T doInBackground()throws Exception;
	
	}

    /**
     * 获取请求参数中添加的默认的参数
     */
    public HashMap<String,String> getBaseParams(){
        HashMap<String,String> baseParams = new HashMap<String, String>();
        String loginSessionId = CommUtils.getAppContext().getLoginSessionId();
        if (!TextUtils.isEmpty(loginSessionId)){
            baseParams.put("loginSessionId", loginSessionId);
        }
        // Every request carries the same fixed version string. loginSessionId is sent only when a
        // session exists, so after logout empties it the key is left out.
        baseParams.put("versionNo", "1.3.7");
        return baseParams;
    }
    
    public HashMap<String,String> getBaseParamsWithOrgId(){
        HashMap<String,String> baseParams = new HashMap<String, String>();
        String loginSessionId = CommUtils.getAppContext().getLoginSessionId();
        if (!TextUtils.isEmpty(loginSessionId)){
            baseParams.put("loginSessionId", loginSessionId);
        }
        baseParams.put("versionNo", "1.3.7");
        // Adds the stored org_id profile value on top of the plain base params.
        baseParams.put("orgId", UserProfileManager.getInstance().getUserProfileValue("org_id"));
        return baseParams;
    }

    /**
     * Get类请求的基础方法
     */
    public <T> T simpleGetRequest(String url, Class<T> clazz) throws Exception {
        // This overload adds the base params with org id, while the overloads taking params send
        // them as given. Network or parse exceptions go to the caller, which inside doAsyncTask
        // means onException.
        HashMap<String,String> baseParams = getBaseParamsWithOrgId();
        String jsonData = HttpHelper.get(url, baseParams);
        return CRMJsonParser.getInstance().parserJsonFromData(jsonData, clazz);
    }

    /**
     * Get类请求的基础方法
     */
    public <T> T simpleGetRequest(String url, HashMap<String,String> params, Class<T> clazz) throws Exception {
        String jsonData = HttpHelper.get(url, params);
        return CRMJsonParser.getInstance().parserJsonFromData(jsonData, clazz);
    }

    /**
     * Post类请求的基础方法
     */
    public <T> T simplePostRequest(String url, HashMap<String,String> params, Class<T> clazz) throws Exception {
        String jsonData = HttpHelper.post(url, params);
        return CRMJsonParser.getInstance().parserJsonFromData(jsonData, clazz);
    }


    /**
     * 组织好请求的URL
     * @param baseUrl 基URL
     * @param params 请求参数集合
     * @return URL
     */
    public String getFinalURL(String baseUrl,HashMap<String,String> params){
        return HttpHelper.getFinalURL(baseUrl, params);
    }
}
