/*
 * Edit page for a scene panel. It shows the same four-key ring without its background circle and
 * lets the user select one key. The title's Next button then forwards that key, the handle and
 * both serial numbers to the rules list. The handle comes from the launching extras, and
 * initDevInfo resolves the device and serials on resume and on device events.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.muduleslist.RulesListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 情景面板-编辑页面
 * 
 */
public class SceneEditActivity extends BaseActivity
{

	private Bundle Extras;
	private int handle;
	/**
	 * Stays -1 until a key is tapped, then holds its 1-based id.
	 */
	private int keyId = -1;
	private DevInfo dev;
	private long masterSn; // 情景面板父设备sn
	private long slaveSn; // 情景面板子设备sn

	private List<CircleFlowerBtnItem> mListBtns;
	private CircleFlowerBtn mCircleFlowerBtn;
	private ScenePanel mScenePanel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		View parent = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.activity_scene_edit_page, null);
		setContentView(parent);

		addTitleBtn();
		initBtns(parent);
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		// 初始化标题
		setTitle(getString(R.string.common_edit));

		mCircleFlowerBtn = (CircleFlowerBtn) findViewById(R.id.circleflowerbtn);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The result is not checked here; checkStatus gets whichever dev was last resolved.
		initDevInfo();
		checkStatus(0, handle, dev);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no)
	{
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				initDevInfo();
				// Passes this page's own handle rather than obj_handle from the event.
				checkStatus(event, handle, dev);
				break;
			default:
				break;
		}
	}

	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (null != Extras)
		{
			handle = Extras.getInt("handle");
		}
	}

	private boolean initDevInfo()
	{
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (null != obj && null != obj.dev_info)
		{
			dev = obj.dev_info;
			masterSn = dev.sn;
			slaveSn = ((Slave) obj).sn;
			if (null != ((Slave) obj).rfdev.dev_priv_data)
			{
				mScenePanel = (ScenePanel) ((Slave) obj).rfdev.dev_priv_data;
			}
		}
		else
		{
			mScenePanel = null;
		}
		return null != mScenePanel;
	}

	private void addTitleBtn()
	{
		addTitleButton(getString(R.string.common_next),
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Next only shows a hint until a key has been selected.
						if (-1 == keyId)
						{
							AlertToast
									.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_edit_none_btn));
						}
						else
						{
							// 跳转到 规则联动界面
							Intent mIntent = new Intent();
							mIntent.setClass(getApplicationContext(),
									RulesListActivity.class);
							// The launching bundle is reused, so its existing extras are forwarded
							// along with these keys.
							Extras.putInt("handle", handle);
							Extras.putBoolean("isSceneCtrl", true);
							Extras.putInt("keyId", keyId);
							Extras.putLong("masterSn", masterSn);
							Extras.putLong("slaveSn", slaveSn);
							mIntent.putExtras(Extras);
							startActivity(mIntent);
						}
					}
				});
	}

	private void initBtns(View parent)
	{
		// Items have no labels; their order is top, right, bottom, left, matching key ids 1 to 4.
		mListBtns = new ArrayList<CircleFlowerBtnItem>();
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),
				R.drawable.scene_img_ctrlbtn_top));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),
				R.drawable.scene_img_ctrlbtn_right));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),
				R.drawable.scene_img_ctrlbtn_bottom));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),
				R.drawable.scene_img_ctrlbtn_left));

		mCircleFlowerBtn.setCircleBgEnable(false);
		mCircleFlowerBtn.setListBtns(mListBtns);
		mCircleFlowerBtn.initButton(parent);
		mCircleFlowerBtn.setBtnOnClickListener(new CircleFlowerBtn.OnBtnClickListener()
		{
			@Override
			public void onClick(int itemId)
			{
				// For example, tapping the bottom button (itemId 2) selects key 3.
				keyId = itemId + 1;
				refreshBtnsStat(itemId);
			}
		});
	}

	private void refreshBtnsStat(int id)
	{
		// Every item is reset to enabled before one is marked selected, so only a single key
		// appears selected at a time.
		for (int i = 0; i < mListBtns.size(); i++)
		{
			mListBtns.get(i).stat = CircleFlowerBtn.STAT_ENABLE;
		}
		mListBtns.get(id).stat = CircleFlowerBtn.STAT_SELECT;
		mCircleFlowerBtn.refreshBtnsStat(mListBtns);
	}
}
