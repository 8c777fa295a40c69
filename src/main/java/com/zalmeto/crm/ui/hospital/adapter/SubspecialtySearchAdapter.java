/*
 * Shows search results grouped into named sections, with data given as a map from section name to
 * item list and indexed by SectionListAdapter. getView turns a flat list position into a section
 * index and an offset inside that section, then binds that item. A section header is shown only on
 * the first row of each section. Items of type sspm show a subspecialty name and an organisation,
 * and all other types show a care-provider name, an organisation and a subspecialty.
 */
package com.zalmeto.crm.ui.hospital.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.hospital.entity.CRMSearchSubCpEntity;
import com.zalmeto.crm.ui.widget.SectionListAdapter;

import java.util.List;
import java.util.Map;

/**
 * 专科、服务项目、医生搜索Adapter
 */
public class SubspecialtySearchAdapter extends SectionListAdapter<CRMSearchSubCpEntity.SearchSubCp_ResultList>{
  
	 public SubspecialtySearchAdapter(LayoutInflater inflater,Map<String, List<CRMSearchSubCpEntity.SearchSubCp_ResultList>> datas) {
		  super(inflater, datas);
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		  ViewHolder holder;
		  if (convertView == null) { 
			  // Inflated with a null parent, so the layout root's params are not applied relative
			  // to the list.
			  convertView = mInflater.inflate(R.layout.listitem_hospitalsubspecialty_searchitem, null);
			  holder = new ViewHolder();
			  holder.mHeaderTv = (TextView) convertView.findViewById(R.id.header_text); 
			  holder.mSubDescOrName = (TextView)convertView.findViewById(R.id.searchitem_subdescorname);
			  holder.mOrgDesc = (TextView)convertView.findViewById(R.id.searchitem_orgdesc);
			  holder.mSubDesc = (TextView)convertView.findViewById(R.id.searchitem_subdesc);
			  
			  holder.mHeaderParent = convertView.findViewById(R.id.searchitem_header_parent);
			  
			  convertView.setTag(holder);
		  }else {
			  holder = (ViewHolder) convertView.getTag();
		  }
		 
		   // The offset is the position minus the section's first flat position. For example, if
		   // section 0 holds 3 items, position 4 falls in section 1, which starts at 3, giving
		   // offset 1.
		   int sectionIndex = getSectionForPosition(position);
		   String section = mSections[sectionIndex];
		   List<CRMSearchSubCpEntity.SearchSubCp_ResultList> list = mDatas.get(section);
		   int sectionPosition = getPositionForSection(sectionIndex);
		   int positionInSection = position - sectionPosition;
		   CRMSearchSubCpEntity.SearchSubCp_ResultList currentItem = list.get(positionInSection);
		   // mData is stored even when the item is null, so the holder always reflects the current
		   // position.
		   holder.mData = currentItem;
		   // For a null item no view is rebound, so a recycled row keeps the text from its
		   // previous item.
		   if(currentItem != null){
			   // type must be non-null, because equals is called on it. Only the exact string sspm
			   // takes this branch.
			   if(currentItem.type.equals("sspm")){//专科or服务项目
				   holder.mSubDescOrName.setText(currentItem.subspecialName);
				   holder.mOrgDesc.setText(currentItem.orgName);
				   // GONE removes the third line's space for subspecialty and service-item
				   // results.
				   holder.mSubDesc.setVisibility(View.GONE);
			   }else{//医生
				   holder.mSubDescOrName.setText(currentItem.careproviderName);
				   holder.mOrgDesc.setText(currentItem.orgName);
				   holder.mSubDesc.setText(currentItem.subspecialName);
				   holder.mSubDesc.setVisibility(View.VISIBLE);
			   }
			  
			   // Both branches set visibility because rows are recycled. A row reused from a
			   // section start would otherwise keep showing its header.
			   if(positionInSection == 0){
				   holder.mHeaderParent.setVisibility(View.VISIBLE);
				   holder.mHeaderTv.setText(section);
			   }else{
				   holder.mHeaderParent.setVisibility(View.GONE);
			   }
			    
		   }
		   return convertView;
	  }
	  
	public class ViewHolder{
		public TextView mSubDescOrName;
		public TextView mOrgDesc;
		public TextView mSubDesc;
		
		public View mHeaderParent;
		public TextView mHeaderTv;
		public CRMSearchSubCpEntity.SearchSubCp_ResultList mData;
	}

 
}
