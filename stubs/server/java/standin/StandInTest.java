/*
 * Stand-in for the exchange's servers (not a copy of them): the stand-in's own check. A plain
 * OkHttp client, built as the program builds its clients (default trust, system DNS), reaches the
 * hosts the program calls through the JVM settings alone (hosts file and trust store), gets the
 * start's REST answers, and the three websockets connect, log in and receive their first pushes.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.msgpack.core.MessagePack;

public class StandInTest {
    private static OkHttpClient client;

    @BeforeClass
    public static void up() throws Exception {
        StandIn.start();
        client = new OkHttpClient.Builder().build();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    private static JsonObject call(Request.Builder b) throws Exception {
        try (Response r = client.newCall(b.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    private static String login() throws Exception {
        String pwd = Base64.getEncoder().encodeToString("Secret123".getBytes());
        Accounts.User u = Accounts.find("self@test.example");
        if (u == null) u = Accounts.register("self@test.example", "", pwd);
        JsonObject first = call(new Request.Builder().url("https://www.tradehub.example/api/v1/login")
                .post(new FormBody.Builder().add("username", "self@test.example").add("password", pwd).build()));
        assertEquals(0, first.get("code").getAsInt());
        assertTrue(first.getAsJsonObject("result").get("token").getAsString().length() > 10);
        return Accounts.grant(u).token;
    }

    @Test
    public void startAnswers() throws Exception {
        JsonObject home = call(new Request.Builder().url("https://api-spot.tradehub.example/v1/home").post(new FormBody.Builder().build()));
        assertEquals(0, home.get("code").getAsInt());
        JsonArray symbols = home.getAsJsonObject("result").getAsJsonArray("symbol");
        assertEquals(StandIn.market().pairs.size(), symbols.size());
        assertTrue(Double.parseDouble(symbols.get(0).getAsJsonObject().get("last").getAsString()) > 0);

        JsonObject contracts = call(new Request.Builder().url("https://api-future.tradehub.example/future/api/v1/detailV2"));
        assertTrue(contracts.get("success").getAsBoolean());
        assertEquals(StandIn.market().contracts.size(), contracts.getAsJsonArray("data").size());

        JsonObject icons = call(new Request.Builder().url("https://asset-bucket.example/static/icon.json"));
        assertTrue(icons.getAsJsonObject("result").getAsJsonArray("icons").size() > 0);

        JsonObject guest = call(new Request.Builder().url("https://api-spot.tradehub.example/api/v1/user/favorite/list"));
        assertEquals(Api.TOKEN_INVALID, guest.get("code").getAsInt());
        JsonObject stale = call(new Request.Builder().url("https://api-spot.tradehub.example/api/v1/user/favorite/list").header("Authorization", "Bearer stale"));
        assertEquals(Api.LOGIN_EXPIRED, stale.get("code").getAsInt());

        String token = login();
        JsonObject user = call(new Request.Builder().url("https://www.tradehub.example/api/v1/user").header("Authorization", "Bearer " + token));
        assertEquals("self@test.example", user.getAsJsonObject("result").get("email_origin").getAsString());
    }

    @Test
    public void websocketsConnectAndPush() throws Exception {
        String token = login();
        Map<String, String> got = new ConcurrentHashMap<>();
        CountDownLatch spot = new CountDownLatch(2), futures = new CountDownLatch(2), inner = new CountDownLatch(2);

        client.newWebSocket(new Request.Builder().url("wss://ws-spot.tradehub.example/ws").build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response r) {
                ws.send("{\"method\":\"tickers.subscribe\",\"id\":10011,\"params\":[]}");
                ws.send("{\"method\":\"server.auth\",\"id\":10000,\"params\":[\"" + token + "\",\"android\"]}");
            }

            @Override
            public void onMessage(WebSocket ws, String t) {
                JsonObject o = JsonParser.parseString(t).getAsJsonObject();
                if (o.has("method") && o.get("method").getAsString().equals("tickers.update") && got.put("spot tickers", t) == null) spot.countDown();
                if (o.has("id") && o.get("id").getAsInt() == 10000 && o.get("result").isJsonObject() && got.put("spot auth", t) == null) spot.countDown();
            }
        });
        client.newWebSocket(new Request.Builder().url("wss://api-future.tradehub.example/future/websocket").build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response r) {
                ws.send("{\"method\":\"subscribe.tickers\",\"params\":{\"timezone\":\"24H\"}}");
                ws.send("{\"method\":\"login\",\"params\":{\"token\":\"" + token + "\"}}");
            }

            @Override
            public void onMessage(WebSocket ws, String t) {
                String c = JsonParser.parseString(t).getAsJsonObject().get("channel").getAsString();
                if ((c.equals("push.tickers") || c.equals("response.login")) && got.put("futures " + c, t) == null) futures.countDown();
            }
        });
        client.newWebSocket(new Request.Builder().url("wss://ws.tradehub.example/socket.io/?EIO=4&transport=websocket").build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response r) {
                ws.send("40");
            }

            @Override
            public void onMessage(WebSocket ws, String t) {
                if (t.startsWith("40")) ws.send("42[\"login\",\"" + token + "\"]");
                if (t.startsWith("42[\"login\"") && t.contains("\"0\"")) {
                    inner.countDown();
                    ws.send("42[\"subscribe\",[\"" + InnerSocket.PRIVATE_SINGLE + "\"]]");
                }
                if (t.startsWith("42[\"subscribe\"")) {
                    InnerSocket.push(Accounts.session(token).userId, InnerSocket.PRIVATE_SINGLE, "{\"payload\":\"mail\"}");
                }
                if (t.startsWith("42[\"message\"")) {
                    JsonObject data = JsonParser.parseString(t.substring(2)).getAsJsonArray().get(1).getAsJsonObject().getAsJsonObject("data");
                    byte[] b = new byte[data.size()];
                    int i = 0;
                    for (Map.Entry<String, JsonElement> e : data.entrySet()) b[i++] = (byte) e.getValue().getAsInt();
                    try {
                        got.put("inner message", MessagePack.newDefaultUnpacker(b).unpackString());
                    } catch (java.io.IOException e) {
                        got.put("inner message", e.toString());
                    }
                    inner.countDown();
                }
            }
        });
        assertTrue("spot: " + got, spot.await(10, TimeUnit.SECONDS));
        assertTrue("futures: " + got, futures.await(10, TimeUnit.SECONDS));
        assertTrue("inner: " + got, inner.await(10, TimeUnit.SECONDS));
        assertEquals("{\"payload\":\"mail\"}", got.get("inner message"));
    }
}
