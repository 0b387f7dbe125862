/*
 * Receives broadcasts from the doubango NGN stack and routes them by intent action to a
 * registration handler or a call-invite handler. Registration results show a short toast and, on
 * success or after unregistration, switch the app notification on or off through
 * NotificationHelper. Invite events open CallActivity for incoming audio/video calls and start or
 * stop the ring and ringback tones. Both handlers read the event object from the same parcelable
 * extra, and tone control goes through the engine singleton captured when the receiver is
 * constructed.
 */
package com.nordanex.dialneo.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.nordanex.dialneo.CallActivity;
import com.nordanex.dialneo.utils.NotificationHelper;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventTypes;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.sip.NgnAVSession;

public class SipMessageReceiver extends BroadcastReceiver {

    /**
     * Engine singleton, fetched once in the constructor and cast to DialNeoSipEngine; used only to
     * reach its sound service for tone control.
     */
    private DialNeoSipEngine mEngine;

    public SipMessageReceiver() {
        this.mEngine = (DialNeoSipEngine) DialNeoSipEngine.getInstance();
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();


        // Intents with any other action, or with no action, are ignored.
        if (NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT.equals(action)) {
            processRegistrationEvents(context, intent);
        } else if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)) {
            processInviteEvents(context, intent);
        }


    }


    void processRegistrationEvents(Context ctx, Intent intent) {
        // The event arrives as a parcelable under EXTRA_EMBEDDED; if it is missing the event is
        // logged and dropped.
        NgnRegistrationEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
        if (args == null) {
            Log.e("BABO", "Invalid event args");
            return;
        }

        NotificationHelper notification_helper;
        Toast toast;
        Context context;

        // Event types without a case here produce no toast and no notification change.
        switch (args.getEventType()) {
            case UNREGISTRATION_OK:
                context = ctx;
                CharSequence text = "Unregistered";
                int duration = Toast.LENGTH_SHORT;
                toast = Toast.makeText(context, text, duration);
                toast.show();
                // Unregistration passes false to init_appnotification and a successful
                // registration passes true; the failure cases below only show a toast and leave
                // the notification as it was.
                notification_helper = NotificationHelper.getinstace(ctx);
                notification_helper.init_appnotification(false);


                break;

            case UNREGISTRATION_NOK:

                context = ctx;
                text = "Unregister failed";
                duration = Toast.LENGTH_SHORT;
                toast = Toast.makeText(context, text, duration);
                toast.show();

                break;

            case REGISTRATION_OK:


                context = ctx;
                text = "Registered";
                duration = Toast.LENGTH_SHORT;
                toast = Toast.makeText(context, text, duration);
                toast.show();


                notification_helper = NotificationHelper.getinstace(ctx);
                notification_helper.init_appnotification(true);
                Log.e("BOB", "Registration ok");


                break;
            case REGISTRATION_NOK:

                context = ctx;
                text = "Registration failed";
                duration = Toast.LENGTH_SHORT;
                toast = Toast.makeText(context, text, duration);
                toast.show();

                break;
            case REGISTRATION_INPROGRESS:

                // In-progress registration is only logged; no toast is shown.
                Log.e("BOB", "Registration in progress");

                break;

        }

    }

    void processInviteEvents(Context ctx, Intent intent) {
        NgnInviteEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);

        if (args == null) {
            Log.e("BABO", "Invalid event args");
            return;
        }


        // The media type is read once, and every tone action below runs only for audio/video
        // sessions.
        NgnMediaType mediaType = args.getMediaType();


        switch (args.getEventType()) {
            case INCOMING:

                Log.e("Sam", "incomming");

                if (NgnMediaType.isAudioVideoType(mediaType)) {

                    Log.e("Sam", "is audio media type");
                    // The session is looked up by the event's id; if none exists, the handler
                    // returns without opening a screen or starting the ringtone.
                    NgnAVSession avSession = NgnAVSession.getSession(args.getSessionId());
                    Log.e("Sam", "session got");
                    if (avSession == null) {

                        return;
                    } else {


                        // Call type 1 is set on the session and also sent as SIP_CALL_TYPE;
                        // SIP_CONTACT_ID is -1L, and the remote party URI is passed as the phone
                        // number.
                        avSession.setCallType(1);
                        Intent screenIntent = new Intent(ctx, CallActivity.class);
                        screenIntent.putExtra("SIP_SESSION_ID", args.getSessionId());
                        screenIntent.putExtra("SIP_CALL_TYPE", 1);
                        screenIntent.putExtra("SIP_CONTACT_ID", -1L);
                        screenIntent.putExtra("SIP_PHONE_NUMBER", avSession.getRemotePartyUri().toString());

                        // FLAG_ACTIVITY_NEW_TASK is set because the activity is started from a
                        // receiver's Context rather than from an Activity.
                        screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(screenIntent);

                        // The ringtone started here is stopped by EARLY_MEDIA, TERMINATED or
                        // TERMWAIT, not by CONNECTED.
                        mEngine.getSoundService().startRingTone();


                    }
                }
                break;

            case RINGING:
                Log.e("sam", "Ringing");

                if (NgnMediaType.isAudioVideoType(mediaType)) {
                    // Ringback is started when the remote side reports ringing, and is stopped by
                    // the same events that stop the ringtone.
                    mEngine.getSoundService().startRingBackTone();
                }
                break;
            case EARLY_MEDIA:
                if (NgnMediaType.isAudioVideoType(mediaType)) {
                    mEngine.getSoundService().stopRingBackTone();
                    mEngine.getSoundService().stopRingTone();
                }
                break;

            case CONNECTED:


                // Connection is only logged; no tone is stopped here.
                Log.e("sam", "Connected");
                break;

            case TERMINATED:
            // TERMINATED and TERMWAIT share one branch that stops both tones, whichever of them is
            // playing.
            case TERMWAIT:

                if (NgnMediaType.isAudioVideoType(mediaType)) {

                    mEngine.getSoundService().stopRingBackTone();
                    mEngine.getSoundService().stopRingTone();

                }
                break;
        }


    }


}
