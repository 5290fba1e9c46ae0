/*
 * Keeps one shared object that sends text commands to remote servers and passes their replies to
 * whichever screens are registered at the time. Each request method builds a line such as
 * "C,3002,<id>,\r" and queues it, with a host and port, on a ModemThread that init starts on a
 * thread of its own. Replies arrive as Message objects through the Handler that init binds to this
 * class, and handleMessage picks a branch by the four-digit code at the start of the text. Screens
 * hook in through the setAct_* methods, so a screen receives replies only while its field is
 * non-null. The class also holds per-device JSON lists of triggers, actions, input devices and
 * timers, plus a string key map, which any caller of the singleton reads and writes. getMainThread
 * creates the instance and runs init once; an instance made any other way has no handler, no modem
 * thread and no maps.
 */
package com.dranoro.arctictern.socket;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dranoro.arctictern.AIDeviceSetting;
import com.dranoro.arctictern.AddDevice;
import com.dranoro.arctictern.AdvancedList;
import com.dranoro.arctictern.DIDeviceHistoryData;
import com.dranoro.arctictern.Delay;
import com.dranoro.arctictern.DeviceDetail;
import com.dranoro.arctictern.DeviceGrid;
import com.dranoro.arctictern.DeviceList;
import com.dranoro.arctictern.DeviceMap;
import com.dranoro.arctictern.EnergyHistoryData;
import com.dranoro.arctictern.EventLog;
import com.dranoro.arctictern.GridGroupDetail;
import com.dranoro.arctictern.GroupDetail;
import com.dranoro.arctictern.HistoryData;
import com.dranoro.arctictern.InputDevice;
import com.dranoro.arctictern.OperationLog;
import com.dranoro.arctictern.ResponseError;
import com.dranoro.arctictern.SetLocation;
import com.dranoro.arctictern.Timer;
import com.dranoro.arctictern.UpdateDelay;
import com.dranoro.arctictern.UpdateTimer;
import com.dranoro.arctictern.VAIDeviceDetail;
import com.dranoro.arctictern.VIntegralDeviceDetail;
import com.dranoro.arctictern.modbus_rtu.ModBusIOCmd;
import com.dranoro.arctictern.rule.AITrigger;
import com.dranoro.arctictern.rule.AlarmLog;
import com.dranoro.arctictern.rule.DIODelayTrigger;
import com.dranoro.arctictern.rule.DIOTrigger;
import com.dranoro.arctictern.rule.DOAction;
import com.dranoro.arctictern.rule.DefineRule;
import com.dranoro.arctictern.rule.EventTrigger;
import com.dranoro.arctictern.rule.RuleDetail;
import com.dranoro.arctictern.rule.RuleList;
import com.dranoro.arctictern.rule.RuleServerList;
import com.dranoro.arctictern.vdevice.CreateModbusInputDevice;
import com.dranoro.arctictern.vdevice.DefineVAIDIDevice;
import com.dranoro.arctictern.vdevice.DefineVAIIntegralDevice;
import com.dranoro.arctictern.vdevice.VAIIntegralHistoryData;
import com.dranoro.arctictern.vdevice.VDeviceDetail;
import com.dranoro.arctictern.vdevice.VDeviceList;
import com.dranoro.arctictern.vdevice.VDeviceServerList;
import com.dranoro.arctictern.vmonitor.CreateModbusOutputDevice;
import com.dranoro.arctictern.vmonitor.DefineVAIDIMonitor;
import com.dranoro.arctictern.vmonitor.MonitorActionLog;
import com.dranoro.arctictern.vmonitor.MonitorAlarmLog;
import com.dranoro.arctictern.vmonitor.VMonitorDetail;
import com.dranoro.arctictern.vmonitor.VMonitorList;
import com.dranoro.arctictern.vmonitor.VMonitorServerList;
import com.dranoro.arctictern.vscadamonitor.DefineVSMonitor;
import com.dranoro.arctictern.vscadamonitor.VSMonitorAdminDetail;
import com.dranoro.arctictern.vscadamonitor.VSMonitorList;
import com.dranoro.arctictern.vscadamonitor.VSMonitorServerList;
import com.dranoro.arctictern.vscadamonitor.WriteIO;
import com.dranoro.arctictern.vscadamonitor.panel.CategoryGrid;
import com.dranoro.arctictern.vscadamonitor.panel.ImageGrid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements Handler.Callback so that the Handler created in init passes each reply message to
 * handleMessage, on the thread whose Looper that Handler was bound to.
 */
public class MainThread  implements Handler.Callback {
   

	   /**
	    * The single instance, null until the first getMainThread call, which creates it and runs
	    * init on it.
	    */
	   static MainThread mainThread;
	   /**
	    * Log tag shared by the getMainThread trace and the per-message trace in handleMessage.
	    */
	   static private final String TAG = "LogActivity";

	    /**
	     * Worker that postMessage and postSysMessage queue Command objects on. init creates it,
	     * hands it the handler whose callback is handleMessage, and starts it. While it is null,
	     * both post methods drop their command without any notice.
	     */
	    ModemThread modemThread;
	    
	    /**
	     * Created in init with this object as its callback. The Handler(Callback) constructor
	     * binds to the Looper of the calling thread, so handleMessage runs on whatever thread made
	     * the first getMainThread call.
	     */
	    Handler handler=null;
	    
	    /**
	     * Screen references used to route replies. Each one is null until its setter runs.
	     * Whenever handleMessage uses an Activity-typed field, it first casts it to one concrete
	     * screen class, for example DeviceList for this one. The object registered must therefore
	     * be of that class, or the cast throws ClassCastException when a matching reply arrives.
	     * Setting a field back to null keeps that screen out of the branches that test for null.
	     */
	    Activity act_device_list=null;
	    Activity act_device_grid=null;
	    Activity act_add_device=null;
	    /**
	     * Typed as DeviceDetail rather than Activity, so handleMessage calls update, updateStatus
	     * and error on it directly, without a cast.
	     */
	    DeviceDetail act_device_detail=null;
	    Activity act_device_timer=null;
	    Activity act_device_timer_detail=null;
	    Activity act_device_delay=null;
	    Activity act_device_delay_detail=null;
	    Activity act_operation_log=null;
	    Activity act_dio_trigger=null;
	    Activity act_do_action=null;
	    Activity act_rule_list=null;
	    Activity act_define_rule=null;
	    Activity act_rule_detail=null;
	    Activity act_di_history_data=null;
	    Activity act_advanced=null;
	    Activity message_service=null;
	    Activity act_ai_history_data=null;
	    Activity act_ai_trigger=null;
	    Activity act_ai_device_setting=null;
	    Activity act_set_location=null;
	    Activity act_device_map=null;
	    Activity act_event_log=null;
	    Activity act_event_trigger=null;
	    Activity act_alarm_log=null;
	    Activity act_energy_log=null;
	    Activity act_rule_server_list=null;
	    Activity act_dio_delay_trigger=null;
	    Activity act_group_detail=null;
	    Activity act_grid_group_detail=null;
	    Activity act_vdevice_list=null;
	    Activity act_vdevice_instance_list=null;
	    Activity act_vdevice_instance_detail=null;
	    Activity act_vai_detail=null;
	    Activity act_v_integral_detail=null;
	    Activity act_vaidi_define=null;
	    Activity act_vai_integral_define=null;
	    /**
	     * Typed as InputDevice, so the 4004 and 4005 branches call update and error on it without
	     * a cast.
	     */
	    InputDevice act_add_input_device=null;
	    Activity act_vai_integral_history = null;
	    Activity act_vmonitor_list=null;
	    Activity act_vmonitor_instance_list=null;
	    Activity act_vmonitor_instance_detail=null;
	    Activity act_vaidi_monitor_define=null;
	    Activity act_alarm_log_monitor=null;
	    Activity act_action_log_monitor=null;
	    Activity act_vsmonitor_list=null;
	    Activity act_vsmonitor_instance_list=null;
	    Activity act_vsmonitor_instance_detail=null;
	    Activity act_vsmonitor_define=null;
	    Activity act_category_grid=null;
	    Activity act_image_grid=null;
	    /**
	     * These three fields are held by their own types, so handleMessage calls ok, error and
	     * updateResponse on them directly.
	     */
	    WriteIO act_write_io = null;
	    ResponseError act_response_error=null;
		ModBusIOCmd act_modbus_io_cmd=null;
		Activity act_create_modbus_input_device=null;
		Activity act_create_modbus_output_device=null;
	    
	    
	    /**
	     * Setters like this one register a screen as a reply target, and passing null removes it.
	     * Nothing in this class ever clears them, so a screen stays a target until some caller
	     * sets its field back to null.
	     */
	    public void setAct_write_io(WriteIO _act_write_io){
	    	act_write_io = _act_write_io;
	    }
	    
	    public void setAct_create_modbus_output_device(Activity _act_create_modbus_output_device){
	    	act_create_modbus_output_device = _act_create_modbus_output_device;
	    }
	    
	    public void setAct_create_modbus_input_device(Activity _act_create_modbus_input_device){
	    	act_create_modbus_input_device = _act_create_modbus_input_device;
	    }
	    
	    public void setAct_modbus_io_cmd(ModBusIOCmd _act_modbus_io_cmd){
	    	act_modbus_io_cmd = _act_modbus_io_cmd;
	    }
	    
	    public void setAct_response_error(ResponseError _act_response_error){
	    	act_response_error = _act_response_error;
	    }
	    
	    public void setAct_category_grid(Activity _act_category_grid){
	    	act_category_grid = _act_category_grid;
	    }
	    
	    public void setAct_image_grid(Activity _act_image_grid){
	    	act_image_grid = _act_image_grid;
	    }
	    
	    public void setAct_vsmonitor_define(Activity _act_vsmonitor_define){
	    	act_vsmonitor_define = _act_vsmonitor_define;
	    }
	    
	    public void setAct_vsmonitor_list(Activity _act_vsmonitor_list){
	    	act_vsmonitor_list = _act_vsmonitor_list;
	    }
	    
	    public void setAct_vsmonitor_instance_list(Activity _act_vsmonitor_instance_list ){
	    	act_vsmonitor_instance_list = _act_vsmonitor_instance_list;
	    }
	    
	    public void setAct_vsmonitor_instance_detail(Activity _act_vsmonitor_instance_detail){
	    	act_vsmonitor_instance_detail = _act_vsmonitor_instance_detail;
	    }
	    
	    public void setAct_grid_group_detail(Activity _act_grid_group_detail){
	    	act_grid_group_detail = _act_grid_group_detail;
	    }
	    
	    public void setAct_device_grid(Activity _act_device_grid){
	    	act_device_grid = _act_device_grid;
	    }
	    
	    public void setAct_alarm_log_monitor(Activity _act_alarm_log_monitor){
	    	act_alarm_log_monitor = _act_alarm_log_monitor;
	    }
	    
	    public void setAct_action_log_monitor(Activity _act_action_log_monitor){
	    	act_action_log_monitor = _act_action_log_monitor;
	    }
	    
	    public void setAct_vaidi_monitor_define(Activity _act_vaidi_monitor_define){
	    	act_vaidi_monitor_define = _act_vaidi_monitor_define;
	    }
	    
	    public void setAct_vmonitor_instance_detail(Activity _act_vmonitor_instance_detail){
	    	act_vmonitor_instance_detail = _act_vmonitor_instance_detail;
	    }
	    
	    public void setAct_vmonitor_list(Activity _act_vmonitor_list){
	    	act_vmonitor_list = _act_vmonitor_list;
	    }
	    
	    public void setAct_vmonitor_instance_list(Activity _act_vmonitor_instance_list ){
	    	act_vmonitor_instance_list = _act_vmonitor_instance_list;
	    }
	    
	    public void setAct_vai_integral_history(Activity _act_vai_integral_history ){
	    	act_vai_integral_history = _act_vai_integral_history;
	    }
	    
	    public void setAct_add_input_device (InputDevice _act_add_input_device) {
	    	act_add_input_device = _act_add_input_device;
	    }
	    
	    public void setAct_vaidi_define (Activity _act_vaidi_define) {
	    	act_vaidi_define = _act_vaidi_define;
	    }
	    
	    public void setAct_vai_integral_define (Activity _act_vai_integral_define) {
	    	act_vai_integral_define = _act_vai_integral_define;
	    }
	    
	    public void setAct_vai_detail(Activity _act_vai_detail) {
	    	act_vai_detail = _act_vai_detail;
	    }
	    
	    public void setAct_v_integral_detail(Activity _act_v_integral_detail) {
	    	act_v_integral_detail = _act_v_integral_detail;
	    }
	    
	    public void setAct_vdevice_instance_detail(Activity _act_vdevice_instance_detail) {
	    	act_vdevice_instance_detail = _act_vdevice_instance_detail;
	    }
	    
	    public void setAct_vdevice_instance_list(Activity _act_vdevice_instance_list) {
	    	act_vdevice_instance_list = _act_vdevice_instance_list;
	    }
	    
	    public void setAct_vdevice_list(Activity _act_vdevice_list) {
	    	act_vdevice_list = _act_vdevice_list;
	    }


	    public void setAct_group_detail(Activity _act_group_detail) {
	    	act_group_detail = _act_group_detail;
	    }
	    
	    public void setAct_dio_delay_trigger(Activity _act_dio_delay_trigger) {
	    	act_dio_delay_trigger = _act_dio_delay_trigger;
	    }
	    
	    public void setAct_rule_server_list(Activity _act_rule_server_list) {
	    	act_rule_server_list = _act_rule_server_list;
	    }
	    
	    public void setAct_energy_log(Activity _act_energy_log) {
	    	act_energy_log = _act_energy_log;
	    }
	    
	    public void setAct_alarm_log(Activity _act_alarm_log) {
	    	act_alarm_log = _act_alarm_log;
	    }


	    /**
	     * Gate for 4006 replies. The device list and device grid are passed the detail object
	     * through updateDeviceDetail only while this is true; the detail screens themselves get it
	     * either way.
	     */
	    private boolean popup=false;
	    
	    public void setPopup(boolean _popup) {
	    	popup=_popup;
	    }
	    
	    public boolean getPopup(){
	    	return popup;
	    }
	    
	    /**
	     * Same gate as popup, but for the group detail and grid group detail screens in the 4006
	     * branch.
	     */
	    private boolean gpopup=false;
	    
	    public void setGpopup(boolean _popup) {
	    	gpopup=_popup;
	    }
	    
	    public boolean getGpopup(){
	    	return gpopup;
	    }
	    
	    public void setAct_event_trigger(Activity _act_event_trigger) {
	    	act_event_trigger = _act_event_trigger;
	    }
	    
	    public void setAct_event_log(Activity _act_event_log) {
	    	act_event_log = _act_event_log;
	    }
	    
	    public void setAct_device_map(Activity _act_device_map){
	    	act_device_map = _act_device_map;
	    }
	    
	    public void setAct_set_location(Activity _act_set_location) {
	    	act_set_location = _act_set_location;
	    }
	    
	    
	    public void setAct_ai_device_setting(Activity _act_ai_device_setting) {
	    	act_ai_device_setting = _act_ai_device_setting;
	    }

	    /**
	     * Only stored and returned by its getter and setter; no method of this class reads it.
	     */
	    private String ai_deviceID=null;
	    
	    public String getAi_deviceID() {
	    	return ai_deviceID;
	    }
	    
	    public void setAi_deviceID(String _ai_deviceID) {
	    	ai_deviceID = _ai_deviceID;
	    }


	    /**
	     * Returns the stored array object itself, and the setter stores the caller's array.
	     * Callers therefore share one array, and changes made through either reference are seen by
	     * both.
	     */
	    public JSONArray getAiConditionArray(){
	    	return aiConditionArray;
	    }
	    
	    public void setAiConditionArray(JSONArray _aiConditionArray){
	    	aiConditionArray = _aiConditionArray;
	    }

	    public void setAct_ai_trigger(Activity _act_ai_trigger) {
	    	act_ai_trigger = _act_ai_trigger;
	    }
	    
	    public void setAct_ai_history_data(Activity _act_ai_history_data) {
	    	act_ai_history_data = _act_ai_history_data;
	    }


	    public void setMessage_service(Activity _message_service){
			message_service = _message_service;
		}
	    
	    public void setAct_advanced(Activity _act_advanced){
	    	act_advanced = _act_advanced;
	    }
	    
	    public void setAct_di_history_data(Activity _act_di_history_data) {
	    	act_di_history_data = _act_di_history_data;
	    }
	    
	    public void setAct_rule_list(Activity _act_rule_list){
	    	act_rule_list = _act_rule_list;
	    }
	    
	    
	    public void setAct_define_rule(Activity _act_define_rule){
	    	act_define_rule = _act_define_rule;
	    }
	    
	    public void setAct_rule_detail(Activity _act_rule_detail){
	    	act_rule_detail = _act_rule_detail;
	    }
	    
	    /**
	     * Per-device stores keyed by device id. Each value is a JSONArray of JSON objects. init
	     * creates the four maps empty. keyMap is different: getKeyValue and setKeyValue create it
	     * on first use.
	     */
	    JSONObject triggerMap = null;
	    JSONObject actionMap = null;
	    JSONObject inputDeviceMap = null;
	    JSONObject timerMap = null;
	    JSONObject keyMap = null;
	    JSONArray aiConditionArray = null;
	    
	    /**
	     * A device id with no entry makes getJSONArray throw JSONException. That exception is
	     * caught and printed, and null comes back. pushTrigger and getValidTimeArray read that
	     * null as "no triggers yet", so the printed trace on a first lookup does not mean anything
	     * failed.
	     */
	    public JSONArray getTriggerArray(String _deviceID) {
	    	JSONArray array=null;
	    	try {
	    		array = triggerMap.getJSONArray(_deviceID);
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    	
	    	return array;
	    }
	    
	    /**
	     * Replaces the whole list for one device. removeValidTime uses it to store the array it
	     * rebuilds without the valid-time entry.
	     */
	    public void setTriggerArray(String deviceID,JSONArray array) {
	    	try {
	    		triggerMap.put(deviceID,array);
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    	
	    }
	    
	    /**
	     * On the first push for a device, the lookup fails and an empty array is stored. The array
	     * is then looked up again, and the new trigger is appended to the array held in the map,
	     * so [] becomes [trigger]. The array is never stored back after the append, so the update
	     * depends on the lookup returning the array held in the map.
	     */
	    public void pushTrigger(String deviceID,JSONObject trigger) {
	    	try {
	    		if(getTriggerArray(deviceID)==null) {
		    		setTriggerArray(deviceID,new JSONArray());
		    	}

	    		JSONArray array = getTriggerArray(deviceID);
	    		// Writing at index length() puts the new item right after the last one: a list of
	    		// two entries gets it at index 2.
	    		array.put(array.length(), trigger);
	    	}  catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	    /**
	     * Same lookup rule as getTriggerArray, applied to inputDeviceMap: a missing device id
	     * prints the JSONException and returns null.
	     */
	    public JSONArray getInputDeviceArray(String _deviceID) {
	    	JSONArray array=null;
	    	try {
	    		array = inputDeviceMap.getJSONArray(_deviceID);
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    	
	    	return array;
	    }
	    
	    public void setInputDeviceArray(String deviceID,JSONArray array) {
	    	try {
	    		inputDeviceMap.put(deviceID,array);
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	    /**
	     * Same create-then-append steps as pushTrigger, applied to inputDeviceMap.
	     */
	    public void pushInputDevice(String deviceID,JSONObject inputDevice) {
	    	try {
	    		if(getInputDeviceArray(deviceID)==null) {
		    		setInputDeviceArray(deviceID,new JSONArray());
		    	}
	    		
	    		JSONArray array = getInputDeviceArray(deviceID);
	    		array.put(array.length(), inputDevice);
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	    
	    
	    /**
	     * Unlike the other list lookups, this one also catches any other Exception. It therefore
	     * returns null instead of throwing even when actionMap itself is null.
	     */
	    public JSONArray getActionArray(String deviceID) {
	    	JSONArray array=null;
	    	try {
	    		array = actionMap.getJSONArray(deviceID);
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	return array;
	    }
	    
	    public void setActionArray(String deviceID,JSONArray array) {
	    	try {
	    		actionMap.put(deviceID,array);
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	    /**
	     * Same create-then-append steps as pushTrigger, applied to actionMap.
	     */
	    public void pushAction(String deviceID,JSONObject action) {
	    	try {
	    		if(getActionArray(deviceID)==null) {
		    		setActionArray(deviceID,new JSONArray());
		    	}

	    		JSONArray array = getActionArray(deviceID);
	    		array.put(array.length(), action);
	    	}  catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    }
	   
	    
	    /**
	     * Same lookup rule as getTriggerArray, applied to timerMap: a missing device id prints the
	     * exception and returns null.
	     */
	    public JSONArray getTimerArray(String _deviceID) {
	    	JSONArray array=null;
	    	try {
	    		array = timerMap.getJSONArray(_deviceID);
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    	
	    	return array;
	    }
	    
	    public void setTimerArray(String deviceID,JSONArray array) {
	    	try {
	    		timerMap.put(deviceID,array);
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    	
	    }
	    
	    /**
	     * Same create-then-append steps as pushTrigger, applied to timerMap.
	     */
	    public void pushTimer(String deviceID,JSONObject timer) {
	    	try {
	    		if(getTimerArray(deviceID)==null) {
		    		setTimerArray(deviceID,new JSONArray());
		    	}

	    		JSONArray array = getTimerArray(deviceID);
	    		array.put(array.length(), timer);
	    	}  catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	   
	    /**
	     * Creates keyMap on first use, so a lookup made before any setKeyValue returns null rather
	     * than failing on a null map. A key that was never set also yields null, after the
	     * JSONException is printed.
	     */
	    public String getKeyValue(String _key) {
	    	String value=null;
	    	
	    	try {
	    		if(keyMap==null) {
		    		keyMap = new JSONObject();
		    	}
	    		
	    		value = keyMap.getString(_key);
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    	
	    	return value;
	    }
	    
	    /**
	     * Holds one string per key; setting an existing key again overwrites the earlier value.
	     */
	    public void setKeyValue(String _key,String _value) {
	    	try {
	    		if(keyMap==null) {
		    		keyMap = new JSONObject();
		    	}
	    		
	    		keyMap.put(_key,_value);
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	    /**
	     * Valid times live inside one trigger whose type is valid-time and whose condition array
	     * holds the time objects. If the device has no such trigger, one is built as {type:
	     * valid-time, condition: [time]} and pushed onto the device's trigger list. Otherwise the
	     * time is appended to the condition array returned by getValidTimeArray, which is the
	     * array inside the stored trigger.
	     */
	    public void pushValidTime(String deviceID,JSONObject time) {
	    	try {
	    		
	    		JSONArray array = getValidTimeArray(deviceID);
	    		if(array==null) {
	    			JSONArray conArray = new JSONArray();
	    			conArray.put(conArray.length(), time);
	    			JSONObject validTimeTrigger = new JSONObject();
	    			validTimeTrigger.put("type", "valid-time");
	    			validTimeTrigger.putOpt("condition",  conArray);
	    			pushTrigger(deviceID, validTimeTrigger);
	    		} else {
	    			array.put(array.length(),time);
	    		}
    		
	    	} catch (JSONException e){
	    		e.printStackTrace();
	    	}
	    }
	    
	    /**
	     * Removes the first trigger whose type equals valid-time, ignoring case. It copies every
	     * other trigger, in order, into a new array and stores that array. Example: [A, VT, B]
	     * gives pos 1 and the new list [A, B]. Any later valid-time trigger stays. If a trigger
	     * scanned before the match has no type string, getString throws, the exception is caught,
	     * and the list is left unchanged.
	     */
	    public void removeValidTime(String deviceID) {
	    	
	    	JSONArray array = getTriggerArray(deviceID);
	    	if(array!=null && array.length()>0) {
	    		int pos=-1;
	    		try {
	    			for (int i=0;i<array.length();i++) {
	    				if(array.getJSONObject(i).getString("type").equalsIgnoreCase("valid-time")) {
	    					pos = i;
	    					break;
	    				}
	    			}
	    		
	    			if(pos>=0) {
	    				// The copy skips index pos, and entries after it move down by one through
	    				// i-1. For pos 1 in a list of three, index 2 lands at index 1.
	    				JSONArray a = new JSONArray();
	    				for (int i=0;i<pos;i++) {
	    					a.put(i, array.getJSONObject(i));
	    				}
	    			
	    				for (int i=pos+1;i<array.length();i++) {
	    					a.put(i-1, array.getJSONObject(i));
	    				}
	    			
	    				setTriggerArray(deviceID, a);
	    			}
	    		
	    		} catch (JSONException e){
	    			e.printStackTrace();
	    		}
	    	}
	    	
	    }
	   
	    /**
	     * Deletes entry pos from the condition array of the first valid-time trigger, and drops
	     * the trigger itself once that array is empty. Example: condition [t0, t1, t2] with pos 1
	     * becomes [t0, t2]. Two more calls with pos 0 empty it, and removeValidTime then removes
	     * the trigger. A pos outside 0 to length-1, or a device with no valid-time trigger,
	     * changes nothing.
	     */
	    public void removeValidTimeItem(String deviceID,int pos) {
	    	JSONArray array = getTriggerArray(deviceID);
	    	if(array!=null && array.length()>0) {
	    		int timePos=-1;
	    		try {
	    			for (int i=0;i<array.length();i++) {
	    				if(array.getJSONObject(i).getString("type").equalsIgnoreCase("valid-time")) {
	    					timePos = i;
	    					break;
	    				}
	    			}
	    			
	    			if(timePos>=0) {
	    				// Every condition entry is read with getJSONObject, so each one must be a
	    				// JSON object; otherwise the copy stops with a caught JSONException and
	    				// nothing is changed.
	    				JSONArray con = array.getJSONObject(timePos).getJSONArray("condition");
	    				if(pos>=0 && pos<con.length()) {
	    					JSONArray a = new JSONArray();
	    					for (int i=0;i<pos;i++) {
	    						a.put(i, con.getJSONObject(i));
	    					}
	    				
	    					for (int i=pos+1;i<con.length();i++) {
	    						a.put(i-1, con.getJSONObject(i));
	    					}
	    				
	    					// The rebuilt array replaces condition inside the trigger object that
	    					// the stored list holds, so the device's trigger list sees the change
	    					// without a set call.
	    					array.getJSONObject(timePos).put("condition", a);
	    					if(array.getJSONObject(timePos).getJSONArray("condition").length()==0) {
	    						// removeValidTime scans the list again by type rather than reusing
	    						// timePos, and it removes the same first valid-time trigger.
	    						removeValidTime(deviceID);
	    					}
	    				}
	    			}
	    			
	    		} catch (JSONException e){
	    			e.printStackTrace();
	    		}
	    	}
	    }
	    
	    
	    /**
	     * Returns the condition array of the first valid-time trigger. It returns null when the
	     * device has no triggers or none of that type. pushValidTime uses that null to decide
	     * whether it must create the trigger first.
	     */
	    public JSONArray getValidTimeArray(String deviceID) {
	    	JSONArray array=null;
			JSONArray triggerArray = getTriggerArray(deviceID);
			if(triggerArray!=null && triggerArray.length()>0) {
				try {
		    		for (int i=0;i<triggerArray.length();i++) {
		    			if(triggerArray.getJSONObject(i).getString("type").equalsIgnoreCase("valid-time")) {
		    				array = triggerArray.getJSONObject(i).getJSONArray("condition");
		    				break;
		    			}
		    		}
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
			
			return array;
	    }
	    
	    
	    /**
	     * The first call creates the instance and runs init, which starts the modem thread and
	     * creates the Handler on the calling thread. That thread must therefore have a Looper,
	     * since the Handler constructor needs one. Later calls return the same object and only
	     * write the log line.
	     */
	    public static MainThread getMainThread(){
	    	Log.i(TAG, "getMainThread enter");
	        if (mainThread == null) {
	        	mainThread = new MainThread();
	        	mainThread.init();
	        }
	        return mainThread;
	    }
	        
	        
	        /**
	         * Order matters here. The handler has to exist before setHandler passes it to the
	         * modem thread, and setHandler runs before that thread starts, so the worker has it
	         * from its first moment. The four maps are filled in before getMainThread returns the
	         * instance.
	         */
	        public void init() {
	        	
	        	// Tells Java networking to prefer IPv4 addresses when a host name resolves to both
	        	// kinds. It is set before the modem thread starts, so that thread's connections
	        	// are made after the setting is in place.
	        	System.setProperty("java.net.preferIPv6Addresses", "false");

	            
	            handler = new Handler (this);
	            
	            modemThread = new ModemThread();
	            modemThread.setHandler(handler);
	            // ModemThread is a Runnable run on a new thread. After this point, commands reach
	            // it only through addCommand.
	            new Thread(modemThread).start();
	            
	            triggerMap = new JSONObject();
	            actionMap = new JSONObject();
	            inputDeviceMap = new JSONObject();
	            timerMap = new JSONObject();
	        }
	
	
	    public void setAct_device_delay_detail(Activity _act_device_delay_detail) {
	    	this.act_device_delay_detail = _act_device_delay_detail;
	    }
		
	    public void setAct_device_list(Activity _act_device_list) {
			this.act_device_list = _act_device_list;
		}
		
		public void setAct_add_device(Activity _act_add_device) {
			this.act_add_device = _act_add_device;
		}
		
		public void setAct_device_detail(DeviceDetail _act_device_detail) {
			this.act_device_detail = _act_device_detail;
		}
		
		public void setAct_device_timer(Activity _act_device_timer) {
			this.act_device_timer = _act_device_timer;
		}
		
		public void setAct_device_timer_detail(Activity _act_device_timer_detail) {
			this.act_device_timer_detail = _act_device_timer_detail;
		}
		
		public void setAct_device_delay(Activity _act_device_delay) {
			this.act_device_delay = _act_device_delay;
		}
		
		public void setAct_device_operation_log(Activity _act_operation_log) {
			this.act_operation_log = _act_operation_log;
		}
		
		public void setAct_dio_trigger(Activity _act_dio_trigger) {
			this.act_dio_trigger = _act_dio_trigger;
		}
		
		public void setAct_do_action(Activity _act_do_action) {
			this.act_do_action = _act_do_action;
		}
	
	    // Each response starts with a four-digit code; a payload, if any, follows after one separator character.
	    @Override
	    public boolean handleMessage(Message msg) {
	        // Every reply comes in as a String in msg.obj. Branches are tested in order by prefix,
	        // and at most one runs. A branch forwards the reply to every registered screen of the
	        // matching kind, so one reply can update several open screens at once. Returning true
	        // tells the Handler the message has been handled.
	        String response = (String)msg.obj;
	        Log.i(TAG, "handleMessage:"+response);
	        
	        // An empty reply skips every branch and still returns true.
	        if (response.length()>0) {
	        	String text=null;
	        	if (response.startsWith("4004")) {	
	        		// Skips the four code digits and the single separator. For "4004,{...}" the
	        		// substring starts at index 5 and leaves "{...}". The same +1 offset is used
	        		// by every branch that carries a payload.
	        		text = response.substring("4004".length()+1);
	        		JSONTokener jsonParser = new JSONTokener(text);
					try {
						// The result of nextValue is cast to JSONObject, so this branch expects an
						// object payload. Only JSONException is caught here.
						JSONObject json = (JSONObject)jsonParser.nextValue();
						// The same parsed object goes to every registered screen that lists or
						// picks devices: list, grid, the trigger and action editors, map, group
						// views and the input device creators.
						if (act_device_list!=null) {
							((DeviceList)act_device_list).update(json);
						}
						
						if(act_device_grid!=null) {
							((DeviceGrid)act_device_grid).update(json);
						}
						
						if(act_dio_trigger!=null) {
							((DIOTrigger)act_dio_trigger).update(json);
						}
						
						if(act_do_action!=null) {
							
							((DOAction)act_do_action).update(json);
						}
						
						if(act_ai_trigger!=null) {
							((AITrigger)act_ai_trigger).update(json);
						}
						
						if(act_device_map!=null) {
							((DeviceMap)act_device_map).update(json);
						}
						
						if(act_event_trigger!=null) {
							((EventTrigger)act_event_trigger).update(json);
						}
						
						if(act_dio_delay_trigger!=null) {
							((DIODelayTrigger)act_dio_delay_trigger).update(json);
						}
						
						if(act_group_detail!=null) {
							((GroupDetail)act_group_detail).update(json);
						}
						
						if(act_grid_group_detail!=null) {
							((GridGroupDetail)act_grid_group_detail).update(json);
						}
						
						if(act_add_input_device !=null) {
							act_add_input_device.update(json);
						}
						
						if(act_create_modbus_input_device!=null) {
							((CreateModbusInputDevice)act_create_modbus_input_device).update(json);
						}
						
						if(act_create_modbus_output_device!=null) {
							((CreateModbusOutputDevice )act_create_modbus_output_device).update(json);
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
	        	} else if (response.startsWith("4005")) {
	        		// 4005 carries no payload to parse. The whole reply, code included, goes to
	        		// error on the same set of screens that 4004 updates.
	        		if (act_device_list!=null) {	
	        			((DeviceList)act_device_list).error(response);
	        		}
	        		
	        		if (act_device_grid!=null) {
	        			((DeviceGrid)act_device_grid).error(response);
	        		}
	        		
	        		if(act_dio_trigger!=null) {
						((DIOTrigger)act_dio_trigger).error(response);
					}
					
					if(act_do_action!=null) {
						((DOAction)act_do_action).error(response);
					}
	        		
					if(act_ai_trigger!=null) {
						((AITrigger)act_ai_trigger).error(response);
					}
					
					if(act_device_map!=null) {
						((DeviceMap)act_device_map).error(response);
					}
					
					if(act_event_trigger!=null) {
						((EventTrigger)act_event_trigger).error(response);
					}
					
					if(act_dio_delay_trigger!=null) {
						((DIODelayTrigger)act_dio_delay_trigger).error(response);
					}
						
					if(act_group_detail!=null) {
						((GroupDetail)act_group_detail).error(response);
					}
					
					if(act_grid_group_detail!=null) {
						((GridGroupDetail)act_grid_group_detail).error(response);
					}
					
					if(act_add_input_device!=null) {
						act_add_input_device.error(response);
					}
					
					if(act_create_modbus_input_device!=null) {
						((CreateModbusInputDevice)act_create_modbus_input_device).error(response);
					}
					
					if(act_create_modbus_output_device!=null) {
						((CreateModbusOutputDevice)act_create_modbus_output_device).error(response);
					}
					
	        	} else if (response.startsWith("4006")) {
	        		// 4006 replies have the form "4006,<state>,<json>", and the search for a comma
	        		// starts at index 5, just after the code and separator. Example:
	        		// "4006,1,{...}" gives spos 6, state "1" and JSON from index 7. With no comma
	        		// after the code, the reply is treated as an error and sent to the detail,
	        		// list, grid, map, group and virtual detail screens.
	        		int spos = response.indexOf(",", "4006".length()+1);				
	        		if(spos<0) {
		        		if (act_device_detail!=null) {	
		        			act_device_detail.error(response);
		        		}
		        		
		        		if (act_device_list!=null) {
		        			((DeviceList)act_device_list).error(response);
		        		}

		        		if (act_device_grid!=null) {
		        			((DeviceGrid)act_device_grid).error(response);
		        		}
		        		
		        		if (act_device_map!=null) {	
		        			((DeviceMap)act_device_map).error(response);
		        		}	
		        		
		        		if (act_group_detail!=null) {
		        			((GroupDetail)act_group_detail).error(response);
		        		}
		        		
		        		if (act_grid_group_detail!=null) {
		        			((GridGroupDetail)act_grid_group_detail).error(response);
		        		}
		        		
		        		if (act_vai_detail!=null) {
		        			((VAIDeviceDetail)act_vai_detail).error(response);
		        		}
		        		
		        		if (act_v_integral_detail!=null) {
		        			((VIntegralDeviceDetail)act_v_integral_detail).error(response);
		        		}
	        		} else {
	        			// The state text lies between the separator after the code and the comma
	        			// found above, so it can be "1" or "23.5".
	        			String state = response.substring("4006".length()+1, spos);
	        			text = response.substring(spos+1);
	        			
		        		JSONTokener jsonParser = new JSONTokener(text);
						try {
							JSONObject json = (JSONObject)jsonParser.nextValue();
							
							// An integer state goes to the integer handlers; anything else falls back to the double handler.
							try {
								// This parse is only a test of the form; each call below parses
								// the state again. For "1" it succeeds, and the detail and map
								// screens get the integer 1.
								Integer.parseInt(state);
								
								
								if (act_device_detail!=null) {	
			        				act_device_detail.update(json,Integer.parseInt(state));
			        			}
								
								if (act_device_map!=null) {
				    				((DeviceMap)act_device_map).updateDeviceDetail(json, Integer.parseInt(state));
				    			}
				    			
							} catch (Exception e) {
								// Reached for a state that is not an integer, such as "23.5". Only
								// the map screen has a double form, so it gets 23.5 and the detail
								// screen gets nothing.
								e.printStackTrace();
								
							
								if (act_device_map!=null) {
				    				((DeviceMap)act_device_map).updateDeviceDetailDouble(json, Double.parseDouble(state));
				    			}
				    			
							}
					
				    		// The list and grid get the detail object only while popup is true,
				    		// whichever form the state took.
				    		if(popup==true) {
				    			if(act_device_list!=null) {
				    				((DeviceList)act_device_list).updateDeviceDetail(json);
				    			}
				    			
				    			if(act_device_grid!=null) {
				    				((DeviceGrid)act_device_grid).updateDeviceDetail(json);
				    			}
				    			
							}
				    		
				    		// The AI trigger editor always gets the detail object when registered,
				    		// with no gate.
				    		if (act_ai_trigger!=null) {
				    			((AITrigger)act_ai_trigger).updateDeviceDetail(json);
				    		}
				    		
				    		// The group detail screens get the detail object only while gpopup is
				    		// true.
				    		if(gpopup==true) {
				    			if(act_group_detail!=null) {
				    				((GroupDetail)act_group_detail).updateDeviceDetail(json);
				    			}
				    			
				    			if(act_grid_group_detail!=null) {
				    				((GridGroupDetail)act_grid_group_detail).updateDeviceDetail(json);
				    			}
				    			
				    		}
				    		
				    		// These two screens parse the state as a double in every case, so an
				    		// integer state such as "1" reaches them as 1.0.
				    		if (act_vai_detail!=null) {
		        				((VAIDeviceDetail)act_vai_detail).update(json, Double.parseDouble(state));
		        			}
			    		
				    		if (act_v_integral_detail!=null) {
			    				((VIntegralDeviceDetail)act_v_integral_detail).update(json, Double.parseDouble(state));
			    			}
			    		
						} catch (JSONException e) {
							e.printStackTrace();
						}	
	        		}
	        		
	        	} else if (response.startsWith("4007")) {
	        		// 4007 carries no payload. The whole reply goes to error on the detail, list,
	        		// grid, AI trigger, map, group and virtual detail screens.
	        		if (act_device_detail!=null) {	
	        			act_device_detail.error(response);
	        		}
	        		
	        		if (act_device_list!=null) {
	        			((DeviceList)act_device_list).error(response);
	        		}
	        		
	        		if (act_device_grid!=null) {
	        			((DeviceGrid)act_device_grid).error(response);
	        		}
	        		
					if(act_ai_trigger!=null) {
						((AITrigger)act_ai_trigger).error(response);
					}
					
					if(act_device_map!=null) {
						((DeviceMap)act_device_map).error(response);
					}
					
					if(act_group_detail!=null) {
						((GroupDetail)act_group_detail).error(response);
					}
					
					if(act_grid_group_detail!=null) {
						((GridGroupDetail)act_grid_group_detail).error(response);
					}
					
					if(act_vai_detail!=null) {
	        			((VAIDeviceDetail)act_vai_detail).error(response);
	        		}
					
					if(act_v_integral_detail!=null) {
	        			((VIntegralDeviceDetail)act_v_integral_detail).error(response);
	        		}
	        		
	        	} else if (response.startsWith("4010")) {
	        		
	        		// The 4010 payload is a JSON object for the timer screen. This branch, and the
	        		// other timer and delay branches, call that screen without a null check, so it
	        		// has to be registered before such a reply arrives.
	        		text = response.substring("4010".length()+1);
	        		JSONTokener jsonParser = new JSONTokener(text);
	    			try {
	    				JSONObject json = (JSONObject)jsonParser.nextValue();
	    				((Timer)act_device_timer).update(json);
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
	        		
	        	} else if (response.startsWith("4011")) {
	        		((Timer)act_device_timer).error(response);
	        	} else if (response.startsWith("4012")) {
	        		
	        		// The 4012 payload is a JSON object for the delay screen, called the same way
	        		// as the timer screen above.
	        		text = response.substring("4012".length()+1);
	        		JSONTokener jsonParser = new JSONTokener(text);
	    			try {
	    				JSONObject json = (JSONObject)jsonParser.nextValue();
	    				((Delay)act_device_delay).update(json);
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
	        		
	        	} else if (response.startsWith("4013")) {
	        		((Delay)act_device_delay).error(response);
	        	}else if (response.startsWith("4000")) {
	        		((AddDevice)act_add_device).update();
	        	} else if (response.startsWith("4001")) {
	        		((AddDevice)act_add_device).error(response);
	        	} else if (response.startsWith("4014") || response.startsWith("4016")) {
	        		((UpdateTimer)act_device_timer_detail).update();
	        	} else if (response.startsWith("4015") || response.startsWith("4017")) {
	        		((UpdateTimer)act_device_timer_detail).error(response);
	        	} else if (response.startsWith("4026")) {
	        		((Timer)act_device_timer).reload();
				} else if (response.startsWith("4027")) {
					((Timer)act_device_timer).error(response);
				} else if (response.startsWith("4020")) {
					((UpdateDelay)act_device_delay_detail).update();
				} else if (response.startsWith("4021")) {
					((UpdateDelay)act_device_delay_detail).error(response);
				} else if (response.startsWith("4028")) {
					((Delay)act_device_delay).reload();
				} else if (response.startsWith("4029")) {
					((Delay)act_device_delay).error(response);
				} else if (response.startsWith("4018")) {
					((Timer)act_device_timer).reload();
				} else if (response.startsWith("4019")) {
					((Timer)act_device_timer).error(response);
				} else if (response.startsWith("4024")) {
					((Delay)act_device_delay).reload();
				} else if (response.startsWith("4025")) {
					((Delay)act_device_delay).error(response);
				} else if (response.startsWith("4002")) {
	        		// 4002 makes the device list and grid reload, each only if it is registered.
	        		if(act_device_list!=null) {
	        			((DeviceList)act_device_list).reload();
	        		}
	        		
	        		if(act_device_grid!=null) {
	        			((DeviceGrid)act_device_grid).reload();
	        		}
	        		
	        	} else if (response.startsWith("4003")) {
	        		// 4003 passes the whole reply to error on the device list and grid.
	        		if(act_device_list!=null) {
	        			((DeviceList)act_device_list).error(response);
	        		}
	        		
	        		if(act_device_grid!=null) {
	        			((DeviceGrid)act_device_grid).error(response);
	        		}
	        		
	        	} else if (response.startsWith("4030")) {
	        		// 4030 and 4031 both make the device list and grid reload, the same as 4002.
	        		if(act_device_list!=null) {
	        			((DeviceList)act_device_list).reload();
	        		}
	        		
	        		if(act_device_grid!=null) {
	        			((DeviceGrid)act_device_grid).reload();
	        		}
	        	} else if (response.startsWith("4031")) {
	        		if(act_device_list!=null) {
	        			((DeviceList)act_device_list).reload();
	        		}
	        		
	        		if(act_device_grid!=null) {
	        			((DeviceGrid)act_device_grid).reload();
	        		}
	        	} else if(response.startsWith("4034")) {
	        		
	        		// 4034 sends a status object through updateStatus to the device detail,
	        		// virtual analog detail and integral detail screens, each only if it is
	        		// registered.
	        		text = response.substring("4034".length()+1);
	        		JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONObject json = (JSONObject)jsonParser.nextValue();
						
						if (act_device_detail!=null) {
							act_device_detail.updateStatus(json);
						}
						
						if (act_vai_detail!=null) {
							((VAIDeviceDetail)act_vai_detail).updateStatus(json);
						}
						
						if (act_v_integral_detail!=null) {
							((DeviceDetail)act_v_integral_detail).updateStatus(json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	        		
	        	} else if (response.startsWith("4038")) {
	        		
	        		// Log and history payloads are JSON arrays, so this branch and the history
	        		// branches below cast nextValue to JSONArray instead of JSONObject.
	        		text = response.substring("4038".length()+1);
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONArray array = (JSONArray)jsonParser.nextValue();
						((OperationLog)act_operation_log).update(array);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	        		
	        	} else if (response.startsWith("4039")) {
					((OperationLog)act_operation_log).error(response);
				} else if (response.startsWith("4040")) {
					
					// The 4040 array goes to the digital-input history screen, which is called
					// without a null check.
					text = response.substring("4040".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONArray array = (JSONArray)jsonParser.nextValue();
						((DIDeviceHistoryData)act_di_history_data).update(array);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if (response.startsWith("4041")) {
					((DIDeviceHistoryData)act_di_history_data).error(response);
				} else if (response.startsWith("4048")) {
					// The 4048 array goes to the analog history screen only if it is registered;
					// 4049 sends that screen the whole reply as an error.
					text = response.substring("4048".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONArray array = (JSONArray)jsonParser.nextValue();
						if(act_ai_history_data!=null) {
							((HistoryData)act_ai_history_data).update(array);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (response.startsWith("4049")) {
					if(act_ai_history_data!=null) {
						((HistoryData)act_ai_history_data).error(response);
					}
				} else if (response.startsWith("4042")) {
					
					// A single 4042 object answers all five server-list screens: advanced list,
					// rule servers, virtual devices, monitors and SCADA monitors. Each registered
					// one receives the same object.
					text = response.substring("4042".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONObject json = (JSONObject)jsonParser.nextValue();
						if(act_advanced!=null) {
							((AdvancedList)act_advanced).update(json);
						}
						
						if(act_rule_server_list!=null) {
							((RuleServerList)act_rule_server_list).update(json);
						}
						
						if(act_vdevice_list!=null) {
							((VDeviceServerList)act_vdevice_list).update(json);
						}
						
						if(act_vmonitor_list!=null) {
							((VMonitorServerList)act_vmonitor_list).update(json);
						}
						
						if(act_vsmonitor_list!=null) {
							((VSMonitorServerList)act_vsmonitor_list).update(json);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (response.startsWith("4043")) {
					// 4043 sends the whole reply to error on the same five server-list screens.
					if(act_advanced!=null) {
						((AdvancedList)act_advanced).error(response);
					}
					
					if(act_rule_server_list!=null) {
						((RuleServerList)act_rule_server_list).error(response);
					}
					
					if(act_vdevice_list!=null) {
						((VDeviceServerList)act_vdevice_list).error(response);
					}
					
					if(act_vmonitor_list!=null) {
						((VMonitorServerList)act_vmonitor_list).error(response);
					}
					
					if(act_vsmonitor_list!=null) {
						((VSMonitorServerList)act_vsmonitor_list).error(response);
					}
					
				} else if (response.startsWith("6000")) {
					((RuleList)act_rule_list).reload();
				} else if (response.startsWith("6001")) {
					((RuleList)act_rule_list).error(response);
					((RuleList)act_rule_list).reload();
				} else if (response.startsWith("6002")) {
					
				} else if (response.startsWith("6003")) {
					((DefineRule)act_define_rule).error(response);
				} else if (response.startsWith("6004")) {
					// The 6004 payload is an array of rule instances for the rule list. Several
					// other rule codes above make that same screen reload, some of them after
					// reporting an error.
					text = response.substring("6004".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONArray array = (JSONArray)jsonParser.nextValue();
						((RuleList)act_rule_list).update(array);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (response.startsWith("6005")) {
					((RuleList)act_rule_list).error(response);
				} else if (response.startsWith("6006")) {
					// The 6006 payload is one object for the rule detail screen; 6007 sends it the
					// whole reply as an error.
					text = response.substring("6006".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONObject json = (JSONObject)jsonParser.nextValue();
						((RuleDetail)act_rule_detail).update(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (response.startsWith("6007")) {
					((RuleDetail)act_rule_detail).error(response);
				} else if (response.startsWith("6008")) {
					((RuleList)act_rule_list).reload();
				} else if (response.startsWith("6009")) {
					((RuleList)act_rule_list).error(response);
					((RuleList)act_rule_list).reload();
				} else if (response.startsWith("6014")) {
					((RuleList)act_rule_list).reload();
				} else if (response.startsWith("6015")) {
					((RuleList)act_rule_list).error(response);
					((RuleList)act_rule_list).reload();
				} else if(response.startsWith("4044")) {
					text = response.substring("4044".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONArray array = (JSONArray)jsonParser.nextValue();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if(response.startsWith("4045")) {
					
				} else if(response.startsWith("4046")) {
					
				} else if(response.startsWith("4047")) {
					
				} else if (response.startsWith("4050")) {
					
				} else if (response.startsWith("4051")) {
					// 4051 goes as an error to the device list and grid.
					if(act_device_list!=null) {
						((DeviceList)act_device_list).error(response);
					}
					
					if(act_device_grid!=null) {
						((DeviceGrid)act_device_grid).error(response);
					}
				} else if (response.startsWith("4052")) {
					
				} else if (response.startsWith("4053")) {
					// 4053 reaches only the AI device setting screen, as an error, and only if it
					// is registered.
					if(act_ai_device_setting!=null) {
						((AIDeviceSetting)act_ai_device_setting).error(response);
					}
				} else if (response.startsWith("4054")) {
					// 4054 carries nothing to parse; the location screen only gets a call to
					// update().
					if(act_set_location!=null) {
						((SetLocation)act_set_location).update();
					}
						
				} else if (response.startsWith("4055")) {
					if(act_set_location!=null) {
						((SetLocation)act_set_location).error(response);
					}
						
				} else if (response.startsWith("4056")) {
					// The 4056 array goes to the event log screen without a null check; 4057 sends
					// it an error only if it is registered.
					text = response.substring("4056".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONArray array = (JSONArray)jsonParser.nextValue();
						((EventLog)act_event_log).update(array);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if (response.startsWith("4057")) {
					if(act_event_log!=null) {
						((EventLog)act_event_log).error(response);
					}
					
				} else if (response.startsWith("4058")) {
					// 4058 carries one object for the map screen's updateDeviceValue, used only
					// when that screen is registered.
					text = response.substring("4058".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONObject json = (JSONObject)jsonParser.nextValue();
						if(act_device_map!=null) {
							((DeviceMap)act_device_map).updateDeviceValue(json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if (response.startsWith("4059")) {
					if(act_device_map!=null) {
						((DeviceMap)act_device_map).error(response);
					}
					
				} else if (response.startsWith("6016")) {
					// The 6016 array goes to the alarm log. 6017 and 6019 both report errors to
					// it, and 6018 calls updateSuccess with no payload.
					text = response.substring("6016".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONArray array = (JSONArray)jsonParser.nextValue();
						if(act_alarm_log!=null) {
							((AlarmLog)act_alarm_log).update(array);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if (response.startsWith("6017")) {
					if(act_alarm_log!=null) {
						((AlarmLog)act_alarm_log).error(response);
					}
					
				} else if (response.startsWith("6018")) {
					if(act_alarm_log!=null) {
						((AlarmLog)act_alarm_log).updateSuccess();
					}
					
				} else if (response.startsWith("6019")) {
					if(act_alarm_log!=null) {
						((AlarmLog)act_alarm_log).error(response);
					}
					
				} else if (response.startsWith("4060")) {
					// The 4060 array goes to the energy history screen; 4061 sends that screen the
					// whole reply as an error.
					text = response.substring("4060".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONArray array = (JSONArray)jsonParser.nextValue();
						if(act_energy_log!=null) {
							((EnergyHistoryData)act_energy_log).update(array);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if (response.startsWith("4061")) {
					if(act_energy_log!=null) {
						((EnergyHistoryData)act_energy_log).error(response);
					}
					
				} else if (response.startsWith("8006")) {
					// 8006 serves the instance lists for virtual devices, monitors and SCADA
					// monitors. Every registered list gets the same array.
					text = response.substring("8006".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONArray array = (JSONArray)jsonParser.nextValue();
						if(act_vdevice_instance_list!=null) {
							((VDeviceList)act_vdevice_instance_list).update(array);
						}
						
						if(act_vmonitor_instance_list!=null) {
							((VMonitorList)act_vmonitor_instance_list).update(array);
						}
						
						if(act_vsmonitor_instance_list!=null) {
							((VSMonitorList)act_vsmonitor_instance_list).update(array);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if (response.startsWith("8007")) {
					if(act_vdevice_instance_list!=null) {
						((VDeviceList)act_vdevice_instance_list).error(response);
					}
					
					if(act_vmonitor_instance_list!=null) {
						((VMonitorList)act_vmonitor_instance_list).error(response);
					}
					
					if(act_vsmonitor_instance_list!=null) {
						((VSMonitorList)act_vsmonitor_instance_list).error(response);
					}
					
				} else if (response.startsWith("8002")) {
					// 8002, 8004 and 8012 all make the registered instance lists reload. 8003,
					// 8005 and 8013 send those same lists the whole reply as an error.
					if(act_vdevice_instance_list!=null) {
						((VDeviceList)act_vdevice_instance_list).reload();
					}
					
					if(act_vmonitor_instance_list!=null) {
						((VMonitorList)act_vmonitor_instance_list).reload();
					}
					
					if(act_vsmonitor_instance_list!=null) {
						((VSMonitorList)act_vsmonitor_instance_list).reload();
					}
					
				} else if (response.startsWith("8003")) {
					if(act_vdevice_instance_list!=null) {
						((VDeviceList)act_vdevice_instance_list).error(response);
					}
					
					if(act_vmonitor_instance_list!=null) {
						((VMonitorList)act_vmonitor_instance_list).error(response);
					}
					
					if(act_vsmonitor_instance_list!=null) {
						((VSMonitorList)act_vsmonitor_instance_list).error(response);
					}
					
				} else if (response.startsWith("8004")) {
					if(act_vdevice_instance_list!=null) {
						((VDeviceList)act_vdevice_instance_list).reload();
					}
					
					if(act_vmonitor_instance_list!=null) {
						((VMonitorList)act_vmonitor_instance_list).reload();
					}
					
					if(act_vsmonitor_instance_list!=null) {
						((VSMonitorList)act_vsmonitor_instance_list).reload();
					}
					
				} else if (response.startsWith("8005")) {
					if(act_vdevice_instance_list!=null) {
						((VDeviceList)act_vdevice_instance_list).error(response);
					}
					
					if(act_vmonitor_instance_list!=null) {
						((VMonitorList)act_vmonitor_instance_list).error(response);
					}
					
					if(act_vsmonitor_instance_list!=null) {
						((VSMonitorList)act_vsmonitor_instance_list).error(response);
					}
					
				} else if (response.startsWith("8012")) {
					if(act_vdevice_instance_list!=null) {
						((VDeviceList)act_vdevice_instance_list).reload();
					}
					
					if(act_vmonitor_instance_list!=null) {
						((VMonitorList)act_vmonitor_instance_list).reload();
					}
					
					if(act_vsmonitor_instance_list!=null) {
						((VSMonitorList)act_vsmonitor_instance_list).reload();
					}
					
				} else if (response.startsWith("8013")) {
					if(act_vdevice_instance_list!=null) {
						((VDeviceList)act_vdevice_instance_list).error(response);
					}
					
					if(act_vmonitor_instance_list!=null) {
						((VMonitorList)act_vmonitor_instance_list).error(response);
					}
					
					if(act_vsmonitor_instance_list!=null) {
						((VSMonitorList)act_vsmonitor_instance_list).error(response);
					}
					
				} else if (response.startsWith("8008")) {
					// The 8008 object goes to each registered instance detail screen: virtual
					// device, monitor and SCADA monitor admin. 8009 sends them the whole reply as
					// an error.
					text = response.substring("8008".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONObject json = (JSONObject)jsonParser.nextValue();
						
						if(act_vdevice_instance_detail!=null) {
							((VDeviceDetail)act_vdevice_instance_detail).update(json);
						}
						
						if(act_vmonitor_instance_detail!=null) {
							((VMonitorDetail)act_vmonitor_instance_detail).update(json);
						}
						
						if(act_vsmonitor_instance_detail!=null) {
							((VSMonitorAdminDetail)act_vsmonitor_instance_detail).update(json);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if (response.startsWith("8009")) {
					if(act_vdevice_instance_detail!=null) {
						((VDeviceDetail)act_vdevice_instance_detail).error(response);
					}
					
					if(act_vmonitor_instance_detail!=null) {
						((VMonitorDetail)act_vmonitor_instance_detail).error(response);
					}
					
					if(act_vsmonitor_instance_detail!=null) {
						((VSMonitorAdminDetail)act_vsmonitor_instance_detail).error(response);
					}
					
				} else if (response.startsWith("8000")) {
					
				} else if (response.startsWith("8001")) {
					// 8001 sends the whole reply to error on each registered definition screen, of
					// which there are four kinds.
					if(act_vaidi_define!=null) {
						((DefineVAIDIDevice)act_vaidi_define).error(response);
					}
					
					if(act_vai_integral_define!=null) {
						((DefineVAIIntegralDevice)act_vai_integral_define).error(response);
					}
					
					if(act_vaidi_monitor_define!=null) {
						((DefineVAIDIMonitor)act_vaidi_monitor_define).error(response);
					}
					
					if(act_vsmonitor_define!=null) {
						((DefineVSMonitor)act_vsmonitor_define).error(response);
					}
					
				} else if (response.startsWith("4062")) {
					// The 4062 array goes to the integral history screen through update.
					text = response.substring("4062".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONArray array = (JSONArray)jsonParser.nextValue();
						if(act_vai_integral_history!=null) {
							((VAIIntegralHistoryData)act_vai_integral_history).update(array);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if (response.startsWith("4063")) {
					if(act_vai_integral_history!=null) {
						((VAIIntegralHistoryData)act_vai_integral_history).error(response);
					}
					
				} else if (response.startsWith("4064")) {
					// 4064 reaches the same integral history screen, but through updateSum instead
					// of update. 4063 and 4065 both send it errors.
					text = response.substring("4064".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONArray array = (JSONArray)jsonParser.nextValue();
						if(act_vai_integral_history!=null) {
							((VAIIntegralHistoryData)act_vai_integral_history).updateSum(array);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (response.startsWith("4065")) {
					if(act_vai_integral_history!=null) {
						((VAIIntegralHistoryData)act_vai_integral_history).error(response);
					}
					
				} else if (response.startsWith("4066")) {
					// The 4066 array goes to the monitor alarm log; 4067 sends it the whole reply
					// as an error.
					text = response.substring("4066".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONArray array = (JSONArray)jsonParser.nextValue();
						if(act_alarm_log_monitor!=null) {
							((MonitorAlarmLog)act_alarm_log_monitor).update(array);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if (response.startsWith("4067")) {
					if(act_alarm_log_monitor!=null) {
						((MonitorAlarmLog)act_alarm_log_monitor).error(response);
					}
					
				} else if (response.startsWith("4068")) {
					// The 4068 array goes to the monitor action log; 4069 sends it the whole reply
					// as an error.
					text = response.substring("4068".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONArray array = (JSONArray)jsonParser.nextValue();
						if(act_action_log_monitor!=null) {
							((MonitorActionLog)act_action_log_monitor).update(array);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if (response.startsWith("4069")) {
					if(act_action_log_monitor!=null) {
						((MonitorActionLog)act_action_log_monitor).error(response);
					}
					
				} else if (response.startsWith("4070")) {
					// The 4070 array fills the category grid; 4071 sends it the whole reply as an
					// error.
					text = response.substring("4070".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONArray array = (JSONArray)jsonParser.nextValue();
						if(act_category_grid!=null) {
							((CategoryGrid)act_category_grid).update(array);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if (response.startsWith("4071")) {
					if(act_category_grid!=null) {
						((CategoryGrid)act_category_grid).error(response);
					}
					
				} else if (response.startsWith("4072")) {
					// The 4072 array fills the image grid; 4073 sends it the whole reply as an
					// error.
					text = response.substring("4072".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONArray array = (JSONArray)jsonParser.nextValue();
						if(act_image_grid!=null) {
							((ImageGrid)act_image_grid).update(array);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if (response.startsWith("4073")) {
					if(act_image_grid!=null) {
						((ImageGrid)act_image_grid).error(response);
					}
					
				} else if (response.startsWith("6020")) {
					// 6020 and 6022 both pass the whole reply to ok on the response-error target.
					if(act_response_error!=null) {
						act_response_error.ok(response);
					}
					
				} else if (response.startsWith("6021")) {
					// 6021 is reported both to the device detail screen and to the response-error
					// target. 6023, below, reaches only the device detail screen.
					if(act_device_detail!=null) {
						act_device_detail.error(response);
					}
					
					if(act_response_error!=null) {
						act_response_error.error(response);
					}
					
				} else if (response.startsWith("6022")) {
					if(act_response_error!=null) {
						act_response_error.ok(response);
					}
					
				} else if (response.startsWith("6023")) {
					if(act_device_detail!=null) {
						act_device_detail.error(response);
					}
					
				} else if (response.startsWith("6024")) {
					// The 6024 object goes to the Modbus command screen's updateResponse; 6025
					// sends it the whole reply as an error.
					text = response.substring("6024".length()+1);	
					JSONTokener jsonParser = new JSONTokener(text);
					try {
						JSONObject json = (JSONObject)jsonParser.nextValue();
						if(act_modbus_io_cmd!=null) {
							act_modbus_io_cmd.updateResponse(json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if (response.startsWith("6025")) {
					if(act_modbus_io_cmd!=null) {
						act_modbus_io_cmd.error(response);
					}
					
				} else if (response.startsWith("4074")) {
					// 4074 and 4076 both call ok on the write screen, and 4075 and 4077 both call
					// error, each time with the whole reply.
					if(act_write_io!=null) {
						act_write_io.ok(response);
					}
					
				} else if (response.startsWith("4075")) {
					if(act_write_io!=null) {
						act_write_io.error(response);
					}
					
				} else if (response.startsWith("4076")) {
					if(act_write_io!=null) {
						act_write_io.ok(response);
					}
					
				} else if (response.startsWith("4077")) {
					if(act_write_io!=null) {
						act_write_io.error(response);
					}
					
				} 			
				else {
					// A code with no branch is printed to standard output, and the reply still
					// counts as handled because the method returns true.
					System.out.println("Could not support message:"+response);
	        	}
	        }
	        return true;
	    }
	    
	    
	    /**
	     * Wraps the text and its destination host and port in a Command and queues it on the modem
	     * thread. If modemThread is null, the command is dropped without notice. Every request
	     * method below goes through here and returns nothing; this class learns the outcomes only
	     * from the replies passed to handleMessage.
	     */
	    private void postMessage(String message,String server,int port) {  
	    	 Command cmd = new Command(message,server,port); 
	         if (modemThread!=null) {
	         	 modemThread.addCommand(cmd);
	         }
	    }
	    
	    
	    /**
	     * Request lines share one layout: "C", the four-digit request code, then each field
	     * followed by a comma, and a carriage return at the end. Example: addDevice("u1", "d9",
	     * "pw") sends "C,3000,u1,d9,pw,\r". This method and the next three always go to the
	     * registration host on port 5000.
	     */
	    public void addDevice(String user_id,String device_id,String password) {
	    	
	    	String socket_content = "C,3000,"+user_id+","+device_id+","+password+",\r";
	    	
	    	postMessage(socket_content,"reg1.hub.example",5000);
	    }
	    
	    /**
	     * 3001 carries the user id and the device id, in that order, and goes to the same fixed
	     * host and port as addDevice.
	     */
	    public void deleteDevice(String user_id,String device_id) {
	    	
	    	String socket_content = "C,3001,"+user_id+","+device_id+",\r";
	    	
	    	postMessage(socket_content,"reg1.hub.example",5000);
	    }
	    
	    /**
	     * 3002 carries only common_id. For the id "abc" the line is "C,3002,abc,\r".
	     */
	    public void listDevice(String common_id) {
	    	
	    	
	    	String socket_content = "C,3002,"+common_id+",\r";
	    	
	    	postMessage(socket_content,"reg1.hub.example",5000);
	    }
	       
	   
	    /**
	     * The json string is placed into the line unchanged, right after common_id, and the
	     * trailing comma and carriage return follow it.
	     */
	    public void updateDeviceName(String common_id,String json) {
	    	
	    	
	    	String socket_content = "C,3015,"+common_id+","+json+",\r";
	    	
	    	postMessage(socket_content,"reg1.hub.example",5000);
	    }
	    
	    /**
	     * From here on, most requests take the server host and port from the caller instead of
	     * using the fixed registration host. Example: common_id "abc" and device "d9" give
	     * "C,3003,abc,d9,\r".
	     */
	    public void deviceDetail(String common_id,String device_id,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3003,"+common_id+","+device_id+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * state is written in decimal. For device d9 and state 1 the line is
	     * "C,3004,<common_id>,d9,1,\r".
	     */
	    public void updateDeviceState(String common_id,String device_id,int state,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3004,"+common_id+","+device_id+","+state+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    
	    /**
	     * 3005 uses the same two id fields as deviceDetail and differs only in the request code.
	     */
	    public void deviceTimer(String common_id,String device_id,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3005,"+common_id+","+device_id+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * 3006 uses the same two id fields as deviceTimer.
	     */
	    public void deviceDelay(String common_id,String device_id,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3006,"+common_id+","+device_id+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * The timer definition goes last, as raw text, after the two ids.
	     */
	    public void addDeviceTimer(String common_id,String device_id,String json,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3007,"+common_id+","+device_id+","+json+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * tid names the timer and comes before the json field. For tid 4 the line reads
	     * "C,3008,<common_id>,<device_id>,4,<json>,\r".
	     */
	    public void updateDeviceTimer(String common_id,String device_id,int tid,String json,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3008,"+common_id+","+device_id+","+tid+","+json+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    
	    /**
	     * The delete request carries only the tid, with no json field.
	     */
	    public void deleteDeviceTimer(String common_id,String device_id,int tid,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3009,"+common_id+","+device_id+","+tid+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	   
	    /**
	     * Same layout as addDeviceTimer, with request code 3010 for delays.
	     */
	    public void addDeviceDelay(String common_id,String device_id,String json,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3010,"+common_id+","+device_id+","+json+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * did plays the same role for delays that tid plays for timers, and it also comes before
	     * the json.
	     */
	    public void updateDeviceDelay(String common_id,String device_id,int did,String json,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3011,"+common_id+","+device_id+","+did+","+json+",\r";
	    	
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * The delete request carries only the did, with no json field.
	     */
	    public void deleteDeviceDelay(String common_id,String device_id,int did,String server_host,int server_port) {
	    	
	    	
	    	
	    	String socket_content = "C,3012,"+common_id+","+device_id+","+did+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * enable is sent as a bare integer after tid. For tid 4 and enable 0, the text "4,0,"
	     * follows the two id fields.
	     */
	    public void enableDeviceTimer(String common_id,String device_id,int tid,int enable,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3013,"+common_id+","+device_id+","+tid+","+enable+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * Same layout as enableDeviceTimer, with did and request code 3014.
	     */
	    public void enableDeviceDelay(String common_id,String device_id,int did,int enable,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3014,"+common_id+","+device_id+","+did+","+enable+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    public void updateDeviceSetting(String common_id,String device_id,String json,String server_host,int server_port) {
	    	
	    	String socket_content = "C,3016,"+common_id+","+device_id+","+json+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * Operation log, digital history and analog history requests (3018, 3019, 3023) all pass
	     * their query as the third field.
	     */
	    public void deviceOperationLog(String common_id,String device_id,String json,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3018,"+common_id+","+device_id+","+json+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    public void diDeviceData(String common_id,String device_id,String json,String server_host,int server_port) {
	    	
	    	String socket_content = "C,3019,"+common_id+","+device_id+","+json+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    public void aiDeviceData(String common_id,String device_id,String json,String server_host,int server_port) {
	    	
	    	String socket_content = "C,3023,"+common_id+","+device_id+","+json+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    
	    
	    /**
	     * A rule instance can be created from a rule id (5000) or from a full json definition
	     * (createRuleInstanceWithDefination, 5001).
	     */
	    public void createRuleInstanceWithRuleID(String common_id,String rule_id,String server_host,int server_port) {
	    	
	    	String socket_content = "C,5000,"+common_id+","+rule_id+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    public void createRuleInstanceWithDefination(String common_id,String json,String server_host,int server_port) {
	    	
	    	String socket_content = "C,5001,"+common_id+","+json+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * 5002 passes the list query as json after common_id.
	     */
	    public void listRuleInstance(String common_id,String json,String server_host,int server_port) {
	    	
	    	String socket_content = "C,5002,"+common_id+","+json+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }

	    public void getRuleInstanceDetail(String common_id,String rule_instance_id,String server_host,int server_port) {
	    	
	    	String socket_content = "C,5003,"+common_id+","+rule_instance_id+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * Cancelling (5004) and deleting (deleteRuleInstance, 5007) both need only common_id and
	     * the rule instance id.
	     */
	    public void cancelRuleInstance(String common_id,String rule_instance_id,String server_host,int server_port) {
	    	
	    	String socket_content = "C,5004,"+common_id+","+rule_instance_id+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * 3020 has common_id as its only field.
	     */
	    public void getUserAdvancedData(String common_id,String server_host,int server_port) {
	    	
	    	String socket_content = "C,3020,"+common_id+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    public void deleteRuleInstance(String common_id,String rule_instance_id,String server_host,int server_port) {
	    	
	    	String socket_content = "C,5007,"+common_id+","+rule_instance_id+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	   
	    /**
	     * 3021 has common_id as its only field, like getUserAdvancedData.
	     */
	    public void list_message(String common_id,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3021,"+common_id+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    
	    /**
	     * Unlike most requests, this one has no common_id: json is its only field, giving
	     * "C,3022,<json>,\r".
	     */
	    public void update_message(String json,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3022,"+json+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    
	    /**
	     * keys goes in as the third field, exactly as the caller passes it.
	     */
	    public void updateDevicePassword(String common_id,String device_id,String keys,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3024,"+common_id+","+device_id+","+keys+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * data is placed after the device id without any processing here.
	     */
	    public void updateAIDeviceSetting(String common_id,String device_id,String data,String server_host,int server_port){
	    	
	    	
	    	String socket_content = "C,3025,"+common_id+","+device_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    
	    /**
	     * The location data is the third field, after common_id and device_id.
	     */
	    public void updateDeviceLocation(String common_id,String device_id,String data,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3026,"+common_id+","+device_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    public void eventLog(String common_id,String device_id,String data,String server_host,int server_port) {
	    	
	    	String socket_content = "C,3027,"+common_id+","+device_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * Event log (3027) and device value (3028) requests share the same three-field layout.
	     */
	    public void deviceValue(String common_id,String device_id,String data,String server_host,int server_port) {
	    	String socket_content = "C,3028,"+common_id+","+device_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * 5008 has common_id as its only field.
	     */
	    public void listAlarmLog(String common_id,String server_host,int server_port) {
	    	
	    	String socket_content = "C,5008,"+common_id+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * The alarm log update names one rule instance by its id.
	     */
	    public void updateAlarmLog(String common_id,String rule_instance_id,String server_host,int server_port) {
	    	
	    	String socket_content = "C,5009,"+common_id+","+rule_instance_id+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    public void energyLog(String common_id,String device_id,String data,String server_host,int server_port) {
	    	
	    	String socket_content = "C,3029,"+common_id+","+device_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    
	    /**
	     * Virtual device requests use codes in the 7000 range. Creation passes the whole
	     * definition as data.
	     */
	    public void createVDeviceInstanceWithDefination(String common_id,String data,String server_host,int server_port) {
	    	
	    	String socket_content = "C,7000,"+common_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * Start (7001) and stop (7002) carry the instance id in the second field.
	     */
	    public void startVDeviceInstance(String common_id,String devcie_id,String server_host,int server_port) {

	    	String socket_content = "C,7001,"+common_id+","+devcie_id+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    public void stopVDeviceInstance(String common_id,String devcie_id,String server_host,int server_port) {
	    	
	    	String socket_content = "C,7002,"+common_id+","+devcie_id+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * 7003 passes the list query as data after common_id.
	     */
	    public void listVDeviceInstance(String common_id,String data,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,7003,"+common_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    public void getVDeviceInstanceDetail(String common_id,String device_id,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,7004,"+common_id+","+device_id+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * 3030 and 3031 query point values and summed values, each with its query in data.
	     */
	    public void pValueDeviceData(String common_id,String device_id,String data,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,3030,"+common_id+","+device_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    public void sumValueDeviceData(String common_id,String device_id,String data,String server_host,int server_port) {
	    	
	    	String socket_content = "C,3031,"+common_id+","+device_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * Deleting an instance (7006) needs only the two ids.
	     */
	    public void deleteVDeviceInstance(String common_id,String device_id,String server_host,int server_port) {
	    	
	    	
	    	String socket_content = "C,7006,"+common_id+","+device_id+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * 3032 and 3033 fetch alarm and action logs, each with its query in data.
	     */
	    public void alarmLogDeviceData(String common_id,String device_id,String data,String server_host,int server_port) {
	    	
	    	String socket_content = "C,3032,"+common_id+","+device_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    public void actionLogDeviceData(String common_id,String device_id,String data,String server_host,int server_port) {
	    	
	    	String socket_content = "C,3033,"+common_id+","+device_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * Category requests always go to the fixed registration host, but on port 5100 instead of
	     * 5000.
	     */
	    public void listCategory(String common_id,String data) {
	    	
	    	
	    	String socket_content = "C,3034,"+common_id+","+data+",\r";
	    	
	    	postMessage(socket_content,"reg1.hub.example",5100);
	    }

	    /**
	     * 3035 uses the same fixed host and port 5100 as listCategory.
	     */
	    public void listObjectInCategory(String common_id,String data) {
	    	
	    	String socket_content = "C,3035,"+common_id+","+data+",\r";
	    	
	    	postMessage(socket_content,"reg1.hub.example",5100);
	    }
	    
	    
	    /**
	     * RTU requests use 5010 to 5012, each with the device id and a data field.
	     */
	    public void updateRTUConfiguration(String common_id,String device_id,String data,String server_host,int server_port) {
	    	
	    	String socket_content = "C,5010,"+common_id+","+device_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    	
	    }
	    
	    public void executeRTUConfiguration(String common_id,String device_id,String data,String server_host,int server_port) {
	    	
	    	String socket_content = "C,5011,"+common_id+","+device_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    public void executeRTUCmd(String common_id,String device_id,String data,String server_host,int server_port) {
	    	String socket_content = "C,5012,"+common_id+","+device_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * Writing IO (3036) and reading IO (3037) share the same field layout.
	     */
	    public void writeIOCmd(String common_id,String device_id,String data,String server_host,int server_port) {
	    	
	    	String socket_content = "C,3036,"+common_id+","+device_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    public void readIOCmd(String common_id,String device_id,String data,String server_host,int server_port) {
	    	
	    	String socket_content = "C,3037,"+common_id+","+device_id+","+data+",\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    
	    /**
	     * Sends the text exactly as given and adds only the carriage return. The caller must
	     * therefore write the "C,<code>," prefix and all the commas itself.
	     */
	    public void send_raw_text(String text,String server_host,int server_port) {
	    	
	    	String socket_content = text+"\r";
	    	
	    	postMessage(socket_content,server_host,server_port);
	    }
	    
	    /**
	     * Builds a Command from the command word alone, with no host or port. Like postMessage, it
	     * drops the command when modemThread is null.
	     */
	    private void postSysMessage(String system_cmd) {
	    	 Command cmd = new Command(system_cmd); 
	         if (modemThread!=null) {
	         	 modemThread.addCommand(cmd);
	         }
	    }
	    
	    /**
	     * Queues the system command "quit". mainThread is not cleared, so a later getMainThread
	     * returns this same object with the same modemThread field.
	     */
	    public void quit() {
	    	String system_cmd = "quit";
	    	
	    	postSysMessage(system_cmd);
	    }
	    
}
