/*
 * Handles company sign-in for the tablet. The typed credentials are encrypted with a Keyczar
 * crypter and sent with a company request. On success, the company is stored in the database and
 * in preferences, and the screen moves on to the location group list. If the request fails for
 * lack of connection or by timeout, the saved ciphertexts are decrypted and compared with the
 * input to allow an offline login. The refresh menu action runs a chain of downloads that share
 * one progress dialog, with each step starting the next from its success callback, and it ends
 * with an app status check. The blockFirmwareUpdate flag is set before each such sequence and
 * cleared when an error dialog is acknowledged or the status check is dismissed.
 */
package com.garbevia.bestring.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.cashless.CashlessLoginActivity;
import com.garbevia.bestring.daos.CompanyDao;
import com.garbevia.bestring.listeners.CheckAppStatusDismissListener;
import com.garbevia.bestring.models.Company;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DownloadUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CompanyResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.widgets.CustomEditText;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * Serves as its own text watcher, Volley response and error listener, and app status dismiss
 * listener, so every callback below comes back to this same instance and shares its fields.
 */
public class CompanyLoginActivity extends BaseActivity implements TextWatcher, Response.Listener<CompanyResponse>,
        Response.ErrorListener, CheckAppStatusDismissListener {

    private static final String TAG = CompanyLoginActivity.class.getName();

    /**
     * Static, so the value is shared by every instance and survives recreation of the activity.
     * onResume refreshes devices only while it is true, and pressing back sets it true again.
     * Nothing in this class sets it false.
     */
    public static boolean appStarting = true;

    @BindView(R.id.username) CustomEditText inputUsername;
    @BindView(R.id.password) CustomEditText inputPassword;
    @BindView(R.id.text_app_version) TextView appVersion;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.btn_login) Button btnLogin;

    /**
     * Created by onLoginClick and by refreshLocationGroupList. The response handlers and the
     * download chain change its message and dismiss it, so they depend on one of those two methods
     * having run first.
     */
    private ProgressDialog progressDialog;
    private TextView screenTitle;
    /**
     * Holds the ciphertexts from the latest login click so that onResponse can store them for
     * later offline logins without encrypting again.
     */
    private String encryptedUsername;
    private String encryptedPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_login;
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_company_login;
    }

    @Override
    protected void buildScreen() {
        // Must run first, because every bound view field used below stays null until ButterKnife
        // fills it.
        ButterKnife.bind(this);

        appVersion.setText(String.format("%s %s", getString(R.string.app_name), "6.1.8"));

        inputUsername.addTextChangedListener(this);
        inputUsername.requestFocus();

        inputPassword.addTextChangedListener(this);

        // The toolbar has to become the support action bar before getSupportActionBar can return
        // it. Otherwise the null check below skips the logo and home settings.
        setSupportActionBar(toolbar);

        screenTitle = toolbar.findViewById(R.id.toolbar_title);
        screenTitle.setText(R.string.title_company_login);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume while appStarting holds, not only on the first one.
        if (appStarting) {
            FCSDeviceManager.refresh(false);
        }
    }

    @Override
    public void onBackPressed() {
        appStarting = true;
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // An id of 0, which is also the default when the key was never written, means no
            // company has logged in on this device yet.
            long companyId = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).
                    getLong("com.garbevia.bestring.pref.COMPANY_ID", 0);

            // When a company is known, the full download chain runs. Otherwise only the status
            // check runs, with the flag set so that onCheckAppStatusDismiss can clear it.
            if (companyId > 0) {
                refreshLocationGroupList(companyId);
            } else {
                blockFirmwareUpdate = true;
                DownloadUtils.checkAppStatus(this, this);
            }

            return true;
        } else if (item.getItemId() == R.id.action_open_cashless) {
            startActivity(new Intent(this, CashlessLoginActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty result arrays come back when the request is interrupted, and nothing is shown in
        // that case.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // Only the first permission decides the branch. If a rationale should be shown, a dialog
        // re-requests both storage permissions with request code 1. If it was denied and no
        // rationale applies, the app settings page is offered. If it was granted, the status check
        // runs.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            DialogHelper.showAlertDialog(this, getString(R.string.dlg_msg_storage_permission_needed),
                    R.string.dlg_title_storage_permission_needed, (dialog, which) -> ActivityCompat.requestPermissions(
                            this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1),
                    R.string.btn_update_permissions, null, 0);
        } else if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            DialogHelper.showAlertDialog(this, getString(R.string.dlg_msg_storage_permission_denied),
                    R.string.dlg_title_storage_permission_denied, (dialog, which) -> {
                                          Intent intent = new Intent();
                                          intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                          // Builds a package URI for this app so that the settings
                                          // screen opens directly on its details page.
                                          Uri uri = Uri.fromParts("package", getPackageName(), null);
                                          intent.setData(uri);
                                          startActivity(intent);
                    }, R.string.btn_open_settings, null, 0);
        } else {
            blockFirmwareUpdate = true;
            DownloadUtils.checkAppStatus(this, this);
        }
    }

    @Override
    public void onCheckAppStatusDismiss() {
        // Pairs with every place that sets blockFirmwareUpdate to true before calling
        // DownloadUtils.checkAppStatus.
        blockFirmwareUpdate = false;
    }

    @OnClick(R.id.btn_login)
    protected void onLoginClick() {
        // Shown before encryption so the user sees progress at once. A response handler dismisses
        // it, or the catch below does if the keys fail.
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_progress_login));

        try {
            // Keys are read from resources under the name keys. If a KeyczarException is thrown
            // here or while encrypting, no request is sent.
            Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
            encryptedUsername = crypter.encrypt(inputUsername.getText().toString());
            encryptedPassword = crypter.encrypt(inputPassword.getText().toString());

            // Defaults to 0 when no tablet id was stored, in which case the request goes out with
            // tabletId=0.
            long tabletId = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).
                    getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

            // Only ciphertexts are placed in this map, so the plain input text is never passed to
            // the request.
            Map<String, String> params = new HashMap<>();
            params.put("X-Auth-Username", encryptedUsername);
            params.put("X-Auth-Password", encryptedPassword);

            VolleyManager.executeCompanyLoginRequest(Request.Method.GET, String.format("/api/v3/companies?tabletId=%d", tabletId),
                    CompanyResponse.class, params, this, this);
        } catch (KeyczarException e) {
            Log.wtf(TAG, "Couldn't load Keyczar keys", e);
            progressDialog.dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable editable) {
        // Checks both fields on every change to either one, because the same watcher serves both
        // inputs. For example, the button stays disabled until the password is also non-empty.
        btnLogin.setEnabled(inputPassword.getText().length() > 0 && inputUsername.getText().length() > 0);
    }

    @Override
    public void onResponse(CompanyResponse response) {
        EmvSwipeReader.isWisePOSE();

        // Only Code.OK counts as success. Any other code logs the server message and shows the
        // login error dialog.
        if (response.code == FCSResponse.Code.OK) {
            try {
                progressDialog.setMessage(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_saving_info));

                CompanyDao dao = new CompanyDao(this);
                List<Company> dbCompanies = dao.findAll();
                SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPref.edit();

                // Only the first stored row is compared, so the table is treated as holding a
                // single company. A different id clears the table and removes printer, EMV,
                // order-sending and previous location group preferences so they don't carry over
                // to the new company. A matching id keeps them.
                if (dbCompanies != null && !dbCompanies.isEmpty()) {
                    if (dbCompanies.get(0).getId() != response.content.getId()) {
                        // Another company is trying to login
                        dao.clearTable();

                        edit.remove("com.garbevia.bestring.pref.BAR_PRINTER_MODEL");
                        edit.remove("com.garbevia.bestring.pref.BAR_PRINTER_IP_ADDRESS");
                        edit.remove("com.garbevia.bestring.pref.BAR_PRINTER_NAME");
                        edit.remove("com.garbevia.bestring.pref.KITCHEN_PRINTER_IP_ADDRESS");
                        edit.remove("com.garbevia.bestring.pref.KITCHEN_PRINTER_MODEL");
                        edit.remove("com.garbevia.bestring.pref.KITCHEN_PRINTER_NAME");
                        edit.remove("com.garbevia.bestring.pref.PRINTER_IP_ADDRESS");
                        edit.remove("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS");
                        edit.remove("com.garbevia.bestring.pref.PRINTER_MODEL");
                        edit.remove("com.garbevia.bestring.pref.PRINTER_MODEL_NAME");
                        edit.remove("com.garbevia.bestring.pref.PRINTER_PORT_MODEL");
                        edit.remove("com.garbevia.bestring.pref.EMV_SETUP");
                        edit.remove("com.garbevia.bestring.pref.ORDER_SENDING_SETUP");
                        edit.remove("com.garbevia.bestring.pref.PREVIOUS_LOCATION_GROUP_ID").apply();
                    }
                }

                // Saved after the optional clearing, so the table ends up holding the company from
                // this response.
                dao.save(response.content);

                // Other code reads these keys: the refresh action reads COMPANY_ID, and
                // onErrorResponse reads the credential pair for offline login.
                edit.putLong("com.garbevia.bestring.pref.COMPANY_ID", response.content.getId());
                edit.putString("com.garbevia.bestring.pref.COMPANY_NAME", response.content.getName());
                edit.putString("com.garbevia.bestring.pref.TIMESTAMP", response.timestamp);

                // Restore order counter to 1
                edit.putLong("com.garbevia.bestring.pref.ORDER_COUNTER", 1);
                edit.putString("com.garbevia.bestring.pref.COMPANY_USERNAME", encryptedUsername);
                edit.putString("com.garbevia.bestring.pref.COMPANY_PASSWORD", encryptedPassword);
                // LOGGED_IN is also set by the offline path in onErrorResponse, but that path
                // writes nothing else.
                edit.putBoolean("com.garbevia.bestring.pref.LOGGED_IN", true);
                
                edit.apply();
                progressDialog.dismiss();

                startActivity(new Intent(this, LocationGroupListActivity.class));
                // Finishing removes this screen, so pressing back on the location group list does
                // not return here.
                finish();
            } catch (SQLiteException e) {
                Log.wtf(TAG, "Unable to save company info in the database", e);

                progressDialog.dismiss();
                DialogHelper.showOKAlert(this, R.string.dialog_message_login_error, R.string.dialog_error_title);
            }
        } else {
            Log.e(TAG, "Server message: " + response.message);

            progressDialog.dismiss();
            DialogHelper.showOKAlert(this, R.string.dialog_message_login_error, R.string.dialog_title_login_error);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG, error.toString());

        // Only connection and timeout failures can lead to an offline login. Any other error, such
        // as a server rejection, always shows the error dialog.
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY",
                    Context.MODE_PRIVATE);
            String savedUsername = sharedPref.getString("com.garbevia.bestring.pref.COMPANY_USERNAME", null);
            String savedPassword = sharedPref.getString("com.garbevia.bestring.pref.COMPANY_PASSWORD", null);

            // Should we login offline?
            if (savedUsername != null && savedPassword != null) {
                // Both stored values exist only after an online login has succeeded at least once
                // on this device.
                try {
                    Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                    String decryptedUsername = crypter.decrypt(savedUsername);
                    String decryptedPassword = crypter.decrypt(savedPassword);

                    // Dismissed before the comparison, so every branch below leaves the dialog
                    // closed.
                    progressDialog.dismiss();

                    // Check if the username and password entered during this login are equal to
                    // the ones saved in internal preferences
                    if (decryptedUsername.equals(inputUsername.getText().toString()) &&
                            decryptedPassword.equals(inputPassword.getText().toString())) {
                        // An offline login sets only LOGGED_IN. Company data, the timestamp and
                        // the order counter stay as the last online login left them.
                        SharedPreferences.Editor edit = sharedPref.edit();
                        edit.putBoolean("com.garbevia.bestring.pref.LOGGED_IN", true);
                        edit.apply();

                        startActivity(new Intent(this, LocationGroupListActivity.class));
                        finish();
                    } else {
                        // A credential mismatch shows the original network error rather than a
                        // message about wrong credentials.
                        DialogHelper.showVolleyError(this, R.string.dialog_title_login_error, error);
                    }
                } catch (KeyczarException e) {
                    Log.wtf(TAG, "Couldn't load Keyczar keys", e);

                    progressDialog.dismiss();
                    DialogHelper.showVolleyError(this, R.string.dialog_title_login_error, error);
                }
            } else {
                progressDialog.dismiss();
                DialogHelper.showVolleyError(this, R.string.dialog_title_login_error, error);
            }
        } else {
            progressDialog.dismiss();
            DialogHelper.showVolleyError(this, R.string.dialog_title_login_error, error);
        }
    }

    /**
     * Starts the refresh chain: location groups first, then, if a previous location group id is
     * stored, users, menus and locations in turn. Any error dismisses the shared dialog, ends the
     * chain, and clears blockFirmwareUpdate when its dialog is acknowledged.
     */
    private void refreshLocationGroupList(long companyId) {
        blockFirmwareUpdate = true;

        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string
                .dlg_progress_downloading_location_groups));

        final SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        DownloadUtils.syncLocationGroups(this, companyId, new DownloadUtils.DownloadListener() {

            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                // A stored value of 0 means no location group was chosen before, so nothing
                // further is downloaded and the chain goes straight to the status check.
                long previousLocationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.PREVIOUS_LOCATION_GROUP_ID", 0);

                if (previousLocationGroupId > 0) {
                    downloadUsers(companyId, previousLocationGroupId);
                } else {
                    progressDialog.dismiss();

                    DownloadUtils.checkAppStatus(CompanyLoginActivity.this, CompanyLoginActivity.this);
                }
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                progressDialog.dismiss();

                DialogHelper.showOKAlert(CompanyLoginActivity.this, R.string.dialog_msg_fetch_location_groups_error,
                        R.string.dialog_title_fetch_location_groups_error, (dialog, which) -> blockFirmwareUpdate = false);
            }

            @Override
            public void onDownloadError(VolleyError volleyError) {
                progressDialog.dismiss();

                DialogHelper.showVolleyError(CompanyLoginActivity.this, R.string.dialog_error_title, volleyError,
                        (dialog, which) -> blockFirmwareUpdate = false);
            }
        });
    }

    private void downloadUsers(long companyId, long locationGroupId) {
        // Reuses the dialog opened in refreshLocationGroupList and only changes its message, so
        // this may run only while that dialog is showing.
        progressDialog.setMessage(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_users));

        DownloadUtils.syncUsers(this, companyId, locationGroupId, false, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                // Menus are downloaded only after users succeed, which keeps the steps strictly in
                // order.
                downloadMenus(companyId, locationGroupId);
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                Log.e(TAG, "Server message: " + response.message);

                progressDialog.dismiss();

                DialogHelper.showOKAlert(CompanyLoginActivity.this, R.string.dialog_msg_users_fetch_error,
                        R.string.dialog_title_fetch_location_groups_error, (dialog, which) -> blockFirmwareUpdate = false);
            }

            @Override
            public void onDownloadError(VolleyError volleyError) {
                Log.e(TAG, volleyError.toString());

                progressDialog.dismiss();

                DialogHelper.showVolleyError(CompanyLoginActivity.this, R.string.dialog_error_title, volleyError,
                        (dialog, which) -> blockFirmwareUpdate = false);
            }
        });
    }

    private void downloadMenus(long companyId, long locationGroupId) {
        // Runs only after the user download succeeds, and on success it moves on to locations.
        progressDialog.setMessage(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_menus));

        DownloadUtils.syncMenus(this, companyId, locationGroupId, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                downloadLocations(companyId, locationGroupId);
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                Log.e(TAG, "Server message: " + response.message);

                progressDialog.dismiss();

                DialogHelper.showOKAlert(CompanyLoginActivity.this, R.string.dialog_msg_menus_fetch_error,
                        R.string.dialog_title_fetch_location_groups_error, (dialog, which) -> blockFirmwareUpdate = false);
            }

            @Override
            public void onDownloadError(VolleyError volleyError) {
                Log.e(TAG, volleyError.toString());

                progressDialog.dismiss();

                DialogHelper.showVolleyError(CompanyLoginActivity.this, R.string.dialog_error_title, volleyError,
                        (dialog, which) -> blockFirmwareUpdate = false);
            }
        });
    }

    private void downloadLocations(long companyId, long locationGroupId) {
        // Last step of the chain. It must run after menus so the progress message ends at
        // locations.
        progressDialog.setMessage(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_locations));

        DownloadUtils.syncLocations(this, companyId, locationGroupId, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPref.edit();
                // Stores the server timestamp and resets the order counter to the same value an
                // online login writes.
                edit.putString("com.garbevia.bestring.pref.TIMESTAMP", response.timestamp);
                // Restore order counter to 1
                edit.putLong("com.garbevia.bestring.pref.ORDER_COUNTER", 1);
                edit.apply();

                progressDialog.dismiss();

                // blockFirmwareUpdate is still true here and stays set until
                // onCheckAppStatusDismiss runs.
                DownloadUtils.checkAppStatus(CompanyLoginActivity.this, CompanyLoginActivity.this);
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                Log.e(TAG, "Server message: " + response.message);

                progressDialog.dismiss();

                DialogHelper.showOKAlert(CompanyLoginActivity.this, R.string.dialog_msg_menus_fetch_error,
                        R.string.dialog_title_fetch_location_groups_error, (dialog, which) -> blockFirmwareUpdate = false);
            }

            @Override
            public void onDownloadError(VolleyError volleyError) {
                Log.e(TAG, volleyError.toString());

                progressDialog.dismiss();

                DialogHelper.showVolleyError(CompanyLoginActivity.this, R.string.dialog_error_title, volleyError,
                        (dialog, which) -> blockFirmwareUpdate = false);
            }
        });
    }

    /**
     * Required by the listener interface, and nothing happens here.
     */
    @Override
    public void onAppInstallShown() {

    }
}
