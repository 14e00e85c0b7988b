/*
 * Carries one waypoint's address, locality, coordinates, network id and standing instructions, and
 * serialises itself through the pinch library's IPinchable interface. encode writes all eleven
 * optional fields as one sequence in a fixed order, and decode reads them back in that same order.
 * A lazily created Factory lets the decoder build empty instances from a decoding context before
 * decode fills them in. Every instance field is a nullable object type, so each can be written and
 * read as optional.
 */
package com.quamevel.envoy.model;

import com.garvozo.pinch.IPinchDecoder;
import com.garvozo.pinch.IPinchDecodingContext;
import com.garvozo.pinch.IPinchEncoder;
import com.garvozo.pinch.IPinchable;
import com.garvozo.pinch.IPinchableFactory;
import com.garvozo.pinch.PinchFieldProperties;
import com.garvozo.pinch.PinchInvalidCodingException;

import java.io.IOException;

class AvanceWaypoint implements IPinchable{

    /**
     * Created on the first call to getFactoryInstance and then returned to every later caller.
     */
    private static com.quamevel.envoy.model.AvanceWaypoint.Factory _pinch_factoryInstance;

    private static class Factory implements IPinchableFactory{

        /**
         * Returns a fresh waypoint whose fields are all null; decode fills them in afterwards.
         */
        @Override
        public Object create(IPinchDecodingContext context){
            return new com.quamevel.envoy.model.AvanceWaypoint(context);
        }
    }

    public static IPinchableFactory getFactoryInstance(){
        if (_pinch_factoryInstance == null) {
            _pinch_factoryInstance = new com.quamevel.envoy.model.AvanceWaypoint.Factory();
        }
        return _pinch_factoryInstance;
    }

    public AvanceWaypoint() {
    }

    /**
     * Used by the factory. It takes nothing from the context, so every field stays null until
     * decode runs.
     */
    public AvanceWaypoint(IPinchDecodingContext decodingContext) {
    }

    Integer _networkId;
    String _description;
    String _addressLines;
    String _localityName;
    String _localityPostalCode;
    String _localityStateOrProvince;
    String _localityStateOrProvinceAbbreviation;
    String _localityCountryCode;
    Float _localityLongitude;
    Float _localityLatitude;
    String _standingInstructions;

    public Integer getNetworkId() {
        return _networkId;
    }

    public void setNetworkId(Integer value) {
        _networkId = value;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String value) {
        _description = value;
    }

    public String getAddressLines() {
        return _addressLines;
    }

    public void setAddressLines(String value) {
        _addressLines = value;
    }

    public String getLocalityName() {
        return _localityName;
    }

    public void setLocalityName(String value) {
        _localityName = value;
    }

    public String getLocalityPostalCode() {
        return _localityPostalCode;
    }

    public void setLocalityPostalCode(String value) {
        _localityPostalCode = value;
    }

    public String getLocalityStateOrProvince() {
        return _localityStateOrProvince;
    }

    public void setLocalityStateOrProvince(String value) {
        _localityStateOrProvince = value;
    }

    public String getLocalityStateOrProvinceAbbreviation() {
        return _localityStateOrProvinceAbbreviation;
    }

    public void setLocalityStateOrProvinceAbbreviation(String value) {
        _localityStateOrProvinceAbbreviation = value;
    }

    public String getLocalityCountryCode() {
        return _localityCountryCode;
    }

    public void setLocalityCountryCode(String value) {
        _localityCountryCode = value;
    }

    public Float getLocalityLongitude() {
        return _localityLongitude;
    }

    public void setLocalityLongitude(Float value) {
        _localityLongitude = value;
    }

    public Float getLocalityLatitude() {
        return _localityLatitude;
    }

    public void setLocalityLatitude(Float value) {
        _localityLatitude = value;
    }

    public String getStandingInstructions() {
        return _standingInstructions;
    }

    public void setStandingInstructions(String value) {
        _standingInstructions = value;
    }

    /**
     * The first constructor argument is different for each field and runs from 1 to 11, and encode
     * and decode handle the fields in ascending order of it. Address lines are 1, description 2,
     * country code 3, latitude 4, longitude 5, and so on up to standing instructions at 11. The
     * second argument is 1 for all of them.
     */
    static final PinchFieldProperties _networkIdProperties = new PinchFieldProperties(10, 1);
    static final PinchFieldProperties _descriptionProperties = new PinchFieldProperties(2, 1);
    static final PinchFieldProperties _addressLinesProperties = new PinchFieldProperties(1, 1);
    static final PinchFieldProperties _localityNameProperties = new PinchFieldProperties(6, 1);
    static final PinchFieldProperties _localityPostalCodeProperties = new PinchFieldProperties(7, 1);
    static final PinchFieldProperties _localityStateOrProvinceProperties = new PinchFieldProperties(8, 1);
    static final PinchFieldProperties _localityStateOrProvinceAbbreviationProperties = new PinchFieldProperties(9, 1);
    static final PinchFieldProperties _localityCountryCodeProperties = new PinchFieldProperties(3, 1);
    static final PinchFieldProperties _localityLongitudeProperties = new PinchFieldProperties(5, 1);
    static final PinchFieldProperties _localityLatitudeProperties = new PinchFieldProperties(4, 1);
    static final PinchFieldProperties _standingInstructionsProperties = new PinchFieldProperties(11, 1);

    @Override
    public void encode(IPinchEncoder encoder) throws IOException{
        // Announces eleven fields, which must match the number of encode calls below, because
        // decode relies on that count to know how many fields follow.
        encoder.openSequence(11);
        encoder.encodeOptionalString(_addressLines, _addressLinesProperties);
        encoder.encodeOptionalString(_description, _descriptionProperties);
        encoder.encodeOptionalString(_localityCountryCode, _localityCountryCodeProperties);
        // Latitude is written before longitude, in line with its lower property number, and decode
        // reads them in the same order.
        encoder.encodeOptionalFloat32(_localityLatitude, _localityLatitudeProperties);
        encoder.encodeOptionalFloat32(_localityLongitude, _localityLongitudeProperties);
        encoder.encodeOptionalString(_localityName, _localityNameProperties);
        encoder.encodeOptionalString(_localityPostalCode, _localityPostalCodeProperties);
        encoder.encodeOptionalString(_localityStateOrProvince, _localityStateOrProvinceProperties);
        encoder.encodeOptionalString(_localityStateOrProvinceAbbreviation, _localityStateOrProvinceAbbreviationProperties);
        encoder.encodeOptionalInt32(_networkId, _networkIdProperties);
        encoder.encodeOptionalString(_standingInstructions, _standingInstructionsProperties);
        encoder.closeSequence();
    }

    @Override
    public void decode(IPinchDecoder decoder) throws IOException{
        // r is the field count written by the sender.
        int r = decoder.openSequence();
        // A count of 11 or more means every known field is present. A sender with extra trailing
        // fields sends more, for example 13, which leaves r at 2 once the known fields are read.
        if (r >= 11) {
            _addressLines = decoder.decodeOptionalString(_addressLinesProperties);
            _description = decoder.decodeOptionalString(_descriptionProperties);
            _localityCountryCode = decoder.decodeOptionalString(_localityCountryCodeProperties);
            _localityLatitude = decoder.decodeOptionalFloat32(_localityLatitudeProperties);
            _localityLongitude = decoder.decodeOptionalFloat32(_localityLongitudeProperties);
            _localityName = decoder.decodeOptionalString(_localityNameProperties);
            _localityPostalCode = decoder.decodeOptionalString(_localityPostalCodeProperties);
            _localityStateOrProvince = decoder.decodeOptionalString(_localityStateOrProvinceProperties);
            _localityStateOrProvinceAbbreviation = decoder.decodeOptionalString(_localityStateOrProvinceAbbreviationProperties);
            _networkId = decoder.decodeOptionalInt32(_networkIdProperties);
            _standingInstructions = decoder.decodeOptionalString(_standingInstructionsProperties);
            r -= 11;
        }
        else if (r != 0) {
            throw new PinchInvalidCodingException();
        }
        // Fields beyond the known eleven are first offered to the hook and then skipped r at a
        // time before the sequence is closed; with r of 2, two fields are skipped.
        if (r > 0) {
            onAdditionalFutureFields(decoder);
            decoder.skipFields(r);
        }
        decoder.closeSequence();
    }

    /**
     * Empty hook that subclasses in this package can override; decode calls it just before the
     * extra fields are skipped.
     */
    protected void onAdditionalFutureFields(IPinchDecoder decoder){

    }

    @Override
    public int getProtocolVersion(){
        return 3;
    }
}
