/*
 * Implements a spinner whose popup shows charge groups in a grid of four per row, with an optional
 * group-by-item toggle row above it. createPopupWindow inflates the popup and looks up its parts.
 * setChargeGroupList then rebuilds the grid from the list entity. Tapping a cell selects only that
 * cell, records its group code and the toggle state, puts its description in the spinner label,
 * closes the popup and notifies the listener. setSelection restores a saved code and toggle state
 * without notifying. The methods share selectedChargeGroupCode, isGroupByItem and itemTypeList.
 */
package com.zalmeto.crm.ui.query;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.query.entity.ChargeGroupMstrListEntity;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.ArrayList;
import java.util.List;

public class ItemTypeSpinner extends BaseSpinner {
    private LinearLayout mainLayout;
    private LinearLayout groupByItemLinearLayout;
    private ToggleButton groupByItemToggleButton;
    private LinearLayout itemTypeLayout;
    private ScrollView scrollView;
    private ChargeGroupMstrListEntity chargeGroupMstrList;
    private boolean isGroupByItem;
    private boolean isShowGroupByItem;
    private String selectedChargeGroupCode;
    private IItemTypeChangedListener itemTypeChangedListener;
    /**
     * Holds one TextView per group in list order, each tagged with its entity. It is used to clear
     * and restore selection and is emptied on every rebuild.
     */
    private List<TextView> itemTypeList = new ArrayList<TextView>();

    public ItemTypeSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public ItemTypeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemTypeSpinner(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void createPopupWindow() {
        createMainLayout();
        // The popup spans the full width and wraps its height. The layout fields it sets are
        // needed by setChargeGroupList and setShowGroupByItem.
        popupWindow = new PopupWindow(mainLayout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void createMainLayout() {
        mainLayout = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_query_popup_itemtype, null);

        groupByItemLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.itemtypechooser_layout_groupbyitem);
        groupByItemToggleButton = (ToggleButton) mainLayout.findViewById(R.id.itemtypechooser_tgb_groupbyitem);
        scrollView = (ScrollView) mainLayout.findViewById(R.id.itemtypechooser_scrollview);
        itemTypeLayout = (LinearLayout) mainLayout.findViewById(R.id.itemtypechooser_layout_itemtype);
    }

    private void createItemTypeView() {
        List<ChargeGroupMstrListEntity.ChargeGroupMstrEntity> groupList = chargeGroupMstrList.groupList;
        // A null or empty group list leaves the grid empty. The list entity itself must be
        // non-null.
        if (groupList == null || groupList.size() == 0) {
            return;
        }
        LinearLayout oneLineLayout = null;
        for (int i = 0; i < groupList.size(); i++) {
            // Every fourth index starts a row, made of a horizontal divider followed by a 50dp
            // row. With 6 groups, indices 0 and 4 start the two rows.
            if (i % 4 == 0) {
                ImageView horizontalLine = new ImageView(getContext());
                LinearLayout.LayoutParams hLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, UiTools.dip2px(getContext(), 1f));
                hLineLayoutParams.leftMargin = UiTools.dip2px(getContext(), 1f);
                hLineLayoutParams.rightMargin = UiTools.dip2px(getContext(), 1f);
                horizontalLine.setScaleType(ImageView.ScaleType.FIT_XY);
                horizontalLine.setImageDrawable(getResources().getDrawable(R.drawable.query_divider_horizontal));
                itemTypeLayout.addView(horizontalLine, hLineLayoutParams);

                oneLineLayout = new LinearLayout(getContext());
                oneLineLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, UiTools.dip2px(getContext(), 50f));
                layoutParams.topMargin = UiTools.dip2px(getContext(), 1f);
                itemTypeLayout.addView(oneLineLayout, layoutParams);
            }

            TextView textView = new TextView(getContext());
            // Zero width with weight 1 makes the cells in a row share its width equally.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
            oneLineLayout.addView(textView, layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.query_itemtype_selector));
            textView.setTextSize(18f);
            textView.setTextColor(getResources().getColor(R.color.color_ffffff));
            textView.setText(groupList.get(i).groupDesc);
            textView.setTag(groupList.get(i));
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (TextView itemTextView : itemTypeList) {
                        itemTextView.setSelected(false);
                    }
                    view.setSelected(true);
                    // The toggle is read only while its row is shown. Otherwise the selection
                    // always records false.
                    isGroupByItem = isShowGroupByItem ? groupByItemToggleButton.isChecked() : false;
                    selectedChargeGroupCode = ((ChargeGroupMstrListEntity.ChargeGroupMstrEntity) view.getTag()).groupCode;
                    spinnerTextView.setText(((ChargeGroupMstrListEntity.ChargeGroupMstrEntity) view.getTag()).groupDesc);
                    popupWindow.dismiss();
                    if (itemTypeChangedListener != null) {
                        itemTypeChangedListener.onItemTypeChanged();
                    }
                }
            });
            // A divider follows the cells at row positions 0 to 2 but not the fourth, so a full
            // row has three dividers.
            if (i % 4 != 3) {
                ImageView verticalLine = new ImageView(getContext());
                LinearLayout.LayoutParams vLineLayoutParams = new LinearLayout.LayoutParams(UiTools.dip2px(getContext(), 1f), LinearLayout.LayoutParams.FILL_PARENT);
                verticalLine.setScaleType(ImageView.ScaleType.FIT_XY);
                verticalLine.setImageDrawable(getResources().getDrawable(R.drawable.query_divider_vertical));
                oneLineLayout.addView(verticalLine, vLineLayoutParams);
            }

            itemTypeList.add(textView);
        }
        // Pads a partial last row so its cells line up with full rows. With 6 groups, 6 % 4 = 2,
        // so the filler gets weight 2 for the two missing cells. The spacer is 4 - 2 - 1 = 1dp
        // wide, which matches the one divider the short row lacks.
        if (groupList.size() % 4 != 0) {
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 4 - groupList.size() % 4);
            oneLineLayout.addView(textView, layoutParams);
            TextView spacerTextView = new TextView(getContext());
            LinearLayout.LayoutParams spacerLayoutParams = new LinearLayout.LayoutParams(UiTools.dip2px(getContext(), 4 - groupList.size() % 4 - 1), LinearLayout.LayoutParams.FILL_PARENT);
            oneLineLayout.addView(spacerTextView, spacerLayoutParams);
        }

        // More than 16 groups means more than four rows. The scroll area is then capped at 203dp;
        // otherwise it wraps its content.
        if (groupList.size() > 16) {
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, UiTools.dip2px(getContext(), 203.0f)));
        } else {
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * When the row is hidden, taps record false for group-by-item and setSelection ignores its
     * toggle argument.
     */
    public void setShowGroupByItem(boolean isShowGroupByItem) {
        this.isShowGroupByItem = isShowGroupByItem;
        groupByItemLinearLayout.setVisibility(isShowGroupByItem ? LinearLayout.VISIBLE : LinearLayout.GONE);
    }

    public ChargeGroupMstrListEntity getChargeGroupList() {
        return chargeGroupMstrList;
    }

    /**
     * Discards all existing cells and their selection before rebuilding. No cell is selected
     * afterwards until setSelection runs or the user taps.
     */
    public void setChargeGroupList(ChargeGroupMstrListEntity chargeGroupMstrList) {
        this.chargeGroupMstrList = chargeGroupMstrList;
        itemTypeLayout.removeAllViews();
        itemTypeList.clear();
        createItemTypeView();
    }

    /**
     * The code is stored even if no cell matches it. A null or empty code selects the cells whose
     * group code is null or empty. Every matching cell is selected and the label shows the last
     * match. The listener is not called. While the toggle row is hidden, isGroupByItem keeps its
     * previous value.
     */
    public void setSelection(boolean isGroupByItem, String selectedChargeGroupCode) {
        this.selectedChargeGroupCode = selectedChargeGroupCode;
        if (isShowGroupByItem) {
            this.groupByItemToggleButton.setChecked(isGroupByItem);
            this.isGroupByItem = isGroupByItem;
        }
        for (TextView textView : itemTypeList) {
            textView.setSelected(false);
            String itemGroupCode = ((ChargeGroupMstrListEntity.ChargeGroupMstrEntity) textView.getTag()).groupCode;
            if (selectedChargeGroupCode == null || "".equals(selectedChargeGroupCode)) {
                if (itemGroupCode == null || "".equals(itemGroupCode)) {
                    textView.setSelected(true);
                    spinnerTextView.setText(((ChargeGroupMstrListEntity.ChargeGroupMstrEntity) textView.getTag()).groupDesc);
                }
            } else {
                if (selectedChargeGroupCode.equals(itemGroupCode)) {
                    textView.setSelected(true);
                    spinnerTextView.setText(((ChargeGroupMstrListEntity.ChargeGroupMstrEntity) textView.getTag()).groupDesc);
                }
            }
        }

    }

    public boolean isGroupByItem() {
        return isGroupByItem;
    }

    public String getSelectedChargeGroupCode() {
        return selectedChargeGroupCode;
    }

    public void setItemTypeChangedListener(IItemTypeChangedListener itemTypeChangedListener) {
        this.itemTypeChangedListener = itemTypeChangedListener;
    }

    /**
     * Fired only after a user taps a cell, never by setSelection or setChargeGroupList.
     */
    public static interface IItemTypeChangedListener {
        public void onItemTypeChanged();
    }

}
