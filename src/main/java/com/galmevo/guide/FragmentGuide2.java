/*
 * Builds the second guide page by inflating frag_guide2, decoding a square foreground image and a
 * full-screen background, and binding both to their views. The slide-from-left animation is loaded
 * during setup, but nothing here starts it. It plays only when a caller invokes startAnims after
 * the view exists. onDetach releases both bitmap fields that this setup fills.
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

public class FragmentGuide2 extends Fragment {

	private ImageView img_guide2_dev;
	private View lin_guide2_bg;
	private Bitmap bitmap_dev;
	private Bitmap bitmap_bg;
	private Animation translateAnimation = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_guide2, container, false);
		// Requests a garbage collection before the new bitmaps are decoded; this is only a hint to
		// the VM.
		System.gc();
		initSubview(view);
		return view;
	}

	private void initSubview(View view) {
		initAnims();
		img_guide2_dev = (ImageView) view.findViewById(R.id.img_guide2_dev);
		lin_guide2_bg = view.findViewById(R.id.lin_guide2_bg);
		
		BitmapUtils.DecodeBitmapSize bitmapsize_dev = new BitmapUtils.DecodeBitmapSize();
		// The cast truncates 60% of the guide width, so a 720-pixel width yields a 432 x 432
		// target.
		bitmapsize_dev.width=(int)(MyUtils.getGuideScreenWidth()*0.6f);
		bitmapsize_dev.height=bitmapsize_dev.width;
		bitmap_dev = BitmapUtils.getInstance(getActivity()).
				decodeOptionBitmap(R.drawable.guide2_img,bitmapsize_dev);
		
		BitmapUtils.DecodeBitmapSize bitmapsize_bg = new BitmapUtils.DecodeBitmapSize();
		bitmapsize_bg.width=(int)(MyUtils.getGuideScreenWidth()*1.0f);
		// The background target matches the full guide screen in both dimensions.
		bitmapsize_bg.height=(int)(MyUtils.getGuideScreenHeight()*1.0f);
		bitmap_bg = BitmapUtils.getInstance(getActivity()).
		decodeOptionBitmap(R.drawable.guide2_bg, bitmapsize_bg);
		img_guide2_dev.setImageBitmap(bitmap_dev);
		lin_guide2_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
	}
	@Override
	 public void onDetach() {
		 super.onDetach();
		 System.out.println("--2--onDetach");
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
		if(img_guide2_dev!=null){
			img_guide2_dev.postDelayed(runnable_recycle_dev, 50);
		}
		if(lin_guide2_bg!=null){
			lin_guide2_bg.postDelayed(runnable_recycle_bg, 50);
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
	  * Dereferences img_guide2_dev and translateAnimation, which are both null until onCreateView
	  * has run initSubview.
	  */
	 public void startAnims(){
		 img_guide2_dev.startAnimation(translateAnimation);
	}
	 private void initAnims() {
		 	translateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_anim_in_from_left);
		 	// Overrides the XML duration with 1000 ms.
		 	translateAnimation.setDuration(1000);
	    }
	
	
}
