/*
 * Downloads a new app version as an APK, offers to install it, and deletes the file once the
 * system reports that this app's package was added or replaced. downloadNewVersionApk picks a
 * storage directory and starts a GalDownLoadTask, and when it finishes shwoInstallApkPrompt shows
 * a dialog. Confirming checks the file's size and signature before the top activity from
 * ActivityStackManager starts the installer. The instance is shared: mDownloadApkFile from the
 * latest download is what the install and delete steps use. The package listener is registered
 * once, through the EventManager of the activity passed to the first getInstance call.
 */
package com.zalmeto.crm.comm.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.comm.http.GalDownLoadTask;
import com.zalmeto.crm.comm.http.GalDownloadParams;
import com.zalmeto.crm.ui.widget.MyAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class DownloadApkManager {

	private File mSdDir;
	
	/**
	 * Set by downloadNewVersionApk before the task starts, then read by the confirm handler and
	 * the package listener; null until the first download.
	 */
	private File mDownloadApkFile;
	
	private BaseActivity mContext;
	
	private static DownloadApkManager mDownloadApkManager;
	
	private IntentFilter mIntentFilter = new IntentFilter();
	
	/**
	 * Handles the same three actions with the same package check and deletion as the listener
	 * registered in the constructor.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED) ||
	            TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED) ||
	            TextUtils.equals(action, "android.intent.action.PACKAGE_INSTALL")) {
            Uri uri = intent.getData();
            if (TextUtils.equals(uri.getScheme(), "package")) {

                String uriStr = uri.toString();
                // The whole URI string must equal "package:" plus this app's package name, so a
                // broadcast such as "package:com.other" leaves the file alone.
                if (TextUtils.equals(uriStr, "package:" + context.getApplicationContext().getPackageName())) {
                	if (mDownloadApkFile != null && mDownloadApkFile.exists() && mDownloadApkFile.isFile()) {
                		boolean isDelete = mDownloadApkFile.delete();
            			if (isDelete) {
            				Toast.makeText(context, "已删除更新包!", Toast.LENGTH_SHORT).show();
            			}
                	}
                }
            }
            } 
        }
	}

	private MyAlertDialog mMyAlertDialog;
	
	private MyBroadcastReceiver mMyBroadcastReceiver;
	
	private DownloadApkManager(BaseActivity context) {
		mContext = context;
		mIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		mIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		mIntentFilter.addAction("android.intent.action.PACKAGE_INSTALL");
		// The "package" data scheme is required here, because with a data scheme set the filter
		// only matches intents that carry a package: URI.
		mIntentFilter.addDataScheme("package");
		
		// Registered under the key "PACKAGE_REPLACED", but that key only names the receiver in
		// EventManager's map; the filter's three actions decide what arrives.
		mContext.getEventManager().registerEvent("PACKAGE_REPLACED", new EventManager.EventListener() {
			
			@Override
			public void onEventReceived(Intent intent) {
				String action = intent.getAction();
				if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED) ||
			            TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED) ||
			            TextUtils.equals(action, "android.intent.action.PACKAGE_INSTALL")) {
			            Uri uri = intent.getData();
			            if (TextUtils.equals(uri.getScheme(), "package")) {

			                String uriStr = uri.toString();
			                if (TextUtils.equals(uriStr, "package:" + mContext.getApplicationContext().getPackageName())) {
			                	if (mDownloadApkFile != null && mDownloadApkFile.exists() && mDownloadApkFile.isFile()) {
			                		boolean isDelete = mDownloadApkFile.delete();
			            			if (isDelete) {
			            				Toast.makeText(mContext, "已删除更新包!", Toast.LENGTH_SHORT).show();
			            			}
			            		}
			                }
			            }
				}
			}
		
		}, mIntentFilter);
	}
	
	public static DownloadApkManager getInstance(BaseActivity context) {
		if (mDownloadApkManager == null) {
			mDownloadApkManager = new DownloadApkManager(context);
		}
		// Each call replaces mContext with the newest activity, which is then used for the dialog
		// and the toasts, while the listener registration stays with the first activity's
		// EventManager.
		mDownloadApkManager.mContext = context;
		return mDownloadApkManager;
	}
	
	public void downloadNewVersionApk(Context context, String productName, String versionNo, String apkFilePath) {
    	
    	if(isSDCardExists()){
    		// Mounted external storage is preferred; otherwise the app-private "public" directory
    		// from getDir is used, and the confirm step later runs chmod on the file.
    		mSdDir = Environment.getExternalStorageDirectory();
        } else{
        	mSdDir = context.getDir("public", Context.MODE_PRIVATE);
        	if (mSdDir == null || !mSdDir.exists()) {
        		Toast.makeText(context, "请插入SD卡后重新尝试此操作!", Toast.LENGTH_SHORT).show();
        		return;
        	}
        }
    	// Example: productName "My App" with versionNo "2.1" gives "MyApp2.1.apk" under mSdDir;
    	// only spaces are removed.
    	String productNameTemp = productName.replace(" ", "");
    	String apkFileName = productNameTemp + versionNo + ".apk";
    	mDownloadApkFile = new File(mSdDir, apkFileName);
    	// apkFilePath is appended directly to the fixed server prefix, so it is expected to start
    	// with "/".
    	final GalDownloadParams downloadParams = new GalDownloadParams("http://update.example:7000" + apkFilePath, apkFileName, mDownloadApkFile.getAbsolutePath(), context, 999);
		
		GalDownLoadTask downloaTask = new GalDownLoadTask(context, new GalDownLoadTask.GalDownLoadTaskListener() {
			@Override
			public void onLoadProgress(Context context, GalDownloadParams params, int size, long allsize, int kbpersecond) {
				System.out.println("onLoadProgress<" + size + ">");
			}
			
			
			@Override
			public void onLoadFinish(Context context, GalDownloadParams params) {
				// Only prompts when the finished params equal the ones created here; any other
				// completion reported to this listener is ignored.
				if (params.equals(downloadParams)) {
					shwoInstallApkPrompt(); // 查询是否进行安装
				}
			}
			
			@Override
			public boolean onLoadFileExisting(Context context, GalDownloadParams params) {
				System.out.println("onLoadFileExisting");
				return false;
			}
			
			@Override
			public void onLoadFailed(Context context, GalDownloadParams params, int errCode) {
				System.out.println("onLoadFailed");
				
			}
			
			@Override
			public void onLoadCancel(Context context, GalDownloadParams params) {
				System.out.println("onLoadCancel");
			}
		});
		
		downloaTask.execute(downloadParams);
	}
    
    private void shwoInstallApkPrompt() {
		ActivityStackManager casm = ActivityStackManager.getInstance();
		Activity mTopActivity = casm.getTopActivity();
		final Activity ac = mTopActivity;
		// With no tracked activity on top, no dialog is shown and the APK stays on disk.
		if (ac == null) {
			return ;
		}
	    mMyAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton)
		.setTitle("安装新版本")
		.setContent("是否现在安装新版本")
		.setLeftButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		})
		.setRightButton("确认", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					String filePath = mDownloadApkFile.getAbsolutePath();
				    if (!isSDCardExists()) {
				    	chmod644(filePath);
				    }
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
					File f = new File(filePath);
	                long flen = f.length();
	                // 1048576 bytes is 1 MiB. A file that is missing, no larger than that, or
	                // signed differently from the installed app is reported as a failed download,
	                // and the installer is not started.
	                long m1 = 1048576L;
	                if(f.exists() && flen > m1 && isSignedAsInstalledApp(mContext, filePath)) {
	                	ac.startActivity(i);
	                } else {
	                	Toast.makeText(mContext, "下载新版本失败!", Toast.LENGTH_SHORT).show();
	                }
					// Dismissed in both branches, so the dialog closes whether or not installation
					// started.
					mMyAlertDialog.dismiss();
			}
		}).show();
    }
	
    /**
     * Returns true only when the archive parses, its package name equals this app's, and its
     * signature array matches the installed app's element by element in the same order; a parse
     * failure, a mismatch or a missing installed package gives false.
     */
    private boolean isSignedAsInstalledApp(Context context, String apkPath) {
    	PackageManager pm = context.getPackageManager();
    	String packageName = context.getPackageName();
    	PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
    	if (archiveInfo == null || !packageName.equals(archiveInfo.packageName)) {
    		return false;
    	}
    	try {
    		PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    		return archiveInfo.signatures != null && installedInfo.signatures != null
    				&& archiveInfo.signatures.length > 0
    				&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}
    }
	
    /**
     * Returns true as soon as the chmod process has started; its exit status is not read.
     */
    protected boolean chmod644(String filePath) {
    	
    	String [] command={"chmod","644",filePath};//修改文件权限为所有人可读
        ProcessBuilder builder=new ProcessBuilder(command);
        try {
			builder.start();
		} catch (IOException e) {
			return false;
		}
	    return true;
    }
    
	/**
     * @see 判断存储装置是否存在 
     *
     * @return 
     */
    private boolean isSDCardExists() {

        // True only for MEDIA_MOUNTED; any other state, such as read-only or removed storage,
        // counts as absent.
        boolean status;
        String sStatus = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(sStatus)) {
            status = true;
        } else {
        	status = false;
        }
        return status;
    }
}
