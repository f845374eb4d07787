/*
 * Sets up an 8 by 8 board as two parallel arrays, one for each square's owner and one for its dot
 * count. It then asks a Bot for player 1's move at a given look-ahead depth and checks which
 * square it picks.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class BotTest {
    private final int[][] dots = new int[8][8], player = new int[8][8];

    private void put(int x, int y, int p, int d) {
        player[x][y] = p;
        dots[x][y] = d;
    }

    private int[] move(int toGo) {
        int[] move = new Bot(dots, player).move(dots, player, 1, toGo);
        // Only the first two entries of the bot's result are compared, as the chosen square's x
        // and y.
        return new int[] {move[0], move[1]};
    }

    @Test
    void botPlaysTheMoveThatLeavesItTheMostDots() {
        put(0, 0, 1, 1);
        put(4, 4, 1, 3);
        put(4, 5, 2, 2);
        // With no look-ahead, red can only choose between its two squares, and (4, 4) already
        // holds three dots.
        assertArrayEquals(new int[] {4, 4}, move(0));
    }

    @Test
    void lookingAheadTheBotAvoidsTheSquareThatTheNextPlayerTakes() {
        // (1, 4) and (5, 1) both give red five dots now, but blue's split at (1, 5) then takes (1, 4)
        put(1, 4, 1, 1);
        put(1, 5, 2, 3);
        put(5, 1, 1, 3);
        assertArrayEquals(new int[] {5, 1}, move(1));
    }
}
