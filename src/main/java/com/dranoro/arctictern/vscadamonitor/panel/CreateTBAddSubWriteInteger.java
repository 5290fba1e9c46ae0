/*
 * Form that adds a template panel with add and subtract buttons that write an integer value.
 * onResume reads type, server, port and key from the intent and fills in defaults of height 200
 * and step 1. Save trims name, height and step, requires all three to be non-empty and parses
 * height and step as int. It then builds a template-tb-add-sub-write-int object whose data array
 * holds one entry with the step. That object goes to MainThread.pushAction under the key from the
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

public class CreateTBAddSubWriteInteger extends Activity {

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
		this.setTitle(R.string.item_template_add_sub_value_w_int);
		this.setContentView(R.layout.define_panel_tb_add_sub_write_int);

		this.nameInput = (EditText) this.findViewById(R.id.name);
		this.heightInput = (EditText) this.findViewById(R.id.height);
		this.stepInput = (EditText) this.findViewById(R.id.step);
		this.saveButton = (Button) this.findViewById(R.id.saveButton);
		this.resultText = (TextView) this.findViewById(R.id.resultLabel);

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

		// default value
		this.heightInput.setText("200");
		// These defaults are written on every resume, so edits to height or step are replaced when
		// the screen comes back.
		this.stepInput.setText("1");
	}

	private void displayToast(String msg) {
		Toast.makeText(CreateTBAddSubWriteInteger.this, msg, Toast.LENGTH_SHORT).show();
	}

	public void error(String errCode) {
		final String prefix = this.getResources().getString(R.string.error1);
		this.displayToast(prefix + errCode);
	}

	class ItemClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {

				final String panelName = CreateTBAddSubWriteInteger.this.nameInput.getText().toString().trim();
				final String panelHeight = CreateTBAddSubWriteInteger.this.heightInput.getText().toString().trim();
				final String panelStep = CreateTBAddSubWriteInteger.this.stepInput.getText().toString().trim();

				if (panelName != null && panelName.length() > 0) {
					if (panelHeight != null && panelHeight.length() > 0) {
						if (panelStep != null && panelStep.length() > 0) {
							// Both fields must parse as int. A step of 1.5, or a number beyond the
							// int range, throws NumberFormatException, which is caught below, so
							// nothing is sent.
							final int h = Integer.parseInt(panelHeight);
							final int s = Integer.parseInt(panelStep);

							// A height of 0 passes, and the step must be at least 1. Unlike the
							// float template, step has no upper bound and there is no min or max.
							if (h >= 0 && s > 0) {
								final JSONObject dataItem_0 = new JSONObject();
								// step is stored as an int, so 1 serializes as 1 and not 1.0.
								dataItem_0.put("step", s);

								final JSONArray dataList = new JSONArray();
								dataList.put(dataItem_0);

								final JSONObject data = new JSONObject();
								data.put("type", "template-tb-add-sub-write-int");
								data.put("src", "http://api.panelhost.example/public/panelhost/template/add_sub_write_int_1.html");
								data.put("name", panelName);
								data.put("width", "100%");
								// Height is sent in pixels, so 200 becomes 200px.
								data.put("height", h + "px");
								data.put("data", dataList);
								// The action is keyed by the intent's key, not by a key built from
								// type, server and port.
								CreateTBAddSubWriteInteger.this.mainThread.pushAction(CreateTBAddSubWriteInteger.this.key, data);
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
