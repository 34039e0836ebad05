/*
 * Shows lock users in a grid, each with a portrait and a display name, and passes a tapped user to
 * a listener. The list given to the constructor is kept by reference and shared by the adapter and
 * the click handler, so grid positions index that same list. The no-argument constructor gives an
 * empty list and serial 0. The adapter is created on the first onStart, reattached if the view was
 * rebuilt, and otherwise refreshed, so changes the owner makes to the list appear on the next
 * start.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.HtlUserManageStat;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.List;

public class HutlonUserFragment extends Fragment implements AdapterView.OnItemClickListener {

	private List<HtlUserManageStat> mUserList = null;
	private long mSn = 0;

	private GridView mGridView = null;
	private UserInfoAdapter mAdapter  = null;
	private LayoutInflater  mInflater = null;
	
	private OnUserSelectedListener mListener = null;

	public HutlonUserFragment() {
		mUserList = new ArrayList<HtlUserManageStat>();
		mSn = 0;
	}

	public HutlonUserFragment(List<HtlUserManageStat> userList,long sn,OnUserSelectedListener listener) {
		this.mUserList = userList;
		this.mSn = sn;
		this.mListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mInflater = inflater;
		View view =  inflater.inflate(R.layout.page_user_manage_gridview, null);
		// find views
		mGridView = (GridView)view.findViewById(R.id.user_manager);
		// setup views
		mGridView.setOnItemClickListener(this);
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// create or refresh adapter
		if (mAdapter == null) {
			// The adapter is created only once; later starts reattach it to a new grid or refresh it.
			mAdapter  = new UserInfoAdapter(getActivity());
			mGridView.setAdapter(mAdapter);
		} else if (mGridView.getAdapter() != mAdapter) {
			mGridView.setAdapter(mAdapter);
		} else {
			// The grid is unchanged; only the list's current contents need redrawing.
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void setOnUserSelectedListener(OnUserSelectedListener listener) {
		this.mListener = listener;
	}

	@Override
	public	void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored without a listener. The position indexes mUserList directly because the
		// adapter was built on this same list.
		if (mListener != null) {
			HtlUserManageStat userManageStat = mUserList.get(position);
			mListener.onSelected(userManageStat);
		}
	}

	
	public interface OnUserSelectedListener {
		void onSelected(HtlUserManageStat userManageStat);
	}
	
	class UserInfoAdapter extends BaseListAdapter<HtlUserManageStat> {

		public UserInfoAdapter(Context context) {
			super(context, mUserList);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A layout is inflated and given a holder only when no recycled view is supplied; a
			// recycled view reuses its stored holder. mInflater comes from onCreateView, which
			// runs before onStart creates the adapter.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_user_manage, null);
				
				holder = new ViewHolder();
				holder.mPortrait = (ImageView) convertView.findViewById(R.id.user_manager_icon);
				holder.mName = (TextView) convertView.findViewById(R.id.user_manager_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HtlUserManageStat info = mDataSource.get(position);
			Object object = HtlHelper.getUserPortrait(HutlonUserFragment.this.getActivity(), mSn, info.pic_id);
			// The portrait lookup gives null, a Bitmap, or a value used as a drawable resource id;
			// null falls back to the first entry of HtlHelper.icons.
			if (object == null) {
				holder.mPortrait.setImageResource(HtlHelper.icons[0]);
			} else if (object instanceof Bitmap) {
				holder.mPortrait.setImageBitmap((Bitmap)object);
			} else {
				holder.mPortrait.setImageResource((Integer)object);
			}
			holder.mName.setText(HtlHelper.getUserShowName(getContext(), info));

			return convertView;
		}
		
		class ViewHolder {
			public ImageView mPortrait = null;	// 用户头像
			public TextView  mName     = null;	// 名称
		}
	}
}
