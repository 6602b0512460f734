package unnamed;

/**
 * Told how the user left a dialog of BaseScreen.request/showError: flush for OK, cancel for
 * Cancel.
 */
public interface DialogListener {

    public abstract void flush();

    public abstract void cancel();
}
