/*
 * Fills rows of a charge list in which each entry is either a group header or a single charge
 * item. One inflated layout holds both rows, and getView shows row1 for headers or row2 for items,
 * hiding the other. Because ListView reuses converted views, each branch resets the visibility and
 * colors it depends on, so a recycled view never shows the other kind's state. Views are found
 * once per inflated row and cached in a ViewHolder kept as the view's tag.
 */
package com.zalmeto.crm.ui.query.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.ui.query.entity.ChargeListEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;

public class ChargeListAdapter extends ListAdapter<ChargeListEntity.ChargeEntity> {

    /**
     * Used only to load the fallback text color when an item's class color cannot be parsed.
     */
    private Context context;

    public ChargeListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout parameters in the XML are not
            // applied; the list supplies its own.
            convertView = mInflater.inflate(R.layout.listitem_query_charge, null);

            viewHolder = new ViewHolder();
            viewHolder.row1Layout = (LinearLayout) convertView.findViewById(R.id.query_charge_layout_row1);
            viewHolder.groupDescTextView = (TextView) convertView.findViewById(R.id.query_charge_txt_groupdesc);
            viewHolder.groupAmountTextView = (TextView) convertView.findViewById(R.id.query_charge_txt_groupamount);
            viewHolder.row2Layout = (LinearLayout) convertView.findViewById(R.id.query_charge_layout_row2);
            viewHolder.itemNameTextView = (TextView) convertView.findViewById(R.id.query_charge_txt_itemname);
            viewHolder.txnDateTimeTextView = (TextView) convertView.findViewById(R.id.query_charge_txt_txndatetime);
            viewHolder.specTextView = (TextView) convertView.findViewById(R.id.query_charge_txt_spec);
            viewHolder.uomPriceTextView = (TextView) convertView.findViewById(R.id.query_charge_txt_uomprice);
            viewHolder.claimClassTextView = (TextView) convertView.findViewById(R.id.query_charge_txt_claimclass);
            viewHolder.amountTextView = (TextView) convertView.findViewById(R.id.query_charge_txt_amount);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ChargeListEntity.ChargeEntity chargeEntity = mList.get(position);
        // The holder keeps the entity currently bound, so code holding the row view can reach its
        // data; it is overwritten on every rebind.
        viewHolder.chargeEntity = chargeEntity;
        if (chargeEntity.isGroup) {
            viewHolder.row1Layout.setVisibility(View.VISIBLE);
            viewHolder.row2Layout.setVisibility(View.GONE);

            viewHolder.groupDescTextView.setText(chargeEntity.groupDesc);
            viewHolder.groupAmountTextView.setText("¥" + StringUtils.formatAmount(chargeEntity.groupAmount));
        } else {
            viewHolder.row1Layout.setVisibility(View.GONE);
            viewHolder.row2Layout.setVisibility(View.VISIBLE);

            viewHolder.itemNameTextView.setText(chargeEntity.chargeItemDesc);
            viewHolder.txnDateTimeTextView.setText((chargeEntity.paidDatetime));
            viewHolder.specTextView.setText(chargeEntity.spec);
            // The spec text is set first and then hidden when null or empty, so items without a
            // spec take no space.
            if (chargeEntity.spec == null || "".equals(chargeEntity.spec)) {
                viewHolder.specTextView.setVisibility(View.GONE);
            } else {
                viewHolder.specTextView.setVisibility(View.VISIBLE);
            }
            // Builds unit price, unit, quantity and unit as one string; the price is concatenated
            // raw while the quantity goes through formatQty and amounts through formatAmount.
            viewHolder.uomPriceTextView.setText(chargeEntity.unitPrice + "元/" + chargeEntity.uomDesc + " * " + StringUtils.formatQty(chargeEntity.qty) + chargeEntity.uomDesc);
            viewHolder.claimClassTextView.setText(chargeEntity.mioClassDesc);
            // Any failure to parse the color, such as a missing or malformed string, falls back to
            // the grey resource color, so recycled rows never keep an earlier item's color.
            try {
                viewHolder.claimClassTextView.setTextColor(Color.parseColor(chargeEntity.mioClassColor));
            } catch (Exception e) {
                viewHolder.claimClassTextView.setTextColor(context.getResources().getColor(R.color.color_636363));
            }
            viewHolder.amountTextView.setText("¥ " + StringUtils.formatAmount(chargeEntity.amount));
        }

        return convertView;
    }

    /**
     * Non-static inner class: each holder keeps a reference to its adapter.
     */
    class ViewHolder {
        public ChargeListEntity.ChargeEntity chargeEntity;
        public LinearLayout row1Layout;
        public TextView groupDescTextView;
        public TextView groupAmountTextView;
        public LinearLayout row2Layout;
        public TextView itemNameTextView;
        public TextView txnDateTimeTextView;
        public TextView specTextView;
        public TextView uomPriceTextView;
        public TextView claimClassTextView;
        public TextView amountTextView;
    }
}
