/*
 * Runs the world map: loadStep loads assets and positions the hero one step per call, update moves
 * the hero by the pressed-key bitmask each frame, draw renders the map, the stage arrows and the
 * hero, and keyPressed sends the hero to a stage's target scene. Hero map coordinates (heroX,
 * heroY), the camera offsets and the hero's screen position are shared state. clampCamera must run
 * before updateScreenPosition whenever the hero moves. draw and keyPressed index the static
 * missionScenes, so it must be assigned before they run.
 */
package unnamed;

import controller.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldMapScene extends SceneBase { // 世界地图场景
    // 英雄
    public AnimatedSprite heroAnimation = null;
    // 传送箭头动画
    public AnimatedSprite portalAnimation = null;
    // 世界地图背景图
    public Image mapImage = null;
    // 绘图时Hero的屏幕x坐标
    public int heroScreenX = 0;
    // 绘图时Hero的屏幕y坐标
    public int heroScreenY = 0;
    // Hero的X地图坐标
    public int heroX = 0;
    // Hero的Y地图坐标
    public int heroY = 0;
    // 撞到边界时绕行方向的切换标志
    public boolean facingFlipped = false;
    // mission的关联数组
    public static int[] missionScenes = null;
    // 帧计数器
    public int frameCounter = 0;
    //每个关卡人物的地图站位坐标
    public int[][] stagePositions = {
            {192, 85}, {133, 123}, {151, 201}, {353, 169}, {353, 238}, {62, 169}, {58, 260}
    };

    // 每个关卡的触发区域数组
    public int[][] triggerZones = new int[12][4];

    // 每个关卡的目标场景和入口
    public int[][] stageTargetInfo = {
            {3, 1}, // 第一个关卡的目标场景和入口
            {4, 0},
            {8, 0},
            {10, 0},
            {26, 1},
            {27, 0},
            {35, 0}
    };


    // 关卡状态大于9时使用的目标场景和入口
    public int[][] storyTargetInfo = {
            {24, 1},
            {7, 0}
    };
    // 地图偏移量
    public int mapOffsetX = 0;
    public int mapOffsetY = 0;
    /**
     * The GameCanvas argument is not used.
     */
    public WorldMapScene(GameCanvas gameCanvas){super();}

    //--------------开始初始化数据
    public final boolean loadStep() {
        // Each call runs only the case for the current state and then increments it. States with
        // no case (6, 8, 10, 14, 15) just advance, so loading takes 17 calls. Only state 16
        // returns true, and it does so without incrementing.
        switch (state) {
            case 0:{
                mapImage = DrawUtil.loadImage("/worldmap.png");//加载世界地图
                DrawUtil.loadImage("/yingzi.png");//加载影子
            }break;

            case 1: {
                // entryIndex must be 0 to 6, because it indexes the seven stand positions.
                heroX = stagePositions[Screen.entryIndex][0];
                heroY = stagePositions[Screen.entryIndex][1];
            }
            break;

            // 调整相机位置
            case 2: {
                // Needs mapImage from step 0 and the hero coordinates from step 1.
                clampCamera();
            }
            break;

            // 更新英雄的屏幕位置
            case 3: {
                updateScreenPosition();
            }
            break;

            // 创建英雄动画
            case 4: {
                heroAnimation = new AnimatedSprite("/animationFile/hero01", 0);
            }
            break;

            case 5: {
                // Depends on heroAnimation being created in step 4.
                heroAnimation.setSequence(1);//初始化的时候播放这个站立动画
            }
            break;

            case 7: {
                // 初始化关卡位置的触发区域
                for (int i = 0; i < stagePositions.length; i++) {
                    // Each zone is a 40x40 box centred on the stage position, so {192,85} gives
                    // {172,65,212,105}. Only the first seven of the twelve rows are filled; the
                    // other five stay {0,0,0,0}.
                    triggerZones[i][0] = stagePositions[i][0] - 20;
                    triggerZones[i][1] = stagePositions[i][1] - 20;
                    triggerZones[i][2] = stagePositions[i][0] + 20;
                    triggerZones[i][3] = stagePositions[i][1] + 20;
                }
            }
            break;

            case 9: {
                portalAnimation = new AnimatedSprite("/animationFile/chuansongjiantou", 0);
            }
            break;

            case 11: {
                portalAnimation.setSequence(1);
            }
            break;

            case 12: {
                GameScreen.hudImages[10] = DrawUtil.loadImage("/gamemenu/block.png");

                GameScreen.hudImages[11] = DrawUtil.loadImage("/systemmenu/0.png");
            }
            break;

            case 13: {
                ScriptSystem.loadSceneBasic();
            }
            break;

            case 16: { // 加载完毕，设置并播放背景音乐
                // The music file name is built from the script's music id plus ".mid".
                Screen.soundPlayer.soundName = ScriptSystem.musicId + ".mid";
                ScriptSystem.musicType = 0;
                if (Screen.soundOn) {
                    Screen.soundPlayer.stop();
                    Screen.soundPlayer.play(-1);
                    Screen.soundPlayer.start();
                }
                return true;
            }
            default:
                break;
        }
        state++;
        return false;
    }


    //------------开始游戏循环
    public final void update() {
        // While a script runs (state 1), the hero does not move. The portal arrows animate in both
        // states.
        switch (GameScreen.sceneState) {
            case 1: {
                ScriptSystem.step();
            }
            break;

            default: { // 场景逻辑
                moveHero(KeyMask.pressed, true);
                // 帧计数器++
                if (++frameCounter > 1000000) {
                    frameCounter = 0;
                }
            }
            break;
        }
        // 传送箭头动画（每帧）推进
        portalAnimation.advanceFrame();
    }


    //--------------开始移动
    private void moveHero(int direction, boolean changeDirection) { // 移动地图英雄
        // 移动方向，-1表示没有移动
        int dir = -1;

        // Bits mean 1 up, 2 down, 4 left, 8 right. Only the first set bit in that order is used,
        // so a diagonal press moves vertically.
        if ((direction & 1) != 0) { // 向上移动，每次4个像素
            dir = 0;
            // When blocked, the first call retries once sideways: left, or right if facingFlipped
            // is set. The retry passes false, so if it is also blocked it toggles facingFlipped
            // instead of recursing. Example: at x=17, y=62 pressing up, 58<60 so it tries left;
            // 13<15 so it flips, and the next frame slides right.
            if (heroY - 4 < 60) { // 检查是否超出地图边界
                if (changeDirection) {
                    // 递归调用moveHero改为横向移动
                    moveHero(facingFlipped ? 8 : 4, false);
                } else {
                    facingFlipped = !facingFlipped; // 切换方向
                }
                return;
            }
            heroY -= 4; // 更新英雄的Y坐标
        } else if ((direction & 2) != 0) { // 向下移动
            dir = 1;
            // The bottom limit is the map height minus 40.
            if (heroY + 4 > mapImage.getHeight() - 40) {
                // 同上
                if (changeDirection) {
                    moveHero(facingFlipped ? 8 : 4, false);
                } else {
                    facingFlipped = !facingFlipped;
                }
                return;
            }
            heroY += 4;
        } else if ((direction & 4) != 0) { // 向左移动
            dir = 2;
            // 同上，改为纵向移动
            if (heroX - 4 < 15) { // 检查是否超出地图边界
                if (changeDirection) {
                    moveHero(facingFlipped ? 1 : 2, false);
                } else {
                    facingFlipped = !facingFlipped; // 切换方向
                }
                return;
            }
            heroX -= 4; // 更新英雄的X坐标
        } else if ((direction & 8) != 0) { // 向右移动
            dir = 3;
            // The right limit is the map width minus 15.
            if (heroX + 4 > mapImage.getWidth() - 15) {
                if (changeDirection) {
                    moveHero(facingFlipped ? 1 : 2, false);
                } else {
                    facingFlipped = !facingFlipped; // 切换方向
                }
                return;
            }
            heroX += 4;
        }
        // 调整摄像机位置
        clampCamera();
        // Uses the offsets just clamped.
        updateScreenPosition();

        // 设置或重置英雄的动画序列
        if (dir >= 0) { // 检查是否有有效方向
            // Walking sequences are 4 to 7 (dir+4). A sequence is set only when it changes, so the
            // walk is not restarted every frame. With no key, dir stays -1 and %4 drops back to
            // the standing sequence facing the same way.
            if (heroAnimation.sequenceIndex != dir + 4) {
                heroAnimation.setSequence(dir + 4);
            }
        } else {
            if (heroAnimation.sequenceIndex >= 4) {
                heroAnimation.setSequence(heroAnimation.sequenceIndex % 4);
            }
        }
        // 更新英雄的动画进展
        heroAnimation.advanceFrame();
    }


    //--------开始绘制场景
    public final void draw(final Graphics g) {
        // 设定裁剪区域
        g.setClip(0, 0, Screen.width, Screen.height);
        // 绘制地图背景
        g.drawImage(mapImage, mapOffsetX, mapOffsetY, 0);
        // 遍历所有关卡位置，跳过状态为5的关卡；
        // 位于英雄上方的箭头先画，以便被英雄遮挡
        for (int i = 0; i < stagePositions.length; i++) {
            // A mission flag of 5 hides that stage's arrow. Each arrow is drawn at the stage x+10
            // and stage y+7 on screen. Arrows higher on screen than the hero are drawn before him
            // so he overlaps them.
            if(GameScreen.missionFlags[missionScenes[i]] != 5){
                if((triggerZones[i][1]+20+mapOffsetY+7)<heroScreenY){
                    portalAnimation.drawFrame(g, triggerZones[i][0] + 30+mapOffsetX, triggerZones[i][1] + 20+mapOffsetY+7);
                }
            }
        }
        paintHero(g);
        // 遍历所有关卡位置，画英雄下方的箭头
        for (int i = 0; i < stagePositions.length; i++) {
            if(GameScreen.missionFlags[missionScenes[i]] != 5){
                if((triggerZones[i][1]+20+mapOffsetY+7)>=heroScreenY){
                    portalAnimation.drawFrame(g, triggerZones[i][0] + 30+mapOffsetX, triggerZones[i][1] + 20+mapOffsetY+7);
                }
            }
        }
        paintHero(g);
        switch (GameScreen.sceneState) {
            case 1: {
                ScriptSystem.render(g);
            }
            break;
            default: {
                DrawUtil.resetClip(g);
                // The label is drawn in white.
                g.setColor(0xffffffff);
                // The label sits in the bottom-left corner whenever no script is running.
                g.drawString("进入", 0, Screen.height, Graphics.BOTTOM | Graphics.LEFT);
            }
            break;
        }
    }

    //绘制Hero
    private void paintHero(Graphics graphics) {
        // 按英雄动画的序列索引设置序列
        GameScreen.heroSprite.setSequence(heroAnimation.sequenceIndex % 8 );
        // The frame comes from the scene's frameCounter, not from heroAnimation's own frame.
        GameScreen.heroSprite.setFrame(frameCounter % 8);

        GameScreen.heroSprite.drawFrame(graphics, heroScreenX, heroScreenY);
    }

    //----------开始输入
    public final void keyPressed(int keyCode) {
        switch (GameScreen.sceneState) {
            case 1: {
                ScriptSystem.onInput(keyCode);
            }
            break;
            default: { // 场景输入状态
                // Key codes -5 and -6 both act as confirm.
                if (keyCode == -5 || keyCode == -6) { // 确认键

                    // 遍历触发区域，判断英雄是否站在状态不为5的关卡上
                    for (int i = 0; i < triggerZones.length; i++) {
                        // The hero's map position must lie inside the zone, edges included. For
                        // the five zero rows, heroX stays at least 15, so the && stops at heroX <=
                        // 0 before missionScenes[i] is read.
                        if (heroX >= triggerZones[i][0] && heroY >= triggerZones[i][1] &&
                                heroX <= triggerZones[i][2] && heroY <= triggerZones[i][3]
                                && GameScreen.missionFlags[missionScenes[i]] != 5) {
                            // 跳到目标场景
                            if (GameScreen.missionFlags[missionScenes[i]] > 9) {
                                // Flags above 9 choose a story target by flag minus 10: 10 gives
                                // {24,1} and 11 gives {7,0}. Any other flag uses the stage's own
                                // target.
                                Screen.sceneId = storyTargetInfo[GameScreen.missionFlags[missionScenes[i]] -10][0];
                                Screen.entryIndex  = storyTargetInfo[GameScreen.missionFlags[missionScenes[i]] -10][1];
                                System.out.println("到哪个场景  "+ Screen.sceneId);
                                System.out.println("到哪个入口  "+ Screen.entryIndex);
                            } else {
                                Screen.sceneId = stageTargetInfo[i][0];
                                Screen.entryIndex = stageTargetInfo[i][1];
                            }
                            // sceneId and entryIndex are already set when the screen switches.
                            GameMIDlet.screen.switchScreen(4);
                        }

                    }
                }
            }
            break;
        }
    }

    public final void keyReleased(final int keyCode) {
    }
//--------------开始退出
    public final void exit() {
        // Frees the map image and the two HUD slots loaded in step 12. Also resets the script
        // state, sceneState and the frame counter. missionScenes is cleared, so it must be
        // assigned again before the scene is reused.
        System.out.println("释放大地图");
        mapImage = null;
        ScriptSystem.reset();

        Screen.soundPlayer.stop();
        GameScreen.sceneState = 0;
        Screen.worldMapActive = false;
        missionScenes = null;
        frameCounter = 0;
        Screen.soundPlayer.stop();
        GameScreen.hudImages[10] = null;
        GameScreen.hudImages[11] = null;
    }

    // 调整相机位置
    private void clampCamera() {
        // Centres the hero horizontally and places him 20 px below the vertical centre. Example:
        // centerX 120 and heroX 192 give an offset of -72.
        mapOffsetX = -(heroX - Screen.centerX);
        mapOffsetY = -(heroY - Screen.centerY-20);

        // 边界检测
        if (Screen.width - mapOffsetX > mapImage.getWidth()) {
            mapOffsetX = Screen.width - mapImage.getWidth();
        }
        if (Screen.height - mapOffsetY > mapImage.getHeight()) {
            mapOffsetY = Screen.height - mapImage.getHeight();
        }
        // These checks run last, so a map smaller than the screen stays pinned at its left and top
        // edges.
        if (mapOffsetX > 0) {
            mapOffsetX = 0;
        }
        if (mapOffsetY > 0) {
            mapOffsetY = 0;
        }
    }

    // 更新英雄的屏幕位置
    private void updateScreenPosition() {
        // The screen position is the map coordinate plus the camera offset.
        heroScreenX = heroX + mapOffsetX;
        heroScreenY = heroY + mapOffsetY;
    }
}
