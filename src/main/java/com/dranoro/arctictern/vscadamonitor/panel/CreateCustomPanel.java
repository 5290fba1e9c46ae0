/*
 * Form that adds a custom panel embedding a page given by URL. onResume copies type, server and
 * port from the starting intent. Pressing save checks that the name and URL are non-empty and that
 * the URL starts with http. It then builds a panel-custom-src object sized 100% by 100% with an
 * empty data array and hands it to MainThread.pushAction.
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

public class CreateCustomPanel extends Activity {

	private MainThread mainThread = null;
	String clientID = null;

	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;

	private EditText nameInput;
	private EditText urlInput;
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
		this.setTitle(R.string.item_define_view);
		setContentView(R.layout.define_panel_custom);

		this.nameInput = (EditText) findViewById(R.id.name);
		this.urlInput = (EditText) findViewById(R.id.url);
		this.saveButton = (Button) findViewById(R.id.saveButton);
		this.resultText = (TextView) findViewById(R.id.resultLabel);

		this.saveButton.setOnClickListener(new ItemClickEvent());
	}

	public void onResume() {
		super.onResume();

		// Extras are read on every resume rather than in onCreate. The intent must carry extras,
		// and a missing port reads as 0.
		final Bundle bundle = this.getIntent().getExtras();
		this.name = bundle.getString("name");
		this.type = bundle.getString("type");
		this.server = bundle.getString("server");
		this.port = bundle.getInt("port");
	}

	private void displayToast(String msg) {
		Toast.makeText(CreateCustomPanel.this, msg, Toast.LENGTH_SHORT).show();
	}

	public void error(String errCode) {
		final String prefix = this.getResources().getString(R.string.error1);
		this.displayToast(prefix + errCode);
	}

	class ItemClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final String panelName = CreateCustomPanel.this.nameInput.getText().toString().trim();
			final String panelURL = CreateCustomPanel.this.urlInput.getText().toString().trim();

			if (panelName != null && panelName.length() > 0) {
				if (panelURL != null && panelURL.length() > 0) {
					if (panelURL.startsWith("http")) {
						try {
							final JSONObject data = new JSONObject();
							data.put("type", "panel-custom-src");
							data.put("src", panelURL);
							data.put("name", panelName);
							data.put("width", "100%");
							data.put("height", "100%");

							final JSONArray dataItem = new JSONArray();

							// The data array stays empty for this panel type, unlike the template
							// forms, which put one settings object in it.
							data.put("data", dataItem);

							// The key joins type, server and port with bars. For example, type T,
							// server host1 and port 9000 give T|host1|9000.
							final String key = CreateCustomPanel.this.type + "|" + CreateCustomPanel.this.server + "|"
									+ CreateCustomPanel.this.port;

							CreateCustomPanel.this.mainThread.pushAction(key, data);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
