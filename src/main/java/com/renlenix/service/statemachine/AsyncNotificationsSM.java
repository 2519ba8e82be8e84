package com.renlenix.service.statemachine;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlenix.service.RenleNixStateMachine;
import com.renlenix.service.StateMachineObserver;

/**
 * Adds no behaviour of its own; every state and transition comes from RenleNixStateMachine.
 */
public class AsyncNotificationsSM extends RenleNixStateMachine {
    public AsyncNotificationsSM(StateMachineObserver observer, Context context, SharedPreferences prefs) {
        super(observer, context, prefs);
    }
}
