/*
 * Stand-in of the Fabric Loader, written for the tests of this project.
 * It is not the real Fabric Loader: only what the mod needs, written anew.
 */
package standin.fabric;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/**
 * Mixin's logger: warnings and errors go to stderr; info, debug and trace are dropped unless the
 * system property standin.mixin.verbose is true (then they go to stderr too). Nothing goes to
 * stdout, where it could break a test runner's channel.
 */
final class ConsoleLogger extends LoggerAdapterAbstract {
    private static final boolean VERBOSE = Boolean.getBoolean("standin.mixin.verbose");

    ConsoleLogger(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "Stand-in console";
    }

    private static boolean shown(Level level) {
        return VERBOSE || level.compareTo(Level.WARN) <= 0;
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        if (shown(level)) {
            FormattedMessage formatted = new FormattedMessage(message, params);
            log(level, formatted.getMessage(), formatted.hasThrowable() ? formatted.getThrowable() : null);
        }
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (shown(level)) {
            synchronized (System.err) {
                System.err.println("[Mixin/" + level + "] (" + getId() + ") " + message);
                if (t != null) {
                    t.printStackTrace(System.err);
                }
            }
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.WARN, "Throwing " + t, t);
        return t;
    }
}
