/**
 * Timer task that passes its stored id to the callback on each run; with a null callback a run
 * does nothing.
 */
final class TimedTask extends java.util.TimerTask {

    private IntCallback target;
    private int id;

    public TimedTask(IntCallback m, int i) {
        target = m;
        id = i;
    }

    public final void run() {
        if(target != null) {
            target.onValue(id);
        }
    }

}
