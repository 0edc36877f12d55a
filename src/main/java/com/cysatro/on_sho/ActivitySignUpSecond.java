/*
 * Runs the second sign-up screen: it takes the mobile number passed in by the previous screen,
 * collects a verification code, username, email and password, checks them on the device and sends
 * them to the server through an async task. Results come back through taskDoing, which turns the
 * server's codes into localized messages with returnMessage. On a successful sign-up it stores a
 * login session and starts a login task, and a successful login opens the home screen. Two
 * broadcast receivers are registered on each resume and unregistered on stop, tracked by two
 * boolean flags; one of them fills the code field from a "send_code" broadcast.
 */
package com.cysatro.on_sho;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.async.AsyncLogin;
import com.cysatro.on_sho.async.AsyncSignUpSecondStep;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.SMSReceiver;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.Response;

import java.util.Locale;

public class ActivitySignUpSecond extends Activity implements IAsyncTask {
    /**
     * The form values are read again on each tap of the accept view; mobile is set once in
     * onCreate and reused by both the sign-up and the login calls.
     */
    private String mobile, code, email, password, retypePassword, username;
    private EditText edtCode, edtMail, edtPassword, edtUsername, edtRetypePassword;
    private TextView txtTitle1, txtAccept;
    private SetNumber setNumber;
    private PreferencesManager manager;
    /**
     * These flags tell onStop and SetNumber whether the matching receiver is registered, so
     * unregisterReceiver is called only when the flag is set.
     */
    public boolean isRegisterSetNumber = false;
    public boolean isRegisterSmsReceiver = false;
    private SMSReceiver receiver;
    /**
     * Each call creates a new task, because an AsyncTask can be executed only once.
     */
    private AsyncSignUpSecondStep signUpSecond;
    private AsyncLogin loginAsync;

    @Override
    protected void onResume() {
        super.onResume();
        G.setEnglishKeyboard();
        // Receivers are registered on every resume, and onStop unregisters them.
        setReceivers();
    }

    /**
     * Switches the default Locale and the resource configuration to the given language code. Below
     * API 17 it does nothing, because Configuration.setLocale is not available there.
     */
    public void setPersianKeyboard(String lang) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup_second);
        G.currentActivity = this;
        G.setEnglishKeyboard();
        // The launching intent must carry a "mobile" string extra; without extras or that key,
        // this line throws.
        mobile = getIntent().getExtras().getString("mobile").trim();

        manager = new PreferencesManager(G.context);
        // Stores the number in preferences as the sign-up phone number.
        manager.setSignUpPhoneNumber(mobile);

        txtTitle1 = (TextView) findViewById(R.id.signUp_second_title1);
        txtAccept = (TextView) findViewById(R.id.txtAcceptCode);

        edtCode = (EditText) findViewById(R.id.edtCode);
        edtMail = (EditText) findViewById(R.id.edt_signup_second_mail);
        edtUsername = (EditText) findViewById(R.id.edtUsernameSignUp);
        edtPassword = (EditText) findViewById(R.id.edt_signup_second_password);
        edtRetypePassword = (EditText) findViewById(R.id.edt_signup_second_retype_password);

        // When the username field gains focus the locale switches to "fa", and when it loses focus
        // it switches back to "en".
        edtUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setPersianKeyboard("fa");
                } else {
                    setPersianKeyboard("en");
                }
            }
        });

        TypeFaceSetter.setTypeFaceByWakram(ActivitySignUpSecond.this, txtTitle1);
        TypeFaceSetter.setTypeFace(ActivitySignUpSecond.this, txtAccept);
        TypeFaceSetter.setTypeFace(ActivitySignUpSecond.this, edtCode);
        TypeFaceSetter.setTypeFace(ActivitySignUpSecond.this, edtMail);
        TypeFaceSetter.setTypeFace(ActivitySignUpSecond.this, edtUsername);
        TypeFaceSetter.setTypeFace(ActivitySignUpSecond.this, edtPassword);
        TypeFaceSetter.setTypeFace(ActivitySignUpSecond.this, edtRetypePassword);

        txtAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                G.hideKeyboard();
                // Every field except the username is trimmed; the username keeps any surrounding
                // spaces.
                code = edtCode.getText().toString().trim();
                email = edtMail.getText().toString().trim();
                username = edtUsername.getText().toString();
                password = edtPassword.getText().toString().trim();
                retypePassword = edtRetypePassword.getText().toString().trim();

                // The checks run in the order code, username, password, retype, match, and only
                // the first failing check shows a toast. Email is not checked and may be sent
                // empty. getText().toString() does not return null here, so only the empty-string
                // test can fire.
                if (code == null || "".equals(code)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.code_null), Toast.LENGTH_LONG).show();
                } else {
                    if (username == null || "".equals(username)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.username_null), Toast.LENGTH_LONG).show();
                    } else {
                        if (password == null || "".equals(password)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.password_null), Toast.LENGTH_LONG).show();
                        } else {
                            if (retypePassword == null || "".equals(retypePassword)) {
                                Toast.makeText(getApplicationContext(), getString(R.string.retype_password_null), Toast.LENGTH_LONG).show();
                            } else {
                                if (!password.equals(retypePassword)) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.passwords_doest_match), Toast.LENGTH_LONG).show();
                                } else {
                                    // At this point retypePassword equals password, so either
                                    // value can be sent.
                                    callSignUp(mobile, retypePassword, email, code, username);
                                }
                            }
                        }
                    }
                }
            }
        });


    }

    @Override
    public void onBackPressed() {
        finish();

    }

    /**
     * Registers SetNumber for "send_code" broadcasts and an SMSReceiver with an action-less
     * filter, then sets both flags so onStop can unregister them.
     */
    public void setReceivers() {
        setNumber = new SetNumber();
        IntentFilter filter = new IntentFilter("send_code");
        registerReceiver(setNumber, filter); //don't forget to unregister
        isRegisterSetNumber = true;
        IntentFilter filter1 = new IntentFilter();
        receiver = new SMSReceiver();
        registerReceiver(receiver, filter1); //don't forget to unregister
        isRegisterSmsReceiver = true;
    }

    @Override
    public void taskDoing(AsyncTask<String, Void, Response> task, Response result) {
        if (task instanceof AsyncSignUpSecondStep) {
            if (result != null) {
                Response response = returnMessage(result);
                if (response.getResponseCode().equals("1")) {

                    // description is "message//userId"
                    String[] str = response.getResponseDescription().toString().split("//");
                    // str[1] is the user id text. For example, a server description "42" becomes
                    // "<error_0 text>//42" in returnMessage, so str[1] is "42" and the session
                    // stores user id 42.
                    PreferencesManager manager = new PreferencesManager(getApplicationContext());
                    // Starts the login task; its result arrives later in the AsyncLogin branch
                    // below.
                    callLogin(mobile, password);
                    // Integer.parseInt throws if the part after "//" is not a number.
                    manager.createLoginSession("1", mobile, password, Integer.parseInt(str[1]), username, email);
                    isRegisterSmsReceiver = false;
                } else {
                    // The text shown is the localized message chosen by returnMessage, or the
                    // server's own description for a code it does not map.
                    Toast.makeText(getApplicationContext(), response.getResponseDescription().toString(), Toast.LENGTH_LONG).show();
                }
            }
        } else if (task instanceof AsyncLogin) {
            if (result != null) {
                Response response = returnMessage(result);
                // Only code "1" is acted on. On success the signed-in flag is saved, the home
                // screen is started, and both this activity and ActivityMyViewPager's parent are
                // finished.
                if (response.getResponseCode().equals("1")) {
                    PreferencesManager manager = new PreferencesManager(getApplicationContext());
                    manager.setSignIn(true);
                    Intent intent = new Intent(G.currentActivity, ActivityHome.class);
                    G.currentActivity.startActivity(intent);
                    G.currentActivity.finish();
                    ActivityMyViewPager.finishParentActivity();
                }
            }
        }
    }

    /**
     * Maps a server result code to a localized Response. "1" stays "1", with the error_0 text and
     * the original trimmed description joined by "//". Each listed negative code becomes "0" with
     * a fixed message, and any other code is returned unchanged. For example, "-19" gives ("0",
     * reserved_username text), and "-4" gives ("0", send_request_error text).
     */
    private Response returnMessage(Response result) {
        if (result.getResponseCode().equals("1")) {
            result = new Response("1", getString(R.string.error_0) + "//" + result.getResponseDescription().toString().trim());
        } else if (result.getResponseCode().equals("-3")) {
            result = new Response("0", getString(R.string.exception));
        } else if (result.getResponseCode().equals("-4")) {
            result = new Response("0", getString(R.string.send_request_error));
        } else if (result.getResponseCode().equals("-11")) {
            result = new Response("0", getString(R.string.error_1));
        } else if (result.getResponseCode().equals("-12")) {
            result = new Response("0", getString(R.string.error_2));
        } else if (result.getResponseCode().equals("-15")) {
            result = new Response("0", getString(R.string.error_5));
        } else if (result.getResponseCode().equals("-16")) {
            result = new Response("0", getString(R.string.error_7));
        } else if (result.getResponseCode().equals("-17")) {
            result = new Response("0", getString(R.string.error_6));
        } else if (result.getResponseCode().equals("-18")) {
            result = new Response("0", getString(R.string.exception));
        } else if (result.getResponseCode().equals("-19")) {
            result = new Response("0", getString(R.string.reserved_username));
        }
        return result;
    }

    @SuppressLint("NewApi")
    private void callSignUp(String mobileNumber, String password, String email, String shortCode, String username) {
        if (InternetConnection.checkInternetConnection(getApplicationContext())) {
            signUpSecond = new AsyncSignUpSecondStep(this, this);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                signUpSecond.executeOnExecutor(AsyncSignUpSecondStep.THREAD_POOL_EXECUTOR, mobileNumber, password, email, shortCode, username);
            else
                signUpSecond.execute(new String[]{mobileNumber, password, email, shortCode, username});
        } else {
            Toast.makeText(getApplicationContext(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("NewApi")
    private void callLogin(String mobile, String password) {
        if (InternetConnection.checkInternetConnection(ActivitySignUpSecond.this)) {
            loginAsync = new AsyncLogin(ActivitySignUpSecond.this, this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                loginAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mobile, password);
            else
                loginAsync.execute(new String[]{mobile, password});
        } else {
            Toast.makeText(getApplicationContext(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives "send_code" broadcasts. The intent must carry extras with a "number" string, which
     * is trimmed into the code field; the SMS receiver is then unregistered if its flag is set.
     */
    public class SetNumber extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getExtras().getString("number");
            edtCode.setText(value.trim());
            if (isRegisterSmsReceiver)
                unregisterReceiver(receiver);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (isRegisterSetNumber)
                unregisterReceiver(setNumber);
            if (isRegisterSmsReceiver)
                unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
