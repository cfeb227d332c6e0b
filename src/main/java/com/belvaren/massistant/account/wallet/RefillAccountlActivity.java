/*
 * Lets the user top up an account balance: the screen shows the selected refill card and, once
 * cards are loaded, the payment methods that card allows. onResume either starts a RefillLoadTask
 * to fetch cards through the RefillManager singleton or rebuilds the list from cards already held.
 * Row clicks open the card chooser, start a Google or PayPal purchase task, or open an SMS
 * confirmation dialog. Dialogs get their data through a Bundle that showDialogWithArgs routes for
 * old platforms. PaymentManager reports outcomes to onPaymentResult, which hides progress and
 * either finishes or shows SMS or failure feedback on the UI thread.
 */
package com.belvaren.massistant.account.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.list.GroupedWalletAdapter;
import com.belvaren.massistant.list.WalletItem;
import com.belvaren.massistant.account.billing.payment.RefillCard;
import com.belvaren.massistant.account.billing.payment.RefillManager;
import com.belvaren.massistant.service.StatisticsService;
import com.belvaren.massistant.util.AppLog;
import com.common.util.ArrayChecks;
import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.PaymentCallback;
import com.belvaren.sdk.monetization.PaymentManager;
import com.belvaren.sdk.monetization.PurchaseState;
import com.belvaren.sdk.monetization.PaymentParams;
import com.belvaren.sdk.monetization.error.MonetizationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Activity пополнения счета
 */
public final class RefillAccountlActivity extends BaseActivity  implements AdapterView.OnItemClickListener, PaymentCallback {
    
    /**
     * Shared RefillManager instance. A null getCards() means cards are not loaded yet, and that
     * decides what onResume does.
     */
    RefillManager wallet;
    
    /** Monetization */
    PaymentManager monetization;
    
    /** сервис статистики */
    StatisticsService statistics;
    
    /** задача загрузки необходимой информации */
    RefillLoadTask loadTask;
    
    /** индекс выбранной карты пополнения */
    protected int selectedIndex = -1;
    
    /** список карт пополнения */
    private List cardItems;
    
    /**
     * Set true in onCreate. While the list is still unloaded, a false value makes addBalanceGroup
     * show the unknown-failure title instead of the loading row.
     */
    public boolean ready;
    
    /** список доступных способов пополнения */
    private List paymentOptions;
    
    /** адаптер списка */
    private GroupedWalletAdapter adapter;
    
    /**
     * Copy of the SDK's supported payment methods. It is filled on the first getPaymentMethodList
     * call and not refreshed after that.
     */
    private List paymentMethods;
    
    /** слушатель сервиса */
    private ServiceListener serviceListener =  new ServiceListener(this);

    /**
     * Holds the bundle for the pre-API-8 path of showDialogWithArgs until onCreateDialog(int)
     * reads it. It is never cleared, so a later showDialog(id) on an old platform gets the last
     * stored bundle.
     */
    private Bundle dialogArgs;
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refill_account_view);
        ready = true;
        wallet = RefillManager.getInstance(getApplicationContext());
        
        // If PaymentManager cannot be built, finish() only schedules the close and onCreate keeps
        // running. The list setup and service binding below still happen while monetization stays
        // null, and onPaymentResult and onDestroy check for that.
        try {
            monetization = new PaymentManager(this, getApplicationContext());
        } catch (MonetizationException e) {
            e.printStackTrace();
            AppLog.error("RefillAccountActivity", "Monetization critical error");
            finish();
        }
        
        // The list starts in its unloaded, disabled state; onResume rebuilds it once cards exist.
        setupListView(false);

        // The service is started and then bound through serviceListener; onDestroy unbinds that
        // same listener.
        MAssistantService.start2(getApplicationContext());
        MAssistantService.bindConnection(getApplicationContext(), serviceListener);
    }
    
    /**
     * Загружает данные об доступных для пополнения картах
     */
    final void loadRefillCards() {
        // The task is kept in loadTask so onResume does not start a second fetch and onBackPressed
        // can cancel it.
        loadTask = new RefillLoadTask(this, TaskType.GET_REFILL_CARDS);
        loadTask.execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug("RefillAccountActivity", "onResume");
        // If a fetch is still pending when the activity resumes, no new task is started. Once
        // cards exist, each resume rebuilds the whole list.
        if (wallet.getCards() == null) {
            if (loadTask == null) {
                loadRefillCards();
            }
        } else {
            setupListView(true);
        }
    }
    
    /**
     * Настраивает список
     * @param load признак, загружены ли списки
     */
    void setupListView(boolean load) {
        // A new adapter is built on every call. The balance group must be added first because it
        // sets selectedIndex, and addRefillMethodsGroup uses that index to read the chosen card's
        // flags.
        adapter = new GroupedWalletAdapter(this);
        addBalanceGroup(adapter, load);
        if (load) {
            addRefillMethodsGroup(adapter);
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // The list takes input only after cards are loaded.
        list.setEnabled(load);
    }
    
    /**
     * Диалог выбора карты пополнения
     */
    static final int DIALOG_CARD_LIST = 1;
    
    /**
     * Диалог, когда не удалось загрузить список доступных карт
     */
    static final int DIALOG_NO_CARDS = 2;
    
    /**
     * Диалог, когда происходит переход к обработке платежа
     */
    static final int DIALOG_PROCESSING_PAYMENT = 3;
    
    /**
     * Диалог подтверждения платежа при его отправке по смс
     */
    static final int DIALOG_SMS_PAY_CONFIRMATION = 4;

    /**
     * Диалог, информирующий об успешной отправке смс сообщения на телефон
     */
    static final int DIALOG_SMS_SEND_SUCCESS_INFO = 5;
    
    /**
     * Диалог ошибки платежа или отсутствия интернета
     */
    static final int DIALOG_PAYMENT_ERROR = 6;
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        if (id == DIALOG_PROCESSING_PAYMENT) {

                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.processing_payment));
                progressDialog.setOnCancelListener(new CancelPaymentListener(this));
            

        } else if (id == DIALOG_CARD_LIST) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.refill_card_list_title));
            // Item 0 is checked when the chooser opens, whatever selectedIndex holds at the time.
            builder.setSingleChoiceItems(getCardNames(), 0, new CardSelectListener(this));
            builder.setPositiveButton(android.R.string.ok, new CardOkListener(this));
            dialog = builder.create();

        } else if (id == DIALOG_NO_CARDS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.no_refill_cards_information_available));
            builder.setPositiveButton(android.R.string.ok, new NoCardsOkListener(this));
            dialog = builder.create();
            
        } else if (id == DIALOG_SMS_PAY_CONFIRMATION) {
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.sms_payment_dialog_title);
            // These keys come from the SMS branch of onItemClick: the card id, the offer token and
            // the offer's getPriority value. The message shows the selected card's amount, then
            // sms_p_k divided by 100 (150 gives "1.5", 100 gives "1.0"), then the token.
            long r_c_i_k = args.getLong("sms_r_c_i_k");
            String c_k = args.getString("sms_c_k");
            Integer p_k = args.getInt("sms_p_k");
            Object[] format_args = new Object[3];
            format_args[0] = Integer.toString(wallet.getCards()[selectedIndex].getAmount());
            format_args[1] = Float.toString(p_k.intValue() / 100f); // цена передается в сотых долях
            format_args[2] = c_k;
            builder.setMessage(getResources().getString(R.string.sms_payment_confirmation_dialog_message, format_args));
            builder.setPositiveButton(android.R.string.ok, new SmsConfirmListener(this,r_c_i_k,c_k, p_k));
            builder.setNegativeButton(android.R.string.no, new SmsCancelListener(this));
            // The dialog cannot be cancelled, so it closes only through its OK or No button.
            builder.setCancelable(false);
            dialog = builder.create();
            
        } else if (id == DIALOG_SMS_SEND_SUCCESS_INFO) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The amount is read through selectedIndex when the dialog is built, so it is the
			// amount of the card selected at that moment.
			Object[] format_args =
				new Object[] {Integer.toString(wallet.getCards()[selectedIndex].getAmount())};
			builder.setMessage(getResources().getString(
				R.string.sms_payment_success_dialog_message, format_args));
			builder.setPositiveButton(android.R.string.ok, new SmsSuccessListener(this));
            dialog = builder.create();
		
        } else if (id == DIALOG_PAYMENT_ERROR) {
            
            AlertDialog.Builder builder = null;
            
             builder = new AlertDialog.Builder(this);
            
                        
            builder.setPositiveButton(android.R.string.ok, new PaymentErrorOkListener(this));
            
            
            // Connectivity is checked when the dialog is built. With no network, the no-internet
            // title and message replace the method-specific ones, and pmethod is not parsed.
            boolean conn_ok = ArrayChecks.isNetworkAvailable(getApplicationContext());
            String paymentMethod_v = args.getString("pmethod");
            if(!conn_ok){
                builder.setTitle(getString(R.string.no_internet_dialog_title));
                builder.setMessage(getString(R.string.no_internet_dialog_message));               
            } else {               
         
                // The pmethod string written by showPaymentError is turned back into the enum with
                // valueOf and picks the title. All three methods share the same error message.
                PaymentMethod paymentMethod = PaymentMethod.valueOf(paymentMethod_v);
                switch (paymentMethod) {
                case PAYPAL:  
                    builder.setTitle(getString(R.string.paypal_payment_type_name));
                    break;
                case GOOGLE_APP_IN:
                    builder.setTitle(getString(R.string.google_payment_type_name));
                    break;
                case SMS:      
                    builder.setTitle(getString(R.string.sms_payment_type_name));
                    break;
                }
                
                builder.setMessage(getString(R.string.sms_payment_error_dialog_message) );
            }
           
            
            dialog = builder.create();
        } else
            
            throw new IllegalArgumentException("Unknown dialog id " + id);
        return dialog;
    }
    
    /**
     * Обертка над showDialog: в Android 2.1 и ниже (API 7) аргументы
     * сохраняются в поле и передаются в onCreateDialog(int)
     * @param id тип диалога
     * @param args аргументы
     */
    public void showDialogWithArgs(int id, Bundle args) {
        // SDK_INT 8 and above take the first branch, so the framework passes args straight to the
        // two-argument onCreateDialog.
        if (Build.VERSION.SDK_INT > 7) {
            showDialog(id, args);
        } else {
            dialogArgs = args;
            showDialog(id);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // The framework calls this only for the single-argument showDialog. On the old-platform
        // path it forwards the stored dialogArgs.
        return onCreateDialog(id, dialogArgs);
    }
    
    /**
     * Показывает диалог ошибки платежа для соответствующего способа оплаты
     * @param pelement тип ошибки
     */
    public void showPaymentError(PaymentError pelement) {
        Bundle args = new Bundle();
        
        // Each error stores the string form of the payment method named in the dialog title.
        // MONET_SMS_PAY_ERROR, GETTING_REFILL_CARDS_ERROR and GETTING_SMS_REFILL_CARD_INFO_ERROR
        // return without showing a dialog.
        switch(pelement){
            case MONET_GET_SMS_TARIFF_ERROR: 
                args.putString("pmethod", PaymentMethod.SMS.toString());
                break;
            case PAYPAL_PURCHASE_REGISTERING_ERROR: 
                args.putString("pmethod", PaymentMethod.PAYPAL.toString());
                break;
            case MONET_PAYPAL_PAY_ERROR: 
                args.putString("pmethod", PaymentMethod.PAYPAL.toString());
                break;
            case GOOGLE_PURCHASE_REGISTERING_ERROR:
                args.putString("pmethod", PaymentMethod.GOOGLE_APP_IN.toString());
                break;
            case MONET_GOOGLE_PAY_ERROR:
                args.putString("pmethod", PaymentMethod.GOOGLE_APP_IN.toString());
                break;
            case WALLET_SMS_REGISTER_PURCHASE_ERROR:
                args.putString("pmethod", PaymentMethod.SMS.toString());
                break;
            case MONET_SMS_PAY_ERROR:
                return;
            case GETTING_REFILL_CARDS_ERROR:
                return;
            case GETTING_SMS_REFILL_CARD_INFO_ERROR:
                return;
            case GETTING_PAYPAL_REFILL_CARD_INFO_ERROR:
                args.putString("pmethod", PaymentMethod.PAYPAL.toString());
                break;
            case GETTING_GOOGLE_REFILL_CARD_INFO_ERROR:
                args.putString("pmethod", PaymentMethod.GOOGLE_APP_IN.toString());
                break;
             
       }
        
        showDialogWithArgs(DIALOG_PAYMENT_ERROR, args);
    }
    
    
    /**
     * Добавляет группу методов пополнения счета в список
     * @param adapter  адаптер группированного списка
     */
    private void addRefillMethodsGroup(GroupedWalletAdapter adapter) {
        List items = getRefillMethods();
        // Method rows use their own layout with a caption field, unlike the single balance row.
        PaymentItemsAdapter itemsAdapter = new PaymentItemsAdapter(this, R.layout.account_planned_shoppings_list_item,
                                                                      R.id.title, R.id.caption, R.id.more, true, items);
        adapter.addSection(getString(R.string.refill_methods_group_title), itemsAdapter);
    }
    
    
    /** 
     * Получает методы пополнения в виде элементов списка
     * @return методы пополнения
     */
    private List getRefillMethods() {
        // paymentOptions is replaced on each call. Google Play is listed for every card. SMS and
        // PayPal appear only when the selected card has flag 16 or 256, so selectedIndex must
        // already point at a loaded card.
        paymentOptions = new ArrayList();
        List pmethods = getPaymentMethodList();        
        for (Iterator pm = pmethods.iterator(); pm.hasNext();){
            PaymentMethod pm_elem = (PaymentMethod) pm.next();
            switch (pm_elem) {
                case GOOGLE_APP_IN:
                    paymentOptions.add(new WalletItem(getString(R.string.google_payment_type_name),
                                                  null,
                                                  getString(R.string.google_payment_type_description)));
                    break;
                case SMS:
                    if (wallet.getCards()[selectedIndex].hasFlag(16)){
                        paymentOptions.add(new WalletItem(getString(R.string.sms_payment_type_name),
                                null,
                                getString(R.string.sms_payment_type_description)));
                    }
                    break;
                case PAYPAL:
                    if (wallet.getCards()[selectedIndex].hasFlag(256)){
                        paymentOptions.add(new WalletItem(getString(R.string.paypal_payment_type_name),
                                null,
                                getString(R.string.paypal_payment_type_description)));
                    }
                    break;
            }
        }
        return paymentOptions;
    }
    
    /**
     * Получает способы оплаты, доступные для выбранной карты
     * @return доступные способы оплаты
     */
    private List getAvailablePaymentMethods() {
        // onItemClick indexes this list with a row's tag. Both this method and getRefillMethods
        // walk the cached getPaymentMethodList in the same order. The only difference is that here
        // Google also needs flag 1 on the card.
        List available_pm = new ArrayList();
        List pmethods = getPaymentMethodList();
        for (Iterator pm = pmethods.iterator(); pm.hasNext();){
            PaymentMethod pm_elem = (PaymentMethod) pm.next();
            switch (pm_elem) {
                case GOOGLE_APP_IN:
                    if (wallet.getCards()[selectedIndex].hasFlag(1)){
                        available_pm.add(pm_elem);
                    }
                    break;
                case SMS:
                    if (wallet.getCards()[selectedIndex].hasFlag(16)){
                        available_pm.add(pm_elem);
                    }
                    break;
                case PAYPAL:
                    if (wallet.getCards()[selectedIndex].hasFlag(256)){
                        available_pm.add(pm_elem);
                    }
                    break;
            }
        }
        return available_pm;
    }
    
    /** 
     * Получает список поддерживаемых способов оплаты
     * @return поддерживаемые способы оплаты
     */
    private List getPaymentMethodList() {       
        // The SDK's Set is copied into a list once. The Set's iteration order then fixes the order
        // of methods in both derived lists for the life of the activity.
        if(paymentMethods == null){
            Set pmethods = monetization.getAvailablePaymentMethods();
            paymentMethods = new ArrayList();
            for (Iterator pm = pmethods.iterator(); pm.hasNext();){
                paymentMethods.add(pm.next());
            }
            AppLog.verbose("RefillAccountActivity", "getPaymentMehodList: supported methods %s", paymentMethods);
        }
                     
        return paymentMethods;
    }
    
    /**
     * Добавляет группу баланса средств в список
     * @param adapter адаптер группированного списка
     * @param load признак, были ли загружены списки или нет
     */
    private void addBalanceGroup(GroupedWalletAdapter adapter, boolean load) {
        List items = new ArrayList();
        PaymentItemsAdapter itemsAdapter;
        if (load) {
            WalletItem selectedItem = null;
            // On the first load selectedIndex is -1, so card 0 becomes the choice. The list holds
            // one item, so indexOf returns 0 and selectedIndex becomes 0. Later rebuilds show the
            // card at the kept index.
            if (selectedIndex == -1) {
                selectedItem = getDefaultCardItem();
                items.add(selectedItem);
                selectedIndex = items.indexOf(selectedItem);
            } else {
                items.add(getCardItem(selectedIndex));
            }
            itemsAdapter = new PaymentItemsAdapter(this, 
                                                    R.layout.account_payments_list_item, 
                                                    R.id.title, 
                                                    0,
                                                    R.id.more, true, items, true,R.id.loading_progress, load);
        } else {
            // Before cards exist the group holds one blank placeholder row, and the section title
            // gives the reason: no network, ready false, or still loading. The two failure
            // branches pass true as the adapter's last flag and return early, so only one section
            // is added. The loading case passes false.
            if (!ArrayChecks.isNetworkAvailable(getApplicationContext())) {
                items.add(new WalletItem("","",null));
                itemsAdapter = new PaymentItemsAdapter(this, 
                                                        R.layout.account_payments_list_item, 
                                                        R.id.title, 
                                                        0,
                                                        R.id.more, true, items, true,R.id.loading_progress, true);
                adapter.addSection(getString(R.string.cash_group_loading_failed_title), itemsAdapter);
                return;
            }
            if (!ready) {
                items.add(new WalletItem("","",null));
                itemsAdapter = new PaymentItemsAdapter(this, 
                                                        R.layout.account_payments_list_item, 
                                                        R.id.title, 
                                                        0,
                                                        R.id.more, true, items, true,R.id.loading_progress, true);
                adapter.addSection(getString(R.string.cash_group_loading_failed_unknown_title), itemsAdapter);
                return;
            }
            items.add(new WalletItem("","",null));
            itemsAdapter = new PaymentItemsAdapter(this, 
                                                    R.layout.account_payments_list_item, 
                                                    R.id.title,                                                     
                                                    0,
                                                    R.id.more, true, items, true,R.id.loading_progress, load);
        }
        adapter.addSection(getString(R.string.refil_balance_group_title), itemsAdapter);
    }
    
    /**
     * Получает элемент текущей карты
     * @param index номер карты пополнения
     * @return элемент карты пополнения
     */
    private WalletItem getCardItem(int index) {
        // cardItems follows the order of wallet.getCards(), so a list index is also a card-array
        // index.
        return (WalletItem)getCardItems().get(index);
    }
    
    /**
     * Получает элемент карты пополения по умолчанию
     * @return элемент карты пополения по умолчанию
     */
    private WalletItem getDefaultCardItem() {
        // Only called on the first load, when selectedIndex is still -1.
        return (WalletItem)getCardItems().get(0);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        AppLog.debug("RefillAccountActivity", "onPause");
        super.onPause();
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Any pending load or purchase task is cancelled with false before the usual back
        // handling.
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        super.onBackPressed();
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Reports the stop to statistics only when that field has been assigned.
        if (statistics != null) {
            statistics.onActivityStop(this);
        }
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the listener bound in onCreate. activate is skipped when PaymentManager creation
        // failed.
        MAssistantService.unbindConnection(getApplicationContext(), serviceListener);
        if (monetization != null) {
            monetization.activate(this);
        }
    }
    
    
    /**
     * Получает строковое представление списка карт
     * @return массив строковых представлений карт
     */
    private CharSequence[] getCardNames() {
        // With no cards loaded this returns an empty array, so the chooser opens with no entries.
        RefillCard[] all = wallet.getCards();
        CharSequence[] names;
        if (all == null) {
            names = new CharSequence[0];
        } else {
            names = new String[all.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = all[i].getDescription();
            }
        }
        return names;
    }
    
    /**
     * Получает все карты пополнения ввиде элементов списка   
     * @return элементы списка
     */
    private List getCardItems() {
        // Built once per activity from wallet.getCards(), which must be non-null here. onResume
        // passes load true only after checking that cards exist.
        if (cardItems == null) {
            RefillCard[] all = wallet.getCards();
            List items = new ArrayList();
            for (int i = 0; i < all.length; i++) {
                items.add(new WalletItem(all[i].getDescription(), null, null));
            }
            cardItems = items;
        }
        return cardItems;
    }
    

    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {        
        Integer id_to_go = (Integer) view.getTag();
        AppLog.debug("RefillAccountActivity", String.format("onItemClick: position %d, id %d", position, id_to_go));
        // Kind 0 rows do nothing. Other rows carry an Integer tag, and for payment rows that tag
        // is the index into getAvailablePaymentMethods.
        if (adapter.getItemKind(position) == 0) {
            return;
        } else {
           if (position < 2) { // первые два элемента - выбор карты
               // 1 is DIALOG_CARD_LIST.
               showDialog(1);
           } else {
               AppLog.debug("RefillAccountActivity", String.format("By refill card via item: %d", id_to_go));
               // пополнение счета через карту
               // list of available methods for payment on particular card:
               List pm_available = getAvailablePaymentMethods();
               // Drops a tag past the end of the list. With two available methods, tag 2 gives 3 >
               // 2 and the click is ignored, while tags 0 and 1 go through.
               if (id_to_go + 1 > pm_available.size()){
                   AppLog.debug("RefillAccountActivity", "index out of bounds: size %d", pm_available.size());
                   return;
               }
               PaymentMethod pm = (PaymentMethod) pm_available.get(id_to_go);
               AppLog.verbose("RefillAccountActivity", "Selected method: %s", pm);
               switch (pm) {
               case GOOGLE_APP_IN:
                   // Google and PayPal purchases run in a RefillLoadTask kept in loadTask, so the
                   // back key can cancel them.
                   loadTask = new RefillLoadTask(this, TaskType.PURCHASE_WITH_GOOGLE);
                   loadTask.execute();
                   break;
               case PAYPAL:
                   loadTask = new RefillLoadTask(this, TaskType.PURCHASE_WITH_PAYPAL);
                   loadTask.execute();
                   break;
               case SMS:
                   // SMS payment goes through a confirmation dialog first. Its bundle keys are the
                   // ones onCreateDialog reads for DIALOG_SMS_PAY_CONFIRMATION. If no cards are
                   // loaded, nothing is shown.
                   Bundle bundle = new Bundle();
                   RefillCard[] cardsInfo = wallet.getCards();
                   if (cardsInfo != null) {
                       PaymentParams smsTariff = cardsInfo[selectedIndex].getSdkOffer();
                       RefillCard refillCard = cardsInfo[selectedIndex];
                       bundle.putString("sms_c_k", smsTariff.getToken());
                       bundle.putInt("sms_p_k", smsTariff.getPriority());
                       bundle.putLong("sms_r_c_i_k", refillCard.getId());
                       showDialogWithArgs(DIALOG_SMS_PAY_CONFIRMATION,  bundle);
                   } 
                   break;
               }               
           }
        }       
    }
    

    /**
     * {@inheritDoc}
     * 
     * Обрабатывает событие покупки, полученное от Монетизации
     * 
     */
    @Override
    public void onPaymentResult(PaymentMethod pm, PurchaseState result) {
        
        AppLog.info("RefillAccountActivity", "Payment processing finished with: " + result);
        
        // monetization is null only when PaymentManager could not be created, and in that case the
        // result is dropped.
        if ( monetization == null ) {
            AppLog.warn("RefillAccountActivity", "onPurchaseEventReceive: we already exited the activity");
            return;
        }
        
        String pm_v = pm.toString();
        
        // скрываем прогресс диалог
        if(result != PurchaseState.MONEY_CHARGED) {
            // Every state except MONEY_CHARGED closes the progress dialog. Dialog work goes
            // through runOnUiThread, while setResult and finish are called directly.
            runOnUiThread(new HideProgressRunnable(this));
        }
        
        
        switch (result) {
        case PURCHASE_CONFIRMED:
            // A non-SMS confirmation returns RESULT_OK and closes the screen at once. An SMS
            // confirmation shows the success info instead and keeps the screen open.
            if (pm == PaymentMethod.SMS) { // показываем необходимую инфу о способе
                runOnUiThread(new SmsConfirmedRunnable(this));
            } else {
                
                setResult(RESULT_OK);
                finish();
            }
            break;
        case CANCELLED:
            // отменили покупку
            setResult(RESULT_CANCELED);
            // Only an SMS cancellation shows feedback. Other methods set RESULT_CANCELED and leave
            // the screen open.
            if(pm == PaymentMethod.SMS) {
                runOnUiThread(new SmsCancelledRunnable(this, pm_v));
            }
            break;
        // FAILED falls through, so both failure states run FailedRunnable with the method's
        // string. MONEY_CHARGED matches no case and leaves the progress dialog showing.
        case FAILED:
            // что-то пошло не так            
        case UNABLE_TO_RECEIVE_CONFIRM:
            // не удалось получить подтверждение покупки
            runOnUiThread(new FailedRunnable(this, pm_v));
            break;
        }
    }
    
}
