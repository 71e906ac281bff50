/*
 * Holds one process-wide instance with four separate EventBus channels: login, general request
 * results, city and reservations. Events posted on one channel reach only subscribers of that
 * channel. getInstance creates the instance lazily, but the buses exist only after init is called,
 * and until then each getter returns null.
 */
package com.fenremex.master.locaEvent;

import android.content.Context;

import de.greenrobot.event.EventBus;

/**
 * 本地事件管理
 */
public class LocalEventBusManager {
    private Context mContext;
    private static LocalEventBusManager manager;
    /**
     * 登录的总线
     */
    private EventBus loginEventBus;
    /**
     * 常规请求的结果的本地总线
     */
    private EventBus baseResultEventBus;

    private EventBus reservationsBus;

    public EventBus getReservationsBus() {
        return reservationsBus;
    }

    public EventBus getLoginEventBus() {
        return loginEventBus;
    }

    public EventBus getBaseResultEventBus() {
        return baseResultEventBus;
    }

    public static LocalEventBusManager getInstance() {
        if (manager == null)
            manager = new LocalEventBusManager();
        return manager;
    }

    private EventBus mCityEventBus;

    public EventBus getmCityEventBus() {
        return mCityEventBus;
    }

    public void init(Context mContext) {
        this.mContext = mContext;
        // Calling init again replaces every bus, so subscribers registered on the old ones stop
        // receiving events.
        loginEventBus = new EventBus();
        baseResultEventBus = new EventBus();
        mCityEventBus = new EventBus();
        reservationsBus = new EventBus();
    }
}
