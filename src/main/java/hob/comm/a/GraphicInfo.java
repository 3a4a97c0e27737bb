package hob.comm.a;

import java.awt.Rectangle;

/**
 * The host graphic of a presentation space: its logical coordinate system and drawing commands.
 */
public class GraphicInfo
{
    private final Rectangle coordSys;
    private final GrMetaCmd metaList;

    /**
     * Both values are kept as given; nothing is copied.
     */
    public GraphicInfo(Rectangle coordSys, GrMetaCmd metaList)
    {
        this.coordSys = coordSys;
        this.metaList = metaList;
    }

    /** The drawing commands, or null. */
    public GrMetaCmd getMetaList()
    {
        return metaList;
    }

    /** The logical coordinate rectangle (x, y = lower left corner). */
    public Rectangle getGraCoordSys()
    {
        return coordSys;
    }
}
