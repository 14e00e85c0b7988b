/*
 * Keeps the targets for five consignment notifications (depart email, depart SMS, proximity email,
 * proximity SMS and POD email), a sent flag for each, and a proximity point. Each hasPending check
 * pairs one target with its flag. A notification counts as pending when
 * DotNetToJavaStringHelper.isNullOrEmpty is false for the target and the flag is false. The
 * constructor sets all five flags to false, so a fresh object reports every notification that has
 * a target as pending. Calling the matching set...NotificationSent(true) afterwards clears it.
 */
package com.quamevel.json.messages;

import com.google.android.gms.maps.model.LatLng;
import com.quamevel.utilities.DotNetToJavaStringHelper;

public class ConsignmentNotification 
extends 
JsonMessage {

	public ConsignmentNotification() {
		// Each sent flag starts at false rather than null. The pending checks compare these boxed
		// Booleans with == false, which unboxes them, so a null flag would throw
		// NullPointerException there.
		super(JsonMessageType.ConsignmentNotification);
		
		this.ProximityEmailNotificationSent = false;
		this.ProximitySMSNotificationSent = false;
		
		this.DepartEmailNotificationSent = false;
		this.DepartSMSNotificationSent = false;
		
		this.PODEmailNotificationSent = false;
		// There is no proximity point until setProximityPoint is called.
		this.ProximityPoint = null;
	}

	public String getDepartEmail() {
		return DepartEmail;
	}

	public void setDepartEmail(String _departEmail) {
		this.DepartEmail = _departEmail;
	}

	public String getDepartSMS() {
		return DepartSMS;
	}

	public void setDepartSMS(String _departSMS) {
		this.DepartSMS = _departSMS;
	}

	public String getProximityEmail() {
		return ProximityEmail;
	}

	public void setProximityEmail(String _proximityEmail) {
		this.ProximityEmail = _proximityEmail;
	}

	public String getProximitySMS() {
		return ProximitySMS;
	}

	public void setProximitySMS(String _proximitySMS) {
		this.ProximitySMS = _proximitySMS;
	}

	public String getPODEmail() {
		return PODEmail;
	}

	public void setPODEmail(String _pODEmail) {
		this.PODEmail = _pODEmail;
	}
	
	/**
	 * Example: with ProximityEmail holding a non-empty address and the flag false, this returns
	 * true. After setProximityEmailNotificationSent(true) it returns false. The && stops early, so
	 * the flag is not read when the helper reports the email as null or empty.
	 */
	public Boolean hasPendingEmailProximityNotification()
	{
		
		return (
				!DotNetToJavaStringHelper.isNullOrEmpty(this.getProximityEmail())
				&&
				this.getProximityEmailNotificationSent() == false
				);
	}
	
	public Boolean hasPendingSMSProximityNotification()
	{
		
		return (
				!DotNetToJavaStringHelper.isNullOrEmpty(this.getProximitySMS())
				&&
				this.getProximitySMSNotificationSent() == false
				);
	}
	
	public Boolean hasPendingPODEmailNotification()
	{
		
		return (
				!DotNetToJavaStringHelper.isNullOrEmpty(this.getPODEmail())
				&&
				this.getPODEmailNotificationSent() == false
				);
	}

	public LatLng getProximityPoint() {
		return ProximityPoint;
	}

	public void setProximityPoint(LatLng _proximityPoint) {
		this.ProximityPoint = _proximityPoint;
	}

	public Boolean getProximityEmailNotificationSent() {
		return ProximityEmailNotificationSent;
	}

	/**
	 * Takes a boxed Boolean and stores it as given, including null. A stored null makes
	 * hasPendingEmailProximityNotification throw on unboxing.
	 */
	public void setProximityEmailNotificationSent(
			Boolean _proximityEmailNotificationSent) {
		this.ProximityEmailNotificationSent = _proximityEmailNotificationSent;
	}

	public Boolean getProximitySMSNotificationSent() {
		return ProximitySMSNotificationSent;
	}

	public void setProximitySMSNotificationSent(Boolean _proximitySMSNotificationSent) {
		this.ProximitySMSNotificationSent = _proximitySMSNotificationSent;
	}
	public Boolean hasPendingEmailDepartNotification()
	{
		return (
				!DotNetToJavaStringHelper.isNullOrEmpty(this.getDepartEmail())
				&&
				this.getDepartEmailNotificationSent() == false
		);
	}

	/**
	 * Same rule as the depart email check, applied to DepartSMS and its own flag. The two channels
	 * are tracked independently.
	 */
	public Boolean hasPendingSMSDepartNotification()
	{
		return (
				!DotNetToJavaStringHelper.isNullOrEmpty(this.getDepartSMS())
				&&
				this.getDepartSMSNotificationSent()== false
				);
	}

	public Boolean getDepartEmailNotificationSent() {
	return DepartEmailNotificationSent;
	}

	public void setDepartEmailNotificationSent(Boolean departEmailNotificationSent) {
		DepartEmailNotificationSent = departEmailNotificationSent;
	}
	public Boolean getDepartSMSNotificationSent() {
		return DepartSMSNotificationSent;
	}
	public void setDepartSMSNotificationSent(Boolean departSMSNotificationSent) {
		DepartSMSNotificationSent = departSMSNotificationSent;
	}
	public Boolean getPODEmailNotificationSent() {
		return PODEmailNotificationSent;
	}
	public void setPODEmailNotificationSent(Boolean pODEmailNotificationSent) {
		PODEmailNotificationSent = pODEmailNotificationSent;
	}
	
	
	
	
	
	/**
	 * The targets are public and free-form strings. The pending checks judge them only by whether
	 * the helper reports them as null or empty.
	 */
	public String DepartEmail;
	public String DepartSMS;
	public String ProximityEmail;
	public String ProximitySMS;
	public String PODEmail;
	
	
	/**
	 * Private boxed flags, so reads and writes go through the accessors. Each setter accepts null,
	 * which the matching pending check cannot unbox.
	 */
	private Boolean ProximityEmailNotificationSent;
	private Boolean ProximitySMSNotificationSent;
	
	
	private Boolean DepartEmailNotificationSent;
	private Boolean DepartSMSNotificationSent;
	
	
	
	private Boolean PODEmailNotificationSent;
	
	private LatLng ProximityPoint;
	
	
	
}
