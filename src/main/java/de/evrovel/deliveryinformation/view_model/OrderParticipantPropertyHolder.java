/*
 * Holds the text views and address container for one displayed order participant.
 */
package de.evrovel.deliveryinformation.view_model;

import android.widget.LinearLayout;
import android.widget.TextView;

public class OrderParticipantPropertyHolder
{
	public TextView label;
	public TextView name;
	public TextView street;
	public TextView city;
	public TextView additionalAddress;
	public TextView additionalIdentification;
	public LinearLayout coverAddressLayout;
}
