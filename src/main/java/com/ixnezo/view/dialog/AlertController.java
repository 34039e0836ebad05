/*
 * Holds a dialog's content in public fields set by the caller. show inflates a fresh layout, fills
 * title, icon, message, list, custom view and buttons from those fields, and adds it to the decor
 * view. cancel removes that layout, and show calls it first, so showing twice leaves one copy.
 * Buttons and plain list items run their listener and then dismiss. Single-choice items leave the
 * dialog open, and multi-choice items only record their checked state. Back cancels when
 * mCancelable is set, and clicks on the root layer cancel when outsideCancelable is set.
 */
package com.ixnezo.view.dialog;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * Draws a CustomDialog as a layer over the activity's decor view: title, message, a list or a
 * custom view, and up to three buttons. A button or a plain list item runs its listener and
 * closes the dialog.
 */
public class AlertController
{
	/**
	 * These fields are read only in show, so changes made later take effect on the next show.
	 */
	public CharSequence mTitle;
	public CharSequence mMessage;
	public int mIconId;
	public CharSequence mPositiveButtonText;
	public CustomDialogInterface.OnClickListener mPositiveButtonListener;
	public CharSequence mNegativeButtonText;
	public CustomDialogInterface.OnClickListener mNegativeButtonListener;
	public CharSequence mNeutralButtonText;
	public CustomDialogInterface.OnClickListener mNeutralButtonListener;
	public boolean mCancelable = true;
	public CharSequence[] mItems;
	public ListAdapter mAdapter;
	public Cursor mCursor;
	public String mLabelColumn;
	public String mIsCheckedColumn;
	public CustomDialogInterface.OnClickListener mOnClickListener;
	public CustomDialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
	public boolean[] mCheckedItems;
	public boolean mIsMultiChoice;
	public boolean mIsSingleChoice;
	/**
	 * -1 means no row is preselected in single-choice mode.
	 */
	public int mCheckedItem = -1;
	public AdapterView.OnItemSelectedListener mOnItemSelectedListener;
	public View mView;
	public boolean mRecycleOnMeasure = true;

	private final Activity mContext;
	private final CustomDialogInterface mDialog;
	/**
	 * Cast to ViewGroup so the dialog layout can be added to it and removed from it.
	 */
	private final ViewGroup mDecor;
	/**
	 * The inflated layout while it is shown, null otherwise.
	 */
	private View mRoot;
	private boolean outsideCancelable;
	private boolean titleLineVisible = true;
	private int bgRid;
	/**
	 * Boxed so that null means the layout's own colour is kept.
	 */
	private Integer titleColor;
	private Integer btnTextColor;
	private Drawable lineDrawable;

	public AlertController(Activity context, CustomDialogInterface dialog, View decorView)
	{
		mContext = context;
		mDialog = dialog;
		mDecor = (ViewGroup) decorView;
	}

	public void setOutsideCancelable(boolean cancel)
	{
		outsideCancelable = cancel;
	}

	public void setTitleLineVisible(boolean visible)
	{
		titleLineVisible = visible;
	}

	public void setBgRid(int rid)
	{
		bgRid = rid;
	}

	public void setTitleColor(int color)
	{
		titleColor = color;
	}

	public void setBtnTextColor(int color)
	{
		btnTextColor = color;
	}

	public void setLineColor(Drawable drawable)
	{
		lineDrawable = drawable;
	}

	public void cancel()
	{
		// Does nothing when nothing is shown, so it can run more than once.
		if (mRoot != null)
		{
			mDecor.removeView(mRoot);
			mRoot = null;
		}
	}

	public void show()
	{
		cancel();
		// Inflated with mDecor for layout params but not attached; it joins the decor only at the
		// end of show, after every part is set.
		mRoot = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog, mDecor, false);
		View panel = mRoot.findViewById(R.id.custom_dialog_panel);
		if (bgRid != 0)
			panel.setBackgroundResource(bgRid);

		TextView title = (TextView) mRoot.findViewById(R.id.custom_dialog_title);
		ImageView icon = (ImageView) mRoot.findViewById(R.id.custom_dialog_icon);
		View titleLine = mRoot.findViewById(R.id.custom_dialog_title_line);
		// An empty title counts as no title, which hides both the title and its line.
		boolean hasTitle = mTitle != null && mTitle.length() > 0;
		title.setText(mTitle);
		title.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
		if (titleColor != null)
			title.setTextColor(titleColor);
		if (mIconId != 0)
		{
			icon.setImageResource(mIconId);
			icon.setVisibility(View.VISIBLE);
		}
		titleLine.setVisibility(hasTitle && titleLineVisible ? View.VISIBLE : View.GONE);
		View btnLine = mRoot.findViewById(R.id.custom_dialog_btn_line);
		if (lineDrawable != null)
		{
			titleLine.setBackgroundDrawable(lineDrawable);
			btnLine.setBackgroundDrawable(lineDrawable);
		}

		TextView message = (TextView) mRoot.findViewById(R.id.custom_dialog_message);
		message.setText(mMessage);
		// Unlike the title, the message shows for any non-null text, even an empty one.
		message.setVisibility(mMessage != null ? View.VISIBLE : View.GONE);

		setupList((ListView) mRoot.findViewById(R.id.custom_dialog_list));
		if (mView != null)
		{
			FrameLayout custom = (FrameLayout) mRoot.findViewById(R.id.custom_dialog_custom);
			// A custom view reused across shows still sits in the previous layout. It is detached
			// first, because adding a view that already has a parent throws.
			if (mView.getParent() != null)
				((ViewGroup) mView.getParent()).removeView(mView);
			custom.addView(mView);
			custom.setVisibility(View.VISIBLE);
		}

		// At least one button with text makes the divider above the buttons show.
		boolean hasButton = setupButton(R.id.custom_dialog_negative, mNegativeButtonText, mNegativeButtonListener, CustomDialogInterface.BUTTON_NEGATIVE);
		hasButton |= setupButton(R.id.custom_dialog_neutral, mNeutralButtonText, mNeutralButtonListener, CustomDialogInterface.BUTTON_NEUTRAL);
		hasButton |= setupButton(R.id.custom_dialog_positive, mPositiveButtonText, mPositiveButtonListener, CustomDialogInterface.BUTTON_POSITIVE);
		btnLine.setVisibility(hasButton ? View.VISIBLE : View.GONE);

		// Only clicks that reach the root layer itself land here; they cancel only when
		// outsideCancelable is on.
		mRoot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (outsideCancelable)
					mDialog.cancel();
			}
		});
		mRoot.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Back is always consumed while the dialog has focus, so it does not reach the
				// activity. It cancels only on key up and only when mCancelable is set.
				if (keyCode != KeyEvent.KEYCODE_BACK)
					return false;
				if (mCancelable && event.getAction() == KeyEvent.ACTION_UP)
					mDialog.cancel();
				return true;
			}
		});
		mDecor.addView(mRoot);
		// The root needs focus for its key listener to receive Back.
		mRoot.requestFocus();
	}

	private boolean setupButton(int id, final CharSequence text, final CustomDialogInterface.OnClickListener listener, final int which)
	{
		Button btn = (Button) mRoot.findViewById(id);
		// A null text hides the button, while an empty text still shows it.
		if (text == null)
		{
			btn.setVisibility(View.GONE);
			return false;
		}
		btn.setText(text);
		if (btnTextColor != null)
			btn.setTextColor(btnTextColor);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button's own text is passed as item. The dialog is dismissed even when there
				// is no listener.
				if (listener != null)
					listener.onClick(mDialog, which, text);
				mDialog.dismiss();
			}
		});
		return true;
	}

	private void setupList(final ListView list)
	{
		ListAdapter adapter = mAdapter;
		// Multi-choice wins when both flags are set, and the row layout follows the same choice.
		int choiceMode = mIsMultiChoice ? ListView.CHOICE_MODE_MULTIPLE
				: mIsSingleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE;
		int itemLayout = mIsMultiChoice ? android.R.layout.simple_list_item_multiple_choice
				: mIsSingleChoice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
		// A given adapter wins over mItems, and mItems win over a cursor. With none of them, the
		// list stays hidden.
		if (adapter == null && mItems != null)
			adapter = new ArrayAdapter<CharSequence>(mContext, itemLayout, android.R.id.text1, mItems);
		else if (adapter == null && mCursor != null)
			adapter = new SimpleCursorAdapter(mContext, itemLayout, mCursor, new String[] { mLabelColumn },
					new int[] { android.R.id.text1 }, 0);
		if (adapter == null)
			return;
		list.setVisibility(View.VISIBLE);
		list.setAdapter(adapter);
		list.setChoiceMode(choiceMode);
		if (mIsMultiChoice && mCheckedItems != null)
		{
			for (int i = 0; i < mCheckedItems.length; i++)
				list.setItemChecked(i, mCheckedItems[i]);
		}
		else if (mIsMultiChoice && mCursor != null && mIsCheckedColumn != null)
		{
			// Walks the cursor rows from 0 until moveToPosition fails; a column value of exactly 1
			// means checked.
			int col = mCursor.getColumnIndexOrThrow(mIsCheckedColumn);
			for (int i = 0; mCursor.moveToPosition(i); i++)
				list.setItemChecked(i, mCursor.getInt(col) == 1);
		}
		else if (mIsSingleChoice && mCheckedItem >= 0)
		{
			list.setItemChecked(mCheckedItem, true);
			// Also scrolls the list so the preselected row is in view.
			list.setSelection(mCheckedItem);
		}
		if (mOnItemSelectedListener != null)
			list.setOnItemSelectedListener(mOnItemSelectedListener);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (mIsMultiChoice)
				{
					// By the time the listener runs, the ListView has already toggled the row. So
					// isItemChecked gives the new state, which is copied back into the caller's
					// mCheckedItems.
					boolean checked = list.isItemChecked(position);
					if (mCheckedItems != null && position < mCheckedItems.length)
						mCheckedItems[position] = checked;
					if (mOnCheckboxClickListener != null)
						mOnCheckboxClickListener.onClick(mDialog, position, checked);
					return;
				}
				// The text comes from mItems when in range. Otherwise it comes from the row view
				// if that is a TextView, as with cursor rows, and is null if neither applies.
				CharSequence item = mItems != null && position < mItems.length ? mItems[position] : null;
				if (item == null && view instanceof TextView)
					item = ((TextView) view).getText();
				if (mOnClickListener != null)
					mOnClickListener.onClick(mDialog, position, item);
				// Single-choice picks leave the dialog open.
				if (!mIsSingleChoice)
					mDialog.dismiss();
			}
		});
	}
}
