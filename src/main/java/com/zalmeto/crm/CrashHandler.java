/*
 * Makes itself the process-wide default uncaught exception handler the first time getInstance is
 * called. On a crash it sends the stack trace to analytics, using the context from setContext. It
 * then tries to show a confirm dialog on the top activity. If it cannot, it hands the crash to the
 * previously installed handler, or kills the process when there is none.
 */
package com.zalmeto.crm;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.zalmeto.crm.comm.manager.ActivityStackManager;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.widget.MyAlertDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final Logger log = Logger.getLogger(CrashHandler.class);

    /**
     * Created on the first getInstance call, whose constructor also installs the handler, so one
     * call is enough to enable crash handling.
     */
    private static CrashHandler crashHandler;
    /**
     * Stays null until setContext is called and is used only when reporting the error.
     */
    private Context mContext;
    //系统默认的UncaughtException处理类 
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    private CrashHandler() {
        init();
    }

    public static CrashHandler getInstance() {
        if (crashHandler == null) {
            crashHandler = new CrashHandler();
        }
        return crashHandler;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 初始化
     */
    private void init() {
        //获取系统默认的UncaughtException处理器
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        // The report is sent on the crashing thread before any UI work is attempted.
        MobclickAgent.reportError(mContext, getStackTrace(ex));
        // A new thread prepares its own Looper so that the dialog can be built and its events
        // dispatched, since the crashed thread cannot continue.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                // The dialog is shown only when a top activity exists and is not finishing,
                // because it needs a live window; otherwise the fallback branches run.
                if (ActivityStackManager.getInstance().getTopActivity() != null
                        && !ActivityStackManager.getInstance().getTopActivity().isFinishing()) {
                    new MyAlertDialog.Builder(
                            ActivityStackManager.getInstance().getTopActivity(),
                            MyAlertDialog.DialogModle.singlebutton)
                            .setTitle("Crash")
                            .setContent("抱歉，程序崩溃")
                            .setSingleButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Pressing the single button is the only way the dialog path ends the
                            // app.
                            UiTools.quit();
                        }
                    }).show();

                } else if (defaultExceptionHandler != null) {
                    // Passes the crash on to the handler that was the default before init replaced
                    // it.
                    defaultExceptionHandler.uncaughtException(thread, ex);
                } else {
                    // With no earlier handler, the process kills itself and exits with status 1.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
                // Blocks this thread so that the dialog's clicks are delivered; the fallback
                // branches reach it only if their calls return.
                Looper.loop();
            }
        }.start();
    }

    /**
     * Renders the throwable's full trace, including its causes, into an in-memory string.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer, true);
        throwable.printStackTrace(printWriter);
        return writer.toString();
    }
    
}
