/*
 * Shows one history list. The activity builds one instance per page and passes in that page's
 * adapter, which is attached when the view is created.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galmevo.airplug.R;

public class HistoryFragment extends Fragment{
	private ListView mListView = null;
	private BaseAdapter mAdapter = null;
	
	public HistoryFragment(){
		
	}
	
	public HistoryFragment(BaseAdapter adapter){
		mAdapter = adapter;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_listview, null);
		
		mListView = (ListView) view.findViewById(R.id.lv_history);
		
		// An instance made with the no-argument constructor has no adapter, so its list stays
		// empty.
		if(mAdapter != null){
			mListView.setAdapter(mAdapter);
		}
		
		return view;
	}
}
