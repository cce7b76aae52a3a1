/*
 * Collects a username and password, encrypts both with Keyczar keys read from the app's resources,
 * and sends them with the stored tablet id as headers of a GET authentication request. A text
 * watcher keeps the login button enabled only while both fields are non-empty. On an OK response
 * it saves the user id, the server timestamp and a request counter of 1, then passes the returned
 * location groups to CashlessLocationGroupsActivity. Any other response code, or a network error,
 * shows a login error. A close-cashless result from the child is forwarded, and this screen then
 * ends too.
 */
package com.garbevia.bestring.activities.cashless;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.cashless.AuthenticationResponse;

import java.util.HashMap;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class CashlessLoginActivity extends BaseActivity
        implements TextWatcher, Response.Listener<AuthenticationResponse>, Response.ErrorListener {
    private static final String TAG = CashlessLoginActivity.class.getCanonicalName();

    /**
     * Created on each login click. It is dismissed on each response path and when loading the keys
     * fails.
     */
    private ProgressDialog progressDialog;

    @BindView(R.id.username)
    EditText inputUsername;

    @BindView(R.id.password)
    EditText inputPassword;

    @BindView(R.id.btn_login)
    Button loginButton;

    @BindView(R.id.app_version)
    TextView appVersionView;

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        // Both fields share one watcher, so editing either field re-evaluates the button.
        inputUsername.addTextChangedListener(this);
        inputPassword.addTextChangedListener(this);

        // The result is the app name, a space, then the fixed text 6.1.8.
        String appVersion = String.format("%s %s", getString(R.string.app_name),
                "6.1.8");
        appVersionView.setText(appVersion);

        screenTitle.setText(R.string.activity_title_cashless_login);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cashless_login;
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_cashless;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_open_pos) {
            // Unlike the location-groups screen, this screen finishes without setting a result.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Both fields are read directly instead of using editable, since the change can come from
        // either field. Whitespace counts as content, so a single space in each field enables the
        // button.
        String username = inputUsername.getText().toString();
        String password = inputPassword.getText().toString();

        boolean enabled = false;

        if (!username.isEmpty() && !password.isEmpty()) {
            enabled = true;
        }

        loginButton.setEnabled(enabled);
    }

    @OnClick(R.id.btn_login)
    void onLoginClick() {
        // The dialog is shown before the request and stays up until onResponse, onErrorResponse or
        // the catch below dismisses it.
        progressDialog = DialogHelper.showProgressDialog(this,
                getString(R.string.dlg_progress_login));

        try {
            // Keys are loaded from the "keys" resource path on every click. A KeyczarException
            // from loading or encrypting goes to the catch below.
            Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
            String encryptedUsername = crypter.encrypt(inputUsername.getText().toString());
            String encryptedPassword = crypter.encrypt(inputPassword.getText().toString());

            Map<String, String> authentication = new HashMap<>();
            authentication.put("X-Auth-Username", encryptedUsername);
            authentication.put("X-Auth-Password", encryptedPassword);

            SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref" +
                    ".PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            // If no tablet id was ever stored, the request sends 0.
            long tabletCode = preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0L);

            authentication.put("X-Auth-Tablet", String.valueOf(tabletCode));
            // This activity acts as both the success listener and the error listener, so the
            // request's outcome arrives through onResponse or onErrorResponse.
            VolleyManager.executeCashlessAuthenticationRequest(Request.Method.GET,
                    "/api/v2/users", AuthenticationResponse.class, authentication, this, this);
        } catch (KeyczarException e) {
            // The failure is only logged, and no alert is shown to the user.
            Log.wtf(TAG, "Couldn't load Keyczar keys", e);
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // An OK result that has the close flag set is passed up unchanged, so the caller also
            // leaves cashless mode.
            boolean closeCashless =
                    data.getBooleanExtra("com.garbevia.bestring.extra.CLOSE_CASHLESS_MODE", false);

            if (closeCashless) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResponse(AuthenticationResponse response) {
        // Only Code.OK counts as success. Any other code in a delivered response goes to the error
        // branch.
        if (response.code == FCSResponse.Code.OK) {
            progressDialog.dismiss();

            SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref" +
                    ".PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            preferenceEditor.putLong("com.garbevia.bestring.cashless.pref.USER_ID", response.content.getUserId());
            preferenceEditor.putString("com.garbevia.bestring.cashless.pref.SERVER_TIMESTAMP", response.timestamp);
            // The counter restarts at 1 after each successful login.
            preferenceEditor.putInt("com.garbevia.bestring.cashless.pref.REQUEST_COUNTER", 1);
            // apply writes to disk asynchronously, but later reads of these preferences see the
            // new values at once.
            preferenceEditor.apply();

            Intent locationGroupsIntent = new Intent(this,
                    CashlessLocationGroupsActivity.class);
            locationGroupsIntent.putExtra("com.garbevia.bestring.extra.LOCATION_GROUPS",
                    response.content.getLocationGroups());
            // onActivityResult here does not check request code 1 either.
            startActivityForResult(locationGroupsIntent, 1);
        } else {
            Log.e(TAG, "Server message: " + response.message);
            progressDialog.dismiss();
            DialogHelper.showOKAlert(this, R.string.dlg_message_login_error,
                    R.string.dlg_title_login_error);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley failures such as timeouts or non-success HTTP statuses arrive here, not in
        // onResponse.
        progressDialog.dismiss();
        DialogHelper.showVolleyError(this, R.string.dlg_title_login_error, error);
    }
}
