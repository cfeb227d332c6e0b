/*
 * Full-screen search dialog: text typed into the input is trimmed and handed to an
 * AddressSearchThread, whose results come back as a SimpleAdapter shown in the list. The
 * package-level fields are shared with the Runnable tasks that the worker posts to handler, so the
 * list and progress bar are changed on the thread that built the dialog. Tapping a row passes its
 * MAddress to the listener and dismisses the dialog; the back key reports onCancel; onStop ends
 * the worker.
 */
package com.belvaren.massistant.service.location;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.belvaren.massistant.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityPickerDialog extends Dialog implements TextWatcher, AdapterView.OnItemClickListener {
	/**
	 * Number of searches in progress; changed only by ProgressShowTask and ProgressHideTask on the
	 * handler thread, and the bar hides when it returns to zero.
	 */
	int loadingCount;
	/**
	 * Replaced by buildAdapter on the worker thread and read by AdapterUpdateTask after being
	 * posted.
	 */
	SimpleAdapter adapter;
	ProgressBar progressBar;
	Handler handler;
	View emptyView;
	ListView resultList;
	final Runnable showProgressTask;
	final Runnable hideProgressTask;
    static final String TAG = CityPickerDialog.class.getName();
    private CityPickListener listener;
    private EditText searchInput;
    private AddressSearchThread searchThread;

	public CityPickerDialog(Context context) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		
		showProgressTask = new ProgressShowTask(this);
		hideProgressTask = new ProgressHideTask(this);
		loadingCount = 0;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_picker_dialog);

		searchInput = (EditText) findViewById(R.id.search_city_text);
		searchInput.addTextChangedListener(this);
		searchInput.setOnEditorActionListener(new SearchEditorActionListener());

		resultList = (ListView) findViewById(R.id.search_city_list);
		resultList.setOnItemClickListener(this);
		resultList.setOnTouchListener(new KeyboardHidingTouchListener(this));
		
		progressBar = (ProgressBar) findViewById(R.id.search_city_progress);
		progressBar.setVisibility(View.GONE);
		
        emptyView = findViewById(R.id.search_empty);
		
		// Created on the constructing thread, so posted tasks run on that thread's looper.
		handler = new Handler();
		
		searchThread = new AddressSearchThread(this);
		searchThread.start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (searchThread != null) {
			searchThread.cancel();
			// Cleared so that text changes after the dialog stops are no longer forwarded.
			searchThread = null;
		}
	}

	public final void setListener(CityPickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A null sequence becomes an empty query; surrounding spaces are dropped, so "  Oslo " is
		// sent as "Oslo".
		String query = String.valueOf(s != null ? s : "").trim();
		if (searchThread != null) {
			searchThread.setQuery(query);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores positions beyond the adapter the list shows, not the field the search thread replaces.
		if (parent.getAdapter().getCount() > position) {
			@SuppressWarnings("unchecked")
			Map<String, Object> tuple = (Map<String, Object>) parent.getAdapter().getItem(position);
			if (tuple != null) {
				// The row map keeps the original MAddress under "address", next to the two display
				// strings.
				MAddress address = (MAddress) tuple.get("address");
				
				if (listener != null) {
	                listener.onAddressPicked(address);
				}
				
				dismiss();
			}
		}
	}

	@SuppressWarnings("unchecked")
	void buildAdapter(List<MAddress> items) {
		List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
		for (MAddress addr : items) {
			Map<String, Object> tuple = new HashMap<String, Object>();
			tuple.put("city_name", addr.getLocality());

			String adm = addr.getAdminArea();
			// With admin area "Bavaria" and country "Germany" the second line reads "Bavaria,
			// Germany"; an empty or null admin area leaves just the country.
			tuple.put("adm_name", adm == null || adm.length() == 0 ? addr.getCountryName() : String.format("%s, %s", adm, addr.getCountryName()));
			
			tuple.put("address", addr);
			values.add(tuple);
		}
		
		adapter = new SimpleAdapter(getContext(), values,
									android.R.layout.simple_list_item_2,
									new String[]{"city_name", "adm_name"},
									new int[]{android.R.id.text1, android.R.id.text2});
	}

	@Override
	public void onBackPressed() {
		if (listener != null) {
			listener.onCancel();
		}

		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed and not passed on to the default key handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
