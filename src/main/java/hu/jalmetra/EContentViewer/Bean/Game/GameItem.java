/*
 * Holds one game item as GameItemDAO reads it from a game_item row: its type id and its long
 * description as HTML, fixed at construction.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

public class GameItem {

    private final int id;
    private final int typeId;
    private final String longDescriptionHTML;

    public GameItem(int id, int typeId, String longDescriptionHTML) {
        this.id = id;
        this.typeId = typeId;
        this.longDescriptionHTML = longDescriptionHTML;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getLongDescriptionHTML() {
        return longDescriptionHTML;
    }
}
