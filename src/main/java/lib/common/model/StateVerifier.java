package lib.common.model;

/**
 * Brings a state about step by step. startVerify checks the state; while it does not hold, the
 * next preparation step runs and the state is checked again once the step has finished. The
 * verification succeeds as soon as check passes and fails when no step is left.
 * <p>
 * A synchronous verifier finishes each step when prepare returns. An asynchronous one (isAsync
 * returns true) must call finishPrepared when the work started by prepare has ended, whatever
 * its outcome; the verification then continues on the calling thread.
 */
public abstract class StateVerifier {

    private int step;

    /**
     * Starts the verification from the first step.
     */
    public void startVerify() {
        step = 0;
        proceed();
    }

    /**
     * Ends the current asynchronous step.
     */
    protected void finishPrepared() {
        proceed();
    }

    private void proceed() {
        while (true) {
            if (check()) {
                onVerifySuccess();
                return;
            }
            step++;
            if (!prepare(step)) {
                onVerifyFail();
                return;
            }
            if (isAsync()) {
                return;
            }
        }
    }

    /**
     * Whether prepare's steps end later, through finishPrepared. False by default.
     */
    protected boolean isAsync() {
        return false;
    }

    /**
     * Whether the state holds.
     */
    protected abstract boolean check();

    /**
     * Runs step i, counted from 1. Returns false when there is no such step.
     */
    protected abstract boolean prepare(int i);

    protected abstract void onVerifySuccess();

    protected abstract void onVerifyFail();
}
