/*
 * Keeps a phone-call foreground notification on screen while CallService has a call. Each start
 * first promotes the service with a generic active notification under id 420, then, based on the
 * state name in the intent, replaces it with an incoming, dialing or ongoing notification that
 * shows the formatted number. A contact lookup then rebuilds the same notification with the
 * contact's name when a non-empty name is found. The service stops itself when there is no active
 * call, no intent or no state extra; CallService starts it on each state change and stops it from
 * scheduleServiceStop.
 */
package com.dalberex.iosdialer.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import android.os.Build;

import com.dalberex.iosdialer.contactlog.ContactNumberUtils;
import com.dralevo.contactlog.contacts.PhoneLookupAccount;
import com.dralevo.util.PhoneLookupListener;

import com.dralevo.contactlog.contacts.NbbContactUtils;
import i5.ActiveCallInfo;

import app.callnotification.NotificationHelper;

public class NotificationForegroundService extends Service {

    /**
     * The value stored under this key must be a CallState constant name, because onStartCommand
     * parses it with valueOf.
     */
    public  static  String EXTRA_CALL_STATE = "CallState";
    public  static  String EXTRA_IN_LOCK_SCREEN = "is_in_lock_screen";


    // ServiceCompat.startForeground(service, id, notification, type) needs androidx.core 1.12; the
    // framework takes the type from API 29 on.
    private static void startForegroundCompat(Service service, int id, Notification notification, int type) {
        // Q is API level 29, the first level whose startForeground accepts a service type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(id, notification, type);
        } else {
            service.startForeground(id, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Promotes the service before any early return, since a service started with
        // startForegroundService must call startForeground soon or the system ends the app.
        startForegroundCompat(this,420,NotificationHelper.getInstance(this).buildActiveNotification(),ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        ActiveCallInfo activeCallInfo =  CallService.getActiveCall();
        // A null intent is what a restart after START_STICKY delivers, so such a restart, like the
        // absence of an active call, simply stops the service.
        if(activeCallInfo == null || intent == null){
            stopSelf();
            return START_NOT_STICKY;
        }

        String state_string = intent.getStringExtra(EXTRA_CALL_STATE);
        intent.getBooleanExtra(EXTRA_IN_LOCK_SCREEN,false);
        if(state_string ==null){
            stopSelf();
            return START_NOT_STICKY;
        } else {
            // valueOf throws IllegalArgumentException for a name that is not a CallState constant.
            ActiveCallInfo.CallState state = ActiveCallInfo.CallState.valueOf(state_string);

            if(state == ActiveCallInfo.CallState.INCOMING){
                // The formatted number is shown first as both name and number; the one-element
                // array lets the lookup callback replace the name later.
                String pNumber = ContactNumberUtils.formatPhoneNumber(this,activeCallInfo.getNumber());
                String[] calleName = {pNumber};
                // A null notification leaves the earlier one showing.
                Notification notification = NotificationHelper.getInstance(this).buildIncomingCallNotification(activeCallInfo,calleName[0],pNumber);
                if(notification!=null) {
                    startForegroundCompat(this,420,notification,ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
                }

                // When the lookup returns a non-empty name, the notification is rebuilt and posted
                // under the same id 420, replacing the number-only version.
                NbbContactUtils.lookupContactNumbers(this, activeCallInfo.getNumber(), new PhoneLookupListener() {
                    @Override
                    public void onReturnPhoneLookupAccount(PhoneLookupAccount[] accounts) {
                        if (accounts.length > 0) {
                            PhoneLookupAccount phoneLookupAccount = accounts[0];
                            if (!phoneLookupAccount.getName().equals("")) {
                                calleName[0] = phoneLookupAccount.getName();
                                Notification notification = NotificationHelper.getInstance(NotificationForegroundService.this).buildIncomingCallNotification(activeCallInfo,calleName[0],pNumber);
                                if(notification!=null) {
                                    startForegroundCompat(NotificationForegroundService.this,420,notification,ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);

                                }
                            }
                        }
                    }
                });


            }else if(state == ActiveCallInfo.CallState.DIALING){
                // Same flow as INCOMING, but built with buildCallNotification for an outgoing
                // call.
                String pNumber = ContactNumberUtils.formatPhoneNumber(this,activeCallInfo.getNumber());
                String[] calleName = {pNumber};
                Notification notification = NotificationHelper.getInstance(this).buildCallNotification(activeCallInfo,calleName[0],pNumber);
                if(notification!=null) {
                    startForegroundCompat(this,420,notification,ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
                }

                NbbContactUtils.lookupContactNumbers(this, activeCallInfo.getNumber(), new PhoneLookupListener() {
                    @Override
                    public void onReturnPhoneLookupAccount(PhoneLookupAccount[] accounts) {
                        if (accounts.length > 0) {
                            PhoneLookupAccount phoneLookupAccount = accounts[0];
                            if (!phoneLookupAccount.getName().equals("")) {
                                calleName[0] = phoneLookupAccount.getName();

                                Notification notification = NotificationHelper.getInstance(NotificationForegroundService.this).buildCallNotification(activeCallInfo,calleName[0],pNumber);
                                if(notification!=null) {
                                    startForegroundCompat(NotificationForegroundService.this,420,notification,ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);

                                }
                            }
                        }
                    }
                });


            } else if(state == ActiveCallInfo.CallState.ACTIVE){
                // Same flow again, with buildOngoingCallNotification once the call is connected.
                String pNumber = ContactNumberUtils.formatPhoneNumber(this,activeCallInfo.getNumber());
                String[] calleName = {pNumber};
                Notification notification = NotificationHelper.getInstance(this).buildOngoingCallNotification(activeCallInfo,calleName[0],pNumber);
                if(notification!=null) {
                    startForegroundCompat(this,420,notification,ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
                }

                NbbContactUtils.lookupContactNumbers(this, activeCallInfo.getNumber(), new PhoneLookupListener() {
                    @Override
                    public void onReturnPhoneLookupAccount(PhoneLookupAccount[] accounts) {
                        if (accounts.length > 0) {
                            PhoneLookupAccount phoneLookupAccount = accounts[0];
                            if (!phoneLookupAccount.getName().equals("")) {
                                calleName[0] = phoneLookupAccount.getName();

                                Notification notification = NotificationHelper.getInstance(NotificationForegroundService.this).buildOngoingCallNotification(activeCallInfo,calleName[0],pNumber);
                                if(notification!=null) {
                                    startForegroundCompat(NotificationForegroundService.this,420,notification,ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);

                                }
                            }
                        }
                    }
                });


            }
        }
        // START_STICKY lets the system restart the service with a null intent, which the check
        // above stops at once.
        return START_STICKY;
    }
}
