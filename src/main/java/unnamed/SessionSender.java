package unnamed;

public final class SessionSender implements Record {
    
    private final Record inner;        
    private final ConfigData settings;        
    
    
    public SessionSender(Record inner, ConfigData settings) {
        this.inner = inner;
        this.settings = settings;
    }
    
    
    public final void onResult(NetworkResponse response) {
        if (!response.success) {
            inner.onResult(response);
            return;
        }
        
        
        Envelope msg = (Envelope) response.data;
        msg.channel = settings.channelId;
        Signer.sign(msg);
        
        inner.onResult(NetworkResponse.ok(msg));
    }
}
