package com.ixnezo.view.dialog;

public interface CustomDialogInterface
{
	int BUTTON_POSITIVE = -1;
	int BUTTON_NEGATIVE = -2;
	int BUTTON_NEUTRAL = -3;

	void cancel();

	void dismiss();

	interface OnClickListener
	{
		/** item is the clicked list item's text, or the button's text for a button. */
		void onClick(CustomDialogInterface dialog, int which, CharSequence item);
	}

	interface OnMultiChoiceClickListener
	{
		void onClick(CustomDialogInterface dialog, int which, boolean isChecked);
	}
}
