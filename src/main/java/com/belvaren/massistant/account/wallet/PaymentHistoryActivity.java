package com.belvaren.massistant.account.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvaren.massistant.R;
import com.belvaren.massistant.list.GroupedWalletAdapter;
import com.belvaren.massistant.account.billing.payment.PaymentRecord;
import com.belvaren.massistant.account.billing.payment.RefillManager;
import com.belvaren.massistant.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Активность истории платежей
 */
public final class PaymentHistoryActivity extends Activity implements AdapterView.OnItemClickListener {
    
    /** кошелек */
    RefillManager walletManager;
    
    /** строка с просьбой подождать пока загружается история покупок */
    View loadingView;
    
    /** записи об оплате */
    private List historyItems = null;
    
    /** адаптер записей об оплате */
    private GroupedWalletAdapter historyAdapter = null;
    
    /** задача загрузки истории платежей */
    private HistoryLoadTask loadTask = null;
    
    /** 
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_history_view);
        walletManager = RefillManager.getInstance(getApplicationContext());
        loadingView = findViewById(R.id.loading_progress);
        // Starts with an empty section, so the list shows loadingView as its empty view until
        // history is available.
        setupList(false);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        // Interrupts a running load and clears the field, so onResume can start a new one.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onPause();
    }

    /**
     * Начинает задачу для загрузки истории
     */
    private void loadHistory() {
        historyItems = null;
        loadTask = new HistoryLoadTask(this);
        loadTask.execute();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // Fresh cached history is shown at once. Expired history stays on screen while it reloads.
        // With no history and no running task, the empty list is shown and a load starts.
        if (walletManager.getPaymentHistory() != null) {
            if (walletManager.isPaymentHistoryExpired()) {
                loadHistory();               
            } else {
                setupList(true);
            }
        } else if (loadTask == null) {
            setupList(false);
            loadHistory();
        }
    }
    
    /**
     * Заполняет список истории платежей
     * @param loadedItems с каким значением добавлять группы, полученное с сервера или нет
     */
    final void setupList(boolean loadedItems) {
        // A new adapter replaces the previous one on every call. onItemClick reads historyAdapter,
        // so it must stay the one set on the list.
        historyAdapter = new GroupedWalletAdapter(this);
        fillAdapter(historyAdapter, loadedItems);

        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(loadingView);
        list.setAdapter(historyAdapter);
        list.setOnItemClickListener(this);
    }

    /**
     * Заполняет список записей об оплате
     * @param adapter адаптер записей об оплате
     * @param loadedCards признак, что списки загружены или в процессе
     */
    private void fillAdapter(GroupedWalletAdapter adapter, boolean loadedCards) {
        // false gives an empty list, which makes the empty view appear.
        List items = loadedCards ? getHistoryItems() : new ArrayList();
        PaymentHistoryAdapter itemsAdapter;


        itemsAdapter = new PaymentHistoryAdapter(this, R.layout.account_shopping_list_item, items);

        adapter.addSection(getString(R.string.payment_history_group_title), itemsAdapter);
    }

    /**
     * Получает историю покупок
     * @return список айтемов истории покупок
     */
    private List getHistoryItems() {
        // Built once and reused until the next load starts. getPaymentHistory()
        // must be non-null here; onResume checks this before passing true.
        if (historyItems == null) {
            List hitems = new ArrayList();
            PaymentRecord[] records = walletManager.getPaymentHistory();

            for (int i = 0; i < records.length; i++) {
                hitems.add(new PaymentHistoryItem(
                        records[i].getDescription(),
                        records[i].isIncome(),
                        records[i].getAmount(),
                        records[i].getTimestamp()));
            }
            historyItems = hitems;
        }
        return historyItems;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The tag is read only for the log line.
        Integer id_to_go = (Integer) view.getTag();
        AppLog.debug("PaymentHistoryActivity", String.format("onItemClick: position %d, id %d", position, id_to_go));
        if (historyAdapter.getItemKind(position) == 0) {
            return;
        }
    }
}
