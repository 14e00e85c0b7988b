/*
 * Holds an authentication result decoded from JSON. Its integer code is compared with the Pass
 * constant to report success, and any other value counts as failure.
 */
package com.quamevel.heracles.message.authentication;

import com.quamevel.heracles.messages.HeraclesMessage;

public class AuthenticationResultDetails extends HeraclesMessage {
    public static int Pass = 1;
    public static int Fail = 2;

    private int ResultEnum;

    public int getResultEnum() {
        return ResultEnum;
    }

    public void setResultEnum(int value) {
        this.ResultEnum = value;
    }

    public Boolean authenticationSucceeded() {
        return this.ResultEnum == Pass;
    }
}
