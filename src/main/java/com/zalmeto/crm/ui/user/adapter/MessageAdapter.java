/*
 * Shows messages grouped into sections keyed by a string, with a section header drawn inside the
 * first row of each section. Each row is one message. getView maps the flat list position to a
 * section and an index within it, using the section arrays and the map held by SectionListAdapter.
 */
package com.zalmeto.crm.ui.user.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.ui.user.entity.MessageListEntity;
import com.zalmeto.crm.ui.widget.SectionListAdapter;

import java.util.List;
import java.util.Map;

public class MessageAdapter extends SectionListAdapter<MessageListEntity.Message> {

	/**
	 * Image options that show the comm_default drawable while an organization logo is loading.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.comm_default)
	.build();
	
	public MessageAdapter(LayoutInflater inflater,	Map<String, List<MessageListEntity.Message>> datas) {
		super(inflater, datas);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_user_message, null);
			holder = new ViewHolder();
			holder.mMessageHeader = convertView.findViewById(R.id.message_header);
			holder.mHeaderMonth = (TextView) convertView.findViewById(R.id.header_text);
			holder.mHeaderQty = (TextView) convertView.findViewById(R.id.header_qty);
			holder.mOrgLogo = (ImageView) convertView.findViewById(R.id.orgLogo);
			holder.mReadedInd = (ImageView) convertView.findViewById(R.id.readedInd);
			holder.mMessageTitle = (TextView) convertView.findViewById(R.id.messageTitle);
			holder.mMessageContent = (TextView) convertView.findViewById(R.id.messageContent);
			holder.mOrgName = (TextView) convertView.findViewById(R.id.orgName);
			holder.mCreatedAt = (TextView) convertView.findViewById(R.id.createdAt);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The flat position is split into a section and an offset: if the first section holds 3
		// messages and the second starts at flat position 3, position 4 gives section 1 and
		// positionInSection 1.
		int sectionIndex = getSectionForPosition(position);
		String section = mSections[sectionIndex];
		int qty = mCountsOfEachSection[sectionIndex];
		List<MessageListEntity.Message> list = mDatas.get(section);
        int sectionPosition = getPositionForSection(sectionIndex);
        int positionInSection = position - sectionPosition;
        MessageListEntity.Message messageEntity = list.get(positionInSection);
		
        if (messageEntity != null) {
        	
        	BitmapManager.loadImage(holder.mOrgLogo, messageEntity.orgLogo, options);
        	
        	// Read messages hide the unread marker with INVISIBLE, which keeps its space, so the
        	// rest of the row lines up whether a message is read or not.
        	if (messageEntity.readedInd)
        		holder.mReadedInd.setVisibility(View.INVISIBLE);
        	else
        		holder.mReadedInd.setVisibility(View.VISIBLE);
        	
        	holder.mMessageTitle.setText(messageEntity.messageTitle);
        	holder.mMessageContent.setText(messageEntity.messageContent);
        	holder.mOrgName.setText(messageEntity.orgName);
        	holder.mCreatedAt.setText(messageEntity.createdAt);
        	
        	// Only the first message of a section shows the header, with the section key and its
        	// message count, e.g. "(5)"; other rows hide it, which also clears a header left on a
        	// recycled row.
        	if (positionInSection == 0) {
        		holder.mMessageHeader.setVisibility(View.VISIBLE);
        		
        		holder.mHeaderMonth.setText(section);
        		holder.mHeaderQty.setText(String.format("(%s)", qty));
        	}
        	else {
        		holder.mMessageHeader.setVisibility(View.GONE);
        	}
        }
		
		return convertView;
	}

	/**
	 * Child views found once per inflated row and kept as its tag.
	 */
	static class ViewHolder
	{
		View mMessageHeader;
		TextView mHeaderMonth;
		TextView mHeaderQty;
		ImageView mOrgLogo;
		ImageView mReadedInd;
		TextView mMessageTitle;
		TextView mMessageContent;
		TextView mOrgName;
		TextView mCreatedAt;
	}
}
