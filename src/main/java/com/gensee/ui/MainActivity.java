/*
 * Collects join settings for a live or on-demand session from a form, remembers them in
 * activity-private preferences and passes them to GSLive to start playback. onCreate builds the
 * form through initWidget, which wires the selectors to fields or a static config flag and then
 * refills every input from the last saved values. Pressing join reads the inputs, saves them,
 * builds a PlayParams and calls startLive. The saved service type and player type come from fields
 * that only the selector listeners write, so they reflect whatever those listeners last set.
 */
package com.gensee.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.common.GenseeConfig;
import com.gensee.common.ServiceType;
import com.gensee.core.GSLive;
import com.gensee.entity.PlayParams;
import com.gensee.utils.Base64;
import com.gensee.utils.GenseeLog;
import com.gensee.wentao.R;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 功 能 描 述 : 入口界面 <p>
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    private Spinner mSpinner;
    private Button mBtnJoin;
    private EditText mEditDomain;
    private EditText mEditNumber;
    private EditText mEidtAccount;
    private EditText mEidtAccountPwd;
    private EditText mEditNickName;
    private EditText mEditJoinPwd;
    private EditText mEditK;
    private EditText mEditUserId;
    private TextView tvVersion;

    /**
     * Written on each join that passes the domain and number check, and read once in initWidget to
     * restore the form; every key begins with PARAMS_.
     */
    private SharedPreferences preferences;
    /**
     * Either "webcast" or "training", set by the service selector listener and saved under
     * PARAMS_SERVICE_TYPE; the PlayParams service type is taken from the selector position
     * instead.
     */
    private String serviceType = "webcast";
    /**
     * Either "live" or "vod"; it becomes the PlayParams play type and is saved under
     * PARAMS_PLAYER_TYPE.
     */
    private String playerType = "live";
    private boolean isVodPlayOnlyAudio = false;// vod播放的媒体类型，音频或视频,默认视频


    private Spinner mPlayerTypeSpinner;

    private Spinner spinnerDecode;
    private Spinner vodMediaTypeSpinner;
    private CheckBox cbHardEncode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GenseeConfig.isTwoStep = true;
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title-bar request just above has to come before setContentView, because Android
        // throws if window features are requested after content is added.
        setContentView(R.layout.activity_main);
        // getPreferences returns a store private to this activity class, so other activities in
        // the app do not share these keys.
        preferences = getPreferences(Activity.MODE_PRIVATE);
        // Runs after the layout and preferences are ready, since initWidget both finds views and
        // reads saved values.
        initWidget();
    }

    /**
     * Binds every view and attaches all listeners first, then restores saved values; the restoring
     * setSelection calls at the end come after the listeners, so restored choices reach
     * serviceType, playerType and the decode flag through them.
     */
    private void initWidget() {
        tvVersion = (TextView) findViewById(R.id.version_tv);
        tvVersion.setText(getVersion());
        mSpinner = (Spinner) findViewById(R.id.Spinner01);
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.webcast_type));
        list.add(getString(R.string.training_type));
        // Item order fixes the positions the listener switches on: 0 for the webcast entry, 1 for
        // the training entry.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_layout, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Only positions 0 and 1 change the field; any other position keeps the previous
                // value.
                switch (position) {
                    case 0:
                        serviceType = "webcast";
                        break;
                    case 1:
                        serviceType = "training";
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        vodMediaTypeSpinner = (Spinner) findViewById(R.id.SpinnerMedia);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, R.layout.spinner_layout, getResources().getStringArray(R.array.vod_media_type));
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vodMediaTypeSpinner.setAdapter(adapter1);
        vodMediaTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 1 in the vod_media_type array means audio only; every other position
                // means video.
                isVodPlayOnlyAudio = position == 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mPlayerTypeSpinner = (Spinner) findViewById(R.id.player_type_spinner);
        List<String> list1 = new ArrayList<>();
        list1.add(getString(R.string.live_player_type));
        list1.add(getString(R.string.vod_player_type));
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                R.layout.spinner_layout, list1);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mPlayerTypeSpinner.setAdapter(adapter2);
        mPlayerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Choosing vod reveals the media-type selector and choosing live hides it, so the
                // media choice is only offered for on-demand playback.
                switch (position) {
                    case 0:
                        playerType = "live";
                        vodMediaTypeSpinner.setVisibility(View.GONE);
                        break;
                    case 1:
                        vodMediaTypeSpinner.setVisibility(View.VISIBLE);
                        playerType = "vod";
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        spinnerDecode = (Spinner) findViewById(R.id.SpinnerDecode);
        // The decode selector is never shown, yet its restored selection still drives
        // GenseeConfig.isPVHardDecode through the listener below.
        spinnerDecode.setVisibility(View.GONE);
        ArrayAdapter<String> adapterD = new ArrayAdapter<>(this, R.layout.spinner_layout, getResources().getStringArray(R.array.pvdecode));
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDecode.setAdapter(adapterD);
        spinnerDecode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Sets a static flag shared by the whole process: position 1 turns hard decoding
                // on, position 0 turns it off. The join handler saves this flag.
                GenseeConfig.isPVHardDecode = position == 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mEditDomain = (EditText) findViewById(R.id.gs_domin);
        mEditNumber = (EditText) findViewById(R.id.gs_numble);
        mEidtAccount = (EditText) findViewById(R.id.gs_account);
        mEidtAccountPwd = (EditText) findViewById(R.id.gs_account_psw);
        mEditNickName = (EditText) findViewById(R.id.gs_nickroom);
        mEditJoinPwd = (EditText) findViewById(R.id.gs_nickname_psw);
        mEditK = (EditText) this.findViewById(R.id.gs_k);
        mEditUserId = (EditText) this.findViewById(R.id.gs_userId);
        cbHardEncode = (CheckBox) this.findViewById(R.id.cbHardEncode);

        mBtnJoin = (Button) findViewById(R.id.gs_bnt_room_join);
        mBtnJoin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String domain = mEditDomain.getText().toString();
                String number = mEditNumber.getText().toString();
                String account = mEidtAccount.getText().toString();
                String accountPwd = mEidtAccountPwd.getText().toString();
                String nickName = mEditNickName.getText().toString();
                String joinPwd = mEditJoinPwd.getText().toString();
                // Only these last two inputs are trimmed; the other values are saved and sent
                // exactly as typed, so a domain made only of spaces still passes the emptiness
                // check below.
                String k = mEditK.getText().toString().trim();
                String userId = mEditUserId.getText().toString().trim();

                // Both domain and number must be non-empty; otherwise nothing is saved, no session
                // starts and a toast explains why.
                if (!"".equals(domain) && !"".equals(number)) {
                    // commit writes synchronously on the UI thread and its boolean result is not
                    // checked; the current checkbox state and static decode flag are stored
                    // alongside the text fields.
                    preferences.edit().putString("PARAMS_DOMAIN", domain).putString("PARAMS_NUMBER", number).putString("PARAMS_ACCOUNT", account)
                            .putString("PARAMS_PWD", accountPwd).putString("PARAMS_NICKNAME", nickName).putString("PARAMS_JOINPWD", joinPwd)
                            .putString("PARAMS_SERVICE_TYPE", serviceType).putString("PARAMS_PLAYER_TYPE", playerType)
                            .putString("PARAMS_USERID", userId).putBoolean("PARAMS_HARD_ENCODE", cbHardEncode.isChecked())
                            .putBoolean("PARAMS_HARD_DECODE", GenseeConfig.isPVHardDecode)
                            .commit();
                    PlayParams params = new PlayParams();
                    params.setDomain(domain);
                    params.setNumber(number);
                    params.setPlay_type(playerType);
                    ServiceType serviceType = ServiceType.TRAINING;
                    // Position 0 maps to WEBCAST and any other position to TRAINING.
                    serviceType = mSpinner.getSelectedItemPosition() == 0 ? ServiceType.WEBCAST : ServiceType.TRAINING;
                    params.setServiceType(serviceType);
                    params.setLoginAccount(account);
                    params.setLoginPwd(accountPwd);
                    params.setNickName(nickName);
                    params.setJoinPwd(joinPwd);
                    params.setK(k);
                    // An empty user ID joins as 0; a non-numeric entry is rejected here with a
                    // toast, after the preferences above are already written, and the join never
                    // starts.
                    try {
                        params.setUserId("".equals(userId) ? 0 : Long.parseLong(userId));
                    } catch (NumberFormatException e) {
                        Toast.makeText(MainActivity.this, "用户ID必须为数字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String str = new GsonBuilder().create().toJson(params);
                    Base64.encode(str.getBytes());
                    GSLive.getIns().startLive(MainActivity.this, params);
                } else {
                    Toast.makeText(MainActivity.this, "域名和编号都不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Each default below applies only while its key is absent, that is, until the first join
        // that passes the domain and number check.
        cbHardEncode.setChecked(preferences.getBoolean("PARAMS_HARD_ENCODE", false));

        mEditDomain.setText(preferences.getString("PARAMS_DOMAIN", "live.demo.example"));
        mEditNumber.setText(preferences.getString("PARAMS_NUMBER", "57726439"));
        mEidtAccount.setText(preferences.getString("PARAMS_ACCOUNT", "admin@demo.example"));
        mEidtAccountPwd.setText(preferences.getString("PARAMS_PWD", "<ACCOUNT_PASSWORD>"));
        mEditNickName.setText(preferences.getString("PARAMS_NICKNAME", "support"));
        mEditJoinPwd.setText(preferences.getString("PARAMS_JOINPWD", "<JOIN_PASSWORD>"));
        mEditUserId.setText(preferences.getString("PARAMS_USERID", "8812345678"));

        // A stored value other than the two known strings leaves the selector on its first item.
        String spinnerType = preferences.getString("PARAMS_SERVICE_TYPE", "webcast");
        if ("webcast".equals(spinnerType)) {
            mSpinner.setSelection(0);
        } else if ("training".equals(spinnerType)) {
            mSpinner.setSelection(1);
        }

        // A stored true, or no stored value, selects position 1, which the decode listener turns
        // back into isPVHardDecode = true; a stored false selects position 0.
        boolean isSoft = preferences.getBoolean("PARAMS_HARD_DECODE", true);
        int position = isSoft ? 1 : 0;
        spinnerDecode.setSelection(position);

        // Restored the same way as the service type; an unknown stored value keeps the first item,
        // live.
        String spinnerPlayerType = preferences.getString("PARAMS_PLAYER_TYPE", "live");
        if ("live".equals(spinnerPlayerType)) {
            mPlayerTypeSpinner.setSelection(0);
        } else if ("vod".equals(spinnerPlayerType)) {
            mPlayerTypeSpinner.setSelection(1);
            // The hard-encode box is hidden only when the restored player type is vod; later
            // selector changes do not touch its visibility.
            cbHardEncode.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up this package through PackageManager and returns its versionName, or an empty string
     * when the lookup throws NameNotFoundException.
     */
    private String getVersion() {
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs each key code and then defers to the default handling, so keys such as Back keep
        // their usual behaviour.
        GenseeLog.d(TAG, "onKeyDown keyCode = " + keyCode);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        // Logs the shortcut key code and returns whatever the default handling decides.
        GenseeLog.d(TAG, "onKeyShortcut keyCode = " + keyCode);

        return super.onKeyShortcut(keyCode, event);
    }
}
