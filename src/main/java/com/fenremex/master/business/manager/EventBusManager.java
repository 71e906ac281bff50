package com.fenremex.master.business.manager;

import de.greenrobot.event.EventBus;

/**
 * The app's event buses: the global one for app events and the common one for network state.
 */
public class EventBusManager {
    private static final EventBusManager instance = new EventBusManager();

    private final EventBus globaEventBus = new EventBus();
    private final EventBus commonEventBus = new EventBus();

    private EventBusManager() {
    }

    public static EventBusManager getInstance() {
        return instance;
    }

    public EventBus getGlobaEventBus() {
        return globaEventBus;
    }

    public EventBus getCommonEventBus() {
        return commonEventBus;
    }
}
