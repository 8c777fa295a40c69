/*
 * Edits the signed-in user's profile and avatar. initData takes a PersonalInfoEntity from the
 * launching Intent or fetches one through UserManager, and showPersonalInfo fills the form,
 * turning stored sex and ID-type codes into their descriptions. Save reverses that lookup, sends
 * the codes through editPersonalInfo and stores the shown descriptions in CacheUserProfileManager.
 * The phone number is read-only here and changes only through BindingPhoneNoActivity and the
 * BIND_NEW_PHONE_NO event. Avatar picks come back through onActivityResult, are held in mAvatarBm
 * and posted by uploadAvatar; refresh events go out on save and again in onDestroy.
 */
package com.zalmeto.crm.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.comm.manager.UploadManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.adapter.IdTypeListAdapter;
import com.zalmeto.crm.ui.user.adapter.SexListAdapter;
import com.zalmeto.crm.ui.user.entity.PersonalInfoEntity;
import com.zalmeto.crm.ui.widget.ListDialog;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@ContentView(R.layout.layout_user_modify_info)
public class ModifyInfoActivity extends BaseActivity {

    /**
     * Each value is both a startActivityForResult request code and the index of the matching entry
     * in the avatar dialog's item list, so the dialog switch and onActivityResult rely on the same
     * numbers; reordering the items means changing these too.
     */
    public static final int SELECT_PICTURE = 0;
    public static final int SELECT_CAMER = 1;

    @InjectView(R.id.modify_avatar)
    private ImageView mAvatarIv;
    @InjectView(R.id.modify_avatar_icon)
    private View mAvatarIcon;
    @InjectView(R.id.modify_nickname)
    private EditText mNickNameEt;
    @InjectView(R.id.modify_phoneno)
    private EditText mPhoneNoEt;
    @InjectView(R.id.modify_changephoneno)
    private ImageButton mChangePhoneNoIb;
    @InjectView(R.id.modify_name)
    private EditText mNameEt;
    @InjectView(R.id.modify_sex)
    private TextView mSexEt;
    @InjectView(R.id.modify_sex_icon)
    private View mSexIcon;
    @InjectView(R.id.modify_birthdate)
    private TextView mBirthDateEt;
    @InjectView(R.id.modify_birthdate_icon)
    private View mBirthDateIcon;
    @InjectView(R.id.modify_idtype)
    private TextView mIdTypeTv;
    @InjectView(R.id.modify_idtype_icon)
    private View mIdTypeIcon;
    @InjectView(R.id.modify_id)
    private EditText mIdEt;
    @InjectView(R.id.modify_miono)
    private EditText mMioNoEt;
    @InjectView(R.id.modify_save)
    private Button mSaveB;
    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;

    /**
     * Created in initView and used by initData, the save handler and progress cancellation.
     */
    private UserManager mUserManager;

    /**
     * Holds the sex and ID-type option lists as well as the values shown. The picker and save
     * handlers dereference it, so they expect initData to have set it, either from the Intent or
     * after getPersonalInfo answers.
     */
    private PersonalInfoEntity mPersonalInfoEntity;
    /**
     * Bitmap that uploadAvatar posts; it is replaced on each picture result, and before a camera
     * result the previous one is recycled.
     */
    private Bitmap mAvatarBm;

    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mUserManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        mUserManager = new UserManager();
        mTitleBarView.setTitle("编辑资料");
        // The binding screen reports a newly bound number through this event; an empty or missing
        // extra leaves the field as it was.
        mEventManager.registerEvent("BIND_NEW_PHONE_NO",
                new EventManager.EventListener() {
                    @Override
                    public void onEventReceived(Intent intent) {
                        if (!TextUtils.isEmpty(intent.getStringExtra("new_phone_no"))) {
                            mPhoneNoEt.setText(intent.getStringExtra("new_phone_no"));
                        }
                    }
                });
        // Back in the title bar fires the hold broadcast action, when one is present, before
        // closing.
        mTitleBarView.setLeftBtnClickLis(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasHoldBroadcastAction()) {
                    mEventManager.sendEvent(getHoldBroadcastAction(), null);
                }
                finish();
            }
        });
        mSaveB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkInputInfo shows its own toast on failure, so nothing else happens here when
                // it returns false.
                if (checkInputInfo()) {
                    final String nickname = mNickNameEt.getText().toString();
                    final String name = mNameEt.getText().toString();
                    final String mobilePhoneNo = mPhoneNoEt.getText().toString();

                    String sexDesc = mSexEt.getText().toString();
                    // The sex field shows a description but the server takes a code. The loop
                    // scans the whole list and keeps the code of the last matching description; if
                    // none matches, an empty code is sent.
                    String sexCode = "";
                    for (int i = 0; i < mPersonalInfoEntity.sexList.size(); i++) {
                        if (mPersonalInfoEntity.sexList.get(i).sexDesc.equals(mSexEt.getText()
                                .toString())) {
                            sexCode = mPersonalInfoEntity.sexList.get(i).sexCode;
                        }
                    }
                    // The cache gets the description, not the code.
                    final String sex = sexDesc;

                    final String birthdate = mBirthDateEt.getText().toString();

                    final String idTypeDesc = mIdTypeTv.getText().toString();
                    // Same reverse lookup for the ID type: the description is shown, the ID is
                    // sent, and it stays empty when nothing matches.
                    String idTypeId = "";
                    for (int i = 0; i < mPersonalInfoEntity.idTypeList.size(); i++) {
                        if (mPersonalInfoEntity.idTypeList.get(i).idTypeDesc.equals(mIdTypeTv
                                .getText())) {
                            idTypeId = mPersonalInfoEntity.idTypeList.get(i).idTypeId;
                        }
                    }
                    final String idNo = mIdEt.getText().toString();
                    final String mioNo = mMioNoEt.getText().toString();
                    // Arguments after the callback are nickname, name, sex code, birth date,
                    // ID-type ID, ID number and mio number; the phone number is not part of this
                    // request.
                    mUserManager.editPersonalInfo(
                            new DefaultUICallback<CRMBaseEntity>() {
                                @Override
                                public void onReceivedResult(CRMBaseEntity result) {
                                    super.onReceivedResult(result);
                                    ToastUtil.showMessage("保存成功");
                                    // On success the cached profile is updated with the shown
                                    // values, including the sex and ID-type descriptions; then the
                                    // main screen is told to refresh and the hold broadcast
                                    // action, if any, fires before the screen closes.
                                    CacheUserProfileManager.getInstance().setUserProfile(name,
                                            mobilePhoneNo,
                                            sex, birthdate, idTypeDesc,
                                            idNo, mioNo, true);
                                    mEventManager.sendEvent(
                                            "MAIN_HOSPITAL_AND_PERSONAL_REFRESH", null);
                                    if (hasHoldBroadcastAction()) {
                                        mEventManager.sendEvent(getHoldBroadcastAction(), null);
                                    }
                                    finish();
                                }
                            },
                            nickname, name, sexCode, birthdate, idTypeId,
                            idNo, mioNo);
                }
            }
        });
        mSexIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog lists mPersonalInfoEntity.sexList and the tapped position indexes
                // that same list, so adapter order and list order must match. mAlertDialog is
                // shared with the other dialogs and is the one the item click dismisses.
                SexListAdapter listAdapter = new SexListAdapter();
                listAdapter.setList(mPersonalInfoEntity.sexList);
                mAlertDialog = new ListDialog.Builder(mContext,
                        ListDialog.DialogModle.gone, listAdapter).setTitle("选择性别")
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                                mSexEt.setText(mPersonalInfoEntity.sexList.get(position).sexDesc);
                                mAlertDialog.dismiss();
                            }
                        }).show();
            }
        });
        mBirthDateIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar currentCal = Calendar.getInstance();
                if (TextUtils.isEmpty(mBirthDateEt.getText().toString())) {
                    // No birth date yet: start the picker 18 years back
                    currentCal.set(Calendar.YEAR, currentCal.get(Calendar.YEAR) - 18);
                } else {
                    // Otherwise the picker opens on the stored date, parsed back with
                    // UiTools.string2Date from the text this picker writes.
                    String birthdate = mBirthDateEt.getText().toString();
                    currentCal.setTime(UiTools.string2Date(birthdate));
                }
                new DatePickerDialog(mContext
                        , new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                    int dayOfMonth) {
                                // DatePicker months are zero-based, so monthOfYear 0 to 8 stand
                                // for January to September and get a leading zero: 8 gives "09",
                                // while 9 gives "10".
                                String monthDesc = "";
                                if (monthOfYear < 9) {
                                    monthDesc = "0" + (monthOfYear + 1);
                                } else {
                                    monthDesc = "" + (monthOfYear + 1);
                                }

                                String dayDesc = "";
                                // Days are one-based and 1 to 9 are padded, so year 1990,
                                // monthOfYear 2, day 5 is written as 1990-03-05.
                                if (dayOfMonth <= 9) {
                                    dayDesc = "0" + dayOfMonth;
                                } else {
                                    dayDesc = "" + dayOfMonth;
                                }

                                mBirthDateEt.setText(year + "-" + monthDesc + "-" + dayDesc);
                            }
                        }, currentCal.get(Calendar.YEAR),
                        currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
        mIdTypeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern as the sex picker, over idTypeList, with the tapped position
                // indexing that list.
                IdTypeListAdapter listAdapter = new IdTypeListAdapter();
                listAdapter.setList(mPersonalInfoEntity.idTypeList);
                mAlertDialog = new ListDialog.Builder(mContext,
                        ListDialog.DialogModle.gone, listAdapter).setTitle("选择证件类型")
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                                mIdTypeTv.setText(
                                        mPersonalInfoEntity.idTypeList.get(position).idTypeDesc);
                                mAlertDialog.dismiss();
                            }
                        }).show();
            }
        });

        // A null key listener stops typing in the phone field; its text is set only by
        // showPersonalInfo and the BIND_NEW_PHONE_NO event.
        mPhoneNoEt.setKeyListener(null);
        // Asks for confirmation before opening BindingPhoneNoActivity; the left button only
        // dismisses.
        mChangePhoneNoIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAlertDialog = new MyAlertDialog.Builder(mContext,
                        MyAlertDialog.DialogModle.doublebutton).setTitle("提示")
                        .setContent("您确定要修改已绑定的手机号吗？")
                        .setLeftButton("我点错了", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        }).setRightButton("修改", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                                startActivity(BindingPhoneNoActivity.class);
                            }
                        }).show();
            }
        });
        mAvatarIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CharSequence[] items = new String[]{
                        "从相册选择", "拍照", "取消"
                };
                // The item index handed to the listener is compared with the request-code
                // constants: 0 opens a gallery chooser, 1 the camera, 2 only dismisses.
                new AlertDialog.Builder(mContext).setTitle("更换头像")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case SELECT_PICTURE:
                                        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for any
                                        // image that can be opened as a stream; the pick arrives
                                        // in onActivityResult under SELECT_PICTURE.
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        intent.setType("image/*");
                                        startActivityForResult(
                                                Intent.createChooser(intent, "选择图片"),
                                                SELECT_PICTURE);
                                        break;
                                    case SELECT_CAMER:
                                        Intent captureIntent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // No output Uri is given, so the camera returns a
                                        // thumbnail in the result extras, which onActivityResult
                                        // reads under "data".
                                        startActivityForResult(captureIntent, SELECT_CAMER);
                                        break;
                                    case 2:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    protected void initData() {
        // A caller that passes the entity skips the network request; otherwise the form stays
        // empty until getPersonalInfo answers.
        mPersonalInfoEntity = (PersonalInfoEntity) getIntent().getSerializableExtra(
                "user_modify_user_entity");
        if (mPersonalInfoEntity == null) {
            mUserManager.getPersonalInfo(new DefaultUICallback<PersonalInfoEntity>() {
                @Override
                public void onReceivedResult(PersonalInfoEntity result) {
                    super.onReceivedResult(result);
                    mPersonalInfoEntity = result;
                    showPersonalInfo();
                }
            });
        } else {
            showPersonalInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera does not return RESULT_OK and is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri uri = data.getData();
                try {
                    // The gallery image is decoded down to an 80dp square converted to pixels for
                    // this screen's density. If decoding throws, the stack trace is printed and
                    // uploadAvatar still runs with whatever mAvatarBm then holds.
                    mAvatarBm = BitmapManager.decodeSampledBitmapFromUri(uri,
                            ScreenAdjustManager.getInstance(mContext).dip2px(80),
                            ScreenAdjustManager.getInstance(mContext).dip2px(80));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadAvatar(uri);
            } else if (requestCode == SELECT_CAMER) {
                Bundle bundle = data.getExtras();
                // Recycling frees the previous bitmap's pixels before the field is pointed at the
                // camera thumbnail.
                if (mAvatarBm != null) {
                    mAvatarBm.recycle();
                }
                mAvatarBm = (Bitmap) bundle.get("data");
                Uri uri;
                if (data.getData() != null) {
                    uri = data.getData();
                } else {
                    // The camera returned no Uri: store the thumbnail to get one
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(),
                            mAvatarBm, null, null);
                    // insertImage returns null when storing fails; with no Uri the upload is
                    // skipped and the avatar stays as it was.
                    if (path == null) {
                        return;
                    }
                    uri = Uri.parse(path);
                }
                uploadAvatar(uri);
            }
        }
    }

    /**
     * Posts the session ID and mAvatarBm; the uri is used only to display the new picture once the
     * upload succeeds, so the ImageView changes only on success.
     */
    private void uploadAvatar(final Uri uri) {
        List<UploadManager.PostParam> postParams = new ArrayList<UploadManager.PostParam>();
        postParams.add(new UploadManager.PostParam("loginSessionId",
                CommUtils.getAppContext().getLoginSessionId()));

        postParams.add(new UploadManager.PostParam("pic", mAvatarBm));

        // onPreUpload adds one to the requesting count and each outcome takes one away, keeping
        // the count balanced whether the upload succeeds or fails.
        UploadManager.UploadListener uploadListener = new UploadManager.UploadListener() {

            @Override
            public void onUploadSuccessed() {
                decreaseRequestingCount();
                mImageLoader.displayImage(uri.toString(), mAvatarIv);
            }

            @Override
            public void onUploadFailed() {
                decreaseRequestingCount();
            }

            @Override
            public void onPreUpload() {
                increaseRequestingCount();
            }
        };
        String apiUrl = "http://crm-api.example:7000/app/v13/set/uploadavatar";
        UploadManager.upload(uploadListener, apiUrl, postParams);
    }

    /**
     * Requires mPersonalInfoEntity to be set. Sex and ID type are stored as codes and shown as
     * descriptions; each loop keeps the last matching entry and leaves the field empty when no
     * option matches, which checkInputInfo reports on save for sex.
     */
    private void showPersonalInfo() {
        BitmapManager.loadImage(mAvatarIv, mPersonalInfoEntity.imagePath);
        mNickNameEt.setText(mPersonalInfoEntity.nickname);
        mPhoneNoEt.setText(mPersonalInfoEntity.mobilePhoneNo);
        mNameEt.setText(mPersonalInfoEntity.name);
        String sexDesc = "";
        for (int i = 0; i < mPersonalInfoEntity.sexList.size(); i++) {
            if (mPersonalInfoEntity.sexList.get(i).sexCode.equals(mPersonalInfoEntity.sexCode)) {
                sexDesc = mPersonalInfoEntity.sexList.get(i).sexDesc;
            }
        }
        mSexEt.setText(sexDesc);
        mBirthDateEt.setText(mPersonalInfoEntity.birthdate);
        String idTypeDesc = "";
        for (int i = 0; i < mPersonalInfoEntity.idTypeList.size(); i++) {
            if (mPersonalInfoEntity.idTypeList.get(i).idTypeId.equals(mPersonalInfoEntity.idTypeId)) {
                idTypeDesc = mPersonalInfoEntity.idTypeList.get(i).idTypeDesc;
            }
        }
        mIdTypeTv.setText(idTypeDesc);
        mIdEt.setText(mPersonalInfoEntity.idNo);
        mMioNoEt.setText(mPersonalInfoEntity.mioNo);
    }

    /**
     * Starts the editor with an entity so initData need not fetch; a null entity makes it fetch.
     */
    public static void launch(BaseActivity context, PersonalInfoEntity personalInfoEntity) {
        Intent intent = new Intent(context, ModifyInfoActivity.class);
        intent.putExtra("user_modify_user_entity", personalInfoEntity);
        context.startActivity(intent);
    }

    /**
     * Same, but also passes broadcastAction to BaseActivity's three-argument startActivity.
     */
    public static void launch(BaseActivity context, PersonalInfoEntity personalInfoEntity,
            String broadcastAction) {
        Intent intent = new Intent();
        intent.setClass(context, ModifyInfoActivity.class);
        intent.putExtra("user_modify_user_entity", personalInfoEntity);
        context.startActivity(ModifyInfoActivity.class, broadcastAction, intent);
    }

    @Override
    protected void onDestroy() {
        // Sent on every exit, so the main screen refreshes even when the user leaves without
        // saving; after a save it goes out a second time.
        mEventManager.sendEvent("MAIN_HOSPITAL_AND_PERSONAL_REFRESH", null);
        super.onDestroy();
    }

    /**
     * Checks the required fields in order (name, sex, birth date, ID number) and toasts only the
     * first empty one; nickname, ID type and mio number may be left empty.
     */
    private boolean checkInputInfo() {
        if (TextUtils.isEmpty(mNameEt.getText().toString())) {
            ToastUtil.showMessage("请输入姓名");
        } else if (TextUtils.isEmpty(mSexEt.getText().toString())) {
            ToastUtil.showMessage("请选择性别");
        } else if (TextUtils.isEmpty(mBirthDateEt.getText().toString())) {
            ToastUtil.showMessage("请选择出生日期");
        } else if (TextUtils.isEmpty(mIdEt.getText().toString())) {
            ToastUtil.showMessage("请输入证件号");
        } else {
            return true;
        }
        return false;
    }
}
