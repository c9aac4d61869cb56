/*
 * Turns the phone-state and outgoing-call broadcasts into a small state machine kept in static
 * fields, since each broadcast may reach a fresh receiver instance. A ringing or outgoing event
 * starts a call and records its direction and number, off-hook marks it answered, and idle ends
 * it. When an answered call ends, the newest call-log row is checked against the recorded call. If
 * it matches, lasted long enough, is not a listed number and the session's banner counter comes
 * round, a banner screen is opened through a view intent.
 */
package co.brirelia.tigo.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;

import co.brirelia.tigo.session.Session;

public class CallReceiver extends BroadcastReceiver {
    private static final String TAG = CallReceiver.class.getName();

    /**
     * Compared with the call log's duration in seconds using a strict greater-than, so a 13-second
     * call does not qualify and a 14-second one does.
     */
    private static final int MIN_CALL_DURATION = 13;

    /**
     * Numbers that never trigger a banner, matched by exact string equality against the call-log
     * number.
     */
    private static final String BLACKLIST_PHONENUMBERS[] = { "*1010", "*722" };

    /**
     * True from the first ringing or outgoing event until the following idle event; while set,
     * further ringing or outgoing events do not overwrite the recorded call.
     */
    private static Boolean mCallBlock;
    private static Boolean mIncomingCall;
    private static String mPhone;
    private static Boolean mCallAnswered;

    private Context mContext;

    public CallReceiver() {
        // Call state is shared between receiver instances; only reset values that were never set
        if (mCallBlock == null) {
            mCallBlock = false;
        }
        if (mIncomingCall == null) {
            mIncomingCall = false;
        }
        if (mPhone == null) {
            mPhone = "";
        }
        if (mCallAnswered == null) {
            mCallAnswered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            String state = extras.getString(TelephonyManager.EXTRA_STATE);
            String phoneInNumber = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            String phoneOutNumber = extras.getString(Intent.EXTRA_PHONE_NUMBER);

            // Ringing only starts a new call when none is in progress, so a second call ringing
            // during an active one keeps the first call's number and direction. A ringing copy
            // without the number (newer platforms send one beside the numbered one) starts none.
            if ((state != null) && (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))) {
                if (!mCallBlock && phoneInNumber != null) {
                    Log.v(TAG, "State incoming - " + state + " (" + phoneInNumber + ")");
                    mCallBlock = true;
                    mIncomingCall = true;
                    mPhone = phoneInNumber;
                    mCallAnswered = false;
                }
            } else if (state == null) {
                if (!mCallBlock) {
                    Log.v(TAG, "State outgoing - " + " (" + phoneOutNumber + ")");
                    mCallBlock = true;
                    mIncomingCall = false;
                    mPhone = phoneOutNumber;
                    mCallAnswered = false;
                }
            } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                // Off-hook follows both answering an incoming call and dialling out, so outgoing
                // calls are also marked answered once the line opens.
                if (!mCallAnswered) {
                    Log.v(TAG, "State answered - " + state);
                    mCallAnswered = true;

                }
            } else if ((state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) && (mCallBlock)) {
                Log.v(TAG, "State ended - " + state);

                mCallBlock = false;
                if(mCallAnswered) {
                    checkCallDuration();
                }
            }
        }
    }

    /**
     * Reads the newest call-log row and decides whether the call just ended earns a banner;
     * nothing is read unless the user is logged in.
     */
    private void checkCallDuration() {
        String phoneNumber = "";
        int phoneCallType = CallLog.Calls.MISSED_TYPE;
        int phoneCallDuration = 0;

        if(Session.getInstance(mContext).isLogged()) {

            try {
                // Waits a second before the query so the call that just ended is more likely to
                // already be the newest call-log row.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }

            Cursor callCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC LIMIT 1");
            int phoneNumberIndex = callCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int phoneTypeIndex = callCursor.getColumnIndex(CallLog.Calls.TYPE);
            int phoneDurationIndex = callCursor.getColumnIndex(CallLog.Calls.DURATION);

            // With no row the duration stays 0, so the duration test below cannot pass.
            if (callCursor.moveToNext()) {
                phoneNumber = callCursor.getString(phoneNumberIndex);
                String phoneTypeStr = callCursor.getString(phoneTypeIndex);
                phoneCallType = Integer.parseInt(phoneTypeStr);

                String phoneDurationStr = callCursor.getString(phoneDurationIndex);
                phoneCallDuration = Integer.parseInt(phoneDurationStr);
            }
            callCursor.close();

            // The logged number must equal the recorded one and the log type must match the
            // direction. For example, a call recorded as incoming but logged as outgoing fails the
            // first direction clause.
            if(mPhone.equals(phoneNumber) && (((!mIncomingCall) || (phoneCallType == CallLog.Calls.INCOMING_TYPE)) && ((mIncomingCall) || (phoneCallType == CallLog.Calls.OUTGOING_TYPE)))) {
                Log.v(TAG, "Call duration - " + phoneCallDuration);
                // The short-circuit order means the banner counter in the session only advances
                // for calls that already passed the duration and list checks.
                if((phoneCallDuration > MIN_CALL_DURATION) && (!isInBlackList(phoneNumber) && (isTimeToDisplayBanner()))){
                    startBannerActivity();
                }
            }
        }
    }

    private boolean isInBlackList(String phoneNumber) {
        boolean res = false;
        for (String phoneNumberStr : BLACKLIST_PHONENUMBERS) {
            if (phoneNumberStr.equals(phoneNumber)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Advances the persisted banner counter and wraps it to 0 on reaching the frequency, returning
     * true only on the wrap. With frequency 3 and count 0, successive calls store 1, 2, then 0, so
     * every third qualifying call shows a banner. A frequency of 1 or less wraps every time.
     */
    private boolean isTimeToDisplayBanner() {
        Session session = Session.getInstance(mContext);
        int bannerFrequency = session.getBannerFrequency();
        int bannerCount = session.getBannerCount();

        bannerCount += 1;
        if (bannerCount >= bannerFrequency) {
            bannerCount = 0;
        }
        session.setBannerCount(bannerCount);

        return (bannerCount == 0);
    }

    private void startBannerActivity() {
        String url = "publiflash://banner";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Needed because the activity is started from a receiver context that has no activity task
        // of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
