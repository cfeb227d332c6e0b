/*
 * Shows the wallet screen as a grouped list with one cash row, built from the balance state held
 * by the shared RefillManager. onCreate, and onResume when no balance is cached and no load is
 * pending, build a placeholder list and start a BalanceLoadTask. The task handle is kept in
 * balanceTask so that onPause can cancel it and onResume can tell whether a load is still running.
 * populateList is package-visible and takes the balance flags, so the list can be rebuilt once a
 * result is known. Clicks on the cash row open refill or payment history, and a successful refill
 * result starts a new balance load.
 */
package com.belvaren.massistant.account.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvaren.massistant.Main;
import com.belvaren.massistant.R;
import com.belvaren.massistant.account.billing.payment.RefillManager;
import com.belvaren.massistant.list.GroupedWalletAdapter;
import com.belvaren.massistant.list.WalletItem;
import com.belvaren.massistant.util.AppLog;
import com.common.util.ArrayChecks;

public class WalletActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = "WalletActivity";

    private GroupedWalletAdapter adapter;
    /**
     * Shared instance taken from the application context in onCreate; its getBalance string
     * decides both the reload in onResume and the shown amount.
     */
    RefillManager walletManager;
    private BalanceLoadTask balanceTask;
    /**
     * Set from the "launched_from_main" intent extra; when true, finish starts Main before this
     * screen closes.
     */
    private boolean launchedFromMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.debug(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        launchedFromMain = getIntent().getBooleanExtra("launched_from_main", false);

        setContentView(R.layout.account_view);
        walletManager = RefillManager.getInstance(getApplicationContext());
        // The list is built before any balance is known: with showBalance false it stays disabled
        // and shows the loading, no-network or failure group.
        populateList(false, false);
        startBalanceLoad();
    }

    private void startBalanceLoad() {
        // Each call creates a new task and overwrites the handle that onPause cancels.
        balanceTask = new BalanceLoadTask(this);
        balanceTask.execute();
    }

    @Override
    protected void onResume() {
        AppLog.debug(LOG_TAG, "onResume");
        super.onResume();
        // A reload happens only when no balance is cached and no task handle exists. For example,
        // after onPause has cleared balanceTask, returning with a null balance rebuilds the
        // placeholder and starts again, while a cached balance leaves the list as it is.
        if (walletManager.getBalance() == null) {
            if (balanceTask == null) {
                populateList(false, false);
                startBalanceLoad();
            }
        }
    }

    /**
     * A new adapter is made on every call, and the list view is enabled only when showBalance is
     * true, so rows cannot be clicked while the balance is loading or after a failure.
     */
    final void populateList(boolean showBalance, boolean balanceFailedUnknown) {
        adapter = new GroupedWalletAdapter(this);
        addWalletItems(adapter, showBalance, balanceFailedUnknown);
        bindAdapter(adapter);

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setEnabled(showBalance);
    }

    private void bindAdapter(GroupedWalletAdapter adapter){
        
    }

    private void addWalletItems(GroupedWalletAdapter adapter, boolean showBalance, boolean balanceFailedUnknown) {
        // One of four groups is chosen, in this order: balance known, no network, unknown failure,
        // still loading. For example, showBalance false with the network down gives the failed
        // group whatever balanceFailedUnknown is.
        if (showBalance) {
            // With showBalance true the balance string must be non-null and hold a decimal long,
            // or parseLong throws NumberFormatException.
            long balance = Long.parseLong(walletManager.getBalance());
            WalletItem item = new WalletItem(
                    this,
                    getString(R.string.price_in_virtual_currency, balance),
                    getString(R.string.payment_hostory_item_title),
                    showBalance, showBalance);
            adapter.addItem(getString(R.string.cash_group_title), item);
        } else if (!ArrayChecks.isNetworkAvailable(getApplicationContext())) {
            WalletItem item = new WalletItem(
                    this,
                    getString(R.string.price_in_virtual_currency, 0),
                    getString(R.string.payment_hostory_item_title),
                    true, false);
            adapter.addItem(getString(R.string.cash_group_loading_failed_title), item);
        } else if (balanceFailedUnknown) {
            WalletItem item = new WalletItem(
                    this,
                    getString(R.string.price_in_virtual_currency, 0),
                    getString(R.string.payment_hostory_item_title),
                    true, false);
            adapter.addItem(getString(R.string.cash_group_loading_failed_unknown_title), item);

        } else {
            WalletItem item = new WalletItem(
                    this,
                    getString(R.string.price_in_virtual_currency, 0),
                    getString(R.string.payment_hostory_item_title),
                    showBalance, true);
            adapter.addItem(getString(R.string.cash_group_loading_title), item);
        }
    }

    @Override
    protected void onPause() {
        AppLog.debug(LOG_TAG, "onPause");
        super.onPause();
        // Cancelling with interruption and clearing the handle lets onResume start a fresh load on
        // return.
        if (balanceTask != null) {
            balanceTask.cancel(true);
            balanceTask = null;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        int pos = position;
        Integer tag = (Integer) view.getTag();
        AppLog.trace(LOG_TAG, "onItemClick: position %d, id %d", pos, tag);

        // Items whose adapter type is 0 do nothing when clicked.
        if (adapter.getItemType(pos) == 0) {
            return;
        }

        // Positions 0 to 2 are dispatched by the view's Integer tag: 0 opens refill for a result,
        // 1 opens history, and any other tag throws.
        if (pos < 3) {
            switch (tag) {
                case 0:
                    // account refill
                    Intent iRefill = new Intent(this, RefillAccountlActivity.class);
                    startActivityForResult(iRefill, 0);
                    break;
                case 1:
                    // history
                    Intent iHist = new Intent(this, PaymentHistoryActivity.class);
                    startActivity(iHist);
                    break;

                default:
                    throw new IllegalArgumentException("Unknown item: " + tag);
            }
        } else {
            // shopping items here
            AppLog.trace(LOG_TAG, "Show shopping item: %d", tag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.verbose(LOG_TAG, "onActivityResult: result %d", resultCode);
        // Only RESULT_OK triggers a reload; the current rows are not rebuilt here.
        if (resultCode == RESULT_OK) {
            // reload balance
            startBalanceLoad();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        if (launchedFromMain) {
            AppLog.debug(LOG_TAG, "launched from Main activity, Main will be re-launched");
            startActivity(new Intent(this, Main.class));
        }
        super.finish();
        // Called after super.finish so that the closing transition uses these animations.
        overridePendingTransition(R.anim.no_animation, R.anim.slide_bottom_to_top);
    }
}
