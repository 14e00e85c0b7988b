/*
 * Reports a change to existing work, tagged with the WorkModified message type. It carries client
 * and server ids, a state string, and actual start and finish times. Each public field has an
 * underscore-named getter and setter.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class WorkModified extends JsonMessage{
    public int ClientId;
    public int ServerId;
    public String State;
    public Date ActualStartTime;
    public Date ActualFinishTime;

    public WorkModified(){
        super(JsonMessageType.WorkModified);
    }

    public int get_clientId() {
        return ClientId;
    }

    public void set_clientId(int _clientId) {
        ClientId = _clientId;
    }

    public int get_serverId() {
        return ServerId;
    }

    public void set_serverId(int _serverId) {
        ServerId = _serverId;
    }

    public String get_state() {
        return State;
    }

    /**
     * The state is free text; nothing in this class limits which values it may take.
     */
    public void set_state(String _state) {
        State = _state;
    }

    public Date get_actualStartTime() {
        return ActualStartTime;
    }

    public void set_actualStartTime(Date _actualStartTime) {
        ActualStartTime = _actualStartTime;
    }

    public Date get_actualFinishTime() {
        return ActualFinishTime;
    }

    public void set_actualFinishTime(Date _actualFinishTime) {
        ActualFinishTime = _actualFinishTime;
    }
}
