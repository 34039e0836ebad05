/*
 * Builds the third guide page. It inflates frag_guide3 and decodes three bitmaps: two square
 * images sized from 60% of the guide width and one background at full screen size. Only
 * img_guide3_4in is animated; it fades in through push_alpha_in when a caller invokes startAnims
 * after onCreateView. onDetach recycles all three bitmap fields filled during setup.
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

public class FragmentGuide3 extends Fragment {
	
	private ImageView img_guide3_dev;
	private ImageView img_guide3_4in;
	private View lin_guide3_bg;
	private Bitmap bitmap_dev;
	private Bitmap bitmap_4in;
	private Bitmap bitmap_bg;
	private Animation alphaAnimation = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_guide3, container, false);
		// Requests garbage collection ahead of decoding three bitmaps; the VM may skip it.
		System.gc();
		initSubview(view);
		return view;
	}
	private void initSubview(View view)
	{
		// Loads alphaAnimation here so that it is ready before any later call to startAnims.
		initAnims();
		img_guide3_4in = (ImageView)view.findViewById(R.id.img_guide3_4in);
		img_guide3_dev = (ImageView)view.findViewById(R.id.img_guide3_dev);
		lin_guide3_bg = view.findViewById(R.id.lin_guide3_bg);
		BitmapUtils.DecodeBitmapSize bitmapsize_dev = new BitmapUtils.DecodeBitmapSize();
		// Truncated 60% of the guide width, used for both sides; for example, 1080 gives 648 x
		// 648.
		bitmapsize_dev.width=(int)(MyUtils.getGuideScreenWidth()*0.6f);
		bitmapsize_dev.height=bitmapsize_dev.width;
		
		bitmap_dev = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide3_img_bg,bitmapsize_dev);
		img_guide3_dev.setImageBitmap(bitmap_dev);
		
		// Reuses bitmapsize_dev, so this image is decoded to the same square target as bitmap_dev,
		// for example 648 x 648 on a 1080-wide guide screen.
		bitmap_4in = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide3_img_4in,bitmapsize_dev);
		
		BitmapUtils.DecodeBitmapSize bitmapsize_bg = new BitmapUtils.DecodeBitmapSize();
		bitmapsize_bg.width=(int)(MyUtils.getGuideScreenWidth()*1.0f);
		bitmapsize_bg.height=(int)(MyUtils.getGuideScreenHeight()*1.0f);
		bitmap_bg = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide3_bg, bitmapsize_bg);
		// Bound only after the background decode, whereas bitmap_dev was set on its view right
		// after decoding.
		img_guide3_4in.setImageBitmap(bitmap_4in);
		lin_guide3_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
	}
	@Override
	 public void onDetach() {
		 super.onDetach();
		 System.out.println("--3--onDetach");
		 if (bitmap_dev != null && !bitmap_dev.isRecycled()) {
			 bitmap_dev.recycle();
			 bitmap_dev = null;
	        }
		 if (bitmap_bg != null && !bitmap_bg.isRecycled()) {
			 bitmap_bg.recycle();
			 bitmap_bg = null;
	        }
		 if (bitmap_4in != null && !bitmap_4in.isRecycled()) {
			 bitmap_4in.recycle();
			 bitmap_4in = null;
	        }
		 System.gc();
	 }
	
	private void RecycleBitmaps() 
	{
		if(img_guide3_dev!=null){
			img_guide3_dev.postDelayed(runnable_recycle_dev, 50);
		}
		if(lin_guide3_bg!=null){
			lin_guide3_bg.postDelayed(runnable_recycle_bg, 50);
		}
		if(img_guide3_4in!=null){
			img_guide3_4in.postDelayed(runnable_recycle_4in, 50);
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
	
	private Runnable runnable_recycle_4in = new Runnable() {
		@Override
		public void run() {
			if (bitmap_4in != null && !bitmap_4in.isRecycled()) {
				bitmap_4in.recycle();	
			}
			
		}
	};
	
	 /**
	  * Requires initSubview to have run, because it uses img_guide3_4in and alphaAnimation, which
	  * are both null before then.
	  */
	 public void startAnims(){
		 img_guide3_4in.startAnimation(alphaAnimation);
	}
	 private void initAnims() {
		 alphaAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_alpha_in);
		 // The fade runs 2000 ms regardless of the duration in the XML resource.
		 alphaAnimation.setDuration(1000*2);
	    }

	
	
}
