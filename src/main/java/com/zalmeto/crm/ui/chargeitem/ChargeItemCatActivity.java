/*
 * Lists charge item categories fetched from the server and sends the user on to
 * ChargeItemActivity. It passes either the tapped category's code or a typed search keyword. An
 * icon code list built from an enum goes to the adapter when the adapter is created. The server's
 * category list is set into the adapter when it arrives, and only then is the adapter attached to
 * the ListView.
 */
package com.zalmeto.crm.ui.chargeitem;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.config.AppConfig;
import com.zalmeto.crm.ui.chargeitem.adapter.ChargeItemCatAdapter;
import com.zalmeto.crm.ui.chargeitem.entity.ChargeItemCatEntity;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.ArrayList;

/**
 * 诊金查询独立类别列表
 * 
 */
@ContentView(R.layout.layout_chargeitem_cat)
public class ChargeItemCatActivity extends BaseActivity {

    @Inject
    private ChargeItemCatAdapter mChargeItemCatAdapter;

    @InjectView(R.id.search_titlebar_left_btn)
    private ImageButton mBackB;

    @InjectView(R.id.search_titlebar_search_et)
    private EditText mSearchEt;

    @InjectView(R.id.search_titlebar_search_btn)
    private Button mSearchB;

    @InjectView(R.id.chargeitem_cat_lv)
    private ListView mContentLv;

    /**
     * Names of every kChargeItemIconCodeId constant in declaration order, filled once in initView
     * and handed to the adapter.
     */
    public ArrayList<String> chargeItemIconCodeIdList = new ArrayList<String>();

    @Inject
    private ChargeItemManager mChargeItemManager;

    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mChargeItemManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        // values() returns the constants in declaration order, so the list follows the enum;
        // name() already yields a String, which is trimmed before it is stored.
        AppConfig.kChargeItemIconCodeId[] iconcodes = AppConfig.kChargeItemIconCodeId.values();
        for (AppConfig.kChargeItemIconCodeId id : iconcodes) {
            chargeItemIconCodeIdList.add(id.name().toString().trim());
        }
        mChargeItemCatAdapter = new ChargeItemCatAdapter(this, chargeItemIconCodeIdList);
        mBackB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiTools.hideSoftKeyBoard(mContext);
                finish();
            }
        });
        mSearchB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                UiTools.hideSoftKeyBoard(mContext);
                String name = mSearchEt.getText().toString();
                // An empty keyword opens nothing; only a non-empty one starts ChargeItemActivity
                // with the keyWord extra and no category code.
                if (!TextUtils.isEmpty(name)) {
                    Intent intent = new Intent();
                    intent.putExtra("keyWord", name);
                    intent.setClass(mContext, ChargeItemActivity.class);
                    startActivity(intent);
                }
                // The box is cleared whether or not a search was started.
                mSearchEt.setText("");
            }
        });
        mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the adapter storing a ViewHolder as each row's tag; its catCode
                // becomes the extra that ChargeItemActivity reads as its category code.
                ChargeItemCatAdapter.ViewHolder holder = (ChargeItemCatAdapter.ViewHolder) view.getTag();
                Intent intent = new Intent();
                intent.putExtra("chargeItemCatCode", holder.catCode);
                intent.setClass(mContext, ChargeItemActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        mChargeItemManager.getChargeItemCatList(new DefaultUICallback<ChargeItemCatEntity>() {
            @Override
            public void onReceivedResult(ChargeItemCatEntity result) {
                super.onReceivedResult(result);
                // Attaching the adapter only here keeps the list empty until the category list
                // arrives.
                mChargeItemCatAdapter.setmList(result.chargeItemCatList);
                mContentLv.setAdapter(mChargeItemCatAdapter);
            }
        });
    }
}
