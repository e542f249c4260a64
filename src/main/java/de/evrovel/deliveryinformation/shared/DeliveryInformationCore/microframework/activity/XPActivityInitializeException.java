/*
 * Raised by XPActivity.doInitialize when it is called again after a successful run; as a subclass
 * of XPActivityRuntimeException it is unchecked and is caught by handlers for that type.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.microframework.activity;

public class XPActivityInitializeException extends XPActivityRuntimeException {
private static final long serialVersionUID = 1L;

public XPActivityInitializeException( String message ) {
super( message );
}

public XPActivityInitializeException( String message, Throwable cause ) {
super( message, cause );
}

public XPActivityInitializeException( Throwable cause ) {
super( cause );
}
}
