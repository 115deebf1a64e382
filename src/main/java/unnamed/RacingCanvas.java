/*
 * Runs the whole game on one Canvas. A background thread, started by the constructor, ticks about
 * every 100 ms: it advances the logic for the current top-level state, then forces a synchronous
 * repaint, while paint and keyPressed branch on the same state. The static state byte runs 0
 * splash, 1 loading or switching, 2 menus (menuState picks the screen, drawn by GameView or
 * DialogPanel), 3 racing and 4 the pause menu over the race. setNextState only stores a target
 * code and sets state 1; the next loop tick then rebuilds GameView or loads a race from the
 * trackName and configName resources. Key events arrive on the event thread and reach the loop
 * through shared static fields such as state, lastKey and quitRequested.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import screen.MainMidlet;

/**
 * Extends Canvas for painting and key events and implements Runnable so the same object is the
 * body of gameThread; most fields are static, so the event thread and the loop thread share them.
 */
public final class RacingCanvas extends Canvas implements Runnable {
    /**
     * Kept so the loop can call notifyDestroyed once quitRequested is set.
     */
    private static MainMidlet midlet;
    /**
     * Last Graphics handed to paint; the loop does no work until this is non-null, and
     * setLoadingProgress draws into it directly from the loop thread.
     */
    private Graphics graphics = null;
    private Thread gameThread = null;
    /**
     * Milliseconds the canvas ran, stored on quit; it is still 0 when the constructor derives
     * startMillis from it, so startMillis starts as the construction time.
     */
    private long elapsedTime;
    /**
     * Reference time for the splash: paint shows logo1 for the first 2000 ms after it and logo2 up
     * to 4000 ms.
     */
    private long startMillis;
    /**
     * Frame counters: the time since lastFrameTime is summed each tick, and both counters reset
     * once a second has built up. Because lastFrameTime starts at -1, the first tick adds the
     * whole clock value and resets at once.
     */
    private long lastFrameTime = -1;
    private long fpsAccumulator = 0;
    private int frameCount = 0;
    /**
     * Screen size is copied from UiConfig once, when the class is initialised.
     */
    private static int screenWidth = UiConfig.screenWidth;
    private static int screenHeight = UiConfig.screenHeight;
    private GameView gameView = null;
    private AnimatedSprite animation;
    /**
     * True while the start animation plays; the race loop turns physics on when it finishes.
     */
    private boolean animating;
    private Landscape track = null;
    /**
     * Track geometry for the current race; releaseResources clears it.
     */
    private static Track level;
    /**
     * Set when the player passes lapLimit; it stops the race clock and starts strikeCountdown.
     */
    private static boolean raceOver = false;
    private CarController player;
    public boolean paused = false;
    /**
     * Top-level state: 0 splash, 1 loading, 2 menus, 3 racing, 4 pause menu or its confirmation
     * over the race.
     */
    private static byte state = 0;
    /**
     * Screen inside state 2, switched on by both paint and keyPressed, for example 9 the timed
     * loading screen, 10 paintMenu, 2 paintLevelSelect, 11 paintRecords and 99 the DialogPanel.
     */
    private static int menuState;
    /**
     * Counters cleared by every setSubState call; startTransition sets transitionTicks to 201.
     */
    static int transitionTicks;
    static int pendingCount;
    static int selectPhase;
    /**
     * The menuState in force before the last setSubState call.
     */
    public static int previousState;
    /**
     * Resource base names: a race loads /trackName.cfg and /trackName.level, and the car from
     * /configName.cfg.
     */
    static String trackName;
    static String configName;
    /**
     * Four pause entries whose indices match menuSelection 0 to 3: 0 resumes, 1 reloads the race,
     * 2 goes to the main menu, 3 quits.
     */
    private static String[] pauseMenuItems;
    /**
     * The race ends once player.lap exceeds this value.
     */
    private byte lapLimit = 1;
    private static DialogPanel scene;
    /**
     * Paints spent in menuState 9; past 100 the main menu opens.
     */
    private int idleTicks = 0;
    /**
     * Pause menu cursor: 0 to 3 marks the highlighted entry, and a negative value -n means entry n
     * waits on the confirmation screen.
     */
    private int menuSelection = 0;
    public static boolean quitRequested = false;
    /**
     * Adjusted code of the key held during the race, or -99 after any release; the loop passes it
     * to CarController.update on every race tick.
     */
    private static int lastKey;
    private Image logo2Image;
    private Image logo1Image;
    /**
     * Set on the first splash paint; the loop leaves the splash once currentTime, refreshed by
     * each paint, is 4000 ms past it.
     */
    private long splashStart;
    private long currentTime;
    /**
     * Race ticks to wait with the car stopped after the finish before the results screen loads.
     */
    private byte strikeCountdown;
    /**
     * Target stored by setNextState and acted on by the loop in state 1: 0 loads a race, 1 opens
     * menuState 2, 2 opens menuState 11, 3 opens menuState 10.
     */
    private static byte nextStateCode;
    /**
     * Half the size of the ld1.png banner, recomputed on every loading draw.
     */
    private int halfLoadWidth;
    private int halfLoadHeight;
    /**
     * Degrees of the loading arc; drawLoadingScreen adds 3 per draw until loadingTarget, and
     * direct setLoadingProgress calls set it outright.
     */
    private static int loadingProgress;
    private Image loadingImage1;
    private Image loadingImage2;
    private Image digitsImage;
    private Image dialImage;
    /**
     * Where the arc's automatic growth stops; setLoadingProgress rescales a 0 to 100 percentage to
     * 0 to 550.
     */
    private static int loadingTarget = 500;
    /**
     * Soft-key labels; the pause menu uses entries 3 and 4.
     */
    public static String[] menuLabels;

    /**
     * Fills the text tables GameView reads, builds the first GameView and starts the loop thread;
     * state is 0, so the first paints show the splash.
     */
    public RacingCanvas(MainMidlet mainMidlet) {
        byte[] flagPattern = new byte[]{(byte) 0, (byte) 1,
                (byte) 0, (byte) 1, (byte) 1, (byte) 0, (byte) 0, (byte) 1,
                (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 1, (byte) 1,
                (byte) 1, (byte) 1, (byte) 1, (byte) 0, (byte) 0, (byte) 0,
                (byte) 1, (byte) 0, (byte) 1, (byte) 0, (byte) 1, (byte) 0,
                (byte) 0, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1,
                (byte) 0,
                (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 1, (byte) 0,
                (byte) 0, (byte) 0, (byte) 1, (byte) 1, (byte) 1, (byte) 0};

        // Full-screen mode gives the canvas the whole display, with no title or command area.
        this.setFullScreenMode(true);
        midlet = mainMidlet;
        scene = new DialogPanel(0);
        try {
            // The level tables below hold six entries each and are read in step by index, so the
            // entries at one index belong together.
            GameView.levelTitles = new String[][]{
                    {"东京狂飙", ""},
                    {"富士山顶 ", ""},
                    {"雪域高原", ""},
                    {"夜色都市", ""},
                    {"繁华都市", ""},
                    {"平原小镇", ""}};

            GameView.levelDescriptions = new String[][]{
                    {"极速！狂飙在夜色下的", "东京街头。", ""},
                    {"用极速去征服富士山吧！", "", ""},
                    {"超级恐怖的下山弯道，", "做好面对死神的准备！", ""},
                    {"用引擎的轰鸣唤醒", "沉睡中的都市", ""},
                    {"偶尔试试和警车飚车", "，千万不要被抓住哦。", ""},
                    {"迷人的平原小镇，还有", "那诱惑的酒吧和丽人。", ""}
            };
            GameView.levelFileNames = new String[]{"tokyo1", "fuji", "alps1", "dit1", "san1", "milan"};
            GameView.scrollingTitles =
                    new String[]{"兰博基尼 蝙蝠", "法拉利 恩佐", "克莱斯勒 ME2", "道奇 蝰蛇", "保时捷 卡雷拉", "福特 GT-R"};
            GameView.levelKeys = new String[]{"c1", "c2", "c3", "c4", "c5", "c6"};
            GameView.levelProgress = new int[][]{{70, 80, 75},
                    {75, 80, 80}, {80, 85, 85},
                    {85, 85, 90}, {90, 88, 85},
                    {95, 90, 95}};

            menuLabels = new String[]{"重玩", "返回",
                    "菜单", "确定", "返回", "否",
                    "选择", "比赛", "退出"};
            pauseMenuItems = new String[]{"继续游戏", "重新开始",
                    "返回菜单", "退出游戏"};
            // uiStrings[13] is the prompt painted on the pause confirmation screen.
            GameView.uiStrings = new String[]{"这个赛车", "未开启", "确定",
                    "选择赛道", "速度", "操控", "第", "结果", "名称", "时间", "玩家", "电脑",
                    "No.1", "您确定吗？", "圈", "这个赛道", "选择赛车"};
            GameView.aboutLines = new String[]{"关于： ", "内容提供:示例工作室"};
            GameView.helpLines = new String[]{"游戏描述：", "地下街头赛车", "(3D版)", "由最新赛车引擎打", "造的全新形态主视", "角3D赛车手机游", "戏。精致逼真的赛",
                    "道场景，超炫的国", "际顶级跑车，细腻", "爽快的操控，一切", "都足以让您在游戏", "中全情投入！",
                    "", "使用规则：", "可以选择赛车和赛", "道进行比赛；", "",
                    "操作方法：", "菜单中：", "方向键：移动选项", "左软键：对应界面", "下方功能条左侧功",
                    "能", "右软键：对应界面", "下方功能条右侧功", "能", "OK键：确定/选择",
                    "游戏中：",
                    "左、右方向键：控", "制车辆左右转向", "下方向键：刹车", "左软键：对应界面", "下方功能条左侧功",
                    "能", "右软键：对应界面", "下方功能条右侧功", "能"};
        } catch (Exception ex) {
            // A failure here is only printed; the GameView is still built and the thread still
            // started.
            ex.printStackTrace();
        }
        // Built only after the static tables above are filled.
        gameView = new GameView(this, screenWidth, screenHeight);
        state = 0;
        this.startMillis = System.currentTimeMillis() - this.elapsedTime;
        // The loop runs only while gameThread still refers to this thread, so clearing the field
        // is how it is stopped.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Only clears paused; state stays 4 if hideNotify moved it there, so play resumes at the pause
     * menu.
     */
    protected final void showNotify() {
        if (this.paused) {
            this.paused = false;
        }
    }

    /**
     * Called when the canvas leaves the screen: during a race this opens the pause menu first,
     * then paused stops the loop from ticking and repainting until showNotify.
     */
    protected final void hideNotify() {
        RacingCanvas.enterPauseMenu();
        this.paused = true;
    }

    /**
     * Draws one frame for the current state; the loop calls it synchronously through
     * serviceRepaints, and the Graphics kept here is the one setLoadingProgress reuses.
     */
    protected final void paint(Graphics g) {
        this.graphics = g;
        switch (state) {
            case 0: {
                // The first splash paint only loads the logos and sets splashStart, returning
                // without drawing; if loading throws, logo2Image stays null and the next paint
                // tries again.
                if (this.logo2Image == null) {
                    try {
                        Image.createImage("/logo3.png");
                        this.logo2Image = Image.createImage("/logo2.png");
                        this.logo1Image = Image.createImage("/logo1.png");
                        this.splashStart = System.currentTimeMillis();
                        this.currentTime = this.startMillis;
                    } catch (Exception exception) {
                    }

                    return;
                }
                // Later paints refresh currentTime, which the loop compares with splashStart to
                // leave the splash.
                this.currentTime = System.currentTimeMillis();
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, RacingCanvas.screenWidth, RacingCanvas.screenHeight);
                // Both thresholds count from startMillis, the construction time: at 1500 ms logo1
                // shows, at 3000 ms logo2, and past 4000 ms only the white fill until the loop
                // switches state.
                if (this.currentTime - this.startMillis <= 2000L) {
                    g.drawImage(this.logo1Image, RacingCanvas.screenWidth / 2, RacingCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    return;
                }
                if (this.currentTime - this.startMillis <= 4000L) {
                    g.drawImage(this.logo2Image, RacingCanvas.screenWidth / 2, RacingCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    return;
                }
                return;
            }
            case 1: {
                this.drawLoadingScreen(g);
                return;
            }
            case 2: {
                // menuState codes 4 and 6, and any code not listed, draw nothing here.
                switch (menuState) {
                    case 2: {
                        this.gameView.paintLevelSelect(g);
                        return;
                    }
                    case 4:
                    case 6: {
                        return;
                    }
                    case 5: {
                        try {
                            this.gameView.paintTextList(g, GameView.mainMenuItems[1]);
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                    case 7: {
                        this.drawLoadingScreen(g);
                        return;
                    }
                    // Timed loading screen: each paint advances idleTicks and sets the arc's
                    // target to idleTicks percent of 550, so 50 ticks give a target of 275; at
                    // tick 100 the arc jumps to 550, and at 101 the main menu is selected after
                    // one more loading frame.
                    case 9: {
                        ++this.idleTicks;
                        if (this.idleTicks > 100) {
                            RacingCanvas.setSubState(10);
                        }
                        this.setLoadingProgress(this.idleTicks, -1);
                        this.drawLoadingScreen(g);
                        return;
                    }
                    case 10: {
                        this.gameView.paintMenu(g);
                        return;
                    }
                    case 11: {
                        // Records take the time from player, so a race must have created player
                        // before this screen is shown.
                        this.gameView.paintRecords(g, this.player.raceTime);
                        return;
                    }
                    case 12: {
                        try {
                            this.gameView.paintTextList(g, GameView.mainMenuItems[2]);
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                    case 99: {
                        scene.paint(g);
                        return;
                    }
                }
                return;
            }
            // Race HUD; state 4 draws the same frame, then overlays the pause menu or its
            // confirmation.
            case 3:
            case 4: {
                this.track.draw(g);
                g.setColor(0);
                // A 40-pixel black strip at the bottom holds the speed digits and the dial.
                g.fillRect(0, UiConfig.screenHeight - 40, UiConfig.screenWidth, 40);
                long raceTime = this.player.raceTime;
                g.setColor(0);
                // The top bar starts at -5, so only 15 of its rows are on screen; the timer sits
                // in it, right-aligned.
                g.fillRect(0, -5, RacingCanvas.screenWidth, 20);
                g.fillRect(0, RacingCanvas.screenHeight - 20, RacingCanvas.screenWidth, 20);
                g.setColor(0xFFFFFF);
                // player.raceTime holds race milliseconds. Example: 125000 ms becomes 1250 tenths,
                // 125 s, and is shown as "2:5", because seconds are not zero padded.
                int tenths = (int) raceTime / 100;
                int seconds = tenths / 10;
                String timeText = "时间 " + seconds / 60 + ":" + seconds % 60;
                g.drawString(timeText, RacingCanvas.screenWidth - 4, 5, Graphics.TOP | Graphics.RIGHT);
                // player.speed is handled as 16.16 fixed point: its magnitude is scaled by 36/10
                // and only the integer part, speed >> 16, is drawn. For example 10 << 16 becomes
                // 2359296 and shows as 36.
                int speed = (int) (Math.abs(this.player.speed) * 36L / 10L);
                this.drawDigits(g, speed >> 16, RacingCanvas.screenWidth - 65, RacingCanvas.screenHeight - 16, true);
                // drawDigits leaves a clip of the saved size, so the full-screen clip is set again
                // before the dial is drawn.
                g.setClip(0, 0, RacingCanvas.screenWidth, RacingCanvas.screenHeight);
                g.drawImage(this.dialImage, RacingCanvas.screenWidth, RacingCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                // Six red lines, each one pixel shorter at both ends, form a small downward
                // triangle from 11 pixels wide to one pixel near the lower left corner.
                int y = RacingCanvas.screenHeight - 20;
                g.setColor(0xFF0000);
                for (int i = 0; i < 6; ++i) {
                    g.drawLine(i + 10, y + 10 + i, 20 - i, y + 10 + i);
                }
                // speedometer needle: fixed-point angle and radius of the dial
                long angle = 262144L - speed / 60;
                // The needle angle falls as speed rises from 262144 at rest; the radius is 5
                // pixels short of half the dial width, and the centre is the dial's centre in the
                // bottom right corner.
                long len = this.dialImage.getWidth() / 2 - 5;
                int centreX = RacingCanvas.screenWidth - (this.dialImage.getWidth() >> 1);
                int centreY = RacingCanvas.screenHeight - (this.dialImage.getHeight() >> 1);
                // The >> 16 removes the fixed-point scale after multiplying by the radius; sine is
                // subtracted because screen y grows downward, so a positive sine points the needle
                // up.
                int endX = (int) (centreX + (FixedMath.cos(angle) * len >> 16));
                int endY = (int) (centreY - (FixedMath.sin(angle) * len >> 16));
                g.setColor(0);
                g.drawLine(centreX, centreY, endX, endY);
                // A white copy one pixel up and left of the black line gives the needle its
                // outline.
                g.setColor(0xFFFFFF);
                g.drawLine(centreX - 1, centreY - 1, endX - 1, endY - 1);
                // The start animation is drawn centred over the HUD until the loop marks it
                // finished.
                if (this.animating) {
                    this.animation.drawPart(g, RacingCanvas.screenWidth / 2, RacingCanvas.screenHeight / 2, this.animation.currentFrame);
                }
                // From here on only the pause overlay is drawn.
                if (RacingCanvas.state != 4) {
                    return;
                }
                g.setColor(0);
                // Blacking every even row dims the race frame behind the menu.
                for (int i = 0; i < RacingCanvas.screenHeight >> 1; ++i) {
                    int c = i << 1;
                    g.drawLine(0, c, RacingCanvas.screenWidth, c);
                }
                int h = (g.getFont()).getHeight();
                // A non-negative menuSelection shows the list; a negative one shows the
                // confirmation screen below.
                if (this.menuSelection >= 0) {
                    g.fillRect(20, RacingCanvas.screenHeight / 2 - h * 2, RacingCanvas.screenWidth, h * 4);
                    g.setColor(0xFFAE29);
                    // Row n sits at screenHeight/2 - (2 - n) * h, so with h 12 and height 320 the
                    // four rows start at 136, 148, 160 and 172.
                    g.fillRect(20, RacingCanvas.screenHeight / 2 - (2 - this.menuSelection) * h, RacingCanvas.screenWidth, h);
                    g.setColor(0xFFFFFF);
                    for (int i = 0; i < RacingCanvas.pauseMenuItems.length; ++i) {
                        g.drawString(RacingCanvas.pauseMenuItems[i], 22, RacingCanvas.screenHeight / 2 - (2 - i) * h, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(0);
                    // The selected entry is drawn again in black so it reads on the orange bar.
                    g.drawString(RacingCanvas.pauseMenuItems[this.menuSelection], 22, RacingCanvas.screenHeight / 2 - (2 - this.menuSelection) * h, Graphics.TOP | Graphics.LEFT);
                    g.fillRect(0, RacingCanvas.screenHeight - 20, RacingCanvas.screenWidth, 20);
                    g.setColor(0xFFAE29);
                    g.drawString(menuLabels[3], 0, RacingCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString(menuLabels[4], RacingCanvas.screenWidth, RacingCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                    return;
                }
                // Confirmation screen: a full black background with the prompt and two soft-key
                // labels; keyPressed acts on the entry stored as -menuSelection.
                g.setColor(0);
                g.fillRect(0, 0, UiConfig.screenWidth, UiConfig.screenHeight);
                g.setColor(0xFFFFFF);
                g.drawString(GameView.uiStrings[13], 22, RacingCanvas.screenHeight / 2 - h, Graphics.TOP | Graphics.LEFT);
                g.setColor(0);
                g.fillRect(0, RacingCanvas.screenHeight - 20, RacingCanvas.screenWidth, 20);
                g.setColor(0xFFAE29);
                g.drawString("是", 0, RacingCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("否", RacingCanvas.screenWidth, RacingCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Switches the menu screen and clears the per-screen counters; previousState keeps the screen
     * being left.
     */
    public static void setSubState(int newState) {
        previousState = menuState;
        menuState = newState;
        selectPhase = 0;
        transitionTicks = 0;
        pendingCount = 0;
    }

    /**
     * Sets transitionTicks to 201 whatever newOffset is; a later setSubState clears it again.
     */
    public static void startTransition(int newOffset) {
        transitionTicks = 201;
        selectPhase = 0;
    }

    /**
     * Only stores targetState and enters state 1; the work happens on the loop's next tick, and
     * until then paint shows the loading screen. currentSubState is not read.
     */
    public static void setNextState(byte currentSubState, byte targetState) {
        state = 1;
        nextStateCode = targetState;
    }

    /**
     * Pausing works only from a running race, so calls in any other state, such as hideNotify
     * during a menu, change nothing.
     */
    public static void enterPauseMenu() {
        if (RacingCanvas.state != 3) {
            return;
        }
        RacingCanvas.state = 4;
    }

    /**
     * Runs on the event thread. Raw codes are first mapped onto the negative codes the handlers
     * test, then routed by state and, in menus, by menuState.
     */
    protected final void keyPressed(int keyCode) {
        // map raw device codes and digit keys onto the direction/soft-key codes
        int keyAdjusted = keyCode;
        // Codes 1, 2, 5, 6 and 20 and the digit keys 2, 4, 6, 8 and 5 become -1, -3, -4, -2 and
        // -6; below, -1 and -2 move the pause cursor, -6 confirms or pauses, and -7 goes back.
        // Other codes pass unchanged.
        switch (keyCode) {
            case 1:
            case Canvas.KEY_NUM2: {
                keyAdjusted = -1;
                break;
            }
            case 2:
            case Canvas.KEY_NUM4: {
                keyAdjusted = -3;
                break;
            }
            case 5:
            case Canvas.KEY_NUM6: {
                keyAdjusted = -4;
                break;
            }
            case 6:
            case Canvas.KEY_NUM8: {
                keyAdjusted = -2;
                break;
            }
            case 20:
            case Canvas.KEY_NUM5: {
                keyAdjusted = -6;
            }
        }
        // Splash and loading ignore keys.
        switch (RacingCanvas.state) {
            case 0: {
                break;
            }
            case 1: {
                return;
            }
            // Each menu screen gets the adjusted code, except the dialog in menuState 99, which
            // gets the raw keyCode; in menuState 9 a key only sets gameView.needsRedraw.
            case 2: {
                switch (RacingCanvas.menuState) {
                    case 9: {
                        this.gameView.needsRedraw = true;
                        return;
                    }
                    case 10: {
                        this.gameView.handleKey(keyAdjusted);
                        return;
                    }
                    case 5:
                    case 12: {
                        this.gameView.handleListKey(keyAdjusted);
                        return;
                    }
                    case 6:
                    case 7: {
                        return;
                    }
                    case 2: {
                        this.gameView.handleLevelKey(keyAdjusted);
                        return;
                    }
                    case 11: {
                        GameView.dispatchMenuKey(keyAdjusted);
                        return;
                    }
                    case 4: {
                        return;
                    }
                    case 99: {
                        RacingCanvas.scene.handleKey(keyCode);
                        return;
                    }
                }
                return;
            }
            // Pause list: -7 resumes; -5 or -6 on entry 0 resumes, and on entries 1 to 3 asks for
            // confirmation by storing the negated index; -2 and -1 move the cursor, wrapping
            // between 3 and 0.
            case 4: {
                if (this.menuSelection >= 0) {
                    switch (keyAdjusted) {
                        case -7: {
                            RacingCanvas.state = 3;
                            this.menuSelection = 0;
                            break;
                        }
                        case -5:
                        case -6: {
                            // Example: OK on entry 2 stores -2; a second OK reads -(-2) = 2 and
                            // returns to the main menu, while -7 restores 2 and shows the list
                            // again.
                            if (this.menuSelection > 0) {
                                this.menuSelection = -this.menuSelection;
                                return;
                            }
                            RacingCanvas.state = 3;
                            this.menuSelection = 0;
                            break;
                        }
                        case -2: {
                            if (this.menuSelection >= 0) {
                                ++this.menuSelection;
                                if (this.menuSelection >= 4) {
                                    this.menuSelection = 0;
                                    return;
                                }
                            }
                            break;
                        }
                        case -1: {
                            if (this.menuSelection >= 0) {
                                --this.menuSelection;
                                if (this.menuSelection < 0) {
                                    this.menuSelection = 3;
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }
                // Confirmation: -5 or -6 carries out the stored entry, and menuSelection returns
                // to 0 afterwards in every branch.
                switch (keyAdjusted) {
                    case -5:
                    case -6: {
                        switch (-this.menuSelection) {
                            case 1: {
                                // Target 0 makes the loop load the race again from trackName.
                                RacingCanvas.setNextState((byte) 1, (byte) 0);
                                break;
                            }
                            case 2: {
                                // Target 3 rebuilds GameView and opens the main menu.
                                RacingCanvas.setNextState((byte) 1, (byte) 3);
                                break;
                            }
                            case 3: {
                                // The loop sees this after its next repaint and ends the
                                // application.
                                quitRequested = true;
                                break;
                            }
                            default: {
                                RacingCanvas.state = 3;
                                this.menuSelection = 0;
                            }
                        }
                        this.menuSelection = 0;
                        return;
                    }
                    case -7: {
                        this.menuSelection = -this.menuSelection;
                        return;
                    }
                }
                return;
            }
            // While racing, -6 opens the pause menu; every key, -6 included, is kept in lastKey
            // for the car.
            case 3: {
                switch (keyAdjusted) {
                    case -6: {
                        RacingCanvas.state = 4;
                        break;
                    }
                }
                RacingCanvas.lastKey = keyAdjusted;
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Any release clears lastKey, even while another key is held, so the car sees no input until
     * the next press.
     */
    protected final void keyReleased(int key) {
        RacingCanvas.lastKey = -99;
    }

    /**
     * Drops the race images and the static Landscape and Track data before a new GameView is
     * built, then asks for garbage collection.
     */
    private void releaseResources() {
        this.digitsImage = null;
        this.dialImage = null;
        Landscape.skyLayers = null;
        level = null;
        Landscape.objectSprites = null;
        this.track = null;
        System.gc();
    }

    /**
     * Game loop: each pass runs the current state's logic, repaints synchronously, then sleeps out
     * the rest of a 100 ms frame. While paused, or before the first paint has stored a Graphics, a
     * pass only sleeps.
     */
    public final void run() {
        Thread thread = Thread.currentThread();
        try {
            while (thread == this.gameThread) {
                long frameStart = System.currentTimeMillis();
                // The race clock adds this fixed 100 per tick rather than measured time, so 30
                // race ticks always count as 3000 ms, however long they took.
                long frameDt = 100L;
                if (!this.paused && this.graphics != null) {
                    long aiDt = 4975L;
                    switch (state) {
                        case 0: {
                            // Leaves the splash 4000 ms after splashStart for the timed loading
                            // screen in menuState 9, and drops the logo images.
                            if (this.currentTime - this.splashStart >= 4000L) {
                                state = 2;
                                menuState = 9;
                                this.logo2Image = null;
                                this.logo1Image = null;
                                this.splashStart = 0L;
                                this.currentTime = 0L;
                            }
                            break;
                        }
                        case 1: {
                            switch (nextStateCode) {
                                // Targets 1 and 2 rebuild the menu view: 1 opens menuState 2 with
                                // a transition, 2 opens menuState 11.
                                case 1:
                                case 2: {
                                    this.releaseResources();
                                    this.gameView = new GameView(this, screenWidth, screenHeight);
                                    state = 2;
                                    if (nextStateCode != 1) {
                                        RacingCanvas.setSubState(11);
                                        break;
                                    }
                                    RacingCanvas.setSubState(2);
                                    RacingCanvas.startTransition(201);
                                    break;
                                }
                                case 3: {
                                    this.releaseResources();
                                    this.gameView = new GameView(this, screenWidth, screenHeight);
                                    state = 2;
                                    // The setSubState(10) that follows overwrites this, so the
                                    // path ends in menuState 10 with transitionTicks 0 and
                                    // previousState 2.
                                    RacingCanvas.setSubState(2);
                                    RacingCanvas.startTransition(201);
                                    RacingCanvas.setSubState(10);
                                    this.gameView.previewImage = null;
                                    this.gameView.menuItems = null;
                                    break;
                                }
                                // Race load: the menu view is drawn once more, released and
                                // collected before the track data is read.
                                case 0: {
                                    if (this.gameView == null) {
                                        this.gameView = new GameView(this, screenWidth, screenHeight);
                                    }
                                    this.gameView.paintSoftKeys(this.graphics);
                                    this.gameView = null;
                                    System.gc();
                                    this.track = new Landscape();
                                    try {
                                        // Each step calls setLoadingProgress with a fixed arc
                                        // value, 0 up to 400, which draws the loading screen at
                                        // once from this thread.
                                        this.setLoadingProgress(0, 0);
                                        this.animation = new AnimatedSprite("start", ImageUtil.RAW_MODE);
                                        this.animating = true;
                                        raceOver = false;
                                        // The track cfg feeds Track, Landscape, the skies and the
                                        // car, so it is read once and passed to each.
                                        ConfigReader cfg = new ConfigReader(ResourceUtil.readResource("/" + trackName + ".cfg"));
                                        this.setLoadingProgress(0, 40);
                                        ConfigReader levelCfg = new ConfigReader(ResourceUtil.readResource("/" + trackName + ".level"));
                                        level = new Track(levelCfg, cfg, false);
                                        this.setLoadingProgress(0, 50);
                                        this.player = null;
                                        this.player = new CarController();
                                        this.setLoadingProgress(0, 100);
                                        this.track.init(level, cfg, this.player);
                                        this.setLoadingProgress(0, 200);
                                        this.track.loadConfig(cfg);
                                        this.setLoadingProgress(0, 250);
                                        Landscape.loadSkies(cfg);
                                        this.setLoadingProgress(0, 300);
                                        this.player.loadCar(level, "/" + configName + ".cfg", cfg);
                                        this.setLoadingProgress(0, 350);
                                        this.player.position = new Vec3();
                                        // The car's position is measured along the track from the
                                        // level start; the car is then placed a fixed 13107200
                                        // past that distance, on lap 1.
                                        this.player.startDistance = level.positionToDistance(level.start.x, level.start.z, 0);
                                        this.player.lap = 1;
                                        this.setLoadingProgress(0, 400);
                                        this.player.position.set(level.pointAt(this.player.startDistance + 13107200L, 0, 0));
                                        this.player.distance = this.player.startDistance + 13107200L;
                                        // prevPos equals distance, so the first race tick cannot
                                        // count a crossing.
                                        this.player.prevPos = this.player.distance;
                                        this.loadingImage1 = null;
                                        this.loadingImage2 = null;
                                        try {
                                            Image.createImage("/002.png");
                                            this.digitsImage = Image.createImage("/003.png");
                                            this.dialImage = Image.createImage("/001.png");
                                        } catch (Exception exception) {
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // Any failure in the steps above is printed, and racing starts
                                    // all the same.
                                    state = 3;
                                    break;
                                }
                            }
                            break;
                        }
                        case 3: {
                            // advance returns true once the start animation ends; only then is car
                            // physics enabled.
                            if (this.animating && this.animation.advance()) {
                                CarController.physicsEnabled = true;
                                this.animating = false;
                            }
                            // A lap counts on the tick where the car is inside the zone isNear
                            // reports around the start distance while its previous position was
                            // outside it.
                            boolean beforeGoal = this.track.isNear(this.player.distance, this.player.startDistance);
                            boolean wasBeforeGoal = this.track.isNear(this.player.prevPos, this.player.startDistance);
                            // lap starts at 1, so with lapLimit 1 the first counted entry into the
                            // zone makes it 2 and ends the race.
                            if (beforeGoal && !wasBeforeGoal) {
                                ++this.player.lap;
                            }
                            // With lapLimit 1, the race ends on the second counted crossing.
                            // The car is told to reset, and the countdown starts.
                            if (this.player.lap > this.lapLimit && !raceOver) {
                                raceOver = true;
                                this.player.resetRequested = true;
                                this.strikeCountdown = 10;
                            }
                            // The countdown decrements only on ticks with raceOver set and speed
                            // at most 0; from 10, the post-decrement test is first true on the
                            // twelfth such tick, when it reads -1, and target 2 then opens the
                            // records screen.
                            if (raceOver && this.player.speed <= 0L && this.strikeCountdown-- < 0) {
                                RacingCanvas.setNextState((byte) 1, (byte) 2);
                            }
                            if (CarController.physicsEnabled && !raceOver) {
                                // raceOver freezes both the time on the HUD and the time
                                // paintRecords later shows.
                                this.player.raceTime = (int) (this.player.raceTime + frameDt);
                            }
                            // Called every race tick, also during the start animation and after
                            // the finish, with the currently held key.
                            this.player.update(RacingCanvas.lastKey, aiDt);
                        }
                    }
                    if (!this.paused) {
                        // serviceRepaints returns only after paint has run, so logic and drawing
                        // alternate without overlap.
                        this.repaint(0, 0, RacingCanvas.screenWidth, RacingCanvas.screenHeight);
                        this.serviceRepaints();
                    }
                    // Clearing gameThread ends the while loop after this pass; elapsedTime keeps
                    // the time run.
                    if (RacingCanvas.quitRequested) {
                        this.elapsedTime = System.currentTimeMillis() - this.startMillis;
                        this.gameThread = null;
                        RacingCanvas.midlet.notifyDestroyed();
                    }
                    ++this.frameCount;
                    this.fpsAccumulator += System.currentTimeMillis() - this.lastFrameTime;
                    if (this.fpsAccumulator >= 1000L) {
                        this.frameCount = 0;
                        this.fpsAccumulator = 0L;
                    }
                    this.lastFrameTime = System.currentTimeMillis();
                }
                // Pacing: a 30 ms pass sleeps 70 ms, a 120 ms pass only yields.
                long elapsed = System.currentTimeMillis() - frameStart;
                if (elapsed < 100L) {
                    Thread.sleep(100L - elapsed);
                    continue;
                }
                Thread.yield();
            }
        } catch (InterruptedException interruptedException) {
            // An interrupt ends the loop thread.
            return;
        }
    }

    /**
     * Two modes. With newValue -1, newProgress is a percentage that sets only the arc's target,
     * with 0 and 100 also snapping the arc to its start and end. Otherwise newValue becomes the
     * arc at once, drawn straight into the stored Graphics and again through a synchronous
     * repaint.
     */
    private void setLoadingProgress(int newProgress, int newValue) {
        if (newValue == -1) {
            if (newProgress == 0) {
                loadingProgress = 0;
            } else if (newProgress == 100) {
                loadingProgress = 550;
            }
            // The percentage is scaled to 550 degrees, so 40 gives 220.
            loadingTarget = newProgress * 550 / 100;
            return;
        }
        loadingProgress = newValue;
        this.drawLoadingScreen(this.graphics);
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Loads the two banner images on first use, lets the arc creep toward loadingTarget, and shows
     * the arc only through a banner-sized window.
     */
    private void drawLoadingScreen(Graphics g) {
        try {
            if (this.loadingImage1 == null || this.loadingImage2 == null) {
                this.loadingImage1 = Image.createImage("/ld1.png");
                this.loadingImage2 = Image.createImage("/ld2.png");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Each draw adds 3 degrees, so from 0 the default target of 500 is passed after 167 draws,
        // ending at 501.
        if (loadingProgress < loadingTarget) {
            loadingProgress += 3;
        }
        this.halfLoadWidth = this.loadingImage1.getWidth();
        this.halfLoadHeight = this.loadingImage1.getHeight();
        this.halfLoadWidth >>= 1;
        this.halfLoadHeight >>= 1;
        int bannerMidX = RacingCanvas.screenWidth >> 1;
        int bannerMidY = RacingCanvas.screenHeight >> 1;
        g.setColor(4473924);
        g.fillRect(bannerMidX - this.halfLoadWidth, bannerMidY - this.halfLoadHeight, this.halfLoadWidth << 1, this.halfLoadHeight << 1);
        g.setColor(13421823);
        // The arc's circle is as wide as the screen and centred on it, starting at 180 degrees
        // (the left side) and sweeping clockwise by loadingProgress.
        g.fillArc(0, bannerMidY - bannerMidX, RacingCanvas.screenWidth, RacingCanvas.screenWidth, 180, -loadingProgress);
        g.setColor(0);
        // The four black fills cover everything outside the banner rectangle, so only the part of
        // the arc behind the banner shows, with both images drawn over it.
        g.fillRect(0, 0, RacingCanvas.screenWidth, bannerMidY - this.halfLoadHeight);
        g.fillRect(0, bannerMidY + this.halfLoadHeight, RacingCanvas.screenWidth, bannerMidY);
        g.fillRect(0, bannerMidY - this.halfLoadHeight, bannerMidX - this.halfLoadWidth, this.halfLoadHeight << 1);
        g.fillRect(bannerMidX + this.halfLoadWidth, bannerMidY - this.halfLoadHeight, bannerMidX - this.halfLoadWidth, this.halfLoadHeight << 1);
        g.drawImage(this.loadingImage1, bannerMidX, bannerMidY, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(this.loadingImage2, bannerMidX, bannerMidY, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws value from the digit strip image, rightmost digit at x and each further digit 9 pixels
     * to the left, then resets the clip to the saved width and height from the origin.
     */
    private void drawDigits(Graphics g, int value, int x, int y, boolean bl) {
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int digitCount = 0;
        int minDigits = 1;
        // First shows the part of the strip from its pixel 90 on, past the ten 9-pixel glyphs,
        // just right of the units digit: placing the image at x - 81 puts pixel 90 at x + 9.
        g.setClip(x + 9, y, this.digitsImage.getWidth() - 90, 9);
        g.drawImage(this.digitsImage, x - 81, y, Graphics.TOP | Graphics.LEFT);
        // draw right to left, one 9px glyph per decimal digit
        do {
            // Each pass clips one 9-pixel cell and shifts the strip left by digit * 9 so only that
            // glyph shows; for 137 the passes draw 7 at x, 3 at x - 9 and 1 at x - 18.
            int digit = value % 10;
            g.setClip(x, y, 9, this.digitsImage.getHeight());
            g.drawImage(this.digitsImage, -(digit * 9) + x, y, Graphics.TOP | Graphics.LEFT);
            x -= 9;
            // minDigits forces at least one pass, so a value of 0 still draws a single 0.
            if ((value /= 10) == 0) {
                --minDigits;
            }
        } while (value > 0 || minDigits > 0);
        g.setClip(0, 0, clipW, clipH);
    }
}
