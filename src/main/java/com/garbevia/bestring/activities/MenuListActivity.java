package com.garbevia.bestring.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.MenuDao;
import com.garbevia.bestring.models.Menu;

import java.util.List;

/**
 * Lists the menus of the stored location. With exactly one menu and no STAY_OPEN extra it opens
 * that menu and closes itself. A CLOSE_LOCATION_LIST result from the menu is passed on to the
 * location list.
 */
public class MenuListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final int REQUEST_CODE_MENU = 1;

    private List<Menu> menus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_view_and_message;
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    @Override
    protected void buildScreen() {
        ListView menuListView = findViewById(R.id.list_view);
        TextView messageView = findViewById(R.id.message);

        long locationId = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .getLong("com.garbevia.bestring.pref.LOCATION_ID", 0L);
        menus = new MenuDao(this).findByLocationId(locationId);

        if (!getIntent().getBooleanExtra("com.garbevia.bestring.extra.STAY_OPEN", false) && menus.size() == 1) {
            Intent intent = new Intent(this, MenuActivity.class);
            intent.putExtra("com.garbevia.bestring.extra.MENU_ID", menus.get(0).getId());
            intent.putExtra("com.garbevia.bestring.extra.PREVIOUS_ACTIVITY_CLOSED", true);
            startActivity(intent);

            finish();
        } else {
            // The name is passed only by the location list; "change menu" reopens this list without it.
            String locationName = getIntent().getStringExtra("com.garbevia.bestring.extra.LOCATION_NAME");
            if (locationName != null) {
                messageView.setText(getString(R.string.activity_menu_message, locationName));
            }
            menuListView.setAdapter(new ArrayAdapter<>(this, R.layout.item_list_view, menus));
            menuListView.setOnItemClickListener(this);

            screenTitle.setText(R.string.title_menus);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("com.garbevia.bestring.extra.MENU_ID", menus.get(position).getId());
        startActivityForResult(intent, REQUEST_CODE_MENU);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // "Change location" in the menu asks the location list to close as well.
        if (resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("com.garbevia.bestring.extra.CLOSE_LOCATION_LIST", false)) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
