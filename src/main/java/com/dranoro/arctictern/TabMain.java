/*
 * Main tab screen with three tabs (device list, map and advanced list), each running its own
 * activity as the tab's content. On every resume it checks for a network connection. If there is
 * none, it shows a dialog whose button closes this screen.
 */
package com.dranoro.arctictern;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;

public class TabMain extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		String name = null;

		TabHost myTabhost=this.getTabHost();
		// The tab layout is inflated into the host's content area first, so the tabs added below
		// have somewhere to show their activities.
		LayoutInflater.from(this).inflate(R.layout.historytab, myTabhost.getTabContentView(), true);
		Intent intentTab1=new Intent();
		intentTab1.setClass(this, DeviceGrid.class);
		name = this.getResources().getString(R.string.tab_device_list);
		myTabhost.addTab(myTabhost.newTabSpec("tab1")
				.setIndicator(name,this.getResources().getDrawable(R.drawable.help_50))
				.setContent(intentTab1));

		Intent intentTab3 = new Intent();
		intentTab3.setClass(this, DeviceMap.class);
		name = this.getResources().getString(R.string.tab_map);
		myTabhost.addTab(myTabhost.newTabSpec("tab2")
				.setIndicator(name,this.getResources().getDrawable(R.drawable.info_50))
				.setContent(intentTab3));

		Intent intentTab2=new Intent();
		intentTab2.setClass(this, AdvancedList.class);
		name = this.getResources().getString(R.string.tab_advanced_list);
		myTabhost.addTab(myTabhost.newTabSpec("tab3")
				.setIndicator(name,this.getResources().getDrawable(R.drawable.info_50))
				.setContent(intentTab2));

		setTitle(R.string.app_name);
	}

	@Override
	public void onResume() {
		super.onResume();

		// This check runs on every resume, so returning to the app without a connection shows the
		// dialog again. The tabs were already created in onCreate and stay in place behind the
		// dialog.
		ConnectionManager connectionManager = new ConnectionManager();
		boolean isConn = connectionManager.isConnected(this);
		if (!isConn) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.title_no_connection)
					.setMessage(R.string.desc_no_connection)
					.setPositiveButton(R.string.action_no_connection, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					})
					.show();
		}
	}
}
