/*
 * Runs a three-reel slot mini-game as a phase machine: phase 0 shows the payout table, 1 takes
 * bets and spins, 3 pauses after the last reel stops, and 2 shows the result. onKey moves between
 * phases and starts or stops the reels. update moves the reel offsets and speeds each tick, and
 * render draws the current phase. drawReels also advances to phase 2 when the win animation ends.
 * All of these share stateTime and the per-reel arrays, and every drawing helper lays out a 176 by
 * 208 panel centred on the screen.
 */
package unnamed;

import controller.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotMachineScene extends Scene {
    /**
     * Tick counter shared by the phases and all three reels. update adds one per call, and phase
     * changes, the spin key and each reel entering state 3 reset it, so delays count from the
     * latest reset.
     */
    public int stateTime = 0;
    public Image tigerImage = null;
    public Image boxImage = null;
    public Image menuImage = null;
    public Image digitImage = null;
    public int phase = 0;
    /**
     * Win multiplier per symbol. checkWin indexes it with the common offset divided by the
     * 18-pixel symbol height, so offset 72 selects entry 4, a multiplier of 10.
     */
    public int[] payoutTable = new int[]{5, 5, 5, 5, 10, 15, 20, 50};
    public int[] reelSpeed = new int[]{0, 0, 0};
    public int[] reelOffset = new int[]{0, 0, 0};
    public int[] reelStop = new int[]{0, 0, 0};
    /**
     * Per reel: -1 idle, 0 armed, 1 speeding up, 2 slowing down, 3 creeping to the next symbol
     * boundary before it goes idle again.
     */
    public int[] reelState = new int[]{-1, -1, -1};
    /**
     * Acceleration per reel, chosen in onKey so that the three reels differ. Slowing uses twice
     * this value.
     */
    public int[] reelStep = new int[]{0, 0, 0};
    /**
     * Together these two flags count stopped reels: the first stop sets hasPartialWin, the second
     * sets secondWin, and the third clears both and calls checkWin.
     */
    public boolean hasPartialWin = false;
    public boolean secondWin = false;
    public boolean won = false;
    public int winAmount = 0;
    public Image shadowImage = null;
    public int maxBet = 0;
    public int betCount = 0;
    /**
     * Gold deducted per bet step. Each step buys coinsPerBet credits, so ten steps cost 100 gold
     * and show 100 credits.
     */
    public int betCost = 10;
    public int coinsPerBet = 10;
    public AnimatedSprite tigerAnim = null;
    /**
     * While this is non-empty, render draws it over the scene and the next key press only clears
     * it.
     */
    public String message = "";

    private void releaseAll() {
        this.releaseImages();
    }

    /**
     * The null check stops a later call from releasing the sprite a second time.
     */
    private void releaseImages() {
        this.tigerImage = null;
        this.shadowImage = null;
        this.boxImage = null;
        this.menuImage = null;
        this.digitImage = null;
        if (this.tigerAnim != null) {
            this.tigerAnim.release();
            this.tigerAnim = null;
        }

    }

    /**
     * Must run before render, because the drawing methods read these images and tigerAnim
     * directly.
     */
    public final void onEnter() {
        this.tigerImage = DrawUtil.loadImage("/game/tiger.png");
        DrawUtil.loadImage("/fightmenu/13.png");
        this.shadowImage = DrawUtil.loadImage("/game/tigersh.png");
        this.boxImage = DrawUtil.loadImage("/game/box3.png");
        this.menuImage = DrawUtil.loadImage("/gamemenu/66.png");
        this.digitImage = DrawUtil.loadImage("/game/boxshuzi.png");
        DrawUtil.loadImage("/systemmenu/7.png");
        this.tigerAnim = new AnimatedSprite("/animationFile/bao", 0);
        System.out.println("小游戏初始化完毕");
    }

    /**
     * Caps bet steps at coinsPerBet when gold covers 100, otherwise at what gold buys: 73 gold
     * gives 73 / 10 = 7 steps. betCount restarts at zero, and gold deducted for earlier spins
     * stays spent.
     */
    private void computeMaxBet() {
        if (GameMenu.gold >= this.betCost * this.coinsPerBet) {
            this.maxBet = this.coinsPerBet;
        } else {
            this.maxBet = GameMenu.gold / this.betCost;
        }

        this.betCount = 0;
    }

    public final void onKey(int keyCode) {
        if (!this.message.equals("")) {
            this.message = "";
        } else {
            switch (this.phase) {
                case 0:
                    // The payout screen ignores keys until stateTime reaches 10. After that, any
                    // key opens betting.
                    if (this.stateTime < 10) {
                        return;
                    }

                    this.phase = 1;
                    this.stateTime = 0;
                    this.computeMaxBet();
                    return;
                case 1:
                    // With every reel idle, keys act on betting. Otherwise keys act only while all
                    // three reels share one state, so every reel starts or stops together.
                    if (this.reelState[0] == -1 && this.reelState[1] == -1 && this.reelState[2] == -1) {
                        switch (keyCode) {
                            case -7:
                                // The images are freed before control leaves the scene. renderMode
                                // and sceneState are set whether or not challengeMode triggers the
                                // screen switch.
                                this.releaseAll();
                                if (Screen.challengeMode) {
                                    GameMIDlet.screen.switchScreen(12);
                                }

                                GameScreen.renderMode = 0;
                                GameScreen.sceneState = 1;
                                return;
                            case -6:
                            default:
                                return;
                            case -5:
                                // A spin needs at least one bet step. With none, the message
                                // depends on whether gold covers a single 10-gold step.
                                if (this.betCount == 0) {
                                    if (GameMenu.gold < 10) {
                                        this.message = "金钱不足";
                                    } else {
                                        this.message = "先购买金元";
                                    }

                                    return;
                                }

                                // Arms all reels. The next -5 press, handled by the branch below,
                                // starts them spinning.
                                for (int j = 0; j < 3; ++j) {
                                    this.reelState[j] = 0;
                                }

                                this.stateTime = 0;
                                return;
                            case -4:
                                // Each step up to maxBet deducts betCost at once. Past maxBet the
                                // key does nothing.
                                if (this.betCount < this.maxBet) {
                                    ++this.betCount;
                                    GameMenu.gold -= this.betCost;
                                    return;
                                }
                                break;
                            case -3:
                                // Stepping down refunds betCost, so bets can be undone until the
                                // spin starts.
                                if (this.betCount > 0) {
                                    --this.betCount;
                                    if (this.betCount < 0) {
                                        this.betCount = 0;
                                    } else {
                                        GameMenu.gold += this.betCost;
                                    }

                                    return;
                                }
                        }
                    } else if (this.reelState[0] == this.reelState[1] && this.reelState[1] == this.reelState[2] && this.reelState[2] == this.reelState[0]) {
                        switch (keyCode) {
                            case -5:
                                // A single press advances every reel in the same loop: armed reels
                                // start spinning, and spinning reels begin slowing once stateTime
                                // passes 50.
                                for (int i = 0; i < 3; ++i) {
                                    switch (this.reelState[i]) {
                                        case -1:
                                            this.reelState[i] = 0;
                                            this.stateTime = 0;
                                            break;
                                        case 0:
                                            this.reelState[i] = 1;
                                            this.stateTime = 0;
                                            switch (i) {
                                                case 0:
                                                    // Reel 0 copies its step into reel 1, which forces
                                                    // reel 1 to re-roll until it differs. Reel 1 copies
                                                    // into reel 2, which then re-rolls until it differs
                                                    // from both, leaving three distinct accelerations.
                                                    this.reelStep[0] = this.reelStep[1] = DrawUtil.randomRange(1, 5);
                                                    break;
                                                case 1:
                                                    while (this.reelStep[1] == this.reelStep[0]) {
                                                        this.reelStep[1] = this.reelStep[2] = DrawUtil.randomRange(1, 5);
                                                    }
                                                    break;
                                                case 2:
                                                    while (this.reelStep[2] == this.reelStep[0] || this.reelStep[2] == this.reelStep[1]) {
                                                        this.reelStep[2] = DrawUtil.randomRange(1, 5);
                                                    }
                                            }
                                            break;
                                        case 1:
                                            // update also starts the slowdown itself at tick 200
                                            // if no stop key comes.
                                            if (this.stateTime > 50) {
                                                this.reelState[i] = 2;
                                            }
                                    }
                                }
                        }
                    }
                    break;
                case 2:
                    switch (keyCode) {
                        case -7:
                            this.releaseAll();
                            if (Screen.challengeMode) {
                                GameMIDlet.screen.switchScreen(12);
                            }

                            GameScreen.renderMode = 0;
                            GameScreen.sceneState = 1;
                            return;
                        case -6:
                            // Plays again: betting reopens with a fresh maxBet from current gold,
                            // and the win text is cleared.
                            this.phase = 1;
                            this.stateTime = 0;
                            this.computeMaxBet();
                            this.won = false;
                            return;
                        default:
                            return;
                    }
            }

        }
    }

    public final void render(Graphics g) {
        drawBackground(g);
        switch (this.phase) {
            case 0:
                this.drawExchange(g);
                break;
            case 1:
            case 3:
                this.drawReels(g);
                this.drawControls(g);
                this.drawOverlay(g);
                break;
            case 2:
                this.drawResult(g);
        }

        if (!this.message.equals("")) {
            // Centres a 176 by 26 panel around the screen centre. The three fills, each inset by
            // one pixel, leave two one-pixel border rings around the text.
            int panelX = (Screen.width - 176) / 2;
            int panelY = Screen.centerY - 15;
            g.setClip(panelX, panelY, 176, 26);
            g.setColor(4469521);
            g.fillRect(panelX, panelY, 176, 26);
            g.setColor(10066397);
            g.fillRect(panelX + 1, panelY + 1, 174, 24);
            g.setColor(3351057);
            g.fillRect(panelX + 2, panelY + 2, 172, 22);
            g.setColor(15524828);
            // Anchor 17 is TOP | HCENTER, so the text hangs from the panel top and is centred on
            // the screen.
            g.drawString(this.message, Screen.centerX, panelY + 2, 17);
        }

    }

    private void drawOverlay(Graphics g) {
        g.translate((Screen.width - 176) / 2, (Screen.height - 208) / 2);
        g.translate(-(Screen.width - 176) / 2, -(Screen.height - 208) / 2);
    }

    private void drawControls(Graphics g) {
        // Each helper shifts the origin to the centred panel and shifts it back at the end. The
        // two translations must stay paired, or later drawing lands off by that offset.
        g.translate((Screen.width - 176) / 2, (Screen.height - 208) / 2);
        g.setClip(0, 0, 176, 208);
        g.setColor(14544622);
        g.drawString("返回", 166, 199, 40);
        // In phase 3 every reel is idle too, so the extra phase check hides the exchange prompt
        // during the post-spin pause.
        if (this.reelState[0] == -1 && this.reelState[1] == -1 && this.reelState[2] == -1 && this.phase != 3) {
            g.drawString("按中键兑换", 88, 178, 33);
        }

        if (this.won) {
            g.drawString("获得金元" + this.winAmount, 88, 178, 33);
        }

        DrawUtil.drawTileShiftBack(g, this.boxImage, 0, 29, 95, 29, 13);
        DrawUtil.drawTileShiftBack(g, this.boxImage, 2, 110, 135, 29, 13);
        // Passing maxBet + 1 covers every betCount from 0 to maxBet.
        DrawUtil.drawScrollBarHorizontal(g, 35, 115, this.maxBet + 1, 100, this.betCount, 0, this.menuImage);
        DrawUtil.drawNumberLeft(g, this.digitImage, 60, 97, 7, 10, DrawUtil.digitCount(GameMenu.gold), GameMenu.gold);
        // The right-hand number shows credits bought, betCount × coinsPerBet: 7 steps show 70.
        DrawUtil.drawNumberRight(g, this.digitImage, 110, 137, 7, 10, DrawUtil.digitCount(this.betCount * this.coinsPerBet), this.betCount * this.coinsPerBet);
        g.translate(-(Screen.width - 176) / 2, -(Screen.height - 208) / 2);
    }

    private void drawReels(Graphics g) {
        g.translate((Screen.width - 176) / 2, (Screen.height - 208) / 2);
        g.setColor(16777215);

        for (int i = 0; i < 3; ++i) {
            // The strip is drawn twice, 144 pixels apart (77 and -67 minus the offset), so an
            // offset of 135 becomes -9, which is 135 - 144, without changing the picture.
            if (this.reelOffset[i] >= 135) {
                this.reelOffset[i] = -9;
            }

            // Each reel window is 38 by 36 at x = 28 + 41·i and is clipped so that only its slice
            // of the strip shows.
            g.setClip(28 + i * 41, 50, 38, 36);
            g.fillRect(28 + i * 41, 50, 38, 36);
            g.drawImage(this.tigerImage, 28 + i * 41, 77 - this.reelOffset[i], 0);
            g.drawImage(this.tigerImage, 28 + i * 41, -67 - this.reelOffset[i], 0);
        }

        g.setClip(0, 0, 176, 208);
        g.drawImage(this.shadowImage, 27, 50, 0);
        // Drawing drives the win sequence. Each render advances the tiger animation, and its last
        // frame moves to phase 2, whichever comes first against update's 15-tick timer.
        if (this.won) {
            if (!this.tigerAnim.isLastFrame()) {
                this.tigerAnim.drawFrame(g, 43, 70);
                this.tigerAnim.drawFrame(g, 88, 70);
                this.tigerAnim.drawFrame(g, 128, 70);
                this.tigerAnim.advanceFrame();
            } else {
                this.phase = 2;
                this.stateTime = 0;
            }
        }

        // stateTime % 6 > 2 holds for 3 of every 6 ticks, so the prompt blinks. The stop prompt
        // waits for the same 50 ticks that the stop key needs.
        if (this.stateTime % 6 > 2) {
            if (this.reelState[0] == 0) {
                DrawUtil.drawOutlinedString(g, "请按中键开始", 88, 178, 3416064, 16774576, 33);
            } else if (this.reelState[0] == 1 && this.stateTime >= 50) {
                DrawUtil.drawOutlinedString(g, "请按中键停止", 88, 178, 3416064, 16774576, 33);
            }
        }

        g.translate(-(Screen.width - 176) / 2, -(Screen.height - 208) / 2);
    }

    private static void drawBackground(Graphics g) {
        g.translate((Screen.width - 176) / 2, (Screen.height - 208) / 2);
        DrawUtil.drawTiledPanel(g, 0, 0, 176, 208, GameScreen.hudImages[10]);
        DrawUtil.drawCorners(g, -4, -4, 184, 216, GameScreen.hudImages[11]);
        g.translate(-(Screen.width - 176) / 2, -(Screen.height - 208) / 2);
    }

    private void drawExchange(Graphics g) {
        g.translate((Screen.width - 176) / 2, (Screen.height - 208) / 2);
        g.setClip(0, 0, 176, 208);
        g.setColor(12832398);

        int i;
        // Four dividers 25 pixels apart separate the rows. Symbols 0 to 3 fill the first row, 4
        // and 5 the second, and 6 and 7 one row each, each cut as a 38 by 18 tile.
        for (i = 0; i < 4; ++i) {
            g.drawLine(16, 72 + i * 25, 160, 72 + i * 25);
        }

        for (i = 0; i < 4; ++i) {
            DrawUtil.drawTileShiftBack(g, this.tigerImage, i, 20 + i * 20, 50, 38, 18);
        }

        for (i = 0; i < 2; ++i) {
            DrawUtil.drawTileShiftBack(g, this.tigerImage, 4 + i, 20 + i * 20, 75, 38, 18);
        }

        DrawUtil.drawTileShiftBack(g, this.tigerImage, 6, 20, 100, 38, 18);
        DrawUtil.drawTileShiftBack(g, this.tigerImage, 7, 20, 125, 38, 18);
        g.setClip(0, 0, 176, 208);
        g.setColor(14544622);
        // One label per row, read from payoutTable entries 0, 4, 6 and 7.
        g.drawString("X" + this.payoutTable[0], 120, 47, 0);
        g.drawString("X" + this.payoutTable[4], 120, 72, 0);
        g.drawString("X" + this.payoutTable[6], 120, 97, 0);
        g.drawString("X" + this.payoutTable[7], 120, 122, 0);
        g.drawString("挑战前先兑换金元", 88, 175, 33);
        g.drawString("最多兑换100金元", 88, 200, 33);
        g.translate(-(Screen.width - 176) / 2, -(Screen.height - 208) / 2);
    }

    private void drawResult(Graphics g) {
        g.translate((Screen.width - 176) / 2, (Screen.height - 208) / 2);
        if (this.won) {
            g.setClip(0, 0, 176, 208);
            g.setColor(14544622);
            g.drawString("挑战成功", 88, 175, 33);
            g.drawString("金元凝聚成" + this.winAmount + "金钱", 88, 100, 33);
            g.drawString("是否继续", 88, 150, 33);
        } else {
            g.setClip(0, 0, 176, 208);
            g.setColor(14544622);
            g.drawString("挑战失败", 88, 100, 33);
            g.drawString("是否继续", 88, 125, 33);
        }

        // These two labels answer the continue question. In onKey's phase 2, -6 continues and -7
        // leaves.
        g.drawString("是", 10, 199, 36);
        g.drawString("否", 166, 199, 40);
        g.translate(-(Screen.width - 176) / 2, -(Screen.height - 208) / 2);
    }

    public final void update() {
        switch (this.phase) {
            case 1:
                for (int i = 0; i < 3; ++i) {
                    switch (this.reelState[i]) {
                        case 1:
                            // Speeding up: the offset grows by the speed, and on every fifth tick
                            // below 100 the speed gains reelStep, so step 3 reaches 60 after 20
                            // increases.
                            this.reelOffset[i] += this.reelSpeed[i];
                            if (this.stateTime % 5 == 0 && this.stateTime < 100) {
                                this.reelSpeed[i] += this.reelStep[i];
                            }
                            break;
                        case 2:
                            this.reelOffset[i] += this.reelSpeed[i];
                            if (this.stateTime % 5 == 0) {
                                // Slowing: every fifth tick removes twice reelStep, so speed 60
                                // with step 3 reaches zero after 10 such ticks.
                                this.reelSpeed[i] -= this.reelStep[i] * 2;
                                if (this.reelSpeed[i] <= 0) {
                                    this.reelSpeed[i] = 0;
                                    // distance left to the next 18-pixel symbol boundary
                                    if (this.reelOffset[i] >= 135) {
                                        // 9 is the distance that brings the -9 drawReels wraps to
                                        // up to 0.
                                        this.reelStop[i] = 9;
                                    } else {
                                        // Offset 100 leaves 10, so reelStop becomes 8 and the reel
                                        // ends at 108. An exact multiple of 18 still moves a full
                                        // 18.
                                        this.reelStop[i] = this.reelOffset[i] % 18;
                                        this.reelStop[i] = 18 - this.reelStop[i];
                                    }

                                    this.reelState[i] = 3;
                                    // stateTime is shared, so this reset also restarts the timing
                                    // of the other reels.
                                    this.stateTime = 0;
                                }
                            }
                            break;
                        case 3:
                            // Moves one pixel per tick until stateTime equals reelStop. The reel
                            // then goes idle and counts as stopped.
                            if (this.stateTime <= this.reelStop[i]) {
                                ++this.reelOffset[i];
                                if (this.stateTime == this.reelStop[i]) {
                                    this.reelStop[i] = 0;
                                    this.reelState[i] = -1;
                                    // On the third stop both flags are already set, so checkWin
                                    // runs once. The break leaves only the switch, and the loop
                                    // still visits the remaining reels.
                                    if (this.hasPartialWin && this.secondWin) {
                                        this.hasPartialWin = false;
                                        this.secondWin = false;
                                        this.checkWin();
                                        this.phase = 3;
                                        this.stateTime = 0;
                                        break;
                                    }

                                    if (this.hasPartialWin) {
                                        this.secondWin = true;
                                    } else {
                                        this.hasPartialWin = true;
                                    }
                                }
                            }
                    }
                }

                // Reels still speeding up at tick 200 begin slowing on their own.
                if (this.stateTime == 200 && this.reelState[0] == 1 && this.reelState[1] == 1 && this.reelState[2] == 1) {
                    for (int j = 0; j < 3; ++j) {
                        this.reelState[j] = 2;
                    }
                }

                break;
            case 2:
            default:
                break;
            case 3:
                // Holds the stopped reels on screen for 15 ticks before the result.
                if (this.stateTime == 15) {
                    this.phase = 2;
                }
                break;
        }

        ++this.stateTime;
        // Wrapping at one million keeps stateTime far from int overflow.
        if (this.stateTime > 1000000) {
            this.stateTime = 0;
        }

    }

    private void checkWin() {
        // A win needs all three offsets equal. Offset 72 on every reel with betCount 3 pays 3 × 10
        // × payoutTable[4] = 300 gold.
        if (this.reelOffset[0] == this.reelOffset[1] && this.reelOffset[1] == this.reelOffset[2]) {
            this.won = true;
            GameScreen.missionFlags[Screen.missionIds[1]] = 1;
            this.tigerAnim.setSequence(0);
            this.winAmount = this.betCount * this.coinsPerBet * this.payoutTable[this.reelOffset[0] / 18];
            GameMenu.gold += this.winAmount;
        }

    }
}
