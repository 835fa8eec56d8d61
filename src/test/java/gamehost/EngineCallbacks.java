package gamehost;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the SDK sent back to the engine through the *UE classes' native callbacks, in order.
 */
public final class EngineCallbacks {

    /** One callback: its name, the engine's callback id and the values it carried. */
    public static final class Call {
        public final String name;
        public final int id;
        public final List<Object> values;

        Call(String name, int id, Object... values) {
            this.name = name;
            this.id = id;
            this.values = Arrays.asList(values);
        }

        @Override
        public String toString() {
            return name + "#" + id + " " + values;
        }
    }

    private static final List<Call> CALLS = new CopyOnWriteArrayList<>();
    private static volatile PrintStream printer;

    private EngineCallbacks() {
    }

    static void record(String name, int id, Object... values) {
        Call call = new Call(name, id, values);
        CALLS.add(call);
        PrintStream out = printer;
        if (out != null) {
            out.println("engine <- " + call);
        }
    }

    /** Prints every later callback as it arrives. */
    public static void printTo(PrintStream out) {
        printer = out;
    }

    /** The first callback with this name and engine callback id, or null. */
    public static Call find(String name, int id) {
        for (Call call : CALLS) {
            if (call.name.equals(name) && call.id == id) {
                return call;
            }
        }
        return null;
    }
}
