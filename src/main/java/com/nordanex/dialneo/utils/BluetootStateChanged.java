/*
 * Keeps the last headset connection state reported by a Bluetooth broadcast in the static
 * headsetstate field, where other code can read it. The broadcast action decides which extra holds
 * the state. Only the connected and disconnected values change the field.
 */
package com.nordanex.dialneo.utils;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BluetootStateChanged extends BroadcastReceiver {

    /**
     * Stays -1 until the first connected or disconnected broadcast arrives; any other reported
     * state leaves it unchanged.
     */
    public static int headsetstate = -1;
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 2;
    private static final String EXTRA_STATE =
            "android.bluetooth.headset.extra.STATE";
    private static final String EXTRA_STATE_NEW =
            "android.bluetooth.profile.extra.STATE";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Bluetooth", "Bluetooth Event");

        // The connection-state action carries its state under the profile extra, while any other
        // action is read from the headset extra.
        if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            Object new_ob = intent.getExtras().get(EXTRA_STATE_NEW);
            // equals boxes STATE_CONNECTED to an Integer, so this matches only when the extra is
            // stored as an Integer with value 2.
            if (new_ob.equals(STATE_CONNECTED)) {
                Log.d("Bluetooth", "Bluetooth Connected");
                headsetstate = STATE_CONNECTED;
            } else if (new_ob.equals(STATE_DISCONNECTED)) {
                Log.d("Bluetooth", "Bluetooth DisConnected");
                headsetstate = STATE_DISCONNECTED;
            }
        } else {
            final Object ob = intent.getExtras().get(EXTRA_STATE);
            if (ob.equals(STATE_CONNECTED)) {
                Log.d("Bluetooth", "Bluetooth Connected");
                headsetstate = STATE_CONNECTED;
            } else if (ob.equals(STATE_DISCONNECTED)) {
                Log.d("Bluetooth", "Bluetooth DisConnected");
                headsetstate = STATE_DISCONNECTED;
            }
        }
    }

}
