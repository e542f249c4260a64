/*
 * Log severities with codes 0 (verbose) to 5 (fatal); XPActivity.setLogLevel stores the code in
 * CoreEnvironment, and fromValue throws InternalError for any other code.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.microframework.activity;

public enum LogLevelN {

LogLevelVerbose( 0 ),
LogLevelDebug( 1 ),
LogLevelInfo( 2 ),
LogLevelWarning( 3 ),
LogLevelError( 4 ),
LogLevelFatal( 5 );;

private int mValue;

LogLevelN( int value ) {
this.mValue = value;
}

public int getValue() {
return mValue;
}

public static LogLevelN fromValue( int input ) {
for ( LogLevelN currentEnum : LogLevelN.values() ) {
if ( input == currentEnum.getValue() ) {
return currentEnum;
}
}
throw new InternalError( "Initialized ErrorCodes with value " + input + " which is not part of the enum." );
}
}
