import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

public class MainFrame extends JFrame implements MouseListener, KeyListener {
    /**
     * This is the title bar height. The board is drawn below it, and the window is made this much
     * narrower than tall.
     */
    private final int headerSize = 23;
    private boolean gameStarted = false;
    private boolean gameEnded = false;
    private int [] playerInit = {0,0,0,0};
        // represents modes of each of 4 players; 
        // 0 = off, 1 = manual, 2 = bot
    private int turn = 1;
    private int winner = 0;
    private int movesAhead = 3; // how many moves the bot looks ahead
    private int [][] dots;
    private int [][] player;
        // 0 being no player, 1-4 representing players 1-4, 5 an unclaimed base
    
    public MainFrame() {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // creates a square just from current screen resolution
        int size = Math.min(d.width, d.height - headerSize - 11); // 11 to be nice
        setSize(size - headerSize, size);
        setTitle("Clonium");
        // load window icon from file
        try {setIconImage(ImageIO.read(new File("src/icon.png")));} catch (IOException e) {System.out.println("shucks");}
        resetGrid();
        setVisible(true);
        // This must follow setVisible, since a buffer strategy needs a displayable window.
        createBufferStrategy(3);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        this.addMouseListener(this);
        this.addKeyListener(this);
    }

    @Override
    public void paint(Graphics g) {
        // Order matters: the background goes first and the winner image last, so it covers the
        // grid.
        drawBg(g);
        drawGrid(g);
        drawWinner(g);
    }
    
    private void drawGrid(Graphics g) {
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++)
                drawSquare(i, j, g);
    }
    
    private void drawBg(Graphics g) {
        int [] dim = windowDim();
        int w = dim[0];
        int h = dim[1];
        g.setColor(new Color(255, 255, 255));
        g.fillRect(0, 0, w, h);
    }
    
    private void drawWinner(Graphics g) {
        int [] dim = getDim();
        if (gameEnded) {
            // determine correct image, replace file name
            String filepath = "src/";
            if (winner == 1) filepath += "redwins.png";
            else if (winner == 2) filepath += "bluewins.png";
            else if (winner == 3) filepath += "yellowwins.png";
            else if (winner == 4) filepath += "greenwins.png";
            try {
                // The image is reread on every paint and scaled over the whole grid.
                BufferedImage image = ImageIO.read(new File(filepath));
                g.drawImage(image, dim[0], dim[1], dim[2], dim[2], null);
            } catch (IOException e) {System.out.println("fuck");}
        }
    }
    
    private void drawSquare(int x, int y, Graphics g) {
        int [] dim = getDim(); // x, y, sidelength 
        int left = dim[0];
        int top = dim[1];
        // A side of 1023 gives cells of 127 and spacing of 5 + 5 = 10.
        int cellSize = dim[2] / 8;
            // size of edge of each individual cell
        int spacing = (5 + (dim[2] / 200));
            // border width around each square, also the dot size
        int leftX = (x * cellSize) + left;
        int topY = (y * cellSize) + top;
        try { // board may not exist yet
            if (player[x][y] == 0) g.setColor(new Color(191,191,191));
            else if (player[x][y] == 1) g.setColor(new Color(255,95,95));
            else if (player[x][y] == 2) g.setColor(new Color(95,95,255));
            else if (player[x][y] == 3) g.setColor(new Color(223,223,0));
            else if (player[x][y] == 4) g.setColor(new Color(95,255,95));
            else if (player[x][y] == 5) g.setColor(new Color(127,127,127)); // unclaimed base color
            // fill in square; note x, y coordinates represent top left since fillRect
            g.fillRect(leftX + spacing, topY + spacing, cellSize - (spacing * 2), cellSize - (spacing * 2));
            // draw dots in the center of square
            // current player's dots are grey, others black
            if (player[x][y] == turn) g.setColor(new Color(127,127,127));
            else g.setColor(new Color(0,0,0));
            
            // Odd counts add a centre dot, 2 or more add one diagonal pair, and 4 or more add the
            // other pair. So 3 dots show as a pair plus the centre.
            if (dots[x][y] % 2 == 1) g.fillOval(leftX + (cellSize / 2) - (spacing / 2), topY + (cellSize / 2) - (spacing / 2), spacing, spacing);
            if (dots[x][y] >= 2){
                g.fillOval(leftX + (cellSize / 2) - (spacing * 2), topY + (cellSize / 2) - (spacing * 2), spacing, spacing);
                g.fillOval(leftX + (cellSize / 2) + spacing,        topY + (cellSize / 2) + spacing,        spacing, spacing);
            }
            if (dots[x][y] >= 4){
                g.fillOval(leftX + (cellSize / 2) + spacing,        topY + (cellSize / 2) - (spacing * 2), spacing, spacing);
                g.fillOval(leftX + (cellSize / 2) - (spacing * 2),  topY + (cellSize / 2) + spacing,       spacing, spacing);
            }
        } catch (NullPointerException e) {}
    }
    
    /**
     * A 1023 x 1046 window gives h = 1023, which is not wide, so the grid sits at 0, 23 with side
     * 1023.
     */
    private int [] getDim() {
        // returns x, y, and side length of corresponding grid 
        int [] ret = new int[3];
        int [] dim = windowDim();
        int w = dim[0];
        int h = dim[1] - headerSize;
        if (w > h) {
            // wide, so put in middle from left to right
            ret[0] = (w - h) / 2; // blank space on left edge
            ret[1] = headerSize; // headerSize from top
            ret[2] = h; // length of grid
        } else {
            // tall, so put in middle from top to bottom
            ret[0] = 0; // left edge
            ret[1] = ((h - w) / 2) + headerSize; // headerSize plus buffer from top
            ret[2] = w; // length of grid
        }
        return ret;
    }
    
    private int [] windowDim() {
        // returns w, h of window
        Rectangle r = this.getBounds();
        int w = (int)r.getWidth();
        int h = (int)r.getHeight();
        int [] ret = new int[2];
        ret[0] = w;
        ret[1] = h;
        return ret;
    }
    
    private int [] getSquare(int x, int y) {
        // return which square the click occupied
        // -1, -1 if none
        
        int [] dim = getDim();
        int left = dim[0];
        int top = dim[1];
        
        int cellSize = dim[2] / 8;
        int spacing = (5 + (dim[2] / 200));

        int [] ret = {-1, -1};
        
        x -= left;
        y -= top;
        
        if (x % cellSize < spacing || x % cellSize > spacing ||
                y % cellSize < spacing || y % cellSize > spacing){
            // With cells of 127, x = 300 gives index 2. Results can lie outside 0-7, so callers
            // check them before use.
            ret[0] = x / cellSize; // integer division gives the cell index
            ret[1] = y / cellSize;
        }
            
        return ret;
    }
    
    private void togglePlayer(int i, int j, int p) {
        // During setup the base's dot count shows its mode: 1 dot is manual and 2 is bot. It stays
        // in step with playerInit because both start from 0 together.
        dots[i][j] = (dots[i][j] + 1) % 3; // 0, 1, 2 ; 2 = bot
        playerInit[p] = (playerInit[p] + 1) % 3; // 0 = off, 1 = manual, 2 = bot
        repaint();
    }
    
    private void startGame() {
        gameStarted = true;
        gameEnded = false;
        System.out.println("The game has begun!");
        System.out.println("This figures to be one for the ages.");
        
        // Active bases start with 3 dots so their first click splits. Inactive bases lose the 5
        // marker and become empty.
        if (playerInit[0] >= 1) {dots[1][1] = 3; player[1][1] = 1;} else player[1][1] = 0;
        if (playerInit[1] >= 1) {dots[1][6] = 3; player[1][6] = 2;} else player[1][6] = 0;
        if (playerInit[2] >= 1) {dots[6][1] = 3; player[6][1] = 3;} else player[6][1] = 0;
        if (playerInit[3] >= 1) {dots[6][6] = 3; player[6][6] = 4;} else player[6][6] = 0;
        turn = 4; // endTurn moves on to the first active player
        // endTurn may hand the first turn straight to a bot.
        endTurn();
    }
    
    private void resetGrid() {
        // bases are marked 5 until players join
        int [][] initDots = {{0, 0, 0, 0, 0, 0, 0, 0},
                             {0, 0, 0, 0, 0, 0, 0, 0},
                             {0, 0, 0, 0, 0, 0, 0, 0},
                             {0, 0, 0, 0, 0, 0, 0, 0},
                             {0, 0, 0, 0, 0, 0, 0, 0},
                             {0, 0, 0, 0, 0, 0, 0, 0},
                             {0, 0, 0, 0, 0, 0, 0, 0},
                             {0, 0, 0, 0, 0, 0, 0, 0}};
        
        // Boards are indexed [x][y]. Bases sit at 1,1; 1,6; 6,1 and 6,6, matching startGame and
        // mouseClicked.
        int [][] initPlayer = {{0, 0, 0, 0, 0, 0, 0, 0},
                               {0, 5, 0, 0, 0, 0, 5, 0},
                               {0, 0, 0, 0, 0, 0, 0, 0},
                               {0, 0, 0, 0, 0, 0, 0, 0},
                               {0, 0, 0, 0, 0, 0, 0, 0},
                               {0, 0, 0, 0, 0, 0, 0, 0},
                               {0, 5, 0, 0, 0, 0, 5, 0},
                               {0, 0, 0, 0, 0, 0, 0, 0}};
        dots = initDots;
        player = initPlayer;
    }
    
    private void placeDot(int x, int y) {
        if (player[x][y] == turn && !gameEnded) { // a click you can do something with
            addDot(x, y);
            checkForSplits(); // recurs through to fixed point
            // endTurn can run bot turns through consult, which calls placeDot again. So
            // consecutive bot turns all play out inside this call.
            endTurn();
        }
    }
    
    private void addDot(int x, int y){
        // Nothing splits here; checkForSplits resolves overflow after the move. Neighbours reached
        // by a split take the mover's colour.
        player[x][y] = turn;
        dots[x][y]++;
    }
    
    private void split(int x, int y){
        // Dots above 4 are kept, and the owner is cleared only when none remain.
        dots[x][y] -= 4;
        if (dots[x][y] == 0) player[x][y] = 0;
        if (x > 0) addDot(x - 1, y);
        if (x < 7) addDot(x + 1, y);
        if (y > 0) addDot(x, y - 1);
        if (y < 7) addDot(x, y + 1);
    }
    
    private void checkForSplits(){
        boolean anySplits = false;
        Graphics g = this.getGraphics();
        // Each pass is painted with a 500 ms pause between passes, so chain reactions show wave by
        // wave. A split can push a square later in the same scan over 3, and that square splits in
        // this pass.
        this.paint(g);
        for (int i = 0; i < 8; i++){
            for (int j = 0; j < 8; j++){
                if (dots[i][j] > 3){
                    anySplits = true;
                    split(i, j);
                }
            }
        }
        if (anySplits){
            try {Thread.sleep(500);} catch (InterruptedException e) {System.out.println("dang");}
            checkForSplits();
        }
    }
    
    private void consult(){
        // A fresh Bot is made each turn and searches with the current movesAhead value.
        Bot bot = new Bot(dots, player);
        int [] botMove = bot.move(dots, player, turn, movesAhead);
        try {Thread.sleep(200);} catch (InterruptedException e) {System.out.println("darn");}
        placeDot(botMove[0], botMove[1]);
    }
    
    private void endTurn(){
        // Consult whichever bot, if scheduled for current player
        checkIfWon();
        boolean reachedPlayer = false;
        // check if everyone except this player is dead
        // if this is the case will return current player as next player
        while (!reachedPlayer){
            // Players with no squares are skipped, and 4 wraps to 1.
            turn = turn % 4 + 1;
            if (countDots(dots, player)[turn - 1][1] > 0) {
                reachedPlayer = true;
                Graphics g = this.getGraphics();
                this.paint(g);
                if (playerInit[turn - 1] == 2 && !gameEnded) consult();
            }
        }
    }
    
    private void checkIfWon(){
        int playersLeft = 0;
        // winner ends as the highest-numbered player with squares. It only matters when exactly
        // one player is left.
        winner = 0;
        int [][] dotCount = countDots(dots, player);
        for (int i = 0; i < 4; i++){
            if (dotCount[i][1] > 0){
                playersLeft++;
                winner = i + 1;
            }
        }
        if (playersLeft == 1){
            gameEnded = true;
            System.out.println("Game over! Player " + winner + " wins!");
            System.out.println("A dominant performance.");
        }
    }
    
    /**
     * Same tally as in Bot: row p - 1 holds player p's dots and squares. Squares marked 5 are not
     * counted.
     */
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
    
    @Override
    public void mouseClicked(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        int [] xy = getSquare(x, y);
        // Before the start, only the four base squares react, and each toggles its own player's
        // mode.
        if (!gameStarted) { // check corners
            if (xy[0] == 1 && xy[1] == 1){ // player 1's base, red
                togglePlayer(1, 1, 0);
            } else if (xy[0] == 1 && xy[1] == 6){ // player 2's base, blue
                togglePlayer(1, 6, 1);
            } else if (xy[0] == 6 && xy[1] == 1){ // player 3's base, yellow
                togglePlayer(6, 1, 2);
            } else if (xy[0] == 6 && xy[1] == 6){ // player 4's base, green
                togglePlayer(6, 6, 3);
            }
        } else if (!gameEnded && (xy[0] >= 0 && xy[1] >= 0 && xy[0] < 8 && xy[1] < 8)){
            placeDot(xy[0], xy[1]);
        }
    }
    
    @Override
    public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();
        if (key == KeyEvent.VK_SPACE) {
            if (gameStarted){
                // Space during or after a game returns to setup with all players off.
                resetGrid();
                gameStarted = false;
                gameEnded = false;
                winner = 0;
                playerInit = new int [] {0, 0, 0, 0};
                this.repaint();
            } else if (!gameStarted) {
                int numPlayers = 0;
                for (int i = 0; i < 4; i++) if (playerInit[i] > 0) numPlayers++;
                if (numPlayers >= 2) startGame(); // don't start if only 1 player
            }
        } else if (key == KeyEvent.VK_0){
            // Lookahead keys work at any time and apply from the next bot turn.
            movesAhead = 0;
        } else if (key == KeyEvent.VK_1){
            movesAhead = 1;
        } else if (key == KeyEvent.VK_2){
            movesAhead = 2;
        } else if (key == KeyEvent.VK_3){
            movesAhead = 3;
        } else if (key == KeyEvent.VK_4){
            movesAhead = 4;
        } else if (key == KeyEvent.VK_5){
            movesAhead = 5;
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {}

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void keyTyped(KeyEvent keyEvent) {}

    @Override
    public void keyReleased(KeyEvent keyEvent) {}

}
