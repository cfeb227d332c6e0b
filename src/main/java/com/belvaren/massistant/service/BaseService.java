package com.belvaren.massistant.service;

import android.content.Context;

import com.common.util.CommonUtils;
import com.belvaren.massistant.engine.DataProvider;
import com.belvaren.massistant.engine.ListenerMap;

import java.io.InputStream;
import java.util.List;

public abstract class BaseService implements DataProvider, ServiceReadiness, ThreadStep {

	public Context context;

	private ListenerMap dataSource;

	/**
	 * Constructs BaseService
	 * 
	 * @param _context
	 *            context to use
	 * @param dataResource
	 *            data resource id
	 */
	public BaseService(Context _context, int dataResource) {

		this.context = _context;

		// A resource id of zero or less loads nothing, and getItems then returns null for every
		// key.
		if (dataResource > 0) {
			InputStream inputStream = _context.getResources().openRawResource(dataResource);
			this.dataSource = CommonUtils.loadListenerMap(inputStream);
		}
	}

	@Override
	public final List getItems(String listKey) {
		// Null when no data resource was loaded.
		return dataSource == null ? null : dataSource.getListeners(listKey);
	}

	/**
	 * Get context for this Service
	 * 
	 * @return context
	 */
	public final Context getContext() {
		return context;
	}
}
