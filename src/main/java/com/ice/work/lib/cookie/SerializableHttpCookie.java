/*
 * Wraps an okhttp Cookie so it can go through Java serialization, which the Cookie itself cannot,
 * and both fields are transient. writeObject writes the wrapped cookie's fields in a fixed order.
 * readObject reads them back in that same order and builds a new cookie into clientCookie.
 * getCookie then prefers that rebuilt cookie over the original.
 */
package com.ice.work.lib.cookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

/**
 * 封装Cookie类
 */

public class SerializableHttpCookie implements Serializable {

    private static final long serialVersionUID = 6374381323722046732L;
    /**
     * Set only by the constructor. After deserialization it is null because transient fields are
     * not restored, so getCookie must fall back to clientCookie.
     */
    private transient final Cookie cookie;
    private transient Cookie clientCookie;


    public SerializableHttpCookie(final Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        // Returns the cookie rebuilt from a stream when there is one, and otherwise the cookie
        // given to the constructor.
        Cookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    /**
     * This sequence is the stream format: name, value, domain and path as objects, expiry as a
     * long, then four booleans. readObject must read them in exactly this order, or values land in
     * the wrong fields.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        out.writeLong(cookie.expiresAt());
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
        out.writeBoolean(cookie.persistent());
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {

        final String name = (String) in.readObject();
        final String value = (String) in.readObject();
        final long expiresAt = in.readLong();
        final String domain = (String) in.readObject();
        final String path = (String) in.readObject();
        final boolean secure = in.readBoolean();
        final boolean httpOnly = in.readBoolean();
        final boolean hostOnly = in.readBoolean();
        // persistent 标志已读出，但不参与构建
        in.readBoolean();

        // Rebuilds the cookie from the values read. The persistence flag is not applied; expiresAt
        // carries the expiry.
        Cookie.Builder builder = new Cookie.Builder()
                .name(name)
                .value(value)
                .expiresAt(expiresAt);
        // A host-only cookie is rebuilt with hostOnlyDomain so it still matches only that exact
        // host, whereas domain() would also match its subdomains.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;
        clientCookie = builder.build();
    }
}
