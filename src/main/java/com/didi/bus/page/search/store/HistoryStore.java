/*
 * Generic recent-items list kept as a JSON array string under one key in a PrefStore file, newest
 * entries first. The list is loaded into the entries field on the first find or add and is then
 * served from memory. add edits that list and writes the whole array back. Subclasses supply the
 * entity class used for parsing. The caller's HistoryFilter decides both which entries a query
 * returns and which existing entry an add replaces.
 */
package com.didi.bus.page.search.store;

import android.content.Context;
import android.text.TextUtils;

import com.didi.bus.page.search.storage.PrefStore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class HistoryStore<T> extends PrefStore {

    /**
     * Callers supply this predicate: true selects an entry in find, or marks it for removal in
     * add.
     */
    public interface HistoryFilter<Y> {
        boolean accept(Y entity);
    }

    /**
     * Null until loadEntries runs; after that it is never null, because every branch of
     * loadEntries assigns a list.
     */
    private List<T> entries = null;
    private int maxSize = 10;
    private int limit = 10;

    public HistoryStore(String fileName, int limit, int maxSize) {
        super(fileName);
        this.limit = limit;
        this.maxSize = maxSize;
    }

    public abstract Class<T> getEntityClass();

    public List<T> find(Context ctx, HistoryFilter<T> filter) {
        loadEntries(ctx);

        if (filter != null) {
            List<T> vagueEntries = new ArrayList<T>();
            for (T item : entries) {
                // The size check runs before the filter, so at most limit matches are collected,
                // scanning from newest to oldest.
                if (vagueEntries.size() >= limit) break;

                if (filter.accept(item)) {
                    vagueEntries.add(item);
                }
            }
            return vagueEntries;
        } else {
            // With no filter, the cached list itself is returned and limit does not cap it.
            return entries;
        }
    }

    public synchronized void add(Context ctx, T item, HistoryFilter<T> filter) {
        if (item == null) return;

        loadEntries(ctx);

        if (filter != null) {
            // Remove the first entry the filter considers the same.
            for (Iterator<T> iterator = entries.iterator(); iterator.hasNext(); ) {
                T record = iterator.next();
                if (filter.accept(record)) {
                    iterator.remove();
                    break;
                }
            }
        }
        // Inserting at index 0 keeps the newest first. With maxSize 10, ten stored entries and no
        // match removed, the size becomes 11 and trimToMax drops the oldest.
        entries.add(0, item);

        trimToMax(entries);
        save(ctx, entries);
    }

    // Lazily loads the stored entries on first use.
    private synchronized void loadEntries(Context ctx) {
        if (entries != null) return;

        String str = getString(ctx, "dgp_search_history_key");
        // A value that does not start with "[" counts as no history. A parse failure or a
        // non-array value also ends with an empty list, and the stored entries are discarded.
        if (!TextUtils.isEmpty(str) && str.startsWith("[")) {
            try {
                entries = new ArrayList<T>();
                // parse entries
                JsonParser parser = new JsonParser();
                JsonArray jsonArr = parser.parse(str).getAsJsonArray();
                for (JsonElement jsonElm : jsonArr) {
                    // A new Gson is built for each element, and each element becomes an instance
                    // of the subclass's entity class.
                    entries.add(new Gson().fromJson(jsonElm, this.getEntityClass()));
                }
            } catch (Exception ex) {
                entries = new ArrayList<T>();
            }
        } else {
            entries = new ArrayList<T>();
        }
        if (entries != null) {
            return;
        }
    }

    private void trimToMax(List<T> entries) {
        // Entries are removed from the tail, which holds the oldest.
        while (entries.size() > maxSize) {
            entries.remove(entries.size() - 1);
        }
    }

    private void save(Context ctx, List<T> entries) {
        putString(ctx, "dgp_search_history_key", new Gson().toJson(entries));
    }
}
