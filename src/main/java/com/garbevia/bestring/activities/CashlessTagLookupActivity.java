/*
 * Lets a user look up a cashless tag by scanning it over NFC or an RFID/UHF reader, and shows what
 * the local data holds for it. Both read paths end in findCashlessTagInfo, which normalizes the
 * UID, looks up a matching tag in the saved location group, and refills the shared details list
 * behind the ListView adapter. buildScreen sets up the branding, subtitle, list and adapter, and
 * findCashlessTagInfo needs that list and adapter to exist. onResume starts NFC foreground
 * dispatch and the readers and registers the RFID receiver. onPause undoes each of these.
 */
package com.garbevia.bestring.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.CahlessTagDetailsAdapter;
import com.garbevia.bestring.daos.CashlessTagDao;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.cashless.CashlessTag;
import com.garbevia.bestring.utils.BrandingUtils;
import com.garbevia.bestring.utils.ByteUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.tools.devices.DeviceNFCReader;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.garbevia.tools.devices.impl.RFIDPeripheral;

import java.util.ArrayList;
import java.util.List;

public class CashlessTagLookupActivity extends BaseActivity {
    private static final String TAG = CashlessTagLookupActivity.class.getName();

    @BindView(R.id.message)
    TextView messageView;
    @BindView(R.id.cashless_details)
    ListView detailsListView;

    @BindView(R.id.left_branding)
    ImageView imgLeftBranding;
    @BindView(R.id.right_branding)
    ImageView imgRightBranding;
    @BindView(R.id.banner_branding)
    ImageView imgBannerBranding;

    /**
     * Rows shown by the list, holding mixed model types. It is refilled in place rather than
     * replaced, because this instance is the one handed to the adapter in buildScreen.
     */
    private List<Object> details;
    private CahlessTagDetailsAdapter adapter;
    /**
     * NfcAdapter.getDefaultAdapter returns null on devices without NFC, so every use of this field
     * checks for null first.
     */
    private NfcAdapter mNfcAdapter;

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cashless_tag_lookup;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Side images are used only when the layout is not portrait-only and banner branding is
        // off; otherwise only the banner is considered. A resource id above 0 means an image is
        // configured. Side views that have no image are made INVISIBLE, which keeps their space. A
        // banner with no image keeps its layout visibility.
        if (!getResources().getBoolean(R.bool.portrait_only) && !BrandingUtils.useBanner(this)) {
            int leftBrandingImage = BrandingUtils.getLeftBrandingImage(this);
            if (leftBrandingImage > 0) {
                imgLeftBranding.setImageResource(leftBrandingImage);
                imgLeftBranding.setVisibility(View.VISIBLE);
            } else {
                imgLeftBranding.setVisibility(View.INVISIBLE);
            }
            int rightBrandingImage = BrandingUtils.getRightBrandingImage(this);
            if (rightBrandingImage > 0) {
                imgRightBranding.setImageResource(rightBrandingImage);
                imgRightBranding.setVisibility(View.VISIBLE);
            } else {
                imgRightBranding.setVisibility(View.INVISIBLE);
            }
        } else {
            int bannerBrandingImage = BrandingUtils.getBannerBrandingImage(this);
            if (bannerBrandingImage > 0) {
                imgBannerBranding.setVisibility(View.VISIBLE);
                imgBannerBranding.setImageResource(bannerBrandingImage);
            }
        }

        screenTitle.setText(R.string.title_cashless_tag_lookup);

        // The subtitle shows the name of the saved location, with id 0 when none is stored. If no
        // location matches that id, the subtitle is left unchanged.
        if (getSupportActionBar() != null) {
            SharedPreferences prefs = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            long locationId = prefs.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0l);

            LocationDao locationDao = new LocationDao(this);
            Location example = new Location();
            example.setId(locationId);
            Location location = locationDao.findOneByExample(example);

            if (location != null) {
                screenSubtitle.setVisibility(View.VISIBLE);
                screenSubtitle.setText(location.getName());
            }
        }

        details = new ArrayList<Object>();
        adapter = new CahlessTagDetailsAdapter(this, R.layout.item_cashless_tag_lookup, details);

        detailsListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FCSDeviceManager.refresh(false);

        if(mNfcAdapter != null) {
            DeviceNFCReader.setupForegroundDispatch(this, mNfcAdapter);
        }

        // The flag is true only when no RFID peripheral is connected but the EMV swipe reader is.
        // onPause recomputes the same expression when stopping the reader.
        FCSDeviceManager.startRfidReader(!RFIDPeripheral.isConnected() && EmvSwipeReader.isConnected());
        FCSDeviceManager.startUHFReader();

        // The receiver is registered here and unregistered in onPause, so tag broadcasts are
        // handled only while the screen is resumed. The two calls must stay paired, because
        // Android throws when unregistering a receiver that is not registered.
        registerReceiver(rfidReceiver, new IntentFilter("com.garbevia.tools.device.RFID_TAG_READ"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mNfcAdapter != null) {
            DeviceNFCReader.stopForegroundDispatch(this, mNfcAdapter);
        }

        unregisterReceiver(rfidReceiver);

        FCSDeviceManager.stopUHFReader();
        FCSDeviceManager.stopRfidReader(!RFIDPeripheral.isConnected() && EmvSwipeReader.isConnected());

    }

    /**
     * Accepts a UID only if it is present and longer than 4 characters. For example "A1B2" raises
     * the bad-read alert and "A1B2C" is looked up.
     */
    private BroadcastReceiver rfidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = intent.getStringExtra("com.garbevia.tools.device.EXTRA_UID");
            if(uid != null && uid.length() > 4) {
                findCashlessTagInfo(uid);
            } else {
                DialogHelper.showOKAlert(CashlessTagLookupActivity.this, R.string.dlg_msg_bad_tag_read, R.string.dlg_title_bad_tag_read);
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // To listen to new tags while the app is open
        if(!isFinishing()) {
            String uid = DeviceNFCReader.handleIntent(intent);
            findCashlessTagInfo(uid);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_back) {
            CashlessTagLookupActivity.this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void findCashlessTagInfo(String uid) {
        // The normalized UID is shown at once, and it is replaced below by the not-found message
        // if the lookup fails.
        uid = reverseUid(uid);
        messageView.setText(uid);

        CashlessTag example = new CashlessTag();
        example.setUid(uid);
        // The lookup matches on both the UID and the saved location group id, which is 0 if none
        // is stored. The same UID in another group is therefore not found.
        example.setLocationGroupId(getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0l));
        CashlessTagDao dao = new CashlessTagDao(this, FetchType.EAGER);
        CashlessTag tag = dao.findOneByExample(example);

        // Cleared before every lookup so that rows from the previous tag never remain; on a miss
        // the list ends up empty.
        details.clear();
        // Rows are added in a fixed order: the tag, the patron, the open loop, the patron-loaded
        // funds, each item token, then each sponsor-loaded fund. The adapter must render each of
        // these types.
        if(tag != null) {
            messageView.setText(uid);
            details.add(tag);
            if(tag.getPatron() != null) {
                details.add(tag.getPatron());
            }
            if(tag.getOpenLoop() != null) {
                details.add(tag.getOpenLoop());
            }
            if(tag.getClosedLoop() != null) {
                if(tag.getClosedLoop().getPatronLoadedFunds() != null) {
                    details.add(tag.getClosedLoop().getPatronLoadedFunds());
                }
                if(tag.getClosedLoop().getItemTokens() != null && tag.getClosedLoop().getItemTokens().size() > 0) {
                    details.addAll(tag.getClosedLoop().getItemTokens());
                }
                if(tag.getClosedLoop().getSponsorLoadedFunds() != null && tag.getClosedLoop().getSponsorLoadedFunds().size() > 0) {
                    details.addAll(tag.getClosedLoop().getSponsorLoadedFunds());
                }
            }
        } else {
            messageView.setText(getString(R.string.uid_not_found, uid));
        }

        // Runs on both hit and miss so the list always reflects the cleared or refilled rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * Always upper-cases the UID. Only when the REVERSE_UID_ENABLED preference is true does it
     * first reverse the byte order through ByteUtils. With the preference off, "04a1b2" becomes
     * "04A1B2".
     */
    private String reverseUid(String uid) {
        SharedPreferences prefs = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        boolean reverseTag = prefs.getBoolean("com.garbevia.bestring.pref.REVERSE_UID_ENABLED", false);
        if(!reverseTag) {
            return uid.toUpperCase();
        }
        return ByteUtils.reverseByteString(uid).toUpperCase();
    }
}
