/*
 * Callback contract with a preparation step and a step that receives the Application for
 * initialization.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.microframework.activity.listener;

import android.app.Application;

public interface ActivityListener
{
	void prepareInitialization();
	void doInitialization(Application application);
}
