/*
 * Form for defining a digital view panel from a name, a formula, input devices picked in
 * InputDeviceList, and one image each for the true and false states picked in CategoryGrid. Each
 * image pick is passed a fixed key, and onResume reads the URL stored under that key in MainThread
 * and loads it into the matching ImageView, along with showing the count of picked devices. On
 * save, ItemClickEvent checks the device types and formula, requires both URLs, pushes a view
 * object with the device array under a key of type, server and port, and clears the picked
 * devices. The launching intent must carry name, type, server, port and index.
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
import com.dranoro.arctictern.vscadamonitor.panel.CategoryGrid;
import com.dranoro.arctictern.vscadamonitor.panel.DownLoadImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateDIPanel extends Activity
{
    private EditText nameInput;
    private EditText formulaInput;
    private ImageView InputDeviceImage;
    private TextView InputDeviceText;
    private ImageView trueImage;
    private ImageView falseImage;
    private TextView resultText;
    private Button saveButton;

    private MainThread mainThread = null;
    String clientID = null;

    private String name = null;
    private String type = null;
    private String server = null;
    private int port = 0;
    private int index = 0;
    /**
     * Last URLs read from MainThread; createDevice reads both again before checking, so these only
     * hold the most recent read.
     */
    private String trueImageUrl = null;
    private String falseImageUrl = null;

    /**
     * Keys handed to CategoryGrid and later read back with getKeyValue; being fixed strings, every
     * instance of this screen shares the same two stored URLs.
     */
    private final String KEY_TRUE = "CreateDIPanel_true";
    private final String KEY_FALSE = "CreateDIPanel_false";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        UUIDManager uuidManager = UUIDManager.getDeviceIDManager();
        clientID = uuidManager.getUUID(this);

        mainThread = MainThread.getMainThread();

        setTitle(R.string.item_define_view);
        setContentView(R.layout.define_panel_di);

        nameInput = (EditText) findViewById(R.id.name);
        formulaInput = (EditText) findViewById(R.id.formula);
        InputDeviceImage = (ImageView) findViewById(R.id.inputDeviceImageView);
        InputDeviceText = (TextView) findViewById(R.id.inputDeviceLabel);

        trueImage = (ImageView) findViewById(R.id.trueImageView);
        falseImage = (ImageView) findViewById(R.id.falseImageView);

        saveButton = (Button) findViewById(R.id.saveButton);
        resultText = (TextView) findViewById(R.id.resultLabel);

        InputDeviceImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();

                bundle.putString("name", name);
                // The picker gets the type joined with the index, matching the first two parts of
                // the key onResume reads the device array from.
                bundle.putString("type", type + "|" + index);
                bundle.putString("server", server);
                bundle.putInt("port", port);

                Intent intent = new Intent();
                intent.setClass(CreateDIPanel.this, InputDeviceList.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        trueImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();

                // Tells the grid which key the true image belongs to and that an image is wanted;
                // the false handler below differs only in passing KEY_FALSE.
                bundle.putString("key", KEY_TRUE);
                bundle.putString("type", "image");
                Intent intent = new Intent(CreateDIPanel.this, CategoryGrid.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        falseImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();

                bundle.putString("key", KEY_FALSE);
                bundle.putString("type", "image");
                Intent intent = new Intent(CreateDIPanel.this, CategoryGrid.class);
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

        // show true Image
        trueImageUrl = mainThread.getKeyValue(KEY_TRUE);
        // The URL is fetched and decoded in the background. If the load fails, a null drawable
        // is set.
        if (trueImageUrl != null && trueImageUrl.length() > 0)
        {
            new DownLoadImage(trueImage).execute(trueImageUrl);
        }

        // show false Image
        falseImageUrl = mainThread.getKeyValue(KEY_FALSE);
        // As with the true image, an unset URL leaves the ImageView as it was.
        if (falseImageUrl != null && falseImageUrl.length() > 0)
        {
            new DownLoadImage(falseImage).execute(falseImageUrl);
        }

        // For example type "di", index 1, server "host" and port 80 give "di|1|host|80".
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
         * Same rule as the analog form: true only if the array is non-empty and every entry's
         * "type" is one of the same seven names; any other type, a missing field or a non-object
         * entry makes it false.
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
            // space and the letter d. For example "d0&d1" passes, while "d0&!d1" fails at '!'.
            return "0123456789.+-*/()><=#&| d".indexOf(String.valueOf(word)) >= 0;
        }

        /**
         * Null or empty fails; otherwise every character must pass inValidCharacter, with no check
         * that the formula is well formed.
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

            // The URLs are read again at save time, so a pick stored after the last resume is
            // still used.
            trueImageUrl = mainThread.getKeyValue(KEY_TRUE);
            falseImageUrl = mainThread.getKeyValue(KEY_FALSE);

            String key = type + "|" + index + "|" + server + "|" + port;
            JSONArray InputDeviceArray = mainThread.getInputDeviceArray(key);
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

            // If the name or either image URL is missing, nothing is saved and no message is
            // shown.
            if (name != null && name.length() > 0 &&
                    formula != null && formula.length() > 0 &&
                    InputDeviceArray != null && InputDeviceArray.length() > 0 &&
                    trueImageUrl != null && trueImageUrl.length() > 0 &&
                    falseImageUrl != null && falseImageUrl.length() > 0
                    )
            {
                try
                {
                    JSONObject panelView = new JSONObject();

                    panelView.put("type", "di-view");
                    panelView.put("name", name);
                    panelView.put("formula", formula);
                    // img_0 holds the false-state image and img_1 the true-state image.
                    panelView.put("img_0", falseImageUrl);
                    panelView.put("img_1", trueImageUrl);

                    JSONObject panelObject = new JSONObject();
                    panelObject.put("view", panelView);
                    panelObject.put("inputDevice", InputDeviceArray);

                    // This key leaves out the index, so with the example above the panel is pushed
                    // under "di|host|80".
                    String panelKey = type + "|" + server + "|" + port;
                    mainThread.pushAction(panelKey, panelObject);

                    // Only the picked devices are cleared in MainThread; the URLs under KEY_TRUE
                    // and KEY_FALSE stay stored, so they show again the next time this screen
                    // resumes.
                    mainThread.setInputDeviceArray(key, null);
                    trueImageUrl = null;
                    falseImageUrl = null;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onClick(View v)
        {
            // Each tap reruns the whole check-and-save; the screen stays open after a save.
            createDevice();
        }
    }
}
