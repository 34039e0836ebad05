/*
 * Draws each family-member row: a head icon chosen by roleId, the name with a styled suffix for
 * the current user, and a last-use time formatted by language. Inflated rows are reused through a
 * ViewHolder that also stores the row position, so click listeners made once per view report the
 * row the view now shows. Edit and delete clicks first call the cancel listener to close the
 * swipe, then pass the position to OnSwipeClickListener; the more button calls only onSwipe. Both
 * listeners are set after construction and may be null.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageCommunityMemberExport;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.List;
import java.util.Locale;

public class FamilyMemberListAdapter extends ArrayAdapter<LinkageCommunityMemberExport>
{
	private CancelSwipeListener mCancelListener;
	private Context mContext;
	/**
	 * Head icon resources indexed by roleId; index 0 is the fallback for roles beyond the array.
	 */
	private int[] mIconResIds;
	
	private OnSwipeClickListener mSwipeListener;
	
	/**
	 * Only its id is used, to find the current user's row.
	 */
	private LinkageCommunityMemberExport mMyInfo;
	
	public FamilyMemberListAdapter(Context context, List<LinkageCommunityMemberExport> objects, LinkageCommunityMemberExport myInfo)
	{
		// The given list becomes the adapter's data, so getItem(position) reads straight from it.
		super(context, R.layout.layout_linkage_family_member_list_item, objects);
		mContext = context;
		mIconResIds = LinkageCommunityUtils.getAllHeadResId();
		mMyInfo = myInfo;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder item;
		// 使用ViewHolder优化一下该条目
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_linkage_family_member_list_item, parent, false);
			item = new ViewHolder();
			// The anonymous listeners read holder.mPosition when clicked, not the position from
			// inflate time, so they stay correct after the view is reused.
			final ViewHolder holder = item;
			
			item.mIvIcon = (CircleImageView) convertView.findViewById(R.id.iv_family_member_list_item_icon);
			item.mTvName = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_name);
			item.mTvDate = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_date);
			item.mTvEdit = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_edit);
			item.mTvDel = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_del);
			item.mDivider = convertView.findViewById(R.id.view_linkage_family_member_bottom_divider);
			item.mIvMore = (LinearLayout) convertView.findViewById(R.id.ll_family_member_list_item_more);
			
			item.mTvEdit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Closing the swipe before forwarding keeps the revealed actions from staying
					// open while a dialog or page is shown.
					if (mCancelListener != null)
					{
						mCancelListener.onCancel();
					}
					if (mSwipeListener != null)
					{
						mSwipeListener.onEdit(holder.mPosition);
					}
				}
			}); 
			
			item.mTvDel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mCancelListener != null)
					{
						mCancelListener.onCancel();
					}
					if (mSwipeListener != null)
					{
						mSwipeListener.onDelete(holder.mPosition);
					}
				}
			});
			
			item.mIvMore.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mSwipeListener != null)
					{
						mSwipeListener.onSwipe(holder.mPosition);
					}
				}
			});
			
			// 尺寸设置
			ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
			// Inflating with the parent and attachToRoot false gives the view the list's
			// LayoutParams, so this cast and resize work; row height is 368 design units.
			AbsListView.LayoutParams cvParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
			cvParams.height = sizeUtils.getDesiredHeight(368);
			convertView.setLayoutParams(cvParams);
			
			RelativeLayout.LayoutParams icParams = (RelativeLayout.LayoutParams) item.mIvIcon.getLayoutParams();
			// The icon is square: both sides use the height scale of 260 units.
			icParams.width = sizeUtils.getDesiredHeight(260);
			icParams.height = sizeUtils.getDesiredHeight(260);
			item.mIvIcon.setLayoutParams(icParams);
			item.mIvIcon.setBorderColor(mContext.getResources().getColor(R.color.linkage_black_transparent_10));
			item.mIvIcon.setBorderWidth(ScreenUtil.dp2px(mContext, 1.0f));
			
			item.mTvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			
			LinearLayout.LayoutParams dateParams = (LinearLayout.LayoutParams) item.mTvDate.getLayoutParams();
			dateParams.topMargin = sizeUtils.getDesiredHeight(32);
			item.mTvDate.setLayoutParams(dateParams);
			item.mTvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
			
			
			LinearLayout.LayoutParams etParams = (LinearLayout.LayoutParams) item.mTvEdit.getLayoutParams();
			etParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			// Each action button is 300 width units, the same unit the activity multiplies when it
			// sets slide widths.
			etParams.width = sizeUtils.getDesiredWidth(300);
			item.mTvEdit.setLayoutParams(etParams);
			item.mTvEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			
			LinearLayout.LayoutParams delParams = (LinearLayout.LayoutParams) item.mTvDel.getLayoutParams();
			delParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			delParams.width = sizeUtils.getDesiredWidth(300);
			item.mTvDel.setLayoutParams(delParams);
			item.mTvDel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			
			RelativeLayout.LayoutParams divParams = (RelativeLayout.LayoutParams) item.mDivider.getLayoutParams();
			// The divider is 2 raw pixels and is not scaled like the other sizes.
			divParams.height = 2;
			item.mDivider.setLayoutParams(divParams);
			
			convertView.setTag(item);
		}
		else
		{
			item = (ViewHolder) convertView.getTag();
		}
		// 复用的条目需要更新当前位置
		item.mPosition = position;
		
		LinkageCommunityMemberExport info = getItem(position);
		// Any roleId at or past the end of the array falls back to the default icon at index 0.
		if (info.roleId < mIconResIds.length)
		{
			item.mIvIcon.setImageResource(mIconResIds[info.roleId]);
		}
		else
		{
			// 设置为默认的头像
			item.mIvIcon.setImageResource(mIconResIds[0]);
		}
		
		// Matched by id, so only the current user's row gets the suffixed name.
		if (mMyInfo.id == info.id)
		{
			item.mTvName.setText(getMyDesc(mContext, info.desc));
		}
		else
		{
			item.mTvName.setText(info.desc);
		}
		String format = mContext.getString(R.string.linkage_family_mem_last_login_time);
		String time;
		// Chinese uses a date-first numeric pattern; every other language uses a time-first
		// pattern with the short month name.
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH))
		{
			time = TimeUtils.getDateBySec(info.lastUserTime, "yyyy-MM-dd HH:mm");
		}
		else
		{
			time = TimeUtils.getDateBySec(info.lastUserTime, "HH:mm, MMM dd, yyyy");
		}
		// A fixed locale makes the formatting of the text the same on every device language.
		item.mTvDate.setText(String.format(Locale.US, format, time));
		
		return convertView;
	}
	
	private class ViewHolder
	{
		CircleImageView mIvIcon;
		TextView mTvName;
		TextView mTvDate;
		LinearLayout mIvMore;
		TextView mTvEdit;
		TextView mTvDel;
		View mDivider;
		int mPosition;
	}
	
	public void setCancelSwipeListener(CancelSwipeListener swipeCancelListener)
	{
		mCancelListener = swipeCancelListener;
	}
	
	public static interface CancelSwipeListener
	{
		public void onCancel();
	}
	
	public void setOnSwipeClickListener(OnSwipeClickListener onSwipeClickListener)
	{
		mSwipeListener = onSwipeClickListener;
	}
	
	public static interface OnSwipeClickListener
	{
		public void onSwipe(int position);
		public void onEdit(int position);
		public void onDelete(int position);
	}
	
	/**
	 * Appends the localized "me" tag and styles only the tag, in gray at 0.7 size. Example: "Mom"
	 * plus a four-character tag gives spans over characters 3 to 7, with "Mom" left plain.
	 */
	public static SpannableStringBuilder getMyDesc(Context context, String orgDesc)
	{
		String myTag = context.getString(R.string.linkage_family_mem_me);
		String finalDesc = orgDesc + myTag;
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(finalDesc);
		ForegroundColorSpan graySpan = new ForegroundColorSpan(
				context.getResources().getColor(R.color.linkage_black_transparent_40));
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
		ssBuilder.setSpan(graySpan, orgDesc.length(), finalDesc.length(), 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		ssBuilder.setSpan(sizeSpan, orgDesc.length(), finalDesc.length(), 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		return ssBuilder;
	}
}
