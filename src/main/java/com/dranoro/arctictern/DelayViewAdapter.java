/*
 * Adapter that shows the "delay" JSON array, one row per delay task, with its time, a turn-on or
 * turn-off label and an enable checkbox. getView reads each row straight from the stored JSON
 * object by position. Clicks on a row's checkbox send enableDeviceDelay to MainThread with that
 * row's index and 1 or 0, using the client, device and server details given to the constructor.
 */
package com.dranoro.arctictern;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dranoro.arctictern.holder.DelayItemHolder;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelayViewAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater layoutInflater;
	private JSONObject jsonObj=null;
	private MainThread mainThread=null;
	private String clientID=null;
	private String deviceID=null;
	private String deviceName=null; 
	private String server=null;
	private int port=0;
	public DelayViewAdapter(Context context,JSONObject obj, MainThread mainThread ,
			String userID,String deviceID,String deviceName,String server,int port) {
		this.context = context;
		this.jsonObj=obj;
		this.mainThread=mainThread;
		this.clientID=userID;
		this.deviceID=deviceID;
		this.deviceName=deviceName;
		this.server=server;
		this.port=port;
		this.layoutInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
	    // getJSONArray throws when "delay" is missing or is not an array; that case is caught and
	    // counted as 0 rows, as is a null object.
	    if (jsonObj != null) {
	        try {
	            JSONArray array = jsonObj.getJSONArray("delay");
	            if (array != null) {
	                return array.length();
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
		return 0;

	}
	@Override
	public Object getItem(int position) {

		// Rows are read from jsonObj inside getView, so no item object is handed out.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		DelayItemHolder holder=null;
		// A recycled row reuses the holder stored in its tag; every field is set again below, so
		// no content from its earlier position remains.
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.delayitem, null);
			holder=new DelayItemHolder();
			holder.timeLabel=(TextView)convertView.findViewById(R.id.time);
			holder.operationLabel=(TextView)convertView.findViewById(R.id.operation);
			holder.time=(TextView)convertView.findViewById(R.id.delaytime);
			holder.operation=(TextView)convertView.findViewById(R.id.delayaction);
			holder.enable=(CheckBox)convertView.findViewById(R.id.enable);
			convertView.setTag(holder);
		}else{
			holder=(DelayItemHolder)convertView.getTag();
		}
		if(jsonObj!=null){
		    try {
		    JSONArray array=jsonObj.getJSONArray("delay");
			if(array!=null){
				// The position is copied into a final for the listener, and a new listener is set
				// on each bind, so a recycled checkbox sends its current row index.
				final int p=position;
				JSONObject object=(JSONObject)array.get(position);
				String delayTime=object.getString("time");
				final int operation=object.getInt("action");
				final int enable=object.getInt("enable");
				holder.time.setText(delayTime.toCharArray(),0, delayTime.length());
				holder.enable.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox box=(CheckBox)v;
						// isChecked already holds the toggled value when onClick runs, so checking
						// sends 1 and unchecking sends 0.
						if(box.isChecked()){
							mainThread.enableDeviceDelay(clientID,deviceID,p,1, server, port);
						}else{
							mainThread.enableDeviceDelay(clientID,deviceID,p,0, server, port);
						}


					}
				});
				// Action 1 shows the turnon1 label; every other value shows turnoff1.
				if(1==operation){
				    holder.operation.setText(R.string.turnon1);
				}else{
				    holder.operation.setText(R.string.turnoff1);
				}
				// setChecked does not call the click listener, so restoring the stored enable
				// value sends no request.
				if(1==enable){
					holder.enable.setChecked(true);
				}else{
					holder.enable.setChecked(false);
				}
			}
		    } catch (JSONException e) {
                e.printStackTrace();
            }
		}
		return convertView;
	}

}
