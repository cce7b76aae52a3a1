package com.garbevia.bestring.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.PastOrdersAdapter;
import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.dialogs.DatePickerDialog;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.HistoricalOrderType;
import com.garbevia.bestring.fragments.PastOrderDetailsFragment;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.ByteUtils;
import com.garbevia.tools.devices.DeviceNFCReader;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.garbevia.tools.devices.impl.RFIDPeripheral;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the past orders of the current menu and location, newest first and a page at a time, with
 * filters in the left drawer and the selected order's details on the right.
 */
public class PastOrdersActivity extends BaseActivity implements DatePickerDialog.DatePickerDialogListener {

    private static final int PAGE_SIZE = 20;

    @BindView(R.id.past_orders_list) ListView pastOrdersListView;
    @BindView(R.id.drawer_layout) DrawerLayout drawerLayout;
    @BindView(R.id.left_drawer) ScrollView leftDrawer;
    @BindView(R.id.cc_name_filter) CheckBox ccNameFilter;
    @BindView(R.id.cc_name_filter_input) EditText ccNameFilterInput;
    @BindView(R.id.cc_last_four_filter) CheckBox ccLastFourFilter;
    @BindView(R.id.cc_last_four_filter_input) EditText ccLastFourFilterInput;
    @BindView(R.id.email_filter) CheckBox emailFilter;
    @BindView(R.id.email_filter_input) EditText emailFilterInput;
    @BindView(R.id.uid_filter) CheckBox uidFilter;
    @BindView(R.id.uid_filter_value) TextView uidFilterView;
    @BindView(R.id.date_filter_value) TextView dateFilterView;
    @BindView(R.id.fragment_container_view) FragmentContainerView fragmentContainerView;
    @BindView(R.id.btn_all_orders) Button btnAllOrders;
    @BindView(R.id.btn_regular_orders) Button btnRegularOrders;
    @BindView(R.id.btn_cloud_tabs) Button btnCloudTabs;
    @BindView(R.id.right_layout) LinearLayout rightLayout;

    private HistoricalOrderDao historicalOrderDao;
    private List<HistoricalOrder> pastOrders;
    private PastOrdersAdapter pastOrdersAdapter;
    private PastOrderDetailsFragment detailsFragment;
    private NfcAdapter mNfcAdapter;

    /** False while the plain list is shown; true once a search or an order type is applied. */
    private boolean filtered;
    private boolean allLoaded;
    private List<HistoricalOrderType> types = Arrays.asList(HistoricalOrderType.values());
    private String email, ccName, ccLastFour, uid;
    private long startDate, endDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_past_orders;
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        screenTitle.setText(R.string.title_past_orders);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        historicalOrderDao = new HistoricalOrderDao(this, FetchType.EAGER);

        pastOrders = new ArrayList<>();
        pastOrdersAdapter = new PastOrdersAdapter(this, R.layout.item_past_order, pastOrders);
        pastOrdersListView.setAdapter(pastOrdersAdapter);
        pastOrdersListView.setOnItemClickListener((parent, view, position, id) -> onPastOrderClick(pastOrders.get(position)));
        pastOrdersListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Next page once the last row is on screen.
                if (!allLoaded && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPastOrders();
                }
            }
        });

        rightLayout.setVisibility(View.GONE);
        onClearFiltersClick();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mNfcAdapter != null) {
            DeviceNFCReader.setupForegroundDispatch(this, mNfcAdapter);
        }
        FCSDeviceManager.startRfidReader(!RFIDPeripheral.isConnected() && EmvSwipeReader.isConnected());
        FCSDeviceManager.startUHFReader();
        registerReceiver(rfidReceiver, new IntentFilter("com.garbevia.tools.device.RFID_TAG_READ"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            DeviceNFCReader.stopForegroundDispatch(this, mNfcAdapter);
        }
        unregisterReceiver(rfidReceiver);
        FCSDeviceManager.stopUHFReader();
        FCSDeviceManager.stopRfidReader(!RFIDPeripheral.isConnected() && EmvSwipeReader.isConnected());
    }

    private final BroadcastReceiver rfidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTagRead(intent.getStringExtra("com.garbevia.tools.device.EXTRA_UID"));
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onTagRead(DeviceNFCReader.handleIntent(intent));
    }

    /**
     * A tag read fills the UID filter while it is checked, upper-cased and reversed as the lookup
     * screen does.
     */
    private void onTagRead(String tagUid) {
        if (uidFilter.isChecked() && tagUid != null && tagUid.length() > 4) {
            if (getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                    .getBoolean("com.garbevia.bestring.pref.REVERSE_UID_ENABLED", false)) {
                tagUid = ByteUtils.reverseByteString(tagUid);
            }
            uidFilterView.setText(tagUid.toUpperCase());
        }
    }

    private void onPastOrderClick(HistoricalOrder order) {
        if (detailsFragment == null) {
            detailsFragment = PastOrderDetailsFragment.newInstance(order);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_view, detailsFragment).commitNow();
        } else {
            detailsFragment.onPastOrderSelected(order);
        }
        rightLayout.setVisibility(View.VISIBLE);
    }

    /** Adds the next page of orders for the current filters. */
    private void loadPastOrders() {
        long locationId = ShoppingCart.getInstance().getMenu().getLocationId();
        long menuId = ShoppingCart.getInstance().getMenu().getId();
        List<HistoricalOrder> page = filtered
                ? historicalOrderDao.getSearchPastOrders(locationId, menuId, email, ccName, ccLastFour, uid,
                        startDate, endDate, PAGE_SIZE, pastOrders.size(), types)
                : historicalOrderDao.getPastOrders(locationId, menuId, PAGE_SIZE, pastOrders.size());
        allLoaded = page.size() < PAGE_SIZE;
        pastOrders.addAll(page);
        pastOrdersAdapter.notifyDataSetChanged();
    }

    private void reloadPastOrders() {
        pastOrders.clear();
        allLoaded = false;
        loadPastOrders();
    }

    private String filterValue(CheckBox filter, TextView input) {
        String value = input.getText().toString().trim();
        return filter.isChecked() && !value.isEmpty() ? value : null;
    }

    @OnClick(R.id.cc_name_filter)
    void onNameFilterClick() {
        ccNameFilterInput.setEnabled(ccNameFilter.isChecked());
    }

    @OnClick(R.id.cc_last_four_filter)
    void onLastFourFilterClick() {
        ccLastFourFilterInput.setEnabled(ccLastFourFilter.isChecked());
    }

    @OnClick(R.id.email_filter)
    void onEmailFilterClick() {
        emailFilterInput.setEnabled(emailFilter.isChecked());
    }

    @OnClick(R.id.uid_filter)
    void onUidFilterClick() {
        if (!uidFilter.isChecked()) {
            uidFilterView.setText("");
        }
    }

    @OnClick(R.id.btn_all_orders)
    void onAllClick() {
        onTypeClick(btnAllOrders, HistoricalOrderType.values());
    }

    @OnClick(R.id.btn_regular_orders)
    void onOrdersClick() {
        onTypeClick(btnRegularOrders, HistoricalOrderType.REGULAR, HistoricalOrderType.LOCAL);
    }

    @OnClick(R.id.btn_cloud_tabs)
    void onTabsClick() {
        onTypeClick(btnCloudTabs, HistoricalOrderType.CLOUD);
    }

    private void onTypeClick(Button button, HistoricalOrderType... orderTypes) {
        btnAllOrders.setEnabled(true);
        btnRegularOrders.setEnabled(true);
        btnCloudTabs.setEnabled(true);
        button.setEnabled(false);

        types = Arrays.asList(orderTypes);
        filtered = true;
        reloadPastOrders();
    }

    @OnClick(R.id.btn_date_picker)
    void onDatePickerClick() {
        DatePickerDialog.newInstance().show(getFragmentManager(), "DatePickerDialog");
    }

    @Override
    public void onDatePickerPositiveClick(List<Date> selectedDates) {
        if (selectedDates.isEmpty()) {
            return;
        }

        Calendar start = Calendar.getInstance();
        start.setTime(selectedDates.get(0));
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);

        Calendar end = Calendar.getInstance();
        end.setTime(selectedDates.get(selectedDates.size() - 1));
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);

        startDate = start.getTimeInMillis();
        endDate = end.getTimeInMillis();

        DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        dateFilterView.setText(String.format("%s - %s", format.format(start.getTime()), format.format(end.getTime())));
    }

    @OnClick(R.id.btn_search)
    void onSearchPastOrdersClick() {
        ccName = filterValue(ccNameFilter, ccNameFilterInput);
        ccLastFour = filterValue(ccLastFourFilter, ccLastFourFilterInput);
        email = filterValue(emailFilter, emailFilterInput);
        uid = filterValue(uidFilter, uidFilterView);

        filtered = true;
        reloadPastOrders();
        drawerLayout.closeDrawer(leftDrawer);
    }

    @OnClick(R.id.btn_clear_filters)
    void onClearFiltersClick() {
        for (CheckBox filter : new CheckBox[] {ccNameFilter, ccLastFourFilter, emailFilter, uidFilter}) {
            filter.setChecked(false);
        }
        for (TextView input : new TextView[] {ccNameFilterInput, ccLastFourFilterInput, emailFilterInput}) {
            input.setText("");
            input.setEnabled(false);
        }
        uidFilterView.setText("");
        dateFilterView.setText("");
        startDate = 0;
        endDate = 0;
        email = ccName = ccLastFour = uid = null;

        types = Arrays.asList(HistoricalOrderType.values());
        btnAllOrders.setEnabled(false);
        btnRegularOrders.setEnabled(true);
        btnCloudTabs.setEnabled(true);

        filtered = false;
        reloadPastOrders();
        drawerLayout.closeDrawer(leftDrawer);
    }
}
