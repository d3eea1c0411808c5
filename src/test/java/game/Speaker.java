package game;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Test helper: a sound device for the JVM, which javax.sound finds through META-INF/services on
 * the test class path. Its clips are silent and count how often they are started.
 */
public final class Speaker extends MixerProvider implements InvocationHandler {

    /** How many clips have been started. */
    static int starts;

    private static final Mixer.Info INFO = new Mixer.Info("Speaker", "tests", "silent clips", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) proxy(Mixer.class);
    }

    private Object proxy(Class type) {
        return Proxy.newProxyInstance(Speaker.class.getClassLoader(), new Class[] {type}, this);
    }

    /**
     * Answers the calls on the mixer and its clips: every line is supported, and any number of
     * them; the rest does nothing.
     */
    public Object invoke(Object target, Method method, Object[] args) {
        String name = method.getName();
        Class type = method.getReturnType();
        if (name.equals("start")) {
            starts++;
        } else if (name.equals("getLine")) {
            return proxy(Clip.class);
        } else if (name.equals("getMixerInfo")) {
            return INFO;
        } else if (name.equals("toString")) {
            return "Speaker";
        } else if (name.equals("isLineSupported") || name.equals("equals")) {
            return Boolean.valueOf(name.equals("isLineSupported") || target == args[0]);
        } else if (type == int.class) {
            return new Integer(name.equals("getMaxLines") ? AudioSystem.NOT_SPECIFIED : 0);
        } else if (type == long.class) {
            return new Long(0);
        } else if (type == float.class) {
            return new Float(0);
        } else if (type == boolean.class) {
            return Boolean.FALSE;
        }
        return null;
    }
}
