package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;
import java.util.Objects;

/**
 * The saved results of one game on one level. Two states are equal when their game and level are.
 */
public class GameState {

    private int gameId;
    private int gameLevelId;
    private long time;
    private List<Item> completedItems;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getGameLevelId() {
        return gameLevelId;
    }

    public void setGameLevelId(int gameLevelId) {
        this.gameLevelId = gameLevelId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<Item> getCompletedItems() {
        return completedItems;
    }

    public void setCompletedItems(List<Item> completedItems) {
        this.completedItems = completedItems;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GameState)) {
            return false;
        }
        GameState other = (GameState) o;
        return gameId == other.gameId && gameLevelId == other.gameLevelId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(gameId, gameLevelId);
    }

    /**
     * The score of one played task. Two items are equal when their game item and task are.
     */
    public static class Item {

        public int gameItemId;
        public int gameTaskId;
        public int score;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Item)) {
                return false;
            }
            Item other = (Item) o;
            return gameItemId == other.gameItemId && gameTaskId == other.gameTaskId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(gameItemId, gameTaskId);
        }
    }
}
