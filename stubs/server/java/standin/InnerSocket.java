/*
 * Stand-in for the exchange's servers (not a copy of them): the inner socket.io-style websocket
 * of the stand-in, wss://<inner ws host>/socket.io/?EIO=4&transport=websocket, as
 * ws/inner/InnerWebSocketManager speaks it (Engine.IO 4 text framing):
 *   on open the server sends the open packet 0{"sid":..}; the program's "40" is answered
 *   40{"sid":..}; then 42["login","<token>"] -> 42["login",{"code":"0"}];
 *   42["subscribe",["<channel>"]] -> 42["subscribe",{"code":"0","channel":["<channel>"]}];
 *   the server pings "2" every 25 s, the program answers "3".
 * Messages are 42["message",{"channel":"<channel>","data":{"0":b0,"1":b1,...}}], the data being
 * the bytes of one MessagePack string (a JSON text; {"payload":"<type>"} on the two
 * InternalMessage channels), sent by the areas through push().
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class InnerSocket extends Conn {
    public static final String PRIVATE_SINGLE = "PrivateSingle_InternalMessage_MessageNotify";
    public static final String PRIVATE_ALL = "PrivateAll_InternalMessage_MessageNotify";
    public static final String COPY_TRADING = "PrivateSingle_CopyTrading_CopyTradingAsset";

    private final String sid = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    private final Set<String> channels = ConcurrentHashMap.newKeySet();
    private volatile long lastPing = System.currentTimeMillis();

    public static void register(Router r) {
        r.socket("/socket.io/", req -> new InnerSocket());
    }

    /**
     * Sends a message on a channel: to the given user's connections, or to every logged-in
     * connection when userId is null (the PrivateAll channel). text is the JSON packed as the
     * MessagePack string, e.g. {"payload":"mail"}.
     */
    public static void push(String userId, String channel, String text) {
        String frame = "42" + Api.GSON.toJson(Api.list("message", Api.obj("channel", channel, "data", bytesOf(text))));
        for (InnerSocket s : of(InnerSocket.class)) {
            if (s.userId == null || !s.channels.contains(channel)) continue;
            if (userId == null || userId.equals(s.userId)) s.send(frame);
        }
    }

    /**
     * The MessagePack string as the program reads it: {"0":byte,"1":byte,...}. The str header is
     * written here (fixstr / str8 / str16 / str32, then the UTF-8 bytes) because msgpack-core's
     * packer looks up android.os.Build when its class loads, which fails outside a Robolectric
     * sandbox when android-all is on the class path; the program reads it with msgpack-core's
     * unpacker (StandInTest does the same).
     */
    static Map<String, Integer> bytesOf(String text) {
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        int n = utf8.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream(n + 5);
        if (n < 32) {
            out.write(0xa0 | n);
        } else if (n < 0x100) {
            out.write(0xd9);
            out.write(n);
        } else if (n < 0x10000) {
            out.write(0xda);
            out.write(n >>> 8);
            out.write(n);
        } else {
            out.write(0xdb);
            for (int shift = 24; shift >= 0; shift -= 8) out.write(n >>> shift);
        }
        out.write(utf8, 0, n);
        byte[] b = out.toByteArray();
        Map<String, Integer> m = new LinkedHashMap<>();
        for (int i = 0; i < b.length; i++) m.put(String.valueOf(i), b[i] & 0xff);
        return m;
    }

    @Override
    protected void opened() {
        send("0" + Api.GSON.toJson(Api.obj("sid", sid, "upgrades", Api.list(), "pingInterval", 25000, "pingTimeout", 20000, "maxPayload", 1000000)));
    }

    @Override
    protected void onText(String text) {
        if (text.equals("2")) {
            send("3");
        } else if (text.equals("3")) {
            lastPing = System.currentTimeMillis();
        } else if (text.startsWith("40")) {
            send("40" + Api.GSON.toJson(Api.obj("sid", sid)));
        } else if (text.startsWith("41")) {
            userId = null;
            channels.clear();
        } else if (text.startsWith("42")) {
            JsonArray a = JsonParser.parseString(text.substring(2)).getAsJsonArray();
            String event = a.get(0).getAsString();
            switch (event) {
                case "login": {
                    Accounts.Session s = Accounts.session(a.size() > 1 && a.get(1).isJsonPrimitive() ? a.get(1).getAsString() : null);
                    if (s == null || s.pending) {
                        event("login", Api.obj("code", "401", "msg", "invalid token"));
                    } else {
                        userId = s.userId;
                        event("login", Api.obj("code", "0", "msg", "success"));
                    }
                    break;
                }
                case "subscribe":
                case "unsubscribe": {
                    JsonArray names = a.size() > 1 && a.get(1).isJsonArray() ? a.get(1).getAsJsonArray() : new JsonArray();
                    java.util.List<Object> l = Api.list();
                    for (int i = 0; i < names.size(); i++) {
                        String n = names.get(i).getAsString();
                        if (event.equals("subscribe")) channels.add(n);
                        else channels.remove(n);
                        l.add(n);
                    }
                    boolean ok = userId != null || event.equals("unsubscribe");
                    event(event, Api.obj("code", ok ? "0" : "401", "channel", l));
                    if (!ok) channels.clear();
                    break;
                }
                default:
                    event("error", Api.obj("code", "404", "msg", "unknown event " + event));
            }
        }
    }

    private void event(String name, Object data) {
        send("42" + Api.GSON.toJson(Api.list(name, data)));
    }

    @Override
    protected void tick(long now) {
        // This stub never acts on a missing pong. lastPing only delays the next ping, and the
        // connection stays open. An Engine.IO 4 server instead closes a connection whose pong does
        // not arrive within pingTimeout, the 20000 ms announced in the open packet.
        if (now - lastPing >= 25000) {
            lastPing = now;
            send("2");
        }
    }
}
