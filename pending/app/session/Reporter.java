/*
 * Contract for sending an event tagged with a service type.
 */
package app.session;

import android.content.Context;

import model.ServiceType;

public interface Reporter {
    void send(Context context, ServiceType service);
}
