package unnamed;

/**
 * Told what the user chose on a ListScreen: the index and key of the chosen item, or -1 and null
 * when the user went back.
 */
public interface ChoiceListener {

    public abstract void log(int index, String key);
}
