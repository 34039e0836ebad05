/*
 * Lets the user pick a ring from one of two lists supplied by CommRingHelper and returns the pick
 * to the caller. The launching Intent's extras choose the list ("type"), the device serial ("sn")
 * and the current "ringName". The list is rebuilt whenever the helper posts any message to the
 * Handler. Tapping a row marks it and plays its uri. The title OK button saves the checked row
 * through saveRingItem and returns its name, while back stops playback and cancels.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class RingChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView ringList;
    private RingListAdapter mAdapter;
    /**
     * Value 1 lists default rings and 2 lists system rings; any other value leaves both the list
     * and the title unset.
     */
    private int type;
    private long sn;
    /**
     * Name of the row to mark as selected, kept across rebuilds so that a refresh from the helper
     * keeps the user's latest tap.
     */
    private String mCurName = null;
    private List<RingItem> mRingItems = new ArrayList<RingItem>();
    private CommRingHelper mRingHelper = null;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.page_ring_list);
        setTitleVisibility(true);

        mRingHelper = CommRingHelper.getHelper(this);
        // The message contents are ignored; every message simply triggers a rebuild of the list.
        mRingHelper.setHandle(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                updateRingAdapter();
            }
        });

        if (type == 2)
            setTitle(R.string.magnet_local_ring);
        else if (type == 1)
            setTitle(R.string.magnet_default_ring);

        addTitleAddBtn();
        initRingList();
    }

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            type = bundle.getInt("type");
            sn = bundle.getLong("sn");
            mCurName = bundle.getString("ringName");
            // A missing or empty ringName falls back to the system-default string, so a list item
            // with that exact name starts out marked.
            if (TextUtils.isEmpty(mCurName)) mCurName = getString(R.string.magnet_system_default);
        }

    }

    @Override
    protected void initSubView() {
        super.initSubView();
        ringList = (ListView) subFindViewById(R.id.ring_list);
    }

    private void initRingList() {
        updateRingAdapter();
        ringList.setAdapter(mAdapter);
        ringList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ringList.setOnItemClickListener(this);
    }

    /**
     * Refills the same list object that the adapter was built on, so after the first call
     * notifyDataSetChanged is enough; the first call finds mAdapter null and creates it.
     */
    private void updateRingAdapter() {
        mRingItems.clear();
        if (type == 1) {
            mRingItems.addAll(mRingHelper.getDefaultRings());
        } else if (type == 2) {
            mRingItems.addAll(mRingHelper.getSystemRings());
        }

        // The selection is applied again after each refill because the freshly loaded items carry
        // their own selected flags.
        choseRingItem(mCurName);

        if (mAdapter == null) {
            mAdapter = new RingListAdapter(this, mRingItems);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void addTitleAddBtn() {
        addTitleButton(getResources().getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 释放播放资源
                mRingHelper.releaseMediaPlay();

                // In single-choice mode this is -1 until a row has been tapped; the selected flag
                // drawn by the adapter does not set it, so pressing OK without tapping cancels.
                int checkIndex = ringList.getCheckedItemPosition();
                Log.Activity.i("ring check pos = " + checkIndex);
                if (checkIndex == -1) {
                    setResult(RESULT_CANCELED);
                } else {
                    RingItem ringItem = mRingItems.get(checkIndex);
                    Log.Activity.i("ring check item = " + ringItem);
                    // A failed save also cancels, so the caller gets RESULT_OK and a ringName
                    // extra only after saveRingItem returns true.
                    if (mRingHelper.saveRingItem(sn, ringItem)) {
                        Intent intent = new Intent();
                        intent.putExtra("ringName", ringItem.name);
                        setResult(RESULT_OK, intent);
                    } else
                        setResult(RESULT_CANCELED);
                }

                finish();
            }
        });
    }

    @Override
    protected void onBackBtnClick() {
        mRingHelper.releaseMediaPlay();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; repeats from a held key go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackBtnClick();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses an exact, case-sensitive match and resets every item, so all items sharing the name get
     * marked and no match leaves none marked.
     */
    private void choseRingItem(String name) {
        for (RingItem item : mRingItems) {
            if (item.name.equals(name)) item.selected = true;
            else item.selected = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RingItem item = mRingItems.get(position);

        // 更新当前选中铃声名称
        mCurName = item.name;
        choseRingItem(mCurName);

        Log.Activity.i("ring select item = " + item);
        // Each tap plays the ring at once as a preview; playback is released when leaving through
        // OK or back.
        mRingHelper.playNormalRings(item.uri, null);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Row views cached in the convertView tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView tvName;
        TextView tvTime;
        RadioButton rButton;

        public ViewHolder(View v) {
            tvName = (TextView) v.findViewById(R.id.magnet_ringlist_name);
            tvTime = (TextView) v.findViewById(R.id.magnet_ringlist_time);
            rButton = (RadioButton) v.findViewById(R.id.magent_ringlist_check);
        }
    }

    private class RingListAdapter extends BaseListAdapter<RingItem> {

        public RingListAdapter(Context context, List<RingItem> dataSource) {
            super(context, dataSource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder mHolder = null;

            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.list_item_ring, null);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            RingItem ringItem = mDataSource.get(position);
            mHolder.tvName.setText(ringItem.name);
            mHolder.tvTime.setText(ringItem.lenDesc);

            // Both branches set the colour and the radio state because a recycled row still shows
            // whatever state it had before.
            if (ringItem.selected) {
                mHolder.tvName.setTextColor(RingChooseActivity.this.getResources().getColor(R.color.main_blue));
                mHolder.rButton.setChecked(true);
            } else {
                mHolder.tvName.setTextColor(RingChooseActivity.this.getResources().getColor(R.color.black));
                mHolder.rButton.setChecked(false);
            }

            return convertView;
        }
    }
}
