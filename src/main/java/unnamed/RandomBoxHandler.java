/*
 * Decodes one Equipment per pager result of the given panel, or of panel 50 when none is given. It
 * marks the pager type 1, fires handler 66 and reports the entry at pager.variant.
 */
package unnamed;

// Reads random treasure box results into the open panel's entries and shows the selected one.
public final class RandomBoxHandler
{
    public static void readRandomBox(DataBuffer databuffer, UiScreen uiscreen)
    {
        // The count only gates the read; the loop runs over entries.length instead.
        byte count = databuffer.readByte();
        if (count <= 0)
        {
            return;
        }
        if (uiscreen == null)
        {
            uiscreen = UiScreen.findPanel(50);
        }
        if (uiscreen == null)
        {
            return;
        }
        Pager pager = uiscreen.getStateData();
        if (pager == null)
        {
            return;
        }
        Object entries[] = pager.results;
        if (entries == null)
        {
            return;
        }
        Equipment selected = null;
        // A read error ends the loop, but entries filled before it keep their items and the pager
        // is still updated.
        try
        {
            for (int i = 0; i < entries.length; i++)
            {
                Equipment item = new Equipment();
                item.grade = (short)databuffer.readByte();
                Equipment.decodeDetail(item, databuffer);

                // Non-array entries still consume one item from the buffer, so later entries stay
                // aligned.
                if ((entries[i] instanceof Object[]))
                {
                    Object entry[] = (Object[])entries[i];
                    entry[1] = item;

                    if (i == pager.variant)
                    {
                        selected = item;
                    }
                }
            }
        }
        catch (Exception e) { }
        pager.type = 1;
        uiscreen.fireHandler(66);

        if (selected != null)
        {
            UiScreen.showMessage("\u968F\u673A\u5B9D\u7BB1\u83B7\u5F97", selected.formatPrefix(selected.grade) + selected.getNameText(false));
        }
    }
}
