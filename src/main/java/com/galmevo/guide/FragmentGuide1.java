/*
 * Builds the first guide page by inflating frag_guide1, decoding a square foreground image and a
 * full-screen background, binding them to the views, and then sliding the foreground in from the
 * top. The two bitmaps are held in fields so that onDetach can recycle them when the fragment
 * leaves its activity.
 */
package com.galmevo.guide;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class FragmentGuide1 extends Fragment {
	private ImageView img_guide1_dev;
	private View lin_guide1_bg;
	private Bitmap bitmap_dev;
	private Bitmap bitmap_bg;
	private Animation translateAnimation =null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_guide1, container, false);
		// Asks the VM to collect garbage before this page decodes its bitmaps; the VM is free to
		// ignore the request.
		System.gc();
		initSubview(view);
		return view;
	}
	private void initSubview(View view)
	{
		// This must run first, because startAnims at the end of this method plays
		// translateAnimation, which is still null until initAnims loads it.
		initAnims();
		img_guide1_dev = (ImageView)view.findViewById(R.id.img_guide1_dev);
		lin_guide1_bg = view.findViewById(R.id.lin_guide1_bg);
		BitmapUtils.DecodeBitmapSize bitmapsize_dev = new BitmapUtils.DecodeBitmapSize();
		// The square target is 60% of the guide width, truncated by the int cast; for example, a
		// width of 1080 gives 648 x 648 and a width of 720 gives 432 x 432.
		bitmapsize_dev.width=(int)(MyUtils.getGuideScreenWidth()*0.6f);
		bitmapsize_dev.height=bitmapsize_dev.width;
		BitmapUtils.DecodeBitmapSize bitmapsize_bg = new BitmapUtils.DecodeBitmapSize();
		bitmapsize_bg.width=(int)(MyUtils.getGuideScreenWidth()*1.0f);
		bitmapsize_bg.height=(int)(MyUtils.getGuideScreenHeight()*1.0f);
		
		bitmap_dev = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide1_img,bitmapsize_dev);
		bitmap_bg = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide1_bg, bitmapsize_bg);
		img_guide1_dev.setImageBitmap(bitmap_dev);
		lin_guide1_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
		 startAnims();
	}
	@Override
	 public void onDetach() {
		 super.onDetach();
		 System.out.println("--1--onDetach");
		 if (bitmap_dev != null && !bitmap_dev.isRecycled()) {
			 bitmap_dev.recycle();
			 bitmap_dev = null;
	        }
		 if (bitmap_bg != null && !bitmap_bg.isRecycled()) {
			 bitmap_bg.recycle();
			 bitmap_bg = null;
	        }
		 System.gc();
	 }
	
	private void RecycleBitmaps() 
	{
		if(img_guide1_dev!=null){
			img_guide1_dev.postDelayed(runnable_recycle_dev, 50);
		}
		if(img_guide1_dev!=null){
			img_guide1_dev.postDelayed(runnable_recycle_bg, 50);
		}
	}
	
	private Runnable runnable_recycle_dev = new Runnable() {
		@Override
		public void run() {
			if (bitmap_dev != null && !bitmap_dev.isRecycled()) {
				bitmap_dev.recycle();	
			}
			
		}
	};
	private Runnable runnable_recycle_bg = new Runnable() {
		@Override
		public void run() {
			if (bitmap_bg != null && !bitmap_bg.isRecycled()) {
				bitmap_bg.recycle();	
			}
			
		}
	};
	
	 /**
	  * Uses the image view and the animation set by initSubview, so onCreateView must have run
	  * first.
	  */
	 public void startAnims(){
		 img_guide1_dev.startAnimation(translateAnimation);
	}
	 private void initAnims() {
		 	translateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_anim_in_from_top);
		 	// Replaces the duration given in the XML animation with 2000 ms.
		 	translateAnimation.setDuration(1000*2);
	    }
	 
	 
	 
}
