/*
 * Reads the required "target" and "code" strings from an activation node once, at construction,
 * and returns them unchanged.
 */
package com.quamevel.activation;

public class ScannerActivationDetails {
    String target;
    String code;

    public ScannerActivationDetails(ActivationNode node){
        target = node.evaluateRequiredString("target");
        code = node.evaluateRequiredString("code");
    }

    public String getTarget(){
        return target;
    }

    public String getCode(){
        return code;
    }
}
