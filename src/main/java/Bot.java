import java.util.Arrays;

// Simulates moves on a copy of the board and looks ahead a given number of turns,
// choosing the move that gives the current player the most dots.

public class Bot {
    
    /**
     * Copies are refilled for each candidate move; the copies are changed while the moves passed
     * in are left untouched.
     */
    private int [][] cDots = new int [8][8]; 
        // Keeps track of game state at this and deeper levels
    
    private int [][] cPlayer = new int [8][8];
        // keeps track of which player owns each square
    
    private boolean checked [][] = new boolean [8][8];
    
    /**
     * This is the player whose move is simulated. addDot stamps it on changed squares, and endTurn
     * advances from it.
     */
    private int turn;
    
    /**
     * Squares marked in checked are never tried as moves by move. Every other square the player
     * owns is tried.
     */
    public Bot(int[][] dots, int [][] player){
        for (int i = 0; i < 8; i++){
            for (int j = 0; j < 8; j++){
                checked[i][j] = false;
            }
        }
        
        // mark full squares that border a full square of the same owner
        for (int i = 0; i < 8; i++){
            for (int j = 0; j < 8; j++){
                if (dots[i][j] == 3 || checked[i][j]){// only the neighbours at i + 1 and j + 1 are checked
                    if (i < 7)
                        if (dots[i + 1][j] == 3 && player[i + 1][j] == player [i][j]) checked[i + 1][j] = true;
                    if (j < 7) 
                        if (dots[i][j + 1] == 3 && player[i][j + 1] == player [i][j]) checked[i][j + 1] = true;
                }
            }
        }
    }
    
    /**
     * Returns x, y, then dot totals for players 1-4 in slots 2-5. With toGo 3, each candidate is
     * played four levels deep, with up to 64 candidates per level. If the player has no usable
     * square, the result stays 0, 0 with scores of -1.
     */
    public int[] move(int[][] dots, int [][] player, int turn, int toGo){
        this.turn = turn;
        int [] bestMove = new int [7];
        bestMove[0] = 0;
        bestMove[1] = 0;
        for (int i = 2; i < 6; i++ ) bestMove[i] = -1;
        bestMove[6] = 4;
        // x, y coordinate; dots for each of 4 players; then number of players
        for (int i = 0; i < 8; i++){ // search board for current player
            for (int j = 0; j < 8; j++){
                if (player[i][j] == turn && !checked[i][j]){ // if found player and not blocked
                    // reset current board
                    for (int k = 0; k < dots.length; k++) cDots[k] = Arrays.copyOf(dots[k], dots[k].length);
                    for (int k = 0; k < player.length; k++) cPlayer[k] = Arrays.copyOf(player[k], player[k].length);
                    addDot(i, j); // make a move in this square
                    if (toGo > 0){
                        Bot newBot = new Bot(cDots, cPlayer);
                        // let the next player's bot play on from the resulting board
                        int newMove [] = newBot.move(cDots, cPlayer, endTurn(), toGo - 1);
                        // Slot turn + 1 holds this player's total, so player 2 reads slot 3.
                        if (newMove[turn + 1] > bestMove[turn + 1]){
                            // Overwrite the deeper level's coordinates so the caller gets the move
                            // made at this level.
                            newMove[0] = i; // append current x
                            newMove[1] = j;
                            bestMove = newMove;
                        }
                    } else {
                        int [][] dotCount = countDots(cDots, cPlayer);
                        // if highest dot count yet
                        if (dotCount[turn - 1][0] > bestMove[turn + 1]){
                            bestMove[0] = i;
                            bestMove[1] = j; // put relevant x and y in return value
                            // Row k - 2 of the count is player k - 1, so slots 2-5 get players
                            // 1-4.
                            for (int k = 2; k < 6; k++) bestMove[k] = countDots(cDots, cPlayer)[k - 2][0]; // put score in return value
                        }
                    }
                }
            }
        }    
        return bestMove;
    }
    
    // below methods deal with the state of the current board
    
    private void addDot(int x, int y){
        // Overflow splits at once and recursively, so a whole chain finishes before addDot
        // returns.
        cDots[x][y]++;
        cPlayer[x][y] = turn;
        if (cDots[x][y] > 3) split(x, y);
    }
    
    private void split(int x, int y){
        // The square is emptied entirely. An edge square passes on only 3 dots and a corner only
        // 2.
        cDots[x][y] = 0;
        cPlayer[x][y] = 0;
        if (x > 0) addDot(x - 1, y);
        if (x < 7) addDot(x + 1, y);
        if (y > 0) addDot(x, y - 1);
        if (y < 7) addDot(x, y + 1);
    }
    
    private int [][] countDots(int [][] dots, int[][] player){
        // loops through entire grid, checks every player, and adds their total dots
        // returns dots and number of squares for each player
        // 0 is player 1
        int [][] toRet = new int [4][2]; // [player 1, player 2, player 3, player 4][dots, num squares]

        for (int i = 0; i < 4; i++){// set starting values to 0
            for (int j = 0; j < 2; j++){
                toRet[i][j] = 0;
            }
        }
        for (int i = 0; i < 8; i++){// for each square
            for (int j = 0; j < 8; j++){
                for (int k = 1; k <= 4; k++){// check if player occupies
                    if (player[i][j] == k){
                        toRet[k - 1][0] += dots[i][j];
                        toRet[k - 1][1]++;
                    }
                }
            }
        }
        return toRet;
    }
    
    private int endTurn(){// next player that still owns a square
        boolean reachedPlayer = false;
        // check if everyone except this player is dead
        // if this is the case will return current player as next player
        int newTurn = turn;
        while (!reachedPlayer){
            // Wraps 4 back to 1, since 4 % 4 + 1 = 1. Players without squares are skipped.
            newTurn = newTurn % 4 + 1;
            if (countDots(cDots, cPlayer)[newTurn - 1][1] > 0) reachedPlayer = true;
        }
        return newTurn;
    }
    
}
