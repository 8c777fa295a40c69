/*
 * Binds Packages.Package items to rows of the listitem_soldpackagebrowser layout, using mInflater
 * and mList inherited from ListAdapter. getView reuses or inflates a row, then setData rewrites
 * every field on each call, so a recycled row never keeps text or visibility left over from the
 * item it showed before.
 */
package com.zalmeto.crm.ui.soldpackage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.ui.soldpackage.entity.Packages;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.tools.UiTools;

public class PackageAdapter extends ListAdapter<Packages.Package> {
	private Context mContext;
	
	public PackageAdapter(Context context) {
		super();
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        //复用已有的view,避免重复解析布局
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_soldpackagebrowser,null, false);
		}
		setData(convertView, mList.get(position));
		return convertView;
	}

	private void setData(View view, Packages.Package item) {
		UiTools.setText(view, R.id.soldpackage_packagedesc, item.packageName);
		// An empty salePrice marks a free package: the free badge shows, the price view hides, and
		// both price and discount text are cleared so a recycled row shows no stale values.
		if (StringUtils.isEmpty(item.salePrice)) {
			view.findViewById(R.id.soldpackage_free).setVisibility(View.VISIBLE);
			view.findViewById(R.id.soldpackage_salePrice).setVisibility(View.GONE);
			UiTools.setText(view, R.id.soldpackage_salePrice, null);
			UiTools.setText(view, R.id.soldpackage_discountDesc, null);
		}else{
			view.findViewById(R.id.soldpackage_free).setVisibility(View.GONE);
			view.findViewById(R.id.soldpackage_salePrice).setVisibility(View.VISIBLE);
			UiTools.setText(view, R.id.soldpackage_salePrice, String.format("￥%s",item.salePrice));
			UiTools.setText(view, R.id.soldpackage_discountDesc, item.discount);
		}
        //套餐的过期时间
		UiTools.setText(view, R.id.soldpackage_saleEndAt, mContext.getResources().getString(R.string.main_package_to) + item.saleEndAt);
		// Sold-count text: only saledQty gives the label plus the count; only limitQty gives "限购
		// " plus the limit; both give, for example, label "  12/50"; neither gives an empty
		// string.
		String saledQty = mContext.getResources().getString(R.string.main_package_saledqty) + "  " + item.saledQty;
		if (!StringUtils.isEmpty(item.limitQty) && StringUtils.isEmpty(item.saledQty)) {
			saledQty = "限购  " + item.limitQty;
		}
		if (!StringUtils.isEmpty(item.limitQty) && !StringUtils.isEmpty(item.saledQty)) {
			saledQty += "/" + item.limitQty;
		}
		if (StringUtils.isEmpty(item.limitQty) && StringUtils.isEmpty(item.saledQty)) {
			saledQty = "";
		}
		
		// The 人 suffix is added only to non-empty text, so an item with neither count shows a
		// blank field rather than a lone suffix.
		if(TextUtils.isEmpty(saledQty)){
			UiTools.setText(view, R.id.soldpackage_leftQty, saledQty);
		}else{
			UiTools.setText(view, R.id.soldpackage_leftQty, saledQty + "人");
		}
		
		UiTools.setText(view, R.id.soldpackage_orgDesc, item.orgName);
		BitmapManager.loadImage((ImageView)view.findViewById(R.id.soldpackage_imagePath), item.imagePath);
		view.findViewById(R.id.soldpackage_recommendInd).setVisibility(item.recommendInd?View.VISIBLE:View.GONE);
	}
}
