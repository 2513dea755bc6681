/*
 * Holds one task of a game as GameTaskDAO builds it from a game_task row: its game type, score,
 * allowed time and parsed items, fixed at construction, with a settable game item id.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;

public class GameTask {

    private final int id;
    private final int gameType;
    private final int score;
    private final int time;
    /**
     * The element class depends on gameType, one TaskItem class per GameType constant as
     * GameTaskDAO.readItems picks it, hence the wildcard.
     */
    private final List<?> taskItems;
    private int gameItemId;
    private int gameId;

    /**
     * The game id is not a parameter; it stays 0 until setGameId is called.
     */
    public GameTask(int id, int gameItemId, int gameType, int score, int time, List<?> taskItems) {
        this.id = id;
        this.gameItemId = gameItemId;
        this.gameType = gameType;
        this.score = score;
        this.time = time;
        this.taskItems = taskItems;
    }

    public int getId() {
        return id;
    }

    public int getGameType() {
        return gameType;
    }

    public int getScore() {
        return score;
    }

    /**
     * The time allowed for the task, in minutes.
     */
    public int getTime() {
        return time;
    }

    /**
     * The items of the task, each of the TaskItem class of the task's game type.
     */
    public List<?> getTaskItems() {
        return taskItems;
    }

    public int getGameItemId() {
        return gameItemId;
    }

    public void setGameItemId(int gameItemId) {
        this.gameItemId = gameItemId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }
}
