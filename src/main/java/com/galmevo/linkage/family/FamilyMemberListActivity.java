/*
 * Shows the members of one family, picked by the "SelectedCommunityId" extra, in a swipe list
 * sorted by join time, where each row slides open as wide as the actions it allows. Each resume
 * reloads the family and the user's own member record; if either is missing the page returns
 * RESULT_NO_MEMBER_INFO and finishes. A confirmed delete or exit sets mOperateType and sends an
 * asynchronous request. CallbackHandler then routes the events through handleChange, handleFailed
 * or handleDeleted, which rebuild the list or set a result and finish. onActivityResult uses the
 * same finishing helpers.
 */
package com.galmevo.linkage.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageCommunityExport;
import com.galmevo.linkage.data.LinkageCommunityMemberExport;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FamilyMemberListActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Values kept in mOperateType, and also read back from the "OpType" extra that the
	 * single-member edit page returns.
	 */
	public static final int OP_TYPE_NULL = 0;
	public static final int OP_TYPE_DEL_MEM = 1;
	public static final int OP_TYPE_DEL_FAMILY = 2;
	public static final int OP_TYPE_EXIT_FAMILY = 3;
	public static final int OP_TYPE_EDIT_MEM = 4;
	public static final int OP_TYPE_EDIT_FAMILY_NAME = 5;
	
	/**
	 * Request codes that tell onActivityResult which of the two launched pages is answering.
	 */
	private static final int REQ_CODE_EDIT_FAMILY = 0x461f;
	private static final int REQ_CODE_EDIT_SINGLE_MEMBER = 0x4620;
	
	/**
	 * Result code set by noMemerInfoExit when the family or the user's own member record can't be
	 * loaded.
	 */
	public static final int RESULT_NO_MEMBER_INFO = 0x4621;
	
	/**
	 * Bit indexes into each row's BitSet in mActionList; SLIDE_ACTION_MAX is only the size hint
	 * given to each BitSet.
	 */
	private static final int SLIDE_ACTION_EDIT = 0;
	private static final int SLIDE_ACTION_DEL = 1;
	private static final int SLIDE_ACTION_MAX = 2;
	
	private Activity mContext;
	private SwipeList mLvFamily;
	private FamilyMemberListAdapter mAdapter;
	
	/**
	 * The launch intent's extras, or null if it had none; the share button also writes into this
	 * bundle and passes it on to the share page.
	 */
	private Bundle Extras;
	
	// 当前社区id
	private int mCommunityId;
	/**
	 * Both are reloaded on every initData call, so handlers always read the latest family name and
	 * handle.
	 */
	private LinkageCommunityExport mCommunity;
	private LinkageCommunityMemberExport mMyMemberInfo;
	
	/**
	 * Records the last action the user confirmed, so the asynchronous events in CallbackHandler
	 * can tell which request they answer. It is set just before each request and is reset only
	 * when a request is refused at once; otherwise later events are routed as that same action.
	 */
	private int mOperateType = OP_TYPE_NULL;
	
	/**
	 * Members sorted by join time; index i is row i of the adapter and entry i of mActionList.
	 */
	private List<LinkageCommunityMemberExport> mListData = new ArrayList<LinkageCommunityMemberExport>();
	private List<BitSet> mActionList = new ArrayList<BitSet>();
	private boolean isSuperUser = false;
	// 是否已添加标头的按钮
	private boolean isAddedTitleBtn = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Only the id is read here; the data loads in onResume, which runs after onCreate.
		setContentView(R.layout.activity_linkage_family_mem_list);
		mContext = this;
		initExtras();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The list is rebuilt on every resume, so changes made on the edit and share pages show up
		// on return without extra code; not once a returned result has finished the page, whose
		// family may be gone and whose result must stay.
		if (!isFinishing())
		{
			initData();
		}
	}
	
	/** 
	 * 初始化额外数据 
	*/
	private void initExtras() 
	{
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			// Defaults to 0 when the extra is absent; with no extras at all mCommunityId also
			// stays 0.
			mCommunityId = Extras.getInt("SelectedCommunityId", 0);
		}
	}
	
	@Override
	protected void initSubView()
	{
		mLvFamily = (SwipeList) findViewById(R.id.swipe_list_family);
		// Only the left side is padded, with 64 design units scaled by ViewSizeUtils.
		int left = ViewSizeUtils.getInstance().getDesiredWidth(64);
		int top = 0;
		int right = 0;
		int bottom = 0;
		mLvFamily.setPadding(left, top, right, bottom);
		mLvFamily.setOnItemClickListener(this);
	}
	
	/**
	 * Both listeners read mCommunity when clicked, not when added, so they see the family as it
	 * was last reloaded.
	 */
	protected void addTitleBtn()
	{
		addTitleButton(R.drawable.air_edit, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(FamilyMemberListActivity.this, CreateFamilyActivity.class);
				intent.putExtra("CommunityId", mCommunityId);
				intent.putExtra("OperationType", CreateFamilyActivity.OP_TYPE_EDIT);
				intent.putExtra("CommunityHandle", mCommunity.handle);
				intent.putExtra("CommunityName", mCommunity.name);
				startActivityForResult(intent, REQ_CODE_EDIT_FAMILY);
			}
		});
		
		addTitleButton(R.drawable.air_share, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// These keys tell the share page it was opened from this list and which family
				// handle to use.
				Extras.putBoolean("IsFromMemberList", true);
				Extras.putInt("MemberListCurHandle", mCommunity.handle);
				UIHelper.showPage(FamilyMemberListActivity.this, LinkageShareGroupActivity.class, Extras);
			}
		});
	}
	
	/**
	 * 数据初始化
	 */
	private void initData()
	{
		// 初始化请求数据
		if (initCommunityData())
		{
			// onResume calls initData each time, so without this flag every resume would add
			// another pair of title buttons.
			if (!isAddedTitleBtn)
			{
				addTitleBtn();
				isAddedTitleBtn = true;
			}
			initMemList();
		}
	}
	
	/**
	 * 判断我是不是超级用户（按加入时间排序后的第一个成员）
	 */
	private boolean getIsSuperUser()
	{
		// Relies on mListData already being sorted. Example: members with join times 100, 50 and
		// 200 sort with the 50 member first, and only that member counts as the super user.
		boolean isSuper = false;
		
		if (mListData != null && mListData.size() > 0 && mMyMemberInfo != null)
		{
			LinkageCommunityMemberExport firstMem = mListData.get(0);
			if (firstMem.id == mMyMemberInfo.id)
			{
				isSuper = true;
			}
		}
		return isSuper;
	}
	
	/**
	 * 初始化成员数据
	 * @return 是否初始化成功
	 */
	private boolean initCommunityData()
	{
		boolean isInited = false;
		
		mCommunity = LinkageCommunityUtils.getCommunityById(mCommunityId);
		if (mCommunity == null)
		{
			// 没拿到社区信息时，直接退出该页面
			noMemerInfoExit();
		}
		else
		{	
			// An empty name keeps the title, the result extras and the tip strings built by
			// concatenation from showing "null".
			if (mCommunity.name == null)
			{
				mCommunity.name = "";
			}
			// A family with no members is handled the same as a family that can't be found.
			if (mCommunity.members.size() == 0)
			{
				noMemerInfoExit();
			}
			else
			{
				// 设置标题
				setTitle(mCommunity.name);
				// 设置我的信息
				mMyMemberInfo = LinkageManager.getInstance().getMemberInfoOfMe(mCommunityId);
				if (mMyMemberInfo == null)
				{
					// 没拿到自身成员信息时，直接退出该页面
					noMemerInfoExit();
				}
				else
				{
					isInited = true;
				}			
			}
		}		
		// False whenever noMemerInfoExit ran, so initData then skips the title buttons and the
		// list.
		return isInited;
	}
	
	private void noMemerInfoExit()
	{
		setResult(RESULT_NO_MEMBER_INFO);
		finish();
	}
	
	private void initMemList()
	{
		// Empties the list the current adapter holds, then replaces it with a new sorted copy for
		// the new adapter built below.
		mListData.clear();
		mListData = orderMemByJoinTime(mCommunity.members);
		// 判断我是不是超级用户
		isSuperUser = getIsSuperUser();
		// 初始化可操作项
		// 第一项为编辑是否可见，第二项为删除是否可见
		mActionList.clear();
		for (int i = 0; i < mListData.size(); i++)
		{
			LinkageCommunityMemberExport member = mListData.get(i);
			// The delete bit is set for the user's own row, or for every row when the user is the
			// super user. An ordinary user's list therefore has exactly one deletable row.
			BitSet action = new BitSet(SLIDE_ACTION_MAX);
			
			// 本人或超级用户可删除
			if (member.id == mMyMemberInfo.id || isSuperUser)
			{
				action.set(SLIDE_ACTION_DEL);
			}
			mActionList.add(action);
		}
		// 请注意这里的操作：重新new一个Adapter，而不是使用notifyDataSetChanged
		mAdapter = new FamilyMemberListAdapter(mContext, mListData, mMyMemberInfo);
		// 设置事件接口
		mAdapter.setCancelSwipeListener(new FamilyMemberListAdapter.CancelSwipeListener()
		{

			@Override
			public void onCancel()
			{
				mLvFamily.cancelSwipe();
			}
		});
		mAdapter.setOnSwipeClickListener(new FamilyMemberListAdapter.OnSwipeClickListener()
		{
			
			@Override
			public void onSwipe(int position)
			{
				// Tapping the more button toggles the swipe: it closes an open swipe, otherwise it
				// opens the right-side actions.
				if (mLvFamily.isSwiped())
				{
					mLvFamily.cancelSwipe();
				}
				else
				{
					mLvFamily.showRight();
				}
			}
			
			@Override
			public void onEdit(int position)
			{
			}

			@Override
			public void onDelete(int position)
			{
				// The super user is by definition row 0, so deleting position 0 removes the family
				// itself.
				if (isSuperUser)
				{
					// 超级用户执行删除，position为0时即删除自己（删除家庭）
					createtorDelDialog(position == 0, position);
				}
				else
				{
					// 非超级用户只能删除自己
					memberDelDialog(position);
				}
			}
		});
		mLvFamily.setAdapter(mAdapter);
		
		// Slide width is 300 design units per allowed action. Example: a row with only delete
		// slides 300 units; a row with no actions gets width 0 and reveals nothing.
		int fixWidth = ViewSizeUtils.getInstance().getDesiredWidth(300);
		for (int i = 0; i < mListData.size(); i++)
		{
			int fixCount = mActionList.get(i).cardinality();
			mLvFamily.setSlideWidth(i, fixWidth * fixCount);
		}
	}
	
	/**
	 * 按照加入时间排序，获取成员列表
	 * @param orgList 原成员列表
	 * @return 排序后的成员列表
	 */
	private ArrayList<LinkageCommunityMemberExport> orderMemByJoinTime(List<LinkageCommunityMemberExport> orgList) 
	{
		ArrayList<LinkageCommunityMemberExport> orderedList = new ArrayList<LinkageCommunityMemberExport>();
		orderedList.addAll(orgList);

		// Ascending joinTime, earliest first. Collections.sort is stable, so members with equal
		// join times keep their input order.
		Collections.sort(orderedList, new Comparator<LinkageCommunityMemberExport>()
		{
			@Override
			public int compare(LinkageCommunityMemberExport lhs, LinkageCommunityMemberExport rhs)
			{
				return lhs.joinTime - rhs.joinTime;
			}
		});

		return orderedList;
	}
	
	/**
	 * 超级用户删除Dialog
	 * @param isDelSelf 是否删除自己（即删除家庭）
	 * @param position 成员索引值
	 */
	private void createtorDelDialog(final boolean isDelSelf, final int position)
	{
		final LinkageCommunityMemberExport member = mListData.get(position);
		
		FamilyDialogHelper.showSuperUserDelDialog(this, isDelSelf, mCommunity.name, member.desc, new FamilyDialogHelper.OnPositiveClickListener()
		{		
			@Override
			public void onPositiveClick()
			{
				if (isDelSelf)
				{
					// 删除家庭
					mOperateType = OP_TYPE_DEL_FAMILY;
					int ret = LinkageManager.getInstance().communityDel(mCommunityId);
					Log.Activity.d("communityDel ret:" + ret);
					// A return of 5 means no callback is awaited: a tip is shown and the type is
					// reset, so later events take the default refresh path.
					if (ret == 5)
					{
						mOperateType = OP_TYPE_NULL;
						String tipString = getString(R.string.linkage_del_def_family_failed);
						AlertToast.showCenterTips(FamilyMemberListActivity.this, tipString, 3000);
					}
				}
				else
				{
					// 删除该成员
					mOperateType = OP_TYPE_DEL_MEM;
					int ret = LinkageManager.getInstance().communityShareDel(mCommunity.handle, member.id);
					Log.Activity.d("communityShareDel ret:" + ret);
				}
			}
		});
	}
	
	/**
	 * 普通用户删除Dialog
	 * @param position 成员索引值
	 */
	private void memberDelDialog(final int position)
	{
		FamilyDialogHelper.showMemberDelDialog(mContext, mCommunity.name, new FamilyDialogHelper.OnPositiveClickListener()
		{
			@Override
			public void onPositiveClick()
			{
				// 该成员退出该家庭
				mOperateType = OP_TYPE_EXIT_FAMILY;
				// Exiting is done by removing the user's own member id from the family.
				LinkageManager.getInstance().communityShareDel(mCommunity.handle, mMyMemberInfo.id);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, and data is read without a null check.
		if (resultCode == RESULT_OK)
		{
			if (REQ_CODE_EDIT_FAMILY == requestCode)
			{
				boolean editSuccess = data.getBooleanExtra("EditSuccess", false);
				boolean isDelByCreator = data.getBooleanExtra("IsDelByCreator", false);
				// When the result reports that the family's creator deleted it, the page handles
				// it the same way as the deletion event.
				if (isDelByCreator)
				{
					int delComId = data.getIntExtra("DelComId", 0);
					handleDeleted(delComId);
				}
				else
				{
					String tips;
					if (editSuccess)
					{
						tips = getString(R.string.linkage_edit_family_success);
					}
					else
					{
						tips = getString(R.string.linkage_edit_family_failed);
					}
					// Since onActivityResult runs before onResume, the list is rebuilt once more
					// right after this.
					initData();
					AlertToast.showCenterTips(this, tips, 3000);
				}
			}
			else if (REQ_CODE_EDIT_SINGLE_MEMBER == requestCode)
			{	
				int opType = data.getIntExtra("OpType", OP_TYPE_NULL);
				boolean isDelByCreator = data.getBooleanExtra("IsDelByCreator", false);
				if (isDelByCreator)
				{
					int delComId = data.getIntExtra("DelComId", 0);
					handleDeleted(delComId);
				}
				else if (OP_TYPE_EDIT_MEM == opType)
				{
					String tipString;
					boolean editMemSuccess = data.getBooleanExtra("EditMemSuccess", false);
					if (editMemSuccess)
					{
						tipString = getString(R.string.linkage_edit_family_member_success);
					}
					else
					{
						tipString = getString(R.string.linkage_edit_family_member_failed);
					}
					AlertToast.showCenterTips(this, tipString, 3000);
				}
				else if (OP_TYPE_DEL_FAMILY == opType)
				{
					boolean delFamilySuccess = data.getBooleanExtra("DelFamilySuccess", false);
					if (delFamilySuccess)
					{
						delFamilyFinish(true);
					}
					else
					{
						// The family name is put before the failure message.
						String tipStringfamily = mCommunity.name + getString(R.string.linkage_del_family_failed);
						AlertToast.showCenterTips(this, tipStringfamily, 3000);
					}
				}
				else if (OP_TYPE_DEL_MEM == opType)
				{
					data.getBooleanExtra("DelMemberSuccess", false);
				}
				else if (OP_TYPE_EXIT_FAMILY == opType)
				{
					boolean exitFamilySuccess = data.getBooleanExtra("ExitFamilySuccess", false);
					if (exitFamilySuccess)
					{
						exitFamilyFinish(true);
					}
					else
					{
						String format = getString(R.string.linkage_exit_family_failed);
						// The failure message is a format string filled with the family name.
						String tipString = String.format(format, mCommunity.name);
						AlertToast.showCenterTips(this, tipString, 3000);
					}
				}
			}
		}
	}
	
	@Override
	protected void CallbackHandler(int eventType, int handle, int errorCode)
	{
		super.CallbackHandler(eventType, handle, errorCode);
		Log.Activity.d("family event:" + eventType);
		switch (eventType)
		{
			case 2101:
			case 2102:
				handleChange(mOperateType);
				break;
			case 2103:
			case 2104:
			case 2106:
			case 2108:
			case 2109:
			case 2110:
				handleFailed(mOperateType);
				break;
			case 2118:
				// errorCode为被删除的家庭id
				handleDeleted(errorCode);
				break;
			default:
				break;
		}
	}

	/**
	 * Family delete and exit finish the page with success; member deletes and events not started
	 * here only reload the list.
	 */
	private void handleChange(int opType)
	{
		Log.Activity.d("opType:" + opType);
		if (OP_TYPE_DEL_FAMILY == opType)
		{
			// 删除家庭
			delFamilyFinish(true);
		}
		else if (OP_TYPE_DEL_MEM == opType)
		{
			// 删除成员
			Log.Activity.d("OP_TYPE_DEL_MEM:");
			// 刷新数据
			initData();
		}
		else if (OP_TYPE_EXIT_FAMILY == opType)
		{
			// 普通用户退出家庭
			exitFamilyFinish(true);
		}
		else
		{
			// 非人为操作：刷新数据
			initData();
		}
	}
	
	/**
	 * A failed member delete rebuilds the list and shows a tip; a failed family delete or exit
	 * finishes with success false.
	 */
	private void handleFailed(int opType)
	{
		if (OP_TYPE_DEL_FAMILY == opType)
		{
			delFamilyFinish(false);
		}
		else if (OP_TYPE_DEL_MEM == opType)
		{
			initData();
			String tipString = getString(R.string.linkage_del_family_member_failed);
			AlertToast.showCenterTips(this, tipString, 3000);
		}
		else if (OP_TYPE_EXIT_FAMILY == opType)
		{
			exitFamilyFinish(false);
		}
		else
		{
			initData();
		}
	}
	
	
	/**
	 * The caller always gets RESULT_OK; the "DeleteSuccess" extra carries the real outcome.
	 */
	private void delFamilyFinish(boolean success)
	{
		Intent intent = new Intent();
		intent.putExtra("DeleteSuccess", success);
		intent.putExtra("FamilyName", mCommunity.name);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void exitFamilyFinish(boolean success)
	{
		Log.Activity.d("exitFamilyFinish success: " + success);
		// 退出家庭成功，检查是否为当前显示家庭
		if (success)
		{
			// If the family just left was the one currently shown, the current family moves to the
			// first in the manager's list, or to 0 when that list is empty.
			LinkageManager manager = LinkageManager.getInstance();
			int curId = manager.getCurrentCommunityId();
			if (mCommunityId == curId)
			{
				// 重新设置当前显示家庭
				ArrayList<LinkageCommunityExport> list = manager.getCommunitys();
				if (list.size() > 0)
				{
					// 将当前显示家庭设置为第一个家庭
					manager.setCurrentCommunity(list.get(0).id);
				}
				else
				{
					manager.setCurrentCommunity(0);
				}
			}
		}
		
		Intent intent = new Intent();
		intent.putExtra("ExitFamilySuccess", success);
		intent.putExtra("FamilyName", mCommunity.name);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// 跳转到编辑页面
		Intent intent = new Intent(this, EditSingleMemberActivity.class);
		intent.putExtra("CommunityId", mCommunityId);
		// The position indexes mListData, which is the same list the adapter draws, so the id
		// matches the tapped row.
		intent.putExtra("MemberId", mListData.get(position).id);
		startActivityForResult(intent, REQ_CODE_EDIT_SINGLE_MEMBER);
	}
	
	private void handleDeleted(int delComId)
	{
		Log.Activity.d("del_com_id: " + delComId);
		Log.Activity.d("cur_com_id: " + mCommunityId);
		
		// If this family was deleted while an exit was in progress, the deletion counts as a
		// successful exit; otherwise the caller is told the creator deleted it. A deletion of any
		// other family only shows a tip and the page stays open.
		if (delComId == mCommunityId)
		{
			// 当前家庭被删除
			if (OP_TYPE_EXIT_FAMILY == mOperateType)
			{
				exitFamilyFinish(true);
			}
			else 
			{
				Intent intent = new Intent();
				intent.putExtra("IsDeletedByCreator", true);
				intent.putExtra("DelComId", delComId);
				intent.putExtra("FamilyName", mCommunity.name);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		else
		{
			FamilyDialogHelper.showDeletedTip(this, delComId);
		}
	}
}
