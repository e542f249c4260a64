/*
 * Maps text-field display settings to fixed integer codes and back: fromValue needs an exact code
 * and fails hard, while parse matches a constant name and falls back to VISIBLE.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.status.TextFieldConfiguration;

public enum TextFieldConfiguration {

REQUIRED( 0 ),
VISIBLE( 1 ),
NOT_VISIBLE( 2 ),
;

private int mValue;

TextFieldConfiguration( int value ) {
this.mValue = value;
}

public int getValue() {
return mValue;
}

public static TextFieldConfiguration fromValue( int input ) {
for ( TextFieldConfiguration currentEnum : TextFieldConfiguration.values() ) {
if ( input == currentEnum.getValue() ) {
return currentEnum;
}
}
// Any code outside 0 to 2, such as 3 or -1, reaches here; InternalError is an Error, so a handler
// that catches Exception will not stop it.
throw new InternalError( "Initialized TextFieldConfiguration with value " + input + " which is not part of the enum." );
}

/**
 * Maps a JSON name (REQUIRED, VISIBLE, NOT_VISIBLE) to its constant; anything else gives VISIBLE.
 */
public static TextFieldConfiguration parse( String name ) {
for ( TextFieldConfiguration currentEnum : TextFieldConfiguration.values() ) {
if ( currentEnum.name().equals( name ) ) {
return currentEnum;
}
}
return VISIBLE;
}
}
