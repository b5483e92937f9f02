/*
 * Stand-in for the exchange's servers (not a copy of them): the server side of one websocket of
 * the stand-in. Keeps the live connections, their logged-in user, and ticks each once a second so
 * it can push what its subscriptions ask for.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public abstract class Conn extends WebSocketListener {
    static final Set<Conn> ALL = new CopyOnWriteArraySet<>();

    protected volatile WebSocket ws;
    /** UID of the user logged in on this connection, or null. */
    public volatile String userId;

    /** Handles one text frame from the program. */
    protected abstract void onText(String text) throws Exception;

    /** Called about once a second while open. */
    protected void tick(long now) throws Exception {
    }

    protected void opened() {
    }

    public boolean send(String text) {
        WebSocket w = ws;
        return w != null && w.send(text);
    }

    public boolean sendJson(Object o) {
        return send(Api.GSON.toJson(o));
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        ws = webSocket;
        ALL.add(this);
        opened();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            onText(text);
        } catch (Exception e) {
            Api.log(getClass().getSimpleName() + " could not handle " + text + ": " + e);
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
        ALL.remove(this);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        ALL.remove(this);
        ws = null;
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        ALL.remove(this);
        ws = null;
    }

    /** The live connections of one kind, e.g. of(SpotSocket.class). */
    public static <T extends Conn> List<T> of(Class<T> kind) {
        List<T> l = new ArrayList<>();
        for (Conn c : ALL) if (kind.isInstance(c)) l.add(kind.cast(c));
        return l;
    }

    static void tickAll() {
        long now = System.currentTimeMillis();
        for (Conn c : ALL) {
            try {
                c.tick(now);
            } catch (Exception e) {
                Api.log(c.getClass().getSimpleName() + " tick failed: " + e);
            }
        }
    }

    static void closeAll() {
        for (Conn c : ALL) {
            WebSocket w = c.ws;
            try {
                if (w != null) w.close(1001, "stand-in stopped");
            } catch (RuntimeException ignored) {
                // the server shutdown below closes the sockets anyway
            }
        }
        ALL.clear();
    }
}
