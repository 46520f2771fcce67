package net.fennora.sytaren;

/**
 * A task that carries a name, so the thread pool can say which task ran too long.
 */
public abstract class RunnableWithName implements Runnable {

    private final String name;

    public RunnableWithName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
