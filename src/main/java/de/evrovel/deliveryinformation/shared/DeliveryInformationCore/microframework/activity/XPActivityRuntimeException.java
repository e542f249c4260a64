/*
 * Unchecked exception that XPActivity throws when copying assets fails, so callers of setUpAssets
 * need not declare or catch IOException.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.microframework.activity;

public class XPActivityRuntimeException  extends RuntimeException {
private static final long serialVersionUID = 2L;

public XPActivityRuntimeException( String message ) {
super( message );
}

public XPActivityRuntimeException( String message, Throwable cause ) {
super( message, cause );
}

public XPActivityRuntimeException( Throwable cause ) {
super( cause );
}
}
