/*
 * A plain holder for one driver login question: ordinal, int type, Json text, id and Guid.
 */
package com.quamevel.json.messages;

public class SynchronisedDriverLoginQuestions {

    public int Ordinal;
    public int Type;
    public String Json;
    public int Id;
    public String Guid;

    public SynchronisedDriverLoginQuestions() {

    }
}
