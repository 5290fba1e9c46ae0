/*
 * Lets the user define a monitor device from input devices, actions and timers, and sends that
 * definition to the server through the shared MainThread. The three lists live in MainThread under
 * a "type|server|port" key taken from the intent extras. This screen shows their counts and opens
 * the input device, action and timer screens, passing each the same four extras. On save,
 * ItemClickEvent runs four checks in order. Only when all of them pass, and name and password are
 * filled in, does it send the JSON definition and reset the three stored lists to null.
 */
package com.dranoro.arctictern.vmonitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.rule.ActionList;
import com.dranoro.arctictern.socket.MainThread;
import com.dranoro.arctictern.vdevice.InputDeviceList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefineVAIDIMonitor extends Activity {
    private EditText deviceNameInput, devicePasswordInput, deviceFormulaInput;
    private ImageView InputDeviceImage, faqImage;
    private TextView InputDeviceText;
    private ImageView actionImage;
    private TextView actionText;
    private ImageView timerImage;
    private TextView timerText;
    private Button saveButton;
    private TextView resultText;

    private MainThread mainThread = null;
    /**
     * ID read from UUIDManager in onCreate and passed as the first argument when the definition is
     * sent.
     */
    String clientID = null;

    /**
     * Copied from the launching intent's extras in onResume. type, server and port form the
     * MainThread key, and all four are forwarded to the sub-screens; port stays 0 until then.
     */
    private String name = null;
    private String type = null;
    private String server = null;
    private int port = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
        clientID = deviceIDManager.getUUID(this);

        mainThread = MainThread.getMainThread();
        // Hands this screen to the shared MainThread; onDestroy passes null to undo this before
        // the activity goes away.
        mainThread.setAct_vaidi_monitor_define(this);

        this.setTitle(R.string.item_define_monitor);
        setContentView(R.layout.define_aidi_monitor);

        deviceNameInput = (EditText) findViewById(R.id.deviceName);
        devicePasswordInput = (EditText) findViewById(R.id.devicePassword);
        deviceFormulaInput = (EditText) findViewById(R.id.deviceFormula);

        InputDeviceImage = (ImageView) findViewById(R.id.inputDeviceImageView);
        faqImage = (ImageView) findViewById(R.id.faqImageView);

        InputDeviceText = (TextView) findViewById(R.id.inputDeviceLabel);

        actionImage = (ImageView) findViewById(R.id.actionImageView);
        actionText = (TextView) findViewById(R.id.actionLabel);

        timerImage = (ImageView) findViewById(R.id.timerImageView);
        timerText = (TextView) findViewById(R.id.timerLabel);

        saveButton = (Button) findViewById(R.id.saveButton);
        resultText = (TextView) findViewById(R.id.resultLabel);

        // Each of the three list screens gets the same name, type, server and port extras that
        // this screen received.
        InputDeviceImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putString("type", type);
                bundle.putString("server", server);
                bundle.putInt("port", port);
                Intent intent = new Intent();
                intent.setClass(DefineVAIDIMonitor.this, InputDeviceList.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        faqImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DefineVAIDIMonitor.this, VMonitorFAQ.class);
                startActivity(intent);
            }
        });

        actionImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putString("type", type);
                bundle.putString("server", server);
                bundle.putInt("port", port);
                Intent intent = new Intent();
                intent.setClass(DefineVAIDIMonitor.this, ActionList.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        timerImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putString("type", type);
                bundle.putString("server", server);
                bundle.putInt("port", port);
                Intent intent = new Intent();
                intent.setClass(DefineVAIDIMonitor.this, Timer.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Saving is handled by ItemClickEvent, which validates the inputs and stored lists before
        // sending anything.
        saveButton.setOnClickListener(new ItemClickEvent());
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so MainThread is not left holding this activity.
        mainThread.setAct_vaidi_monitor_define(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on first show and on every return from a sub-screen, so the three counts below are
        // re-read from MainThread each time, not only at creation.
        Bundle bundle = getIntent().getExtras();
        name = bundle.getString("name");
        type = bundle.getString("type");
        server = bundle.getString("server");
        port = bundle.getInt("port");

        // Key for the MainThread lists: type "gsm", server "srv" and port 9000 give
        // "gsm|srv|9000". createDevice builds the same key.
        String deviceName = this.type + "|" + this.server + "|" + this.port;

        String str = null;

        JSONArray InputDeviceArray = mainThread.getInputDeviceArray(deviceName);
        // A null array means nothing is stored under the key yet and is shown as a count of 0, the
        // same as an empty array.
        if (InputDeviceArray != null) {
            str = this.getResources().getString(R.string.item_device_input_device)
                    + ": " + InputDeviceArray.length();
            InputDeviceText.setText(str.toCharArray(), 0, str.length());
        }
        else
        {
            str = this.getResources().getString(R.string.item_device_input_device)
                    + ": " + 0;
            InputDeviceText.setText(str.toCharArray(), 0, str.length());
        }

        JSONArray arry = mainThread.getActionArray(deviceName);
        if (arry != null) {
            str = this.getResources().getString(R.string.item_rule_action)
                    + ": " + arry.length();
            actionText.setText(str.toCharArray(), 0, str.length());
        }
        else
        {
            str = this.getResources().getString(R.string.item_rule_action)
                    + ": " + 0;
            actionText.setText(str.toCharArray(), 0, str.length());
        }

        JSONArray timerArray = mainThread.getTimerArray(deviceName);
        if (timerArray != null) {
            str = this.getResources().getString(R.string.item_valid_timer)
                    + ": " + timerArray.length();
            timerText.setText(str.toCharArray(), 0, str.length());
        }
        else
        {
            str = this.getResources().getString(R.string.item_valid_timer)
                    + ": " + 0;
            timerText.setText(str.toCharArray(), 0, str.length());
        }
    }
    /*****************************************************************************************
     * *  		展示错误信息
     * **************************************************************************************/
    public void error(String str) {
        // Prepends the error1 resource text to the given message and shows it as a short toast.
        str = this.getResources().getString(R.string.error1) + str;
        this.displayToast(str);
        return;
    }
    /*****************************************************************************************
     * *  		Toast显示
     * **************************************************************************************/
    private void displayToast(String str) {
        Toast toast = Toast.makeText(DefineVAIDIMonitor.this, str, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Save handler: reads the three inputs, validates the stored lists and formula, then sends the
     * definition and resets the lists.
     */
    class ItemClickEvent implements View.OnClickListener {
        /*****************************************************************************************
         * *  		检查规则1是否正确
         * 输入设备类型必须是 GSMSWITCH、GSMDI、modbus_rtu_io 或支持的 GSM 模拟量/计数类型
         * **************************************************************************************/
        private boolean rule1CheckOK(JSONArray jsonArray) {
            // Every entry's "type" must be one of the values below. A null or empty array fails,
            // and an entry without "type" throws JSONException, which is caught and also fails
            // because ret is still false. For example, gsmdi plus modbus_rtu_io passes, while
            // adding one "sms" entry fails.
            boolean ret = false;

            if (jsonArray == null || jsonArray.length() == 0) {
                return ret;
            }
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String type = jsonArray.getJSONObject(i).getString("type");
                    // A matching type falls through the empty branch to the next entry; the first
                    // non-matching one ends the check with false.
                    if (type.equals("gsmswitch") || type.equals("gsmdi")
                            || type.equals("modbus_rtu_io")
                            || type.equals("gsm-v-ai")
                            || type.equals("gsm-v-ai_integral")
                            || type.equals("gsm-v-int")
                            || type.equals("gsmai-4ma-20ma-12bit")
                            || type.equals("gsmai-0ma-20ma-12bit")
                            || type.equals("gsmai-0v-5v-12bit")
                            || type.equals("gsmai-0v-10v-12bit")
                            ) {

                    } else {
                        return ret;
                    }
                }

                ret = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

        /*****************************************************************************************
         * *  		检查规则2是否正确   表达式
         * **************************************************************************************/
        private boolean inValidCharacter(char x) {
            boolean ret = false;

            String str = String.valueOf(x);
            // Allowed formula characters: digits, '.', + - * /, parentheses, > < =, '#', '&', '|',
            // space and lowercase 'd'. Any other character, including uppercase 'D', is rejected.
            String validChar = "0123456789.+-*/()><=#&| d";
            // The character is one-char string x, so indexOf is at least 0 exactly when x is in
            // the allowed set.
            int ret1 = validChar.indexOf(str);
            if (ret1 >= 0) {
                ret = true;
            }
            return ret;
        }

        /**
         * Checks characters only, not structure: "d1 > 5" passes, "((" also passes, and "x + 1"
         * fails at 'x'. A null or empty formula fails.
         */
        private boolean rule2CheckOK(String formula) {
            boolean ret = false;
            if (formula == null || formula.length() <= 0) {
                return ret;
            }

            for (int i = 0; i < formula.length(); i++) {
                char x = formula.charAt(i);
                if (inValidCharacter(x) == false) {
                    return ret;
                }
            }

            ret = true;
            return ret;
        }

        /**
         * Same pattern as rule1 for actions: each "type" must be gsmswitch, sms, delay or io. A
         * null or empty array, or an entry missing "type", fails.
         */
        private boolean rule3CheckOK(JSONArray jsonArray) {
            boolean ret = false;

            if (jsonArray == null || jsonArray.length() == 0) {
                return ret;
            }
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String type = jsonArray.getJSONObject(i).getString("type");
                    if (type.equals("gsmswitch")
                            || type.equals("sms")
                            || type.equals("delay") || type.equals("io")) {

                    } else {
                        return ret;
                    }
                }

                ret = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * Only a null timer array fails; createDevice swaps null for an empty array first, so an
         * empty timer list is accepted.
         */
        private boolean rule4CheckOK(JSONArray timerArray) {
            boolean ret = false;

            if (timerArray == null) {
                return ret;
            }

            ret = true;
            return ret;
        }

        private void createDevice() {
            // Inputs are trimmed, so a field of only spaces counts as empty.
            String name = deviceNameInput.getText().toString().trim();
            String password = devicePasswordInput.getText().toString().trim();
            // This local hides the field of the same name, so the key below names
            // DefineVAIDIMonitor.this.type explicitly.
            String type = "gsmdi-monitor";
            String formula = deviceFormulaInput.getText().toString().trim();

            String deviceName = DefineVAIDIMonitor.this.type + "|" + DefineVAIDIMonitor.this.server + "|" + DefineVAIDIMonitor.this.port;

            JSONArray InputDeviceArray = DefineVAIDIMonitor.this.mainThread.getInputDeviceArray(deviceName);
            JSONArray actionArray = DefineVAIDIMonitor.this.mainThread.getActionArray(deviceName);
            JSONArray timerArray = DefineVAIDIMonitor.this.mainThread.getTimerArray(deviceName);
            // A missing timer list becomes an empty array, so the definition always carries a
            // "timer" array.
            if (timerArray == null) {
                timerArray = new JSONArray();
            }

            // Checks run in order, and the first failure shows only its own message. If both the
            // input devices and the formula are bad, only the input device error appears.
            if (rule1CheckOK(InputDeviceArray) == false) {
                DefineVAIDIMonitor.this.error(DefineVAIDIMonitor.this.getResources().getString(R.string.itme_input_device_data_invalid));
            } else if (rule2CheckOK(formula) == false) {
                DefineVAIDIMonitor.this.error(DefineVAIDIMonitor.this.getResources().getString(R.string.item_formula_invalid));
            } else if (rule3CheckOK(actionArray) == false) {
                DefineVAIDIMonitor.this.error(DefineVAIDIMonitor.this.getResources().getString(R.string.item_action_invalid));
            } else if (rule4CheckOK(timerArray) == false) {
                DefineVAIDIMonitor.this.error(DefineVAIDIMonitor.this.getResources().getString(R.string.item_timer_invalid));
            } else if (name != null && name.length() > 0 &&
                    password != null && password.length() > 0 &&
                    type != null && type.length() > 0 &&
                    type.equalsIgnoreCase("gsmdi-monitor") &&
                    formula != null && formula.length() > 0 &&
                    InputDeviceArray != null && InputDeviceArray.length() > 0 &&
                    actionArray != null && actionArray.length() > 0 &&
                    timerArray != null && timerArray.length() >= 0) {

                // Reached only when all four checks pass and name and password are non-empty; an
                // empty name or password falls through with no message and nothing sent.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", name);
                    jsonObject.put("password", password);
                    jsonObject.put("type", type);
                    jsonObject.put("formula", formula);
                    jsonObject.put("inputDevice", InputDeviceArray);
                    jsonObject.put("action", actionArray);
                    jsonObject.put("timer", timerArray);

                    // Sends the definition as a JSON string with this client's ID to the server
                    // and port from the extras.
                    DefineVAIDIMonitor.this.mainThread.createVDeviceInstanceWithDefination(DefineVAIDIMonitor.this.clientID,
                            jsonObject.toString(),
                            DefineVAIDIMonitor.this.server,
                            DefineVAIDIMonitor.this.port);

                    // Clearing the three lists under the same key starts the next definition
                    // empty, and onResume then shows each count as 0.
                    DefineVAIDIMonitor.this.mainThread.setInputDeviceArray(deviceName, null);
                    DefineVAIDIMonitor.this.mainThread.setActionArray(deviceName, null);
                    DefineVAIDIMonitor.this.mainThread.setTimerArray(deviceName, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Every tap re-runs the full validation against the current inputs and stored lists.
         */
        public void onClick(View v) {
            createDevice();
        }
    }
}
