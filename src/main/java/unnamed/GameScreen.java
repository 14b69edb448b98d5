/*
 * Runs the exploration part of the game: a staged loader, a per-tick update, a layered draw and
 * key handling, all switched on shared static state. loadStep does one loading step per call; it
 * either restores a saved record or loads the scene fresh, then builds the combined sprite list
 * and loads images, returning true at its last step. After that, update moves the party, runs
 * collisions, animates sprites and advances loading transitions, while draw paints the map,
 * sprites, effects and overlays picked by renderMode and sceneState; keyPressed dispatches on the
 * same sceneState. update and draw share the loadingStep counter to step into and out of battles,
 * and exit releases what loading built. The static initializer loads item, mission list, monster
 * and chest tables from resources when the class is first used.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most state is public static, so it belongs to the class rather than an instance and is reached
 * through the class name, the same way ScriptSystem, GameMenu and PaymentMenu fields are reached
 * here.
 */
public final class GameScreen extends SceneBase
{
    public GameScreen(GameCanvas canvas)
    {
        overlayMenu = null;
        shopScreen = null;
        gameMenu = null;
        battle = null;
        skipNextHit = false;
        promptTimer = 0;
        showPrompt = false;
        shadowImage = null;
        boxImages = null;
        // Ten particle slots. enterStage fills them only for stages 4 to 7 and releaseStage clears
        // them; update and paintEffects read them only while currentStage is in that range.
        particleEffects = new Particle[10];
        particleImage = null;
        memoryImage = null;
        dataStream = null;
        dataBytes = null;
        statusText = "";
        popupSprite = null;
        popupImages = null;
        tickCounter = 0;
        toggleState = false;
        // Six x,y probe offsets around the point tested by checkBoxCollision: the four corners (x
        // plus or minus 12, y minus 8 or plus 4) and the top and bottom centres (0,-8) and (0,4).
        // That method walks all twelve bytes in pairs.
        heroOffsets = (new byte[] {
            -12, -8, 12, -8, -12, 4, 12, 4, 0, -8,
            0, 4
        });
        host = canvas;
        // The ScriptSystem is built with this screen but is not kept in a field here; loadStep
        // later also sets ScriptSystem.gameScreen to this.
        new ScriptSystem(this);
    }

    /**
     * Picks the step from the inherited state counter, runs it, increments the counter and returns
     * false; step 16 returns true without incrementing. A non-zero Screen.pendingRecord picks the
     * restore path, where steps 0, 2, 3, 5, 6, 9 and 10 read a saved record; otherwise the fresh
     * path runs steps 0, 1 and 5. Steps 11, 12, 13, 15 and 16 run on both paths. A step number
     * with no case still uses up one call.
     */
    public final boolean loadStep()
    {
        System.out.println("iPercent=" + state);
        // Restore reads one DataInputStream across several calls, so the values must be read in
        // exactly this order across steps 2, 3, 5, 6 and 9 to match the record's layout.
        if(Screen.pendingRecord != 0)
        {
            try
            {
                switch(state)
                {
                case 0:
                    sceneState = 0;
                    currentStage = 0;
                    // Restore step 0 reads the whole record into memory and wraps it in a stream
                    // that the later steps go on reading from.
                    dataBytes = SaveStore.readRecord(Screen.pendingRecord);
                    dataStream = new DataInputStream(new ByteArrayInputStream(dataBytes));
                    break;

                case 2:
                {
                    // Mission flags are a short count followed by one byte per flag; the array is
                    // replaced, so its length comes from the save.
                    short flagCount = dataStream.readShort();
                    missionFlags = null;
                    missionFlags = new byte[flagCount];
                    for(int i = 0; i < flagCount; i++)
                        missionFlags[i] = dataStream.readByte();

                    break;
                }

                case 3:
                    Screen.sceneId = dataStream.readInt();
                    System.out.println("场景ID = " + Screen.sceneId);
                    // entryIndex -1 is set before the full scene load. The saved entry
                    // coordinates, stage and music are read only after that load, so they are the
                    // values left in place when it returns.
                    Screen.entryIndex = -1;
                    System.out.println("=================================================================================  load");
                    ScriptSystem.loadSceneFull();
                    ScriptSystem.entryX = dataStream.readInt();
                    ScriptSystem.entryY = dataStream.readInt();
                    currentStage = dataStream.readByte();
                    ScriptSystem.musicId = dataStream.readByte();
                    // Sets up the per-stage effect resources for the saved stage, as a fresh visit
                    // would.
                    enterStage(currentStage);
                    break;

                case 5:
                    // The party is stored as a byte count, then one byte per member that indexes
                    // TitleMenu.heroes. Party entries are therefore the same objects as the roster
                    // entries.
                    heroes = new Hero[dataStream.readByte()];
                    for(int i = 0; i < heroes.length; i++)
                        heroes[i] = TitleMenu.heroes[dataStream.readByte()];

                    // Exactly three roster heroes are restored whatever the party size, so
                    // TitleMenu.heroes needs at least three entries. Clearing stepDone keeps
                    // followers from replaying a step until a new one is recorded.
                    for(int i = 0; i < 3; i++)
                    {
                        TitleMenu.heroes[i].load(dataStream);
                        TitleMenu.heroes[i].stepDone = false;
                    }

                    // The npcs array comes from the scene load in step 3, and five ints are read
                    // for each of its entries. The scene must have the same npc count as when the
                    // record was written.
                    for(int i = 0; i < npcs.length; i++)
                    {
                        npcs[i].posX = dataStream.readInt();
                        npcs[i].posY = dataStream.readInt();
                        npcs[i].mapX = dataStream.readInt();
                        npcs[i].mapY = dataStream.readInt();
                        npcs[i].setSequence(dataStream.readInt());
                    }

                    break;

                case 6:
                    // Item slots are stored as count pairs of bytes; extraCount sits between the
                    // slot count and the slots.
                    GameMenu.itemCount = dataStream.readShort();
                    GameMenu.extraCount = dataStream.readShort();
                    GameMenu.itemSlots = null;
                    GameMenu.itemSlots = new byte[GameMenu.itemCount][2];
                    for(int i = 0; i < GameMenu.itemSlots.length; i++)
                    {
                        for(int j = 0; j < 2; j++)
                            GameMenu.itemSlots[i][j] = dataStream.readByte();

                    }

                    GameMenu.gold = dataStream.readInt();
                    System.out.println(GameMenu.gold);
                    GameMenu.crystals = dataStream.readInt();
                    break;

                case 9:
                {
                    // Three lists follow in order, each a byte count and then that many item id
                    // bytes.
                    GameMenu.useItemCount = dataStream.readByte();
                    GameMenu.useItemIds = null;
                    GameMenu.useItemIds = new byte[GameMenu.useItemCount];
                    for(int i = 0; i < GameMenu.useItemCount; i++)
                        GameMenu.useItemIds[i] = dataStream.readByte();

                    GameMenu.equipItemCount = dataStream.readByte();
                    GameMenu.equipItemIds = null;
                    GameMenu.equipItemIds = new byte[GameMenu.equipItemCount];
                    for(int i = 0; i < GameMenu.equipItemCount; i++)
                        GameMenu.equipItemIds[i] = dataStream.readByte();

                    GameMenu.soulItemCount = dataStream.readByte();
                    GameMenu.soulItemIds = null;
                    GameMenu.soulItemIds = new byte[GameMenu.soulItemCount];
                    for(int i = 0; i < GameMenu.soulItemCount; i++)
                        GameMenu.soulItemIds[i] = dataStream.readByte();

                    missionDone = null;
                    // missionDone takes its length from the save, replacing the array sized by
                    // loadMissionList.
                    missionDone = new boolean[dataStream.readByte()];
                    for(int i = 0; i < missionDone.length; i++)
                        missionDone[i] = dataStream.readBoolean();

                    // powerSlots has two entries from its field initializer. Each is replaced by a
                    // fresh PowerSlot that reads its own fields from the stream.
                    for(int i = 0; i < powerSlots.length; i++)
                    {
                        powerSlots[i] = new PowerSlot();
                        powerSlots[i].read(dataStream);
                    }

                    hasBonus = dataStream.readBoolean();
                    // characterStates and characterFlags have three entries each, so three bytes
                    // and then three booleans are read.
                    for(int i = 0; i < characterStates.length; i++)
                        characterStates[i] = dataStream.readByte();

                    for(int i = 0; i < characterFlags.length; i++)
                        characterFlags[i] = dataStream.readBoolean();

                    // The saved chest count is only compared and printed. The loop below reads
                    // boxOpened.length values, the total from box.bin, whatever the saved count
                    // is.
                    int boxCount = dataStream.readInt();
                    System.out.println("boxlen " + boxOpened.length);
                    System.out.println(boxCount);
                    if(boxOpened.length == boxCount)
                        System.out.println("宝箱个数校验成功");
                    else
                        System.out.println("宝箱个数校验失败！！！");
                    for(int i = 0; i < boxOpened.length; i++)
                        boxOpened[i] = dataStream.readByte();

                    // Chest i of this scene maps to boxOpened[boxStartIndex[sceneId] + i]. A
                    // stored 1 shows the chest at sequence 2 and anything else at sequence 0; for
                    // example, with a start index of 12, the scene's third chest uses
                    // boxOpened[14].
                    for(int i = 0; i < boxes.length; i++)
                        boxes[i].setSequence(boxOpened[boxStartIndex[Screen.sceneId] + i] != 1 ? 0 : 2);

                    // Clearing firstEntry keeps the fresh path from replacing the restored power
                    // slots with new ones.
                    firstEntry = false;
                    break;
                }

                // Record 5 holds one pair of bytes per purchase index: the count at 2i and the
                // flag at 2i+1. A null record leaves the purchase arrays as they were.
                case 10:
                    dataBytes = null;
                    dataBytes = SaveStore.readRecord(5);
                    if(dataBytes != null)
                    {
                        for(int i = 0; i < PaymentMenu.purchaseCounts.length; i++)
                        {
                            PaymentMenu.purchaseCounts[i] = dataBytes[i * 2];
                            PaymentMenu.unlockedFlags[i] = dataBytes[i * 2 + 1];
                        }

                        // A purchaseCounts[2] of 1, 2 or 3 sets every roster hero's maxRage to
                        // 500, 600 or 700; other values leave it unchanged. For example, if bytes
                        // 4 and 5 of record 5 are 2 and 0, purchaseCounts[2] is 2 and maxRage
                        // becomes 600.
                        switch(PaymentMenu.purchaseCounts[2])
                        {
                        case 1:
                            for(int i = 0; i < TitleMenu.heroes.length; i++)
                                TitleMenu.heroes[i].maxRage = 500;

                            break;

                        case 2:
                            for(int i = 0; i < TitleMenu.heroes.length; i++)
                                TitleMenu.heroes[i].maxRage = 600;

                            break;

                        case 3:
                            for(int i = 0; i < TitleMenu.heroes.length; i++)
                                TitleMenu.heroes[i].maxRage = 700;

                            break;
                        }
                    }
                    // Clearing pendingRecord ends the restore path. Every later call goes through
                    // the fresh branch, which has no case for 11 or above, so only the shared
                    // switch below acts.
                    Screen.pendingRecord = 0;
                    break;
                }
            }
            catch(Exception exception)
            {
                // A read failure is printed and the step still advances, so loading carries on
                // with whatever was read.
                exception.printStackTrace();
            }
            finally
            {
                // This block runs after every restore step. DataInputStream.close closes the
                // underlying ByteArrayInputStream, and closing a ByteArrayInputStream has no
                // effect, so the same stream keeps reading on the next step. The stream holds its
                // own reference to the bytes, so dropping dataBytes does not cut it off.
                try
                {
                    if(dataStream != null)
                    {
                        dataBytes = null;
                        dataStream.close();
                    }
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
            }
        } else
        {
            // This is the fresh path, used whenever no save record is pending.
            switch(state)
            {
            case 0:
                sceneState = 0;
                currentStage = 0;
                DrawUtil.randomBelow(3);
                break;

            case 5:
                // firstEntry is true from the static initializer until a restore or this branch
                // clears it, so the two default power slots are created only once per class load.
                if(firstEntry)
                {
                    powerSlots[0] = new PowerSlot(0, 0, 0, 0, false);
                    powerSlots[1] = new PowerSlot(1, 0, 0, 0, false);
                    firstEntry = false;
                    System.out.println("第一次");
                }
                // This decodes the purchase record the same way as restore step 10, including the
                // maxRage tiers.
                dataBytes = SaveStore.readRecord(5);
                if(dataBytes != null)
                {
                    for(int i = 0; i < PaymentMenu.purchaseCounts.length; i++)
                    {
                        PaymentMenu.purchaseCounts[i] = dataBytes[i * 2];
                        PaymentMenu.unlockedFlags[i] = dataBytes[i * 2 + 1];
                    }

                    switch(PaymentMenu.purchaseCounts[2])
                    {
                    case 1:
                        for(int i = 0; i < TitleMenu.heroes.length; i++)
                            TitleMenu.heroes[i].maxRage = 500;

                        break;

                    case 2:
                        for(int i = 0; i < TitleMenu.heroes.length; i++)
                            TitleMenu.heroes[i].maxRage = 600;

                        break;

                    case 3:
                        for(int i = 0; i < TitleMenu.heroes.length; i++)
                            TitleMenu.heroes[i].maxRage = 700;

                        break;
                    }
                }
                Screen.pendingRecord = 0;
                break;

            case 1:
                // In challenge mode the scene and entry are swapped for the ones in
                // challengeEntrances at challengeIndex (row 0 holds scene ids, row 1 entry
                // indexes). After the load they are put back, so Screen.sceneId and entryIndex
                // keep their values.
                if(Screen.challengeMode)
                {
                    int savedSceneId = Screen.sceneId;
                    int savedSubId = Screen.entryIndex;
                    Screen.sceneId = Screen.challengeEntrances[0][Screen.challengeIndex];
                    Screen.entryIndex = Screen.challengeEntrances[1][Screen.challengeIndex];
                    System.out.println("=================================================================================  puzzle load");
                    ScriptSystem.loadSceneFull();
                    Screen.sceneId = savedSceneId;
                    Screen.entryIndex = savedSubId;
                } else
                if(Screen.liteLoad)
                {
                    ScriptSystem.loadSceneLite();
                    Screen.liteLoad = false;
                } else
                {
                    System.out.println("=================================================================================  normal load");
                    ScriptSystem.loadSceneFull();
                }
                break;
            }
        }
        switch(state)
        {
        case 11:
            // ScriptSystem.gameScreen is set before the map load; keyPressed and draw reach the
            // overlay menu through it.
            ScriptSystem.gameScreen = this;
            TileMap.loadMap();
            break;

        case 12:
            // Needs missionFlags and the scene's npcs, both of which exist after the earlier
            // steps.
            refreshEnemyStates();
            break;

        case 13:
            System.out.println("length = " + TitleMenu.heroes.length);
            // All roster heroes are hidden, then only party members are shown again. Each is
            // placed on the position, sequence and frame of TitleMenu.heroes[0] with stepIndex 0,
            // so the whole party starts stacked on that hero's spot.
            for(int i = 0; i < TitleMenu.heroes.length; i++)
                TitleMenu.heroes[i].visible = false;

            System.out.println("length = " + heroes.length);
            for(int i = 0; i < heroes.length; i++)
            {
                heroes[i].stepDone = false;
                heroes[i].stepIndex = 0;
                heroes[i].setPosition(TitleMenu.heroes[0].worldX, TitleMenu.heroes[0].worldY);
                heroes[i].setSequence(TitleMenu.heroes[0].sequenceIndex);
                heroes[i].setFrame(TitleMenu.heroes[0].frameIndex);
                heroes[i].active = true;
                heroes[i].visible = true;
                heroes[i].updateOnScreen();
            }

            break;

        case 15:
        {
            // spriteList holds every roster hero, then the npcs, then the monsters, then the
            // boxes; sortedSprites copies everything after the heroes. Here npcCount is the
            // monster count and enemyCount the npc count. With 3 heroes, 4 npcs, 2 monsters and 1
            // box, spriteList has 10 entries and sortedSprites gets the 7 starting at index 3.
            int heroCount = TitleMenu.heroes != null ? TitleMenu.heroes.length : 0;
            int npcCount = monsters != null ? monsters.length : 0;
            int enemyCount = npcs != null ? npcs.length : 0;
            int boxCount = boxes != null ? boxes.length : 0;
            spriteList = new AnimatedSprite[heroCount + npcCount + enemyCount + boxCount];
            sortedSprites = new AnimatedSprite[npcCount + enemyCount + boxCount];
            int offset = 0;
            if(heroCount != 0)
            {
                for(int i = 0; i < TitleMenu.heroes.length; i++)
                    spriteList[i] = TitleMenu.heroes[i];

                offset += heroCount;
            }
            if(enemyCount != 0)
            {
                System.arraycopy(npcs, 0, spriteList, offset, npcs.length);
                offset += enemyCount;
            }
            if(npcCount != 0)
            {
                System.arraycopy(monsters, 0, spriteList, offset, monsters.length);
                offset += npcCount;
            }
            if(boxCount != 0)
                System.arraycopy(boxes, 0, spriteList, offset, boxes.length);
            System.arraycopy(spriteList, heroCount, sortedSprites, 0, sortedSprites.length);
            // Every entry gets its on-screen flag set here; draw reads that flag to skip sprites.
            for(int i = 0; i < spriteList.length; i++)
                spriteList[i].updateOnScreen();

            break;
        }

        // Last step: refreshes the sprites, starts the scene-name prompt, loads the shared images,
        // and starts the scene music as a loop when sound is on. Returning true leaves state at
        // 16.
        case 16:
            updateSprites();
            promptTimer = 0;
            showPrompt = true;
            shadowImage = DrawUtil.loadImage("/yingzi.png");
            // The music resource name is the scene's music id plus .mid; for example, id 3 gives
            // 3.mid.
            Screen.soundPlayer.soundName = ScriptSystem.musicId + ".mid";
            ScriptSystem.musicType = 0;
            if(Screen.soundOn)
            {
                Screen.soundPlayer.stop();
                Screen.soundPlayer.play(-1);
                Screen.soundPlayer.start();
            }
            System.currentTimeMillis();
            // Of hudImages 0 to 8, only 5 and 6 are loaded (paintHud uses them) and the rest are
            // set to null. Slots 9 to 12 take menu and panel images, with 10 and 11 framing the
            // scene-name prompt.
            for(int i = 0; i < 9; i++)
                hudImages[i] = i == 5 || i == 6 ? DrawUtil.loadImage("/power/" + i + ".png") : null;

            hudImages[9] = DrawUtil.loadImage("/gamemenu/6.png");
            hudImages[10] = DrawUtil.loadImage("/gamemenu/block.png");
            hudImages[11] = DrawUtil.loadImage("/systemmenu/0.png");
            hudImages[12] = DrawUtil.loadImage("/animationFile/fight/bloodLine2.png");
            // boxImages is indexed by popup type. Draw puts 0 before the icon and 1 after it; 2, 4
            // and 5 are the icons that checkBoxCollision asks for; 7 is the digit strip. Slots 3
            // and 6 stay null.
            boxImages = new Image[8];
            for(int i = 0; i < 6; i++)
                boxImages[i] = i != 3 ? DrawUtil.loadImage("/box/box" + i + ".png") : null;

            boxImages[7] = DrawUtil.loadImage("/game/boxshuzi.png");
            return true;
        }
        state++;
        return false;
    }

    /**
     * Recomputes each npc's visibility and danger from missionFlags. triggers is read in triples,
     * and only the first value of each triple is used, as an index into missionFlags. A flag of 5
     * hides the npc and ends its scan; flags 0 to 3 raise danger to the highest seen; other flags
     * are ignored. For example, triple heads 4 and 7 with missionFlags[4] = 2 and missionFlags[7]
     * = 3 give danger 3, and the npc stays visible.
     */
    public static void refreshEnemyStates()
    {
        for(int i = 0; i < npcs.length; i++)
        {
            int length = npcs[i].triggers.length;
            npcs[i].visible = true;
            npcs[i].danger = 0;
            for(int j = 0; j < length; j += 3)
            {
                byte flag = missionFlags[npcs[i].triggers[j]];
                if(flag == 5)
                {
                    npcs[i].visible = false;
                    break;
                }
                if(flag < 0 || flag > 3)
                    continue;
                if(flag > npcs[i].danger)
                    npcs[i].danger = flag;
            }

        }

    }

    /**
     * Any key press first only dismisses a pending status message. Input is dropped while loading
     * or while the hero animation runs. Otherwise sceneState 0 handles shortcut keys here, and the
     * other states forward the key to the script, menu, battle, overlay, mini game or shop.
     */
    public final void keyPressed(int i)
    {
        i = KeyMask.normalizeKey(i);
        if(!statusText.equals(""))
        {
            statusText = "";
            return;
        }
        if(isLoading)
            return;
        if(heroMoving)
            return;
        switch(sceneState)
        {
        case 0:
            switch(i)
            {
            case 49: // '1'
                // Key 1: if purchaseCounts[5] is set, it toggles hideSwitch. Otherwise, if power
                // slot 1 is active, one of two status messages is shown, chosen by
                // purchaseCounts[7].
                if(PaymentMenu.purchaseCounts[5] != 0)
                {
                    hideSwitch = !hideSwitch;
                    return;
                }
                if(!powerSlots[1].active)
                    return;
                if(PaymentMenu.purchaseCounts[7] != 0)
                    statusText = "请在商城中开启";
                else
                    statusText = "暂未开启";
                break;

            // Opens the shop only when purchaseCounts[7] is non-zero; sceneState 9 then routes
            // input and drawing to it.
            case -7:
                if(PaymentMenu.purchaseCounts[7] == 0)
                {
                    statusText = "商城暂未开启";
                    return;
                }
                shopScreen = new ShopScreen(this);
                shopScreen.loadImages();
                sceneState = 9;
                break;

            // Opens the game menu at its top level. It is refused while blockMissionMenu,
            // Screen.blocked or challenge mode is set; otherwise sceneState 3 sends keys to it and
            // inMissionPanel makes update and draw run it.
            case -6:
                if(blockMissionMenu)
                {
                    statusText = "暂时无法开启";
                    return;
                }
                if(Screen.blocked)
                    return;
                if(Screen.challengeMode)
                    return;
                gameMenu = new GameMenu();
                gameMenu.resetMenu();
                gameMenu.idleTicks = 0;
                gameMenu.subState = 0;
                sceneState = 3;
                inMissionPanel = true;
                break;

            // Key 7 jumps straight to menu page 2. The menu is opened and inMissionPanel set
            // before the empty check, so with no use items the menu stays open under the status
            // message. Otherwise key code -5 is passed to the menu as if pressed, and then the
            // selected description is shown.
            case 55: // '7'
                if(Screen.blocked)
                    return;
                if(Screen.challengeMode)
                    return;
                gameMenu = new GameMenu();
                gameMenu.resetMenu();
                gameMenu.idleTicks = 0;
                sceneState = 3;
                inMissionPanel = true;
                if(GameMenu.useItemCount == 0)
                {
                    statusText = "暂时无任务";
                    return;
                }
                gameMenu.menuPage = 2;
                gameMenu.subState = 0;
                showMission = false;
                showStep = false;
                gameMenu.inTopMenu = false;
                gameMenu.handleKey(-5);
                gameMenu.showSelectedDescription();
                break;
            }
            return;

        case 1:
            ScriptSystem.onInput(i);
            return;

        case 3:
            gameMenu.handleKey(i);
            return;

        case 4:
            battle.handleKeyInput(i);
            return;

        case 7:
            // The overlay menu is reached through ScriptSystem.gameScreen rather than through this
            // instance.
            ScriptSystem.gameScreen.overlayMenu.handleKey(i);
            return;

        case 8:
            miniGame.onKey(i);
            return;

        case 9:
            shopScreen.handleKey(i);
            return;

        case 10:
            return;

        default:
            return;
        }
    }

    /**
     * Key releases are passed on only in the script state; like presses, they are dropped while
     * loading or while the hero animation runs.
     */
    public final void keyReleased(int i)
    {
        if(isLoading)
            return;
        if(heroMoving)
            return;
        switch(sceneState)
        {
        case 0:
            return;

        case 1:
            ScriptSystem.onMatch(i);
            break;

        default:
            return;
        }
    }

    /**
     * Paints one frame in layers. renderMode picks the base: 0 is map and sprites, 4 is battle, 8
     * is map plus mini game. On top come the stage effect, the game menu, the overlay for
     * sceneState, chest popups, the screen flash, the loading screen and the status box. Any
     * exception is printed and the rest of that frame is skipped.
     */
    public final void draw(Graphics g)
    {
        try
        {
            switch(renderMode)
            {
            default:
                break;

            case 4:
                battle.render(g);
                break;

            case 0:
                // Screen shake: fadeColor[3] counts frames, and on odd counts the map and sprites
                // are shifted by fadeColor[0] and fadeColor[1]. The shift is undone further down
                // in the same frame, and the shake ends once the count reaches fadeColor[2]. For
                // example, with fadeColor[2] = 6 and the count starting at 0, frames 1, 3 and 5
                // are shifted and the sixth frame ends it.
                if(ScriptSystem.tintActive)
                {
                    ScriptSystem.fadeColor[3]++;
                    if(ScriptSystem.fadeColor[3] % 2 != 0)
                        g.translate(ScriptSystem.fadeColor[0], ScriptSystem.fadeColor[1]);
                }
                TileMap.paintView(g);
                // With hideHud set, the script layer is drawn here, under the sprites, instead of
                // on top at the end.
                if(hideHud)
                    ScriptSystem.render(g);
                // backgroundColor -1 means none. Any other value covers the map with that colour
                // before the sprites are drawn, unless hideHud is set.
                if(backgroundColor != -1 && !hideHud)
                {
                    DrawUtil.resetClip(g);
                    g.setColor(backgroundColor);
                    g.fillRect(0, 0, Screen.width, Screen.height);
                }
                // Sprites are drawn in three passes by state bits: first those with bit 8, then
                // those with neither bit 4 nor bit 8, then those with bit 4. Each pass follows
                // spriteList order, which updateSprites sorts by y. Bit 1 adds the shadow image,
                // anchored bottom-centre one pixel right of the sprite's position.
                for(int k = 0; k < spriteList.length; k++)
                {
                    if(!spriteList[k].visible)
                        continue;
                    if(!spriteList[k].onScreen)
                        continue;
                    if((spriteList[k].state & 8) == 0)
                        continue;
                    spriteList[k].render(g);
                    if(!spriteList[k].visible)
                        continue;
                    if(!spriteList[k].onScreen)
                        continue;
                    if((spriteList[k].state & 1) != 0)
                    {
                        g.setClip(0, 0, Screen.width, Screen.height);
                        g.drawImage(shadowImage, spriteList[k].posX + 1, spriteList[k].posY, 33);
                    }
                }

                for(int k = 0; k < spriteList.length; k++)
                {
                    if(!spriteList[k].visible)
                        continue;
                    if(!spriteList[k].onScreen)
                        continue;
                    if((spriteList[k].state & 0xc) != 0)
                        continue;
                    // In the middle pass, monsters are drawn in the script state only when
                    // allowHeroDraw is set, and in other states only when the screen is not
                    // blocked.
                    if((spriteList[k] instanceof Monster) && !(sceneState == 1 ? allowHeroDraw : !Screen.blocked))
                        continue;
                    g.setClip(0, 0, Screen.width, Screen.height);
                    if(spriteList[k].visible && spriteList[k].onScreen && (spriteList[k].state & 1) != 0)
                    {
                        g.setClip(0, 0, Screen.width, Screen.height);
                        g.drawImage(shadowImage, spriteList[k].posX + 1, spriteList[k].posY, 33);
                    }
                    // While hideSwitch or the hero animation is active, only the hero whose
                    // resource name contains hero01 is drawn. It is replaced either by heroSprite
                    // (sequence mod 8, frame tickCounter mod 8) or by heroAnimA, with heroAnimB 20
                    // pixels above once A has left sequence 0; other heroes are not drawn. In the
                    // script state, only hero01 and hero04 are drawn.
                    if(spriteList[k] instanceof Hero)
                    {
                        if(hideSwitch || heroMoving)
                        {
                            if(spriteList[k].resourceName.indexOf("hero01") != -1)
                                if(hideSwitch)
                                {
                                    heroSprite.setSequence(spriteList[k].sequenceIndex % 8);
                                    heroSprite.setFrame(tickCounter % 8);
                                    heroSprite.drawFrame(g, spriteList[k].posX, spriteList[k].posY);
                                } else
                                {
                                    if(heroAnimA.sequenceIndex != 0)
                                        heroAnimB.drawFrame(g, spriteList[k].posX, spriteList[k].posY - 20);
                                    heroAnimA.drawFrame(g, spriteList[k].posX, spriteList[k].posY);
                                }
                        } else
                        if(sceneState == 1)
                        {
                            if(spriteList[k].resourceName.indexOf("hero01") != -1 || spriteList[k].resourceName.indexOf("hero04") != -1)
                            {
                                g.setClip(0, 0, Screen.width, Screen.height);
                                g.drawImage(shadowImage, spriteList[k].posX + 1, spriteList[k].posY, 33);
                                spriteList[k].render(g);
                            }
                        } else
                        {
                            g.setClip(0, 0, Screen.width, Screen.height);
                            g.drawImage(shadowImage, spriteList[k].posX + 1, spriteList[k].posY, 33);
                            spriteList[k].render(g);
                        }
                    } else
                    {
                        spriteList[k].render(g);
                    }
                    // Runs only when there is no background colour, once per middle-pass sprite.
                    // The last argument is true only for heroes while hideSwitch is on.
                    if(backgroundColor == -1)
                        TileMap.drawSprites(g, spriteList[k].posX, spriteList[k].posY, (spriteList[k] instanceof Hero) && hideSwitch);
                }

                for(int k = 0; k < spriteList.length; k++)
                {
                    if(!spriteList[k].visible)
                        continue;
                    if(!spriteList[k].onScreen)
                        continue;
                    if((spriteList[k].state & 4) == 0)
                        continue;
                    if(spriteList[k].visible && spriteList[k].onScreen && (spriteList[k].state & 1) != 0)
                    {
                        g.setClip(0, 0, Screen.width, Screen.height);
                        g.drawImage(shadowImage, spriteList[k].posX + 1, spriteList[k].posY, 33);
                    }
                    spriteList[k].render(g);
                }

                // The scene-name panel is 160 by 31 at x centerX - 80, y 40, with its corners
                // drawn 4 pixels outside. promptTimer counts drawn frames and hides the panel once
                // it passes 30, so the panel shows for 31 frames.
                if(showPrompt)
                {
                    DrawUtil.drawTiledPanel(g, Screen.centerX - 80, 40, 160, 31, hudImages[10]);
                    DrawUtil.drawCorners(g, (Screen.centerX - 80) - 4, 36, 168, 39, hudImages[11]);
                    g.setColor(16638384);
                    g.drawString(ScriptSystem.sceneName, Screen.centerX, 45, 17);
                    promptTimer++;
                    if(promptTimer > 30)
                        showPrompt = false;
                }
                if(sceneState != 1)
                    paintHints(g);
                // Translating by minus the current translation undoes the shake shift before the
                // HUD and the overlays are drawn.
                if(ScriptSystem.tintActive)
                {
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    if(ScriptSystem.fadeColor[2] <= ScriptSystem.fadeColor[3])
                        ScriptSystem.tintActive = false;
                }
                // The HUD is drawn when a script effect is active or in free exploration.
                if(ScriptSystem.effectActive)
                {
                    paintHud(g);
                    break;
                }
                if(sceneState == 0)
                    paintHud(g);
                break;

            case 8:
                TileMap.paintView(g);
                miniGame.render(g);
                break;
            }
            // Stage effects are drawn only over the exploration view, so battle and mini-game
            // frames skip them and their movement pauses.
            if(renderMode == 0)
                paintEffects(g, currentStage);
            if(inMissionPanel)
            {
                paintHud(g);
                gameMenu.paint(g);
            }
            switch(sceneState)
            {
            case 9:
                shopScreen.paintShop(g);
                break;

            case 7:
                ScriptSystem.gameScreen.overlayMenu.render(g);
                break;

            case 1:
                if(!hideHud)
                    ScriptSystem.render(g);
                break;

            default:
                break;
            }
            g.setClip(0, 0, Screen.width, Screen.height);
            // Each popup row is drawn left to right from x 0 at its popupY. First comes
            // boxImages[0], then the icon boxImages[type], then boxImages[1] 3 pixels lower, then
            // the value in 7 by 10 digit cells cut from boxImages[7], 2 pixels lower.
            if(popupData != null)
            {
                for(int i = 0; i < popupData.length; i++)
                {
                    g.setClip(0, 0, Screen.width, Screen.height);
                    g.drawImage(boxImages[0], 0, popupY[i], 0);
                    int x = boxImages[0].getWidth();
                    g.drawImage(boxImages[popupData[i][0]], x, popupY[i], 0);
                    x += boxImages[popupData[i][0]].getWidth();
                    g.drawImage(boxImages[1], x, popupY[i] + 3, 0);
                    x += boxImages[1].getWidth();
                    DrawUtil.drawNumberLeft(g, boxImages[7], x, popupY[i] + 2, 7, 10, DrawUtil.digitCount(popupData[i][1]), popupData[i][1]);
                }

            }
            // The flash fills the screen for three frames, with flashStep 0, 1 and 2 choosing the
            // colours. At step 2 the flash ends and flashStep becomes -1, so the increment below
            // leaves it at 0 for the next flash.
            if(flashing)
            {
                DrawUtil.resetClip(g);
                switch(flashStep)
                {
                case 0:
                    g.setColor(16711680);
                    break;

                case 1:
                    g.setColor(16777215);
                    break;

                case 2:
                    g.setColor(16711680);
                    flashing = false;
                    flashStep = -1;
                    break;
                }
                g.fillRect(0, 0, Screen.width, Screen.height);
                flashStep++;
            }
            // The loading screen and loadingStep form a state machine shared with update. Draw
            // moves 0 to 4, 7 to 8, 10 to 11 and 8 to 6. Step 4 picks 3 in battle, 5 in the script
            // state or 2 in exploration. update handles 2, 3, 5, 6 and 11, each moving to 1, and
            // step 1 ends loading. A monster contact in exploration goes 0 (draw), 4 (draw), 2
            // (update builds the battle), then 1 (draw clears isLoading).
            if(isLoading)
                switch(loadingStep)
                {
                default:
                    break;

                case 0:
                case 7:
                case 10:
                    g.setColor(0);
                    g.fillRect(0, 0, Screen.width, Screen.height);
                    g.setColor(16777215);
                    g.drawString("加载中.", 0, Screen.height, 36);
                    if(loadingStep == 7)
                        loadingStep = 8;
                    else
                    if(loadingStep == 0)
                        loadingStep = 4;
                    else
                    if(loadingStep == 10)
                        loadingStep = 11;
                    break;

                case 1:
                    g.setColor(0);
                    g.fillRect(0, 0, Screen.width, Screen.height);
                    g.setColor(16777215);
                    g.drawString("加载中..", 0, Screen.height, 36);
                    loadingStep = 0;
                    isLoading = false;
                    break;

                case 8:
                    g.setClip(0, 0, Screen.width, Screen.height);
                    g.setColor(0);
                    g.fillRect(0, 0, Screen.width, Screen.height);
                    g.setColor(16777215);
                    g.drawString("加载中.", 0, Screen.height, 36);
                    loadingStep = 6;
                    break;

                case 4:
                    g.setClip(0, 0, Screen.width, Screen.height);
                    g.setColor(0);
                    g.setColor(16777215);
                    g.drawString("加载中...", 0, Screen.height, 36);
                    if(sceneState == 4)
                        loadingStep = 3;
                    else
                    if(sceneState == 1)
                        loadingStep = 5;
                    else
                    if(sceneState == 0)
                        loadingStep = 2;
                    break;

                case 11:
                    g.setClip(0, 0, Screen.width, Screen.height);
                    g.setColor(0);
                    g.fillRect(0, 0, Screen.width, Screen.height);
                    g.setColor(16777215);
                    g.drawString("加载中..", 0, Screen.height, 36);
                    break;
                }
            // The status box is 176 by 26, centred across the screen with its top 15 pixels above
            // centerY. It is built from three fills, each inset one pixel, with the text
            // top-centred, and it stays until the next key press clears it.
            if(!statusText.equals(""))
            {
                int boxX = (Screen.width - 176) / 2;
                int boxY = Screen.centerY - 15;
                g.setClip(boxX, boxY, 176, 26);
                g.setColor(4469521);
                g.fillRect(boxX, boxY, 176, 26);
                g.setColor(15654314);
                g.fillRect(boxX + 1, boxY + 1, 174, 24);
                g.setColor(3351057);
                g.fillRect(boxX + 2, boxY + 2, 172, 22);
                g.setColor(15524828);
                g.drawString(statusText, Screen.centerX, boxY + 2, 17);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Hints are skipped in challenge mode, while blocked, and in the overlay state. The step hint
     * moves down to y 40 when the mission hint is also showing.
     */
    private static void paintHints(Graphics graphics)
    {
        if(Screen.challengeMode)
            return;
        if(Screen.blocked)
            return;
        if(sceneState == 7)
            return;
        if(showMission)
            missionHint.drawFrame(graphics, 120, 20);
        if(showStep)
            stepHint.drawFrame(graphics, 120, !showMission ? 20 : 40);
    }

    /**
     * Draws nothing while blocked or while the game menu is open. hudImages[6] is anchored to the
     * top-right corner when power slot 1 is active or purchaseCounts[5] is set, and hudImages[5]
     * fills a 28 by 28 cell in each bottom corner.
     */
    private static void paintHud(Graphics g)
    {
        if(Screen.blocked)
            return;
        if(inMissionPanel)
            return;
        if(powerSlots[1].active || PaymentMenu.purchaseCounts[5] != 0)
        {
            DrawUtil.resetClip(g);
            g.drawImage(hudImages[6], Screen.width, 0, 24);
        }
        DrawUtil.drawTileShiftX(g, hudImages[5], 0, 0, Screen.height - 28, 28, 28);
        DrawUtil.drawTileShiftX(g, hudImages[5], 1, Screen.width - 28, Screen.height - 28, 28, 28);
    }

    /**
     * Drops the resources enterStage made for a stage: the particle arrays, overlay images and any
     * cloud sprite for stages 1 and 3, the cloud sprite for 2, the particles and their image for 4
     * to 7, and the memory image for 8. currentStage is left for the caller to reset, as exit
     * does.
     */
    public final void releaseStage(int stage)
    {
        switch(stage)
        {
        default:
            break;

        case 1:
        case 3:
            particleCount = 0;
            particlePositions = null;
            if(cloudSprite != null)
            {
                cloudSprite.release();
                cloudSprite = null;
            }
            for(int i = 0; i < fadeImages.length; i++)
                fadeImages[i] = null;

            fadeImages = null;
            particleData = null;
            break;

        case 2:
            cloudSprite.release();
            cloudSprite = null;
            break;

        case 4:
        case 5:
        case 6:
        case 7:
            for(int i = 0; i < particleEffects.length; i++)
                if(particleEffects[i] != null)
                    particleEffects[i] = null;

            if(particleImage != null)
                particleImage = null;
            break;

        case 8:
            if(memoryImage != null)
                memoryImage = null;
            break;
        }
        System.gc();
    }

    /**
     * Builds the effect resources for a stage and records it as currentStage. Stages 1 and 3 get
     * moving particles and a translucent overlay, 2 gets one drifting cloud sprite, 4 to 7 get ten
     * Particle objects with an image, 8 gets a tiled background image, and other values get
     * nothing.
     */
    public final void enterStage(int stage)
    {
        switch(stage)
        {
        default:
            break;

        case 1:
        case 3:
        {
            // particleCount is a cell count for a grid of 20 by 10 cells, and ten random x,y pairs
            // are taken from it using 12 columns. For a width of 240 that is 384 cells; cell 100
            // gives x = (100 % 12) * 20 = 80 and y = (100 / 12) * 10 = 80.
            particleCount = (Screen.width / 20) * 32;
            particlePositions = new short[20];
            for(int i = 0; i < 20; i += 2)
            {
                int cell = DrawUtil.randomBelow(particleCount);
                particlePositions[i] = (short)((cell % 12) * 20);
                particlePositions[i + 1] = (short)((cell / 12) * 10);
            }

            // Two strips, Screen.width by 16 ARGB pixels, whose pixels are black with alpha 0x66
            // or 0x33. paintEffects tiles fadeImages[1], the 0x66 one, down the screen.
            int shade[][] = new int[2][Screen.width << 4];
            for(int i = 0; i < (Screen.width << 4); i++)
            {
                shade[0][i] |= 0x66000000;
                shade[1][i] |= 0x33000000;
            }

            fadeImages = new Image[2];
            fadeImages[1] = Image.createRGBImage(shade[0], Screen.width, 16, true);
            fadeImages[0] = Image.createRGBImage(shade[1], Screen.width, 16, true);
            // There is one cell per 20 by 10 block of the screen and one particle for every six
            // cells, each particle taking two ints per row. For a 240 by 320 screen that gives 12
            // * 32 = 384 cells, 64 particles and rows of 128 ints.
            int cells[] = new int[(Screen.width / 20) * (Screen.height / 10)];
            particleData = new int[2][((1 * cells.length) / 6) * 2];
            int last = cells.length - 1;
            // Cells are numbered from 1. The loop below swaps half of them with random picks into
            // a tail that shrinks from the end, and particles take their cells from the front of
            // the array.
            for(int i = 0; i < cells.length; i++)
                cells[i] = i + 1;

            // partial shuffle of the cell numbers
            for(int i = 0; i < (cells.length >> 1); i++)
            {
                int pick = DrawUtil.randomBelow(cells.length);
                int swap = cells[pick];
                cells[pick] = cells[last];
                cells[last] = swap;
                last--;
            }

            // low 16 bits hold the current position, high 16 bits the respawn position
            int slot = 0;
            for(int i = 0; i < particleData[0].length; i += 2)
            {
                // The grid position comes from the cell number with 12 columns: cell 30 gives x =
                // (30 % 12 + 1) * 20 = 140 and y = (30 / 12 + 1) * 10 = 30.
                particleData[0][i] = (cells[slot] % 12 + 1) * 20;
                particleData[0][i + 1] = (cells[slot] / 12 + 1) * 10;
                // Particles move 1 left and 2 down per unit of speed, so the respawn point is
                // where that line, traced backwards, meets the top edge or the right edge. If y is
                // less than 2 * (width - x), it meets the top: the x high half gets x + y / 2 and
                // the y high half stays 0. Otherwise it meets the right edge at y - 2 * (width -
                // x). With width 240, x 140 and y 30, 30 - 200 is negative, so the respawn point
                // is (155, 0).
                if(particleData[0][i + 1] - ((Screen.width - particleData[0][i]) << 1) < 0)
                {
                    particleData[0][i] |= (particleData[0][i] + (particleData[0][i + 1] >> 1)) << 16;
                } else
                {
                    particleData[0][i + 1] |= (particleData[0][i + 1] - ((Screen.width - particleData[0][i]) << 1)) << 16;
                    particleData[0][i] |= Screen.width << 16;
                }
                // Row 1 holds, for each particle, a length of 3, 8 or 13 passed to drawSlash and a
                // speed of 5 to 19 pixels per frame.
                particleData[1][i] = DrawUtil.randomBelow(3) * 5 + 3;
                particleData[1][i + 1] = DrawUtil.randomBelow(15) + 5;
                slot++;
            }
            // fadeStep 1 is the steady state in which the overlay is drawn.
            fadeStep = 1;
            break;
        }

        case 2:
            // One cloud in world pixels. It starts 30 pixels past the right edge of the view
            // (startCol * 24 plus the screen width) at a random height within the view, and moves
            // left 2 to 5 pixels per frame.
            particleData = new int[1][3];
            particleData[0][0] = TileMap.startCol * 24 + Screen.width + 30;
            particleData[0][1] = TileMap.startRow * 24 + DrawUtil.randomBelow(Screen.height);
            particleData[0][2] = DrawUtil.randomBelow(4) + 2;
            cloudSprite = new Sprite("/animationFile/yun", 0);
            cloudSprite.setSequence(0);
            break;

        case 4:
        case 5:
        case 6:
        case 7:
            for(int i = 0; i < particleEffects.length; i++)
                particleEffects[i] = new Particle(DrawUtil.randomRange(50, 250), DrawUtil.randomRange(280, 320), DrawUtil.randomRange(-3, 3), DrawUtil.randomRange(-2, -5), DrawUtil.randomRange(2, 50), DrawUtil.randomBelow(4));

            // Stages 4 to 7 load particle images numbered 1 to 4.
            particleImage = DrawUtil.loadImage("/CG/lizi" + (stage - 3) + ".png");
            break;

        case 8:
            memoryImage = DrawUtil.loadImage("/systemmenu/memory.png");
            break;
        }
        currentStage = stage;
        System.gc();
    }

    /**
     * Draws the effect for a stage and advances it each frame. Movement happens here, so effects
     * only move while the exploration view is drawn.
     */
    private void paintEffects(Graphics g, int stage)
    {
        g.setClip(0, 0, Screen.width, Screen.height);
        switch(stage)
        {
        default:
            break;

        case 0:
            return;

        case 2:
            for(int i = 0; i < particleData.length; i++)
            {
                // World to screen: add the map offset and subtract the view origin, which is
                // startCol and startRow tiles of 24 pixels.
                int x = particleData[i][0] + TileMap.offsetX - TileMap.startCol * 24;
                int y = particleData[i][1] + TileMap.offsetY - TileMap.startRow * 24;
                cloudSprite.drawFrame(g, x, y);
                particleData[i][0] -= particleData[i][2];
                // When the cloud leaves the view (more than 70 pixels past the left edge, or 30
                // beyond the top or bottom), it restarts to the right of the view with a new
                // height and speed.
                if(x < -70 || y > Screen.height + 30 || y < -30)
                {
                    particleData[0][0] = TileMap.startCol * 24 + Screen.width + 30;
                    particleData[0][1] = TileMap.startRow * 24 + DrawUtil.randomBelow(Screen.height);
                    particleData[i][2] = DrawUtil.randomBelow(4) + 2;
                }
            }

            break;

        case 4:
        case 5:
        case 6:
        case 7:
            for(int i = 0; i < particleEffects.length; i++)
                particleEffects[i].draw(g, particleImage);

            break;

        case 1:
        case 3:
        {
            // In the steady state, each frame has a 5 percent chance to start a flash. fadeStep -2
            // fills the whole screen for one frame, -1 and 0 draw no overlay for two frames, and 1
            // returns to the tiled overlay.
            if(fadeStep == 1 && DrawUtil.randomBelow(100) < 5)
                fadeStep = -2;
            // The overlay is tiled in 16-pixel rows, Screen.height / 16 of them; a height of 320
            // gives 20 rows.
            int rows = Screen.height >> 4;
            switch(fadeStep)
            {
            case -2:
                g.setColor(16777215);
                g.fillRect(0, 0, Screen.width, Screen.height);
                fadeStep++;
                break;

            case -1:
                fadeStep++;
                break;

            case 0:
                fadeStep++;
                break;

            case 1:
                for(int row = 0; row < rows; row++)
                    g.drawImage(fadeImages[fadeStep], 0, row << 4, 20);

                break;
            }
            g.setColor(14345455);
            int length = particleData[0].length;
            // Each particle moves left by its speed and down by twice its speed in the low 16
            // bits, and is drawn 13 pixels higher. It respawns from the high halves when x gets
            // small, when y passes the screen height, or on a 10 percent chance each frame, and
            // gets a new length and speed. For example, x 140, y 30 at speed 5 becomes x 135, y
            // 40.
            for(int i = 0; i < length; i += 2)
            {
                particleData[0][i] -= particleData[1][i + 1];
                particleData[0][i + 1] += particleData[1][i + 1] << 1;
                DrawUtil.drawSlash(g, particleData[1][i] & 0xffff, particleData[0][i] & 0xffff, (particleData[0][i + 1] & 0xffff) - 13, stage);
                if((particleData[0][i] & 0xfff) < 6 || (particleData[0][i + 1] & 0xfff) > Screen.height || DrawUtil.randomBelow(100) < 10)
                {
                    int respawn = particleData[0][i] >> 16;
                    particleData[0][i] = particleData[0][i] & ~0xffff | respawn & 0xffff;
                    respawn = particleData[0][i + 1] >> 16;
                    particleData[0][i + 1] = particleData[0][i + 1] & ~0xffff | respawn & 0xffff;
                    particleData[1][i] = DrawUtil.randomBelow(3) * 5 + 3;
                    particleData[1][i + 1] = DrawUtil.randomBelow(15) + 5;
                }
            }
            break;
        }

        case 8:
            DrawUtil.tileImage(g, 0, 0, Screen.width, Screen.height, memoryImage);
            return;
        }
    }

    /**
     * Drops the popup images and releases the popup sprite; it does nothing when neither was
     * loaded.
     */
    private void releasePopupImages()
    {
        for(int i = 0; popupImages != null && i < popupImages.length; i++)
            popupImages[i] = null;

        popupImages = null;
        if(popupSprite != null)
        {
            popupSprite.release();
            popupSprite = null;
        }
    }

    /**
     * Advances one tick. Outside loading it runs the game menu and the handler for sceneState;
     * during loading it performs the loadingStep transitions that need work outside draw. Chest
     * popups and stage 4 to 7 particles advance in both cases. Any exception is printed and ends
     * the tick.
     */
    public final void update()
    {
        try
        {
            if(!isLoading)
            {
                // tickCounter wraps to 0 once it passes one million; draw uses it modulo 8 for the
                // hideSwitch animation frame.
                tickCounter++;
                if(tickCounter > 1000000)
                    tickCounter = 0;
                if(inMissionPanel)
                    gameMenu.update();
                switch(sceneState)
                {
                case 0:
                    // Movement is skipped while the hero animation runs; passing true allows one
                    // sideways retry when the step is blocked.
                    if(!heroMoving)
                        moveHero(KeyMask.pressed, true);
                    updateSprites();
                    // Each hint plays sequence 0 and switches to sequence 1 once advanceFrame
                    // returns true on it.
                    if(showMission && missionHint.advanceFrame() && missionHint.sequenceIndex == 0)
                        missionHint.setSequence(1);
                    if(showStep && stepHint.advanceFrame() && stepHint.sequenceIndex == 0)
                        stepHint.setSequence(1);
                    break;

                case 1:
                    ScriptSystem.step();
                    break;

                case 4:
                    battle.updateBattle();
                    break;

                case 8:
                    miniGame.update();
                    break;

                default:
                    break;
                }
            } else
            {
                switch(loadingStep)
                {
                default:
                    break;

                // Step 2 follows a monster contact in exploration: a battle is built, renderMode
                // and sceneState switch to 4, and step 1 then lets draw end the loading screen.
                case 2:
                    battle = new BattleScene();
                    battle.initBattle();
                    BattleScene.firstBattle = true;
                    BattleScene.skipIntro = true;
                    renderMode = 4;
                    sceneState = 4;
                    loadingStep = 1;
                    break;

                // Step 3 leaves a battle and returns to exploration. The battle is released, the
                // scene music restarts as a loop if sound is on, and the map buffer is redrawn
                // before sceneState returns to 0.
                case 3:
                    battle.releaseBattle();
                    System.gc();
                    Screen.soundPlayer.soundName = ScriptSystem.musicId + ".mid";
                    if(Screen.soundOn)
                    {
                        Screen.soundPlayer.stop();
                        Screen.soundPlayer.play(-1);
                        Screen.soundPlayer.start();
                    }
                    TileMap.redrawBuffer();
                    renderMode = 0;
                    sceneState = 0;
                    loadingStep = 1;
                    break;

                // Step 5 comes from the script state and toggles renderMode without touching
                // sceneState. From 0 it builds and shows a battle; from 4 it returns to the map.
                // Any other mode leaves loadingStep at 5.
                case 5:
                    if(renderMode == 0)
                    {
                        battle = new BattleScene();
                        battle.initBattle();
                        renderMode = 4;
                        loadingStep = 1;
                        break;
                    }
                    if(renderMode != 4)
                        break;
                    renderMode = 0;
                    loadingStep = 1;
                    break;

                // Step 6 does the same as step 3 but returns to script state 1.
                case 6:
                    battle.releaseBattle();
                    System.gc();
                    Screen.soundPlayer.soundName = ScriptSystem.musicId + ".mid";
                    if(Screen.soundOn)
                    {
                        Screen.soundPlayer.stop();
                        Screen.soundPlayer.play(-1);
                        Screen.soundPlayer.start();
                    }
                    TileMap.redrawBuffer();
                    renderMode = 0;
                    sceneState = 1;
                    loadingStep = 1;
                    break;

                // Step 11 starts 5.mid as a loop, changes nothing else, and lets loading end.
                case 11:
                    Screen.soundPlayer.soundName = "5.mid";
                    if(Screen.soundOn)
                    {
                        Screen.soundPlayer.stop();
                        Screen.soundPlayer.play(-1);
                        Screen.soundPlayer.start();
                    }
                    loadingStep = 1;
                    break;
                }
            }
            if(popupData != null)
            {
                // Popups rise 3 pixels per tick until row i sits at 20 + 15 * i. Both start
                // positions and targets are 20 plus a multiple of 15, so each gap is a multiple of
                // 3 and the row lands exactly. For example, a row at 50 after the front one is
                // removed moves 47, 44, 41, 38, 35.
                for(int i = 0; i < popupTimers.length; i++)
                {
                    popupTimers[i]++;
                    if(popupY[i] != 20 + 15 * i)
                        popupY[i] -= 3;
                }

                // drop the oldest popup once it has been shown for 30 ticks
                while(popupData != null && popupTimers[0] == 30) 
                    if(popupTimers.length == 1)
                    {
                        // With one popup left, all three arrays become null, which draw and update
                        // treat as having no popups.
                        popupData = null;
                        popupTimers = null;
                        popupY = null;
                    } else
                    {
                        // Removing the front popup copies the remaining rows, timers and positions
                        // into arrays one shorter; the loop repeats if the new front row has also
                        // reached 30.
                        int remainingData[][] = new int[popupData.length - 1][2];
                        int remainingTimers[] = new int[popupData.length - 1];
                        int remainingY[] = new int[popupData.length - 1];
                        for(int i = 1; i < popupData.length; i++)
                        {
                            remainingData[i - 1] = popupData[i];
                            remainingTimers[i - 1] = popupTimers[i];
                            remainingY[i - 1] = popupY[i];
                        }

                        popupData = remainingData;
                        popupTimers = remainingTimers;
                        popupY = remainingY;
                    }
            }
            switch(currentStage)
            {
            case 4:
            case 5:
            case 6:
            case 7:
                for(int i = 0; i < particleEffects.length; i++)
                    particleEffects[i].update();

                break;

            default:
                break;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Moves the leader one step for the first set bit of keys: 1 for smaller worldY, 2 for larger
     * worldY, 4 for smaller worldX, 8 for larger worldX. Followers then repeat the step. Each
     * direction checks, in order, the tile map, npcs and chests, area exits and obstacles, each
     * only while the previous check returned 0. A tile or area result of 1, an npc result of -1 or
     * an obstacle result of 100 blocks the move; any other non-zero result stops movement and
     * hands control to the script state.
     */
    private void moveHero(int keys, boolean retry)
    {
        int dir = -1;
        int hit = 0;
        if((keys & 1) != 0)
        {
            dir = 0;
            if((hit = TileMap.isBlocked(heroes[0].worldX, heroes[0].worldY - TileMap.scrollStepX)) == 1 || hit == 0 && (hit = checkBoxCollision(heroes[0].posX, heroes[0].posY - TileMap.scrollStepX, 4, 1)) == -1 || hit == 0 && (hit = checkAreaCollision(heroes[0].worldX, heroes[0].worldY - TileMap.scrollStepX)) == 1 || hit == 0 && (hit = checkObstacleCollision(heroes[0].worldX, heroes[0].worldY - TileMap.scrollStepX)) == 100)
            {
                // When a blocked move may retry, one perpendicular step is tried, with toggleState
                // choosing the side; a blocked retry flips toggleState. For example, pushing
                // toward smaller worldY into a wall with toggleState false tries the 4 direction;
                // if that is blocked too, the next tick tries the 8 direction.
                if(retry)
                {
                    moveHero(toggleState ? 8 : 4, false);
                    return;
                }
                toggleState = !toggleState;
                return;
            }
            if(hit == 0)
            {
                // At the map edge, a zero-length step is still recorded with the direction.
                if(heroes[0].worldY > 0)
                    heroes[0].recordStep(0, -TileMap.scrollStepX, 0);
                else
                    heroes[0].recordStep(0, 0, 0);
                // Scrolling depends on the leader's screen position relative to the centre; the
                // other three directions follow the same pattern.
                if(heroes[0].posY < Screen.centerY)
                    TileMap.scroll(0);
            }
        } else
        if((keys & 2) != 0)
        {
            dir = 1;
            if((hit = TileMap.isBlocked(heroes[0].worldX, heroes[0].worldY + TileMap.scrollStepX)) == 1 || hit == 0 && (hit = checkBoxCollision(heroes[0].posX, heroes[0].posY + TileMap.scrollStepX, 5, 0)) == -1 || hit == 0 && (hit = checkAreaCollision(heroes[0].worldX, heroes[0].worldY + TileMap.scrollStepX)) == 1 || hit == 0 && (hit = checkObstacleCollision(heroes[0].worldX, heroes[0].worldY + TileMap.scrollStepX)) == 100)
            {
                if(retry)
                {
                    moveHero(toggleState ? 8 : 4, false);
                    return;
                }
                toggleState = !toggleState;
                return;
            }
            if(hit == 0)
            {
                if(heroes[0].worldY < TileMap.mapPixelHeight)
                    heroes[0].recordStep(0, TileMap.scrollStepX, 1);
                else
                    heroes[0].recordStep(0, 0, 1);
                if(heroes[0].posY > Screen.centerY)
                    TileMap.scroll(1);
            }
        } else
        if((keys & 4) != 0)
        {
            dir = 2;
            if((hit = TileMap.isBlocked(heroes[0].worldX - TileMap.scrollStepX, heroes[0].worldY)) == 1 || hit == 0 && (hit = checkBoxCollision(heroes[0].posX - TileMap.scrollStepX, heroes[0].posY, 6, 3)) == -1 || hit == 0 && (hit = checkAreaCollision(heroes[0].worldX - TileMap.scrollStepX, heroes[0].worldY)) == 1 || hit == 0 && (hit = checkObstacleCollision(heroes[0].worldX - TileMap.scrollStepX, heroes[0].worldY)) == 100)
            {
                if(retry)
                {
                    moveHero(toggleState ? 1 : 2, false);
                    return;
                }
                toggleState = !toggleState;
                return;
            }
            if(hit == 0)
            {
                if(heroes[0].worldX > 0)
                    heroes[0].recordStep(-TileMap.scrollStepX, 0, 2);
                else
                    heroes[0].recordStep(0, 0, 2);
                if(heroes[0].posX < Screen.centerX)
                    TileMap.scroll(2);
            }
        } else
        if((keys & 8) != 0)
        {
            dir = 3;
            if((hit = TileMap.isBlocked(heroes[0].worldX + TileMap.scrollStepX, heroes[0].worldY)) == 1 || hit == 0 && (hit = checkBoxCollision(heroes[0].posX + TileMap.scrollStepX, heroes[0].posY, 7, 2)) == -1 || hit == 0 && (hit = checkAreaCollision(heroes[0].worldX + TileMap.scrollStepX, heroes[0].worldY)) == 1 || hit == 0 && (hit = checkObstacleCollision(heroes[0].worldX + TileMap.scrollStepX, heroes[0].worldY)) == 100)
            {
                if(retry)
                {
                    moveHero(toggleState ? 1 : 2, false);
                    return;
                }
                toggleState = !toggleState;
                return;
            }
            if(hit == 0)
            {
                if(heroes[0].worldX < TileMap.mapPixelWidth)
                    heroes[0].recordStep(TileMap.scrollStepX, 0, 3);
                else
                    heroes[0].recordStep(0, 0, 3);
                if(heroes[0].posX > Screen.centerX)
                    TileMap.scroll(3);
            }
        }
        // Each follower replays the step its predecessor recorded at that predecessor's stepIndex;
        // stepHistory stores steps as triples of dx, dy and direction. A follower moves only once
        // its predecessor's stepDone is set. Walking sequences are direction + 4 and standing ones
        // are 0 to 3, so a recorded step (0, -s, 0) turns the follower to sequence 4.
        if(dir >= 0 && hit == 0)
        {
            // each follower repeats the step recorded by the hero in front of it
            for(int i = 1; i < heroes.length; i++)
            {
                if(!heroes[i - 1].stepDone)
                    continue;
                if(heroes[i].sequenceIndex != heroes[i - 1].stepHistory[heroes[i - 1].stepIndex * 3 + 2] + 4)
                    heroes[i].setSequence(heroes[i - 1].stepHistory[heroes[i - 1].stepIndex * 3 + 2] + 4);
                heroes[i].recordStep(heroes[i - 1].stepHistory[heroes[i - 1].stepIndex * 3], heroes[i - 1].stepHistory[heroes[i - 1].stepIndex * 3 + 1], heroes[i - 1].stepHistory[heroes[i - 1].stepIndex * 3 + 2]);
            }

            if(heroes[0].sequenceIndex != dir + 4)
                heroes[0].setSequence(dir + 4);
        } else
        if(dir == -1)
        {
            for(int i = 0; i < heroes.length; i++)
                if(heroes[i].sequenceIndex >= 4)
                    heroes[i].setSequence(heroes[i].sequenceIndex % 4);

        }
        // A positive result is a trigger. The leader stands facing dir, the followers stand, the
        // script system receives the result and sceneState becomes 1. hideSwitch is saved and then
        // cleared, unless skipNextHit is set, in which case only that flag is cleared.
        if(hit >= 1)
        {
            heroes[0].setSequence(dir);
            for(int i = 1; i < heroes.length; i++)
                heroes[i].setSequence(heroes[i].sequenceIndex % 4);

            ScriptSystem.advanceIfReady(hit);
            sceneState = 1;
            savedHideSwitch = hideSwitch;
            if(hideSwitch)
                if(skipNextHit)
                    skipNextHit = false;
                else
                    hideSwitch = false;
        }
        else if(hit >= 50)
        {
            ScriptSystem.advanceIfReady(hit);
            sceneState = 1;
            savedHideSwitch = hideSwitch;
            if(hideSwitch)
                if(skipNextHit)
                    skipNextHit = false;
                else
                    hideSwitch = false;
        }
    }

    /**
     * Does the per-tick sprite work. It refreshes on-screen flags and animation frames, finishes
     * chest opening, runs the hero animation, re-sorts spriteList into draw order, and then moves
     * monsters and checks their contact with the leader.
     */
    public static final void updateSprites()
    {
        for(int i = 0; i < spriteList.length; i++)
        {
            spriteList[i].updateOnScreen();
            spriteList[i].advanceFrame();
        }

        // A chest in opening sequence 1 switches to open sequence 2 once its animation is back at
        // its first frame.
        for(int i = 0; i < boxes.length; i++)
            if(boxes[i].sequenceIndex == 1 && boxes[i].isFirstFrame())
                boxes[i].setSequence(2);

        // heroAnimA plays sequence 0 first. When advanceFrame returns true, it moves to sequence 1
        // and, in exploration, every active monster is frozen and set to sequence 4. After that,
        // heroAnimA and heroAnimB both advance every tick.
        if(heroMoving)
            if(heroAnimA.sequenceIndex == 0)
            {
                if(heroAnimA.advanceFrame())
                {
                    heroAnimA.setSequence(1);
                    if(monsters != null && sceneState == 0)
                    {
                        for(int i = 0; i < monsters.length; i++)
                            if(monsters[i].active)
                            {
                                monsters[i].frozen = true;
                                monsters[i].setSequence(4);
                            }

                    }
                }
            } else
            {
                heroAnimA.advanceFrame();
                heroAnimB.advanceFrame();
            }
        // insertion sort by y, then by frame timer, for draw order
        for(int k = 1; k < spriteList.length; k++)
        {
            // For equal posY, the larger id moves earlier in the list, so it is drawn first.
            for(int l = k; l != 0 && (spriteList[l].posY < spriteList[l - 1].posY || spriteList[l].posY == spriteList[l - 1].posY && spriteList[l].id > spriteList[l - 1].id); l--)
            {
                AnimatedSprite swap = spriteList[l];
                spriteList[l] = spriteList[l - 1];
                spriteList[l - 1] = swap;
            }

        }

        // Monsters move only in exploration while the screen is not blocked. Contact with the
        // leader while canTriggerNpc is set either sends the monster back (when hideSwitch is on)
        // or starts a battle through loadingStep 0. Both cases return at once, so at most one
        // monster reacts per tick.
        if(monsters != null && sceneState == 0 && !Screen.blocked)
        {
            for(int i = 0; i < monsters.length; i++)
            {
                if(!monsters[i].active)
                    continue;
                monsters[i].advanceFrame();
                monsters[i].move(0, 0);
                if(canTriggerNpc && monsters[i].isWithin(heroes[0].posX, heroes[0].posY, hideSwitch))
                    if(hideSwitch)
                    {
                        monsters[i].setSequence(4);
                        monsters[i].active = false;
                        monsters[i].returning = true;
                        return;
                    } else
                    {
                        monsters[i].active = false;
                        monsters[i].updateOnScreen();
                        BattleScene.boostMode = monsters[i].done;
                        isLoading = true;
                        loadingStep = 0;
                        return;
                    }
            }

        }
    }

    public static void activatePower(int i)
    {
        System.out.println("setpower id = " + i);
        powerSlots[i].active = true;
    }

    /**
     * Tests a hero point against scene exit rectangles. Each areaData row holds tile coordinates
     * x0, y0, x1, y1 (24 pixels per tile), then a target scene and entry; the hero box spans x -
     * 11 to x + 11 and y - 10 to y + 4. Inside an area, the first event triple (flag index, value,
     * script key) whose flag matches sets scriptKey and returns 2. Otherwise the target is stored
     * and the screen switched (11 with worldMapActive for scene 0, else 4), and the scan
     * continues. For example, an area from tile 2 to 3 covers pixels 48 to 96, and x 40 overlaps
     * it because 51 >= 48.
     */
    private static int checkAreaCollision(int x, int y)
    {
        for(int hit = 0; hit < areaData.length; hit++)
        {
            if(x + 11 >= areaData[hit][0] * 24 && x - 11 <= areaData[hit][2] * 24 + 24 && y + 4 >= areaData[hit][1] * 24 && y - 10 < areaData[hit][3] * 24 + 24)
            {
                for(int i = 0; i < areaEvents[hit].length; i += 3)
                    if(missionFlags[areaEvents[hit][i]] == areaEvents[hit][i + 1])
                    {
                        ScriptSystem.scriptKey = areaEvents[hit][i + 2];
                        return 2;
                    }

                Screen.sceneId = areaData[hit][4];
                Screen.entryIndex = areaData[hit][5];
                if(Screen.sceneId == 0)
                {
                    GameMIDlet.screen.switchScreen(11);
                    Screen.worldMapActive = true;
                } else
                {
                    GameMIDlet.screen.switchScreen(4);
                }
            }
        }

        return 0;
    }

    /**
     * Tests a hero point against obstacle rectangles in tile coordinates, with a kind in column 4,
     * using the same hero box as the area test. Kind 0 runs the first matching event triple while
     * the hero is inside. Kind 1 checks its triples only while the hero is outside, because that
     * break leaves the switch, not the loop. Kind 2 returns 100 while inside, which moveHero
     * treats as blocking. A triggered event returns 2; otherwise the result is 0.
     */
    private static int checkObstacleCollision(int x, int y)
    {
        for(int hit = 0; hit < obstacleData.length; hit++)
            switch(obstacleData[hit][4])
            {
            default:
                break;

            case 0:
                if(x + 11 >= obstacleData[hit][0] * 24 && x - 11 <= obstacleData[hit][2] * 24 + 24 && y + 4 >= obstacleData[hit][1] * 24 && y - 10 < obstacleData[hit][3] * 24 + 24)
                {
                    for(int i = 0; i < obstacleHits[hit].length; i += 3)
                        if(missionFlags[obstacleHits[hit][i]] == obstacleHits[hit][i + 1])
                        {
                            ScriptSystem.scriptKey = obstacleHits[hit][i + 2];
                            return 2;
                        }

                }
                break;

            case 1:
                if(x + 11 >= obstacleData[hit][0] * 24 && x - 11 <= obstacleData[hit][2] * 24 + 24 && y + 4 >= obstacleData[hit][1] * 24 && y - 10 < obstacleData[hit][3] * 24 + 24)
                    break;
                for(int i = 0; i < obstacleHits[hit].length; i += 3)
                    if(missionFlags[obstacleHits[hit][i]] == obstacleHits[hit][i + 1])
                    {
                        ScriptSystem.scriptKey = obstacleHits[hit][i + 2];
                        return 2;
                    }

                break;

            case 2:
                if(x + 11 >= obstacleData[hit][0] * 24 && x - 11 <= obstacleData[hit][2] * 24 + 24 && y + 4 >= obstacleData[hit][1] * 24 && y - 10 < obstacleData[hit][3] * 24 + 24)
                    return 100;
                break;
            }

        return 0;
    }

    /**
     * Probes the six offsets around x, y. The first npc with health 1, state bit 2, active and
     * visible that is near a probe turns the leader to heroSequence, runs its trigger and returns
     * the result. That npc is turned to enemySequence, the facing opposite the move, unless its
     * state is 4 and the result is -1. A chest near a probe returns 0, so chests never block; a
     * closed one is opened first.
     */
    private int checkBoxCollision(int x, int y, int heroSequence, int enemySequence)
    {
        for(int k = 0; k < npcs.length; k++)
        {
            for(int j = 0; j < 12; j += 2)
                if(npcs[k].health == 1 && (npcs[k].state & 2) != 0 && npcs[k].active && npcs[k].visible && npcs[k].isNear(x + heroOffsets[j], y + heroOffsets[j + 1]))
                {
                    heroes[0].setSequence(heroSequence);
                    int result = npcs[k].trigger();
                    for(int i = 1; i < heroes.length; i++)
                        heroes[i].setSequence(heroes[i].sequenceIndex % 4 + 4);

                    if(npcs[k].state == 4 && result == -1)
                        return result;
                    npcs[k].setSequence(enemySequence);
                    return result;
                }

        }
        for(int i = 0; i < boxes.length; i++)
            for(int j = 0; j < 12; j += 2)
                if(boxes[i].isNear(x + heroOffsets[j], y + heroOffsets[j + 1]))
                {
                    if(boxes[i].sequenceIndex == 0)
                    {
                        // opening a chest grants gold or an item at random
                        boxes[i].setSequence(1);
                        // Reward odds: 80 percent give gold of monsterLevel * 5 plus 0 to 20 (15
                        // to 35 at level 3). Otherwise, 20 percent of the rest give 100 gold (4
                        // percent overall), and of what remains, 70 percent give item 80 (11.2
                        // percent) and the rest give item 81 (4.8 percent). Popup types 5, 2 and 4
                        // pick the icon.
                        if(DrawUtil.randomBelow(100) < 80)
                        {
                            int amount = monsterLevel * 5 + DrawUtil.randomBelow(21);
                            addPopup(5, amount);
                            GameMenu.gold += amount;
                        } else
                        if(DrawUtil.randomBelow(100) < 20)
                        {
                            addPopup(5, 100);
                            GameMenu.gold += 100;
                        } else
                        if(DrawUtil.randomBelow(100) < 70)
                        {
                            GameMenu.addItemToSlots(80, 1);
                            addPopup(2, 1);
                        } else
                        {
                            addPopup(4, 1);
                            GameMenu.addItemToSlots(81, 1);
                        }
                        // Marks the chest opened in the game-wide table, the same table restore
                        // step 9 reads chest state from.
                        boxOpened[boxStartIndex[Screen.sceneId] + i] = 1;
                        return 0;
                    }
                    return 0;
                }

        return 0;
    }

    /**
     * Appends a popup whose type is a boxImages index. The first popup starts at y 20, and each
     * later one starts 15 pixels below the last; for example, y values 20 and 35 put the new one
     * at 50, which is also the target for a third row. The three parallel arrays are replaced by
     * copies one longer that keep the old rows.
     */
    private static void addPopup(int type, int value)
    {
        if(popupData == null)
        {
            popupData = new int[1][2];
            popupTimers = new int[1];
            popupY = new int[1];
            popupData[0][0] = type;
            popupData[0][1] = value;
            popupTimers[0] = 0;
            popupY[0] = 20;
            return;
        }
        int grownData[][] = new int[popupData.length + 1][2];
        int grownTimers[] = new int[popupData.length + 1];
        int grownY[] = new int[popupData.length + 1];
        for(int j = 0; j < popupData.length; j++)
        {
            grownData[j] = popupData[j];
            grownTimers[j] = popupTimers[j];
            grownY[j] = popupY[j];
        }

        grownData[grownData.length - 1][0] = type;
        grownData[grownData.length - 1][1] = value;
        grownTimers[grownData.length - 1] = 0;
        grownY[grownData.length - 1] = popupY[popupY.length - 1] + 15;
        popupData = grownData;
        popupTimers = grownTimers;
        popupY = grownY;
    }

    /**
     * Tears down the scene. It releases and drops sprites, clears the map, releases the battle if
     * one is shown, resets script, menus, stage effects and popups, and stops the music. Flags go
     * back to the values the static initializer sets. Data tables, missionFlags and the chest
     * table are kept.
     */
    public final void exit()
    {
        int i = 0;
        monsterLevel = 0;
        for(i = 0; i < hudImages.length; i++)
            hudImages[i] = null;

        for(i = 0; npcs != null && i < npcs.length; i++)
        {
            npcs[i].release();
            npcs[i] = null;
        }

        npcs = null;
        for(i = 0; boxes != null && i < boxes.length; i++)
        {
            boxes[i].release();
            boxes[i] = null;
        }

        npcs = null;
        for(i = 0; monsters != null && i < monsters.length; i++)
        {
            monsters[i].release();
            monsters[i] = null;
        }

        monsters = null;
        for(i = 0; spriteList != null && i < spriteList.length; i++)
            spriteList[i] = null;

        spriteList = null;
        for(i = 0; sortedSprites != null && i < sortedSprites.length; i++)
        {
            // The clearing loop stops at the first null entry.
            if(sortedSprites[i] == null)
                break;
            sortedSprites[i] = null;
        }

        sortedSprites = null;
        TileMap.clearMap();
        if(renderMode == 4)
            battle.releaseBattle();
        ScriptSystem.reset();
        if(gameMenu != null)
            gameMenu.release();
        if(overlayMenu != null)
            overlayMenu.reset();
        releaseStage(currentStage);
        currentStage = 0;
        releasePopupImages();
        Screen.soundPlayer.stop();
        canTriggerNpc = true;
        sceneState = 0;
        renderMode = 0;
        isLoading = false;
        loadingStep = 0;
        currentStage = 0;
        promptTimer = 0;
        inMissionPanel = false;
        hideHud = false;
        backgroundColor = -1;
        flashing = false;
        flashStep = 0;
    }

    /**
     * Reads the item table from /scene/XExpre.sys: a short count, then for each item a name, a
     * description made of two strings joined by a punctuation mark, and seven shorts of stats. Any
     * exception is printed, and the arrays keep whatever was filled before it.
     */
    private static void loadExpressionData()
    {
        DataInputStream datainputstream = new DataInputStream("".getClass().getResourceAsStream("/scene/XExpre.sys"));
        try
        {
            short count = datainputstream.readShort();
            System.out.println("物品" + count + "个");
            itemStats = null;
            itemTexts = null;
            itemStats = new short[count][7];
            itemTexts = new String[count][2];
            for(int j = 0; j < itemStats.length; j++)
            {
                itemTexts[j][0] = datainputstream.readUTF();
                itemTexts[j][1] = datainputstream.readUTF() + "。" + datainputstream.readUTF();
                itemStats[j][0] = datainputstream.readShort();
                itemStats[j][1] = datainputstream.readShort();
                itemStats[j][2] = datainputstream.readShort();
                itemStats[j][3] = datainputstream.readShort();
                itemStats[j][4] = datainputstream.readShort();
                itemStats[j][5] = datainputstream.readShort();
                itemStats[j][6] = datainputstream.readShort();
            }

            System.out.println("-------------------------Expression load over!------------------------->>>OK");
        }
        catch(Exception exception)
        {
            System.out.println("Expression init Error:at GameScreen static block");
            return;
        }
        finally
        {
            try
            {
                datainputstream.close();
            }
            catch(Exception exception1)
            {
                System.out.println("Expression init Error:at GameScreen static block");
            }
        }
    }

    /**
     * Resets progress from /scene/XMission.sys: an unsigned byte count, then one byte per mission
     * flag. It also empties the use-item list and replaces missionDone with an all-false array of
     * the same length, so missionDone must already exist, as loadMissionList creates it.
     */
    public static void loadMissionData()
    {
        DataInputStream datainputstream = new DataInputStream("".getClass().getResourceAsStream("/scene/XMission.sys"));
        try
        {
            int count = datainputstream.readUnsignedByte();
            System.out.println("任务个数 " + count);
            missionFlags = null;
            missionFlags = new byte[count];
            for(int k = 0; k < count; k++)
                missionFlags[k] = datainputstream.readByte();

            GameMenu.useItemIds = null;
            GameMenu.useItemIds = new byte[0];
            missionDone = new boolean[missionDone.length];
        }
        catch(Exception exception)
        {
            System.out.println("Mission init Error:at GameScreen static block");
            return;
        }
        finally
        {
            try
            {
                datainputstream.close();
            }
            catch(Exception exception1)
            {
                System.out.println("Mission init Error:at GameScreen static block");
            }
        }
    }

    /**
     * Loads only once, since the null guard skips later calls. The file holds a short count, then
     * one UTF name per mission; missionDone is sized to match and set all false.
     */
    private static void loadMissionList()
    {
        if(missionNames != null)
            return;
        DataInputStream datainputstream = new DataInputStream("".getClass().getResourceAsStream("/scene/XMissionList.sys"));
        try
        {
            short count = datainputstream.readShort();
            missionNames = new String[count];
            missionDone = new boolean[count];
            for(int j = 0; j < count; j++)
            {
                missionNames[j] = datainputstream.readUTF();
                missionDone[j] = false;
            }

            System.out.println("-------------------------MissionList load over!-------------------->>>OK");
        }
        catch(Exception exception)
        {
            System.out.println("MissionList init Error:at GameScreen static block");
            return;
        }
        finally
        {
            try
            {
                datainputstream.close();
            }
            catch(Exception exception1)
            {
                System.out.println("MissionList init Error:at GameScreen static block");
            }
        }
    }

    /**
     * Loads monster records once from /scene/XBugbear.sys. Each record has 12 numbers (an int,
     * then 11 shorts), then a skill count. That count is followed by two shorts per skill, or by
     * two shorts that are read and dropped when the count is 0. A name and a path of short x,y
     * pairs close the record. For example, a skill count of 2 reads four shorts into a four-entry
     * array.
     */
    private static void loadBugbearData()
    {
        if(bugbearData != null)
            return;
        DataInputStream datainputstream = new DataInputStream("".getClass().getResourceAsStream("/scene/XBugbear.sys"));
        try
        {
            short count = datainputstream.readShort();
            System.out.println("一共" + count + "条");
            bugbearData = new int[count][12];
            bugbearSkills = new int[count][];
            bugbearNames = new String[count];
            bugbearPaths = new int[count][][];
            for(int j = 0; j < count; j++)
            {
                for(int k = 0; k < 12; k++)
                    if(k == 0)
                        bugbearData[j][k] = datainputstream.readInt();
                    else
                        bugbearData[j][k] = datainputstream.readShort();

                short skillCount = datainputstream.readShort();
                bugbearSkills[j] = new int[skillCount * 2];
                if(skillCount == 0)
                {
                    datainputstream.readShort();
                    datainputstream.readShort();
                } else
                {
                    for(int k = 0; k < bugbearSkills[j].length; k++)
                        bugbearSkills[j][k] = datainputstream.readShort();

                }
                bugbearNames[j] = datainputstream.readUTF();
                short pathLength = datainputstream.readShort();
                bugbearPaths[j] = new int[pathLength][2];
                for(int k = 0; k < pathLength; k++)
                {
                    bugbearPaths[j][k][0] = datainputstream.readShort();
                    bugbearPaths[j][k][1] = datainputstream.readShort();
                }

            }

            System.out.println("-------------------------Bugbear load over!-------------------->>>OK");
        }
        catch(Exception exception)
        {
            System.out.println("Bugbear init Error:at GameScreen static block");
            System.out.println(exception);
            return;
        }
        finally
        {
            try
            {
                datainputstream.close();
            }
            catch(Exception exception1)
            {
                System.out.println("Bugbear init Error:at GameScreen static block");
                System.out.println(exception1);
            }
        }
    }

    /**
     * Loads only once. The first int, the total number of chests in the game, sizes boxOpened,
     * where 0 means closed. Then come a scene count and one start index per scene; a scene's
     * chests occupy boxOpened from its start index onward.
     */
    private static void loadBoxData()
    {
        if(boxOpened != null)
        {
            return;
        } else
        {
            DataInputStream datainputstream = new DataInputStream("".getClass().getResourceAsStream("/scene/box.bin"));
            try
            {
                int total = datainputstream.readInt();
                System.out.println("宝箱总个数 = " + total);
                boxOpened = new int[total];
                boxStartIndex = new int[datainputstream.readInt()];
                for(int k = 0; k < boxStartIndex.length; k++)
                    boxStartIndex[k] = datainputstream.readInt();

                return;
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            finally
            {
                try
                {
                    datainputstream.close();
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
            }
        }
    }

    /**
     * The overlay menu, drawn and given keys while sceneState is 7.
     */
    public UpgradeMenu overlayMenu;
    public ShopScreen shopScreen;
    public GameMenu gameMenu;
    public BattleScene battle;
    public static boolean hideHud;
    public static int backgroundColor;
    public static boolean allowHeroDraw;
    public static AnimatedSprite heroSprite;
    /**
     * Roster heroes, npcs, monsters and boxes in one array, re-sorted by posY each tick to give
     * the draw order.
     */
    public static AnimatedSprite spriteList[];
    /**
     * The non-hero part of spriteList as copied at load time; it is not re-sorted.
     */
    public static AnimatedSprite sortedSprites[];
    /**
     * The party in marching order; entry 0 leads and the others follow its recorded steps.
     */
    public static Hero heroes[];
    public static Sprite npcs[];
    public static Sprite boxes[];
    public static Monster monsters[];
    public static boolean canTriggerNpc;
    /**
     * While true, input and normal updates stop, and draw and update walk loadingStep instead.
     */
    public static boolean isLoading;
    public boolean skipNextHit;
    public static int loadingStep;
    public int promptTimer;
    public boolean showPrompt;
    public Image shadowImage;
    /**
     * 0 is free exploration, 1 script, 3 game menu, 4 battle, 7 overlay menu, 8 mini game and 9
     * shop; the value decides who receives keys and updates.
     */
    public static int sceneState;
    /**
     * Base layer for draw: 0 is map and sprites, 4 battle, 8 mini game.
     */
    public static int renderMode;
    /**
     * 1 is the steady overlay state; -2 to 0 count through a flash for stages 1 and 3.
     */
    public static int fadeStep;
    public static Image fadeImages[];
    /**
     * Stage effect data. For stages 1 and 3, row 0 holds x,y pairs with the position in the low 16
     * bits and the respawn point in the high 16, and row 1 holds length and speed pairs. For stage
     * 2 there is one row of x, y and speed.
     */
    public static int particleData[][];
    public static Sprite cloudSprite;
    public static int particleCount;
    public static short particlePositions[];
    public static int currentStage = 0;
    /**
     * While set, the leader is drawn with heroSprite and a monster it touches is sent back instead
     * of starting a battle; key 1 toggles it and a trigger clears it.
     */
    public static boolean hideSwitch;
    public static boolean missionDone[];
    public static boolean showMission;
    public static boolean showStep;
    public static AnimatedSprite missionHint;
    public static AnimatedSprite stepHint;
    /**
     * Rows of type and value, with popupTimers and popupY as parallel arrays; index 0 is the
     * oldest row.
     */
    public static int popupData[][];
    public static int popupTimers[];
    public static int popupY[];
    public static String bugbearNames[];
    public static int bugbearData[][];
    public static int bugbearSkills[][];
    public static int bugbearPaths[][][];
    /**
     * Two slots; an active slot 1 gates the key 1 message and the top-right HUD image.
     */
    public static PowerSlot powerSlots[] = new PowerSlot[2];
    public static boolean firstEntry = true;
    public static boolean heroMoving = false;
    public static AnimatedSprite heroAnimA;
    public static AnimatedSprite heroAnimB;
    public static boolean flashing;
    public static int flashStep;
    public static boolean hasBonus = false;
    public static int monsterLevel = 0;
    /**
     * For each exit area: tile x0, y0, x1, y1, target scene and target entry. areaEvents holds the
     * matching triples of flag index, value and script key.
     */
    public static byte areaData[][];
    public static byte areaEvents[][];
    /**
     * For each obstacle: tile x0, y0, x1, y1 and a kind from 0 to 2; obstacleHits holds event
     * triples in the same form as areaEvents.
     */
    public static int obstacleData[][];
    public static int obstacleHits[][];
    public static short itemStats[][];
    public static String itemTexts[][];
    /**
     * Mission progress values indexed by trigger and event data; 5 hides an npc and 0 to 3 set its
     * danger.
     */
    public static byte missionFlags[];
    public static String missionNames[];
    public static String characterNames[] = {
        "江小鱼", "张菁", "苏樱"
    };
    public static byte characterStates[] = {
        0, 0, 0
    };
    public static boolean characterFlags[] = {
        false, false, false
    };
    public static int savedEntryX = 0;
    public static int savedEntryY = 0;
    public static int savedHeroX = 0;
    public static int savedHeroY = 0;
    public static int savedHeroSequence = 0;
    public static Sprite savedNpcs[];
    public static Monster savedMonsters[];
    public Image boxImages[];
    public static Image hudImages[] = new Image[13];
    /**
     * For each scene id, the first index of that scene's chests in boxOpened.
     */
    public static int boxStartIndex[] = null;
    /**
     * One entry per chest in the game; 1 means opened.
     */
    public static int boxOpened[] = null;
    public Particle particleEffects[];
    public Image particleImage;
    public Image memoryImage;
    private DataInputStream dataStream;
    private byte dataBytes[];
    public static boolean inMissionPanel;
    public String statusText;
    public AnimatedSprite popupSprite;
    public Image popupImages[];
    public int tickCounter;
    /**
     * Chooses which side the blocked-move retry tries; it is flipped when a retry is blocked too.
     */
    private boolean toggleState;
    private byte heroOffsets[];
    public static Scene miniGame = null;
    public static boolean blockMissionMenu = false;
    /**
     * hideSwitch as it was when the last trigger fired, before that trigger cleared it.
     */
    public static boolean savedHideSwitch;

    /**
     * Runs at class load. It builds the shared animation sprites, sets defaults, and then loads
     * the item, mission list, monster and chest tables; the last three skip loading if their table
     * already exists.
     */
    static 
    {
        heroSprite = new AnimatedSprite("/animationFile/n_yujian", 0);
        sortedSprites = null;
        canTriggerNpc = true;
        isLoading = false;
        loadingStep = 0;
        fadeStep = 0;
        fadeImages = null;
        particleData = null;
        cloudSprite = null;
        hideSwitch = false;
        missionDone = null;
        showMission = false;
        showStep = false;
        missionHint = new AnimatedSprite("/animationFile/newmission", 0);
        stepHint = new AnimatedSprite("/animationFile/newstep", 0);
        hideHud = false;
        backgroundColor = -1;
        allowHeroDraw = false;
        heroAnimA = new AnimatedSprite("/animationFile/hero01", 0);
        heroAnimB = new AnimatedSprite("/animationFile/hero01", 0);
        flashing = false;
        flashStep = 0;
        savedEntryX = 0;
        savedEntryY = 0;
        savedHeroX = 0;
        savedHeroY = 0;
        savedHeroSequence = 0;
        miniGame = null;
        loadExpressionData();
        loadMissionList();
        loadBugbearData();
        loadBoxData();
    }
}
