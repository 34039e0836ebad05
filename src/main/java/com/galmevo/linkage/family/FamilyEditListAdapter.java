/*
 * Builds the rows of a family-member edit list, where each row lets the user swipe through avatar
 * images to pick a role, edit the member's name and tap delete. The constructor inflates one set
 * of avatar views per member and keeps each set by list position; getView hands that set to the
 * row's ViewPager through FamilyMemHeadPagerAdapter. Swipes and name edits write straight into the
 * member object (roleId and desc), while a delete tap is passed by position to the registered
 * OnDeleteMemberListener. getRoleDesc turns the chosen page index into the role label shown under
 * the avatars.
 */
package com.galmevo.linkage.family;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageCommunityMemberExport;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲人列表编辑界面用的适配器
 */
public class FamilyEditListAdapter extends ArrayAdapter<LinkageCommunityMemberExport> {

    /**
     * Stays null until setOnDeleteMemberListener is called; delete taps are ignored while it is
     * null.
     */
    private OnDeleteMemberListener mDeleteListener;
    private OnMemberInfoChangeListener mChangeListener;

    /**
     * Reassigned for every member in the constructor, so afterwards it holds the last member's
     * avatar list, or null if the member list was empty; getView only reads its size.
     */
    private List<View> mListViews;
    /**
     * One avatar view list per member, index-aligned with the member list as it was when the
     * adapter was built; getView looks rows up by position here.
     */
    private List<List<View>> mAllHeadViews;
    private int[] headResIds;
    private Context mContext;

    /**
     * The role id doubles as the avatar page index, so page 0 is the new-member role, page 1
     * father, and so on.
     */
    private static final int ROLE_NEW_MEMBER = 0;      // 新成员
    private static final int ROLE_FATHER = 1;           // 父亲
    private static final int ROLE_MOTHER = 2;           // 母亲
    private static final int ROLE_ELDER_SISTER = 3;     // 姐姐
    private static final int ROLE_LITTLE_SISTER = 4;    // 妹妹

    public FamilyEditListAdapter(Context context, List<LinkageCommunityMemberExport> members) {
        super(context, R.layout.layout_linkage_edit_family_mem_list_item, members);
        this.mContext = context;
        headResIds = LinkageCommunityUtils.getAllHeadResId();
        mAllHeadViews = new ArrayList<>();

        // Each member gets its own inflated views, since a single View can only sit in one parent
        // and every row's pager needs a full set.
        for (int i = 0; i < members.size(); i++) {
            mListViews = new ArrayList<>();
            for (int j = 0; j < headResIds.length; j++) {
                // Inflated with no parent because FamilyMemHeadPagerAdapter attaches each view to
                // a pager later.
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_linkage_family_mem_head, null);
                CircleImageView civHead = (CircleImageView) view.findViewById(R.id.civ_linkage_family_mem_head);
                civHead.setImageResource(headResIds[j]);
                mListViews.add(view);
            }
            mAllHeadViews.add(mListViews);
        }
    }
    @SuppressLint({"ViewHolder", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LinkageCommunityMemberExport mem = getItem(position);// 得到当前的member信息

        // A fresh row is inflated on every call and convertView is discarded, so each row gets its
        // own listeners bound to this position and member.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_linkage_edit_family_mem_list_item, parent, false);

        final ViewHolder item = new ViewHolder();

        item.mBtnDel = (Button) convertView.findViewById(R.id.btn_edit_list_item_del);
        item.mHeadPager = (ViewPager) convertView.findViewById(R.id.vp_edit_list_item_heads);
        item.mTvRole = (TextView) convertView.findViewById(R.id.tv_edit_list_item_role);
        item.mEtName = (ClearableLinedEditText) convertView.findViewById(R.id.clearable_text_edit_list_item_name);
        LinearLayout mContainer = (LinearLayout) convertView.findViewById(R.id.ll_edit_list_container);

        // 在container中处理事件传递
        mContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return item.mHeadPager.dispatchTouchEvent(event);
            }
        });

        // 点击删除item
        item.mBtnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteListener != null) {
                    // Only reports the position; removing the member and refreshing the list is
                    // left to the listener.
                    mDeleteListener.onDelete(position);
                }
            }
        });

        // 改变名字
        item.mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String text, boolean fromInput) {
                // 来自用户输入的改变
                if (fromInput) {

                    EditText etInput = item.mEtName.getEditText();
                    // Switches from the lighter initial colour set below to a darker one once the
                    // user has typed.
                    etInput.setTextColor(mContext.getResources().getColor(R.color.linkage_black_transparent_85));

                    mem.desc = text;
                }
            }
        });

        // 换头像
        item.mHeadPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page index is stored as the role id. For example, swiping to index 2 sets
                // roleId to 2, and the label becomes the mother string.
                mem.roleId = (byte) position;
                item.mHeadPager.setCurrentItem(mem.roleId);
                item.mTvRole.setText(getRoleDesc(mContext, mem.roleId));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 布局信息
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        // 删除按钮
        item.mBtnDel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        item.mBtnDel.setTextColor(mContext.getResources()
                .getColorStateList(R.drawable.selector_edit_family_mem_del_text));
        // viewpager
        LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) item.mHeadPager.getLayoutParams();
        headParams.topMargin = sizeUtils.getDesiredHeight(72);
        headParams.width = sizeUtils.getDesiredWidth(360);
        // Height also comes from getDesiredWidth(360), so the avatar pager is square.
        headParams.height = sizeUtils.getDesiredWidth(360);
        item.mHeadPager.setLayoutParams(headParams);
        // role描述
        LinearLayout.LayoutParams roleParams = (LinearLayout.LayoutParams) item.mTvRole.getLayoutParams();
        roleParams.topMargin = sizeUtils.getDesiredHeight(60);
        item.mTvRole.setLayoutParams(roleParams);
        item.mTvRole.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // 成员名称
        EditText etInput = item.mEtName.getEditText();
        RelativeLayout.LayoutParams etParams = (RelativeLayout.LayoutParams) etInput.getLayoutParams();
        etParams.topMargin = sizeUtils.getDesiredHeight(108);
        etInput.setLayoutParams(etParams);
        // Lighter colour until the user edits the name; the input listener above then darkens it.
        etInput.setTextColor(mContext.getResources().getColor(R.color.linkage_black_transparent_40));
        etInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        ImageView ivClear = item.mEtName.getClearImageView();
        RelativeLayout.LayoutParams clrParams = (RelativeLayout.LayoutParams) ivClear.getLayoutParams();
        clrParams.width = sizeUtils.getDesiredWidth(96);
        clrParams.height = sizeUtils.getDesiredWidth(96);
        ivClear.setLayoutParams(clrParams);
        View lineView = item.mEtName.getUnderLineView();
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
        lineParams.topMargin = sizeUtils.getDesiredHeight(64);
        // LayoutParams sizes are in pixels, so the underline is a fixed 2 px high.
        lineParams.height = 2;
        lineView.setLayoutParams(lineParams);
        lineView.setBackgroundColor(mContext.getResources().getColor(R.color.linkage_black_transparent_10));
        LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) item.mEtName.getLayoutParams();
        nameParams.bottomMargin = sizeUtils.getDesiredHeight(72);
        item.mEtName.setLayoutParams(nameParams);



        // 赋值
        item.mHeadPager.setAdapter(new FamilyMemHeadPagerAdapter(mAllHeadViews.get(position)));
        // Keeps every avatar page attached rather than destroying off-screen ones; the count
        // equals headResIds.length whenever any member exists.
        item.mHeadPager.setOffscreenPageLimit(mListViews.size());
        item.mHeadPager.setPageMargin(mContext.getResources().getDimensionPixelSize(R.dimen.space_main_mid));
        item.mHeadPager.setPageTransformer(true, new ZoomOutPageTransformer());

        // 设置当前头像
        if (mem.roleId < headResIds.length) {
            item.mHeadPager.setCurrentItem(mem.roleId);
        }
        item.mEtName.setText(mem.desc);
        item.mEtName.setTextLenVisible(false);

        return convertView;
    }

    /**
     * viewpager的适配器
     */
    public static class FamilyMemHeadPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public FamilyMemHeadPagerAdapter(List<View> listViews) {
            this.mListViews = listViews;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view itself, so removing the cached view at this position undoes
            // instantiateItem.
            container.removeView(mListViews.get(position));
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mListViews.get(position);
            // The same cached view may still be attached to the pager of an earlier inflated row;
            // it is detached first, because addView throws if a child already has a parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity check works because instantiateItem returns the page view itself as its
            // key.
            return view == o;
        }
    }

    /**
     * 设置删除亲人列表监听器
     */
    public void setOnDeleteMemberListener(
            OnDeleteMemberListener deleteMemberListener) {
        mDeleteListener = deleteMemberListener;
    }

    /**
     * 删除亲人列表监听器
     */
    public interface OnDeleteMemberListener {
        void onDelete(int position);
    }

    /**
     * 设置亲人信息改变监听器
     */
    public void setOnMemberInfoChangeListener(
            OnMemberInfoChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    /**
     * 亲人信息改变监听器
     */
    public interface OnMemberInfoChangeListener {
        void onMemberInfoChange(int pos);
    }

    /**
     * Only groups this row's views for the listeners in getView; it is never stored as a tag, so
     * nothing reuses it.
     */
    private class ViewHolder {
        Button mBtnDel;
        TextView mTvRole;
        ClearableLinedEditText mEtName;
        ViewPager mHeadPager;
    }

    /**
     * 根据角色id获取角色描述
     *
     * @param RoleId 角色id
     */
    public static String getRoleDesc(Context context, int RoleId) {
        String roleDesc;
        // Ids 0 to 4 map to their own strings, and any other id falls back to the new-member
        // string, so RoleId 7 yields the same label as 0.
        switch (RoleId) {
            case ROLE_NEW_MEMBER:
                roleDesc = context.getString(R.string.family_role_new_member);
                break;
            case ROLE_FATHER:
                roleDesc = context.getString(R.string.family_role_father);
                break;
            case ROLE_MOTHER:
                roleDesc = context.getString(R.string.family_role_mother);
                break;
            case ROLE_ELDER_SISTER:
                roleDesc = context.getString(R.string.family_role_elder_sister);
                break;
            case ROLE_LITTLE_SISTER:
                roleDesc = context.getString(R.string.family_role_little_sister);
                break;
            default:
                roleDesc = context.getString(R.string.family_role_new_member);
                break;
        }
        return roleDesc;
    }


}
