/*
 * Builds MainFrames and feeds them mouse clicks and key presses through dispatchEvent. It then
 * reads private board fields by reflection, or paints the frame into an image, to check the
 * result. Standard output is redirected before each test so printed game messages can be asserted,
 * and every frame is disposed afterwards. Clicks are aimed by recomputing the frame's board
 * layout, so centre must stay in step with how the frame draws squares.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives a real MainFrame through its own listeners, one test for each job in JOBS.md.
class MainFrameTest {
    /**
     * The exact colour expected where the frame draws a grey base or grey dots; pixel comparisons
     * are strict equality.
     */
    private static final Color BASE_GREY = new Color(127, 127, 127);
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private MainFrame frame;

    @BeforeAll
    static void loadMouseEvent() {
        // MouseEvent's set-up takes the AWT lock, which the toolkit holds while it waits for
        // that set-up when the pointer crosses a new window: run it before any window exists
        MouseEvent.getMouseModifiersText(0);
    }

    @BeforeEach
    void capture() {
        // Autoflush makes each println reach the buffer at once, so the following assertions see
        // it.
        System.setOut(new PrintStream(printed, true));
    }

    @AfterEach
    void close() {
        System.setOut(stdout);
        // Disposing every frame also closes the one Main.main opens, which the test holds no field
        // for until it looks it up.
        for (Frame f : Frame.getFrames()) f.dispose();
    }

    // centre of square (x, y) where the frame draws it
    private Point centre(int x, int y) {
        // Assumes a 23-pixel title bar and a largest square board centred below it. For example,
        // 400 by 423 gives side 400 and cell 50, so square (1, 1) is at (75, 98).
        int w = frame.getWidth(), h = frame.getHeight() - 23;
        int side = Math.min(w, h), cell = side / 8;
        return new Point((w - side) / 2 + x * cell + cell / 2, 23 + (h - side) / 2 + y * cell + cell / 2);
    }

    private void click(int x, int y) {
        Point p = centre(x, y);
        // dispatchEvent hands the event straight to the frame's listeners instead of queueing it,
        // so its effects are visible on the next line.
        frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_CLICKED, 0, 0, p.x, p.y, 1, false));
    }

    private void press(int key) {
        // Only the key code is set, with CHAR_UNDEFINED, so the frame must react to key codes
        // rather than typed characters.
        frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
    }

    private Object get(String name) throws Exception {
        // getDeclaredField only finds fields declared on MainFrame itself, and setAccessible opens
        // the private ones.
        Field f = MainFrame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(frame);
    }

    private int[][] dots() throws Exception {
        return (int[][]) get("dots");
    }

    private int[][] player() throws Exception {
        return (int[][]) get("player");
    }

    // sets square (x, y) to owner p with d dots
    private void put(int x, int y, int p, int d) throws Exception {
        // The reflected arrays are the frame's own objects, so these writes change the live board.
        player()[x][y] = p;
        dots()[x][y] = d;
    }

    private Color painted(Point p) {
        // Painting into an off-screen image of the frame's size checks colours without depending
        // on what is on screen.
        BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
        frame.paint(image.getGraphics());
        return new Color(image.getRGB(p.x, p.y));
    }

    // a new frame with red and blue seated as persons, game started
    private void startRedAndBlue() {
        frame = new MainFrame();
        // One click on each base seats it as a person.
        click(1, 1);
        click(1, 6);
        press(KeyEvent.VK_SPACE);
    }

    @Test
    void startOpensTheBoardWithGreyBasesAndTheIcon() throws Exception {
        // hold the starting thread in setVisible, so that the window paints before the constructor ends
        AWTEventListener slowShow = e -> {
            // Only the SHOWING_CHANGED event from a MainFrame is delayed, so other windows and
            // hierarchy changes run at full speed.
            if (e.getSource() instanceof MainFrame && ((HierarchyEvent) e).getChangeFlags() == HierarchyEvent.SHOWING_CHANGED)
                try {Thread.sleep(1000);} catch (InterruptedException x) {}
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(slowShow, AWTEvent.HIERARCHY_EVENT_MASK);
        Main.main(new String[0]);
        // Removed straight away so later tests are not slowed.
        Toolkit.getDefaultToolkit().removeAWTEventListener(slowShow);
        // Main keeps no reference we can reach, so the shown frame is taken from the open frames.
        frame = (MainFrame) Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().get();
        assertEquals("Clonium", frame.getTitle());
        assertNotNull(frame.getIconImage());
        Robot robot = new Robot();
        // Unlike painted, Robot reads the real screen, so pending paint work must finish first.
        robot.waitForIdle();
        Point screen = frame.getLocationOnScreen(), base = centre(6, 6);
        assertEquals(BASE_GREY, robot.getPixelColor(screen.x + base.x, screen.y + base.y));
    }

    @Test
    void clicksOnABaseCycleOffPersonBotOff() throws Exception {
        frame = new MainFrame();
        click(3, 3);
        // (3, 3) is not a base, so clicking it seats nobody.
        assertArrayEquals(new int[] {0, 0, 0, 0}, (int[]) get("playerInit"));
        for (int mode : new int[] {1, 2, 0}) {
            // (6, 1) is the third base, so its mode shows at index 2, and its dot count mirrors
            // the mode.
            click(6, 1);
            assertArrayEquals(new int[] {0, 0, mode, 0}, (int[]) get("playerInit"));
            assertEquals(mode, dots()[6][1]);
        }
    }

    @Test
    void numberKeysSetTheBotLookAhead() throws Exception {
        frame = new MainFrame();
        assertEquals(3, get("movesAhead"));
        press(KeyEvent.VK_5);
        assertEquals(5, get("movesAhead"));
        // Zero is accepted as a depth, not only 1 to 9.
        press(KeyEvent.VK_0);
        assertEquals(0, get("movesAhead"));
    }

    @Test
    void spaceStartsOnlyWithTwoSeated() throws Exception {
        frame = new MainFrame();
        click(1, 1);
        press(KeyEvent.VK_SPACE);
        // A single seated player is not enough to start.
        assertEquals(false, get("gameStarted"));
        click(6, 6);
        press(KeyEvent.VK_SPACE);
        assertTrue(printed.toString().contains("The game has begun!"));
        assertEquals(1, get("turn"));
        // Seated bases get owners 1 and 4 with three dots each, and unseated bases are left empty.
        assertArrayEquals(new int[] {1, 0, 0, 4}, new int[] {player()[1][1], player()[1][6], player()[6][1], player()[6][6]});
        assertArrayEquals(new int[] {3, 0, 0, 3}, new int[] {dots()[1][1], dots()[1][6], dots()[6][1], dots()[6][6]});
    }

    @Test
    void aPersonAddsADotOnlyToTheirOwnSquare() throws Exception {
        startRedAndBlue();
        // It is player 1's turn, so clicking blue's square and an empty square both change
        // nothing.
        click(1, 6);
        click(4, 4);
        assertEquals(3, dots()[1][6]);
        assertEquals(0, dots()[4][4]);
        assertEquals(1, get("turn"));
        click(1, 1);
        // Red's three-dot square reaches four and splits, leaving it empty and passing the turn.
        assertEquals(0, dots()[1][1]);
        assertEquals(2, get("turn"));
    }

    @Test
    void splitsChainAndTakeNeighboursWithFewerAtCornersAndEdges() throws Exception {
        startRedAndBlue();
        put(1, 1, 0, 0);
        put(0, 0, 1, 3);
        put(1, 0, 2, 3);
        click(0, 0);
        // the corner gives two dots, the captured edge square three
        int[][] dots = dots(), player = player();
        // The corner at four sends one dot each to (1, 0) and (0, 1). (1, 0) then holds four,
        // turns red, and sends one each to (0, 0), (2, 0) and (1, 1), leaving itself empty.
        assertArrayEquals(new int[] {1, 0, 1, 1, 1}, new int[] {dots[0][0], dots[1][0], dots[2][0], dots[0][1], dots[1][1]});
        assertArrayEquals(new int[] {1, 0, 1, 1, 1}, new int[] {player[0][0], player[1][0], player[2][0], player[0][1], player[1][1]});
        // Blue still owns (1, 6), so the turn goes to player 2.
        assertEquals(2, get("turn"));
    }

    @Test
    void theTurnSkipsPlayersWithNoSquaresAndGreysTheMoversDots() throws Exception {
        frame = new MainFrame();
        click(1, 1);
        click(6, 1);
        press(KeyEvent.VK_SPACE);
        assertEquals(BASE_GREY, painted(centre(1, 1)));
        assertEquals(Color.BLACK, painted(centre(6, 1)));
        click(1, 1);
        // The bases seated are the first and third, so player 2 owns nothing and is skipped after
        // player 1 moves.
        assertEquals(3, get("turn"));
    }

    @Test
    void aBotMovesOnItsTurnWithNoClick() throws Exception {
        frame = new MainFrame();
        click(1, 1);
        // Two clicks make (1, 1) a bot, and (1, 6) stays a person.
        click(1, 1);
        click(1, 6);
        press(KeyEvent.VK_SPACE);
        // No click comes after the space press, so the bot's move must happen inside it.
        assertEquals(1, player()[2][1]);
        assertEquals(2, get("turn"));
    }

    @Test
    void winCoversTheBoardInTheWinnersColourAndStopsClicks() throws Exception {
        startRedAndBlue();
        put(1, 1, 0, 0);
        // Both bases are cleared so blue's only square is (1, 0), which the corner split captures.
        put(1, 6, 0, 0);
        put(0, 0, 1, 3);
        put(1, 0, 2, 1);
        click(0, 0);
        assertTrue(printed.toString().contains("Game over! Player 1 wins!"));
        Point centre = centre(0, 0), gap = centre(1, 1);
        // The point halfway between two square centres holds no dot, so only the winner's cover
        // colour can appear there.
        assertEquals(new Color(255, 95, 95), painted(new Point((centre.x + gap.x) / 2, (centre.y + gap.y) / 2)));
        click(0, 1);
        // After the win, clicks no longer add dots.
        assertEquals(1, dots()[0][1]);
    }

    @Test
    void spaceDuringAGameResetsToSeating() throws Exception {
        startRedAndBlue();
        press(KeyEvent.VK_SPACE);
        assertEquals(false, get("gameStarted"));
        assertArrayEquals(new int[] {0, 0, 0, 0}, (int[]) get("playerInit"));
        // A reset base shows owner 5 with no dots, and a click then seats it again.
        assertEquals(5, player()[1][1]);
        assertEquals(0, dots()[1][1]);
        click(1, 1);
        assertEquals(1, dots()[1][1]);
    }
}
