package com.quamevel.envoy.model;

/**
 * A chat message row: its id, its source ("local" when sent from this terminal), the sender's name and the text.
 */
public class Message {

    private long identifier;
    private String source;
    private String name;
    private String body;

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
