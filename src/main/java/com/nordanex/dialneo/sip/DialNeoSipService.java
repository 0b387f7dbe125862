/*
 * Android service that hosts the SIP engine and wires up the listeners it needs while running.
 * Each onStart loads theme values, then replaces the contacts observer, the SIP event receiver and
 * the connectivity receiver, unregistering any earlier instance first so repeated starts never
 * leave two registered, and makes sure the SipHelper singleton exists. onDestroy undoes the same
 * registrations, removes the app notification and, when the engine is marked started, stops all
 * SIP activity before the base class cleans up.
 */
package com.nordanex.dialneo.sip;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

import com.nordanex.dialneo.accounts.ContactsContentObserver;
import com.nordanex.dialneo.op_code.OPCodeWrapper;
import com.nordanex.dialneo.utils.NotificationHelper;

import org.doubango.ngn.NgnNativeService;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnMessagingEventArgs;
import org.doubango.ngn.events.NgnMsrpEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventArgs;

public class DialNeoSipService extends NgnNativeService {
  private final static String TAG = DialNeoSipService.class.getCanonicalName();

  /**
   * The raw action string behind ConnectivityManager.CONNECTIVITY_ACTION, which
   * ConnectionChangedReceiver checks for.
   */
  static final String ACTION_CONNECTION_CHANGED="android.net.conn.CONNECTIVITY_CHANGE";


  public final static String ACTION_STATE_EVENT = TAG + ".ACTION_STATE_EVENT";
    ContactsContentObserver observer;
    ConnectionChangedReceiver mConnectionReceiver;
    private SipMessageReceiver mMessageReceiver;
    /**
     * Set true in onStart and false only after super.onDestroy, so it reflects whether onStart has
     * run on a live instance.
     */
    public static boolean isstarted=false;
    public DialNeoSipService() {
        Log.e("BABO","Starting service");
    }
    @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
      Log.e("not","ntf_error service onstart");
      OPCodeWrapper wrapper=new OPCodeWrapper(this);
      wrapper.initThemevalues();
      isstarted=true;
      // A new observer is registered on every onStart, after the earlier one is unregistered.
      if(observer!=null) {
          getContentResolver().unregisterContentObserver(observer);
      }
      observer = new ContactsContentObserver(new Handler(), this);
      // notifyForDescendants is false, so only changes reported for the Data URI itself reach the
      // observer, not those for URIs below it.
      getContentResolver()
              .registerContentObserver(
                      ContactsContract.Data.CONTENT_URI,
                      false,
                      observer);
      Log.e("BABO","Starting service onStart");
      if(mMessageReceiver != null) {
        unregisterReceiver(mMessageReceiver);
        mMessageReceiver = null;
      }
      mMessageReceiver = new SipMessageReceiver();
      Log.e("BABO","service on start");


      final IntentFilter intentFilter = new IntentFilter();
      // The SipMessageReceiver gets registration, call invite, messaging and MSRP events from the
      // engine.
      intentFilter.addAction(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
      intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
      intentFilter.addAction(NgnMessagingEventArgs.ACTION_MESSAGING_EVENT);
      intentFilter.addAction(NgnMsrpEventArgs.ACTION_MSRP_EVENT);
      registerReceiver(mMessageReceiver, intentFilter);
      final IntentFilter intentFilter2=new IntentFilter();
      intentFilter2.addAction(ACTION_CONNECTION_CHANGED);
      // A new connection receiver replaces the field each start, after the earlier one is
      // unregistered.
      if(mConnectionReceiver!=null) {
          unregisterReceiver(mConnectionReceiver);
      }
      mConnectionReceiver=new ConnectionChangedReceiver();
      registerReceiver(mConnectionReceiver,intentFilter2);
     // getInstance with this service context creates the SipHelper singleton if needed.
     SipHelper.getInstance(this);
      try {
          // Blocks the calling thread for 100 ms before onStart returns; an interrupt only prints
          // the stack trace.
          Thread.sleep(100);
      } catch (InterruptedException e) {
          e.printStackTrace();
      }
      Log.e("BABO","Starting service onStart finished");




  }
  
  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy()");
      Log.e("not","ntf_error service ondetroy");
      if(observer!=null) {
          getContentResolver().unregisterContentObserver(observer);
      }
      if(mMessageReceiver != null) {
          unregisterReceiver(mMessageReceiver);
          mMessageReceiver = null;
      }

      if(mConnectionReceiver!=null)
      {
          unregisterReceiver(mConnectionReceiver);mConnectionReceiver=null;
      }
    NotificationHelper.getinstace(this).remove_appnotification();
    // Stopping is skipped when the engine's flag is false, as after stop or stop_withut_service.
    if(DialNeoSipEngine.isstarted) {
        SipHelper.getInstance(null).stopall(false);
    }

    super.onDestroy();
      isstarted=false;
  }



    
}
