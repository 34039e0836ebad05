/*
 * Builds the last guide page, which decodes two square images and a full-screen background and
 * wires an enter button. The first tap on the button stores that the guide should no longer be
 * shown, then opens the next screen and finishes the hosting activity. Phone users are routed by a
 * shared-preferences flag and the stored current user to switch-account, login or registration
 * screens; other users go to the list page. startAnims fades in the button and one image at
 * different speeds. onDetach recycles the three bitmaps.
 */
package com.galmevo.guide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.PhoneInputNumActivity;
import com.galmevo.airplug.PhoneLoginActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SwitchAccountActivity;

public class FragmentGuide4 extends Fragment {
		
		private ImageView img_guide4_9in;
		private ImageView img_guide4_phone;
		private View lin_guide4_bg;
		private Button btn_enter;
		private Bitmap bitmap_phone;
		private Bitmap bitmap_9in;
		private Bitmap bitmap_bg;
		private boolean clickable = true;
		private Animation alphaAnimation = null;
		private Animation alphaAnimation_9in = null;
		
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState)
		{
			View view = inflater.inflate(R.layout.frag_guide4, container, false);
			// Requests a garbage collection before decoding; the VM treats it only as a hint.
			System.gc();
			initSubview(view);
			return view;
		}
		private void initSubview(View view)
		{
			initAnims();
			btn_enter = (Button)view.findViewById(R.id.btn_guide4_enter);
			img_guide4_9in = (ImageView)view.findViewById(R.id.img_guide4_9in);
			img_guide4_phone = (ImageView)view.findViewById(R.id.img_guide4_phone);
			lin_guide4_bg = view.findViewById(R.id.lin_guide4_bg);
			
			BitmapUtils.DecodeBitmapSize bitmapsize_dev = new BitmapUtils.DecodeBitmapSize();
			// Unlike the other guide pages, this square uses the full guide width, so a 1080-pixel
			// width gives 1080 x 1080 for both bitmap_9in and bitmap_phone.
			bitmapsize_dev.width=(int)(MyUtils.getGuideScreenWidth()*1.0f);
			bitmapsize_dev.height=bitmapsize_dev.width;
			
			
			bitmap_9in = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide4_9in,bitmapsize_dev);
			img_guide4_9in.setImageBitmap(bitmap_9in);
			bitmap_phone = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide4_img,bitmapsize_dev);
			
			BitmapUtils.DecodeBitmapSize bitmapsize_bg = new BitmapUtils.DecodeBitmapSize();
			bitmapsize_bg.width=(int)(MyUtils.getGuideScreenWidth()*1.0f);
			bitmapsize_bg.height=(int)(MyUtils.getGuideScreenHeight()*1.0f);
			bitmap_bg = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide4_bg, bitmapsize_bg);
			img_guide4_phone.setImageBitmap(bitmap_phone);
			lin_guide4_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
			
			// Called after btn_enter is looked up, because the listener is attached to that field.
			addStartClick();
		}
		@Override
		 public void onDetach() {
			 super.onDetach();
			 System.out.println("-----4---onDetach");
			 if (bitmap_9in != null && !bitmap_9in.isRecycled()) {
				 bitmap_9in.recycle();
				 bitmap_9in = null;
		        }
			 if (bitmap_phone != null && !bitmap_phone.isRecycled()) {
				 bitmap_phone.recycle();
				 bitmap_phone = null;
		        }
			 if (bitmap_bg != null && !bitmap_bg.isRecycled()) {
				 bitmap_bg.recycle();
				 bitmap_bg = null;
		        }
			 System.gc();
		 }
		
		private void RecycleBitmaps() 
		{
			if(img_guide4_phone!=null){
				img_guide4_phone.postDelayed(runnable_recycle_phone, 50);
			}
			if(img_guide4_9in!=null){
				img_guide4_9in.postDelayed(runnable_recycle_9in, 50);
			}
			if(lin_guide4_bg!=null){
				lin_guide4_bg.postDelayed(runnable_recycle_bg, 50);
			}
		}
		
		private Runnable runnable_recycle_9in = new Runnable() {
			@Override
			public void run() {
				if (bitmap_9in != null && !bitmap_9in.isRecycled()) {
					bitmap_9in.recycle();	
				}
				
			}
		};
		
		private Runnable runnable_recycle_phone = new Runnable() {
			@Override
			public void run() {
				if (bitmap_phone != null && !bitmap_phone.isRecycled()) {
					bitmap_phone.recycle();	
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
		
		private void addStartClick()
		{
			btn_enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the first tap acts; the flag is cleared right after, so further taps
					// neither save the setting again nor start a second activity.
					if(clickable)
					{
						// Persists that the guide is done before navigating, so the setting is
						// saved even though the hosting activity is finished afterwards.
						Config.getInstance(getActivity()).setShowGuide(false);
						gotoLocalListPage();
					}
					clickable = false;
				}
			});
		}
		
		protected void gotoLocalListPage() 
		{
			// Phone users go through the login flow with the current user from the SQLite helper,
			// which may be null; all other users go straight to the list page with arguments 0 and
			// false.
			if(Config.getInstance(getActivity()).getAirPlugIsPhoneUser())
			{
				UserInfo cur_user = SQLiteHelper.getInstance().get_current_user(getActivity());
				gotoPhoneUserLoginPage(cur_user);
			}	
			else{
				UIHelper.showWujiaListPage(getActivity(), 0, false);
			}
			
			// Runs in both branches after the next screen has been started, closing the activity
			// that hosts this guide.
			ActivityManagement.getInstance().finishActivity(getActivity());
		}
		
		private void gotoPhoneUserLoginPage(UserInfo cur_user) 
		{
			Intent intent = new Intent();
	        Bundle extras = new Bundle();
	        // Reads the private i+Home preferences to tell whether this device has logged in
	        // before.
	        SharedPreferences ihomePref = getActivity().getSharedPreferences("i+Home", Context.MODE_PRIVATE);
	        // The branch is taken only when not_first_login is present and true; a missing key or
	        // a false value both lead to registration.
	        if(ihomePref.contains("not_first_login") && ihomePref.getBoolean("not_first_login", false)) 
	        {
				if(cur_user!=null){
					// The stored credentials are passed so that SwitchAccountActivity receives the
					// current user; when there is no current user, the Bundle stays empty and
					// login opens instead.
					extras.putString("username", cur_user.username);
					extras.putString("password", cur_user.password);
					intent.setClass(getActivity(), SwitchAccountActivity.class);
				}
				else{
					intent.setClass(getActivity(), PhoneLoginActivity.class);
				}
	            	
	        } 
	        else 
	        {
	            // Marks the phone-number screen as a registration flow.
	            extras.putBoolean("isRegister", true);
	            intent.setClass(getActivity(), PhoneInputNumActivity.class);
	        }
	        intent.putExtras(extras);
	        
	        startActivity(intent);
		}
		
		/**
		 * Starts both fades at once: the button finishes after 1000 ms and the image after 3000
		 * ms. This needs onCreateView to have set the views and animations.
		 */
		public void startAnims(){
			 btn_enter.startAnimation(alphaAnimation);
			 img_guide4_9in.startAnimation(alphaAnimation_9in);
		}
		 private void initAnims() {
			 alphaAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_alpha_in);
			 alphaAnimation.setDuration(1000);
			 alphaAnimation_9in = AnimationUtils.loadAnimation(getActivity(), R.anim.push_alpha_in);
			 // Loaded as a separate Animation instance from the same resource, so the image can
			 // have its own 3000 ms duration without changing the button's.
			 alphaAnimation_9in.setDuration(1000*3);
		    }

}
