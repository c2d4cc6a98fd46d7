/*
 * Empty HTTP delegate that LogManager hands to the logger builder.
 */
package logging;

import com.oplus.log.uploader.IHttpDelegate;

public final class LogHttpDelegate implements IHttpDelegate {

    public LogHttpDelegate() {
    }
}
