package com.quamevel.heracles.messages;

import com.google.gson.Gson;

public class HeraclesMessage {
    /**
     * transient keeps this Gson instance out of the serialise() output.
     */
    private transient Gson gson = new Gson();

    /**
     * Serialise this heracles message.
     * @return A JSON serialised HeraclesMessage.
     */
    public String serialise() {
        return this.gson.toJson(this);
    }

    /**
     * Gives a heracles message from a string.
     * @param jsonEncoded A string containing the JSON serialised heracles message.
     * @param <T> The Type of the heracles message.
     * @return A heracles message.
     */
    public static <T> T from(String jsonEncoded, Class<T> classType) {
        Gson gson = new Gson();
        // Malformed JSON throws; keys absent from the JSON leave fields at their defaults, and
        // unknown keys are ignored.
        return gson.fromJson(jsonEncoded, classType);
    }
}
