/*
 * Hands out increasing long ids from one shared atomic counter; resetIdCounter must run before the
 * first nextId, because the counter is null until then.
 */
package dralalio.launcher.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class IdGenerator {

    private static AtomicLong idCounter;

    // resets the counter to its start value
    public static void resetIdCounter() {
        idCounter = new AtomicLong(131080L);
    }

    public static long nextId() {
        // getAndIncrement returns the current value and advances it atomically, so concurrent
        // callers never receive the same id.
        return idCounter.getAndIncrement();
    }

    public static List<Long> nextIds(int howMany) {
        List<Long> ids = new ArrayList<>(howMany);

        for (int i = 0; i < howMany; i++) {
            ids.add(nextId());
        }

        return ids;
    }
}
