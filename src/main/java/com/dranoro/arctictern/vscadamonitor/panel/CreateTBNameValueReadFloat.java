/*
 * Form that adds a read-only template panel showing a float value within a display range. onResume
 * reads type, server, port and key from the intent and fills in a default height of 200. Save
 * trims name, height, minUI and maxUI, requires all four to be non-empty, parses them and checks
 * their ranges. It then builds a template-tb-name-value-read-float object whose data array holds
 * one entry with minUI and maxUI. That object goes to MainThread.pushAction under the key from the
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

public class CreateTBNameValueReadFloat extends Activity {

	private MainThread mainThread = null;
	String clientID = null;

	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;
	private String key = null;

	private EditText nameInput;
	private EditText heightInput;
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
		this.setTitle(R.string.item_template_name_value_r_float);
		setContentView(R.layout.define_panel_tb_read_float);

		this.nameInput = (EditText) findViewById(R.id.name);
		this.heightInput = (EditText) findViewById(R.id.height);
		this.minUIInput = (EditText) findViewById(R.id.minUI);
		this.maxUIInput = (EditText) findViewById(R.id.maxUI);
		this.saveButton = (Button) findViewById(R.id.saveButton);
		this.resultText = (TextView) findViewById(R.id.resultLabel);

		this.saveButton.setOnClickListener(new ItemClickEvent());
	}

	public void onResume() {
		super.onResume();

		// Extras must be present, and a missing port reads as 0. The height default set below is
		// rewritten on every resume, replacing any edit to that field.
		final Bundle bundle = this.getIntent().getExtras();
		this.name = bundle.getString("name");
		this.type = bundle.getString("type");
		this.server = bundle.getString("server");
		this.port = bundle.getInt("port");
		this.key = bundle.getString("key");

		// 默认值
		this.heightInput.setText("200");
	}

	private void displayToast(String msg) {
		Toast.makeText(CreateTBNameValueReadFloat.this, msg, Toast.LENGTH_SHORT).show();
	}

	public void error(String errCode) {
		final String prefix = this.getResources().getString(R.string.error1);
		this.displayToast(prefix + errCode);
	}

	class ItemClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				final String panelName = CreateTBNameValueReadFloat.this.nameInput.getText().toString().trim();
				final String panelHeight = CreateTBNameValueReadFloat.this.heightInput.getText().toString().trim();
				final String panelMinUI = CreateTBNameValueReadFloat.this.minUIInput.getText().toString().trim();
				final String panelMaxUI = CreateTBNameValueReadFloat.this.maxUIInput.getText().toString().trim();

				if (panelName != null && panelName.length() > 0) {
					if (panelHeight != null && panelHeight.length() > 0) {
						if (panelMinUI != null && panelMinUI.length() > 0) {
							if (panelMaxUI != null && panelMaxUI.length() > 0) {
								// Height must parse as int and both bounds as float. Text such as
								// 200px or abc throws NumberFormatException, which is caught
								// below, so nothing is sent.
								final int h = Integer.parseInt(panelHeight);
								final float mn = Float.parseFloat(panelMinUI);
								final float mx = Float.parseFloat(panelMaxUI);

								// Accepted example: height 200, min -10, max 50. Rejected: min
								// equal to or above max, such as 5 and 5, or a negative height.
								if (h >= 0 && mn < mx) {
									final JSONObject dataItem_0 = new JSONObject();
									// The floats are widened to double by put, so a bound typed as
									// 0.1 is stored as 0.10000000149011612, while 0.5 stays exact.
									dataItem_0.put("minUI", mn);
									dataItem_0.put("maxUI", mx);

									final JSONArray dataList = new JSONArray();
									dataList.put(dataItem_0);

									final JSONObject data = new JSONObject();
									data.put("type", "template-tb-name-value-read-float");
									data.put("src", "http://api.panelhost.example/public/panelhost/template/name_value_read_float_1.html");
									data.put("name", panelName);
									data.put("width", "100%");
									// Height is sent in pixels, so 200 becomes 200px, while width
									// is the full 100%.
									data.put("height", h + "px");
									data.put("data", dataList);
									// The action is keyed by the intent's key. Failures above are
									// only printed, and the user gets no message.
									CreateTBNameValueReadFloat.this.mainThread.pushAction(CreateTBNameValueReadFloat.this.key, data);
								}
							}

						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
}
