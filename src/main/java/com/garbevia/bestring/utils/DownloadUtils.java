/*
 * Pulls company, user, menu and location data with Volley GET requests, saves each result through
 * its DAO and reports to a DownloadListener, and separately checks for and installs a newer
 * application package. On an OK code each sync writes to the database before onDownloadSuccessful;
 * otherwise one onDownloadError overload runs. User sync keeps a LastUpdatedDate per company and
 * location group so later calls fetch only changes, and for group owners it attaches the locations
 * already stored for the company. The update path runs checkAppStatus, handleAppStatusResponse,
 * then downloadAPK, which fetches from S3 with Cognito credentials and checks signatures before
 * opening the installer.
 */
package com.garbevia.bestring.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.CompanyDao;
import com.garbevia.bestring.daos.LastUpdatedDateDao;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.daos.MenuDao;
import com.garbevia.bestring.daos.TenderTypeOptionsDao;
import com.garbevia.bestring.daos.UserDao;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.listeners.CheckAppStatusDismissListener;
import com.garbevia.bestring.models.LastUpdatedDate;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.MenuLocationOptions;
import com.garbevia.bestring.models.TenderTypeOptions;
import com.garbevia.bestring.models.User;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CompanyResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;
import com.garbevia.bestring.webservices.responses.LocationsResponse;
import com.garbevia.bestring.webservices.responses.MenusResponse;
import com.garbevia.bestring.webservices.responses.UsersResponse;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DownloadUtils {
    private static final String TAG = DownloadUtils.class.getName();
    /**
     * Set as the TransferUtility default bucket and also passed explicitly to each download call.
     */
    private static final String APK_BUCKET_NAME = "brapks";
    /**
     * Identity pool id handed, with region US_EAST_1, to the Cognito credentials provider that
     * signs the S3 requests.
     */
    private static final String COGNITO_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";

    /**
     * Each sync calls exactly one of these per request: success for an OK code, the FCSResponse
     * error for any other code, the VolleyError error when the request itself fails.
     */
    public interface DownloadListener {
        void onDownloadSuccessful(FCSResponse response);
        void onDownloadError(VolleyError error);
        void onDownloadError(FCSResponse response);
    }

    /**
     * Fetches the single company record for companyId and stores it through CompanyDao; nothing
     * here filters by location group.
     */
    public static void syncLocationGroups(final Context context,
                                          long companyId,
                                          final DownloadListener listener) {

        int method = Request.Method.GET;
        // Locale.US keeps the %d digits ASCII whatever the device locale is, so the path stays
        // valid.
        String url = String.format(Locale.US, "/api/v2/companies/%d", companyId);
        Response.Listener<CompanyResponse> responseListener = response -> {
            if (response.code == FCSResponse.Code.OK) {
                CompanyDao companyDao = new CompanyDao(context);
                companyDao.save(response.content);
                listener.onDownloadSuccessful(response);
            } else {
                listener.onDownloadError(response);
            }
        };
        Response.ErrorListener errorListener = error -> listener.onDownloadError(error);

        VolleyManager.executeNewGsonRequest(method,
                url,
                CompanyResponse.class,
                responseListener,
                errorListener);
    }

    /**
     * Incremental user sync: upserts returned users, deletes the ids reported as deleted, then
     * stores the server's lastUpdate for this company and group for the next call.
     */
    public static void syncUsers(final Context context,
                                 long companyId,
                                 long locationGroupId,
                                 boolean isLocationGroupOwner,
                                 final DownloadListener listener) {

        int method = Request.Method.GET;
        LastUpdatedDateDao lastUpdatedDateDao = new LastUpdatedDateDao(context);
        LastUpdatedDate searchLastUpdatedDate = new LastUpdatedDate();

        searchLastUpdatedDate.setCompanyId(companyId);
        searchLastUpdatedDate.setLocationGroupId(locationGroupId);

        // No stored record means a full download without lastUpdate, e.g. companyId 5 and group 7
        // give "/api/v2/companies/5/users?locationGroupId=7".
        LastUpdatedDate lastUpdatedDate = lastUpdatedDateDao.findOneByExample(searchLastUpdatedDate);

        String url = lastUpdatedDate != null ?
                String.format(Locale.US,
                        "/api/v2/companies/%d/users?locationGroupId=%d&lastUpdate=%s",
                        companyId, locationGroupId, lastUpdatedDate.getUsersDate())
                :
                String.format(Locale.US,
                        "/api/v2/companies/%d/users?locationGroupId=%d",
                        companyId, locationGroupId);

        Response.Listener<UsersResponse> responseListener = response -> {
            if (response.code == FCSResponse.Code.OK) {
                if (response.content.getUsers() != null && !response.content.getUsers().isEmpty()) {

                    // Owners get every location stored for the company attached, so locations
                    // should already be synced; other users only get the company id.
                    if (isLocationGroupOwner) {
                        Location searchLocation = new Location();

                        searchLocation.setCompanyId(companyId);

                        LocationDao locationDao = new LocationDao(context);
                        List<Location> locations = locationDao.findByExample(searchLocation);

                        for (User user : response.content.getUsers()) {
                            user.setCompanyId(companyId);
                            // The same list instance is set on every user.
                            user.setLocations(locations);
                        }
                    } else {
                        for (User user : response.content.getUsers())
                            user.setCompanyId(companyId);
                    }


                    UserDao userDao = new UserDao(context);

                    userDao.saveList(response.content.getUsers());
                }

                // Deletion builds a User holding only the id, so the DAO delete works by id alone.
                if (response.content.getDeletedUsers() != null) {
                    UserDao userDao = new UserDao(context);

                    User deletedUser;

                    for (Long deletedUserID: response.content.getDeletedUsers()) {
                        deletedUser = new User();
                        deletedUser.setId(deletedUserID);

                        userDao.delete(deletedUser);
                    }
                }

                // Looked up again when the response arrives rather than reusing the lookup made
                // before the request; with no record, the search example already holding both ids
                // is saved as the new one.
                LastUpdatedDate retrievedLastUpdatedDate =
                        lastUpdatedDateDao.findOneByExample(searchLastUpdatedDate);
                LastUpdatedDate newLastUpdatedDate = null;

                if (retrievedLastUpdatedDate == null) {
                    newLastUpdatedDate = searchLastUpdatedDate;
                    newLastUpdatedDate.setUsersDate(response.content.getLastUpdate());

                    lastUpdatedDateDao.save(newLastUpdatedDate);
                } else {
                    retrievedLastUpdatedDate.setUsersDate(response.content.getLastUpdate());

                    lastUpdatedDateDao.update(retrievedLastUpdatedDate);
                }

                listener.onDownloadSuccessful(response);
            } else {
                listener.onDownloadError(response);
            }
        };

        Response.ErrorListener errorListener = error -> listener.onDownloadError(error);

        VolleyManager.executeNewGsonRequest(method,
                url,
                UsersResponse.class,
                responseListener,
                errorListener);
    }

    /**
     * Saves menus, the tender type options per menu and location, removes archived menus and
     * clears two setup flags.
     */
    public static void syncMenus(final Context context,
                                 long companyId,
                                 long locationGroupId,
                                 final DownloadListener listener) {

        int method = Request.Method.GET;
        String url = String.format(Locale.US, "/api/v5/companies/%d/menus?locationGroupId=%d",
                companyId, locationGroupId);
        Response.Listener<MenusResponse> responseListener = response -> {
            if (response.code == FCSResponse.Code.OK) {
                MenuDao menuDao = new MenuDao(context);

                menuDao.saveList(response.content.getMenus());

                List<TenderTypeOptions> tenderTypeOptionsList = new ArrayList<>();

                // Tender type options arrive nested per menu/location pair and are stamped with
                // both ids so they can be stored as their own rows.
                for (MenuLocationOptions menuLocationOptions : response.content.getMenuLocationOptions()) {
                    menuLocationOptions.getTenderTypes().setMenuId(menuLocationOptions.getMenuId());
                    menuLocationOptions.getTenderTypes().setLocationId(menuLocationOptions.getLocationId());

                    tenderTypeOptionsList.add(menuLocationOptions.getTenderTypes());
                }

                TenderTypeOptionsDao tenderTypeOptionsDao =
                        new TenderTypeOptionsDao(context, FetchType.EAGER);

                tenderTypeOptionsDao.saveList(tenderTypeOptionsList);

                if (response.content.getArchivedMenus() != null) {
                    Menu searchMenu = new Menu();

                    // One Menu instance is reused, only its id changing before each delete.
                    for (Long archivedMenuID: response.content.getArchivedMenus()) {
                        searchMenu.setId(archivedMenuID);

                        menuDao.delete(searchMenu);
                    }
                }

                // Same preferences file that MathUtils.increaseErrorCount writes; apply persists
                // the removals asynchronously.
                SharedPreferences sharedPref =
                        context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY",
                                Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPref.edit();

                editor.remove("com.garbevia.bestring.pref.EMV_SETUP");
                editor.remove("com.garbevia.bestring.pref.ORDER_SENDING_SETUP");
                editor.apply();

                listener.onDownloadSuccessful(response);
            } else {
                listener.onDownloadError(response);
            }
        };
        Response.ErrorListener errorListener = error -> listener.onDownloadError(error);

        VolleyManager.executeNewGsonRequest(method,
                url,
                MenusResponse.class,
                responseListener,
                errorListener);
    }

    /**
     * Replaces the stored locations of a location group with the returned list.
     */
    public static void syncLocations(final Context context,
                                     long companyId,
                                     long locationGroupId,
                                     final DownloadListener listener) {

        int method = Request.Method.GET;
        String url = String.format(Locale.US, "/api/v2/companies/%d/locations?locationGroupId=%d",
                companyId, locationGroupId);
        Response.Listener<LocationsResponse> responseListener = response -> {
            if (response.code == FCSResponse.Code.OK) {
                LocationGroupDao locationGroupDao = new LocationGroupDao(context);

                // Existing links for the group are removed before saving, so the group ends up
                // with only the locations this response returns.
                locationGroupDao.removeLocationLinks(locationGroupId);

                LocationDao locationDao = new LocationDao(context);

                // Company and group ids are stamped before saving.
                for (Location location : response.content) {
                    location.setCompanyId(companyId);
                    location.setLocationGroupId(locationGroupId);
                }

                locationDao.saveList(response.content);

                listener.onDownloadSuccessful(response);
            } else {
                listener.onDownloadError(response);
            }
        };
        Response.ErrorListener errorListener = error -> listener.onDownloadError(error);

        VolleyManager.executeNewGsonRequest(method,
                url,
                LocationsResponse.class,
                responseListener,
                errorListener);
    }

    public static void checkAppStatus(Context context) {
        checkAppStatus(context, null);
    }

    /**
     * Shows a progress dialog, then asks the status endpoint whether a newer package exists; the
     * dialog is either dismissed or passed on to downloadAPK.
     */
    public static void checkAppStatus(final Context context,
                                      final CheckAppStatusDismissListener listener) {
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context,
                context.getString(R.string.dialog_please_wait_title));

        VolleyManager.executeNewGsonRequest(Request.Method.GET, Constants.API_PATH_CHECK_STATUS, GenericResponse.class,
                response -> handleAppStatusResponse(progressDialog, context, listener, response),
                error -> handleAppStatusError(progressDialog, context, listener, error));
    }

    private static void handleAppStatusResponse(final ProgressDialog progressDialog,
                                                Context context,
                                                CheckAppStatusDismissListener listener,
                                                GenericResponse response) {
        if (response.code == FCSResponse.Code.OK) {
            // Only a server apkVersion above this value triggers a download, e.g. 148 downloads
            // while 147 shows the up-to-date toast.
            int versionCode = 147;

            if (response.apkVersion > versionCode) {
                progressDialog.setMessage(DialogHelper.getSpannableForDialog(context,
                        R.string.dlg_progress_downloading_application));

                // The progress dialog stays open with a new message; downloadAPK dismisses it when
                // the transfer starts, completes or fails.
                downloadAPK(context, response.apkFileName, progressDialog, listener);
            } else {
                progressDialog.dismiss();
                Toast.makeText(context, R.string.msg_app_up_to_date, Toast.LENGTH_LONG).show();

                // The listener is optional; after a download it hears onAppInstallShown instead of
                // onCheckAppStatusDismiss.
                if (listener != null)
                    listener.onCheckAppStatusDismiss();
            }
        } else {
            Log.e(TAG, "Server message: " + response.message);

            progressDialog.dismiss();

            // On a non-OK code the listener is notified only when the alert's button is pressed.
            DialogHelper.showOKAlert(context,
                    R.string.dialog_msg_unable_to_find_updates,
                    R.string.dialog_error_title,
                    (dialog, which) -> { if (listener != null) listener.onCheckAppStatusDismiss(); });
        }
    }

    /**
     * Transport failure: logs, closes the dialog and shows the Volley error, notifying the
     * listener when the alert is dismissed.
     */
    private static void handleAppStatusError(final ProgressDialog progressDialog,
                                             Context context,
                                             CheckAppStatusDismissListener listener,
                                             VolleyError e) {
        Log.e(TAG, e.toString());
        progressDialog.dismiss();
        DialogHelper.showVolleyError(context,
                R.string.dialog_error_title,
                e,
                (dialog, which) -> { if (listener != null) listener.onCheckAppStatusDismiss(); });
    }

    // Downloads APK using AWS S3 bucket.
    private static void downloadAPK(final Context context,
                                    String apkFileName,
                                    final ProgressDialog progressDialog,
                                    final CheckAppStatusDismissListener listener) {

        // A second dialog with a horizontal bar replaces the first, indeterminate one once bytes
        // start arriving.
        final ProgressDialog pdInstall = DialogHelper.getProgressDialog(context,
                context.getString(R.string.dlg_progress_downloading_application));

        pdInstall.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        final TransferUtility transferUtility = TransferUtility
                .builder()
                .context(context.getApplicationContext())
                .s3Client(getS3Client(context.getApplicationContext()))
                .defaultBucket(APK_BUCKET_NAME)
                .build();

        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Only the last path component names the local file, while the S3 key keeps the full name
        // under the subdirectory, e.g. "a/app.apk" saves as Downloads/app.apk.
        final File apkFile = new File(root.getPath() + "/" + new File(apkFileName).getName());
        TransferObserver observer = transferUtility.download(
                APK_BUCKET_NAME,
                context.getString(R.string.bucket_subdirectory) + "/" + apkFileName,
                apkFile);

        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.IN_PROGRESS) {
                    progressDialog.dismiss();
                    pdInstall.setIndeterminate(false);
                    pdInstall.show();
                } else if (state == TransferState.COMPLETED) {
                    progressDialog.dismiss();
                    pdInstall.dismiss();

                    // The installer is shown only for an archive with this app's package name and
                    // signatures; a mismatched file is deleted.
                    if (!isSignedLikeInstalledApp(context, apkFile)) {
                        Log.e(TAG, "Downloaded package does not match the installed application");
                        apkFile.delete();
                        DialogHelper.showOKAlert(context,
                                R.string.dialog_msg_unable_to_download_app,
                                R.string.dialog_error_title);
                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // From Android N a content URI with the package name plus ".fileprovider" as
                    // authority is used. Older versions try a file URI first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        try {
                            intent.setDataAndType(FileProvider.getUriForFile(context,
                                    context.getApplicationContext().getPackageName() + ".fileprovider",
                                    apkFile
                            ) , "application/vnd.android.package-archive");
                        } catch (Exception e) {
                            Log.e(TAG, "Second try to update the app failed too", e);
                            DialogHelper.showOKAlert(
                                    context,
                                    R.string.dlg_msg_app_update_error,
                                    R.string.dlg_title_app_update_error);

                            // Records the failed install attempt in the persistent error counter.
                            MathUtils.increaseErrorCount(context);
                            return;
                        }
                    } else {
                        try {
                            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        } catch (Exception e) {
                            Log.e(TAG, "OS could not update the application", e);
                            try {
                                intent.setDataAndType(
                                        FileProvider.getUriForFile(context,
                                                "com.garbevia.bestring.preprod.fileprovider",
                                                apkFile),
                                        "application/vnd.android.package-archive");
                            } catch (Exception e2) {
                                Log.e(TAG, "Second try to update the app failed too", e2);
                                DialogHelper.showOKAlert(
                                        context,
                                        R.string.dlg_msg_app_update_error,
                                        R.string.dlg_title_app_update_error);

                                MathUtils.increaseErrorCount(context);
                                return;
                            }
                        }
                    }

                    // NEW_TASK lets a non-Activity context start the installer; the read grant
                    // lets it open a content URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);

                    if (listener != null) listener.onAppInstallShown();
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                // A zero or unknown total would divide by zero, so no update is made then; current
                // 2,500,000 of 10,000,000 gives 25, the product computed in long.
                if (total > 0) {
                    int progress = (int) ((current * 100) / total);

                    pdInstall.setProgress(progress);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // Both dialogs are dismissed because the failure can come before or after
                // IN_PROGRESS showed the second one.
                progressDialog.dismiss();
                pdInstall.dismiss();
                DialogHelper.showOKAlert(context,
                        R.string.dialog_msg_unable_to_download_app,
                        R.string.dialog_error_title);
            }
        });
    }

    // Checks that the archive is this application, signed with the same certificates.
    private static boolean isSignedLikeInstalledApp(Context context, File apkFile) {
        PackageManager pm = context.getPackageManager();
        try {
            // Null when the file cannot be parsed as a package, which makes the check fail.
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
                    PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element in order, so the same
            // set in a different order counts as a mismatch.
            return archive != null
                    && context.getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown only if the installed package lookup fails; treated as not matching.
            return false;
        }
    }

    // Gets AmazonS3Client object.
    private static AmazonS3Client getS3Client(Context context) {
        // Accelerate mode and the endpoint come from resources, the endpoint replacing the
        // client's default.
        AmazonS3Client client =
                new AmazonS3Client(getCredProvider(context.getApplicationContext()));
        S3ClientOptions s3ClientOptions = S3ClientOptions.builder()
                .setAccelerateModeEnabled(context.getResources().getBoolean(R.bool.s3_accelerate_mode))
                .build();

        client.setS3ClientOptions(s3ClientOptions);
        client.setEndpoint(context.getString(R.string.s3_endpoint_url));

        return client;
    }

    // Gets CognitoCachingCredentialsProvider object.
    private static CognitoCachingCredentialsProvider getCredProvider(Context context) {
        return new CognitoCachingCredentialsProvider(
                context.getApplicationContext(),
                COGNITO_POOL_ID,
                Regions.US_EAST_1);
    }
}
