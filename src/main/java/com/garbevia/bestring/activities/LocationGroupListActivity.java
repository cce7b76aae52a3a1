/*
 * Lists the location groups the local database returns for the company saved in preferences, and
 * prepares the device for the one the user picks (or the only one, unless the STAY_OPEN extra is
 * set). Picking a group runs three downloads in a fixed chain (users, then menus, then locations)
 * that share the progressDialog field. After the last one succeeds, the choice is saved and the
 * user login screen opens. If a step fails with no connection or a timeout, the user is offered to
 * carry on with data already stored on the device. refreshLocationGroupList refetches the company
 * and refills, in place, the list that backs the adapter.
 */
package com.garbevia.bestring.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.cashless.CashlessLoginActivity;
import com.garbevia.bestring.daos.CompanyDao;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.daos.MenuDao;
import com.garbevia.bestring.daos.UserDao;
import com.garbevia.bestring.enums.LocationGroupType;
import com.garbevia.bestring.models.Company;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.User;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DownloadUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CompanyResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.tools.devices.FCSDeviceManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LocationGroupListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = LocationGroupListActivity.class.getName();


    /**
     * Wraps the same list object as locationGroups, so a refresh must change that list in place
     * and then call notifyDataSetChanged rather than assign a new list.
     */
    private ArrayAdapter<LocationGroup> arrayAdapter;
    private List<LocationGroup> locationGroups;

    /**
     * Read once in buildScreen and used by the download chain; 0 when no company id has been
     * saved.
     */
    private long companyId;

    /**
     * Set to true once the wait for internet ends, by a connection or by timeout, so that later
     * ticks and onFinish do not refresh a second time. Nothing here sets it back to false.
     */
    private boolean stopWaitingForInternet;
    /**
     * True only between buildScreen and the first onResume, so the APP_STARTING handling runs once
     * per created screen.
     */
    private boolean onCreate;

    private AlertDialog waitForInternetDialog;
    /**
     * Shown by downloadUsers and reused by the later steps, which only change its message. Every
     * success or error path of the chain must dismiss it.
     */
    private ProgressDialog progressDialog;


    @BindView(R.id.list_view)
    ListView locationGroupListView;

    @BindView(R.id.message)
    TextView messageView;

    @Override
    protected void buildScreen() {
        // Must run before any access to the bound views below.
        ButterKnife.bind(this);

        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        companyId = preferences.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0);

        LocationGroupDao locationGroupDao = new LocationGroupDao(this);
        locationGroups = locationGroupDao.findActiveByCompanyId(companyId);
        // Uses LocationGroup's natural ordering, so LocationGroup must be Comparable.
        Collections.sort(locationGroups);

        if (locationGroups.isEmpty()) {
            // INVISIBLE hides the list but still keeps its space in the layout, unlike GONE.
            locationGroupListView.setVisibility(View.INVISIBLE);
            messageView.setText(R.string.activity_location_group_empty);
        }

        displayTitlesAndMessages(locationGroups);

        // The plain ArrayAdapter shows each group through its toString(), inside the TextView of
        // item_list_view.
        arrayAdapter = new ArrayAdapter<>(
                this,
                R.layout.item_list_view,
                locationGroups);

        locationGroupListView.setAdapter(arrayAdapter);
        locationGroupListView.setOnItemClickListener(this);

        onCreate = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on every resume, because the extras stay on the same intent; returning to
        // this screen therefore repeats the auto-selection or refresh below.
        boolean stayOpen = getIntent().getBooleanExtra("com.garbevia.bestring.extra.STAY_OPEN", false);

        if (onCreate) {
            onCreate = false;

            // At app start the device manager is refreshed and the list is refetched, or the
            // screen first waits for a connection. The return skips auto-selecting a single group
            // on this pass.
            if (getIntent().getBooleanExtra("com.garbevia.bestring.extra.APP_STARTING", false)) {
                FCSDeviceManager.refresh(false);
                checkConnectionToRefresh();
                return;
            }

            // With exactly one group and no STAY_OPEN, that group is chosen at once. The return
            // skips RUN_REFRESH, since the screen is about to be replaced.
            if (!stayOpen && (locationGroups != null && locationGroups.size() == 1)) {
                downloadUsers(locationGroups.get(0));
                return;
            }

            if (getIntent().getBooleanExtra("com.garbevia.bestring.extra.RUN_REFRESH", false)) {
                refreshLocationGroupList();
            }

        } else {
            // Later resumes run the same checks as the first one, except for the APP_STARTING
            // branch.
            if (!stayOpen && (locationGroups != null && locationGroups.size() == 1)) {
                downloadUsers(locationGroups.get(0));
                return;
            }

            if (getIntent().getBooleanExtra("com.garbevia.bestring.extra.RUN_REFRESH", false)) {
                refreshLocationGroupList();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem cashlessItem = menu.findItem(R.id.action_open_cashless);
        // The cashless entry is hidden when the portrait_only resource flag is true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            cashlessItem.setVisible(false);
        }

        // Returning true keeps the options menu shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_refresh:
                refreshLocationGroupList();
                break;

            case R.id.action_open_cashless:
                Intent intent;

                intent = new Intent(this, CashlessLoginActivity.class);
                startActivity(intent);
                break;

            // Logout removes only the login and group-selection keys; COMPANY_ID and the other
            // saved values stay. The flags clear the task, so Back cannot return here.
            case R.id.action_logout:
                SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                editor.remove("com.garbevia.bestring.pref.LOGGED_IN");
                editor.remove("com.garbevia.bestring.pref.LOCATION_GROUP_NAME");
                editor.remove("com.garbevia.bestring.pref.LOCATION_GROUP_ID");
                editor.apply();

                intent = new Intent(this, CompanyLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * First step of the chain. It creates the progress dialog that downloadMenus and
     * downloadLocations later update.
     */
    private void downloadUsers(LocationGroup locationGroup) {
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_progress_downloading_users));

        DownloadUtils.syncUsers(
                this,
                companyId,
                locationGroup.getId(),
                false,
                new DownloadUtils.DownloadListener() {
                    @Override
                    public void onDownloadSuccessful(FCSResponse response) {
                        downloadMenus(locationGroup);
                    }

                    // This overload handles a reply in which the server reports a failure. The
                    // VolleyError overload below handles failures at the transport level.
                    @Override
                    public void onDownloadError(FCSResponse response) {
                        Log.e(TAG, "Server message: " + response.message);

                        progressDialog.dismiss();
                        DialogHelper.showOKAlert(
                                LocationGroupListActivity.this,
                                R.string.dialog_msg_users_fetch_error,
                                R.string.dialog_title_fetch_location_groups_error
                        );
                    }

                    @Override
                    public void onDownloadError(VolleyError error) {
                        onVolleyError(locationGroup, error);
                    }
                }
        );
    }

    /**
     * Must run only after downloadUsers has set progressDialog; here the dialog's message is only
     * swapped.
     */
    private void downloadMenus(LocationGroup locationGroup) {
        progressDialog.setMessage(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_menus));

        DownloadUtils.syncMenus(
                this,
                companyId,
                locationGroup.getId(),
                new DownloadUtils.DownloadListener() {
                    @Override
                    public void onDownloadSuccessful(FCSResponse response) {
                        downloadLocations(locationGroup);
                    }

                    @Override
                    public void onDownloadError(FCSResponse response) {
                        Log.e(TAG, "Server message: " + response.message);

                        progressDialog.dismiss();
                        DialogHelper.showOKAlert(
                                LocationGroupListActivity.this,
                                R.string.dialog_msg_menus_fetch_error,
                                R.string.dialog_title_fetch_location_groups_error
                        );
                    }

                    @Override
                    public void onDownloadError(VolleyError error) {
                        onVolleyError(locationGroup, error);
                    }
                }
        );
    }

    /**
     * Last step of the chain. Only its success saves the selection and leaves the screen.
     */
    private void downloadLocations(LocationGroup locationGroup) {
        progressDialog.setMessage(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_locations));

        DownloadUtils.syncLocations(
                this,
                companyId,
                locationGroup.getId(),
                new DownloadUtils.DownloadListener() {
                    @Override
                    public void onDownloadSuccessful(FCSResponse response) {

                        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();

                        // The same id goes into both the current and the previous group keys.
                        // TIMESTAMP comes from this locations response, and the order counter
                        // restarts at 1.
                        editor.putLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", locationGroup.getId());
                        editor.putLong("com.garbevia.bestring.pref.PREVIOUS_LOCATION_GROUP_ID", locationGroup.getId());
                        editor.putString("com.garbevia.bestring.pref.LOCATION_GROUP_NAME", locationGroup.getName());
                        editor.putBoolean("com.garbevia.bestring.pref.REVERSE_UID_ENABLED", locationGroup.isReverseUIDEnabled());
                        editor.putString("com.garbevia.bestring.pref.TIMESTAMP", response.timestamp);
                        editor.putLong("com.garbevia.bestring.pref.ORDER_COUNTER", 1);
                        editor.putBoolean("com.garbevia.bestring.pref.LOCATION_GROUP_CHOSEN", true);
                        editor.apply();

                        progressDialog.dismiss();

                        Intent intent = new Intent(LocationGroupListActivity.this, UserLoginActivity.class);
                        // Clearing the task makes UserLoginActivity the only screen, and
                        // RUN_REFRESH=false keeps it from refetching at once.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("com.garbevia.bestring.extra.RUN_REFRESH", false);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onDownloadError(FCSResponse response) {
                        Log.e(TAG, "Server message: " + response.message);

                        progressDialog.dismiss();
                        DialogHelper.showOKAlert(
                                LocationGroupListActivity.this,
                                R.string.dialog_msg_menus_fetch_error,
                                R.string.dialog_title_fetch_location_groups_error
                        );
                    }

                    @Override
                    public void onDownloadError(VolleyError error) {
                        onVolleyError(locationGroup, error);
                    }
                }
        );
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_location_groups;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_view_and_message;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes locationGroups directly; this matches the rows because the adapter
        // wraps this same, already sorted list.
        LocationGroup locationGroup = locationGroups.get(position);
        downloadUsers(locationGroup);
    }

    /**
     * Fetches the company from the server and reloads the location group list.
     */
    private void refreshLocationGroupList() {
        // A local dialog that hides the progressDialog field, so a refresh does not disturb the
        // dialog of the download chain.
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(this,
                getString(R.string.dlg_progress_downloading_location_groups));

        final SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Re-reads the company id from preferences instead of using the field, which hides the
        // field inside this method.
        final long companyId = preferences.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0);

        Response.Listener<CompanyResponse> callback = companyResponse -> {

            // A response can arrive without a transport error and still carry a non-OK code; that
            // case gets its own error dialog in the else branch.
            if (companyResponse.code == FCSResponse.Code.OK) {

                // Save Company
                CompanyDao companyDao = new CompanyDao(this);
                Company company = companyResponse.content;
                companyDao.save(company);

                // Location Groups
                locationGroups.clear();
                LocationGroupDao locationGroupDao = new LocationGroupDao(this);
                // Clear plus addAll keeps the list object the adapter holds, so
                // notifyDataSetChanged is enough to redraw it.
                locationGroups.addAll(locationGroupDao.findActiveByCompanyId(companyId));

                if (locationGroups.isEmpty()) {
                    locationGroupListView.setVisibility(View.INVISIBLE);
                    messageView.setText(R.string.activity_location_group_empty);

                } else {
                    // Makes the list visible again after an earlier empty result hid it.
                    locationGroupListView.setVisibility(View.VISIBLE);

                    displayTitlesAndMessages(locationGroups);

                    // Sorted again because the refilled list comes back in whatever order the DAO
                    // returns.
                    Collections.sort(locationGroups);
                    arrayAdapter.notifyDataSetChanged();
                }

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("com.garbevia.bestring.pref.TIMESTAMP", companyResponse.timestamp);
                // A successful refresh stores the server timestamp and restarts the order counter
                // at 1, as the download chain does.
                editor.putLong("com.garbevia.bestring.pref.ORDER_COUNTER", 1);
                editor.apply();

                progressDialog.dismiss();

            } else {
                Log.e(TAG, "Server message: " + companyResponse.message);

                progressDialog.dismiss();
                DialogHelper.showOKAlert(
                        this,
                        R.string.dialog_msg_fetch_location_groups_error,
                        R.string.dialog_title_fetch_location_groups_error
                );
            }
        };

        // Called for transport failures such as no connection, a timeout or an HTTP error status.
        Response.ErrorListener errorListener = error -> {
            Log.e(TAG, error.toString());

            progressDialog.dismiss();
            DialogHelper.showVolleyError(this, error);
        };

        // Locale.US keeps the digits ASCII whatever the device language; for example, companyId 42
        // gives "/api/v2/companies/42".
        String urlPath = String.format(Locale.US, "/api/v2/companies/%d", companyId);
        VolleyManager.executeNewGsonRequest(
                Request.Method.GET,
                urlPath,
                CompanyResponse.class,
                callback,
                errorListener);

    }

    /**
     * Scans the groups and stops as soon as both kinds are seen; any type other than EVENT counts
     * as a venue. For example, [EVENT, EVENT] gives the events title and message. [EVENT, VENUE]
     * stops at the second item and keeps the combined title with the event-or-venue message. An
     * empty list also gets the combined text.
     */
    private void displayTitlesAndMessages(List<LocationGroup> locationGroups) {
        boolean haveEvents = false;
        boolean haveVenues = false;

        String pageTitle = getString(R.string.text_events_and_venues);
        String message;
        for (LocationGroup locationGroup : locationGroups) {
            if (locationGroup.getType() == LocationGroupType.EVENT) {
                haveEvents = true;
            } else {
                haveVenues = true;
            }

            if (haveEvents && haveVenues) {
                break;
            }
        }

        if (haveEvents && haveVenues) {
            message = getString(R.string.text_event_or_venue);

        } else if (haveEvents) {
            message = getString(R.string.text_event);
            pageTitle = getString(R.string.text_events);

        } else if (haveVenues) {
            message = getString(R.string.text_venue);
            pageTitle = getString(R.string.test_venues);

        } else {
            message = getString(R.string.text_event_or_venue);
        }

        screenTitle.setText(pageTitle);
        // The chosen wording is put into the activity_location_group_message format string.
        messageView.setText(getString(R.string.activity_location_group_message, message));
    }

    /**
     * Offline fallback. It goes on only if the device already holds users for the company,
     * locations for the company and group, and menus for the group. As soon as one query finds
     * nothing, the original Volley error is shown instead.
     */
    private void checkForPreviousData(final LocationGroup locationGroup, VolleyError error) {
        UserDao userDao = new UserDao(this);
        // A query-by-example object on which only the company id is set.
        User user = new User();
        user.setCompanyId(companyId);

        List<User> users = userDao.findByExample(user);
        if (users == null || users.isEmpty()) {
            progressDialog.dismiss();
            DialogHelper.showVolleyError(LocationGroupListActivity.this, error);
            return;
        }

        LocationDao locationDao = new LocationDao(this);
        List<Location> locations = locationDao.findByCompanyByLocationGroup(companyId, locationGroup.getId());
        if (locations == null || locations.isEmpty()) {
            progressDialog.dismiss();
            DialogHelper.showVolleyError(LocationGroupListActivity.this, error);
            return;
        }

        MenuDao menuDao = new MenuDao(this);
        List<com.garbevia.bestring.models.Menu> menuList = menuDao.findByLocationGroupId(locationGroup.getId());
        if (menuList == null || menuList.isEmpty()) {
            progressDialog.dismiss();
            DialogHelper.showVolleyError(LocationGroupListActivity.this, error);
            return;
        }

        // The progress dialog is closed before the confirm dialog opens, so both are never shown
        // at once.
        progressDialog.dismiss();

        DialogHelper.showOKCancelAlert(
                LocationGroupListActivity.this,
                R.string.dlg_msg_restore_info,
                R.string.title_error_no_connection,
                (dialog, which) -> {
                    SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.putLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", locationGroup.getId());
                    editor.putLong("com.garbevia.bestring.pref.PREVIOUS_LOCATION_GROUP_ID", locationGroup.getId());
                    editor.putString("com.garbevia.bestring.pref.LOCATION_GROUP_NAME", locationGroup.getName());
                    editor.putBoolean("com.garbevia.bestring.pref.LOCATION_GROUP_CHOSEN", true);
                    editor.apply();

                    Intent intent = new Intent(LocationGroupListActivity.this, UserLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
        );
    }

    /**
     * Checks for VolleyError and shows message accordingly.
     */
    private void onVolleyError(final LocationGroup locationGroup, VolleyError error) {
        // Only these two error types lead to the offline fallback. Any other VolleyError, such as
        // an error status from the server, just shows the error.
        if ((error instanceof NoConnectionError) || (error instanceof TimeoutError)) {
            checkForPreviousData(locationGroup, error);

        } else {
            Log.e(TAG, error.toString());

            progressDialog.dismiss();
            DialogHelper.showVolleyError(LocationGroupListActivity.this, error);
        }
    }

    /**
     * Checks for internet, refreshes the location group list if connected.
     * <p>
     * If there is no internet, shows a dialog to user.
     */
    private void checkConnectionToRefresh() {

        ConnectivityManager connectivityManager = ((ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE));

        boolean activeNetwork = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // isConnectedOrConnecting is also true while a network is still connecting, so a
            // refresh may start before the link is usable.
            activeNetwork = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }

        if (activeNetwork) {
            refreshLocationGroupList();

        } else {
            // Inflated with a null parent because the dialog supplies the parent; the SuppressLint
            // silences the lint warning about this.
            @SuppressLint("InflateParams") final View view = LinearLayout.inflate(
                    this,
                    R.layout.alert_dialog,
                    null);

            // This is the dialog's own message view; the local name hides the bound messageView
            // field.
            final TextView messageView = view.findViewById(R.id.message);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
            alertDialogBuilder
                    .setCancelable(false)
                    .setView(view);

            // Counts down 30 000 ms and ticks about every 1 000 ms, which checks the network about
            // 30 times.
            final CountDownTimer countDownTimer = new CountDownTimer(
                    1000 * 30,
                    1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.i(TAG, "onTick");

                    // The cast applies before the division; for example, 29 600 ms left shows 29
                    // seconds.
                    messageView.setText(getString(R.string.dlg_msg_waiting_for_internet, (int) millisUntilFinished / 1000));

                    if (!stopWaitingForInternet) {
                        ConnectivityManager manager = ((ConnectivityManager)
                                getSystemService(Context.CONNECTIVITY_SERVICE)
                        );
                        boolean networkConnection = false;
                        if (manager != null) {
                            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                            networkConnection = networkInfo != null && networkInfo.isConnectedOrConnecting();
                        }

                        // Both the platform's network state and isInternetConnected() must be true
                        // before the wait ends early.
                        if (networkConnection && isInternetConnected()) {
                            // Set before the refresh starts, so the remaining ticks and onFinish
                            // do nothing more.
                            stopWaitingForInternet = true;

                            // The finishing check avoids touching dialogs or starting a refresh on
                            // a screen that is closing.
                            if (!isFinishing()) {
                                waitForInternetDialog.dismiss();
                                refreshLocationGroupList();
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    Log.i(TAG, "onFinish");
                    // On timeout the refresh is still attempted; any failure is then reported
                    // through the refresh's own error handling.
                    if (!stopWaitingForInternet) {
                        stopWaitingForInternet = true;

                        if (!isFinishing()) {
                            waitForInternetDialog.dismiss();
                            refreshLocationGroupList();
                        }
                    }
                }
            };

            final Button cancelButton = view.findViewById(R.id.btn_cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.btn_cancel);
            // Cancel stops the timer and closes the dialog without any refresh. The list then
            // stays as it was loaded from the local database.
            cancelButton.setOnClickListener(view1 -> {
                countDownTimer.cancel();
                waitForInternetDialog.dismiss();
            });

            // Created and stored before the timer starts, because both the tick callbacks and the
            // cancel button dismiss it through this field.
            waitForInternetDialog = alertDialogBuilder.create();
            waitForInternetDialog.show();

            countDownTimer.start();
        }
    }
}
