/*
 * A layout node painted as a framed box, with up to three frames of a BitmapFont2 model laid over
 * it. The first frame is drawn at the text offset, the second is clipped to the first frame's
 * width, and the third sits just right of that width, all at the text y plus half the box height.
 * paint reads position from attrs 6 and 7, size from 4 and 5, and text offset from 17 and 18.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatusPanel extends LayoutNode
implements Paintable
{
    private BitmapFont2 model;
    private int firstIndex;
    private int secondIndex;
    private int thirdIndex;
    private int valueIndex;
    private int columnWidth;

    public StatusPanel(int i[])
    {
        super(i);
        setState(8);
    }

    public final void paint()
    {
        Graphics g = MainCanvas.graphics;
        int pos_x = attrs[6];
        int pos_y = attrs[7];
        int width = attrs[4];
        int height = attrs[5];
        g.setClip(pos_x, pos_y, width, height);
        UiRenderer.drawFramedBox(g, pos_x, pos_y, width, height, extras, getCornerOffsets(), getExtentsA(), null, -1, -1);
        if (model != null)
        {
            int textX = pos_x + attrs[17];
            int textY = pos_y + attrs[18];
            int midY = textY + (height / 2);
            model.drawAligned(g, firstIndex, textX, midY, 0, 6);
            g.setClip(textX, attrs[7], columnWidth, height);
            model.drawAligned(g, secondIndex, textX, midY, 0, 6);
            g.setClip(pos_x, pos_y, width, height);
            model.drawAligned(g, thirdIndex, textX + columnWidth, midY, 0, 3);
        }
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * columnWidth is refreshed only when a model is given; passing null stops the frames from
     * drawing but keeps the old width.
     */
    public final void setModel(BitmapFont2 model, int firstIndex, int secondIndex, int thirdIndex)
    {
        this.model = model;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.thirdIndex = thirdIndex;
        if (model != null)
        {
            columnWidth = model.getFrameWidth(firstIndex);
        }
    }

    /**
     * The copy shares the same model object rather than duplicating it.
     */
    public final LayoutNode copy()
    {
        int s[] = copyAttrs();
        StatusPanel statuspanel = new StatusPanel(s);
        super.copyFieldsTo(statuspanel);
        statuspanel.valueIndex = valueIndex;
        statuspanel.columnWidth = columnWidth;
        statuspanel.model = model;
        statuspanel.firstIndex = firstIndex;
        statuspanel.secondIndex = secondIndex;
        statuspanel.thirdIndex = thirdIndex;
        return statuspanel;
    }
}
