/*
 * Shows a non-cancelable, centred dialog holding one WheelView of category strings and reports the
 * chosen string through OnCatagorySelectListener. Callers fill the list with setItems and may
 * preset a choice with setSelection. onCreate then hands both to the wheel, and the wheel listener
 * keeps mSelectItem current as the user scrolls. The confirm button delivers mSelectItem, and
 * either button dismisses the dialog.
 */
package com.galmevo.rf.hutlon.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * CatagoryDialogPicker:选择历史记录类型的对话框
 */

public class CatagoryDialogPicker extends Dialog implements View.OnClickListener {
    private WheelView mWvCatagory;
    private Button mBtnSure, mBtnCancel;

    /**
     * Filled by setItems. The wheel receives this list only in initData, which runs from onCreate,
     * so items are expected before the first show.
     */
    private List<String> mCatagoryList = new ArrayList<String>();
    private OnCatagorySelectListener mListener = null;
    /**
     * Holds the item preset through setSelection, then each item the wheel reports. The confirm
     * button passes whatever it holds at that moment.
     */
    private String mSelectItem = "";

    public CatagoryDialogPicker(Context context) {
        super(context, R.style.date_picker_dialog);
    }

    public CatagoryDialogPicker(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_catagory_picker_htl);
        mWvCatagory = (WheelView) findViewById(R.id.wv_dialog_catagory);
        mBtnSure = (Button) findViewById(R.id.btn_dialog_sure);
        mBtnCancel = (Button) findViewById(R.id.btn_dialog_cancels);
        mBtnSure.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.history_category);
        initData();

        // Taps outside and the back key are both ignored, so the dialog closes only through its
        // buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first call, so mWvCatagory exists before
        // setWheelViewWidth touches it.
        super.show();
        // 获取对话框的窗口
        Window window = getWindow();
        // 获取窗口的属性对象
        WindowManager.LayoutParams lParams = window.getAttributes();
        // 设置中间显示
        window.setGravity(Gravity.CENTER);
        // 获得显示的信息
        DisplayMetrics dMetrics = getContext().getResources().getDisplayMetrics();
        // 宽度为屏幕宽度的80%
        lParams.width = (int) (dMetrics.widthPixels * 0.8f);
        // 设置透明度
        lParams.alpha = 0.95f;
        // 重新设置窗口的属性对象
        window.setAttributes(lParams);
        // 重新设置wheelview的大小
        setWheelViewWidth(lParams.width);
    }

    /**
     * Gives the single wheel the full window width, e.g. 864 px when a 1080 px screen yields an
     * 80% window.
     */
    private void setWheelViewWidth(int width) {
        ViewGroup.LayoutParams lParams = mWvCatagory.getLayoutParams();
        lParams.width = width;
        mWvCatagory.setLayoutParams(lParams);
    }

    public void setSelection(String item) {
        mSelectItem = item;
    }

    private void initData() {
        mWvCatagory.setOffset(1);
        // items只能后使用setItems（）设置
        mWvCatagory.setItems(mCatagoryList);
        // An item missing from the list, including the empty default, falls back to the first
        // entry.
        int index = mCatagoryList.indexOf(mSelectItem);
        if (-1 == index) {
            index = 0;
        }
        // 根据索引设置当前选项
        mWvCatagory.setSeletion(index);
        setListener();
    }

    public void setCatagoryListener(OnCatagorySelectListener listener) {
        mListener = listener;
    }

    public void setItems(String... items) {
        mCatagoryList.clear();
        // Null or no arguments leave the list empty.
        if (items != null && items.length > 0) {
            for (String catItem : items) {
                mCatagoryList.add(catItem);
            }
        }
    }

    private void setListener() {
        // 滚动选择器监听
        mWvCatagory.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mSelectItem = item;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_dialog_sure) {
            if (mListener != null) {
                mListener.onSelect(mSelectItem);
            }
        }
        // Cancel also closes the dialog, but only confirm calls the listener.
        this.dismiss();
    }

    /**
     * 选择类型后的回调接口
     */
    public interface OnCatagorySelectListener {
        void onSelect(String item);
    }
}
