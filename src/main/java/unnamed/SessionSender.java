/*
 * Wraps a listener so failures pass through unchanged, while a successful Envelope is stamped with
 * the configured channel id and signed before a fresh ok event is passed on.
 */
package unnamed;

public final class SessionSender implements ResultListener {
    
    private final ResultListener inner;        
    private final ConfigData settings;        
    
    
    public SessionSender(ResultListener inner, ConfigData settings) {
        this.inner = inner;
        this.settings = settings;
    }
    
    
    public final void onResult(SdkEvent response) {
        if (!response.success) {
            inner.onResult(response);
            return;
        }
        
        
        // Success data must be an Envelope; any other type throws here.
        Envelope msg = (Envelope) response.data;
        msg.channel = settings.channelId;
        Signer.sign(msg);
        
        inner.onResult(SdkEvent.ok(msg));
    }
}
