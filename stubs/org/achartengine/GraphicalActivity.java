// Stand-in for AChartEngine (not served by any registry): shows the chart carried by the Intent.
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalActivity extends Activity {
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike AChartEngine, whose activity reads one serialized chart object and an optional
		// title extra, this stub rebuilds the view from separate dataset, renderer and format
		// extras.
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) getIntent().getSerializableExtra(ChartFactory.DATASET);
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) getIntent().getSerializableExtra(ChartFactory.RENDERER);
		setContentView(new GraphicalView(this, dataset, renderer, getIntent().getStringExtra(ChartFactory.FORMAT)));
	}
}
