/*
 * Drives the app's home screen, where a left menu drawer for picking a hospital wraps a two-tab
 * layout. The hospital tab shows the chosen organisation's banner, news gallery, packages,
 * activities and feature icons; the personal tab shows the logged-in user's profile and shortcuts.
 * initView must run before initData, because it builds the drawer, injects the views and creates
 * the managers that refresh() relies on. Data reloads on start, on a new intent, after a hospital
 * pick and on named events. Taps that need a login are recorded and replayed after login, and push
 * messages open detail screens, sometimes behind a login or password dialog.
 */
package com.zalmeto.crm.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.annotation.SetOnclickToThis;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.dao.HospitalDao;
import com.zalmeto.crm.dao.UserDao;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.entity.User;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.InjectTool;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.activity.ActivityDetailActivity;
import com.zalmeto.crm.ui.booking.MyBookingActivity;
import com.zalmeto.crm.ui.booking.MyBookingDetailActivity;
import com.zalmeto.crm.ui.booking.SubspecialtyActivity;
import com.zalmeto.crm.ui.booking.entity.MyBookingInfoEntity;
import com.zalmeto.crm.ui.chargeitem.ChargeItemCatActivity;
import com.zalmeto.crm.ui.consult.ConsultListActivity;
import com.zalmeto.crm.ui.consult.DetailActivity;
import com.zalmeto.crm.ui.consult.entity.ConsultListEntity;
import com.zalmeto.crm.ui.hospital.CRMCareproviderDetailActivity;
import com.zalmeto.crm.ui.hospital.CRMHospitalManager;
import com.zalmeto.crm.ui.hospital.HospitalMainActivity;
import com.zalmeto.crm.ui.hospital.entity.CRMDisplayNavigationImageEntity;
import com.zalmeto.crm.ui.main.adapter.MainGalleryAdapter;
import com.zalmeto.crm.ui.main.entity.Hospital;
import com.zalmeto.crm.ui.main.entity.MainInfo;
import com.zalmeto.crm.ui.main.entity.NewsList;
import com.zalmeto.crm.ui.main.entity.PackagesAndActicities;
import com.zalmeto.crm.ui.news.NewsDetailActivity;
import com.zalmeto.crm.ui.news.NewsMainActivity;
import com.zalmeto.crm.ui.query.ExamLabResultActivity;
import com.zalmeto.crm.ui.query.QueryMainActivity;
import com.zalmeto.crm.ui.query.entity.ExamListEntity;
import com.zalmeto.crm.ui.query.entity.LabListEntity;
import com.zalmeto.crm.ui.queue.QueueActivity;
import com.zalmeto.crm.ui.quiz.QuizListActivity;
import com.zalmeto.crm.ui.quiz.QuizManager;
import com.zalmeto.crm.ui.quiz.QuizStartActivity;
import com.zalmeto.crm.ui.quiz.entity.QuizDetailEntity;
import com.zalmeto.crm.ui.quiz.entity.QuizListEntity;
import com.zalmeto.crm.ui.soldpackage.PackageDetailActivity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.FollowDoctorActivity;
import com.zalmeto.crm.ui.user.FollowHospitalActivity;
import com.zalmeto.crm.ui.user.LoginActivity;
import com.zalmeto.crm.ui.user.MessageActivity;
import com.zalmeto.crm.ui.user.ModifyInfoActivity;
import com.zalmeto.crm.ui.user.MyNewsActivity;
import com.zalmeto.crm.ui.user.MyPackageActivityActivity;
import com.zalmeto.crm.ui.user.SettingsActivity;
import com.zalmeto.crm.ui.user.UserManager;
import com.zalmeto.crm.ui.user.entity.MessageCountEntity;
import com.zalmeto.crm.ui.user.entity.PersonalInfoEntity;
import com.zalmeto.crm.ui.user.entity.PushDetailEntity;
import com.zalmeto.crm.ui.user.entity.UserLoginInfo;
import com.zalmeto.crm.ui.widget.LoginDialog;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.MyGallery;
import com.zalmeto.crm.ui.widget.PageControlView;
import com.zalmeto.crm.ui.widget.PasswordDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public final class CRMMainScreenActivity extends BaseActivity implements View.OnClickListener,
        SelectHospitalLogic.OnHospitalClickListener {
    @InjectView(R.id.main_title)
    private TitleBarView mTitleBarView;

    @InjectView(R.id.main_hospital_content)
    private View mHostpitalContent;

    @InjectView(R.id.main_first_block)
    private View mFirstBlock;

    @InjectView(R.id.main_second_block)
    private View mSecondBlock;

    @InjectView(R.id.main_hot_news_area)
    private View mHotNewsArea;

    @InjectView(R.id.main_hospital_banner)
    @SetOnclickToThis
    private ImageView mHospitalBanner;

    @InjectView(R.id.main_news_gallery)
    private MyGallery mNewsGallery;

    @InjectView(R.id.main_news_page_indicator)
    private PageControlView mPageControlView;

    @InjectView(R.id.main_news_title)
    private TextView mNewsTv;

    @InjectView(R.id.main_all_news)
    @SetOnclickToThis
    private View mAllNews;

    @InjectView(R.id.main_book_icon)
    @SetOnclickToThis
    private View mBookIcon;

    @InjectView(R.id.main_queue_query_icon)
    @SetOnclickToThis
    private View mQueueQueryIcon;

    /**
     * Each feature icon has a pair of helpers: the _image view switches between a colour and a
     * gray drawable, and the _fonction view is an overlay that setFunctionState makes visible only
     * when the organisation has switched that feature off.
     */
    @InjectView(R.id.main_queue_query_icon_image)
    private ImageView mQueueQueryIconImage;

    @InjectView(R.id.main_queue_query_icon_fonction)
    private View mQueueQueryIconFuncion;

    @InjectView(R.id.main_book_icon_image)
    private ImageView mBookIconImage;

    @InjectView(R.id.main_book_icon_fonction)
    private View mBookIconFunction;

    @InjectView(R.id.main_info_query_icon)
    @SetOnclickToThis
    private View mInfoQueryIcon;

    @InjectView(R.id.main_price_query_icon)
    @SetOnclickToThis
    private View mPriceQueryIcon;

    @InjectView(R.id.main_price_query_icon_image)
    private ImageView mPriceQueryIconImage;

    @InjectView(R.id.main_price_query_icon_fonction)
    private View mPriceQueryIconFunction;

    @InjectView(R.id.main_sub_specialty_icon)
    @SetOnclickToThis
    private View mSubspecialtyIcon;

    @InjectView(R.id.main_today_recommendation_icon)
    @SetOnclickToThis
    private View mTodayRecommendationIcon;

    /**
     * Shows the image of the care provider returned by getMainInfo; tapping its parent icon opens
     * that provider only when mMainInfo carries a non-empty careproviderId.
     */
    @InjectView(R.id.main_recommended_doctor)
    private ImageView mTodayRecommendationIv;

    @InjectView(R.id.main_question_icon)
    @SetOnclickToThis
    private View mQuestionIcon;

    @InjectView(R.id.main_question_icon_image)
    private ImageView mQuestionIconImage;

    @InjectView(R.id.main_question_icon_fonction)
    private View mQuestionIconFunction;

    @InjectView(R.id.main_contact_icon)
    @SetOnclickToThis
    private View mContactIcon;

    @InjectView(R.id.main_navigation_icon)
    @SetOnclickToThis
    private View mNavigationIcon;

    @InjectView(R.id.main_navi_icon_image)
    private ImageView mNavigationIconImage;

    @InjectView(R.id.main_navi_icon_fonction)
    private View mNavigationIconFunction;

    @InjectView(R.id.main_hospital_tab)
    @SetOnclickToThis
    private View mHospitalTab;

    @InjectView(R.id.main_personal_tab)
    @SetOnclickToThis
    private View mPersonalTab;

    @InjectView(R.id.main_personal_content)
    private View mPersonalContent;

    /**
     * Source of the home data: main info, news list, packages and activities, and the follow and
     * unfollow requests.
     */
    private HomepageManager mHomepageManager;

    private ScreenAdjustManager mScreenManager;

    private MenuDrawer mMenuDrawer;

    private UserProfileManager mUserProfile;

    private SelectHospitalLogic mSelectHospitalLogic;

    /**
     * Set by onHospitalClicked and read by the drawer-closed callback, so the home data reloads
     * only once after the menu has closed, not while the drawer is still on screen.
     */
    private boolean mNeedRefresh;

    private CRMHospitalManager mCrmHospitalManager;

    private HospitalDao mHospitalDao;

    /**
     * Last main info received by refresh(); setFunctionState and the today-recommendation click
     * read from it, so it holds the previous hospital's data until a new response arrives.
     */
    private MainInfo mMainInfo;

    @InjectView(R.id.main_avatar)
    private ImageView mAvatarIv;

    @InjectView(R.id.main_nickname)
    private TextView mNickNameTv;

    @InjectView(R.id.main_name_age)
    private TextView mNameAndAgeTv;

    @InjectView(R.id.main_login_or_modifyinfo_icon)
    @SetOnclickToThis
    private View mLoginOrMoidfyInfo;

    @InjectView(R.id.main_login_or_modifyinfo_tv)
    private TextView mLoginOrModifyInfoTv;

    @InjectView(R.id.main_my_booking_icon)
    @SetOnclickToThis
    private View mMyBookingIcon;

    @InjectView(R.id.main_mypackageandactivity_icon)
    @SetOnclickToThis
    private View mMyPackageAndActivityIcon;

    @InjectView(R.id.main_my_infoquery)
    @SetOnclickToThis
    private View mMyInfoQuery;

    @InjectView(R.id.main_my_news_icon)
    @SetOnclickToThis
    private View mMyNewsIcon;

    @InjectView(R.id.main_my_quiz)
    @SetOnclickToThis
    private View mMyQuiz;

    @InjectView(R.id.main_setting_icon)
    @SetOnclickToThis
    private View mSettings;

    @InjectView(R.id.main_followed_doc)
    @SetOnclickToThis
    private View mFollowedDoc;

    @InjectView(R.id.main_followed_hosp)
    @SetOnclickToThis
    private View mFollowedHosp;

    @InjectView(R.id.main_my_consult_icon)
    @SetOnclickToThis
    private View mMyConsultIcon;

    @InjectView(R.id.main_changeuser_icon)
    @SetOnclickToThis
    private View mChangeUserB;

    @InjectView(R.id.main_my_message_icon)
    @SetOnclickToThis
    private View mMessageIcon;

    @InjectView(R.id.main_my_message_count)
    private TextView mMessageCount;

    /**
     * These two custom layouts are shown or hidden by requestPackagesAndActivities, depending on
     * whether the matching list in the response is empty.
     */
    @InjectView(R.id.main_activity_layout)
    private MainTopActivityLayout mActivityLayout;

    @InjectView(R.id.main_package_layout)
    private MainTopPackageLayout mPackageLayout;

    private QuizManager mQuizManager;

    /**
     * Push id from the most recent intent, kept so that after a login through the push dialog
     * requestPushDetail can fetch that push's details again.
     */
    private String pushId;

    @Override
    public boolean isInjectable() {
        return false;
    }

    @Override
    protected void initView() {
        // The managers and the DAO are created before anything else, because initDrawer's
        // listener, resizeViews and the click handlers all use them.
        mScreenManager = ScreenAdjustManager.getInstance(this);
        mUserProfile = UserProfileManager.getInstance();
        mUserManager = new UserManager();
        mCrmHospitalManager = new CRMHospitalManager();
        mUserDao = new UserDao(mContext);

        // initDrawer must come first: it places layout_main inside the drawer, so injectViews can
        // only find the annotated views after it, and resizeViews needs both the views and
        // mMenuDrawer.
        initDrawer();
        InjectTool.injectViews(this);
        resizeViews();
        // The hospital tab starts selected; initSelectPersonalTab later switches tabs only when an
        // intent asks for it.
        mHospitalTab.setSelected(true);

        mHomepageManager = new HomepageManager();
        mQuizManager = new QuizManager();
        // This activity is passed both as the context and as the listener whose onHospitalClicked
        // is called when a hospital is picked in the drawer menu.
        mSelectHospitalLogic = new SelectHospitalLogic(this, mHomepageManager, this, true);

        mTitleBarView.setLeftBtn(R.drawable.main_left_select_city, this);
        mTitleBarView.setRightBtn(R.string.follow, this);

        // Align left, hide align left icon.
        mTitleBarView.getAlignLeftIcon().setVisibility(View.GONE);
        // Until refresh() finishes, the title shows the organisation name stored in the user
        // profile, with no logo.
        mTitleBarView.setAlignLeftTitle(mUserProfile.getUserProfileValue("org_name"));

        // As the gallery scrolls, the page indicator moves to the same position and the caption
        // below shows that item's desc text.
        mNewsGallery.setPositionChangedListener(new MyGallery.PositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                NewsList.News news = (NewsList.News) mNewsGallery.getAdapter().getItem(position);
                mPageControlView.generatePageControl(position);
                mNewsTv.setText(news.desc);
            }
        });

        // The item type picks the detail screen: "news" opens news detail, while "activities" and
        // "packages" open their own detail screens with an empty business id and the
        // "enteroutehome" source tag. Any other type, or a null item, does nothing.
        mNewsGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsList.News item = (NewsList.News) parent.getAdapter().getItem(position);
                if (item != null) {
                    final String itemType = item.itemType;
                    if ("news".equals(itemType)) {
                        NewsDetailActivity.lauchFrom(mContext, item.itemId, false, null);
                    } else if ("activities".equals(itemType)) {
                        // activityId, businessId, from
                        ActivityDetailActivity.launch(mContext, item.itemId, "",
                                "enteroutehome");
                    } else if ("packages".equals(itemType)) {
                        PackageDetailActivity.launch(mContext, item.itemId, "",
                                "enteroutehome");
                    }
                }
            }
        });

        // The personal section is filled once here, and again when the refresh events below arrive
        // from other screens.
        initPersonalCenter();
        // Other screens trigger reloads by sending these event names: a full reload of the
        // hospital data and the personal section, the unread count alone, the personal section
        // alone, replay of a recorded action after login, a reload of packages and activities, and
        // a request to close the drawer menu.
        mEventManager.registerEvent("MAIN_HOSPITAL_AND_PERSONAL_REFRESH", new EventManager.EventListener() {
            @Override
            public void onEventReceived(Intent data) {
                CRMMainScreenActivity.this.refresh();
                initPersonalCenter();
            }
        });
        mEventManager.registerEvent("MAIN_PERSONAL_MESSAGE_COUNT_REFRESH", new EventManager.EventListener() {

            @Override
            public void onEventReceived(Intent data) {
                refreshMessageCount();
            }
        });
        mEventManager.registerEvent("MAIN_PERSONAL_REFRESH", new EventManager.EventListener() {

            @Override
            public void onEventReceived(Intent data) {
                initPersonalCenter();
            }
        });
        mEventManager.registerEvent("RECOVER_ACTION", new EventManager.EventListener() {

            @Override
            public void onEventReceived(Intent data) {
                recoverCurrentAction();
            }
        });

        mEventManager.registerEvent("MAIN_REFRESH_PACKAGE_AND_ACTIVITY", new EventManager.EventListener() {
            @Override
            public void onEventReceived(Intent data) {
                requestPackagesAndActivities();
            }
        });

        mEventManager.registerEvent("MAIN_MENU_DRAWER_TOGGLE_MENU", new EventManager.EventListener() {
            @Override
            public void onEventReceived(Intent data) {
                mMenuDrawer.closeMenu();
            }
        });
        // A null argument makes fromPush read the extras of the intent that started this activity;
        // onNewIntent passes later intents in explicitly.
        fromPush(null);
    }

    /**
     * The badge is shown only for a logged-in user with a non-zero count. Logged out, it is hidden
     * at once without any request.
     */
    private void refreshMessageCount() {
        if (CommUtils.getAppContext().hasLogined()) {
            mUserManager.getMessageCount(new BackgroundUICallBack<MessageCountEntity>() {
                @Override
                public void onReceivedResult(MessageCountEntity result) {
                    super.onReceivedResult(result);
                    // Examples: "0" hides the badge, "7" shows 7 and "150" shows 99+, since
                    // anything of 100 or more is capped. An empty value leaves the badge as it
                    // was.
                    if (!TextUtils.isEmpty(result.unreadedMessageTotal)) {
                        int count = Integer.parseInt(result.unreadedMessageTotal);
                        if (count == 0) {
                            mMessageCount.setVisibility(View.GONE);
                        } else {
                            if (count >= 100) {
                                mMessageCount.setText("99+");
                            } else {
                                mMessageCount.setText(count + "");
                            }
                            mMessageCount.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else {
            mMessageCount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mHomepageManager.cancelAllTask();
        mUserManager.cancelAllTask();
        mQuizManager.cancelAllTask();
    }

    @Override
    protected void initData() {
        mHospitalDao = new HospitalDao(this);
        refresh();
        initSelectPersonalTab(null);
    }

    /**
     * Reloads everything on the hospital tab for the organisation currently stored in the user
     * profile, so it must be called after org_id and org_name are updated.
     */
    private void refresh() {
        // The follow text, logo and title are reset first, so a failed request leaves the defaults
        // rather than the previous hospital's state.
        mTitleBarView.getRightBtn().setText(R.string.follow);
        mTitleBarView.getAlignLeftIcon().setVisibility(View.GONE);
        mTitleBarView.setAlignLeftTitle(mUserProfile.getUserProfileValue("org_name"));

        mHomepageManager.getMainInfo(new DefaultUICallback<MainInfo>() {
            @Override
            public void onReceivedResult(MainInfo result) {
                super.onReceivedResult(result);
                if (result != null) {
                    // The logo stays hidden while loading and after a failure, and appears only
                    // once its bitmap has loaded, so no empty slot is shown next to the title.
                    BitmapManager.loadImage(mTitleBarView.getAlignLeftIcon(), result.logoPath, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            mTitleBarView.getAlignLeftIcon().setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            mTitleBarView.getAlignLeftIcon().setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            mTitleBarView.getAlignLeftIcon().setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                    // The banner shows the default drawable first and is replaced only when the
                    // response has an image path, so the last hospital's banner never lingers.
                    mHospitalBanner.setImageResource(R.drawable.comm_default);
                    if (!TextUtils.isEmpty(result.imagePath)) {
                        BitmapManager.loadImage(mHospitalBanner, result.imagePath);
                    }

                    // followInd is a Boolean; both null and false show the follow text.
                    // requestFollowHospital later reads this button text as the follow state.
                    if (result.followInd != null && result.followInd == true) {
                        mTitleBarView.getRightBtn().setText(R.string.followed);
                    } else {
                        mTitleBarView.getRightBtn().setText(R.string.follow);
                    }

                    BitmapManager.loadImage(mTodayRecommendationIv, result.careproviderImagePath);

                    // Stored before setFunctionState runs, because that method reads the function
                    // list from this field.
                    mMainInfo = result;
                    // Save main function list.
                    if (CollectionUtils.isNotEmpty(mMainInfo.functionList)) {
                        CacheUserProfileManager.getInstance().setFunctionList(mMainInfo.functionList);
                    }
                    if (!TextUtils.isEmpty(mMainInfo.careproviderId)) {
                        mTodayRecommendationIcon.setEnabled(true);
                    } else {
                        mTodayRecommendationIcon.setEnabled(false);
                    }

                    setFunctionState();
                }
            }
        });

        // Fetches for the current org id, with the type "org", whether navigation images are
        // shown, and caches only that flag; nothing on this screen changes.
        mCrmHospitalManager.getNavigationImage(new BackgroundUICallBack<CRMDisplayNavigationImageEntity>() {
            @Override
            public void onReceivedResult(CRMDisplayNavigationImageEntity result) {
                super.onReceivedResult(result);
                CacheUserProfileManager.getInstance().setDisplayImageInd(result.displayImageInd);
            }
        }, UserProfileManager.getInstance().getUserProfileValue("org_id"), "org");

        // The gallery's count and adapter are replaced together with the page indicator's count,
        // so scroll position and dots stay in step. A response with no item list leaves the old
        // gallery unchanged.
        mHomepageManager.getNewsList(new DefaultUICallback<NewsList>() {
            @Override
            public void onReceivedResult(NewsList result) {
                super.onReceivedResult(result);
                if (result != null && result.itemList != null) {
                    ArrayList<NewsList.News> items = result.itemList;
                    mNewsGallery.setCount(items.size());
                    mNewsGallery.setAdapter(new MainGalleryAdapter(items));

                    mPageControlView.setCount(items == null ? 0 : items.size());
                }
            }
        });

        requestPackagesAndActivities();
    }

    /**
     * Each custom layout is shown only when its list has entries, and it is given both the total
     * quantity from the server and the list to display.
     */
    private void requestPackagesAndActivities() {
        mHomepageManager.getPackagesAndActivities(new DefaultUICallback<PackagesAndActicities>() {
            @Override
            public void onReceivedResult(PackagesAndActicities result) {
                super.onReceivedResult(result);

                if (!CollectionUtils.isEmpty(result.packageList)) {
                    mPackageLayout.setVisibility(View.VISIBLE);
                    mPackageLayout.setTotalCount(result.packageQty);
                    mPackageLayout.setData(result.packageList);
                } else {
                    mPackageLayout.setVisibility(View.GONE);
                }

                if (!CollectionUtils.isEmpty(result.activityList)) {
                    mActivityLayout.setVisibility(View.VISIBLE);
                    mActivityLayout.setTotalCount(result.activityQty);
                    mActivityLayout.setData(result.activityList);
                } else {
                    mActivityLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /* Set main function state. */
    private void setFunctionState() {
        // With no function list, no icon is touched. Each entry whose code is BOOKING, QUEUE,
        // CHARGEITEM, CONSULTING or NAVIGATION updates that icon; other codes are ignored, and if
        // a code appears twice the later entry wins.
        if (CollectionUtils.isNotEmpty(mMainInfo.functionList)) {
            if (CommUtils.getAppContext().hasLogined()) {
                // For a logged-in user, the organisation flag decides whether the overlay shows,
                // and only when the organisation allows the feature does the user flag decide
                // between enabled colour and disabled gray. Example: orgEnableInd true with
                // userEnableInd false gives no overlay, a gray image and a disabled icon.
                for (int i = 0; i < mMainInfo.functionList.size(); i++) {
                    String functionCode = mMainInfo.functionList.get(i).functionCode;
                    Boolean orgEnableInd = mMainInfo.functionList.get(i).orgEnableInd;
                    Boolean userEnableInd = mMainInfo.functionList.get(i).userEnableInd;
                    if (functionCode.equals("BOOKING")) {// 预约
                        if (orgEnableInd) {// 医院功能可用
                            mBookIconFunction.setVisibility(View.GONE);
                            if (userEnableInd) {// 用户功能可用
                                mBookIcon.setEnabled(true);
                                mBookIconImage.setImageResource(R.drawable.main_book);
                            } else {// 用户不可用
                                mBookIcon.setEnabled(false);
                                mBookIconImage.setImageResource(R.drawable.main_book_gray);
                            }
                        } else {// 医院不可用
                            mBookIcon.setEnabled(false);
                            mBookIconFunction.setVisibility(View.VISIBLE);
                            mBookIconImage.setImageResource(R.drawable.main_book_gray);
                        }
                    } else if (functionCode.equals("QUEUE")) {// 排队
                        if (orgEnableInd) {// 医院功能可用
                            mQueueQueryIconFuncion.setVisibility(View.GONE);
                            if (userEnableInd) {// 用户功能可用
                                mQueueQueryIcon.setEnabled(true);
                                mQueueQueryIconImage.setImageResource(R.drawable.main_queue_query);
                            } else {// 用户不可用
                                mQueueQueryIcon.setEnabled(false);
                                mQueueQueryIconImage.setImageResource(R.drawable.main_queue_query_gray);
                            }
                        } else {// 排队医院不可用
                            mQueueQueryIcon.setEnabled(false);
                            mQueueQueryIconFuncion.setVisibility(View.VISIBLE);
                            mQueueQueryIconImage.setImageResource(R.drawable.main_queue_query_gray);
                        }
                    } else if (functionCode.equals("CHARGEITEM")) {// 价格查询
                        if (orgEnableInd) {// 医院功能可用
                            mPriceQueryIconFunction.setVisibility(View.GONE);
                            if (userEnableInd) {// 用户功能可用
                                mPriceQueryIcon.setEnabled(true);
                                mPriceQueryIconImage.setImageResource(R.drawable.main_price_query);
                            } else {// 用户不可用
                                mPriceQueryIcon.setEnabled(false);
                                mPriceQueryIconImage.setImageResource(R.drawable.main_price_query_gray);
                            }
                        } else {// 医院不可用
                            mPriceQueryIcon.setEnabled(false);
                            mPriceQueryIconFunction.setVisibility(View.VISIBLE);
                            mPriceQueryIconImage.setImageResource(R.drawable.main_price_query_gray);
                        }
                    } else if (functionCode.equals("CONSULTING")) {// 问诊
                        if (orgEnableInd) {// 医院功能可用
                            mQuestionIconFunction.setVisibility(View.GONE);
                            if (userEnableInd) {// 用户功能可用
                                mQuestionIcon.setEnabled(true);
                                mQuestionIconImage.setImageResource(R.drawable.main_question);
                            } else {// 用户不可用
                                mQuestionIcon.setEnabled(false);
                                mQuestionIconImage.setImageResource(R.drawable.main_question_gray);
                            }
                        } else {// 医院不可用
                            mQuestionIcon.setEnabled(false);
                            mQuestionIconFunction.setVisibility(View.VISIBLE);
                            mQuestionIconImage.setImageResource(R.drawable.main_question_gray);
                        }
                    } else if (functionCode.equals("NAVIGATION")) {// 导航
                        if (orgEnableInd) {// 医院功能可用
                            mNavigationIconFunction.setVisibility(View.GONE);
                            if (userEnableInd) {// 用户功能可用
                                mNavigationIcon.setEnabled(true);
                                mNavigationIconImage.setImageResource(R.drawable.main_navi);
                            } else {// 用户不可用
                                mNavigationIcon.setEnabled(false);
                                mNavigationIconImage.setImageResource(R.drawable.main_navi_gray);
                            }
                        } else {// 医院不可用
                            mNavigationIcon.setEnabled(false);
                            mNavigationIconFunction.setVisibility(View.VISIBLE);
                            mNavigationIconImage.setImageResource(R.drawable.main_navi_gray);
                        }
                    }
                }
            } else {
                // Logged out, the user flag is not read, so each icon follows only the
                // organisation flag: enabled in colour without overlay, or disabled in gray with
                // the overlay shown.
                for (int i = 0; i < mMainInfo.functionList.size(); i++) {
                    String functionCode = mMainInfo.functionList.get(i).functionCode;
                    Boolean orgEnableInd = mMainInfo.functionList.get(i).orgEnableInd;
                    if (functionCode.equals("BOOKING")) {// 预约
                        if (orgEnableInd) {// 医院功能可用
                            mBookIcon.setEnabled(true);
                            mBookIconFunction.setVisibility(View.GONE);
                            mBookIconImage.setImageResource(R.drawable.main_book);
                        } else {// 医院不可用
                            mBookIcon.setEnabled(false);
                            mBookIconFunction.setVisibility(View.VISIBLE);
                            mBookIconImage.setImageResource(R.drawable.main_book_gray);
                        }

                    } else if (functionCode.equals("QUEUE")) {// 排队
                        if (orgEnableInd) {// 医院功能可用
                            mQueueQueryIcon.setEnabled(true);
                            mQueueQueryIconFuncion.setVisibility(View.GONE);
                            mQueueQueryIconImage.setImageResource(R.drawable.main_queue_query);
                        } else {// 排队医院不可用
                            mQueueQueryIcon.setEnabled(false);
                            mQueueQueryIconFuncion.setVisibility(View.VISIBLE);
                            mQueueQueryIconImage.setImageResource(R.drawable.main_queue_query_gray);
                        }
                    } else if (functionCode.equals("CHARGEITEM")) {// 价格查询
                        if (orgEnableInd) {// 医院功能可用
                            mPriceQueryIcon.setEnabled(true);
                            mPriceQueryIconFunction.setVisibility(View.GONE);
                            mPriceQueryIconImage.setImageResource(R.drawable.main_price_query);
                        } else {// 医院不可用
                            mPriceQueryIcon.setEnabled(false);
                            mPriceQueryIconFunction.setVisibility(View.VISIBLE);
                            mPriceQueryIconImage.setImageResource(R.drawable.main_price_query_gray);
                        }
                    } else if (functionCode.equals("CONSULTING")) {// 问诊
                        if (orgEnableInd) {// 医院功能可用
                            mQuestionIcon.setEnabled(true);
                            mQuestionIconFunction.setVisibility(View.GONE);
                            mQuestionIconImage.setImageResource(R.drawable.main_question);
                        } else {// 医院不可用
                            mQuestionIcon.setEnabled(false);
                            mQuestionIconFunction.setVisibility(View.VISIBLE);
                            mQuestionIconImage.setImageResource(R.drawable.main_question_gray);
                        }
                    } else if (functionCode.equals("NAVIGATION")) {// 导航
                        if (orgEnableInd) {// 医院功能可用
                            mNavigationIcon.setEnabled(true);
                            mNavigationIconFunction.setVisibility(View.GONE);
                            mNavigationIconImage.setImageResource(R.drawable.main_navi);
                        } else {// 医院不可用
                            mNavigationIcon.setEnabled(false);
                            mNavigationIconFunction.setVisibility(View.VISIBLE);
                            mNavigationIconImage.setImageResource(R.drawable.main_navi_gray);
                        }
                    }
                }
            }
        }
    }

    /**
     * The drawer sits behind the content on the left and can be dragged from anywhere on the
     * window. Its content view is the home layout and its menu view holds the hospital picker that
     * SelectHospitalLogic drives.
     */
    private void initDrawer() {
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        mMenuDrawer.setDropShadow(R.drawable.main_shadow_bg);
        mMenuDrawer.setContentView(R.layout.layout_main);
        mMenuDrawer.setMenuView(R.layout.layout_main_select_hospital);
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);

        // On close, the keyboard is hidden and the picker is reset to its search-closed,
        // frequent-tab state; if a hospital was picked meanwhile, the deferred reload runs once.
        // On open, the picker's own list is reloaded.
        mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                if (newState == MenuDrawer.STATE_CLOSED) {
                    UiTools.hideSoftKeyBoard(mContext);
                    mSelectHospitalLogic.closeSearchPanel();
                    mSelectHospitalLogic.frequentTabSelected();
                    if (mNeedRefresh) {
                        mNeedRefresh = false;
                        refresh();
                    }
                } else if (newState == MenuDrawer.STATE_OPEN) {
                    mSelectHospitalLogic.refresh();
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
            }
        });
    }

    /**
     * Sizes follow the screen width. Example with a width of 1080: the banner is 1080x324 (3:10),
     * both blocks are 1080x540, the hot news area is 540x540, the subspecialty icon is 810x270 and
     * the question icon is 540x270.
     */
    private void resizeViews() {
        int screenWidth = mScreenManager.getScreenWidth();
        mScreenManager.resize(mHospitalBanner, screenWidth, screenWidth * 3 / 10); // 3:10
        mScreenManager.resizeKeepPadding(mFirstBlock, screenWidth, screenWidth / 2);
        mScreenManager.resizeKeepPadding(mSecondBlock, screenWidth, screenWidth / 2);
        mScreenManager.resize(mHotNewsArea, screenWidth / 2, screenWidth / 2);

        mScreenManager.resize(mSubspecialtyIcon, screenWidth * 3 / 4, screenWidth / 4);
        mScreenManager.resize(mQuestionIcon, screenWidth / 2, screenWidth / 4);
        // Each small icon is a quarter of the width less one pixel wide and a quarter high, so
        // 269x270 at a width of 1080.
        mScreenManager.resize((screenWidth / 4 - 1), screenWidth / 4, mBookIcon, mQueueQueryIcon, mInfoQueryIcon,
                mPriceQueryIcon, mTodayRecommendationIcon, mContactIcon, mNavigationIcon);

        // The menu takes four fifths of the width, 864 pixels at 1080, and is closed so the app
        // opens on the content.
        mMenuDrawer.setMenuSize(screenWidth * 4 / 5);
        mMenuDrawer.closeMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.main_hospital_tab:
            selectHospitalTab();
            break;
        case R.id.main_personal_tab:
            selectPersonalTab();
            break;
        case R.id.main_hospital_banner:
            HospitalMainActivity.launch(mContext, "HOSPITAL_INTRDUCTION");
            break;
        case R.id.main_all_news:
            startActivity(NewsMainActivity.class);
            break;
        case R.id.main_book_icon:
            startActivity(SubspecialtyActivity.class);
            break;
        case R.id.main_queue_query_icon:
            Intent queueIntent = new Intent(this, QueueActivity.class);
            startActivity(queueIntent);
            break;
        case R.id.main_info_query_icon:
            clickInfoQueryIcon(true);
            break;
        case R.id.main_price_query_icon:
            startActivity(ChargeItemCatActivity.class);
            break;
        case R.id.main_sub_specialty_icon:
            HospitalMainActivity.launch(mContext, "HOSPITAL_SUBSPECIALTY");
            break;
        case R.id.main_today_recommendation_icon:
            // Nothing opens when the latest main info has no care provider id; refresh() also
            // disables the icon in that case.
            if (!TextUtils.isEmpty(mMainInfo.careproviderId)) {
                CRMCareproviderDetailActivity.launch(mContext, mMainInfo.careproviderId, true);
            }
            break;
        case R.id.main_question_icon:
            // Logged out, the view id is recorded before LoginActivity starts, so the
            // RECOVER_ACTION event can reopen the consult list after a login.
            if (CommUtils.getAppContext().hasLogined()) {
                startActivity(ConsultListActivity.class);
            } else {
                recordCurrentAction(R.id.main_question_icon, null);
                startActivity(LoginActivity.class, "RECOVER_ACTION");
            }
            break;
        case R.id.main_contact_icon:
            HospitalMainActivity.launch(mContext, "HOSPITAL_ADDRESSPHONE");
            break;
        case R.id.main_navigation_icon:
            HospitalMainActivity.launch(mContext, "HOSPITAL_NAVIGATION");
            break;
        case R.id.main_changeuser_icon:
            changeUser();
            break;
        case R.id.main_setting_icon:
            startActivity(SettingsActivity.class);
            break;
        case R.id.main_login_or_modifyinfo_icon:
            // When logged in, the profile loaded by initPersonalCenter is passed to the edit
            // screen; otherwise the login screen opens without recording any action to replay.
            if (CommUtils.getAppContext().hasLogined()) {
                ModifyInfoActivity.launch(this, mPersonalInfoEntity);
            } else {
                startActivity(LoginActivity.class);
            }
            break;
        case R.id.main_followed_doc:
            if (CommUtils.getAppContext().hasLogined()) {
                startActivity(FollowDoctorActivity.class);
            } else {
                recordCurrentAction(R.id.main_followed_doc, null);
                startActivity(LoginActivity.class, "RECOVER_ACTION");
            }
            break;
        case R.id.main_followed_hosp:
            if (CommUtils.getAppContext().hasLogined()) {
                startActivity(FollowHospitalActivity.class);
            } else {
                recordCurrentAction(R.id.main_followed_hosp, null);
                startActivity(LoginActivity.class, "RECOVER_ACTION");
            }
            break;
        case R.id.main_my_booking_icon:
            // 判断是否登录
            if (CommUtils.getAppContext().hasLogined()) {
                if (CacheUserProfileManager.getInstance().getActiveInd()) {
                    launchBookingActiviy();
                } else {
                    showModifyInfoDialog();
                }
            } else {
                recordCurrentAction(R.id.main_my_booking_icon, null);
                startActivity(LoginActivity.class, "RECOVER_ACTION");
            }
            break;
        case R.id.main_mypackageandactivity_icon:
            // 判断是否登录
            if (CommUtils.getAppContext().hasLogined()) {
                if (CacheUserProfileManager.getInstance().getActiveInd()) {
                    startActivity(MyPackageActivityActivity.class);
                } else {
                    showModifyInfoDialog();
                }

            } else {
                recordCurrentAction(R.id.main_mypackageandactivity_icon, null);
                startActivity(LoginActivity.class, "RECOVER_ACTION");
            }
            break;
        case R.id.main_my_news_icon:
            // 判断是否登录
            if (CommUtils.getAppContext().hasLogined()) {
                if (CacheUserProfileManager.getInstance().getActiveInd()) {
                    startActivity(MyNewsActivity.class);
                } else {
                    showModifyInfoDialog();
                }

            } else {
                recordCurrentAction(R.id.main_my_news_icon, null);
                startActivity(LoginActivity.class, "RECOVER_ACTION");
            }
            break;
        case R.id.main_my_infoquery:
            // 判断是否登录
            if (CommUtils.getAppContext().hasLogined()) {
                if (CacheUserProfileManager.getInstance().getActiveInd()) {
                    clickInfoQueryIcon(false);
                } else {
                    showModifyInfoDialog();
                }
            } else {
                recordCurrentAction(R.id.main_my_infoquery, null);
                startActivity(LoginActivity.class, "RECOVER_ACTION");
            }
            break;
        case R.id.main_my_quiz:
            // 判断是否登录
            if (CommUtils.getAppContext().hasLogined()) {
                startActivity(QuizListActivity.class);
            } else {
                recordCurrentAction(R.id.main_my_quiz, null);
                startActivity(LoginActivity.class, "RECOVER_ACTION");
            }
            break;
        case R.id.main_my_consult_icon:
            // 判断是否登录
            if (CommUtils.getAppContext().hasLogined()) {
                // The myConsult extra opens the consult list in the user's own mode; the consult
                // icon on the hospital tab opens the same screen without it.
                Intent nextIntent = new Intent();
                nextIntent.putExtra("myConsult", true);
                nextIntent.setClass(mContext, ConsultListActivity.class);
                startActivity(nextIntent);
            } else {
                recordCurrentAction(R.id.main_my_consult_icon, null);
                startActivity(LoginActivity.class, "RECOVER_ACTION");
            }
            break;
        case R.id.main_my_message_icon:
            // messageCenter
            if (CommUtils.getAppContext().hasLogined()) {
                startActivity(MessageActivity.class);
            } else {
                recordCurrentAction(R.id.main_my_message_icon, null);
                startActivity(LoginActivity.class, "RECOVER_ACTION");
            }
            break;
        case R.id.comm_titlebar_left_btn:
            // The title bar's left button opens or closes the hospital-picker drawer.
            mMenuDrawer.toggleMenu();
            break;
        case R.id.comm_titlebar_right_btn:
            // 判断是否登录
            if (CommUtils.getAppContext().hasLogined()) {
                requestFollowHospital();
            } else {
                recordCurrentAction(R.id.comm_titlebar_right_btn, null);
                startActivity(LoginActivity.class, "RECOVER_ACTION");
            }
            break;
        default:
            break;
        }
    }

    /**
     * A two-button prompt to complete the profile. Cancel only closes it; the confirm button first
     * fetches the current profile through loadUserData, so the edit screen opens with fresh data.
     */
    private void showModifyInfoDialog() {
        mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton).setTitle("完善资料")
                .setContent("为了更好的为您提供服务，建议您完善资料").setLeftButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mAlertDialog.dismiss();
                    }

                }).setRightButton("这就去", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadUserData();
                        mAlertDialog.dismiss();
                    }
                }).show();
    }

    /**
     * Opens the edit screen only after the personal info request succeeds, handing it the result.
     */
    private void loadUserData() {
        mUserManager.getPersonalInfo(new DefaultUICallback<PersonalInfoEntity>() {
            @Override
            public void onReceivedResult(PersonalInfoEntity result) {
                super.onReceivedResult(result);
                ModifyInfoActivity.launch(CRMMainScreenActivity.this, result);
            }
        });

    }

    /**
     * Shared by the booking path and the push path; isNeedHigherSecurity checks whether it is
     * still showing so a second password dialog is not stacked on the first.
     */
    private PasswordDialog mPasswordDialog;

    private LoginDialog mLoginDialog;

    private PersonalInfoEntity mPersonalInfoEntity;

    /**
     * Set after a successful login from the push dialog, so the next lauchNextActivity opens the
     * push target without asking for the password again; it is cleared once used.
     */
    private boolean isJustLogin;

    /**
     * The personal content is made INVISIBLE rather than GONE, so it keeps its layout space. The
     * title bar and the full-screen drawer swipe come back with this tab.
     */
    private void selectHospitalTab() {
        mHospitalTab.setSelected(true);
        mPersonalTab.setSelected(false);

        mHostpitalContent.setVisibility(View.VISIBLE);
        mPersonalContent.setVisibility(View.INVISIBLE);

        mTitleBarView.setVisibility(View.VISIBLE);
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);

    }

    /**
     * Holds the stored login accounts; initPersonalCenter reads how many there are and writes the
     * current user's details back.
     */
    private UserDao mUserDao;

    private void launchBookingActiviy() {
        // A password is required when the higherSecurity profile flag is on and either no
        // validation time is cached or more than 5*60*1000 = 300000 ms have passed. Example:
        // validated 6 minutes ago means 360000 > 300000, so the dialog appears; 4 minutes ago
        // opens the booking list directly.
        if ((UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity")
                && CacheUserProfileManager.getInstance().getHigherSecurityDate() == null)
                || (UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity") && Calendar
                        .getInstance().getTime().getTime() - CacheUserProfileManager.getInstance()
                        .getHigherSecurityDate().getTime() > 5 * 60 * 1000)) {
            mPasswordDialog = new PasswordDialog.Builder(mContext, PasswordDialog.DialogModle.doublebutton).setTitle("请输入密码")
                    .setLeftButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPasswordDialog.dismiss();
                        }
                    }).setRightButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty field only shows a toast and sends no request.
                            if (TextUtils.isEmpty(mPasswordDialog.getEditText().getText().toString())) {
                                ToastUtil.showMessage("请输入密码");
                            } else {

                                mUserManager.validatePassword(new DefaultUICallback<CRMBaseEntity>() {
                                    @Override
                                    public void onReceivedResult(CRMBaseEntity result) {
                                        super.onReceivedResult(result);

                                        // The dialog closes and the booking list opens only once
                                        // the server accepts the password.
                                        mPasswordDialog.dismiss();
                                        startActivity(MyBookingActivity.class);
                                    }

                                    @Override
                                    public void onReceivedErrorResult(CRMBaseEntity result) {
                                        super.onReceivedErrorResult(result);
                                        // A rejected password clears the field and leaves the
                                        // dialog open for another attempt.
                                        mPasswordDialog.getEditText().setText("");
                                    }
                                }, mPasswordDialog.getEditText().getText().toString());
                            }
                        }
                    }).show();
        } else {
            startActivity(MyBookingActivity.class);
        }

    }

    /**
     * Hides the title bar and disables drawer touch, so swipes on the personal tab cannot open the
     * hospital picker. The personal data is reloaded each time this tab is selected.
     */
    private void selectPersonalTab() {
        mHospitalTab.setSelected(false);
        mPersonalTab.setSelected(true);

        mHostpitalContent.setVisibility(View.INVISIBLE);
        mPersonalContent.setVisibility(View.VISIBLE);

        mTitleBarView.setVisibility(View.GONE);
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);

        initPersonalCenter();
    }

    /**
     * The flag tells the query screen whether to include booking: true from the hospital tab icon,
     * false from the personal shortcut.
     */
    private void clickInfoQueryIcon(boolean containsBooking) {
        Intent queryIntent = new Intent(this, QueryMainActivity.class);
        queryIntent.putExtra("EXTRA_CONTAINSBOOKING", containsBooking);
        startActivity(queryIntent);
    }

    /* Follow hospital. */
    private void requestFollowHospital() {
        // The button text is the follow state: if it reads the followed string, a confirmation
        // dialog offers to unfollow; otherwise the follow request is sent at once. After success
        // the text is switched, so the next tap does the opposite.
        if (getString(R.string.followed).equals(mTitleBarView.getRightBtn().getText().toString())) {
            // 取消关注
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确定取消关注吗？");
            builder.setPositiveButton(getString(R.string.surebutton), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mHomepageManager.unFollow(new DefaultUICallback<CRMBaseEntity>() {
                        @Override
                        public void onReceivedResult(CRMBaseEntity result) {
                            super.onReceivedResult(result);
                            mTitleBarView.getRightBtn().setText(R.string.follow);
                            ToastUtil.showMessage("取消成功");
                        }
                    });
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            mHomepageManager.follow(new DefaultUICallback<CRMBaseEntity>() {
                @Override
                public void onReceivedResult(CRMBaseEntity result) {
                    super.onReceivedResult(result);
                    mTitleBarView.getRightBtn().setText(R.string.followed);
                    ToastUtil.showMessage("关注成功");
                }
            });
        }
    }

    /**
     * After the user confirms, the dialog is closed, the current session is ended through
     * cancellation() and the login screen opens.
     */
    private void changeUser() {
        mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton).setTitle("提示")
                .setContent("切换用户将注销当前登录的账号").setLeftButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mAlertDialog.dismiss();
                    }

                }).setRightButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mAlertDialog.dismiss();
                        cancellation();
                        startActivity(LoginActivity.class);
                    }
                }).show();
    }

    private UserManager mUserManager;

    private void initPersonalCenter() {
        // Logged in, the button offers editing the profile and the change-user entry appears only
        // when at least two stored accounts exist. Logged out, every profile field is reset to its
        // blank or default state.
        if (CommUtils.getAppContext().hasLogined()) {
            mLoginOrModifyInfoTv.setText(R.string.main_modify_info);
            List<User> list = mUserDao.queryLast();
            if (list != null && list.size() >= 2) {
                mChangeUserB.setVisibility(View.VISIBLE);
            } else {
                mChangeUserB.setVisibility(View.GONE);
            }
            // Uses the plain UICallback with empty pre-task, error, exception and cancel handlers,
            // so a failed request leaves the personal fields as they were.
            mUserManager.getPersonalInfo(new BaseManager.UICallback<PersonalInfoEntity>() {
                @Override
                public void onReceivedResult(PersonalInfoEntity result) {
                    mPersonalInfoEntity = result;
                    mNickNameTv.setText(String.format("昵称  %s", result.nickname));
                    mNameAndAgeTv.setText(result.name + "    " + result.age);
                    BitmapManager.loadImage(mAvatarIv, result.imagePath);
                    // The login name is split for the stored account record. With exactly 11
                    // characters it becomes the mobile and the suffix is empty; with 13 characters
                    // the first 11 are the mobile and the last 2 the suffix; anything shorter
                    // leaves both empty.
                    String username = UserProfileManager.getInstance().getUserProfileValue(
                            "login_username");
                    String mobile = "";
                    String suffix = "";
                    if (username.length() == 11) {
                        mobile = username;
                    } else if (username.length() > 11) {
                        mobile = username.substring(0, 11);
                        suffix = username.substring(11);
                    }
                    mUserDao.update(username, mobile, suffix, result.nickname, result.imagePath);
                }

                @Override
                public void onReceivedErrorResult(PersonalInfoEntity result) {
                }

                @Override
                public void onPreTask() {
                }

                @Override
                public void onException(Exception exceptions) {
                }

                @Override
                public void onCanceled() {
                }
            });

            // The unread badge is refreshed with the profile, so it tracks the same login state.
            refreshMessageCount();
        } else {
            mLoginOrModifyInfoTv.setText(R.string.main_login);
            mChangeUserB.setVisibility(View.GONE);
            mNickNameTv.setText("");
            mNameAndAgeTv.setText("");
            mAvatarIv.setImageResource(R.drawable.user_login_avatar_bg);
        }
    }

    @Override
    protected void recoverCurrentAction() {
        // Runs when the RECOVER_ACTION event arrives from the login flow. It replays the action
        // recorded in mActionId, with -1 meaning none, and checks the login again in each case, so
        // a cancelled login does nothing. The login button and the hospital tab icons have no case
        // here.
        if (mActionId != -1) {
            switch (mActionId) {
            case R.id.main_question_icon:
                if (CommUtils.getAppContext().hasLogined()) {
                    startActivity(ConsultListActivity.class);
                }
                break;
            case R.id.main_followed_doc:
                if (CommUtils.getAppContext().hasLogined()) {
                    startActivity(FollowDoctorActivity.class);
                }
                break;
            case R.id.main_followed_hosp:
                if (CommUtils.getAppContext().hasLogined()) {
                    startActivity(FollowHospitalActivity.class);
                }
                break;
            case R.id.main_my_booking_icon:
                // 判断是否登录
                if (CommUtils.getAppContext().hasLogined()) {
                    if (CacheUserProfileManager.getInstance().getActiveInd()) {
                        launchBookingActiviy();
                    } else {
                        showModifyInfoDialog();
                    }

                }
                break;
            case R.id.main_mypackageandactivity_icon:
                // 判断是否登录
                if (CommUtils.getAppContext().hasLogined()) {
                    if (CacheUserProfileManager.getInstance().getActiveInd()) {
                        startActivity(MyPackageActivityActivity.class);
                    } else {
                        showModifyInfoDialog();
                    }
                }
                break;
            case R.id.main_my_news_icon:
                // 判断是否登录
                if (CommUtils.getAppContext().hasLogined()) {
                    if (CacheUserProfileManager.getInstance().getActiveInd()) {
                        startActivity(MyNewsActivity.class);
                    } else {
                        showModifyInfoDialog();
                    }
                }
                break;
            case R.id.main_my_infoquery:
                // 判断是否登录
                if (CommUtils.getAppContext().hasLogined()) {
                    if (CacheUserProfileManager.getInstance().getActiveInd()) {
                        clickInfoQueryIcon(false);
                    } else {
                        showModifyInfoDialog();
                    }
                }
                break;
            case R.id.main_my_quiz:
                // 判断是否登录
                if (CommUtils.getAppContext().hasLogined()) {
                    startActivity(QuizListActivity.class);
                }
                break;
            case R.id.main_my_consult_icon:
                // 判断是否登录
                if (CommUtils.getAppContext().hasLogined()) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("myConsult", true);
                    intent1.setClass(mContext, ConsultListActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.main_my_message_icon:
                // messageCenter
                if (CommUtils.getAppContext().hasLogined()) {
                    startActivity(MessageActivity.class);
                }
                break;
            case R.id.comm_titlebar_right_btn:
                // 判断是否登录
                if (CommUtils.getAppContext().hasLogined()) {
                    requestFollowHospital();
                }
                break;
            default:
                break;
            }
        }
        // Called after the replay, whatever the recorded id was.
        super.recoverCurrentAction();
    }

    @Override
    public void onHospitalClicked(Hospital hospital) {
        mHospitalDao.insert(hospital);

        UserProfileManager userProfile = UserProfileManager.getInstance();
        userProfile.put("org_id", hospital.orgId);
        userProfile.put("org_name", hospital.orgName);
        userProfile.commit();

        mMenuDrawer.closeMenu();
        mNeedRefresh = true;
    }

    /**
     * Writes the organisation to the profile before starting, so refresh(), run from initData or
     * onNewIntent, loads that hospital. Starting with clear-top brings back an existing instance.
     */
    public static void launch(BaseActivity context, String orgId, String orgName) {
        UserProfileManager userProfile = UserProfileManager.getInstance();
        userProfile.put("org_id", orgId);
        userProfile.put("org_name", orgName);
        userProfile.commit();
        startActivityClearTop(context, CRMMainScreenActivity.class);
    }

    /**
     * With clear-top, an existing instance receives this intent in onNewIntent, where the
     * launchPersonalCenter extra makes initSelectPersonalTab switch to the personal tab.
     */
    public static void launchPersonalCenter(BaseActivity context) {
        Intent intent = new Intent(context, CRMMainScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("launchPersonalCenter", true);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refresh();
        initSelectPersonalTab(intent);
        fromPush(intent);
    }

    @Override
    public void onBackPressed() {
        // closeSearchPanel reports whether it closed anything; if it did, the back press ends
        // there. Otherwise an open or opening drawer is closed, and only on the plain home screen
        // does the exit notice appear.
        if (!mSelectHospitalLogic.closeSearchPanel()) {
            int drawerState = mMenuDrawer.getDrawerState();
            if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu();
            } else {
                UiTools.exitNotice(this);
            }
        }
    }

    /**
     * Reads from_push, push_data and push_id from the given intent, or from the launching intent
     * when the argument is null. pushId is always overwritten, even when this is not a push, and
     * only a push with from_push set goes on to lauchNextActivity.
     */
    private void fromPush(Intent intent) {
        boolean fromPush;
        PushDetailEntity mPushDetailEntity;
        if (intent == null) {
            fromPush = getIntent().getBooleanExtra("from_push", false);
            mPushDetailEntity = (PushDetailEntity) getIntent().getSerializableExtra("push_data");
            pushId = getIntent().getStringExtra("push_id");
        } else {
            fromPush = intent.getBooleanExtra("from_push", false);
            mPushDetailEntity = (PushDetailEntity) intent.getSerializableExtra("push_data");
            pushId = intent.getStringExtra("push_id");
        }

        if (fromPush) {
            lauchNextActivity(mPushDetailEntity);
        }
    }

    /**
     * launch next activity
     */
    private void lauchNextActivity(final PushDetailEntity mPushDetailEntity) {
        // The work runs 200 ms later through the handler, not inside the current call.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // If the push is flagged false and names a user, a login dialog for that user is
                // shown. Otherwise a just-completed login skips the password check, and any other
                // case goes through isNeedHigherSecurity.
                if (!mPushDetailEntity.status && !TextUtils.isEmpty(mPushDetailEntity.pushUserName)) {
                    mLoginDialog = new LoginDialog.Builder(CRMMainScreenActivity.this, LoginDialog.DialogModle.doublebutton)
                            .setTitle("登录").setUserName(mPushDetailEntity.pushUserName)
                            .setLeftButton("取消", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mLoginDialog.dismiss();
                                }
                            }).setRightButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (TextUtils
                                            .isEmpty(mLoginDialog.getEditText().getText().toString().trim())) {
                                        // An empty or blank password only shows a toast; no login
                                        // request is sent.
                                        ToastUtil.showMessage("请输入密码");
                                    } else {
                                        mUserManager.login(new DefaultUICallback<UserLoginInfo>() {

                                            @Override
                                            public void onReceivedResult(UserLoginInfo result) {
                                                super.onReceivedResult(result);
                                                mLoginDialog.dismiss();
                                                // After login, the same events other screens use
                                                // reload the hospital data, the personal section and
                                                // the unread badge here.
                                                CRMMainScreenActivity.this.mEventManager
                                                        .sendEvent("MAIN_HOSPITAL_AND_PERSONAL_REFRESH", null);
                                                CRMMainScreenActivity.this.mEventManager
                                                        .sendEvent("MAIN_PERSONAL_MESSAGE_COUNT_REFRESH", null);
                                                // The flag is set before the push details are
                                                // fetched again, so when requestPushDetail's
                                                // callback calls lauchNextActivity with the fresh
                                                // entity, the target opens without a second password
                                                // prompt.
                                                isJustLogin = true;

                                                requestPushDetail(pushId);

                                            }

                                            @Override
                                            public void onReceivedErrorResult(UserLoginInfo result) {
                                                super.onReceivedErrorResult(result);
                                                mLoginDialog.getEditText().setText("");
                                            }
                                        }, mPushDetailEntity.pushUserName, mLoginDialog.getEditText().getText()
                                                .toString().trim());
                                    }
                                }
                            }).show();
                } else {
                    if (isJustLogin) {
                        doNextLogic(CRMMainScreenActivity.this, mPushDetailEntity);
                        isJustLogin = false;
                    } else {
                        isNeedHigherSecurity(mContext, CRMMainScreenActivity.this, mPushDetailEntity);
                    }
                }
            }
        }, 200);

    }

    /**
     * News pushes always open directly. Other types use the same five-minute higherSecurity rule
     * as the booking list: with the flag on and no validation time, or with more than 300000 ms
     * since the last one, a password dialog must succeed first.
     */
    private void isNeedHigherSecurity(final Context mContext, final BaseActivity mActivity,
            final PushDetailEntity mPushDetailEntity) {
        // 判断是否需要高级安全验证
        if ("MST_NEWS".equals(mPushDetailEntity.messageType)) {
            doNextLogic(mActivity, mPushDetailEntity);
        } else {
            if ((UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity")
                    && CacheUserProfileManager.getInstance().getHigherSecurityDate() == null)
                    || (UserProfileManager.getInstance().getUserProfileValueBoolean(
                            "higherSecurity") && Calendar.getInstance().getTime().getTime()
                            - CacheUserProfileManager.getInstance().getHigherSecurityDate().getTime() > 5 * 60 * 1000)) {
                // 如果用户启用安全验证，对话框提示输入安全密码后再进入下一个界面；否则直接进入下一个界面
                if (mPasswordDialog == null || !mPasswordDialog.isShowing()) {

                    // A new dialog is built only when none is showing, so repeated pushes do not
                    // stack prompts. Cancel and the physical back key both just dismiss it.
                    mPasswordDialog = new PasswordDialog.Builder(mActivity, PasswordDialog.DialogModle.doublebutton)
                            .setTitle("请输入密码").setLeftButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mPasswordDialog.dismiss();
                                }
                            }).setRightButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (TextUtils.isEmpty(mPasswordDialog.getEditText().getText().toString())) {
                                        ToastUtil.showMessage("请输入密码");
                                    } else {
                                        // The callback is created as an inner class of the given
                                        // activity, so its default result handling belongs to that
                                        // activity.
                                        mUserManager.validatePassword(mActivity.new DefaultUICallback<CRMBaseEntity>() {
                                            @Override
                                            public void onReceivedResult(CRMBaseEntity result) {
                                                super.onReceivedResult(result);

                                                mPasswordDialog.dismiss();
                                                doNextLogic(mActivity, mPushDetailEntity);

                                            }

                                            @Override
                                            public void onReceivedErrorResult(CRMBaseEntity result) {
                                                super.onReceivedErrorResult(result);
                                                // A rejected password clears the field and leaves
                                                // the dialog open.
                                                mPasswordDialog.getEditText().setText("");
                                            }
                                        }, mPasswordDialog.getEditText().getText().toString());
                                    }
                                }
                            }).setPhysicalKeyBack(new PasswordDialog.PhysicalKeyBack() {

                                @Override
                                public void back() {
                                    mPasswordDialog.dismiss();
                                }
                            }).show();
                }
            } else {
                doNextLogic(mActivity, mPushDetailEntity);
            }
        }
    }

    private void doNextLogic(final BaseActivity mActivity, final PushDetailEntity mPushDetailEntity) {
        // With no extend JSON nothing opens. Otherwise the message type picks the target, and the
        // JSON is parsed into that type's entity to get the id the detail screen needs. Unknown
        // types open nothing.
        if (!TextUtils.isEmpty(mPushDetailEntity.extendParamJson)) {
            // 跳转到新闻详情页面
            if ("MST_NEWS".equals(mPushDetailEntity.messageType)) {
                com.zalmeto.crm.ui.news.entity.NewsList.News news = CRMJsonParser.getInstance().parserJsonFromData(
                        mPushDetailEntity.extendParamJson, com.zalmeto.crm.ui.news.entity.NewsList.News.class);
                // News pushes are parsed with the news package's NewsList type, not this
                // package's, and pass its follow flag along.
                NewsDetailActivity.lauchFrom(mActivity, news.newsId, news.followInd, null);
            } else if ("MST_CONSULTING".equals(mPushDetailEntity.messageType)) {
                // 跳转到咨询详情界面
                ConsultListEntity.Consult consult = CRMJsonParser.getInstance().parserJsonFromData(
                        mPushDetailEntity.extendParamJson, ConsultListEntity.Consult.class);
                Intent intent = new Intent(mActivity, DetailActivity.class);
                intent.putExtra("consultingId", consult.consultingId);
                mActivity.startActivity(intent);
            } else if ("MST_QUIZ".equals(mPushDetailEntity.messageType)) {
                // 跳转到问卷问题界面
                QuizListEntity.QuizEntity quizEntity = CRMJsonParser.getInstance().parserJsonFromData(
                        mPushDetailEntity.extendParamJson, QuizListEntity.QuizEntity.class);

                // Quiz pushes open nothing directly; answer() first loads the quiz and checks that
                // it has questions.
                answer(quizEntity.quizPublishDetailId);
            } else if ("MST_EXAM".equals(mPushDetailEntity.messageType)) {
                // 跳转到检查结果
                ExamListEntity.ExamEntity examEntity = CRMJsonParser.getInstance().parserJsonFromData(
                        mPushDetailEntity.extendParamJson, ExamListEntity.ExamEntity.class);
                // Exam and lab pushes pass the raw JSON to the result screen along with the org id
                // parsed from it, so the JSON is read twice.
                Intent intent = new Intent(mActivity, ExamLabResultActivity.class);
                intent.putExtra("EXTRA_EXAMENTITY", mPushDetailEntity.extendParamJson);
                intent.putExtra("EXTRA_ORG_ID", examEntity.orgId);

                mActivity.startActivity(intent);
            } else if ("MST_LAB".equals(mPushDetailEntity.messageType)) {
                // 跳转到化验結果
                LabListEntity.LabEntity labEntity = CRMJsonParser.getInstance().parserJsonFromData(
                        mPushDetailEntity.extendParamJson, LabListEntity.LabEntity.class);
                Intent intent = new Intent(mActivity, ExamLabResultActivity.class);
                intent.putExtra("EXTRA_LABENTITY", mPushDetailEntity.extendParamJson);
                intent.putExtra("EXTRA_ORG_ID", labEntity.orgId);

                mActivity.startActivity(intent);
            } else if ("MST_BOOKING_CONFIRM".equals(mPushDetailEntity.messageType)
                    || "MST_BOOKING_CANCEL".equals(mPushDetailEntity.messageType)) {
                MyBookingInfoEntity mybookingInfo = CRMJsonParser.getInstance().parserJsonFromData(
                        mPushDetailEntity.extendParamJson, MyBookingInfoEntity.class);
                Intent intent = new Intent(mActivity, MyBookingDetailActivity.class);
                intent.putExtra("regnBookingId", mybookingInfo.regnBookingId);
                mActivity.startActivity(intent);
            }

            // This check is separate from the chain above, so the three blacklist types open the
            // message list, though only when the extend JSON is not empty.
            if ("MST_BK_BLKLIST_ALERT".equals(mPushDetailEntity.messageType)
                    || "MST_BK_BLKLIST_ENTER".equals(mPushDetailEntity.messageType)
                    || "MST_BK_BLKLIST_LEFT".equals(mPushDetailEntity.messageType)) {
                Intent intent = new Intent(mActivity, MessageActivity.class);
                mActivity.startActivity(intent);
            }
        }
    }

    private void answer(String quizPublishDetailId) {
        // An empty or missing question list only shows a toast; otherwise the whole quiz detail
        // goes to the quiz screen in answer mode.
        mQuizManager.answer(new DefaultUICallback<QuizDetailEntity>() {
            @Override
            public void onReceivedResult(QuizDetailEntity result) {
                super.onReceivedResult(result);
                if (result.questionList == null || result.questionList.size() == 0) {
                    ToastUtil.showMessage("无效问卷，问卷内没有任何问题！");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_QUIZDETAILENTITY", result);
                    intent.putExtra("EXTRA_QUIZMODE", "EXTRA_QUIZMODE_ANSWER");
                    UiTools.startActivity(CRMMainScreenActivity.this, intent, QuizStartActivity.class);
                }
            }
        }, quizPublishDetailId);
    }

    private void requestPushDetail(String pushId) {
        // Both success and error results go to lauchNextActivity, so the push flow continues with
        // whatever entity the server returns. Exceptions and cancels end it silently.
        mUserManager.getPushDetail(new BaseManager.UICallback<PushDetailEntity>() {

            @Override
            public void onReceivedResult(PushDetailEntity result) {
                lauchNextActivity(result);
            }

            @Override
            public void onReceivedErrorResult(PushDetailEntity result) {
                lauchNextActivity(result);
            }

            @Override
            public void onPreTask() {
            }

            @Override
            public void onException(Exception exceptions) {
            }

            @Override
            public void onCanceled() {
            }
        }, pushId);
    }

    private void initSelectPersonalTab(Intent intent) {
        // Does nothing for a null intent, which keeps the tab set in initView. For a real intent,
        // the launchPersonalCenter extra selects the personal tab; its absence selects the
        // hospital tab.
        if (intent != null) {
            Boolean lpc = intent.getBooleanExtra("launchPersonalCenter", false);
            if (lpc != null && lpc) {
                selectPersonalTab();
            } else {
                selectHospitalTab();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the personal section each time the screen comes back while that tab is showing,
        // so a login or profile edit on another screen appears. The null check covers the tab view
        // not being injected yet.
        if (mPersonalTab != null && mPersonalTab.isSelected()) {
            initPersonalCenter();
        }
    }
}
