package hu.jalmetra.EContentViewer.Util;

import hu.jalmetra.EContentViewer.Bean.Game.GameState;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the game states that the app last loaded or saved, so that library code can look them up
 * without calling the app.
 */
public class GameUtil {

    private static final GameUtil instance = new GameUtil();

    private List<GameState> gameStates = new ArrayList<>();

    public static GameUtil getInstance() {
        return instance;
    }

    public synchronized void setGameStates(List<GameState> gameStates) {
        this.gameStates = gameStates;
    }

    /**
     * The saved state of the given game and level, or null when it has none.
     */
    public synchronized GameState getStateOfGame(int gameId, int gameLevelId) {
        for (GameState state : gameStates) {
            if (state.getGameId() == gameId && state.getGameLevelId() == gameLevelId) {
                return state;
            }
        }
        return null;
    }
}
