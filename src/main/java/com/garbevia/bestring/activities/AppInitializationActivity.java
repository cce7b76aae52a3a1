/*
 * Establishes the device's asset id and tablet id at app start, then routes to a login screen.
 * onResume requests storage and location permissions. Once they are granted,
 * startAssetIdValidation reuses stored ids: an encrypted file below API 30, or preferences tied to
 * the current ANDROID_ID from API 30. Otherwise it calls checkForInternetConnection, which waits
 * for connectivity and asks the server for the asset id or the tablet id. Successful lookups save
 * TABLET_ID and ASSET_ID to preferences and continue through the SSID refresh, the minimum-version
 * check and openCompanyLogin. The fields assetId, stopWaitingForInternet and skipOnResume carry
 * state between these asynchronous callbacks.
 */
package com.garbevia.bestring.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.dialogs.EnterTokenForAssetIdResetDialog;
import com.garbevia.bestring.dialogs.LocateAssetIdDialog;
import com.garbevia.bestring.dialogs.UpdateRequiredDialog;
import com.garbevia.bestring.dialogs.VerifyAssetIdDialog;
import com.garbevia.bestring.listeners.CheckAppStatusDismissListener;
import com.garbevia.bestring.listeners.RefreshNetworkSSIDsListener;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.AssetIdUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.TabletResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * Receives the manually verified asset id from VerifyAssetIdDialog and the app-status callbacks.
 * Those callbacks resume the chain at openCompanyLogin, either at once on dismiss or on the next
 * onResume after an install screen.
 */
public class AppInitializationActivity extends AppCompatActivity implements VerifyAssetIdDialog.VerifyAssetIdDialogListener, CheckAppStatusDismissListener {

    private static final String TAG = AppInitializationActivity.class.getCanonicalName();

    /**
     * ButterKnife fills these four views in ButterKnife.bind through their package-private fields;
     * they stay null until onCreate gets past setContentView.
     */
    @BindView(R.id.progress_text)
    TextView progressTextView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.buttons_holder)
    LinearLayout buttonsLayout;
    @BindView(R.id.btn_input_asset_id)
    Button btnInputAssetId;

    /**
     * Guards the 30-second wait so that only the first tick that sees a connection, or else
     * onFinish, starts a lookup; it is reset to false before each validation run.
     */
    private boolean stopWaitingForInternet;
    private boolean stopWaitingToOpenCompanyLogin;
    /**
     * Asset id known to this screen. Null means the server must be asked for it; non-null means
     * checkForInternetConnection looks up the tablet id instead. It also decides which dialog the
     * asset id button opens.
     */
    private String assetId;
    /**
     * Set once validation starts, or when onCreate closes a duplicate instance, so that later
     * resumes neither restart the chain nor touch views that were never bound.
     */
    private boolean skipOnResume;
    /**
     * Set by onAppInstallShown; when the activity resumes afterwards, onResume goes to
     * openCompanyLogin instead of doing nothing.
     */
    private boolean openCompanyLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        if (!isTaskRoot()) {
            // The task already has a root activity, so close this extra instance instead of launching again
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                // Returning before setContentView leaves the bound views null, so skipOnResume
                // keeps onResume away from them if it runs.
                skipOnResume = true;
                Log.d(TAG, "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            } else if (action != null && action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                skipOnResume = true;
                Log.d(TAG, "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_app_initialization);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        if (!skipOnResume) {
            // True when fine location is not yet granted. It widens the storage request below, and
            // on its own triggers a location-only request when storage needs nothing.
            boolean checkFineLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Check permissions");

                // Below API 30 there is no all-files access to ask for, so it counts as held; from
                // API 30 it reflects Environment.isExternalStorageManager.
                boolean hasAllFileAccess = Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();

                // Picks the permission set. For example, API 30 with location missing and no
                // all-files access asks for five permissions, including MANAGE_EXTERNAL_STORAGE.
                // Location missing otherwise asks for four, and location granted asks only for
                // read and write storage. Validation does not start here; it waits for a later
                // onResume where every check passes.
                ActivityCompat.requestPermissions(this, checkFineLocation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !hasAllFileAccess
                                                                ? new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                               android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                               android.Manifest.permission.MANAGE_DOCUMENTS,
                                                                               Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                                                                               Manifest.permission.ACCESS_FINE_LOCATION}
                                                                : checkFineLocation
                                                                        ? new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                                       android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                                       android.Manifest.permission.MANAGE_DOCUMENTS,
                                                                                       Manifest.permission.ACCESS_FINE_LOCATION}
                                                                        : new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                                       android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else if (checkFineLocation) {
                Log.i(TAG, "Check permissions");
                // Storage is already granted or not checked (below API 23), so only location is
                // requested.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                // Run the validation only once; later onResume calls skip it
                skipOnResume = true;
                // From here the screen shows progress only; stopWaitingForInternet is reset so a
                // countdown started by this run can act.
                buttonsLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                stopWaitingForInternet = false;
                startAssetIdValidation();
            }
        } else if (openCompanyLogin) {
            // Reached only after validation has started and onAppInstallShown has set the flag, so
            // routing continues when the user comes back to this screen.
            Log.d(TAG, "Skip the onResume and open company login");
            openCompanyLogin();
        }
    }

    @OnClick(R.id.btn_retry)
    void onRetryClick() {
        // Restarts the whole chain; startAssetIdValidation clears assetId, so the run again begins
        // with no known asset id.
        buttonsLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        stopWaitingForInternet = false;
        startAssetIdValidation();
    }

    @OnClick(R.id.btn_input_asset_id)
    void onInputAssetIdClick() {
        // With no known asset id the user goes to the locate dialog. Otherwise, changing it needs
        // a confirmation and then the token dialog.
        if (assetId == null || assetId.trim().isEmpty()) {
            LocateAssetIdDialog.newInstance()
                    .show(getFragmentManager(), LocateAssetIdDialog.class.getSimpleName());
        } else {
            DialogHelper.showOKCancelAlert(this, R.string.dlg_msg_change_asset_id_confirmation, R.string.dlg_title_asset_id, (dialogInterface, i) -> {
                EnterTokenForAssetIdResetDialog.newInstance().show(getFragmentManager(), EnterTokenForAssetIdResetDialog.class.getSimpleName());
            });
        }
    }

    @Override
    public void onCheckAppStatusDismiss() {
        // Dismissing the app status dialog goes straight to routing, without the SSID refresh or
        // version check.
        openCompanyLogin();
    }

    @Override
    public void onAppInstallShown() {
        // Navigation is deferred: onResume reads this flag once the activity is back in the
        // foreground.
        openCompanyLogin = true;
    }

    @Override
    public void onManualAssetIdVerified(String assetId) {
        // Unlike storeAssetIdAndOpenCompanyLogin, this stores the manual id through AssetIdUtils
        // at every API level before requesting the tablet id.
        try {
            AssetIdUtils.storeAssetId(this, assetId);
            this.assetId = assetId;
            btnInputAssetId.setText(getString(R.string.btn_change_asset_id,
                                              assetId));
            getTabletIdFromAssetId(assetId);
            progressBar.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.INVISIBLE);
        } catch (KeyczarException | IOException e) {
            Log.e(TAG, "Unable to store asset id", e);
            progressTextView.setText("Unable to store the asset id, please try again");
            progressBar.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void startAssetIdValidation() {
        // Each run starts with no known asset id and resets the button label, so only the file or
        // the server can supply one.
        assetId = null;
        btnInputAssetId.setText(R.string.btn_input_asset_id);
        // Below API 30 the asset id comes from a file at the root of external storage, named by a
        // string resource; a missing file means asking the server.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            File directory = Environment.getExternalStorageDirectory();
            File assetIdFile = new File(directory.getPath() + "/" + getString(R.string.asset_id_file));
            if (assetIdFile.exists()) {
                validateAssetIdFile(assetIdFile);
            } else {
                checkForInternetConnection();
            }
        } else {
            // From API 30 no file is read. Preferences count only if the saved ANDROID_ID equals
            // the current one, TABLET_ID is above zero (0 is the default when absent) and ASSET_ID
            // exists.
            SharedPreferences sharedPreferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
            String androidId = sharedPreferences.getString("com.garbevia.bestring.pref.ANDROID_ID", null);
            // Reuse the stored tablet and asset ids if they were saved on this device
            if (androidId != null && androidId.equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                    && sharedPreferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0) > 0 && sharedPreferences.getString("com.garbevia.bestring.pref.ASSET_ID", null) != null) {
                updateSSIDListAndOpenCompanyLogin();
            } else {
                checkForInternetConnection();
            }
        }
    }

    private void checkForInternetConnection() {
        // With a connection the lookup happens at once; without one, a 30-second countdown makes
        // the same decision later.
        if (NetworkUtils.hasNetworkConnection(this)) {
            if (assetId == null) {
                // Below API 30 the server is queried by MAC address, and an unreadable MAC leaves
                // the user to turn on Wi-Fi or enter the id. From API 30 an empty MAC is sent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    String macAddress = NetworkUtils.getMacAddress(this);
                    if (macAddress != null) {
                        getAssetIdFromServer(macAddress);
                    } else {
                        progressTextView.setText("Unable to retrieve mac address, please verify the WiFi is on and retry. Or enter asset id manually.");
                        progressBar.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    getAssetIdFromServer("");
                }
            } else {
                getTabletIdFromAssetId(assetId);
            }
        } else {
            progressTextView.setText("Waiting for internet connection...");
            // Ticks every 1000 ms for 30000 ms. Each tick shows the seconds left (29400 ms left
            // shows 29) and checks both the active network and BaseActivity.isInternetConnected.
            CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.i(TAG, "onTick");
                    if (!stopWaitingForInternet) {
                        // The cast applies to millisUntilFinished before the division; for values
                        // under 30000 the result equals dividing first.
                        progressTextView.setText(getString(R.string.dlg_msg_waiting_for_internet, (int) millisUntilFinished / 1000));
                        ConnectivityManager connectivityManager
                                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager != null) {
                            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                            boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
                            if (isConnected && BaseActivity.isInternetConnected()) {
                                // Setting the flag first stops later ticks and onFinish from
                                // starting a second lookup.
                                stopWaitingForInternet = true;
                                // No request is sent and no view is changed once the activity is
                                // closing.
                                if (!isFinishing()) {
                                    if (assetId == null) {
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                            String macAddress = NetworkUtils.getMacAddress(AppInitializationActivity.this);
                                            if (macAddress != null) {
                                                getAssetIdFromServer(macAddress);
                                            } else {
                                                progressTextView.setText("Unable to retrieve mac address, please verify the WiFi is on and retry. Or enter asset id manually.");
                                                progressBar.setVisibility(View.GONE);
                                                buttonsLayout.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            getAssetIdFromServer("");
                                        }
                                    } else {
                                        getTabletIdFromAssetId(assetId);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    Log.i(TAG, "onFinish");
                    // If no tick saw a connection, the same lookup runs anyway after 30 seconds,
                    // and the request's error handler shows the retry buttons if it fails.
                    if (!stopWaitingForInternet) {
                        stopWaitingForInternet = true;
                        if (!isFinishing()) {
                            if (assetId == null) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    String macAddress = NetworkUtils.getMacAddress(AppInitializationActivity.this);
                                    if (macAddress != null) {
                                        getAssetIdFromServer(macAddress);
                                    } else {
                                        progressTextView.setText("Unable to retrieve mac address, please verify the WiFi is on and retry. Or enter asset id manually.");
                                        progressBar.setVisibility(View.GONE);
                                        buttonsLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    getAssetIdFromServer("");
                                }
                            } else {
                                getTabletIdFromAssetId(assetId);
                            }
                        }
                    }
                }
            };
            countDownTimer.start();
        }
    }

    private void getAssetIdFromServer(String macAddress) {
        progressTextView.setText("Validating hardware...");
        VolleyManager.executeNewGsonRequest(Request.Method.GET, NetworkUtils.getGetTabletApiPath(this, macAddress, ""),
                                            TabletResponse.class, response -> {
                    // Queries by MAC with an empty asset id. Success needs code OK, content, a
                    // non-blank asset id and a tablet id above zero; anything else shows the
                    // server message.
                    if (response.code == FCSResponse.Code.OK && response.content != null && response.content.getAssetId() != null
                            && !response.content.getAssetId().trim().isEmpty() && response.content.getId() > 0) {
                        // Preferences are written with apply, which persists asynchronously.
                        // ANDROID_ID is saved only from API 30, so that startAssetIdValidation can
                        // reuse these values on the same device.
                        SharedPreferences.Editor editor = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit();
                        assetId = response.content.getAssetId();
                        btnInputAssetId.setText(getString(R.string.btn_change_asset_id, assetId));
                        editor.putLong("com.garbevia.bestring.pref.TABLET_ID", response.content.getId());
                        editor.putString("com.garbevia.bestring.pref.ASSET_ID", response.content.getAssetId());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            editor.putString("com.garbevia.bestring.pref.ANDROID_ID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                        }
                        editor.apply();
                        storeAssetIdAndOpenCompanyLogin(response.content.getAssetId());
                    } else {
                        progressTextView.setText("Unable to get asset id. Server message: " + response.message);
                        progressBar.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.VISIBLE);
                    }
                },
                error -> {
                    // A request error leaves the user to retry or enter the id manually.
                    progressTextView.setText("Unable to get asset id, please retry or enter the value manually");
                    progressBar.setVisibility(View.GONE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                });
    }

    /**
     * Records the asset id in the field and the button label, then continues to the SSID refresh.
     * On a storage exception only a log entry is written and the SSID refresh is not reached.
     */
    public void storeAssetIdAndOpenCompanyLogin(String assetId) {
        try {
            // The asset id file is only written below API 30
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                AssetIdUtils.storeAssetId(this, assetId);
            }
            this.assetId = assetId;
            btnInputAssetId.setText(getString(R.string.btn_change_asset_id, assetId));
            updateSSIDListAndOpenCompanyLogin();
        } catch (KeyczarException | IOException e) {
            Log.e(TAG, "Error trying to create the file", e);
        }
    }

    private void validateAssetIdFile(File file) {
        try {
            progressTextView.setText("Validating asset id...");
            String assetId = readAssetIdFile(file);
            Log.i(TAG, "Tablet Asset ID from File: " + assetId);

            // Skip the server lookup when the stored ids match the file
            SharedPreferences sharedPreferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            String savedAssetId = sharedPreferences.getString("com.garbevia.bestring.pref.ASSET_ID", null);
            Log.i(TAG, "Tablet Asset ID from pref: " + savedAssetId);
            long tabletId = sharedPreferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
            Log.i(TAG, "Tablet ID from pref: " + tabletId);
            // The server is consulted only when preferences disagree with the file. For example,
            // file "A1" with saved "A1" and tablet id 12 goes straight to the SSID refresh. Saved
            // "A2" or tablet id 0 keeps "A1" in the field, so checkForInternetConnection looks up
            // its tablet id.
            if (savedAssetId == null || !savedAssetId.equals(assetId) || tabletId <= 0) {
                this.assetId = assetId;
                btnInputAssetId.setText(getString(R.string.btn_change_asset_id, assetId));
                checkForInternetConnection();
            } else {
                updateSSIDListAndOpenCompanyLogin();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not open asset id file", e);
            progressTextView.setText("Unable to read asset id, try again or enter a new asset id manually.");
            progressBar.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
        } catch (KeyczarException e) {
            Log.e(TAG, "Could not decrypt file", e);
            progressTextView.setText("Unable to decrypt asset id, try again or enter a new asset id manually.");
            progressBar.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
        }
    }

    private String readAssetIdFile(File file) throws IOException, KeyczarException {
        FileInputStream is = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        // Only the first line of the file is used as the ciphertext; the reader is closed before
        // decrypting.
        String encryptedValue = reader.readLine();
        reader.close();
        // Keys are loaded from the app resources under "keys" through AndroidKeyczarReader, and
        // Crypter.decrypt returns the plain asset id.
        Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
        return crypter.decrypt(encryptedValue);
    }

    /**
     * Queries with an empty MAC and the given asset id. The parameter, not the field, is what gets
     * saved, so a later change to the field does not alter the stored value.
     */
    private void getTabletIdFromAssetId(final String assetId) {
        progressTextView.setText("Downloading hardware information...");
        VolleyManager.executeNewGsonRequest(Request.Method.GET, NetworkUtils.getGetTabletApiPath(AppInitializationActivity.this, "", assetId), TabletResponse.class,
                                            response -> {
                                                if (response.code == FCSResponse.Code.OK && response.content != null) {
                                                    // A response with code OK but a tablet id of 0 or
                                                    // less is reported the same way as a non-OK code.
                                                    if (response.content.getId() > 0) {
                                                        // Saves the tablet id, this asset id and, from API
                                                        // 30, the ANDROID_ID, which are the values
                                                        // startAssetIdValidation checks on the next launch.
                                                        SharedPreferences.Editor editor = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit();
                                                        editor.putLong("com.garbevia.bestring.pref.TABLET_ID", response.content.getId());
                                                        editor.putString("com.garbevia.bestring.pref.ASSET_ID", assetId);
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                            editor.putString("com.garbevia.bestring.pref.ANDROID_ID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                                        }
                                                        editor.apply();
                                                        updateSSIDListAndOpenCompanyLogin();
                                                    } else {
                                                        progressTextView.setText("Unable to retrieve tablet id, server message: " + response.message);
                                                        progressBar.setVisibility(View.GONE);
                                                        buttonsLayout.setVisibility(View.VISIBLE);
                                                    }
                                                } else {
                                                    progressTextView.setText("Unable to retrieve tablet id, server message: " + response.message);
                                                    progressBar.setVisibility(View.GONE);
                                                    buttonsLayout.setVisibility(View.VISIBLE);
                                                }
                                            },
                                            error -> {
                                                // A request error keeps the current asset id, so the
                                                // user can retry or change it.
                                                progressTextView.setText("Unable to retrieve tablet id, verify Wi-Fi is on and retry or change the asset id");
                                                progressBar.setVisibility(View.GONE);
                                                buttonsLayout.setVisibility(View.VISIBLE);
                                                Log.e(TAG, "", error);
                                            });
    }

    private void updateSSIDListAndOpenCompanyLogin() {
        progressTextView.setText("Fetching list of SSIDs");
        // Every outcome, whether success or either error form, continues to the version check, so
        // a failed SSID refresh does not block startup; progress messages only update the text.
        NetworkUtils.refreshNetworkSSIDs(this, new RefreshNetworkSSIDsListener() {
            @Override
            public void onRefreshNetworkSSIDsSuccess() {
                progressTextView.setText("Done");
                progressBar.setVisibility(View.GONE);
                verifyAppUpdateAndOpenCompanyLogin();
            }

            @Override
            public void onRefreshNetworkSSIDsProgress(String message) {
                progressTextView.setText(message);
            }

            @Override
            public void onRefreshNetworkSSIDsError(VolleyError error) {
                progressTextView.setText("Done");
                progressBar.setVisibility(View.GONE);
                verifyAppUpdateAndOpenCompanyLogin();
            }

            @Override
            public void onRefreshNetworkSSIDsError(String message) {
                progressTextView.setText("Done");
                progressBar.setVisibility(View.GONE);
                verifyAppUpdateAndOpenCompanyLogin();
            }
        });
    }

    private void verifyAppUpdateAndOpenCompanyLogin() {
        // Reads the minimum version from the permanent preference file, separate from the file
        // holding the ids; a missing value reads as 0. For example, a stored 150 exceeds 147 and
        // shows UpdateRequiredDialog instead of routing, while 0 or 147 routes on.
        SharedPreferences prefs = getSharedPreferences("com.garbevia.bestring.pref.PERMANENT_PREFERENCE_FILE_KEY", MODE_PRIVATE);
        int oldMinVersion = prefs.getInt("com.garbevia.bestring.pref.MIN_APK_VERSION", 0);
        if (oldMinVersion > 147) {
            UpdateRequiredDialog.newInstance().show(getFragmentManager(), UpdateRequiredDialog.class.getSimpleName());
        } else {
            openCompanyLogin();
        }
    }


    private void openCompanyLogin() {
        // Routes by two flags. Without LOGGED_IN it opens company login. Logged in with a location
        // group chosen opens user login; logged in without one opens the location group list with
        // RUN_REFRESH. finish() closes this screen in every branch.
        SharedPreferences sharedPreferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        boolean loggedIn = sharedPreferences.getBoolean("com.garbevia.bestring.pref.LOGGED_IN", false);
        if (loggedIn) {
            // the user previously logged in
            boolean locationSaved = sharedPreferences.getBoolean("com.garbevia.bestring.pref.LOCATION_GROUP_CHOSEN", false);
            if (locationSaved) {
                // if the location group is already saved open the user login
                Intent intent = new Intent(this, UserLoginActivity.class);
                // NEW_TASK with CLEAR_TASK replaces the whole task, so Back cannot return here;
                // APP_STARTING tells the next screen this is an app launch.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("com.garbevia.bestring.extra.APP_STARTING", true);
                startActivity(intent);
                finish();
            } else {
                // open the list of location groups
                Intent locationIntent = new Intent(this, LocationGroupListActivity.class);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                locationIntent.putExtra("com.garbevia.bestring.extra.APP_STARTING", true);
                locationIntent.putExtra("com.garbevia.bestring.extra.RUN_REFRESH", true);
                startActivity(locationIntent);
                finish();
            }
        } else {
            // open the company login
            Intent intent = new Intent(this, CompanyLoginActivity.class);
            // Without CLEAR_TASK, CLEAR_TOP with SINGLE_TOP reuses a company login instance
            // already in the task instead of creating another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }


}
