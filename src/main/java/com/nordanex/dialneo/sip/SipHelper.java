/*
 * Keeps one process-wide helper that drives the SIP engine: it starts a background polling thread,
 * registers the account with the stored credentials and server settings, and places outgoing audio
 * calls. The constructor runs doProcessing, whose thread starts the engine and then waits on the
 * runnable's own monitor for up to a minute per loop. forceRegistration and notifyRegistration
 * wake that wait early, and the thread then registers again, stopping the stack first when a
 * registration is in progress or already held. registerAccount writes identity, proxy, NAT, tunnel
 * and codec settings into the configuration service and commits them before calling register.
 * stopall tears down the stack, the thread and the engine and clears the singleton, so the next
 * getInstance builds a new helper and a new thread.
 */
package com.nordanex.dialneo.sip;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.nordanex.dialneo.CallActivity;
import com.nordanex.dialneo.DialNeoDBHelper;
import com.nordanex.dialneo.R;
import com.nordanex.dialneo.UImodels.UIHelper;
import com.nordanex.dialneo.op_code.opcode_utils;
import com.nordanex.dialneo.op_code_models.ServerItem;
import com.nordanex.dialneo.utils.NetworkConnectionMode;
import com.nordanex.dialneo.utils.SharedPrefHelper;
import com.nordanex.dialneo.utils.WebServiceHelper;

import org.doubango.ngn.NgnNativeService;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnSipSession;
import org.doubango.ngn.sip.NgnSipStack;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnUriUtils;
import org.doubango.tinyWRAP.SipStack;
import org.doubango.tinyWRAP.tdav_codec_id_t;

public class SipHelper extends NgnNativeService {

    /**
     * Intent extra keys that makeOutgoingCall puts on the Intent starting CallActivity.
     */
    public static final String SIP_SESSION_ID = "SIP_SESSION_ID";
    public static final String SIP_CALL_TYPE = "SIP_CALL_TYPE";
    public static final String SIP_CONTACT_ID = "SIP_CONTACT_ID";
    public static final String SIP_PHONE_NUMBER = "SIP_PHONE_NUMBER";

    /**
     * Engine singleton used by every method here for its SIP and configuration services.
     */
    DialNeoSipEngine	mEngine;
    private Context mContext;

    private Thread mSipThread;
    /**
     * Body of mSipThread, and also the monitor for wait/notify: the loop locks on itself, and
     * forceRegistration/notifyRegistration lock on this same object.
     */
    private Runnable mSipRunnable;

    /**
     * Loop condition of the polling thread: set true just before the thread starts and set false
     * by forceEngineStop.
     */
    private boolean mActive;

    /**
     * 60 * 1000 = 60000 ms, the longest the polling thread waits between checks when nothing
     * notifies it.
     */
    private static final int SIP_POLL_PERIOD = 60 * 1000;
    /**
     * Cleared by stopall so that getInstance creates a fresh helper afterwards.
     */
    private static SipHelper mSingleTon;

    /**
     * Set under the monitor by forceRegistration; the polling thread reads it after waking and
     * clears it before acting.
     */
    boolean isforceregistration=false;

	boolean inaction;

    private Runnable registerRunnable;

    /**
     * The polling thread is started here, inside doProcessing, before registerRunnable is
     * assigned.
     */
    private SipHelper(Context context)
    {
        this.mContext = context;

        mEngine = (DialNeoSipEngine)DialNeoSipEngine.getInstance();
        // A failure while starting the thread is only logged; the instance is still built and
        // returned.
        try {
            doProcessing();
        } catch (Exception e) {
            Log.e("not", "ntf_error doinbackground error");
            Log.e("FATAL", e.getLocalizedMessage());
        }

        // Restarts the stack with stopStack then start, and registers only if the restarted
        // service is not already registered.
        registerRunnable = new Runnable(){
			@Override
			public void run() {
                Log.e("not", "ntf_error start engine");
				INgnSipService sipService = mEngine.getSipService();
				sipService.stopStack();
				sipService.start();

				if(!sipService.isRegistered())
				{
                    registerAccount(mContext);
                }
			}
		};
    }

    /**
     * Lazily creates the instance; the Context from the first call is the one kept, and later
     * arguments are ignored until stopall clears the instance.
     */
    public static SipHelper getInstance(Context context)
    {
        if (mSingleTon==null) {
            Log.e("BABO","thread is null");
            mSingleTon = new SipHelper(context);
        }
        Log.e("BABO", "thread is not null");
        return mSingleTon;
    }



    /**
     * The polling thread is made even when the engine is already started (mEngine.start() then
     * returns at once), since forceRegistration(), notifyRegistration() and forceEngineStop() use
     * mSipRunnable and mSipThread.
     */
    private void doProcessing() {
        Log.e("BABO","Do in background");
        if (mEngine.isStarted()) {
            Log.e("BABO","SIP engine is already started");
        }
        else {
            Log.e("BABO","Starting SIP engine");
        }
            // Polls the registration state periodically; forceRegistration() wakes it early
            mSipRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.e("not", "ntf_error start engine");
                    // Engine start runs on the polling thread, so the caller of getInstance does
                    // not wait for it.
                    mEngine.start();
                    Log.e("BABO", "Fatal Enigine stated");
                    while (mActive) {
                        // Here "this" is the anonymous runnable, i.e. mSipRunnable; holding its
                        // lock is required for wait and matches the lock taken by the notify
                        // methods.
                        synchronized (this) {
                            try {
                                    Log.e("BABO", "runable starting");
                                    // Returns after 60 s, on notify, or throws
                                    // InterruptedException when forceEngineStop interrupts the
                                    // thread.
                                    this.wait(SIP_POLL_PERIOD);
                                    INgnSipService sipService = mEngine.getSipService();
                                    NgnSipStack mSipStack = sipService.getSipStack();
                                    // Re-checked after waking, because forceEngineStop may have
                                    // cleared the flag while the thread waited.
                                    if (mActive) {
                                        if(!isforceregistration) {
                                            // A plain poll registers only when all four hold:
                                            // stack present, stack STOPPED, not registered, and
                                            // internet reachable; for example, a STARTED but
                                            // unregistered stack is left alone.
                                            if ((mSipStack != null) && (!sipService.isRegistered()) &&
                                                    (mSipStack.getState()!=null) &&
                                                    (mSipStack.getState()== NgnSipStack.STACK_STATE.STOPPED)&&
                                                    NetworkConnectionMode.hasActiveInternetConnection(mContext)) {

                                                Log.e("dev_inet", "has internet but not registered");
                                                registerAccount(mContext);
                                            }
                                        }
                                        else
                                        {
                                            // Cleared before acting, so one forceRegistration call
                                            // yields one re-registration pass.
                                            isforceregistration=false;

                                            Log.e("dev_inet", "thread started");

                                                // A registration still connecting or terminating is
                                                // dropped by stopping the stack, then a fresh
                                                // registration is sent.
                                                if (sipService.getRegistrationState() == NgnSipSession.ConnectionState.CONNECTING ||
                                                        (sipService.getRegistrationState() == NgnSipSession.ConnectionState.TERMINATING)) {
                                                        sipService.stopStack();
                                                        registerAccount(mContext);

                                                    Log.e("dev_inet", "stopstack" + mContext.toString());
                                                }
                                                else {
                                                    // An existing registration is also torn down and
                                                    // redone, so a forced pass always ends in a new
                                                    // REGISTER; an unregistered service registers
                                                    // directly.
                                                    if (sipService.isRegistered()) {
                                                        Log.e("dev_inet", "unregister");
                                                        sipService.stopStack();
                                                        registerAccount(mContext);
                                                    }
                                                    else
                                                    {
                                                        Log.e("dev_inet", "register");
                                                        registerAccount(mContext);
                                                    }
                                                }
                                        }
                                    } else {
                                        // Reached only when woken without an interrupt after
                                        // mActive became false; the thread unregisters and ends.
                                        mEngine.getSipService().unRegister();
                                        return;
                                    }

                            } catch (Exception e) {
                                Log.e("BOBO", "SIP thread interrupted");
                            }
                        }
                    }
                    Log.e("BOB", "SIP engine stopped");
                }
            };

            mActive = true;
            mSipThread = new Thread(mSipRunnable);
            // Runs at the highest thread priority.
            mSipThread.setPriority(Thread.MAX_PRIORITY);
            mSipThread.start();
    }


    /**
     * Clears the loop flag, then interrupts the wait so the thread exits without waiting out the
     * 60 s period.
     */
    public void forceEngineStop() {
        mActive = false;

        mSipThread.interrupt();
        Log.e("dev", "Engine forced to stop");
    }

    /**
     * If the thread is busy rather than waiting, the notify has no effect, but the flag stays true
     * and is handled on the next wake, at most 60 s later.
     */
    public void forceRegistration() {
        Log.e("BOBO","Enforcing registration of SIP account");
        synchronized(mSipRunnable) {
            isforceregistration=true;
            mSipRunnable.notify();
        }
    }

    /**
     * Wakes the thread without setting the force flag, so it runs the plain poll check at once.
     */
    public void notifyRegistration() {
        synchronized(mSipRunnable) {
            mSipRunnable.notify();
        }
    }

    /**
     * Reads the registration state straight from the SIP service, without touching the polling
     * thread.
     */
    public NgnSipSession.ConnectionState getifregistered()
    {
        return mEngine.getSipService().getRegistrationState();

    }

    // Registers the SIP account using the stored credentials and server settings
    private void registerAccount(Context context) {
        Log.e("BOBO","Registering SIP account");

        INgnSipService sipService = mEngine.getSipService();

        try {
            // With a null context no settings are written, but register is still called below with
            // the current configuration.
            if (context!=null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // This preference value is overwritten by the SIP server address a few lines down,
                // so IMPU and realm both use sip.ServerAddress.
                String domain = preferences.getString(context.getString(R.string.key_sip_domain),
                        context.getString(R.string.pref_sip_domain_default));

                String sipUsername = SharedPrefHelper.getvalue("username", context);
                String sipPassword = SharedPrefHelper.getvalue("password", context);
                // Server entries are looked up by type through mContext, not the context
                // parameter.
                ServerItem sip = opcode_utils.getsipserver(mContext, "SIP");
                ServerItem stun = opcode_utils.getsipserver(mContext, "STUN");
                ServerItem tunnel = opcode_utils.getsipserver(mContext, "TUNNEL");
                Log.e("BOB","Reading settings, user: " + sipUsername);
                // Empty username or password, or no SIP server entry, aborts before any
                // configuration write and shows a toast; a null username or password would throw
                // and be caught by the outer handler.
                if ((sipUsername.length() == 0) || (sipPassword.length() == 0) || sip==null) {
                    Toast.makeText(mContext,"server is null",Toast.LENGTH_LONG).show();
                    Log.e("BOB","Invalid SIP credentials, skipping registration");
                    return;
                }

                int localport = sip.ServerPort;

                String sipServer = sip.ServerAddress;

                domain=sipServer;

                INgnConfigurationService configurationService = mEngine.getConfigurationService();

                configurationService.putInt(NgnConfigurationEntry.NETWORK_REGISTRATION_TIMEOUT, 600);
                configurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI, sipUsername);
                configurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU,
                        String.format("sip:%s@%s", sipUsername, domain));
                configurationService.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, sipPassword);

                configurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, sipServer);
                configurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, localport);

                configurationService.putString(NgnConfigurationEntry.NETWORK_REALM, domain);


                configurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_WIFI, true);
                configurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_3G, true);

                configurationService.putBoolean(NgnConfigurationEntry.NATT_HACK_AOR, false);

                configurationService.putBoolean(NgnConfigurationEntry.NATT_USE_ICE, false);
                // Transport comes from the SIP server entry, but the tunnel branch below replaces
                // it with UDP.
                configurationService.putString(NgnConfigurationEntry.NETWORK_TRANSPORT, sip.ServerTransportProtocol);


                configurationService.putBoolean(NgnConfigurationEntry.NATT_STUN_DISCO, false);


                boolean user_use_tunnel = SharedPrefHelper.getboolvalue_falsedef("use_tunnel", mContext);


                // STUN is only used when no tunnel is in use
                if (stun == null || (user_use_tunnel && (tunnel != null))) {
                    // Example: with STUN and tunnel entries present, use_tunnel true turns STUN
                    // off and the tunnel on; use_tunnel false turns STUN on and the tunnel off.
                    configurationService.putBoolean(NgnConfigurationEntry.NATT_USE_STUN, false);
                } else {
                    configurationService.putString(NgnConfigurationEntry.NATT_STUN_SERVER, stun.ServerAddress);
                    configurationService.putString(NgnConfigurationEntry.NATT_STUN_PORT, String.valueOf(stun.ServerPort));
                    configurationService.putBoolean(NgnConfigurationEntry.NATT_USE_STUN, true);
                }

                if (tunnel != null && user_use_tunnel) {
                    configurationService.putBoolean(NgnConfigurationEntry.TUNNEL_ENABLE, true);
                    configurationService.putInt(NgnConfigurationEntry.TUNNEL_PORT, tunnel.ServerPort);
                    configurationService.putString(NgnConfigurationEntry.TUNNEL_IP_ADDRESS, tunnel.ServerAddress);
                    configurationService.putString(NgnConfigurationEntry.TUNNEL_PROTOCOL, tunnel.ServerTransportProtocol);

                    // With a tunnel, SIP transport is forced to UDP while the tunnel keeps its own
                    // protocol from the server entry.
                    configurationService.putString(NgnConfigurationEntry.NETWORK_TRANSPORT, "UDP");
                } else {
                    configurationService.putBoolean(NgnConfigurationEntry.TUNNEL_ENABLE, false);
                }


                configurationService.putBoolean(NgnConfigurationEntry.GENERAL_AEC, false);

                configurationService.putInt(NgnConfigurationEntry.NETWORK_REGISTRATION_TIMEOUT, 600);



                // Codecs are set before commit so that MEDIA_CODECS is saved with the rest.
                setmediacodecs(configurationService);

                Log.e("BABO", "FATAL trying to commite " );
                configurationService.commit();
            }

            Log.e("BABO", "FATAL Commiteted 2");
            // Sends the registration with whatever configuration was committed above; any failure
            // is logged by the catch below.
            sipService.register(context);


                Log.d("dev_inet", "FATAL packet register sent");


            Log.e("BABO", "SIP registration request sent...");
        } catch (Exception e) {
            Log.e("not", "ntf_error register error"+e.getMessage());
            Log.e("FATAL", "FATAL " + toString());
            Log.e("BABO", "FATAL "+e.toString());
            Log.e("BABO", "FATAL "+e.getMessage());
        }
    }


    /**
     * Returns makeCall's result, or false when the URI is invalid or the service is not
     * registered; the unregistered case shows a dialog and forces a registration instead.
     */
    public boolean makeOutgoingCall(Context context,long contactid, String number)
    {
        boolean ret = false;


        INgnSipService sipService = mEngine.getSipService();


        // Only spaces are removed: "+1 555 0100" becomes "+15550100".
        number = number.replace(" ","");
        // The proxy host stored by registerAccount serves as the domain, with a fixed fallback
        // when none is stored.
        String domain =
           mEngine.getConfigurationService().getString(NgnConfigurationEntry.NETWORK_PCSCF_HOST,
                   "sip.provider.example");
        String sipUri = String.format("sip:%s@%s", number, domain);
        sipUri = NgnUriUtils.makeValidSipUri(sipUri);
        // A number that cannot form a valid URI returns false with no dialog and no registration
        // attempt.
        if (sipUri != null) {
            if (sipService.isRegistered()) {
                WebServiceHelper.getcost_async(context,number);

                Log.e("dev", "call: sip isregistered");
                NgnAVSession session = NgnAVSession.createOutgoingSession(sipService.getSipStack(),
                        NgnMediaType.Audio);

                // CallActivity is started with the session id before makeCall runs on that
                // session.
                Intent i = new Intent(context, CallActivity.class);

                i.putExtra(SIP_SESSION_ID, session.getId());
                i.putExtra(SIP_CALL_TYPE, 0);
                i.putExtra(SIP_CONTACT_ID, contactid);
                i.putExtra(SIP_PHONE_NUMBER, number);
                context.startActivity(i);

                ret = session.makeCall(sipUri);
            } else {
                UIHelper.showdilog(context);
                forceRegistration();
                Log.e("dev", "call: sip is not registered");
            }
        }

        return ret;
   }


    public void register() {
    }



    /**
     * Reads enabled codecs in priority order, gives matched ones ascending priorities 0, 1, 2…,
     * ORs their ids into one mask, and hands the mask to the stack and the configuration; it
     * returns 0 in every case.
     */
    public int setmediacodecs(INgnConfigurationService configurationService){
        int ret=-1;



        DialNeoDBHelper mDialerDBHelper=new DialNeoDBHelper(mContext);
        SQLiteDatabase db=mDialerDBHelper.getReadableDatabase();


        // Rows with codec_switch = '1', lowest codec_priority first.
        Cursor get_media_codec=db.query("media_codecs",new String[]{"codec_name"},
                "codec_switch=?",new String[]{"1"},null,null,

                "codec_priority ASC");


        int index=0;
        while(get_media_codec.moveToNext())
        {
            String codec_name=get_media_codec.getString(0);

            // Codec names that match no codec id return null here and are skipped below.
            tdav_codec_id_t codec=siputils.getswigvalue(codec_name);

            if(codec!=null) // skip codec names without a matching codec id
            {
                // The first match replaces the -1 start value; ORing into -1 would set every bit,
                // so later matches alone are ORed in.
                if(ret!=-1) {
                    ret|=codec.swigValue();
                }
                else{
                    ret=codec.swigValue();
                }

                // The index advances only on matched codecs: rows "A", unknown, "B" give A
                // priority 0 and B priority 1.
                SipStack.setCodecPriority(codec, index++);
            }
        }

        get_media_codec.close();
        db.close();


        // When no codec matched, ret is still -1 and that value is passed here and stored below.
        SipStack.setCodecs_2(ret);

        configurationService.putInt(NgnConfigurationEntry.MEDIA_CODECS,ret);

        return 0;
    }


    public INgnSipService getsipservice(){
        return mEngine.getSipService();
    }

    public DialNeoSipEngine getEngine(){
        return mEngine;
    }

    public void stopstack(){
        mEngine.getSipService().stopStack();
    }

    public void stopall(boolean withoutservice){

        Log.e("not", "ntf_error stop engine");
        mEngine.getSipService().stopStack();
        forceEngineStop();
        if(withoutservice)
        {
            mEngine.stop_withut_service();
        }
        else{
            mEngine.stop();
        }

        mSingleTon = null;
    }
}
