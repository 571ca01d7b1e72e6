/*
 * Keeps the recent-search history, where each record holds a bus line, a place or both, in a
 * HistoryStore persisted under the "dgp_search_history_store_new" file. The find methods narrow
 * the cached list to one city, and optionally to records with only a line or only a place. add
 * moves a matching earlier record to the front instead of keeping a second copy. The shared
 * instance is obtained through SingletonHolder.
 */
package com.didi.bus.page.search.store;

import android.content.Context;

import com.didi.bus.page.search.store.entity.DGPSearchHistory;
import com.didi.sdk.util.SingletonHolder;

import java.util.List;

public class DGPSearchHistoryStore extends HistoryStore<DGPSearchHistory> {

    public static DGPSearchHistoryStore getInstance() {
        return SingletonHolder.getInstance(DGPSearchHistoryStore.class);
    }

    private DGPSearchHistoryStore() {
        // The first 10 caps how many records a filtered find returns; the second caps how many
        // records are kept after each add.
        super("dgp_search_history_store_new", 10, 10);
    }

    @Override
    public Class<DGPSearchHistory> getEntityClass() {
        // HistoryStore uses this class to turn each stored JSON element back into a record.
        return DGPSearchHistory.class;
    }

    public List<DGPSearchHistory> findByCity(Context ctx, final int cityId) {
        return find(ctx, new HistoryFilter<DGPSearchHistory>() {
            @Override
            public boolean accept(DGPSearchHistory entity) {
                return entity != null && entity.isSameCity(cityId);
            }
        });
    }

    public List<DGPSearchHistory> findLinesByCity(Context ctx, final int cityId) {
        return find(ctx, new HistoryFilter<DGPSearchHistory>() {
            @Override
            public boolean accept(DGPSearchHistory entity) {
                // A record holding both a line and a place is left out of both the line and the
                // place queries, though findByCity still returns it.
                return entity != null && entity.isSameCity(cityId) && entity.line != null
                        && entity.poi == null;
            }
        });
    }

    public List<DGPSearchHistory> findPoisByCity(Context ctx, final int cityId) {
        return find(ctx, new HistoryFilter<DGPSearchHistory>() {
            @Override
            public boolean accept(DGPSearchHistory entity) {
                return entity != null && entity.isSameCity(cityId) &&
                        entity.line == null && entity.poi != null;
            }
        });
    }

    public synchronized void add(Context ctx, final DGPSearchHistory newHistory) {
        add(ctx, newHistory, new HistoryFilter<DGPSearchHistory>() {
            @Override
            public boolean accept(DGPSearchHistory entity) {
                // isEqualsTo decides what counts as the same search, so a repeated line or place
                // replaces the first earlier copy. A null newHistory matches nothing, and
                // HistoryStore ignores a null item anyway.
                return newHistory != null && newHistory.isEqualsTo(entity);
            }
        });
    }

    public void setNoNeedRecommend(Context ctx, boolean set) {
        // This flag is written to the same preference file as the history, under its own key.
        putBoolean(ctx, "dgp_search_history_no_need_rmd_key", set);
    }
}
