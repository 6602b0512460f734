/*
 * Single-method callback that receives an SdkEvent through onResult.
 */
package unnamed;

public interface ResultListener
{
    public abstract void onResult(SdkEvent sdkevent);
}
