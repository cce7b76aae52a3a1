/*
 * Lists the locations of the location group saved in shared preferences and opens the menu list
 * for the location the user picks. The list is read from the local database, filtered by company
 * and group, and also by user when a user id is stored. On a normal open with exactly one
 * location, the list is skipped and the menu list opens straight away. When opened with the
 * stay-open extra, and again whenever a started activity returns without the close request, a
 * chained sync runs through four steps: location groups, menus, locations, then users. Each step
 * starts only from the previous step's success callback, and all four share one progress dialog
 * that each error path or the final step dismisses.
 */
package com.garbevia.bestring.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.daos.UserDao;
import com.garbevia.bestring.enums.LocationGroupType;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.User;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DownloadUtils;
import com.garbevia.bestring.webservices.responses.FCSResponse;

import java.util.Collections;
import java.util.List;

public class LocationListActivity extends BaseActivity
        implements AdapterView.OnItemClickListener {

    private static final String TAG = LocationListActivity.class.getCanonicalName();

    /**
     * Lets onActivityResult tell a result from the menu list started in onItemClick apart from any
     * other result.
     */
    private static final int REQUEST_CODE_MENU_LIST = 2727;

    @BindView(R.id.list_view) ListView locationListView;
    @BindView(R.id.message) TextView messageView;

    /**
     * Same list instance the adapter was built on, so the refresh in downloadLocations clears and
     * refills it in place rather than replacing it, and the adapter sees the new rows after
     * notifyDataSetChanged.
     */
    private List<Location> locations;
    private ArrayAdapter<Location> locationsAdapter;
    /**
     * Created in downloadLocationGroups and reused by the later sync steps, which only change its
     * message, so those steps assume it already exists.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only on a stay-open build, so the sync starts from onResume once the screen is up rather
     * than inside buildScreen.
     */
    private boolean runRefresh;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_view_and_message;
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_locations;
    }

    @Override
    protected void buildScreen() {
        // Must run before messageView and locationListView are used below.
        ButterKnife.bind(this);

        SharedPreferences sharedPreferences
                = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Missing ids default to 0; a user id of 0 selects the query that is not filtered by user.
        long companyId = sharedPreferences.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0L);
        long locationGroupId = sharedPreferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L);
        long userId = sharedPreferences.getLong("com.garbevia.bestring.pref.USER_ID", 0L);

        String locationGroupName
                = sharedPreferences.getString("com.garbevia.bestring.pref.LOCATION_GROUP_NAME", "");
        messageView.setText(getString(R.string.activity_location_message, locationGroupName));

        LocationDao locationDao = new LocationDao(this);
        // For example, a stored user id of 42 returns only the locations tied to that user, while
        // no stored user returns every location of the company and group.
        if (userId > 0L) {
            locations = locationDao.findByCompanyByLocationGroupByUserId(
                    companyId, locationGroupId, userId);
        } else {
            locations = locationDao.findByCompanyByLocationGroup(companyId, locationGroupId);
        }

        boolean stayOpen = getIntent().getBooleanExtra("com.garbevia.bestring.extra.STAY_OPEN", false);
        // With no stay-open extra and exactly one location, that location is saved and the menu
        // list is opened with plain startActivity, then this activity finishes; no result comes
        // back here, and the adapter and title are never set up.
        if (!stayOpen && locations.size() == 1) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("com.garbevia.bestring.pref.LOCATION_ID", locations.get(0).getId());
            editor.apply();

            Intent intent = new Intent(this, MenuListActivity.class);
            intent.putExtra("com.garbevia.bestring.extra.LOCATION_NAME", locations.get(0).getName());
            startActivity(intent);

            finish();
        } else {
            // A stay-open open always shows the list, even with a single location, and queues a
            // refresh for onResume.
            if (stayOpen) {
                runRefresh = true;
            }

            // Sorts by the natural ordering of Location, so list positions match this sorted
            // order, which onItemClick relies on.
            Collections.sort(locations);

            locationsAdapter = new ArrayAdapter<>(this, R.layout.item_list_view, locations);
            locationListView.setAdapter(locationsAdapter);
            locationListView.setOnItemClickListener(this);

            // screenTitle is inherited, not bound in this class.
            screenTitle.setText(R.string.title_locations);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the sync starts, so later resumes do not start another sync.
        if (runRefresh) {
            runRefresh = false;
            downloadLocationGroups();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout reuses the back handling, which clears the stored user.
        if (item.getItemId() == R.id.action_logout) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Removes only the user id and name; the company, location group and location stay stored.
        SharedPreferences.Editor editor
                = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit();
        editor.remove("com.garbevia.bestring.pref.USER_ID");
        editor.remove("com.garbevia.bestring.pref.USER_NAME");
        editor.apply();

        BaseActivity.userBlockedWalkerUpdate = false;

        // Reports RESULT_OK to an activity that started this one for a result before closing.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes only when all four checks pass; a cancel, a different request code, a null intent
        // or a missing or false extra all lead to a refresh instead.
        if (requestCode == REQUEST_CODE_MENU_LIST && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("com.garbevia.bestring.extra.CLOSE_LOCATION_LIST", false)) {
            setResult(RESULT_OK);
            finish();
        } else { // refresh the locations
            downloadLocationGroups();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's own list, so it maps directly to the sorted location.
        Location location = locations.get(position);

        SharedPreferences.Editor editor
                = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit();
        editor.putLong("com.garbevia.bestring.pref.LOCATION_ID", location.getId());
        editor.apply();

        Intent intent = new Intent(this, MenuListActivity.class);
        intent.putExtra("com.garbevia.bestring.extra.LOCATION_NAME", location.getName());
        // Started for a result, so returning from the menu list leads to onActivityResult and
        // either a close or a refresh.
        startActivityForResult(intent, REQUEST_CODE_MENU_LIST);
    }

    /**
     * First step of the sync chain; it opens the progress dialog that the later steps reuse.
     */
    private void downloadLocationGroups()  {
        progressDialog
                = DialogHelper.showProgressDialog(this, getString(R.string.dlg_progress_downloading_location_groups));

        final SharedPreferences sharedPref
                = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long companyId = sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0L);
        DownloadUtils.syncLocationGroups(this, companyId, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                LocationGroupDao dao = new LocationGroupDao(LocationListActivity.this);
                LocationGroup exampleGroup = new LocationGroup();
                // Builds an example object holding only the stored group id and looks up the
                // matching group that the sync just refreshed.
                exampleGroup.setId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L));
                LocationGroup location = dao.findOneByExample(exampleGroup);

                // An inactive group ends the chain: the dialog is dismissed, an alert is shown,
                // and confirming it clears the group choice and goes back to the group list.
                if (!location.isActive()) {
                    progressDialog.dismiss();

                    // Type EVENT puts the word "event" into the message; every other type puts
                    // "venue".
                    String locationGroupName
                            = location.getType() == LocationGroupType.EVENT ? "event" : "venue";
                    DialogHelper.showOKAlert(LocationListActivity.this,
                            getString(R.string.dlg_msg_inactive_location_group, locationGroupName),
                            R.string.dialog_error_title,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SharedPreferences.Editor editor
                                            = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit();
                                    // Removes the group selection and the chosen location, so the
                                    // group list starts with nothing chosen.
                                    editor.remove("com.garbevia.bestring.pref.LOCATION_GROUP_CHOSEN");
                                    editor.remove("com.garbevia.bestring.pref.LOCATION_GROUP_ID");
                                    editor.remove("com.garbevia.bestring.pref.LOCATION_GROUP_NAME");
                                    editor.remove("com.garbevia.bestring.pref.LOCATION_ID");
                                    editor.apply();

                                    Intent returnIntent = new Intent(LocationListActivity.this, LocationGroupListActivity.class);
                                    // Clears the task so this activity and anything under it are
                                    // removed, leaving the group list on its own; stay-open keeps
                                    // that list showing.
                                    returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    returnIntent.putExtra("com.garbevia.bestring.extra.STAY_OPEN", true);
                                    startActivity(returnIntent);

                                    finish();
                                }
                            });
                } else {
                    // The dialog stays up, and downloadMenus only changes its text.
                    downloadMenus();
                }
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                // Server-reported failures show a fixed alert, while transport failures in the
                // other overload go through showVolleyError.
                Log.e(TAG, "Server message: " + response.message);
                progressDialog.dismiss();
                DialogHelper.showOKAlert(LocationListActivity.this,
                        R.string.dialog_msg_fetch_location_groups_error,
                        R.string.dialog_title_fetch_location_groups_error);
            }

            @Override
            public void onDownloadError(VolleyError error) {
                progressDialog.dismiss();
                DialogHelper.showVolleyError(LocationListActivity.this, error);
            }
        });
    }

    /**
     * Second step; it reads the ids from preferences again and passes them on to
     * downloadLocations.
     */
    private void downloadMenus() {
        progressDialog.setMessage(
                DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_menus));

        final SharedPreferences sharedPref
                = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        final long companyId = sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0L);
        // The int literal 0 widens to a long, so this default is the same as 0L.
        final long locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
        DownloadUtils.syncMenus(this, companyId, locationGroupId,
                new DownloadUtils.DownloadListener() {
                    @Override
                    public void onDownloadSuccessful(FCSResponse response) {
                        downloadLocations(companyId, locationGroupId);
                    }

                    @Override
                    public void onDownloadError(FCSResponse response) {
                        Log.e(TAG, "Server message: " + response.message);
                        progressDialog.dismiss();
                        DialogHelper.showOKAlert(LocationListActivity.this,
                                R.string.dialog_msg_menus_fetch_error,
                                R.string.dialog_title_fetch_location_groups_error);
                    }

                    @Override
                    public void onDownloadError(VolleyError error) {
                        Log.e(TAG, error.toString());
                        progressDialog.dismiss();
                        DialogHelper.showVolleyError(LocationListActivity.this, error);
                    }
                });
    }

    /**
     * Third step; on success it reloads the visible list from the database.
     */
    private void downloadLocations(final long companyId, final long locationGroupId) {
        progressDialog.setMessage(
                DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_locations));

        DownloadUtils.syncLocations(this, companyId, locationGroupId,
                new DownloadUtils.DownloadListener() {
                    @Override
                    public void onDownloadSuccessful(FCSResponse response) {
                        SharedPreferences sharedPreferences
                                = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                        // These locals shadow the parameters with values read again from
                        // preferences, and the re-read values are what go to downloadUsers.
                        long companyId = sharedPreferences.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0L);
                        long locationGroupId = sharedPreferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L);
                        long userId = sharedPreferences.getLong("com.garbevia.bestring.pref.USER_ID", 0L);

                        String locationGroupName
                                = sharedPreferences.getString("com.garbevia.bestring.pref.LOCATION_GROUP_NAME", "");
                        // Refreshed because the stored group name may have changed since
                        // buildScreen set it.
                        messageView.setText(getString(R.string.activity_location_message, locationGroupName));

                        LocationDao locationDao = new LocationDao(LocationListActivity.this);
                        // Mutated in place for the adapter; the same user-or-no-user query choice
                        // as buildScreen applies.
                        locations.clear();
                        if (userId > 0L) {
                            locations.addAll(locationDao.findByCompanyByLocationGroupByUserId(
                                    companyId, locationGroupId, userId));
                        } else {
                            locations.addAll(locationDao.findByCompanyByLocationGroup(companyId, locationGroupId));
                        }
                        Collections.sort(locations);
                        locationsAdapter.notifyDataSetChanged();

                        // Last step; the dialog stays open until the user check finishes.
                        downloadUsers(companyId, locationGroupId);
                    }

                    @Override
                    public void onDownloadError(FCSResponse response) {
                        Log.e(TAG, "Server message: " + response.message);
                        progressDialog.dismiss();
                        DialogHelper.showOKAlert(LocationListActivity.this,
                                R.string.dialog_msg_locations_fetch_error,
                                R.string.dialog_title_fetch_location_groups_error);
                    }

                    @Override
                    public void onDownloadError(VolleyError error) {
                        Log.e(TAG, error.toString());
                        progressDialog.dismiss();
                        DialogHelper.showVolleyError(LocationListActivity.this, error);
                    }
                });
    }

    /**
     * Fourth step; it checks that the stored username still matches a user of the company after
     * the sync.
     */
    private void downloadUsers(final long companyId, final long locationGroupId) {
        progressDialog.setMessage(
                DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_users));
        DownloadUtils.syncUsers(this, companyId, locationGroupId, false,
                new DownloadUtils.DownloadListener() {
                    @Override
                    public void onDownloadSuccessful(FCSResponse response) {
                        SharedPreferences sharedPreferences
                                = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                        UserDao userDao = new UserDao(LocationListActivity.this);

                        final User exampleUser = new User();
                        String username = sharedPreferences.getString("com.garbevia.bestring.pref.USER_NAME", "");
                        exampleUser.setUsername(username);
                        exampleUser.setCompanyId(companyId);
                        // The lookup matches on both username and company id.
                        User user = userDao.findOneByExample(exampleUser);

                        // No matching user ends the chain with an alert, and confirming it
                        // restarts at the login screen in a cleared task.
                        if (user == null) {
                            progressDialog.dismiss();
                            DialogHelper.showOKAlert(LocationListActivity.this,
                                    R.string.dlg_msg_inactive_user,
                                    R.string.dialog_error_title,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(LocationListActivity.this, UserLoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                        } else {
                            // Success dismisses the dialog without further action, ending the
                            // chain.
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onDownloadError(FCSResponse response) {
                        Log.e(TAG, "Server message: " + response.message);
                        progressDialog.dismiss();
                        DialogHelper.showOKAlert(LocationListActivity.this,
                                R.string.dialog_msg_users_fetch_error,
                                R.string.dialog_title_fetch_location_groups_error);
                    }

                    @Override
                    public void onDownloadError(VolleyError error) {
                        Log.e(TAG, error.toString());
                        progressDialog.dismiss();
                        DialogHelper.showVolleyError(LocationListActivity.this, error);
                    }
                });
    }
}
