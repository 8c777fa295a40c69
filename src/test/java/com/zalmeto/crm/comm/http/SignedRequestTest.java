/*
 * Sends checkversion requests through the app's request path to the backend server. A normal call
 * must reach onReceivedResult with the parsed entity. A request carrying a hand-set sign parameter
 * must reach onReceivedErrorResult with a message.
 */
package com.zalmeto.crm.comm.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.ui.user.UserManager;
import com.zalmeto.crm.ui.user.entity.CheckVersionEntity;

import org.junit.Test;

public class SignedRequestTest extends AppTestCase {

    /** Records which callback a reply reached. */
    static class Recorder<T> implements BaseManager.UICallback<T> {
        T result;
        T errorResult;
        Exception exception;

        @Override public void onPreTask() { }
        @Override public void onCanceled() { }
        @Override public void onException(Exception e) { exception = e; }
        @Override public void onReceivedResult(T r) { result = r; }
        @Override public void onReceivedErrorResult(T r) { errorResult = r; }

        boolean done() {
            return result != null || errorResult != null || exception != null;
        }
    }

    @Test
    public void checkVersionIsSignedAndParsed() {
        Recorder<CheckVersionEntity> recorder = new Recorder<CheckVersionEntity>();
        new UserManager().checkVersion(recorder, "CHINA-ANDROID", "1.3.7");
        waitFor(recorder::done);

        // The seed records answer a request for 1.3.7 with that same version and neither update
        // flag set.
        assertEquals("1.3.7", recorder.result.versionNo);
        assertFalse(recorder.result.updateInd);
        assertFalse(recorder.result.forceUpdateInd);
    }

    @Test
    public void badSignReachesErrorResult() {
        Recorder<CheckVersionEntity> recorder = new Recorder<CheckVersionEntity>();
        // An anonymous BaseManager gives access to doAsyncTask. The hand-built URL then goes
        // through the same background task and callback dispatch as UserManager's own requests.
        new BaseManager() {
            void forged() {
                doAsyncTask(recorder, new BackGroundTask<CheckVersionEntity>() {
                    @Override
                    public CheckVersionEntity doInBackground() throws Exception {
                        String body = GalHttpRequest.requestWithURL(null,
                                "http://api.example:7000/app/v13/sys/checkversion?productId=CHINA-ANDROID&currentVersionNo=1.3.7&sign=0000")
                                .startSyncRequestString();
                        return CRMJsonParser.getInstance().parserJsonFromData(body, CheckVersionEntity.class);
                    }
                });
            }
        }.forged();
        waitFor(recorder::done);

        // Any non-empty errorMessage passes; no particular text is required.
        assertTrue(recorder.errorResult.errorMessage.length() > 0);
    }
}
