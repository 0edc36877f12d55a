/*
 * Edits the signed-in user's profile. onCreateView fills the username and email fields from
 * PreferencesManager and uses a checkbox to show or hide the three password rows. The accept text
 * validates the input and hands it to ActivityProfileSetting.callChangeProfile. The click handler
 * stores the entered values in fields, and updateSession later reads username, email and
 * newPassword from them to rewrite the login session, so it must run after an accept click. The
 * username field switches the app locale to "fa" while focused and back to "en" when focus leaves.
 */
package com.cysatro.on_sho.fragments;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.ActivityProfileSetting;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.MySharePreference;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.Response;

import java.util.Locale;

public class FragmentProfileSetting extends Fragment {
    private CheckBox chkChangePass;
    private EditText edtEmail, edtNewPassword, edtOldPassword, edtRetypeNewPassword, edtUsername;
    private LinearLayout layNewPass, layOldPass, layRetypeNewPass;
    /**
     * Filled by the accept click and read again by updateSession; these stay null until the first
     * click.
     */
    private String email, newPassword, oldPassword, retypeNewPassword, username;
    private TextView txtAccept;
    /**
     * Mirrors the checkbox state and decides whether the password fields are validated and sent or
     * replaced by nulls.
     */
    private boolean wannaChangePass;
    // Switches the app locale so the keyboard follows the given language
    public void setPersianKeyboard(String lang) {
        // Configuration.setLocale exists only from API 17, so on older devices this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.setLocale(myLocale);
            // Locale.setDefault above changes the default for the whole process, not just for this
            // field.
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_setting, null);
        layOldPass = (LinearLayout) view.findViewById(R.id.layOldPass);
        layNewPass = (LinearLayout) view.findViewById(R.id.layNewPass);
        layRetypeNewPass = (LinearLayout) view.findViewById(R.id.layRetypeNewPass);
        edtUsername = (EditText) view.findViewById(R.id.edtUsername);
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtOldPassword = (EditText) view.findViewById(R.id.edtOldPass);
        edtNewPassword = (EditText) view.findViewById(R.id.edtNewPass);
        edtRetypeNewPassword = (EditText) view.findViewById(R.id.edtRetypeNewPass);
        txtAccept = (TextView) view.findViewById(R.id.txtAccept);
        chkChangePass = (CheckBox) view.findViewById(R.id.chkChangePass);
        // Focus in always sets "fa" and focus out always sets "en", so leaving the field gives
        // English whatever the locale was before.
        edtUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    setPersianKeyboard("fa");
                else setPersianKeyboard("en");
            }
        });
        TypeFaceSetter.setTypeFace(getActivity(), txtAccept);
        TypeFaceSetter.setTypeFace(getActivity(), edtUsername);
        TypeFaceSetter.setTypeFace(getActivity(), edtEmail);
        TypeFaceSetter.setTypeFace(getActivity(), edtOldPassword);
        TypeFaceSetter.setTypeFace(getActivity(), edtNewPassword);
        TypeFaceSetter.setTypeFace(getActivity(), edtRetypeNewPassword);
        TypeFaceSetter.setTypeFace(getActivity(), chkChangePass);
        // Prefills from the stored session; the fragment's own username and email fields stay null
        // until accept is clicked.
        PreferencesManager preferencesManager = new PreferencesManager(G.context);
        edtUsername.setText(preferencesManager.getUsername());
        edtEmail.setText(preferencesManager.getEmail());
        chkChangePass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    FragmentProfileSetting.this.layOldPass.setVisibility(View.VISIBLE);
                    FragmentProfileSetting.this.layNewPass.setVisibility(View.VISIBLE);
                    FragmentProfileSetting.this.layRetypeNewPass.setVisibility(View.VISIBLE);
                    FragmentProfileSetting.this.wannaChangePass = true;
                } else {
                    // Clearing on uncheck means that checking the box again shows empty password
                    // fields instead of earlier input.
                    edtOldPassword.setText("");
                    edtNewPassword.setText("");
                    edtRetypeNewPassword.setText("");
                    layOldPass.setVisibility(View.GONE);
                    layNewPass.setVisibility(View.GONE);
                    layRetypeNewPass.setVisibility(View.GONE);
                    FragmentProfileSetting.this.wannaChangePass = false;
                }
            }
        });
        txtAccept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                G.hideKeyboard();
                username = edtUsername.getText().toString();
                email = edtEmail.getText().toString();
                // Passwords are trimmed but username and email are not, so "  ab " typed as a
                // password is checked and sent as "ab".
                oldPassword = edtOldPassword.getText().toString().trim();
                newPassword = edtNewPassword.getText().toString().trim();
                retypeNewPassword = edtRetypeNewPassword.getText().toString().trim();
                // Checks run in order: username, old, new, retype, then match. The first failure
                // shows its toast and nothing is sent. Example: username "user1", old "x", new
                // "a", retype "b" passes every empty check and stops at the mismatch toast.
                if (username != null && !"".equals(username)) {
                    // Without the checkbox the three password arguments are passed as null, so
                    // only username and email go to the activity.
                    if (wannaChangePass) {
                        if (oldPassword != null && !"".equals(oldPassword)) {
                            if (newPassword != null && !"".equals(newPassword)) {
                                if (retypeNewPassword != null && !"".equals(retypeNewPassword)) {
                                    // The retyped value is passed along as well, although at this
                                    // point it equals newPassword.
                                    if (newPassword.equals(retypeNewPassword)) {
                                        ((ActivityProfileSetting) FragmentProfileSetting.this.getActivity()).callChangeProfile(username, email, oldPassword, newPassword, retypeNewPassword);
                                    } else {
                                        Toast.makeText(G.currentActivity, getString(R.string.passwords_doest_match), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(G.currentActivity, getString(R.string.retype_password_null), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(G.currentActivity, getString(R.string.password_new_null), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(G.currentActivity, getString(R.string.password_null), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        ((ActivityProfileSetting) FragmentProfileSetting.this.getActivity()).callChangeProfile(username, email, null, null, null);
                    }
                } else {
                    Toast.makeText(G.currentActivity, getString(R.string.error_empty_username), Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    /**
     * Called with the server's reply after a profile change. The description is split on "//" and
     * its second part parsed as an int: "done//7" gives ["done","7"] and then 7. With fewer than
     * two parts the index throws, and a non-numeric part throws NumberFormatException.
     */
    public void updateSession(Response response) {
        String[] descriptionParts = response.getResponseDescription().toString().split("//");
        MySharePreference mySharePreference = new MySharePreference();
        PreferencesManager preferencesManager = new PreferencesManager(G.context);
        // When no new password was entered, the one held by MySharePreference is kept, so the
        // session is not saved with an empty password.
        if (newPassword == null || "".equals(newPassword)) {
            newPassword = mySharePreference.password;
        }
        // Uses username and email as captured at the last accept click, not the current text of
        // the fields.
        preferencesManager.createLoginSession("1", mySharePreference.mobile, newPassword, Integer.parseInt(descriptionParts[1]), username, email);
    }
}
