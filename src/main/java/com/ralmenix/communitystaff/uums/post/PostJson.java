/*
 * Request envelope that pairs a Header of token and time with a body of any type; it offers
 * setters only, and a Header cannot change after it is built.
 */
package com.ralmenix.communitystaff.uums.post;

public class PostJson<T> {
    private Header header;
    private T body;

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public static class Header {
        private String token;
        private String time;

        public Header(String token, String time) {
            this.token = token;
            this.time = time;
        }
    }
}
