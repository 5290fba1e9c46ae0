// Stand-in for AChartEngine (not served by any registry): point styles.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
