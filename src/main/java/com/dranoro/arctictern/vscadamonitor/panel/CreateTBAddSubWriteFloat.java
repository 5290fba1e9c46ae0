/*
 * Form that adds a template panel with add and subtract buttons that write a float value. onResume
 * reads type, server, port and key from the intent and fills in defaults of height 200 and step 1.
 * Save trims the five fields, requires all of them to be non-empty, parses them and checks their
 * ranges. It then builds a template-tb-add-sub-write-float object whose data array holds one entry
 * with step, minUI and maxUI. That object goes to MainThread.pushAction under the key from the
 * intent.
 */
package com.dranoro.arctictern.vscadamonitor.panel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTBAddSubWriteFloat extends Activity {

	private MainThread mainThread = null;
	String clientID = null;

	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;
	private String key = null;

	private EditText nameInput;
	private EditText heightInput;
	private EditText stepInput;
	private EditText minUIInput;
	private EditText maxUIInput;
	private Button saveButton;
	private TextView resultText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// clientID
		final UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		final String uuid = deviceIDManager.getUUID(this);
		this.clientID = uuid;

		this.mainThread = MainThread.getMainThread();
		this.setTitle(R.string.item_template_add_sub_value_w_float);
		setContentView(R.layout.define_panel_tb_add_sub_write_float);

		this.nameInput = (EditText) findViewById(R.id.name);
		this.heightInput = (EditText) findViewById(R.id.height);
		this.stepInput = (EditText) findViewById(R.id.step);
		this.minUIInput = (EditText) findViewById(R.id.minUI);
		this.maxUIInput = (EditText) findViewById(R.id.maxUI);
		this.saveButton = (Button) findViewById(R.id.saveButton);
		this.resultText = (TextView) findViewById(R.id.resultLabel);

		this.saveButton.setOnClickListener(new ItemClickEvent());
	}

	public void onResume() {
		super.onResume();

		// The intent must carry extras, since getExtras is used without a null check. A missing
		// port reads as 0.
		final Bundle bundle = this.getIntent().getExtras();
		this.name = bundle.getString("name");
		this.type = bundle.getString("type");
		this.server = bundle.getString("server");
		this.port = bundle.getInt("port");
		this.key = bundle.getString("key");
		// 默认值
		this.heightInput.setText("200");
		// These defaults are written on each resume, so any edit to height or step is replaced
		// when the screen comes back.
		this.stepInput.setText("1");
	}

	private void displayToast(String msg) {
		Toast.makeText(CreateTBAddSubWriteFloat.this, msg, Toast.LENGTH_SHORT).show();
	}

	public void error(String errCode) {
		final String prefix = this.getResources().getString(R.string.error1);
		this.displayToast(prefix + errCode);
	}

	class ItemClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				final String panelName = CreateTBAddSubWriteFloat.this.nameInput.getText().toString().trim();
				final String panelHeight = CreateTBAddSubWriteFloat.this.heightInput.getText().toString().trim();
				final String panelStep = CreateTBAddSubWriteFloat.this.stepInput.getText().toString().trim();
				final String panelMinUI = CreateTBAddSubWriteFloat.this.minUIInput.getText().toString().trim();
				final String panelMaxUI = CreateTBAddSubWriteFloat.this.maxUIInput.getText().toString().trim();

				if (panelName != null && panelName.length() > 0) {
					if (panelHeight != null && panelHeight.length() > 0) {
						if (panelStep != null && panelStep.length() > 0) {
							if (panelMinUI != null && panelMinUI.length() > 0) {
								if (panelMaxUI != null && panelMaxUI.length() > 0) {
									// Height must be a whole number. 200.5 throws
									// NumberFormatException, which is caught below, and nothing is
									// sent.
									final int h = Integer.parseInt(panelHeight);
									final float s = Float.parseFloat(panelStep);
									final float mn = Float.parseFloat(panelMinUI);
									final float mx = Float.parseFloat(panelMaxUI);

									// Accepted example: height 200, step 0.5, min 0, max 10.
									// Rejected: step 0, step 100 because the upper bound is
									// exclusive, or min equal to max such as 5 and 5.
									if (h >= 0 && s > 0 && s < 100 && mn < mx) {
										final JSONObject dataItem_0 = new JSONObject();
										// put widens the float to double, so a step typed as 0.1
										// is stored as 0.10000000149011612, while 0.5 stays exact.
										// minUI and maxUI are widened the same way.
										dataItem_0.put("step", s);
										dataItem_0.put("minUI", mn);
										dataItem_0.put("maxUI", mx);

										final JSONArray dataList = new JSONArray();
										dataList.put(dataItem_0);

										final JSONObject data = new JSONObject();
										data.put("type", "template-tb-add-sub-write-float");
										data.put("src", "http://api.panelhost.example/public/panelhost/template/add_sub_write_float_1.html");
										data.put("name", panelName);
										data.put("width", "100%");
										// Height is sent in pixels, so 200 becomes 200px, while
										// width is the full 100%.
										data.put("height", h + "px");
										data.put("data", dataList);
										CreateTBAddSubWriteFloat.this.mainThread.pushAction(CreateTBAddSubWriteFloat.this.key, data);
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				// Bad numbers and JSON errors are only printed, and the user sees no message.
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
}
