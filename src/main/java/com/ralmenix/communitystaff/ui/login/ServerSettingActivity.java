/*
 * Lets the user view and change the server address and port the app talks to, kept in preferences
 * under pref_server_address and pref_server_port. On load, the stored values fill the two fields,
 * with the address shown without its scheme, and are remembered as the starting configuration. The
 * title-bar buttons either refill the defaults or validate and save. Saving writes the preferences
 * and points the UUMS client at the new base URL. Only if the address or port differs from the
 * starting values does it also clear the cached server configuration, and then it closes.
 */
package com.ralmenix.communitystaff.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.ServerConfigDAO;
import com.ralmenix.communitystaff.ui.BaseActivity;
import com.ralmenix.communitystaff.util.PrefUtils;
import com.ralmenix.communitystaff.util.Validate;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 配置服务器界面.
 */
@EActivity(R.layout.server_setting_activity_layout)
public class ServerSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ServerSettingActivity.class.getSimpleName();

    // 记录服务器地址
    private String rawUrl;
    /**
     * The starting address (with scheme) and port are read in init; submit compares against them
     * to decide whether the cached server configuration must be cleared.
     */
    private int rawPort;

    private final String address_history_key = "address_history_key";
    @ViewById(R.id.server_address_EditText)
    EditText server_address_EditText;

    private final String port_history_key = "port_history_key";
    @ViewById(R.id.server_port_EditText)
    EditText server_port_EditText;
    Button resetButton;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Set before super.onCreate so the flag is already in effect while the base class's
    	// onCreate runs.
    	setLoginCheck(false);

        super.onCreate(savedInstanceState);

        setCustomTitle(R.string.server_setting_title);

        // The title-bar layout supplies btn_one and btn_two; both are dispatched through onClick
        // by id.
        View mView = View.inflate(this, R.layout.title_bar_btns, null);
        titleCustom.addView(mView);

        resetButton = (Button) titleCustom.findViewById(R.id.btn_one);
        resetButton.setText("默认");
        resetButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        resetButton.setOnClickListener(this);

        submitButton = (Button) titleCustom.findViewById(R.id.btn_two);
        submitButton.setText("保存");
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        server_address_EditText.setText(savedInstanceState.getString(address_history_key));
        server_port_EditText.setText(savedInstanceState.getString(port_history_key));

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putString(address_history_key, server_address_EditText.getText().toString());
        outState.putString(port_history_key, server_port_EditText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @AfterViews
    public void init() {

        String url = PrefUtils.getString(this, "pref_server_address", "http://server.example");
        int port = PrefUtils.getInt(this, "pref_server_port", 80);

        // Installed before setText, so the stored address also passes through the 16-character
        // limit and the space stripping.
        inputFilterSpace(server_address_EditText);
        server_address_EditText.setText(urlFilter(url));
        server_port_EditText.setText(String.valueOf(port));

        // 记录初始配置
        rawUrl = url;
        rawPort = port;
    }

    /**
     * 点击重置.
     */
    public void reset_button_clicked() {

        server_address_EditText.setText(urlFilter("http://server.example"));
        server_port_EditText.setText(String.valueOf(80));
    }

    /**
     * 点击提交按钮.
     */
    public void submit_clicked() {

        String setAddr = "";
        String address = "http://" + server_address_EditText.getText().toString();
        String port = server_port_EditText.getText().toString();
        String errMsg = null;

        if(TextUtils.isEmpty(server_address_EditText.getText().toString())) {
            Log.v(TAG, "单个为空");
            Toast.makeText(this, "请填写服务器地址！", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(port)) {
            Log.v(TAG, "单个为空");
            Toast.makeText(this, "请填写端口号！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Log.v(TAG, "没有空");

            // Any exception from either validator is turned into its message and shown as a toast,
            // and the settings are left unchanged.
            try {
                Validate.validateURL(address);
                Validate.validatePort("端口号 " , port);
            }catch(Exception e){
                errMsg = e.getMessage();
            }

            if(errMsg != null){
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        setAddr += address;
        int setPort = Integer.parseInt(port);
        Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();

        PrefUtils.putString(this, "pref_server_address", setAddr);
        PrefUtils.putInt(this, "pref_server_port", setPort);

        // Applied to the live client at once, so later requests use the new base URL.
        MerchantApp.getInstance().getUUMS().setBaseURL(setAddr, setPort);

        // 服务器配置改变时清空缓存的服务器配置
        if(!setAddr.equals(rawUrl) || setPort != rawPort){
            ServerConfigDAO.getInstance(mContext).deleteAll();
        }

        Log.v(TAG, "IP地址：" + PrefUtils.getString(this, "pref_server_address", ""));
        Log.v(TAG, "端口：" + PrefUtils.getInt(this, "pref_server_port"));

        //关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is dismissed for both fields before the activity closes.
        imm.hideSoftInputFromWindow(server_address_EditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(server_port_EditText.getWindowToken(), 0);
        finish();
     }
    private String urlFilter(String url){

        String newURL = url;
        try{
            newURL = (url.startsWith("http://") ? "" : "http://") + url;
            newURL = newURL.split("//")[1];

        } catch (Exception e){
           Log.v(TAG, e.getMessage());
        }
        return newURL;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_one:
                reset_button_clicked();
                break;

            case R.id.btn_two:
                submit_clicked();
                break;

            default:
                break;
        }
    }

    /**
     * Installs a 16-character length filter and a filter that removes every space from inserted
     * text.
     */
    public static void inputFilterSpace(EditText edit){

        // 限制长度并去掉输入中的空格
        edit.setFilters(new InputFilter[]{

                new InputFilter.LengthFilter(16),

                new InputFilter(){

                    @Override
                    public CharSequence filter(CharSequence src,int start, int end, Spanned dst, int dstart, int dend)
                    {
                        Log.d(TAG, "src:" + src + ";start:" + start + ";end:" + end );
                        Log.d(TAG, "dest:" + dst + ";dstart:" + dstart + ";dend:" + dend);
                        // An empty source means a deletion; returning null keeps that change as it
                        // is.
                        if(src.length()<1){
                            return null;
                        }else{
                            // Non-space characters are packed to the front of a same-size array,
                            // and trim then drops the unused zero-filled tail, since trim removes
                            // characters up to the space character. Example: "a b" gives [a, b,
                            // \0], returned as "ab".
                            char[] temp = src.toString().toCharArray();
                            char[] result = new char[temp.length];
                            int j =0;
                            for(int i=0;i<temp.length;i++){
                                if(temp[i] != ' '){
                                    result[j++] = temp[i];
                                }
                            }
                            return String.valueOf(result).trim();
                        }
                    }
                }});
    }
}
