/*
 * Hosts two tabs that both open OperationLog for the same device, one with flag all and one with
 * flag warn. Each tab passes on the extras this screen was launched with.
 */
package com.dranoro.arctictern;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;

public class TabOperationHistory extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		String name = null;

		TabHost myTabhost=this.getTabHost();
		LayoutInflater.from(this).inflate(R.layout.historytab, myTabhost.getTabContentView(), true);
		Bundle bundle = this.getIntent().getExtras();
		Intent intentTab1=new Intent();
		// putExtras copies the bundle's current entries into the intent. Changing flag to warn for
		// the second tab therefore leaves the first tab's all in place.
		bundle.putString("flag","all");
		intentTab1.putExtras(bundle);
		intentTab1.setClass(this, OperationLog.class);
		name = this.getResources().getString(R.string.tab_all);
		myTabhost.addTab(myTabhost.newTabSpec("tab1")
				.setIndicator(name,this.getResources().getDrawable(R.drawable.help_50))
				.setContent(intentTab1));

		Intent intentTab2=new Intent();
		bundle.putString("flag","warn");
		intentTab2.putExtras(bundle);
		intentTab2.setClass(this, OperationLog.class);
		name = this.getResources().getString(R.string.tab_unknown);
		myTabhost.addTab(myTabhost.newTabSpec("tab2")
				.setIndicator(name,this.getResources().getDrawable(R.drawable.info_50))
				.setContent(intentTab2));
		setTitle(R.string.menu_operation_log);
	}
}
