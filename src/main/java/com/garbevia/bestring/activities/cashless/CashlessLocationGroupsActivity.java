/*
 * Lists the location groups passed in through the launching intent and opens
 * CashlessSearchActivity for the group that is tapped. buildScreen binds the views and attaches
 * the adapter to an empty list. Each onResume refills that same list from the intent extra and
 * notifies the adapter. A close-cashless flag travels back up the chain: the app-bar item sets the
 * flag itself, and a child result that carries it is forwarded unchanged before this screen
 * finishes.
 */
package com.garbevia.bestring.activities.cashless;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.adapters.AlternateColorAdapter;
import com.garbevia.bestring.models.cashlessapp.LocationGroup;

import java.util.ArrayList;
import java.util.List;

public class CashlessLocationGroupsActivity extends BaseActivity {
    private AlternateColorAdapter<LocationGroup> arrayAdapter;
    /**
     * This backing list is shared with the adapter. It is cleared and refilled in place, never
     * replaced, so the adapter keeps reading the same list object.
     */
    private List<LocationGroup> locationGroups;

    @BindView(R.id.list_location_group)
    ListView eventsView;

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        locationGroups = new ArrayList<>();
        arrayAdapter = new AlternateColorAdapter<>(this, R.layout.item_list_view, locationGroups);
        eventsView.setAdapter(arrayAdapter);
        eventsView.setOnItemClickListener((parent, view, position, id) -> {
            // This relies on the adapter's rows matching locationGroups position for position.
            LocationGroup locationGroup = locationGroups.get(position);
            Intent searchIntent = new Intent(this, CashlessSearchActivity.class);
            searchIntent.putExtra("com.garbevia.bestring.extra.LOCATION_GROUP", locationGroup);

            // onActivityResult does not check request code 1; it inspects any OK result for the
            // close flag.
            startActivityForResult(searchIntent, 1);
        });

        screenTitle.setText(R.string.activity_title_cashless_events);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cashless_location_groups;
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_cashless;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_open_pos) {
            Intent intent = new Intent();
            intent.putExtra("com.garbevia.bestring.extra.CLOSE_CASHLESS_MODE", true);
            setResult(Activity.RESULT_OK, intent);

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing first stops repeated resumes from duplicating entries.
        locationGroups.clear();

        List<LocationGroup> newLocationGroups =
                getIntent().getParcelableArrayListExtra("com.garbevia.bestring.extra.LOCATION_GROUPS");
        // The extra must be present, because addAll on a null list throws.
        locationGroups.addAll(newLocationGroups);

        arrayAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that has data is inspected, so cancelling the search leaves this
        // screen open.
        if (resultCode == Activity.RESULT_OK && data != null) {
            boolean closeCashless =
                    data.getBooleanExtra("com.garbevia.bestring.extra.CLOSE_CASHLESS_MODE", false);

            if (closeCashless) {
                // Passing the same intent up lets the login screen read the flag as well.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
