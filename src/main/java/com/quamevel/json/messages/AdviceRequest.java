/*
 * JSON message tagged AdviceRequest that carries a list of ConsignmentAdviceRequest entries. The
 * public field and its accessor pair read and write the same list.
 */
package com.quamevel.json.messages;

import java.util.List;

public class AdviceRequest extends JsonMessage {
    public AdviceRequest() {
        super(JsonMessageType.AdviceRequest);
    }

    public List<ConsignmentAdviceRequest> get_consignmentAdviceMessages() {
        return ConsignmentAdviceMessages;
    }

    public void set_consignmentAdviceMessages(List<ConsignmentAdviceRequest> consignmentAdviceMessages) {
        this.ConsignmentAdviceMessages = consignmentAdviceMessages;
    }

    public List<ConsignmentAdviceRequest> ConsignmentAdviceMessages;
}
