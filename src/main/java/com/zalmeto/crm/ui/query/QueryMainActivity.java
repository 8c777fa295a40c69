/*
 * Shows a grid of query shortcuts and sends each tap to the matching query screen, after checks
 * for login, account activation and, when enabled, a password re-entry. The boolean extra read in
 * initView picks one of two layouts. With booking, slot 1 opens the booking list and the six visit
 * queries fill slots 2 to 7. Without it, the six queries fill slots 1 to 6 and slot 7 is hidden.
 * refresh loads function flags from the server into CacheUserProfileManager and
 * mFunctionListEntity, and setIconState then enables or greys each slot. Taps pass through
 * onClick, clickItem and launchNextActivity; a tap made while logged out is recorded and replayed
 * by recoverCurrentAction once login fires the registered event.
 */
package com.zalmeto.crm.ui.query;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.booking.MyBookingActivity;
import com.zalmeto.crm.ui.main.HomepageManager;
import com.zalmeto.crm.ui.main.entity.MainInfo;
import com.zalmeto.crm.ui.query.entity.VisitListEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.LoginActivity;
import com.zalmeto.crm.ui.user.ModifyInfoActivity;
import com.zalmeto.crm.ui.user.UserManager;
import com.zalmeto.crm.ui.user.entity.FunctionListEntity;
import com.zalmeto.crm.ui.user.entity.PersonalInfoEntity;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.PasswordDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.Calendar;

/**
 * The annotation supplies the layout that the InjectView fields below are bound to. The slot
 * containers and icons must sit inside LinearLayouts, because resetButtonSize and resetImageSize
 * cast their layout params to LinearLayout.LayoutParams.
 */
@ContentView(R.layout.layout_query_main)
public class QueryMainActivity extends BaseActivity implements OnClickListener {

    /**
     * Intent extra key. True selects the seven-slot layout with booking first; false or absent
     * selects the six-slot layout. The same value also decides which server data refresh loads and
     * which icon rules setIconState applies.
     */
    public static final String EXTRA_CONTAINSBOOKING = "EXTRA_CONTAINSBOOKING";

    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;

    /**
     * Slot containers 1 to 7. Their meaning shifts by one slot between the two modes, so initView,
     * setIconState and launchNextActivity must all be changed together when a slot is added or
     * moved.
     */
    @InjectView(R.id.query_main_btn_1)
    private FrameLayout btn1;
    @InjectView(R.id.query_main_btn_2)
    private FrameLayout btn2;
    @InjectView(R.id.query_main_btn_3)
    private FrameLayout btn3;
    @InjectView(R.id.query_main_btn_4)
    private FrameLayout btn4;
    @InjectView(R.id.query_main_btn_5)
    private FrameLayout btn5;
    @InjectView(R.id.query_main_btn_6)
    private FrameLayout btn6;
    @InjectView(R.id.query_main_btn_7)
    private FrameLayout btn7;
    /**
     * Icons for each slot. setIconState swaps each one between its normal and grey drawable, and
     * resetImageSize makes it square.
     */
    @InjectView(R.id.query_main_img_1)
    private ImageView img1;
    @InjectView(R.id.query_main_img_2)
    private ImageView img2;
    @InjectView(R.id.query_main_img_3)
    private ImageView img3;
    @InjectView(R.id.query_main_img_4)
    private ImageView img4;
    @InjectView(R.id.query_main_img_5)
    private ImageView img5;
    @InjectView(R.id.query_main_img_6)
    private ImageView img6;
    @InjectView(R.id.query_main_img_7)
    private ImageView img7;
    /**
     * Labels for each slot. They are set only in initView and never change with the function
     * flags.
     */
    @InjectView(R.id.query_main_txt_1)
    private TextView txt1;
    @InjectView(R.id.query_main_txt_2)
    private TextView txt2;
    @InjectView(R.id.query_main_txt_3)
    private TextView txt3;
    @InjectView(R.id.query_main_txt_4)
    private TextView txt4;
    @InjectView(R.id.query_main_txt_5)
    private TextView txt5;
    @InjectView(R.id.query_main_txt_6)
    private TextView txt6;
    @InjectView(R.id.query_main_txt_7)
    private TextView txt7;
    /**
     * Overlay views for each slot, used only by the booking-mode rules in setIconState. An overlay
     * is shown when its organisation flag is off and hidden when it is on; setIconState handles
     * slots 2 to 7.
     */
    @InjectView(R.id.query_main_functon_1)
    private View function1;
    @InjectView(R.id.query_main_functon_2)
    private View function2;
    @InjectView(R.id.query_main_functon_3)
    private View function3;
    @InjectView(R.id.query_main_functon_4)
    private View function4;
    @InjectView(R.id.query_main_functon_5)
    private View function5;
    @InjectView(R.id.query_main_functon_6)
    private View function6;
    @InjectView(R.id.query_main_functon_7)
    private View function7;

    /**
     * Created in initView. It serves the function list, personal info and password check requests,
     * and it is the manager whose tasks onProgressDialogCanceled cancels.
     */
    private UserManager mUserManager;
    /**
     * Created in initView and used only in booking mode, to fetch MainInfo.
     */
    private HomepageManager mHomepageManager;
    /**
     * Kept in a field so the dialog's own button listeners, which are built inside the builder
     * chain, can read its input and dismiss it.
     */
    private PasswordDialog mPasswordDialog;

    /**
     * Assigned by the getFunctionlist callbacks in refresh. The non-booking branch of setIconState
     * walks its orgList, so that branch can only run after this field is assigned.
     */
    private FunctionListEntity mFunctionListEntity;

    /**
     * Filled by the base class's Inject handling rather than in initView. It is used only for the
     * last in-patient visit lookup.
     */
    @Inject
    private QueryManager mQueryManager;

    /**
     * Read once from the intent in initView. Every mode-dependent branch in this class keys off
     * this value.
     */
    private boolean containsBooking;

    @Override
    protected void onProgressDialogCanceled() {
        // Runs when the user cancels the progress dialog. It clears the base class's request count
        // and asks UserManager to cancel its tasks; HomepageManager and QueryManager requests are
        // not passed the cancel.
        this.resetRequestingCount();
        mUserManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        mUserManager = new UserManager();
        mHomepageManager = new HomepageManager();
        // The title bar's right button is hidden (INVISIBLE) on this screen.
        mTitleBarView.setRightBtnVisibility(View.INVISIBLE);
        // Sizes are applied before icons and labels are set, so the grid gets its final cell sizes
        // whichever mode is chosen below.
        resetButtonSize(btn1, btn2, btn3, btn4, btn5, btn6, btn7);
        resetImageSize(img1, img2, img3, img4, img5, img6, img7);
        // With no extra present, the default false selects the six-slot layout.
        containsBooking = getIntent().getBooleanExtra(EXTRA_CONTAINSBOOKING, false);
        if (containsBooking) {
            // Booking mode: booking takes slot 1, and every visit query sits one slot later than
            // in the other mode.
            mTitleBarView.setTitle(R.string.query_main_title);
            img1.setImageResource(R.drawable.query_main_booking);
            img2.setImageResource(R.drawable.query_main_opvisit);
            img3.setImageResource(R.drawable.query_main_opcharge);
            img4.setImageResource(R.drawable.query_main_ipvisit);
            img5.setImageResource(R.drawable.query_main_ipcharge);
            img6.setImageResource(R.drawable.query_main_exam);
            img7.setImageResource(R.drawable.query_main_lab);
            txt1.setText(R.string.query_main_booking);
            txt2.setText(R.string.query_main_opvisit);
            txt3.setText(R.string.query_main_opcharge);
            txt4.setText(R.string.query_main_ipvisit);
            txt5.setText(R.string.query_main_ipcharge);
            txt6.setText(R.string.query_main_exam);
            txt7.setText(R.string.query_main_lab);
            // INVISIBLE, unlike GONE, keeps the view's space, so the row layout stays the same in
            // both modes.
            btn7.setVisibility(View.VISIBLE);
        } else {
            // Non-booking mode sets a literal title instead of a string resource, and the six
            // queries move one slot to the left.
            mTitleBarView.setTitle("看诊信息查询");
            img1.setImageResource(R.drawable.query_main_opvisit);
            img2.setImageResource(R.drawable.query_main_opcharge);
            img3.setImageResource(R.drawable.query_main_ipvisit);
            img4.setImageResource(R.drawable.query_main_ipcharge);
            img5.setImageResource(R.drawable.query_main_exam);
            img6.setImageResource(R.drawable.query_main_lab);
            txt1.setText(R.string.query_main_opvisit);
            txt2.setText(R.string.query_main_opcharge);
            txt3.setText(R.string.query_main_ipvisit);
            txt4.setText(R.string.query_main_ipcharge);
            txt5.setText(R.string.query_main_exam);
            txt6.setText(R.string.query_main_lab);
            btn7.setVisibility(View.INVISIBLE);
        }
        // refresh runs after the default coloured icons are set. Until its callback reaches
        // setIconState, every slot shows its normal icon.
        refresh();
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        // LoginActivity is started with this same event name from onClick, so a successful login
        // triggers a refresh with the now logged-in user's flags and replays the recorded tap.
        mEventManager.registerEvent("QUERY_MAIN_CLICK_ACTION", new EventManager.EventListener() {
            @Override
            public void onEventReceived(Intent data) {
               refresh();
               recoverCurrentAction();
            }
        });
    }

    /**
     * Clears the cached FunctionListEntity first, so readers of the cache do not see the previous
     * value while the new request is pending. Booking mode takes icon states from MainInfo;
     * non-booking mode takes them from FunctionListEntity.
     */
    private void refresh(){
        CacheUserProfileManager.getInstance().setFunctionListEntity(null);
        if (containsBooking) {
            mHomepageManager.getMainInfo(new DefaultUICallback<MainInfo>() {
                @Override
                public void onReceivedResult(MainInfo result) {
                    super.onReceivedResult(result);
                    // A null MainInfo is skipped, so the icons stay as initView left them.
                    if (result != null) {
                        CacheUserProfileManager.getInstance().setFunctionList(
                                result.functionList);
                        setIconState();
                    }
                }
            });
            // In booking mode the per-organisation list is fetched only for a logged-in user. Its
            // result is only stored in the field and the cache, and setIconState is not called
            // from this callback.
            if (CommUtils.getAppContext().hasLogined()) {
                mUserManager.getFunctionlist(new DefaultUICallback<FunctionListEntity>() {
                    @Override
                    public void onReceivedResult(FunctionListEntity result) {
                        super.onReceivedResult(result);
                        mFunctionListEntity = result;
                        CacheUserProfileManager.getInstance().setFunctionListEntity(
                                mFunctionListEntity);
                    }
                });
            }
        } else {
            // Non-booking mode requests the list whether or not the user is logged in, and redraws
            // the icons from it.
            mUserManager.getFunctionlist(new DefaultUICallback<FunctionListEntity>() {
                @Override
                public void onReceivedResult(FunctionListEntity result) {
                    super.onReceivedResult(result);
                    mFunctionListEntity = result;
                    CacheUserProfileManager.getInstance().setFunctionListEntity(
                            mFunctionListEntity);
                    // setIconState reads the mFunctionListEntity field that was just assigned.
                    setIconState();
                }
            });
        }
    }
    /**
     * Enables or greys each slot from the function flags fetched by refresh. The rules differ by
     * mode: non-booking mode ORs a single flag across organisations, while booking mode reads the
     * cached MainInfo list and, for a logged-in user, separate organisation and user flags. The
     * booking slot is never changed here.
     */
    private void setIconState() {
        if (containsBooking == false) {
            boolean iconVisit = false;
            boolean iconCharge = false;
            boolean iconIpVisit = false;
            boolean iconIpCharge = false;
            boolean iconExam = false;
            boolean iconLab = false;
            // A code counts as enabled if any organisation enables it. For example, org A with
            // VISIT_OP disabled and org B with it enabled gives iconVisit true. A code that no
            // organisation lists leaves its flag false, so that slot is greyed.
            for (int i = 0; i < mFunctionListEntity.orgList.size(); i++) {
                for (int j = 0; j < mFunctionListEntity.orgList.get(i).functionList.size(); j++) {
                    String functionCode = mFunctionListEntity.orgList.get(i).functionList.get(j).functionCode;
                    Boolean enableInd = mFunctionListEntity.orgList.get(i).functionList.get(j).enableInd;
                    // equals is checked first, so enableInd is unboxed only when the code matches.
                    if (functionCode.equals("VISIT_OP") && enableInd) {
                        iconVisit = true;
                    }
                    if (functionCode.equals("VISIT_OP_CHARGE") && enableInd) {
                        iconCharge = true;
                    }
                    if (functionCode.equals("VISIT_IP") && enableInd) {
                        iconIpVisit = true;
                    }
                    if (functionCode.equals("VISIT_IP_CHARGE") && enableInd) {
                        iconIpCharge = true;
                    }
                    if (functionCode.equals("VISIT_EXAM") && enableInd) {
                        iconExam = true;
                    }
                    if (functionCode.equals("VISIT_LAB") && enableInd) {
                        iconLab = true;
                    }
                }
            }
            // Flags map to slots 1 to 6 in the non-booking order set in initView. The overlay
            // views are not touched in this mode.
            if (iconVisit) {
                btn1.setEnabled(true);
                img1.setImageResource(R.drawable.query_main_opvisit);
            } else {
                btn1.setEnabled(false);
                img1.setImageResource(R.drawable.query_main_opvisit_gray);
            }
            if (iconCharge) {
                btn2.setEnabled(true);
                img2.setImageResource(R.drawable.query_main_opcharge);
            } else {
                btn2.setEnabled(false);
                img2.setImageResource(R.drawable.query_main_opcharge_gray);
            }
            if(iconIpVisit){
                btn3.setEnabled(true);
                img3.setImageResource(R.drawable.query_main_ipvisit);
            }else{
                btn3.setEnabled(false);
                img3.setImageResource(R.drawable.query_main_ipvisit_gray);
            }
            if(iconIpCharge){
                btn4.setEnabled(true);
                img4.setImageResource(R.drawable.query_main_ipcharge);
            }else{
                btn4.setEnabled(false);
                img4.setImageResource(R.drawable.query_main_ipcharge_gray);
            }
            if(iconExam){
                btn5.setEnabled(true);
                img5.setImageResource(R.drawable.query_main_exam);
            }else{
                btn5.setEnabled(false);
                img5.setImageResource(R.drawable.query_main_exam_gray);
            }
            if(iconLab){
                btn6.setEnabled(true);
                img6.setImageResource(R.drawable.query_main_lab);
            }else{
                btn6.setEnabled(false);
                img6.setImageResource(R.drawable.query_main_lab_gray);
            }
        } else {
            // If MainInfo never arrived and no list is cached, nothing changes.
            if (CacheUserProfileManager.getInstance().getFunctionList() != null) {
                // A logged-in user is checked at two levels. The organisation flag controls the
                // overlay, and the user flag decides whether the slot is enabled.
                if (CommUtils.getAppContext().hasLogined()) {
                    for (int i = 0; i < CacheUserProfileManager.getInstance().getFunctionList()
                            .size(); i++) {
                        String functionCode = ((MainInfo.Function) CacheUserProfileManager.getInstance()
                                .getFunctionList().get(i)).functionCode;
                        Boolean orgEnableInd = ((MainInfo.Function) CacheUserProfileManager.getInstance()
                                .getFunctionList().get(i)).orgEnableInd;
                        Boolean userEnableInd = ((MainInfo.Function) CacheUserProfileManager.getInstance()
                                .getFunctionList().get(i)).userEnableInd;
                        // VISIT_OP goes to slot 2 here because slot 1 holds booking. If the
                        // organisation flag is off, the slot is greyed and its overlay shown
                        // whatever the user flag says. With the organisation flag on and the user
                        // flag off, the overlay is hidden but btn2 is disabled with a grey icon.
                        // Because of the else-if chain, each entry changes at most one slot, and
                        // if a code appears twice the later entry wins.
                        if (functionCode.equals("VISIT_OP")) {
                            if (orgEnableInd == true) {
                                function2.setVisibility(View.GONE);
                                if (userEnableInd == true) {
                                    btn2.setEnabled(true);
                                    img2.setImageResource(R.drawable.query_main_opvisit);
                                } else {
                                    btn2.setEnabled(false);
                                    img2.setImageResource(R.drawable.query_main_opvisit_gray);
                                }
                            } else {
                                btn2.setEnabled(false);
                                img2.setImageResource(R.drawable.query_main_opvisit_gray);
                                function2.setVisibility(View.VISIBLE);
                            }
                        } else if (functionCode.equals("VISIT_OP_CHARGE")) {
                            if (orgEnableInd == true) {
                                function3.setVisibility(View.GONE);
                                if (userEnableInd == true) {
                                    btn3.setEnabled(true);
                                    img3.setImageResource(R.drawable.query_main_opcharge);
                                } else {
                                    btn3.setEnabled(false);
                                    img3.setImageResource(R.drawable.query_main_opcharge_gray);
                                }
                            } else {
                                btn3.setEnabled(false);
                                img3.setImageResource(R.drawable.query_main_opcharge_gray);
                                function3.setVisibility(View.VISIBLE);
                            }
                        } else if (functionCode.equals("VISIT_IP")) {
                            if (orgEnableInd == true) {
                                function4.setVisibility(View.GONE);
                                if (userEnableInd == true) {
                                    btn4.setEnabled(true);
                                    img4.setImageResource(R.drawable.query_main_ipvisit);
                                } else {
                                    btn4.setEnabled(false);
                                    img4.setImageResource(R.drawable.query_main_ipvisit_gray);
                                }
                            } else {
                                btn4.setEnabled(false);
                                img4.setImageResource(R.drawable.query_main_ipvisit_gray);
                                function4.setVisibility(View.VISIBLE);
                            }
                        } else if (functionCode.equals("VISIT_IP_CHARGE")) {
                            if (orgEnableInd == true) {
                                function5.setVisibility(View.GONE);
                                if (userEnableInd == true) {
                                    btn5.setEnabled(true);
                                    img5.setImageResource(R.drawable.query_main_ipcharge);
                                } else {
                                    btn5.setEnabled(false);
                                    img5.setImageResource(R.drawable.query_main_ipcharge_gray);
                                }
                            } else {
                                btn5.setEnabled(false);
                                img5.setImageResource(R.drawable.query_main_ipcharge_gray);
                                function5.setVisibility(View.VISIBLE);
                            }
                        } else if (functionCode.equals("VISIT_EXAM")) {
                            if (orgEnableInd == true) {
                                function6.setVisibility(View.GONE);
                                if (userEnableInd == true) {
                                    btn6.setEnabled(true);
                                    img6.setImageResource(R.drawable.query_main_exam);
                                } else {
                                    btn6.setEnabled(false);
                                    img6.setImageResource(R.drawable.query_main_exam_gray);
                                }
                            } else {
                                btn6.setEnabled(false);
                                img6.setImageResource(R.drawable.query_main_exam_gray);
                                function6.setVisibility(View.VISIBLE);
                            }
                        } else if (functionCode.equals("VISIT_LAB")) {
                            if (orgEnableInd == true) {
                                function7.setVisibility(View.GONE);
                                if (userEnableInd == true) {
                                    btn7.setEnabled(true);
                                    img7.setImageResource(R.drawable.query_main_lab);
                                } else {
                                    btn7.setEnabled(false);
                                    img7.setImageResource(R.drawable.query_main_lab_gray);
                                }
                            } else {
                                btn7.setEnabled(false);
                                img7.setImageResource(R.drawable.query_main_lab_gray);
                                function7.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    // With no user logged in, only the organisation flag decides. userEnableInd is
                    // not read on this path.
                    for (int i = 0; i < CacheUserProfileManager.getInstance().getFunctionList()
                            .size(); i++) {
                        String functionCode = ((MainInfo.Function) CacheUserProfileManager.getInstance()
                                .getFunctionList().get(i)).functionCode;
                        Boolean orgEnableInd = ((MainInfo.Function) CacheUserProfileManager.getInstance()
                                .getFunctionList().get(i)).orgEnableInd;
                        // Same code-to-slot mapping as the logged-in branch, with slots 2 to 7. A
                        // code that is not listed leaves its slot in its previous state.
                        if (functionCode.equals("VISIT_OP")) {
                            if (orgEnableInd == true) {
                                btn2.setEnabled(true);
                                img2.setImageResource(R.drawable.query_main_opvisit);
                                function2.setVisibility(View.GONE);
                            } else {
                                btn2.setEnabled(false);
                                img2.setImageResource(R.drawable.query_main_opvisit_gray);
                                function2.setVisibility(View.VISIBLE);
                            }
                        } else if (functionCode.equals("VISIT_OP_CHARGE")) {
                            if (orgEnableInd == true) {
                                btn3.setEnabled(true);
                                img3.setImageResource(R.drawable.query_main_opcharge);
                                function3.setVisibility(View.GONE);
                            } else {
                                btn3.setEnabled(false);
                                img3.setImageResource(R.drawable.query_main_opcharge_gray);
                                function3.setVisibility(View.VISIBLE);
                            }
                        } else if (functionCode.equals("VISIT_IP")) {
                            if (orgEnableInd == true) {
                                btn4.setEnabled(true);
                                img4.setImageResource(R.drawable.query_main_ipvisit);
                                function4.setVisibility(View.GONE);
                            } else {
                                btn4.setEnabled(false);
                                img4.setImageResource(R.drawable.query_main_ipvisit_gray);
                                function4.setVisibility(View.VISIBLE);
                            }
                        } else if (functionCode.equals("VISIT_IP_CHARGE")) {
                            if (orgEnableInd == true) {
                                btn5.setEnabled(true);
                                img5.setImageResource(R.drawable.query_main_ipcharge);
                                function5.setVisibility(View.GONE);
                            } else {
                                btn5.setEnabled(false);
                                img5.setImageResource(R.drawable.query_main_ipcharge_gray);
                                function5.setVisibility(View.VISIBLE);
                            }
                        } else if (functionCode.equals("VISIT_EXAM")) {
                            if (orgEnableInd == true) {
                                btn6.setEnabled(true);
                                img6.setImageResource(R.drawable.query_main_exam);
                                function6.setVisibility(View.GONE);
                            } else {
                                btn6.setEnabled(false);
                                img6.setImageResource(R.drawable.query_main_exam_gray);
                                function6.setVisibility(View.VISIBLE);
                            }
                        } else if (functionCode.equals("VISIT_LAB")) {
                            if (orgEnableInd == true) {
                                btn7.setEnabled(true);
                                img7.setImageResource(R.drawable.query_main_lab);
                                function7.setVisibility(View.GONE);
                            } else {
                                btn7.setEnabled(false);
                                img7.setImageResource(R.drawable.query_main_lab_gray);
                                function7.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fits three square cells per row with four 15dp gaps: each cell's left margin plus the space
     * left over at the right edge. For example, with a 1080px wide screen and 45px for 15dp, (1080
     * - 180) / 3 = 300px per side; integer division drops any remainder. The params object is
     * changed in place, and each cell also gets a 15dp top margin.
     */
    private void resetButtonSize(FrameLayout... btns){
        int width = getResources().getDisplayMetrics().widthPixels;
        int space = UiTools.dip2px(this,15);
        int btnWidth = (width - space * 4 )/3;
        for (FrameLayout btn : btns) {
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
            lParams.width = btnWidth;
            lParams.height = btnWidth;
            lParams.leftMargin = space;
            lParams.topMargin = space;
        }
    }

    /**
     * Uses the same formula divided by 6, so each icon is half a cell wide. In the example above
     * that gives (1080 - 180) / 6 = 150px, set as both width and height.
     */
    private void resetImageSize(ImageView... imgs){
        int width = getResources().getDisplayMetrics().widthPixels;
        int space = UiTools.dip2px(this,15);
        int imgWidth = (width - space * 4 )/6;
        for (ImageView img : imgs) {
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) img.getLayoutParams();
            lParams.width = imgWidth;
            lParams.height = imgWidth;
        }
    }

    /**
     * Left empty; all loading starts from refresh in initView.
     */
    @Override
    protected void initData() {
    }

    /**
     * There are three paths. A logged-in, active user goes to clickItem. A logged-in but inactive
     * user is asked to complete their profile. A logged-out user is sent to login, and the tap is
     * recorded for replay.
     */
    public void onClick(View v) {
        if (CommUtils.getAppContext().hasLogined()) {
            if (CacheUserProfileManager.getInstance().getActiveInd()) {
                clickItem(v.getId());
            } else {
                showModifyInfoDialog();
            }
        } else {
            // Only the view id is recorded, with no extra data. LoginActivity receives the event
            // name, so the listener registered in initView can refresh the flags and then call
            // recoverCurrentAction.
            recordCurrentAction(v.getId(), null);
            startActivity(LoginActivity.class, "QUERY_MAIN_CLICK_ACTION");
        }
    }

    @Override
    protected void recoverCurrentAction() {
        // If the user is still not logged in, nothing is replayed. Otherwise the same activation
        // check as onClick applies to the recorded id in mActionId.
        if (CommUtils.getAppContext().hasLogined()) {
            if (CacheUserProfileManager.getInstance().getActiveInd()) {
                clickItem(mActionId);
            } else {
                showModifyInfoDialog();
            }
        }
        // super is called on every path, including when nothing was replayed.
        super.recoverCurrentAction();
    }

    private void showModifyInfoDialog() {
        // On cancel the dialog is simply dismissed, and the original tap is dropped rather than
        // retried.
        mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton)
                .setTitle("完善资料").setContent("为了更好的为您提供服务，建议您完善资料").setLeftButton("取消",
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        }).setRightButton("这就去", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The profile is fetched first, so ModifyInfoActivity opens with the
                        // current data. The dialog is dismissed right away, without waiting for
                        // the request to return.
                        loadUserData();
                        mAlertDialog.dismiss();
                    }
                }).show();
    }

    private void loadUserData() {
        mUserManager.getPersonalInfo(new DefaultUICallback<PersonalInfoEntity>() {
            @Override
            public void onReceivedResult(PersonalInfoEntity result) {
                super.onReceivedResult(result);
                ModifyInfoActivity.launch(QueryMainActivity.this, result);
            }
        });
    }

    /**
     * Asks for the password when the higherSecurity profile flag is on and either no check time is
     * cached or more than 5 * 60 * 1000 = 300000 ms have passed since it. A check 4 minutes ago
     * (240000 ms) launches directly; one 6 minutes ago (360000 ms) prompts. Short-circuit
     * evaluation means getTime runs on the cached date only when the first clause failed, which
     * with the flag on means the date is not null. This class never sets the date; it only clears
     * it in onDestroy.
     */
    private void clickItem(final int viewId) {
        if ((UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity") && CacheUserProfileManager
                .getInstance().getHigherSecurityDate() == null)
                || (UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity") && (Calendar
                        .getInstance().getTime().getTime() - CacheUserProfileManager.getInstance()
                        .getHigherSecurityDate().getTime()) > (5 * 60 * 1000))) {
            mPasswordDialog = new PasswordDialog.Builder(mContext,
                    PasswordDialog.DialogModle.doublebutton).setTitle("请输入密码")
                    .setLeftButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPasswordDialog.dismiss();
                        }
                    }).setRightButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Empty input shows a toast and leaves the dialog open without sending
                            // a request.
                            if (TextUtils.isEmpty(mPasswordDialog.getEditText().getText()
                                    .toString())) {
                                ToastUtil.showMessage("请输入密码");
                            } else {
                                // The callback comes first and the typed password second.
                                mUserManager.validatePassword(
                                        new DefaultUICallback<CRMBaseEntity>() {
                                            @Override
                                            public void onReceivedResult(CRMBaseEntity result) {
                                                super.onReceivedResult(result);
                                                // On success the dialog closes and the slot captured
                                                // in viewId opens, the same one the user tapped.
                                                mPasswordDialog.dismiss();
                                                launchNextActivity(viewId);
                                            }

                                            @Override
                                            public void onReceivedErrorResult(CRMBaseEntity result) {
                                                super.onReceivedErrorResult(result);
                                                // On failure the input is cleared and the dialog
                                                // stays open for another try.
                                                mPasswordDialog.getEditText().setText("");
                                            }
                                        }, mPasswordDialog.getEditText().getText().toString());
                            }
                        }
                    }).show();
        } else {
            launchNextActivity(viewId);
        }
    }

    private void launchNextActivity(int viewId) {
        // Maps a slot to its query according to the mode, mirroring the icon order set in
        // initView. Slot 7 does nothing in non-booking mode, where it is hidden, and unknown ids
        // are ignored.
        switch (viewId) {
            case R.id.query_main_btn_1:
                if (containsBooking) {
                    openBookingQuery();
                } else {
                    openOpVisitQuery();
                }
                break;
            case R.id.query_main_btn_2:
                if (containsBooking) {
                    openOpVisitQuery();
                } else {
                    openOpChargeQuery();
                }
                break;
            case R.id.query_main_btn_3:
                if (containsBooking) {
                    openOpChargeQuery();
                } else {
                    openIpVisitQuery();
                }
                break;
            case R.id.query_main_btn_4:
                if (containsBooking) {
                    openIpVisitQuery();
                } else {
                    openIpChargeQuery();
                }
                break;
            case R.id.query_main_btn_5:
                if (containsBooking) {
                    openIpChargeQuery();
                } else {
                    openExamQuery();
                }
                break;
            case R.id.query_main_btn_6:
                if (containsBooking) {
                    openExamQuery();
                } else {
                    openLabQuery();
                }
                break;
            case R.id.query_main_btn_7:
                if (containsBooking) {
                    openLabQuery();
                }
                break;
            default:
                break;
        }
    }

    private void openBookingQuery() {
        // Opens the booking list with an empty intent and no extras.
        Intent intent = new Intent();
        UiTools.startActivity(this, intent, MyBookingActivity.class);
    }

    /**
     * 每日看诊查询
     */
    private void openOpVisitQuery() {
        Intent intent = new Intent();
        // DateBarQueryActivity serves four queries that differ only in the EXTRA_QUERYTYPE value:
        // OPVISIT here, and IPVISIT, EXAM and LAB below.
        intent.putExtra("EXTRA_QUERYTYPE", "OPVISIT");
        UiTools.startActivity(this, intent, DateBarQueryActivity.class);
    }

    /**
     * 门诊详单
     */
    private void openOpChargeQuery() {
        // Opens the out-patient charge list with no extras.
        UiTools.startActivity(this, OpChargeQueryActivity.class);
    }

    /**
     * 住院看诊查询
     */
    private void openIpVisitQuery() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_QUERYTYPE", "IPVISIT");
        UiTools.startActivity(this, intent, DateBarQueryActivity.class);
    }

    /**
     * 住院详单
     */
    private void openIpChargeQuery() {
        // allHospitalInd is the inverse of containsBooking: false in booking mode and true
        // otherwise. It is passed as the last argument to getLastIpVisit.
        Boolean allHospitalInd = true;
        if (containsBooking) {
            allHospitalInd = false;
        }
        mQueryManager.getLastIpVisit(new DefaultUICallback<VisitListEntity.VisitEntity>() {
            @Override
            public void onReceivedResult(VisitListEntity.VisitEntity result) {
                super.onReceivedResult(result);
                VisitListEntity.VisitEntity mVisitEntity = result;
                // A visit with no hisPatientId is treated as no current admission. A toast is
                // shown and no screen opens.
                if (mVisitEntity.hisPatientId == null) {
                    ToastUtil.showMessage("当前用户没有在院！");
                } else {
                    Intent intent = new Intent();
                    // In booking mode the org id comes from the user profile's org_id; otherwise
                    // it comes from the returned visit.
                    if (containsBooking) {
                        intent.putExtra("EXTRA_ORG_ID",
                                UserProfileManager.getInstance().getUserProfileValue("org_id"));
                    } else {
                        intent.putExtra("EXTRA_ORG_ID", mVisitEntity.orgId);
                    }
                    // The visit is passed as a JSON string from CRMJsonParser, so the receiving
                    // screen has to parse it with a matching model.
                    intent.putExtra("EXTRA_VISITENTITY",
                            CRMJsonParser.getInstance().serializerJson(mVisitEntity));
                    // This screen always opens the charge list in the in-hospital state.
                    intent.putExtra("EXTRA_INHOSPITAL_FLAG", true);
                    UiTools.startActivity(QueryMainActivity.this, intent, IpChargeQueryActivity.class);
                }
            }
        }, allHospitalInd);
    }

    /**
     * 检查报告
     */
    private void openExamQuery() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_QUERYTYPE", "EXAM");
        UiTools.startActivity(this, intent, DateBarQueryActivity.class);
    }

    /**
     * 检验报告
     */
    private void openLabQuery() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_QUERYTYPE", "LAB");
        UiTools.startActivity(this, intent, DateBarQueryActivity.class);
    }

    @Override
    protected void onDestroy() {
        // Clearing the cached check time means the next clickItem, with higherSecurity on, finds a
        // null date and prompts for the password again.
        super.onDestroy();
        CacheUserProfileManager.getInstance().setHigherSecurityDate(null);
    }
}
