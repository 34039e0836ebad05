/*
 * Fragment that shows an animated notice. onCreateView inflates the layout and keeps its
 * GifMovieView. Each onResume posts the setting of the animation resource, so it runs after the
 * current message on the view's queue.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.view.GifMovieView;
import com.galmevo.airplug.R;

public class NotifyDevFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notify_dev, container, false);
		gifView = (GifMovieView) view.findViewById(R.id.gif_view_notify_dev);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		gifView.post(new Runnable() {
			
			@Override
			public void run() {
				gifView.setMovieResource(R.drawable.air_plug_match_notify_dev);
			}
		});
	}
	
	/**
	 * Set in onCreateView; onResume relies on it being non-null.
	 */
	private GifMovieView gifView;
}
