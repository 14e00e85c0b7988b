/*
 * JSON message tagged Ancillary that describes an item by kind and PMCNumber and builds display
 * labels from them. Setting the number or the kind calls SetStringIdentifier, so StringIdentifier
 * keeps a plain-text label of the current pair. getHTMLStringIdentifier builds a bold-tagged label
 * on each call.
 */
package com.quamevel.json.messages;

public class Ancillary extends JsonMessage {
    public Ancillary() {
        super(JsonMessageType.Ancillary);
    }


    private int Id;

    private String StringIdentifier;

    private String PMCNumber;

    /**
     * The five kinds; each maps to the same short label in both label methods.
     */
    public enum AncillaryEnum {

        AKE,
        OVERHANG,
        MAINDECK,
        TWENTYFT,
        LOOSE;

        AncillaryEnum() {
        }
    }

    private AncillaryEnum AncillaryEnum_2;


    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getStringIdentifier() {
        return StringIdentifier;
    }

    /**
     * Built on each call and never stored. For example, OVERHANG with number 123 gives <b>OH</b>
     * 123. With no kind set the result is empty; a null number appears as the text null.
     */
    public String getHTMLStringIdentifier(){

        if(AncillaryEnum_2 == AncillaryEnum.AKE)
        {
            return "<b>AKE</b> " + this.getPmcNumber();
        }
        else if(AncillaryEnum_2 == AncillaryEnum.MAINDECK)
        {
            return "<b>MD</b> " + this.getPmcNumber();
        }
        else if(AncillaryEnum_2 == AncillaryEnum.TWENTYFT)
        {
            return "<b>20FT</b> " + this.getPmcNumber();
        }
        else if(AncillaryEnum_2 == AncillaryEnum.OVERHANG)
        {
            return "<b>OH</b> " + this.getPmcNumber();
        }
        else if(AncillaryEnum_2 == AncillaryEnum.LOOSE)
        {
            return "<b>LOOSE</b> " + this.getPmcNumber();
        }

        return "";
    }

    /**
     * A value set here is overwritten the next time the number or the kind is set.
     */
    public void setStringIdentifier(String stringIdentifier) {
        StringIdentifier = stringIdentifier;
    }

    public String getPmcNumber() {
        return PMCNumber;
    }

    /**
     * If the kind is still null, the label recomputed here is the empty string.
     */
    public void setPmcNumber(String pmcNumber) {
        PMCNumber = pmcNumber;
        SetStringIdentifier();
    }

    public AncillaryEnum get_ancillaryEnum() {
        return AncillaryEnum_2;
    }

    public void set_ancillaryEnum(AncillaryEnum _ancillaryEnum) {
        this.AncillaryEnum_2 = _ancillaryEnum;
        SetStringIdentifier();
    }

    /**
     * Each label starts with a space, so MAINDECK with 77 gives " MD 77". With no kind the label
     * is the empty string.
     */
    public void SetStringIdentifier()
    {
        if(AncillaryEnum_2 == AncillaryEnum.AKE)
        {
            this.StringIdentifier = " AKE " + this.getPmcNumber();
        }
        else if(AncillaryEnum_2 == AncillaryEnum.MAINDECK)
        {
            this.StringIdentifier = " MD " + this.getPmcNumber();
        }
        else if(AncillaryEnum_2 == AncillaryEnum.TWENTYFT)
        {
            this.StringIdentifier = " 20FT " + this.getPmcNumber();
        }
        else if(AncillaryEnum_2 == AncillaryEnum.OVERHANG)
        {
            this.StringIdentifier = " OH " + this.getPmcNumber();
        }
        else if(AncillaryEnum_2 == AncillaryEnum.LOOSE)
        {
            this.StringIdentifier = " LOOSE " + this.getPmcNumber();
        }
        else
        {
            this.StringIdentifier = "";
        }
    }
}
