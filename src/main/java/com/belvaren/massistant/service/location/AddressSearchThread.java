/*
 * Background worker that turns the latest typed query into a geocoding search and hands the
 * results to the dialog through its handler. setQuery stores the query and wakes the thread; run
 * compares it case-insensitively with the last handled one, searches, builds the adapter off the
 * UI thread, then posts AdapterUpdateTask. Show and hide progress tasks are posted in pairs around
 * each search. cancel sets the stop flag and wakes the thread so the loop can end.
 */
package com.belvaren.massistant.service.location;

import com.belvaren.massistant.geo.GeoResult;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

final class AddressSearchThread extends Thread {
    private CityPickerDialog owner;
    private final Object lock = new Object();
    /**
     * Written by the UI thread in setQuery and read by this thread; lock guards the handoff and
     * the wait.
     */
    private volatile String query;
    private volatile boolean stopped = false;

    public AddressSearchThread(CityPickerDialog caller) {
        super();
        owner = caller;
        setName(getClass().getSimpleName());
    }

    public final void setQuery(String query) {
        synchronized (lock) {
            this.query = query;
            stopped = false;
            lock.notify();
        }
    }

    @Override
    public final void run() {
        String lastQuery = null;
        String currentQuery;

        while (!stopped) {
            synchronized (lock) {
                // A query equal to the last one ignoring case is skipped, so "Oslo" followed by
                // "oslo" causes no second search.
                if (query != null && !query.equalsIgnoreCase(lastQuery)) {
                    currentQuery = query;
                } else {
                    currentQuery = null;
                }
            }

            if (currentQuery != null) {
                if (!"".equals(currentQuery) && currentQuery.length() > 0) {
                    try {
                        // Posted before the search and matched by the hide task in finally, so
                        // loadingCount returns to its start value even when the search throws.
                        owner.handler.post(owner.showProgressTask);

                        List<GeoResult> results = GeoResult.parseList(GeoResult.search(currentQuery));
                        List<MAddress> addresses = new LinkedList<MAddress>();
                        for (GeoResult result : results) {
                            MAddress address = new MAddress(Locale.getDefault());
                            address.setCountryName(result.getCountryName());
                            address.setAdminArea(result.getAdminArea());
                            address.setLocality(result.getLocality());
                            address.setCountryCode(result.getCountryCode());
                            address.setLatitude(result.getLatitude());
                            address.setLongitude(result.getLongitude());

                            addresses.add(address);
                        }

                        // The adapter is built here on the worker thread; only the posted task
                        // touches the list view.
                        owner.buildAdapter(addresses);
                        owner.handler.post(new AdapterUpdateTask(owner));
                    } catch (Exception ex) {
                        // lookup failed; the list keeps its previous content
                    } finally {
                        owner.handler.post(owner.hideProgressTask);
                    }
                } else {
                    // A blank query clears the list without showing the empty view.
                    owner.handler.post(new EmptyAdapterTask(owner));
                }

                // Recorded even when the search threw, so the same query typed again is not
                // searched again.
                lastQuery = currentQuery;
            }

            synchronized (lock) {
                try {
                    // sleep until a query arrives that differs from the last handled one
                    if ((query == null) || query.equalsIgnoreCase(lastQuery)) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    // keep looping until cancelled
                }
            }
        }
    }

    public final void cancel() {
        synchronized (lock) {
            stopped = true;
            lock.notify();
        }
    }
}
