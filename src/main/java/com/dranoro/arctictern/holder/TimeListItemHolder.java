/*
 * Keeps one schedule row's views: a repeat label, seven day cells, an on and an off label/time
 * pair, and an enable checkbox.
 */
package com.dranoro.arctictern.holder;

import android.widget.CheckBox;
import android.widget.TextView;

public class TimeListItemHolder {
	public TextView repeat;
	public TextView day1;
	public TextView day2;
	public TextView day3;
	public TextView day4;
	public TextView day5;
	public TextView day6;
	public TextView day7;
	public TextView on_label;
	public TextView on_time;
	public TextView off_label;
	public TextView off_time;

	public CheckBox enable;
}
