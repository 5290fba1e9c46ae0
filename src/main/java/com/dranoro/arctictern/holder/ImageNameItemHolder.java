/*
 * Pairs a row's image view with its title text view so both are looked up once.
 */
package com.dranoro.arctictern.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class ImageNameItemHolder {
	public ImageView imageView;
	public TextView titleView;
}
