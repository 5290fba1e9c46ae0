/*
 * Shows one device's on/off state as a button image and links to its history, location, energy,
 * timer and delay screens. onResume reads the device's connection details from the intent extras,
 * registers this activity with the shared MainThread and requests the device detail. The
 * DeviceDetail methods update and updateStatus store the reported power value in the state field
 * and redraw the button. A tap on the button or a strong accelerometer shake goes through
 * onOffClicked, which requests the opposite state and shows a loading overlay; updateStatus hides
 * that overlay again.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONException;
import org.json.JSONObject;

public class DODeviceDetail extends Activity implements SensorEventListener,DeviceDetail {
    private ImageView onOff,timer,delay;
    private ImageView image_log,image_log2,image_log3;
    private Vibrator vibrator;
    private MainThread mainThread=null;
    /**
     * Last detail object passed to update; the energy button reads its "energy" member and does
     * nothing while this is null.
     */
    private JSONObject jsonObj=null;
    private String deviceID=null;
    private String deviceName=null; 
    private String server=null;
    private int port=0;
    /**
     * Starts at -2 so onOffClicked, which acts only on 0 or 1, ignores taps and shakes until a
     * real state has been reported.
     */
    private int state=-2;
    private SensorManager mSensorManager ;
    private String type=null;
    String clientID=null;
    @Override  
    public void onCreate(Bundle savedInstanceState){  

        super.onCreate(savedInstanceState);  
        UUIDManager manager=UUIDManager.getDeviceIDManager();
        // Identifier sent as the first argument of every MainThread request made from this screen.
        clientID=manager.getUUID(this);
        mainThread=MainThread.getMainThread();
        setContentView(R.layout.doutput);
        // Must come after setContentView, because hideLoading looks up the overlay views in that
        // layout; the screen starts with the overlay hidden.
        hideLoading();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        onOff=(ImageView) findViewById(R.id.image);
        timer=(ImageView)findViewById(R.id.timer_task);
        delay=(ImageView)findViewById(R.id.delay_task);
        image_log=(ImageView)findViewById(R.id.image_log);
        image_log2=(ImageView)findViewById(R.id.image_log2);
        image_log3=(ImageView)findViewById(R.id.image_log3);
        onOff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onOffClicked();

            }
        });
        
        // Each navigation button packs the current id, name, server and port into the extras of
        // the screen it opens; the location and energy screens also get the type.
        image_log.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id",deviceID);
                bundle.putString("name",deviceName);
                bundle.putString("server",server);
                bundle.putInt("port", port);
                Intent intent = new Intent();
                intent.setClass(DODeviceDetail.this, TabOperationHistory.class);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        image_log2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id",deviceID);
                bundle.putString("name",deviceName);
                bundle.putString("server",server);
                bundle.putInt("port", port);
                bundle.putString("type",type);
                Intent intent = new Intent();
                intent.setClass(DODeviceDetail.this, SetLocation.class);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        
        image_log3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No detail has arrived yet, so there is nothing to show.
                if (jsonObj == null)
                    return;

                JSONObject energy = null;
                try {
                    // getJSONObject throws when "energy" is missing or is not an object; the catch
                    // shows the item_no_energy_support text through error and leaves energy null,
                    // so the check below returns.
                    energy = jsonObj.getJSONObject("energy");
                } catch (JSONException e) {
                    error(DODeviceDetail.this.getResources().getString(R.string.item_no_energy_support));
                    e.printStackTrace();
                }
                
                if (energy == null)
                    return;

                // All six readings must be present as ints; if any getInt throws, EnergyDetail is
                // not started and the exception is only printed.
                try {
                    int voltage = energy.getInt("voltage");
                    int current = energy.getInt("current");
                    int powerActive = energy.getInt("active_power");
                    int energyActive = energy.getInt("active_energy");
                    int powerFactor = energy.getInt("power_factor");
                    int frequency = energy.getInt("frequency");

                    Bundle bundle = new Bundle();
                    bundle.putString("id", deviceID);
                    bundle.putString("name", deviceName);
                    bundle.putString("server", server);
                    bundle.putInt("port", port);
                    bundle.putString("type", type);
                    bundle.putInt("voltage", voltage);
                    bundle.putInt("current", current);
                    bundle.putInt("active_power", powerActive);
                    bundle.putInt("active_energy", energyActive);
                    bundle.putInt("power_factor", powerFactor);
                    bundle.putInt("frequency", frequency);

                    Intent intent = new Intent();
                    intent.setClass(DODeviceDetail.this, EnergyDetail.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
  
        
        timer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id",deviceID);
                bundle.putString("name",deviceName);
                bundle.putString("server",server);
                bundle.putInt("port", port);
                Intent intent = new Intent();
                intent.setClass(DODeviceDetail.this, Timer.class);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        delay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id",deviceID);
                bundle.putString("name",deviceName);
                bundle.putString("server",server);
                bundle.putInt("port", port);
                Intent intent = new Intent();
                intent.setClass(DODeviceDetail.this, Delay.class);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
    }
    public void onResume(){
        super.onResume();
        // Registering here points MainThread at this activity each time it returns to the
        // foreground, and the accelerometer listener is paired with the unregister in onPause.
        mainThread.setAct_device_detail(this);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        // Extras are read on every resume, and the detail request below is repeated, so the state
        // is fetched again after returning from any of the screens opened here.
        Bundle bundle= this.getIntent().getExtras();
        this.deviceID=bundle.getString("id");
        this.deviceName=bundle.getString("name");
        this.server=bundle.getString("server");
        this.port=bundle.getInt("port");
        this.type=bundle.getString("type");
        this.setTitle(this.deviceName);
        mainThread.deviceDetail(clientID,this.deviceID, this.server, this.port);

    }
    protected void onStop() {
        // Shake detection stops whenever the activity leaves the foreground; onStop repeats the
        // release already done in onPause.
        mSensorManager.unregisterListener(this);
        super.onStop();
    }
    protected void onPause() {
        mSensorManager.unregisterListener(this);
        super.onPause();
    }
    private void displayToast(String str) {
        Toast.makeText(DODeviceDetail.this, str, Toast.LENGTH_SHORT).show();
    }
    /**
     * Requests the opposite of the known state, for example state 0 sends 1 and state 1 sends 0;
     * any other value sends nothing and shows no overlay. state itself is not changed here but
     * waits for updateStatus.
     */
    private void onOffClicked(){
        if(state==0){
            mainThread.updateDeviceState(clientID,deviceID,1, this.server, this.port);
            showLoading();
        }else if(1==state){
            mainThread.updateDeviceState(clientID,deviceID,0, this.server, this.port);
            showLoading();
        }
    }
    /**
     * Maps a single digit to its drawable, for example 7 to digit_7; values below 0 or above 9
     * return early and leave the image unchanged.
     */
    private void setTimeImage(ImageView imageView,int value){
        if(value>9||value<0){
            return;
        }
        switch(value){
        case 0:
            imageView.setImageResource(R.drawable.digit_0);
            break;
        case 1:
            imageView.setImageResource(R.drawable.digit_1);
            break;
        case 2:
            imageView.setImageResource(R.drawable.digit_2);
            break;
        case 3:
            imageView.setImageResource(R.drawable.digit_3);
            break;
        case 4:
            imageView.setImageResource(R.drawable.digit_4);
            break;
        case 5:
            imageView.setImageResource(R.drawable.digit_5);
            break;
        case 6:
            imageView.setImageResource(R.drawable.digit_6);
            break;
        case 7:
            imageView.setImageResource(R.drawable.digit_7);
            break;
        case 8:
            imageView.setImageResource(R.drawable.digit_8);
            break;
        case 9:
            imageView.setImageResource(R.drawable.digit_9);
            break;

        }

    }
    @Override
    public void update(JSONObject obj,int power) {
        // The object is stored before the check, so a disconnected reply also clears what the
        // energy button will read.
        jsonObj=obj;
        // A null object or one without a "value" key swaps the whole layout for
        // device_disconnected and leaves state as it was.
        if(jsonObj==null||(!jsonObj.has("value"))){
            setContentView(R.layout.device_disconnected);
            return;
        }
        // 0 shows close_button, 1 shows open_button, and any other value shows loading_button;
        // that value is also kept in state, so taps are ignored until 0 or 1 arrives.
        this.state=power;
        if(power==0){

            onOff.setImageResource(R.drawable.close_button);
        }else if(1==power){  

            onOff.setImageResource(R.drawable.open_button);
        }else{
            onOff.setImageResource(R.drawable.loading_button);
        }
    }
    @Override
    public void error(String prompt) {
        // The error1 text is prefixed to the given prompt in a short toast.
        Resources resource = getResources();
        String data=resource.getString(R.string.error1);
        displayToast(data+prompt);
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        // A reading above 19 on any axis counts as a shake, for example x = -20.5 gives 20.5 and
        // triggers a toggle.
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            if ((Math.abs(values[0]) > 19 || Math.abs(values[1]) > 19 || Math
                    .abs(values[2]) > 19)) {
                try {
                    // The listener is removed during the pause, vibration and toggle so that the
                    // same shake does not fire again, and it is re-registered afterwards;
                    // Thread.sleep blocks the calling thread for one second before the 300 ms
                    // vibration.
                    mSensorManager.unregisterListener(this);
                    Thread.sleep(1000);
                    vibrator.vibrate(300);
                    onOffClicked();
                    mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_NORMAL);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

            }

        }
    }
    @Override
    public void updateStatus(JSONObject obj) {

        try {
            if(obj!=null){
                // getInt throws when "status" is missing, and the catch then leaves state, the
                // button and the loading overlay as they were; a null object is ignored in the
                // same way.
                this.state=obj.getInt("status");
                this.hideLoading();
                if(state==0){

                    onOff.setImageResource(R.drawable.close_button);
                }else if(1==state){  

                    onOff.setImageResource(R.drawable.open_button);
                }else{
                    onOff.setImageResource(R.drawable.loading_button);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    private void showLoading(){
        // The loading container and its ProgressBar are both switched, and INVISIBLE keeps their
        // layout space in either state.
        View parent=findViewById(R.id.loading);
        parent.setVisibility(View.VISIBLE);
        View progressBar=findViewById(R.id.ProgressBar);
        progressBar.setVisibility(View.VISIBLE);
    }
    private void hideLoading(){
        View parent=findViewById(R.id.loading);
        parent.setVisibility(View.INVISIBLE);
        View progressBar=findViewById(R.id.ProgressBar);
        progressBar.setVisibility(View.INVISIBLE);
    }
}
