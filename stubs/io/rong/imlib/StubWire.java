// Stand-in helper for the Rong IM SDK stand-in (RongIMClient), used because the real SDK and its
// cloud are unreachable: posts JSON over HTTPS to stubserver.StubServer's /im/* endpoints and turns
// the messages it answers with into io.rong model objects. Not part of the real SDK's API.
package io.rong.imlib;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;

final class StubWire {

    private StubWire() {
    }

    /** Where the stand-in IM cloud is: rong.server, else the app's service setting. */
    static String serverBase() {
        return System.getProperty("rong.server", System.getProperty("findingme.service", "https://localhost:8443"));
    }

    /**
     * Wall-clock time. java.time is used rather than System.currentTimeMillis because Robolectric
     * rewrites the latter to its paused fake clock in classes it loads.
     */
    static long now() {
        return Clock.systemUTC().millis();
    }

    /** POSTs body as JSON to path and parses the JSON answer; any transport or HTTP failure is an IOException. */
    static JSONObject call(String path, JSONObject body, int readTimeoutMs) throws IOException {
        URL url = new URL(serverBase() + path);
        // For https addresses this is a javax.net.ssl.HttpsURLConnection on the default SSL context,
        // so the JVM's trust store (javax.net.ssl.trustStore) decides whether the server is trusted.
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(readTimeoutMs);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] out = body.toJSONString().getBytes(StandardCharsets.UTF_8);
            c.setFixedLengthStreamingMode(out.length);
            try (OutputStream os = c.getOutputStream()) {
                os.write(out);
            }
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            String text = in == null ? "" : readAll(in);
            if (code != 200) {
                throw new IOException("HTTP " + code + " from " + path + ": " + text);
            }
            JSONObject answer = JSON.parseObject(text);
            if (answer == null) {
                throw new IOException("empty answer from " + path);
            }
            return answer;
        } catch (RuntimeException e) {
            // A malformed answer counts as a failed call.
            throw new IOException("bad answer from " + path + ": " + e, e);
        } finally {
            c.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = is.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static List<Message> toMessages(JSONArray array) {
        List<Message> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(toMessage(array.getJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * One message as the stand-in server sends it:
     * {"id","sentTime","conversationType","targetId","senderUserId","kind","content":{..},"user":{"id","name","portrait"}}.
     */
    static Message toMessage(JSONObject m) {
        JSONObject c = m.getJSONObject("content");
        if (c == null) {
            c = new JSONObject();
        }
        String kind = m.getString("kind");
        MessageContent content;
        if ("text".equals(kind)) {
            content = new TextMessage(c.getString("content"), c.getString("extra"));
        } else if ("image".equals(kind)) {
            content = new ImageMessage(uri(c.getString("imageUri")), uri(c.getString("localUri")), c.getString("ratio"));
        } else if ("voice".equals(kind)) {
            content = new VoiceMessage(uri(c.getString("uri")), c.getIntValue("duration"));
        } else if ("command".equals(kind)) {
            content = new CommandMessage(c.getString("name"), c.getString("data"));
        } else if ("notification".equals(kind)) {
            content = new CommandNotificationMessage(c.getString("name"), c.getString("data"));
        } else {
            throw new IllegalArgumentException("unknown message kind " + kind);
        }
        JSONObject u = m.getJSONObject("user");
        if (u != null) {
            content.setUserInfo(new UserInfo(u.getString("id"), u.getString("name"), uri(u.getString("portrait"))));
        }
        return new Message(m.getIntValue("id"),
                Conversation.ConversationType.valueOf(m.getString("conversationType")),
                m.getString("targetId"), m.getString("senderUserId"),
                m.getLongValue("sentTime"), now(), content);
    }

    private static Uri uri(String s) {
        return s == null || s.isEmpty() ? null : Uri.parse(s);
    }
}
