/*
 * Shows a paged, date-filtered list of one record kind chosen by an intent extra: outpatient
 * visits, inpatient visits, exams or labs, while booking only sets a title. initData loads the
 * organisation list into the date bar and then runs a first query over "3m", and an empty first
 * result under "3m" is retried once with an empty date mode. Every query passes through doQuery to
 * a per-type list method whose QueryUICallBack hands the page to processQueryResult, which appends
 * it to the list bound to that type's adapter. Foot refresh requests the next page with the stored
 * queryToken. A countdown timer checks every 30 seconds whether a password dialog must be shown,
 * and user interaction refreshes the timestamp it compares against.
 */
package com.zalmeto.crm.ui.query;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.query.adapter.ExamListAdapter;
import com.zalmeto.crm.ui.query.adapter.LabListAdapter;
import com.zalmeto.crm.ui.query.adapter.VisitListAdapter;
import com.zalmeto.crm.ui.query.entity.BaseListEntity;
import com.zalmeto.crm.ui.query.entity.ExamListEntity;
import com.zalmeto.crm.ui.query.entity.LabListEntity;
import com.zalmeto.crm.ui.query.entity.OrgListEntity;
import com.zalmeto.crm.ui.query.entity.VisitListEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.UserManager;
import com.zalmeto.crm.ui.widget.ExpandListView;
import com.zalmeto.crm.ui.widget.PasswordDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 带下拉和日历控件的查询
 *
 */
@ContentView(R.layout.layout_query_withdatebar)
public class DateBarQueryActivity extends BaseActivity {

    /**
     * Intent extra key whose value should be one of the five constants below; they are compared
     * with equals, so a missing or unknown value matches no branch and leaves the title unset, no
     * adapter bound and no query sent.
     */
    public static final String EXTRA_QUERYTYPE = "EXTRA_QUERYTYPE";
    public static final String EXTRA_QUERYTYPE_BOOKING = "BOOKING";
    public static final String EXTRA_QUERYTYPE_OPVISIT = "OPVISIT";
    public static final String EXTRA_QUERYTYPE_IPVISIT = "IPVISIT";
    public static final String EXTRA_QUERYTYPE_EXAM = "EXAM";
    public static final String EXTRA_QUERYTYPE_LAB = "LAB";
    /**
     * Shown in place of the list when a settled query yields no items; initView decodes its bitmap
     * sampled to a third of the screen width and height.
     */
    @InjectView(R.id.nodata)
    private ImageView mNoData;

    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;

    @InjectView(R.id.datebar)
    private QueryDateBarView mDateBarView;

    @InjectView(R.id.listview)
    private ExpandListView mListView;

    /**
     * Read once in initView from the intent; every type switch in the class compares against it,
     * so it must be set before initListView runs.
     */
    private String queryType;

    @Inject
    private QueryManager mQueryManager;

    /**
     * Most recent page returned, whose pageNo, pageQty and queryToken drive foot refresh;
     * clearListView nulls it so a new date or org condition starts again from page 1.
     */
    private BaseListEntity lastQueryResult;

    /**
     * Stays false until the first query settles, whether it finds data, comes back empty under a
     * mode other than "3m", or fails. While it is false, an empty "3m" result triggers the
     * unrestricted retry, and a hit copies the queried date mode into the date bar.
     */
    private boolean initQueryFinished = false;

    /**
     * Handed to the matching adapter in initListView, then changed in place with clear and addAll,
     * each followed by notifyDataSetChanged on that adapter; only the list for the current
     * queryType is ever filled.
     */
    private List<VisitListEntity.VisitEntity> visitList = new ArrayList<VisitListEntity.VisitEntity>();
    private VisitListAdapter mVisitListAdapter;

    private List<ExamListEntity.ExamEntity> examList = new ArrayList<ExamListEntity.ExamEntity>();
    private ExamListAdapter mExamListAdapter;

    private List<LabListEntity.LabEntity> labList = new ArrayList<LabListEntity.LabEntity>();
    private LabListAdapter mLabListAdapter;

    /**
     * Started in initView and cancelled in onDestroy.
     */
    private CountDownTimer mCountDownTimer;

    @Inject
    private UserManager mUserManager;

    /**
     * Replaced only when absent or not showing, so ticks that arrive while the prompt is open do
     * not stack further dialogs.
     */
    private PasswordDialog mPasswordDialog;

    /**
     * Set false when the user leaves through the password dialog's cancel button or back key;
     * onDestroy then skips refreshing the security timestamp.
     */
    private boolean isNormalExit = true;

    public QueryDateBarView getQueryDateBarView() {
        return mDateBarView;
    }

    /**
     * Each touch or key event stamps the current time, so the five-minute limit checked by the
     * timer counts from the last interaction.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
    }

    @Override
    protected void initView() {
        // Seeds the timestamp before the timer starts, so that with higherSecurity enabled the
        // first tick does not meet a null date and prompt at once.
        CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
        // Ticks every 30 * 1000 = 30000 ms; onFinish is empty, so nothing happens when the
        // countdown ends.
        mCountDownTimer = new CountDownTimer(1471228928L, 30 * 1000) {
            public void onTick(long millisUntilFinished) {
                // Prompts only when the "higherSecurity" profile flag is true and either no
                // timestamp exists or more than 5 * 60 * 1000 = 300000 ms have passed since it.
                // For example, a last interaction at time t and a tick at t + 310000 gives 310000
                // > 300000, so the dialog opens. Short-circuiting means the subtraction in the
                // second clause runs only when the first clause was false.
                if ((UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity")
                        && CacheUserProfileManager.getInstance().getHigherSecurityDate() == null)
                        ||
                        (UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity")
                                && (Calendar.getInstance().getTime().getTime()
                                - CacheUserProfileManager.getInstance().getHigherSecurityDate().getTime()) > (5 * 60 * 1000))) {

                    // Prevents a second dialog from opening while one is already on screen.
                    if (mPasswordDialog == null || !mPasswordDialog.isShowing()) {
                        mPasswordDialog = new PasswordDialog.Builder(mContext, PasswordDialog.DialogModle.doublebutton)
                                .setTitle("请输入密码")
                                .setLeftButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel closes the dialog, marks the exit as abnormal so
                                        // onDestroy leaves the timestamp alone, and finishes the
                                        // activity.
                                        mPasswordDialog.dismiss();
                                        isNormalExit = false;
                                        finish();
                                    }
                                })
                                .setRightButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // An empty entry only shows a toast; the dialog stays open
                                        // and no validation request is sent.
                                        if (TextUtils.isEmpty(mPasswordDialog.getEditText().getText().toString())) {
                                            ToastUtil.showMessage("请输入密码");
                                        } else {
                                            // A successful validation refreshes the timestamp and
                                            // closes the dialog. An error result clears the field
                                            // so the user can retry, and the dialog stays open
                                            // because nothing dismisses it on that path.
                                            mUserManager.validatePassword(new DefaultUICallback<CRMBaseEntity>() {
                                                                              @Override
                                                                              public void onReceivedResult(CRMBaseEntity result) {
                                                                                  super.onReceivedResult(result);
                                                                                  CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
                                                                                  mPasswordDialog.dismiss();
                                                                              }

                                                                              @Override
                                                                              public void onReceivedErrorResult(CRMBaseEntity result) {
                                                                                  super.onReceivedErrorResult(result);
                                                                                  mPasswordDialog.getEditText().setText("");
                                                                              }
                                                                          }
                                                    , mPasswordDialog.getEditText().getText().toString());
                                        }
                                    }
                                }).setPhysicalKeyBack(new PasswordDialog.PhysicalKeyBack() {
                                    // The physical back key behaves exactly like the cancel
                                    // button.
                                    @Override
                                    public void back() {
                                        mPasswordDialog.dismiss();
                                        isNormalExit = false;
                                        finish();
                                    }
                                })
                                .show();
                    }
                }
            }

            public void onFinish() {

            }
        }.start();
        // Must come before initListView and every doQuery call, which all branch on this value.
        queryType = getIntent().getStringExtra(EXTRA_QUERYTYPE);
        if (EXTRA_QUERYTYPE_BOOKING.equals(queryType)) {
            //预约
            mTitleBarView.setTitle(R.string.query_main_booking);
        } else if (EXTRA_QUERYTYPE_OPVISIT.equals(queryType)) {
            //门诊
            mTitleBarView.setTitle(R.string.query_main_opvisit);
        } else if (EXTRA_QUERYTYPE_IPVISIT.equals(queryType)) {
            //住院
            mTitleBarView.setTitle(R.string.query_main_ipvisit);
        } else if (EXTRA_QUERYTYPE_EXAM.equals(queryType)) {
            //检查
            mTitleBarView.setTitle(R.string.query_main_exam);
        } else if (EXTRA_QUERYTYPE_LAB.equals(queryType)) {
            //检验
            mTitleBarView.setTitle(R.string.query_main_lab);
        }

        // The title bar's right button is hidden for every query type.
        mTitleBarView.setRightBtnVisibility(View.INVISIBLE);

        // Any change of date mode or organisation discards the loaded pages and restarts at page 1
        // with an empty token, using the bar's current mode.
        mDateBarView.setDateBarConditionChangedListener(new QueryDateBarView.IDateBarConditionChangedListener() {

            @Override
            public void onDateBarConditionChanged() {
                clearListView();
                doQuery(mDateBarView.getDateMode(), 1, "");
            }

        });

        // Binds the adapter for the type read above and installs the refresh and click listeners.
        initListView();
        mNoData.setImageBitmap(UiTools.decodeSampledBitmapFromResource(getResources(), R.drawable.comm_no_data,
                ScreenAdjustManager.getInstance(mContext).getScreenWidth() / 3, ScreenAdjustManager.getInstance(mContext).getScreenHeight() / 3));
    }

    @Override
    protected void initData() {
        // The org list is loaded first so the date bar holds a selected org before any query,
        // since every list call passes getSelectedOrgId.
        mQueryManager.listOrgs(new DefaultUICallback<OrgListEntity>() {

            @Override
            public void onReceivedResult(OrgListEntity result) {
                super.onReceivedResult(result);
                // Function code sent to the date bar with the org list; booking and unknown types
                // get the empty string.
                String functionCode = "";
                if (EXTRA_QUERYTYPE_OPVISIT.equals(queryType)) {
                    functionCode = "VISIT_OP";
                } else if (EXTRA_QUERYTYPE_IPVISIT.equals(queryType)) {
                    functionCode = "VISIT_IP";
                } else if (EXTRA_QUERYTYPE_EXAM.equals(queryType)) {
                    functionCode = "VISIT_EXAM";
                } else if (EXTRA_QUERYTYPE_LAB.equals(queryType)) {
                    functionCode = "VISIT_LAB";
                }
                // The first query covers "3m", page 1, with an empty token, which marks its
                // callback as not being a next-page request.
                mDateBarView.setOrgListEntity(result, functionCode);
                //初始查询近三个月
                doQuery("3m", 1, "");
            }

        }, 1);
    }

    /**
     * Booking and unknown types get no adapter here, so their list is never bound.
     */
    private void initListView() {

        if (EXTRA_QUERYTYPE_BOOKING.equals(queryType)) {
            //预约
        } else if (EXTRA_QUERYTYPE_OPVISIT.equals(queryType)
                || EXTRA_QUERYTYPE_IPVISIT.equals(queryType)) {
            //门诊或住院
            mVisitListAdapter = new VisitListAdapter();
            mVisitListAdapter.setList(visitList);
            mListView.setAdapter(mVisitListAdapter);
        } else if (EXTRA_QUERYTYPE_EXAM.equals(queryType)) {
            //检查
            mExamListAdapter = new ExamListAdapter();
            mExamListAdapter.setList(examList);
            mListView.setAdapter(mExamListAdapter);
        } else if (EXTRA_QUERYTYPE_LAB.equals(queryType)) {
            //检验
            mLabListAdapter = new LabListAdapter();
            mLabListAdapter.setList(labList);
            mListView.setAdapter(mLabListAdapter);
        }
        // Head refresh and the listener's item callback do nothing; only foot refresh loads data.
        mListView.setonRefreshListener(new ExpandListView.OnRefreshListener() {
            @Override
            public void onHeadRefresh() {

            }

            @Override
            public void onFootRefresh() {
                // With no page held, because nothing has loaded yet or the list was just cleared,
                // foot refresh requests nothing.
                if (lastQueryResult != null) {
                    // When the last page number equals the page count, a toast is shown and the
                    // footer is completed directly. Otherwise page pageNo + 1 is requested with
                    // the server's token; for example, pageNo 2 of pageQty 5 requests page 3. A
                    // non-empty token makes the callback complete the footer.
                    if (lastQueryResult.pageNo == lastQueryResult.pageQty) {
                        ToastUtil.showMessage("已经到最后一页！");
                        mListView.onRefreshFootComplete();
                    } else {
                        doQuery(mDateBarView.getDateMode(), lastQueryResult.pageNo + 1, lastQueryResult.queryToken);
                    }
                }
            }

            @Override
            public void onItemClickListener(View view, int position) {

            }
        }, false, true);
        // Each row's tag holds its adapter's ViewHolder. The entity it carries is serialized to
        // JSON and sent with the selected org id to the detail activity for that type.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (EXTRA_QUERYTYPE_BOOKING.equals(queryType)) {
                    //预约
                } else if (EXTRA_QUERYTYPE_OPVISIT.equals(queryType)) {
                    //门诊
                    VisitListAdapter.ViewHolder vh = (VisitListAdapter.ViewHolder) view.getTag();
                    Intent visitChargeIntent = new Intent();
                    visitChargeIntent.putExtra("EXTRA_ORG_ID", mDateBarView.getSelectedOrgId());
                    visitChargeIntent.putExtra("EXTRA_VISITENTITY", CRMJsonParser.getInstance().serializerJson(vh.visitEntity));
                    UiTools.startActivity(DateBarQueryActivity.this, visitChargeIntent, OpVisitChargeActivity.class);
                } else if (EXTRA_QUERYTYPE_IPVISIT.equals(queryType)) {
                    //住院
                    VisitListAdapter.ViewHolder vh = (VisitListAdapter.ViewHolder) view.getTag();
                    Intent visitChargeIntent = new Intent();
                    visitChargeIntent.putExtra("EXTRA_ORG_ID", mDateBarView.getSelectedOrgId());
                    visitChargeIntent.putExtra("EXTRA_VISITENTITY", CRMJsonParser.getInstance().serializerJson(vh.visitEntity));
                    // Inpatient visits open IpChargeQueryActivity with the in-hospital flag set to
                    // false.
                    visitChargeIntent.putExtra("EXTRA_INHOSPITAL_FLAG", false);
                    UiTools.startActivity(DateBarQueryActivity.this, visitChargeIntent, IpChargeQueryActivity.class);
                } else if (EXTRA_QUERYTYPE_EXAM.equals(queryType)) {
                    //检查
                    com.zalmeto.crm.ui.query.adapter.ExamListAdapter.ViewHolder vh = (com.zalmeto.crm.ui.query.adapter.ExamListAdapter.ViewHolder) view.getTag();
                    // Exam details open only when reportInd is true; otherwise a toast explains
                    // that the report is not ready.
                    if (vh.examEntity.reportInd) {
                        Intent examLabIntent = new Intent();
                        examLabIntent.putExtra("EXTRA_ORG_ID", mDateBarView.getSelectedOrgId());
                        examLabIntent.putExtra("EXTRA_EXAMENTITY", CRMJsonParser.getInstance().serializerJson(vh.examEntity));
                        UiTools.startActivity(DateBarQueryActivity.this, examLabIntent, ExamLabResultActivity.class);
                    } else {
                        ToastUtil.showMessage("检查报告未出，无法查看明细！");
                    }
                } else if (EXTRA_QUERYTYPE_LAB.equals(queryType)) {
                    //检验
                    com.zalmeto.crm.ui.query.adapter.LabListAdapter.ViewHolder vh = (com.zalmeto.crm.ui.query.adapter.LabListAdapter.ViewHolder) view.getTag();
                    // Lab details follow the same rule as exams, gated on the entity's reportInd.
                    if (vh.labEntity.reportInd) {
                        Intent examLabIntent = new Intent();
                        examLabIntent.putExtra("EXTRA_ORG_ID", mDateBarView.getSelectedOrgId());
                        examLabIntent.putExtra("EXTRA_LABENTITY", CRMJsonParser.getInstance().serializerJson(vh.labEntity));
                        UiTools.startActivity(DateBarQueryActivity.this, examLabIntent, ExamLabResultActivity.class);
                    } else {
                        ToastUtil.showMessage("检验报告未出，无法查看明细！");
                    }
                }
            }

        });
    }

    /**
     * Resets paging state and empties the active list. It uses the adapter created by initListView
     * for the same queryType, so it must run after initListView.
     */
    private void clearListView() {
        lastQueryResult = null;

        if (EXTRA_QUERYTYPE_BOOKING.equals(queryType)) {
            //预约
        } else if (EXTRA_QUERYTYPE_OPVISIT.equals(queryType)
                || EXTRA_QUERYTYPE_IPVISIT.equals(queryType)) {
            visitList.clear();
            mVisitListAdapter.notifyDataSetChanged();
        } else if (EXTRA_QUERYTYPE_EXAM.equals(queryType)) {
            examList.clear();
            mExamListAdapter.notifyDataSetChanged();
        } else if (EXTRA_QUERYTYPE_LAB.equals(queryType)) {
            labList.clear();
            mLabListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Dispatches to the list method for queryType; booking and unknown types send no request, so
     * no callback follows.
     */
    private void doQuery(final String dateMode, final int pageNo, final String queryToken) {
        if (EXTRA_QUERYTYPE_BOOKING.equals(queryType)) {
            //预约
        } else if (EXTRA_QUERYTYPE_OPVISIT.equals(queryType)) {
            //门诊
            listOpVisits(dateMode, pageNo, queryToken);
        } else if (EXTRA_QUERYTYPE_IPVISIT.equals(queryType)) {
            //住院
            listIpVisits(dateMode, pageNo, queryToken);
        } else if (EXTRA_QUERYTYPE_EXAM.equals(queryType)) {
            //检查
            listExams(dateMode, pageNo, queryToken);
        } else if (EXTRA_QUERYTYPE_LAB.equals(queryType)) {
            //检验
            listLabs(dateMode, pageNo, queryToken);
        }
    }

    /**
     * A non-empty token flags the callback as a next-page request. dateMode is captured so
     * processQueryResult can write it back into the date bar after the first successful query.
     */
    private void listOpVisits(final String dateMode, int pageNo, String queryToken) {
        mQueryManager.listOpVisits(new QueryUICallBack<VisitListEntity>(!"".equals(queryToken)) {
            @Override
            public void onReceivedResult(VisitListEntity result) {
                super.onReceivedResult(result);
                processQueryResult(dateMode, result);
            }

        }, mDateBarView.getSelectedOrgId(), dateMode, pageNo, queryToken);
    }

    /**
     * Same pattern as listOpVisits, but calls the inpatient visit endpoint.
     */
    private void listIpVisits(final String dateMode, int pageNo, String queryToken) {
        mQueryManager.listIpVisits(new QueryUICallBack<VisitListEntity>(!"".equals(queryToken)) {
            @Override
            public void onReceivedResult(VisitListEntity result) {
                super.onReceivedResult(result);
                processQueryResult(dateMode, result);
            }

        }, mDateBarView.getSelectedOrgId(), dateMode, pageNo, queryToken);
    }

    /**
     * Same pattern as listOpVisits, but calls the exam endpoint and fills examList.
     */
    private void listExams(final String dateMode, int pageNo, String queryToken) {
        mQueryManager.listExams(new QueryUICallBack<ExamListEntity>(!"".equals(queryToken)) {
            @Override
            public void onReceivedResult(ExamListEntity result) {
                super.onReceivedResult(result);
                processQueryResult(dateMode, result);
            }

        }, mDateBarView.getSelectedOrgId(), dateMode, pageNo, queryToken);
    }

    /**
     * Same pattern as listOpVisits, but calls the lab endpoint and fills labList.
     */
    private void listLabs(final String dateMode, int pageNo, String queryToken) {
        mQueryManager.listLabs(new QueryUICallBack<LabListEntity>(!"".equals(queryToken)) {
            @Override
            public void onReceivedResult(LabListEntity result) {
                super.onReceivedResult(result);
                processQueryResult(dateMode, result);
            }

        }, mDateBarView.getSelectedOrgId(), dateMode, pageNo, queryToken);
    }

    /**
     * A null result is ignored completely: lastQueryResult, initQueryFinished and visibility all
     * stay unchanged. Otherwise the result is cast by queryType, which matches the list method
     * that produced it.
     */
    private void processQueryResult(String dateMode, BaseListEntity result) {
        if (result != null) {
            lastQueryResult = result;
            boolean hasResult = false;
            if (EXTRA_QUERYTYPE_BOOKING.equals(queryType)) {
                //预约
            } else if (EXTRA_QUERYTYPE_OPVISIT.equals(queryType)) {
                //门诊
                VisitListEntity opVisitResult = (VisitListEntity) result;
                // Counts as a hit whenever the returned list is non-null, even if it is empty; new
                // items are appended after pages already loaded.
                if (opVisitResult.visitList != null) {
                    visitList.addAll(opVisitResult.visitList);
                    mVisitListAdapter.notifyDataSetChanged();
                    hasResult = true;
                }
            } else if (EXTRA_QUERYTYPE_IPVISIT.equals(queryType)) {
                //住院
                VisitListEntity ipVisitResult = (VisitListEntity) result;
                if (ipVisitResult.visitList != null) {
                    visitList.addAll(ipVisitResult.visitList);
                    mVisitListAdapter.notifyDataSetChanged();
                    hasResult = true;
                }
            } else if (EXTRA_QUERYTYPE_EXAM.equals(queryType)) {
                //检查
                ExamListEntity examResult = (ExamListEntity) result;
                if (examResult.examList != null) {
                    examList.addAll(examResult.examList);
                    mExamListAdapter.notifyDataSetChanged();
                    hasResult = true;
                }
            } else if (EXTRA_QUERYTYPE_LAB.equals(queryType)) {
                //检验
                LabListEntity labResult = (LabListEntity) result;
                if (labResult.labList != null) {
                    labList.addAll(labResult.labList);
                    mLabListAdapter.notifyDataSetChanged();
                    hasResult = true;
                }
            }

            // On a hit, the first settled query pushes its date mode into the bar, so the bar
            // shows the range that actually produced data; later hits leave the bar alone.
            if (hasResult) {
                if (!initQueryFinished) {
                    mDateBarView.setDateMode(dateMode);
                    initQueryFinished = true;
                }
                mNoData.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                // During the first query, an empty "3m" result is retried once with an empty date
                // mode and initQueryFinished left false. Trace: "3m" returns no list, then "" is
                // queried; if that is also empty, the else branch sets the bar to "", ends the
                // initial phase and shows the no-data image.
                if (!initQueryFinished) {
                    // 近三个月无数据时改为不限日期再查一次
                    if ("3m".equals(dateMode)) {
                        doQuery("", 1, "");
                    } else {
                        mDateBarView.setDateMode(dateMode);
                        initQueryFinished = true;
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    // After the initial phase, a page with no list switches the screen to the
                    // no-data image.
                    mNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Canceling the progress dialog resets the pending-request counter and cancels every
     * outstanding query task.
     */
    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mQueryManager.cancelAllTask();
    }

    /**
     * Completes the footer's loading state only for next-page requests, where the token was
     * non-empty. Errors and exceptions also end the initial phase, so a failed first query does
     * not leave the "3m" retry path open for later results.
     */
    abstract class QueryUICallBack<T> extends DefaultUICallback<T> {

        private boolean isQueryNext;

        QueryUICallBack(boolean isQueryNext) {
            super();
            this.isQueryNext = isQueryNext;
        }

        @Override
        public void onCanceled() {
            super.onCanceled();
            // Canceled next-page requests still release the footer, so it does not stay in its
            // loading state.
            if (isQueryNext) {
                mListView.onRefreshFootComplete();
            }
        }

        @Override
        public void onException(Exception exceptions) {
            super.onException(exceptions);
            if (isQueryNext) {
                mListView.onRefreshFootComplete();
            }
            // An exception ends the initial phase, so later empty results show the no-data image
            // instead of retrying.
            if (!initQueryFinished) {
                initQueryFinished = true;
            }
        }

        @Override
        public void onReceivedResult(T result) {
            super.onReceivedResult(result);
            if (isQueryNext) {
                mListView.onRefreshFootComplete();
            }
        }

        @Override
        public void onReceivedErrorResult(T result) {
            super.onReceivedErrorResult(result);
            if (!initQueryFinished) {
                initQueryFinished = true;
            }
        }

    }

    /**
     * Stops the timer's ticks once the activity is destroyed. The shared timestamp is refreshed
     * only on a normal exit and left as it was when the user backed out of the password prompt.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mCountDownTimer.cancel();

        if (isNormalExit) {
            CacheUserProfileManager.getInstance().setHigherSecurityDate(Calendar.getInstance().getTime());
        }
    }

}
