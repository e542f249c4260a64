/*
 * Pairs the view holders for an order's sender and recipient.
 */
package de.evrovel.deliveryinformation.view_model;

public class OrderParticipantsPropertyHolder
{
	public OrderParticipantPropertyHolder senderView;
	public OrderParticipantPropertyHolder recipientView;
}
