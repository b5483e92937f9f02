/*
 * Bundles access credentials (key id, key secret, security token and expiration) with an endpoint
 * and a bucket name. All are passed through the single constructor and exposed as public fields.
 */
package com.dravera.ex.tools.bean;

public class OsBean {
    public String access_key_id;
    public String access_key_secret;
    public String security_token;
    public long expiration;
    public String endpoint;
    public String bucket;

    public OsBean(String access_key_id, String access_key_secret, String security_token, long expiration, String endpoint, String bucket) {
        this.access_key_id = access_key_id;
        this.access_key_secret = access_key_secret;
        this.security_token = security_token;
        this.expiration = expiration;
        this.endpoint = endpoint;
        this.bucket = bucket;
    }
}
