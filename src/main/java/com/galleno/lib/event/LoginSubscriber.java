/*
 * Callback contract for login changes; the event's silent flag carries the value given to
 * BaseAppSuite.logoutWithEvent.
 */
package com.galleno.lib.event;

public interface LoginSubscriber
{
    void onLoginChanged(LoginEvent event);

    class LoginEvent
    {
        private boolean silent;

        public LoginEvent(boolean silent)
        {
            this.silent = silent;
        }

        public boolean isSilent()
        {
            return silent;
        }
    }
}
