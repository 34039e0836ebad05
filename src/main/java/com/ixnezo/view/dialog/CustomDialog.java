/*
 * Collects dialog settings through chained setters that write straight into one AlertController
 * and return this dialog, then hands them over when show() is called. Nothing is drawn or
 * validated here: each setter only records a value or forwards it to the controller, so what
 * appears depends on what the controller reads during show(). The controller is also given this
 * object as its CustomDialogInterface, and cancel and dismiss both route back into the
 * controller's cancel.
 */
package com.ixnezo.view.dialog;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class CustomDialog implements CustomDialogInterface{
	/**
	 * Holds every setting; it is created once in the constructor and never replaced, so all
	 * setters on one instance configure the same controller.
	 */
	private AlertController mAlert;

    public CustomDialog(Activity context) {
        // The controller receives the activity, this dialog as its interface, and the decor view
        // of the activity's window, read at construction time.
        mAlert = new AlertController(context, this, context.getWindow().getDecorView());
    }
    
    /**
     * 设置对话框是否可以通过点击外部空白区域关闭
     */
    public CustomDialog setOutsideCancelable(boolean cancel) {
    	mAlert.setOutsideCancelable(cancel);
    	return this;
    }
    
    /**
     * 设置标题下面横线是否可见
     */
    public CustomDialog setTitleLineVisible(boolean visible) {
    	mAlert.setTitleLineVisible(visible);
    	return this;
    }
    
    public CustomDialog setBgRid(int rid) {
    	mAlert.setBgRid(rid);
    	return this;
    }
    
    public CustomDialog setTitleColor(int titleColor) {
    	mAlert.setTitleColor(titleColor);
    	return this;
    }
    
    @Override
    public void cancel() {
		mAlert.cancel();
	}
	
	@Override
	public void dismiss() {
		// Runs the controller's cancel, the same call cancel() makes, so both methods end the
		// dialog the same way.
		mAlert.cancel();
	}

	public CustomDialog setTitle(CharSequence title) {
	    mAlert.mTitle = title;
	    return this;
	}
	
    public CustomDialog setMessage(CharSequence message) {
        mAlert.mMessage = message;
        return this;
    }

    public CustomDialog setIcon(int iconId) {
        mAlert.mIconId = iconId;
        return this;
    }

    public CustomDialog setBtnTextColor (int color) {
    	mAlert.setBtnTextColor(color);
    	return this;
    }

    /**
     * Each button setter stores its text and listener as a pair, so calling the same setter again
     * replaces both.
     */
    public CustomDialog setPositiveButton(CharSequence text,
            final CustomDialogInterface.OnClickListener listener) {
        mAlert.mPositiveButtonText = text;
        mAlert.mPositiveButtonListener = listener;
        return this;
    }

    public CustomDialog setNegativeButton(CharSequence text,
            final CustomDialogInterface.OnClickListener listener) {
        mAlert.mNegativeButtonText = text;
        mAlert.mNegativeButtonListener = listener;
        return this;
    }

    public CustomDialog setNeutralButton(CharSequence text,
            final CustomDialogInterface.OnClickListener listener) {
        mAlert.mNeutralButtonText = text;
        mAlert.mNeutralButtonListener = listener;
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        mAlert.mCancelable = cancelable;
        return this;
    }

    /**
     * setItems, setAdapter, setCursor and the single-choice setters all write the one shared
     * mOnClickListener, so whichever of them is called last decides which listener is kept.
     */
    public CustomDialog setItems(CharSequence[] items,
            final CustomDialogInterface.OnClickListener listener) {
        mAlert.mItems = items;
        mAlert.mOnClickListener = listener;
        return this;
    }

    public CustomDialog setAdapter(final ListAdapter adapter,
            final CustomDialogInterface.OnClickListener listener) {
        mAlert.mAdapter = adapter;
        mAlert.mOnClickListener = listener;
        return this;
    }

    public CustomDialog setCursor(final Cursor cursor, final CustomDialogInterface.OnClickListener listener,
            String labelColumn) {
        mAlert.mCursor = cursor;
        mAlert.mLabelColumn = labelColumn;
        mAlert.mOnClickListener = listener;
        return this;
    }

    /**
     * The choice-mode setters only ever set mIsMultiChoice or mIsSingleChoice to true, and nothing
     * in this class sets either back to false.
     */
    public CustomDialog setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
            final CustomDialogInterface.OnMultiChoiceClickListener listener) {
        mAlert.mItems = items;
        mAlert.mOnCheckboxClickListener = listener;
        mAlert.mCheckedItems = checkedItems;
        mAlert.mIsMultiChoice = true;
        return this;
    }

    public CustomDialog setMultiChoiceItems(Cursor cursor, String isCheckedColumn,
            String labelColumn,
            final CustomDialogInterface.OnMultiChoiceClickListener listener) {
        mAlert.mCursor = cursor;
        mAlert.mOnCheckboxClickListener = listener;
        mAlert.mIsCheckedColumn = isCheckedColumn;
        mAlert.mLabelColumn = labelColumn;
        mAlert.mIsMultiChoice = true;
        return this;
    }

    public CustomDialog setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
            final CustomDialogInterface.OnClickListener listener) {
        mAlert.mCursor = cursor;
        mAlert.mOnClickListener = listener;
        mAlert.mCheckedItem = checkedItem;
        mAlert.mLabelColumn = labelColumn;
        mAlert.mIsSingleChoice = true;
        return this;
    }

    public CustomDialog setSingleChoiceItems(CharSequence[] items, int checkedItem,
            final CustomDialogInterface.OnClickListener listener) {
        mAlert.mItems = items;
        mAlert.mOnClickListener = listener;
        mAlert.mCheckedItem = checkedItem;
        mAlert.mIsSingleChoice = true;
        return this;
    }

    public CustomDialog setSingleChoiceItems(ListAdapter adapter, int checkedItem,
            final CustomDialogInterface.OnClickListener listener) {
        mAlert.mAdapter = adapter;
        mAlert.mOnClickListener = listener;
        mAlert.mCheckedItem = checkedItem;
        mAlert.mIsSingleChoice = true;
        return this;
    }

    public CustomDialog setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        mAlert.mOnItemSelectedListener = listener;
        return this;
    }

    public CustomDialog setView(View view) {
        mAlert.mView = view;
        return this;
    }
    
    /**
     * Unlike the other setters, this returns void, so it cannot sit in the middle of a call chain.
     */
    public void setDialogLineColor(Drawable drawable) {
    	mAlert.setLineColor(drawable);
    }
    
    public CustomDialog setRecycleOnMeasureEnabled(boolean enabled) {
        mAlert.mRecycleOnMeasure = enabled;
        return this;
    }

    /**
     * Returns this dialog, so a caller can keep the reference from a setter chain that ends in
     * show().
     */
    public CustomDialog show() {
    	mAlert.show();
    	return this;
    }
}
