/*
 * startListener stores the engine's listener, then on the main thread makes one PhoneStateListener
 * and registers it with the host's TelephonyManager for cell-info changes. Each change is
 * converted by toSimulationCells and passed through onCellInfoChange to whatever listener is
 * stored at that moment. The singleton's two fields are the state shared between these steps: a
 * later startListener call swaps the listener and registers the same phone listener again. If the
 * host denies the telephony permission, only a warning is logged and no cells ever arrive.
 */
package com.galtator.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.galtator.logger.Logger;
import com.galtator.model.RomInfo;
import com.galtator.model.SimulationCellInfo;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.sdk.AppContext2;

import java.util.ArrayList;
import java.util.List;

/** Passes the cells the host sees (its TelephonyManager's GSM, WCDMA and LTE cells) to the listener set by the engine. */
public class GsmManagerUtil {
    public static final GsmManagerUtil INSTANCE = new GsmManagerUtil();
    /**
     * Read at each cell change rather than captured, so replacing it redirects later updates and
     * null drops them.
     */
    public OnCellInfoChangeListener listener;
    public PhoneStateListener phoneListener;

    public interface OnCellInfoChangeListener {
        void onCellInfoChange(List<SimulationCellInfo> cellInfoList);
    }

    public static GsmManagerUtil getInstance() {
        return INSTANCE;
    }

    public void startListener(OnCellInfoChangeListener listener, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo, RomInfo romInfo) {
        this.listener = listener;
        // a PhoneStateListener calls back on the looper of the thread it is made on: the main one
        new Handler(Looper.getMainLooper()).post(() -> {
            // Made only once, so repeated startListener calls hand TelephonyManager the same
            // object instead of a new one each time.
            if (phoneListener == null) {
                phoneListener = new PhoneStateListener() {
                    @Override
                    public void onCellInfoChanged(List<CellInfo> cellInfo) {
                        // A null list forwards nothing, not even an empty list.
                        if (cellInfo != null) {
                            onCellInfoChange(toSimulationCells(cellInfo));
                        }
                    }
                };
            }
            try {
                TelephonyManager telephony = (TelephonyManager) AppContext2.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                telephony.listen(phoneListener, PhoneStateListener.LISTEN_CELL_INFO);
            } catch (SecurityException e) {
                Logger.warn(e);
            }
        });
    }

    /**
     * Each kept cell becomes (mcc, mnc, area code, cell id, code): LTE gives TAC, CI and PCI,
     * WCDMA gives LAC, CID and PSC, GSM gives LAC and CID with CellInfo.UNAVAILABLE as its code.
     * Cells of any other kind are skipped, so an input of only such cells yields an empty list.
     */
    public static List<SimulationCellInfo> toSimulationCells(List<CellInfo> cells) {
        List<SimulationCellInfo> out = new ArrayList<>();
        for (CellInfo cell : cells) {
            if (cell instanceof CellInfoLte) {
                CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
                out.add(new SimulationCellInfo(id.getMcc(), id.getMnc(), id.getTac(), id.getCi(), id.getPci()));
            } else if (cell instanceof CellInfoWcdma) {
                CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
                out.add(new SimulationCellInfo(id.getMcc(), id.getMnc(), id.getLac(), id.getCid(), id.getPsc()));
            } else if (cell instanceof CellInfoGsm) {
                CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
                out.add(new SimulationCellInfo(id.getMcc(), id.getMnc(), id.getLac(), id.getCid(), CellInfo.UNAVAILABLE));
            }
        }
        return out;
    }

    public void onCellInfoChange(List<SimulationCellInfo> cells) {
        // With no listener set, converted cells are dropped.
        if (listener != null) {
            listener.onCellInfoChange(cells);
        }
    }
}
