package cgm.sdk;

public final class BoolTask implements BlockingTask {
    public BoolTask() {
    }

    /**
     * Waits through CgmDeviceSession.delayOneSecond, then always yields true.
     */
    @Override
    public Object execute() throws InterruptedException {
        CgmDeviceSession.delayOneSecond();
        return true;
    }

    /**
     * The argument is ignored, so this behaves like the no-argument form.
     */
    public BoolTask(int variant) {
    }
}
