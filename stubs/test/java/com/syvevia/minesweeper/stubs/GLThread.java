/*
 * Stand-in for the GPU and its GL thread under Robolectric, where no surface is ever made: a GL
 * proxy that answers every call with a plain default (objects get handle 1, shaders compile and
 * link), and a thread
 * that plays the GL thread's part with the real backend: a surface change (which creates and
 * resizes the game), then a frame every few milliseconds (queued input, runnables, render()).
 */
package com.syvevia.minesweeper.stubs;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLThread extends Thread {
    private static GLThread current = null; // one GL thread at a time, as on a device
    private final AndroidGraphics graphics;
    private final int width, height;
    private final Object gl;
    private long frames = 0;
    private Throwable error = null;
    private volatile boolean running = true;

    /** Starts the GL thread of the app's graphics on a surface of width x height. */
    public GLThread(AndroidApplication app, int width, int height) throws InterruptedException {
        super("GLThread stand-in");
        if (current != null) current.end();
        current = this;
        this.graphics = (AndroidGraphics) app.getGraphics();
        this.width = width;
        this.height = height;
        this.gl = Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class, GL10.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                        ((IntBuffer) args[2]).put(0, 1);
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return name.startsWith("glCreate") || name.startsWith("glGen") ? 1 : 0;
                    if (type == float.class) return 0f;
                    if (type == String.class) return "";
                    return null;
                });
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        try {
            graphics.setGL20((GL20) gl);
            graphics.onSurfaceChanged((GL10) gl, width, height);
            // Frames keep coming through the activity's pause and stop until end(), whereas a
            // paused GLSurfaceView stops drawing.
            while (running) {
                graphics.onDrawFrame((GL10) gl);
                synchronized (this) {
                    frames++;
                    notifyAll();
                }
                Thread.sleep(2);
            }
        } catch (Throwable t) {
            synchronized (this) {
                error = t;
                notifyAll();
            }
        }
    }

    /** Waits until n more frames have run; fails with the GL thread's error, if it had one. */
    public synchronized void frames(int n) throws InterruptedException {
        long until = frames + n;
        long deadline = System.currentTimeMillis() + 20000;
        while (frames < until && error == null && System.currentTimeMillis() < deadline) {
            wait(100);
        }
        if (error != null) throw new IllegalStateException("GL thread failed", error);
        if (frames < until) throw new IllegalStateException("GL thread stalled");
    }

    /** Ends the thread after its current frame. */
    public void end() throws InterruptedException {
        running = false;
        join(5000);
    }
}
