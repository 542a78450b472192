package ValtaZa;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock of the process known by its name: the threads that use the same name share it. A thread that holds it
 * may suspend its holds and resume them later
 */
public class NamedLock {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
    private final ReentrantLock lock;
    private int suspended;

    public NamedLock(int scope, String name) {
        this.lock = LOCKS.computeIfAbsent(name, n -> new ReentrantLock());
    }

    /**
     * the folder of the file that would share the lock between processes; this lock is the process's own
     */
    public String getLocation() {
        return null;
    }

    /**
     * the lock when this thread holds it, else null
     */
    public ReentrantLock getActive() {
        return lock.isHeldByCurrentThread() ? lock : null;
    }

    public void suspend() {
        while (lock.isHeldByCurrentThread()) {
            lock.unlock();
            suspended++;
        }
    }

    public void resume() {
        for (; suspended > 0; suspended--) {
            lock.lock();
        }
    }
}
