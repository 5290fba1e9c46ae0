// Stand-in for AChartEngine (not served by any registry): a series whose x is a time in milliseconds.
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {
	public TimeSeries(String title) {
		super(title);
	}

	public void add(Date date, double value) {
		add(date.getTime(), value);
	}
}
