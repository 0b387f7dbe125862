/*
 * Customises the doubango NgnEngine singleton so the app's own native service class runs it and
 * the history and SIP services are created lazily. A static isstarted flag mirrors start and stop
 * calls and is read by DialNeoSipService.onDestroy.
 */
package com.nordanex.dialneo.sip;

import android.util.Log;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.NgnNativeService;
import org.doubango.ngn.services.INgnHistoryService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.services.impl.NgnHistoryService;
import org.doubango.ngn.services.impl.NgnSipService;

public class DialNeoSipEngine extends NgnEngine{
  private final static String TAG = DialNeoSipEngine.class.getCanonicalName();
  public static boolean isstarted=false;

  public static NgnEngine getInstance(){
    // Creates a DialNeoSipEngine only while sInstance is still null; later calls return the same
    // object.
    if (sInstance == null){
        Log.e("not","ntf_error new sip engine");
      sInstance = new DialNeoSipEngine();
    }
    return sInstance;
  }

    public boolean start() {
        // Set before super.start runs, so it reads true even if start returns false.
        isstarted=true;

        return super.start();
    }
    public boolean stop() {
        isstarted=false;

        return super.stop();
    }
    public boolean stop_withut_service(){
        isstarted=false;
        return super.stopwithoutservice();
    }

  @Override
  public INgnHistoryService getHistoryService(){
    if(mHistoryService == null){
      mHistoryService = new NgnHistoryService();
    }
    return mHistoryService;
  }
  @Override
  public INgnSipService getSipService(){
    if(mSipService == null){
      mSipService = new NgnSipService();
    }
    return mSipService;
  }
  @Override
  public Class<? extends NgnNativeService> getNativeServiceClass(){
    return DialNeoSipService.class;
  }
}
