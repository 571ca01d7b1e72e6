/*
 * Samples the telephony state into a fresh cell_info_t on each scan. When the serving CDMA cell
 * reports base-station coordinates, it also stores a network-provider Location. start runs the
 * first scan on the calling thread; scanTask then reposts itself on the given handler until stop
 * removes it. stop also drops both stored results. getLastLocation measures freshness on the
 * elapsed clock, so changes to wall time do not affect it.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

/**
 * Reads the serving and neighbouring cells every 10 s. Only a CDMA base station carries its own
 * coordinates; they give a local fix, kept for 30 s of elapsed time.
 */
class CellLocator {
    /**
     * Milliseconds between the end of one scan and the start of the next.
     */
    private static final long SCAN_INTERVAL = 10000L;

    private final Context context;
    private final Handler handler;
    /**
     * Replaced whole by each scan, so it never mixes values from two scans.
     */
    private cell_info_t cellInfo;
    private Location lastLocation;
    /**
     * Elapsed-clock time of the last stored fix, checked against the 30000 ms window in
     * getLastLocation.
     */
    private long lastLocationTime;

    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            scan();
            // Rescheduled only after the scan finishes, so a slow scan stretches the period
            // instead of overlapping the next one.
            handler.postDelayed(this, SCAN_INTERVAL);
        }
    };

    CellLocator(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    void start() {
        scanTask.run();
    }

    void stop() {
        handler.removeCallbacks(scanTask);
        cellInfo = null;
        lastLocation = null;
    }

    Location getLastLocation() {
        // Example: a fix stored at elapsed 50000 is returned until 80000 and gives null from 80001
        // on.
        if (lastLocation == null || DeviceUtil.elapsedRealtime() - lastLocationTime > 30000L) {
            return null;
        }
        return lastLocation;
    }

    private void scan() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        cell_info_t info = new cell_info_t();
        try {
            String operator = tm.getNetworkOperator();
            // A length over three leaves at least one MNC digit: "310260" gives MCC 310 and MNC
            // 260, while a three-character operator assigns neither here.
            if (operator != null && operator.length() > 3) {
                info.mcc = parse(operator.substring(0, 3));
                info.mnc_sid = parse(operator.substring(3));
            }
            CellLocation cell = tm.getCellLocation();
            if (cell instanceof GsmCellLocation) {
                info.lac_nid = ((GsmCellLocation) cell).getLac();
                info.cellid_bsid = ((GsmCellLocation) cell).getCid();
            } else if (cell instanceof CdmaCellLocation) {
                CdmaCellLocation cdma = (CdmaCellLocation) cell;
                info.mnc_sid = cdma.getSystemId();
                info.lac_nid = cdma.getNetworkId();
                info.cellid_bsid = cdma.getBaseStationId();
                // quarter seconds to degrees
                info.lat_cdma = cdma.getBaseStationLatitude() / 14400.0;
                info.lon_cdma = cdma.getBaseStationLongitude() / 14400.0;
            }
            info.type = tm.getNetworkType();
            List<CellInfo> all = tm.getAllCellInfo();
            if (all != null) {
                for (CellInfo ci : all) {
                    // A registered cell gives only its signal strength, and when several are
                    // registered the last one in the list wins; every other cell becomes a
                    // neighbour entry.
                    if (ci.isRegistered()) {
                        info.rssi = dbm(ci);
                    } else {
                        info.neighcells.add(neighbour(ci));
                    }
                }
            }
        } catch (SecurityException e) {
            // A missing permission stops the reading part-way, but the partly filled record is
            // still stored below.
            Logger.log("read cells exception, " + e.getMessage());
        }
        cellInfo = info;

        // Only the CDMA branch sets these coordinates; values failing isValidCoordinate leave the
        // previous fix in place to age out.
        if (DeviceUtil.isValidCoordinate(info.lat_cdma, info.lon_cdma)) {
            Location loc = new Location(LocationManager.NETWORK_PROVIDER);
            loc.setLatitude(info.lat_cdma);
            loc.setLongitude(info.lon_cdma);
            // Location time is wall-clock; freshness is tracked separately on the elapsed clock.
            loc.setTime(System.currentTimeMillis());
            lastLocation = loc;
            lastLocationTime = DeviceUtil.elapsedRealtime();
        }
    }

    /**
     * Non-numeric text gives 0 instead of an exception.
     */
    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Signal strength in dBm for the four handled cell types; any other type gives 0.
     */
    private static long dbm(CellInfo ci) {
        if (ci instanceof CellInfoGsm) {
            return ((CellInfoGsm) ci).getCellSignalStrength().getDbm();
        } else if (ci instanceof CellInfoLte) {
            return ((CellInfoLte) ci).getCellSignalStrength().getDbm();
        } else if (ci instanceof CellInfoWcdma) {
            return ((CellInfoWcdma) ci).getCellSignalStrength().getDbm();
        } else if (ci instanceof CellInfoCdma) {
            return ((CellInfoCdma) ci).getCellSignalStrength().getDbm();
        }
        return 0;
    }

    /**
     * For LTE the tracking-area code fills the LAC and the cell identity fills the cell id; a CDMA
     * or other neighbour carries only its signal strength.
     */
    private static neigh_cell_t neighbour(CellInfo ci) {
        neigh_cell_t n = new neigh_cell_t();
        if (ci instanceof CellInfoGsm) {
            n.lac = ((CellInfoGsm) ci).getCellIdentity().getLac();
            n.cid = ((CellInfoGsm) ci).getCellIdentity().getCid();
        } else if (ci instanceof CellInfoLte) {
            n.lac = ((CellInfoLte) ci).getCellIdentity().getTac();
            n.cid = ((CellInfoLte) ci).getCellIdentity().getCi();
        } else if (ci instanceof CellInfoWcdma) {
            n.lac = ((CellInfoWcdma) ci).getCellIdentity().getLac();
            n.cid = ((CellInfoWcdma) ci).getCellIdentity().getCid();
        }
        n.rssi = dbm(ci);
        return n;
    }
}
