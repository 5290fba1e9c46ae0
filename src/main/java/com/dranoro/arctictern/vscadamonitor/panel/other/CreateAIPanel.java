/*
 * Form for defining an analog view panel from a name, a formula, a unit, a minimum and a maximum,
 * plus input devices picked in InputDeviceList. The picked devices are kept in MainThread under a
 * key of type, index, server and port, and onResume shows how many there are. On save,
 * ItemClickEvent checks every picked device's type and the formula's characters, then builds a
 * progress-bar view object, pushes it with the device array under a key of type, server and port
 * only, and clears the picked devices. The launching intent must carry name, type, server, port
 * and index, since onResume reads them without a null check.
 */
package com.dranoro.arctictern.vscadamonitor.panel.other;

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
import com.dranoro.arctictern.socket.MainThread;
import com.dranoro.arctictern.vdevice.InputDeviceList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAIPanel extends Activity
{
    private EditText nameInput;
    private EditText formulaInput;
    private ImageView InputDeviceImage;
    private TextView InputDeviceText;
    private TextView unitInput;
    private TextView minValueInput;
    private TextView maxValueInput;
    private TextView resultText;
    private Button saveButton;

    private MainThread mainThread = null;
    String clientID = null;


    private String name = null;
    private String type = null;
    private String server = null;
    private int port = 0;
    /**
     * Slot number from the extras; it is part of the input-device key but not of the key the
     * finished panel is pushed under.
     */
    private int index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        UUIDManager uuidManager = UUIDManager.getDeviceIDManager();
        clientID = uuidManager.getUUID(this);

        mainThread = MainThread.getMainThread();

        setTitle(R.string.item_define_view);
        setContentView(R.layout.define_panel_ai);

        nameInput = (EditText) findViewById(R.id.name);
        formulaInput = (EditText) findViewById(R.id.formula);
        InputDeviceImage = (ImageView) findViewById(R.id.inputDeviceImageView);
        InputDeviceText = (TextView) findViewById(R.id.inputDeviceLabel);
        unitInput = (EditText) findViewById(R.id.unit);
        minValueInput = (EditText) findViewById(R.id.minValue);
        maxValueInput = (EditText) findViewById(R.id.maxValue);

        saveButton = (Button) findViewById(R.id.saveButton);
        resultText = (TextView) findViewById(R.id.resultLabel);

        InputDeviceImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();

                bundle.putString("name", name);
                // The picker gets the type joined with the index, the same first two parts as the
                // key onResume reads the device array from.
                bundle.putString("type", type + "|" + index);
                bundle.putString("server", server);
                bundle.putInt("port", port);

                Intent intent = new Intent();
                intent.setClass(CreateAIPanel.this, InputDeviceList.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        saveButton.setOnClickListener(new ItemClickEvent());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Bundle bundle = this.getIntent().getExtras();

        name = bundle.getString("name");
        type = bundle.getString("type");
        server = bundle.getString("server");
        port = bundle.getInt("port");
        index = bundle.getInt("index");

        // For example type "ai", index 2, server "host" and port 80 give "ai|2|host|80".
        String key = type + "|" + index + "|" + server + "|" + port;
        JSONArray InputDeviceArray = mainThread.getInputDeviceArray(key);

        String title = null;
        // A missing array is shown as a count of 0, the same as an empty one.
        if (InputDeviceArray != null)
        {
            title = getResources().getString(R.string.item_device_input_device) + ": " + InputDeviceArray.length();
            InputDeviceText.setText(title.toCharArray(), 0, title.length());
        }
        else
        {
            title = getResources().getString(R.string.item_device_input_device) + ": 0";
            InputDeviceText.setText(title.toCharArray(), 0, title.length());
        }
    }

    public void error(String data)
    {
        // Every message appears as a short toast prefixed with the error1 string.
        String errorNotice = getResources().getString(R.string.error1);
        data = errorNotice + data;
        displayToast(data);
    }

    private void displayToast(String data)
    {
        Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
    }

    class ItemClickEvent implements View.OnClickListener
    {
        /**
         * Returns true only if the array is non-empty and every entry's "type" is one of the seven
         * listed names; a single other type, a missing "type" field or a non-object entry makes it
         * false.
         */
        private boolean CheckInputDeviceType(JSONArray InputDeviceArray)
        {
            if ((InputDeviceArray != null) && (InputDeviceArray.length() != 0))
            {
                try
                {
                    for (int i = 0; i < InputDeviceArray.length(); i++)
                    {
                        JSONObject inputDeviceObject = InputDeviceArray.getJSONObject(i);

                        String type = inputDeviceObject.getString("type");

                        if ((!type.equals("gsmdi")) && (!type.equals("gsm-v-ai")) && (!type.equals("gsm-v-ai_integral"))
                                && (!type.equals("gsmai-4ma-20ma-12bit")) && (!type.equals("gsmai-0ma-20ma-12bit")) &&
                                (!type.equals("gsmai-0v-5v-12bit")) && (!type.equals("gsmai-0v-10v-12bit")))
                            return false;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }
            else
                return false;
        }

        private boolean inValidCharacter(char word )
        {
            // True when the character is in this set: digits, the listed operators and brackets,
            // space and the letter d. For example "(d0+d1)/2" passes every character, while "d0^2"
            // fails at '^'.
            return "0123456789.+-*/()><=#&| d".indexOf(String.valueOf(word)) >= 0;
        }

        /**
         * Null or empty fails; otherwise every character must pass inValidCharacter. Only the
         * character set is checked, not whether the formula is well formed.
         */
        private boolean CheckFormula(String formula)
        {
            if ((formula == null) || (formula.length() <= 0))
                return false;

            for (int i = 0; i < formula.length(); i++)
            {
                char checkWord = formula.charAt(i);
                if (!inValidCharacter(checkWord))
                {
                    return false;
                }
            }

            return true;
        }

        private void createDevice()
        {
            String name = nameInput.getText().toString().trim();
            String formula = formulaInput.getText().toString().trim();
            String unit = unitInput.getText().toString().trim();
            String minValueString = minValueInput.getText().toString().trim();
            String maxValueString = maxValueInput.getText().toString().trim();

            // Same key that onResume builds, so it finds the devices picked for this slot.
            String itemKey = type + "|" + index + "|" + server + "|" + port;
            JSONArray InputDeviceArray = mainThread.getInputDeviceArray(itemKey);

            // Device types are checked before the formula, so when both are wrong only the device
            // message shows.
            if (CheckInputDeviceType(InputDeviceArray) == false)
            {
                error(getResources().getString(R.string.itme_input_device_data_invalid));
                return;
            }

            if (CheckFormula(formula) == false)
            {
                error(getResources().getString(R.string.item_formula_invalid));
                return;
            }

            // If name, minimum or maximum is empty, nothing is saved and no message is shown.
            if (name != null && name.length() > 0 &&
                    formula != null && formula.length() > 0 &&
                    unit != null  && unit.length() >= 0 &&
                    InputDeviceArray != null && InputDeviceArray.length() > 0 &&
                    minValueString != null && minValueString.length() > 0 &&
                    maxValueString != null && maxValueString.length() > 0
                    )
            {
                try
                {
                    // Both bounds are parsed as double and narrowed to float; a non-numeric bound
                    // throws NumberFormatException, caught below, so nothing is pushed and no
                    // message is shown.
                    float minValue = (float)Double.parseDouble(minValueString);
                    float maxValue = (float)Double.parseDouble(maxValueString);

                    JSONObject panelView = new JSONObject();

                    panelView.put("type", "ai-view");
                    panelView.put("subtype", "progressbar");
                    panelView.put("name", name);
                    panelView.put("formula", formula);
                    panelView.put("unit", unit);
                    panelView.put("min", minValue);
                    panelView.put("max", maxValue);

                    JSONObject panelObject = new JSONObject();
                    panelObject.put("view", panelView);
                    panelObject.put("inputDevice", InputDeviceArray);

                    // This key leaves out the index, so panels made from any slot with the same
                    // type, server and port are pushed under one key; with the example above it is
                    // "ai|host|80".
                    String key = type + "|" + server + "|" + port;
                    mainThread.pushAction(key, panelObject);

                    // The picked devices are cleared only after a successful push, so a failed
                    // save keeps the selection for another try.
                    mainThread.setInputDeviceArray(itemKey, null);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }


        }

        @Override
        public void onClick(View v)
        {
            // Each tap reruns the whole check-and-save; the screen stays open and its fields keep
            // their text after a save.
            createDevice();
        }
    }
}
