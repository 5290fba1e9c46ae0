/*
 * Holds the label and value text views for the time and the operation of one delay row, plus its
 * enable checkbox.
 */
package com.dranoro.arctictern.holder;

import android.widget.CheckBox;
import android.widget.TextView;

public class DelayItemHolder {
	public TextView timeLabel;
	public TextView time;
	public CheckBox enable;
	public TextView operationLabel;
	public TextView operation;
}
