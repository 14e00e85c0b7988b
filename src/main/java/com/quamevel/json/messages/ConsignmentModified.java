/*
 * Describes changes to an existing consignment, found by its client and server ids. It carries
 * item weight, an ordinal, quarry and consignment numbers, a time value and a list of created
 * items. UpdateOrdinal and UpdateETD are separate flags beside Ordinal and ETD, so a reader can
 * tell an intended change from a field left at its default. Most fields are private and reached
 * only through accessors, while ClientId, ServerId and ConsignmentItemsCreated are public.
 */
package com.quamevel.json.messages;

import java.util.Date;
import java.util.List;

public class ConsignmentModified extends JsonMessage {

	public ConsignmentModified() {
		super(JsonMessageType.ConsignmentModified);
	}
	public int get_clientId() {
		return ClientId;
	}
	public void set_clientId(int _clientId) {
		this.ClientId = _clientId;
	}
	public int get_serverId() {
		return ServerId;
	}
	public void set_serverId(int _serverId) {
		this.ServerId = _serverId;
	}
	public double get_itemWeight() {
		return ItemWeight;
	}
	public void set_itemWeight(double _itemWeight) {
		this.ItemWeight = _itemWeight;
	}
	public boolean isUpdateOrdinal() {
		return UpdateOrdinal;
	}
	/**
	 * setOrdinal never touches this flag. The flag and the ordinal must each be set on their own.
	 */
	public void setUpdateOrdinal(boolean _updateOrdinal) {
		this.UpdateOrdinal = _updateOrdinal;
	}
	public int getOrdinal() {
		return Ordinal;
	}
	public void setOrdinal(int _ordinal) {
		this.Ordinal = _ordinal;
	}
	
	public String getQuarryNumber() {
		return QuarryNumber;
	}
	public void setQuarryNumber(String _quarryNumber) {
		this.QuarryNumber = _quarryNumber;
	}
	public String get_consignmentNumber() {
		return ConsignmentNumber;
	}
	public void set_consignmentNumber(String _consignmentNumber) {
		this.ConsignmentNumber = _consignmentNumber;
	}
	public Date getETA() {
		return ETD;
	}
	/**
	 * Stores the time only. UpdateETD is left unchanged and needs its own call to setUpdateETD.
	 */
	public void setETD(Date _eTD) {
		ETD = _eTD;
	}
	public boolean isUpdateETD() {
		return UpdateETD;
	}
	
	public void setUpdateETD(boolean _updateETD)
	{
		this.UpdateETD = _updateETD;
	}
	
	public int ClientId;
	public int ServerId;
	private double ItemWeight;
	private boolean UpdateOrdinal;
	
	/**
	 * Public and without accessors. It stays null until assigned.
	 */
	public List<ConsignmentItemCreated> ConsignmentItemsCreated;
	
	
	private boolean UpdateETD;
	
	private String QuarryNumber;
	private String ConsignmentNumber;
	private Date ETD;
	private int Ordinal;
}
