package com.galleno.lib.event;

public interface LoginSubscriber
{
    void onLoginChanged(LoginEvent event);

    /**
     * Event posted on the bus; its flag is fixed at construction.
     */
    class LoginEvent
    {
        private boolean loggedIn;

        public LoginEvent(boolean loggedIn)
        {
            this.loggedIn = loggedIn;
        }

        public boolean isLoggedIn()
        {
            return loggedIn;
        }
    }
}
