/*
 * Holds two transfer-mode flags; setDetails replaces a flag only when its key returns a value, so
 * missing keys keep earlier values (Hydra on, Heracles off).
 */
package com.quamevel.activation;

public class MediaTransferModeDetails {

    Boolean _useHydra = true;
    Boolean _useHeracles = false;

    public void setDetails(ActivationNode hydra){
        String hydraTransfer = hydra.evaluateOptionalString("hydra");
        String heraclesTransfer =  hydra.evaluateOptionalString("heracles");

        // Only the exact text "true" gives true: "True" or "yes" turns the flag off.
        _useHydra = hydraTransfer == null ? _useHydra : hydraTransfer.equals("true");
        _useHeracles = heraclesTransfer == null ? _useHeracles : heraclesTransfer.equals("true");



    }

    public Boolean useHydra(){
        return _useHydra;
    }
    public Boolean useHeracles(){
        return _useHeracles;
    }
}
