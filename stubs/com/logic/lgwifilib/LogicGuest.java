// Stand-in for the LogicWiFi SDK's hand-gesture recogniser. No served package recognises
// gestures, so it recognises nothing itself: startGuest() arms it for one result, and a run
// delivers that result through recognised(), as the recogniser would.
package com.logic.lgwifilib;

public class LogicGuest {
    public static final String GUEST_OK = "ok";
    public static final String GUEST_YES = "yes";

    public interface LogicGuestInterface {
        void CallbackGuest(String state);
    }

    private final LogicGuestInterface callback;
    private boolean armed;

    public LogicGuest(LogicGuestInterface callback) {
        this.callback = callback;
    }

    public void startGuest() {
        armed = true;
    }

    /** A gesture seen: reported once per startGuest(). */
    public void recognised(String state) {
        if (armed) {
            armed = false;
            callback.CallbackGuest(state);
        }
    }
}
