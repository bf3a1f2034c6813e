import java.util.Vector;

/**
 * A path of the map: the tiles (Integer indices) from the entry to the exit.
 */
public final class PathData {
    Vector tiles = new Vector();

    int tile(int i) {
        return ((Integer) tiles.elementAt(i)).intValue();
    }

    /**
     * Adds the straight run of tiles from the last tile to the corner (column, row); the first
     * corner is the entry.
     */
    void addRun(int column, int row, int columns) {
        // Tiles are numbered row by row: with 10 columns, (5, 1) is 15.
        int end = row * columns + column;
        if (tiles.isEmpty()) {
            tiles.addElement(new Integer(end));
            return;
        }
        int last = tile(tiles.size() - 1);
        int c = last % columns;
        int r = last / columns;
        while (c != column || r != row) {
            // Column and row step together, so a run that changes both goes diagonally.
            c += column > c ? 1 : column < c ? -1 : 0;
            r += row > r ? 1 : row < r ? -1 : 0;
            // From 12 to (5, 1) with 10 columns this adds 13, 14 and 15; the tile already last is
            // not added again.
            tiles.addElement(new Integer(r * columns + c));
        }
    }
}
