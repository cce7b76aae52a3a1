package com.garbevia.bestring.activities.cashless;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.adapters.cashless.CashlessTagLogsAdapter;
import com.garbevia.bestring.enums.cashless.CashlessLogType;
import com.garbevia.bestring.models.cashlessapp.WristbandLogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only history of a wristband: patron loaded funds, sponsor loaded funds and item tokens, each
 * list under its own header row. Sections without entries are left out.
 */
public class CashlessTagLogsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cashless_tag_logs;
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_cashless;
    }

    @Override
    protected void buildScreen() {
        WristbandLogs logs = getIntent().getParcelableExtra("com.garbevia.bestring.extra.CASHLESS_TAG");

        List<Object> rows = new ArrayList<>();
        addSection(rows, CashlessLogType.PATRON_LOADED_FUNDS, logs.getPatronLoadedFundsLogs());
        addSection(rows, CashlessLogType.SPONSOR_LOADED_FUNDS, logs.getSponsorLoadedFundsLogs());
        addSection(rows, CashlessLogType.ITEM_TOKENS, logs.getItemTokenLogs());

        ListView listView = findViewById(R.id.logs_list);
        listView.setAdapter(new CashlessTagLogsAdapter(this, rows));

        screenTitle.setText(R.string.title_cashless_tag_logs);
    }

    private void addSection(List<Object> rows, CashlessLogType type, List<?> sectionLogs) {
        if (sectionLogs != null && !sectionLogs.isEmpty()) {
            rows.add(type);
            rows.addAll(sectionLogs);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_open_pos) {
            Intent intent = new Intent();
            intent.putExtra("com.garbevia.bestring.extra.CLOSE_CASHLESS_MODE", true);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
