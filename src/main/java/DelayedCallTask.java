/*
 * Timer task that, on each run, calls onSelectionChanged on its target with its stored name; with
 * a null target each run does nothing.
 */
import java.util.TimerTask;

final class DelayedCallTask extends TimerTask {
    private String name;
    private SelectionListener target;

    public DelayedCallTask(SelectionListener target, String name) {
        this.target = target;
        this.name = name;
    }

    public final void run() {
        if (this.target != null) {
            this.target.onSelectionChanged(this.name);
        }
    }
}
