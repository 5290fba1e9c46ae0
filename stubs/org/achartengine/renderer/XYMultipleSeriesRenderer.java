// Stand-in for AChartEngine (not served by any registry): chart-wide settings; keeps what is drawn,
// accepts and ignores the interaction settings (legend, zoom, pan, label alignment).
package org.achartengine.renderer;

import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds chart-wide drawing settings as plain fields with getters and setters, plus y text labels
 * kept sorted by y and the list of per-series renderers; unset y-axis bounds stay NaN.
 */
public class XYMultipleSeriesRenderer implements Serializable {
	private String chartTitle = "", xTitle = "", yTitle = "";
	private float chartTitleTextSize = 15, axisTitleTextSize = 12, labelsTextSize = 10, pointSize = 3;
	private boolean showGridX, showGridY, applyBackgroundColor;
	private int backgroundColor = 0xFF000000, xLabels = 5, yLabels = 5;
	private double yAxisMin = Double.NaN, yAxisMax = Double.NaN;
	private int[] margins = { 20, 30, 10, 20 };
	private final TreeMap<Double, String> yTextLabels = new TreeMap<Double, String>();
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

	public void setChartTitle(String title) { chartTitle = title; }
	public String getChartTitle() { return chartTitle; }
	public void setXTitle(String title) { xTitle = title; }
	public String getXTitle() { return xTitle; }
	public void setYTitle(String title) { yTitle = title; }
	public String getYTitle() { return yTitle; }
	public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
	public float getChartTitleTextSize() { return chartTitleTextSize; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setPointSize(float size) { pointSize = size; }
	public float getPointSize() { return pointSize; }
	public void setShowGridX(boolean show) { showGridX = show; }
	public boolean isShowGridX() { return showGridX; }
	public void setShowGridY(boolean show) { showGridY = show; }
	public boolean isShowGridY() { return showGridY; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public int getBackgroundColor() { return backgroundColor; }
	public void setXLabels(int count) { xLabels = count; }
	public int getXLabels() { return xLabels; }
	public void setYLabels(int count) { yLabels = count; }
	public int getYLabels() { return yLabels; }
	public void setYAxisMin(double min) { yAxisMin = min; }
	public double getYAxisMin() { return yAxisMin; }
	public void setYAxisMax(double max) { yAxisMax = max; }
	public double getYAxisMax() { return yAxisMax; }
	/** top, left, bottom, right */
	public void setMargins(int[] m) { margins = m; }
	public int[] getMargins() { return margins; }
	public void addYTextLabel(double y, String text) { yTextLabels.put(y, text); }
	public Map<Double, String> getYTextLabels() { return yTextLabels; }
	public void addSeriesRenderer(XYSeriesRenderer r) { seriesRenderers.add(r); }
	public int getSeriesRendererCount() { return seriesRenderers.size(); }
	public XYSeriesRenderer getSeriesRendererAt(int index) { return seriesRenderers.get(index); }

	/**
	 * These setters discard their arguments and have no getters, unlike AChartEngine, whose
	 * renderer stores the axes, legend, zoom, pan and label-alignment settings.
	 */
	public void setShowAxes(boolean show) { }
	public void setShowLegend(boolean show) { }
	public void setZoomButtonsVisible(boolean visible) { }
	public void setPanEnabled(boolean x, boolean y) { }
	public void setZoomEnabled(boolean x, boolean y) { }
	public void setPanLimits(double[] limits) { }
	public void setZoomLimits(double[] limits) { }
	public void setXLabelsAlign(Paint.Align align) { }
	public void setYLabelsAlign(Paint.Align align) { }
}
