// Stand-in for AChartEngine (not served by any registry): draws each series as lines with title,
// axis titles and labels; y bounded by the renderer's y min/max when set, x by the data's range.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String format;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double minX, maxX, minY, maxY;
	private float left, top, right, bottom;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.format = format;
	}

	public XYMultipleSeriesDataset getDataset() { return dataset; }
	public XYMultipleSeriesRenderer getRenderer() { return renderer; }
	public String getFormat() { return format; }

	private float px(double x) { return (float) (left + (x - minX) / (maxX - minX) * (right - left)); }
	private float py(double y) { return (float) (bottom - (y - minY) / (maxY - minY) * (bottom - top)); }

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.isApplyBackgroundColor()) canvas.drawColor(renderer.getBackgroundColor());
		minX = minY = Double.MAX_VALUE;
		maxX = maxY = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		// Only the y bounds follow the renderer here; AChartEngine also takes the renderer's x min
		// and max when they are set, which this stub ignores, so x always spans the data.
		if (!Double.isNaN(renderer.getYAxisMin())) minY = renderer.getYAxisMin();
		if (!Double.isNaN(renderer.getYAxisMax())) maxY = renderer.getYAxisMax();
		if (minX > maxX) { minX = 0; maxX = 1; }
		if (minY > maxY) { minY = 0; maxY = 1; }
		if (maxX == minX) maxX = minX + 1;
		if (maxY == minY) maxY = minY + 1;

		int[] m = renderer.getMargins(); // top, left, bottom, right
		float titleSize = renderer.getChartTitleTextSize(), axisSize = renderer.getAxisTitleTextSize();
		float labelSize = renderer.getLabelsTextSize();
		left = m[1] + axisSize;
		top = m[0] + titleSize;
		right = getWidth() - m[3];
		bottom = getHeight() - m[2] - axisSize;

		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(1);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(titleSize);
		canvas.drawText(renderer.getChartTitle(), getWidth() / 2f, titleSize, paint);
		paint.setTextSize(axisSize);
		canvas.drawText(renderer.getXTitle(), (left + right) / 2, getHeight() - 4, paint);
		canvas.save();
		canvas.rotate(-90, axisSize, (top + bottom) / 2);
		canvas.drawText(renderer.getYTitle(), axisSize, (top + bottom) / 2, paint);
		canvas.restore();
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		paint.setTextSize(labelSize);
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		int nx = Math.max(1, renderer.getXLabels());
		for (int i = 0; i <= nx; i++) {
			double x = minX + (maxX - minX) * i / nx;
			label(canvas, renderer.isShowGridX(), px(x), bottom + labelSize + 4, dateFormat.format(new Date((long) x)), true);
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		if (!renderer.getYTextLabels().isEmpty()) {
			for (Map.Entry<Double, String> e : renderer.getYTextLabels().entrySet())
				if (e.getKey() >= minY && e.getKey() <= maxY)
					label(canvas, renderer.isShowGridY(), left - 4, py(e.getKey()), e.getValue(), false);
		} else {
			int ny = Math.max(1, renderer.getYLabels());
			for (int i = 0; i <= ny; i++) {
				double y = minY + (maxY - minY) * i / ny;
				label(canvas, renderer.isShowGridY(), left - 4, py(y), String.valueOf(Math.round(y * 100) / 100.0), false);
			}
		}

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(2);
		// No legend is drawn, even where the renderer would have AChartEngine show one below the
		// chart.
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer r = s < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(s) : new XYSeriesRenderer();
			paint.setColor(r.getColor());
			float lastX = 0, lastY = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = px(series.getX(i)), y = py(series.getY(i));
				if (i > 0) canvas.drawLine(lastX, lastY, x, y, paint);
				// Only PointStyle.CIRCLE gets a marker here; AChartEngine also draws its other
				// point styles, such as SQUARE, TRIANGLE and X, which this stub skips.
				if (r.getPointStyle() == PointStyle.CIRCLE) canvas.drawCircle(x, y, renderer.getPointSize(), paint);
				if (r.isDisplayChartValues()) canvas.drawText(String.valueOf(series.getY(i)), x, y - 4, paint);
				lastX = x;
				lastY = y;
			}
		}
		canvas.restore();
	}

	/** Draws one axis label at (x, y) and, when grid is set, a grid line through it. */
	private void label(Canvas canvas, boolean grid, float x, float y, String text, boolean onXAxis) {
		paint.setColor(Color.LTGRAY);
		canvas.drawText(text, x, onXAxis ? y : y + paint.getTextSize() / 3, paint);
		if (!grid) return;
		paint.setColor(Color.DKGRAY);
		if (onXAxis) canvas.drawLine(x, top, x, bottom, paint);
		else canvas.drawLine(left, y, right, y, paint);
	}
}
