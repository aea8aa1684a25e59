import javax.microedition.lcdui.Command;

/**
 * The main version's int-coded commands carried as lcdui Commands. The type is the lcdui command
 * type (1 SCREEN, 2 BACK, 3 CANCEL, 4 OK, 8 ITEM).
 */
final class IdCommand extends Command {
    final int id;

    private IdCommand(int id, String label, int type) {
        super(label, type, 0);
        this.id = id;
    }

    static IdCommand of(int id, int labelId, int type) {
        return new IdCommand(id, Lang.getString(labelId), type);
    }

    static IdCommand of(int id, String label, int type) {
        return new IdCommand(id, label, type);
    }

    /** An ITEM command with an empty label; id 0 gives null. */
    static IdCommand of(int id) {
        return id == 0 ? null : new IdCommand(id, "", Command.ITEM);
    }

    /** 0 for null or for a Command that is no IdCommand. */
    static int idOf(Command c) {
        return c instanceof IdCommand ? ((IdCommand) c).id : 0;
    }

    /** Item event code of the main version -> event name of InteractiveComponent. */
    static String event(int code) {
        switch (code) {
        case 1: return "pointerClick";
        case 2: return "soft1KeyPressed";
        case 3: return "soft2KeyPressed";
        case 4: return "fireKeyPressed";
        case 5: return "enterKeyPressed";
        case 9: return "pointerPressed";
        case 10: return "pointerDragged";
        case 11: return "pointerReleased";
        case 12: return "change";
        case 13: return "systemInput";
        case 15: return "show";
        case 16: return "hide";
        }
        return String.valueOf(code);
    }
}
