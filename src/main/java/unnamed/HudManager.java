/*
 * Plays battle actions frame by frame. runAction steps a hero through approach, skill cast, skill
 * resolve, melee and steal or repeated-strike animations. processTurn steps the active monster
 * through positioning and attack animations. resolveAttack plays a strike that hits every monster.
 * Each tick method first calls flashTick, then branches on the actor's sequenceIndex and applies
 * damage or heals on chosen animation frames. When an animation ends, it prepends a node to
 * context.pendingQueue and calls markActionDone. The static skill, step and counter fields and the
 * shared skillAnim sprite carry state between ticks, so skill and skillAnim must be set before a
 * skill sequence runs. render and renderFlash draw the colour fill and flash effect that
 * startFlash triggers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HudManager
{
    /**
     * Id of the skill being played; -1 is the initial value, and processTurn treats -1 as a plain
     * attack with no skill. runAction uses it as a row index into Hero.skillBaseValues and
     * Hero.itemTable, so it must be a valid row there.
     */
    public static int skill   = -1;
    /**
     * Counts ticks of the approach in hero sequence 0: it goes 0, then 1, and is reset to 0 on the
     * third tick.
     */
    public static int step    =  0;
    public static int subPhase=  0;
    /**
     * Counts finished plays of hero 1's repeated strike in sequence 7, and is put back to 0 when
     * that strike ends.
     */
    public static int counter =  0;

    /**
     * One sprite shared by every instance and every skill; it stays null until assigned elsewhere,
     * yet runAction, processTurn, resolveAttack, drawSkillAnim and render (for skill 12) all
     * dereference it.
     */
    public static AnimatedSprite skillAnim = null;

    /**
     * Battle scene whose actors, monsters, pending queue, flash effect and shake values every
     * method reads and writes.
     */
    public BattleScene context;

    /**
     * RGB of the full-screen fill, or -1 for none. startFlash sets red only on a critical hit, and
     * flashTick moves it red, then white, then -1.
     */
    public int    flashColor = -1;
    /**
     * True while context.flashEffect plays. It is cleared when that effect's advanceFrame reports
     * true, or at once by resolveAttackTarget.
     */
    public boolean flashing  = false;

    /**
     * Keeps the scene reference only; skillAnim and skill are set elsewhere.
     */
    public HudManager(BattleScene gc) { context = gc; }

    // ── flashTick() -- advance flash/shake timers each frame ─────────────────
    private void flashTick()
    {
        // The effect is only advanced while flashing is true, so an idle flash effect keeps its
        // frame.
        if (flashing && context.flashEffect.advanceFrame())
        {
            flashing = false;
        }
        // A shake set by startFlash or an enemy hit lasts exactly until the next tick's call.
        if (context.shakeOffset != 0)  context.shakeOffset = 0;
        // One step per call: 0xFF0000 becomes 0xFFFFFF, then 0xFFFFFF becomes -1; any other value
        // is left alone. Example: a critical hit sets red on tick t, t+1 shows white and t+2 shows
        // nothing.
        switch (flashColor)
        {
            case 0xFF0000:  flashColor = 0xFFFFFF;  break; // red → white
            case 0xFFFFFF:  flashColor = -1;         // white → none
        }
    }

    // ── startFlash() -- trigger screen flash + optional critical effect ──────
    private void startFlash()
    {
        context.shakeOffset = -1;
        if (context.isCritical)  flashColor = 0xFF0000;
        flashing = true;
        context.flashEffect.setSequence(0);
    }

    // ── runAction() -- switch-based entry point for hero animation actions ───
    public final void runAction(int hitDelay)
    {
        flashTick();

        // The method ends right after this switch, so break dispatch from an inner switch has the
        // same effect as return.
        dispatch:
        switch (context.heroActors[context.activeHeroIndex].sequenceIndex)
        {
            case 0:  // approach: step the hero up to the target enemy
                // Three ticks per approach. The first only bumps step, the second puts the hero at
                // homeX on the target's row, and the third places the hero beside the target.
                if (step == 0)
                {
                    ++step;
                }
                else if (step == 1)
                {
                    context.heroActors[context.activeHeroIndex].posX =
                        BattleScene.homeX;
                    context.heroActors[context.activeHeroIndex].posY =
                        BattleScene.monsters[context.activeMonsterIndex].posY;
                    ++step;
                }
                else
                {
                    // The hero stands 40 px right of and 1 px below the monster. It then starts
                    // sequence 5 (melee), or sequence 7 for skills 3 and 11. Resetting step lets
                    // the next approach start from tick one.
                    context.heroActors[context.activeHeroIndex].posX =
                        BattleScene.monsters[context.activeMonsterIndex].posX + 40;
                    context.heroActors[context.activeHeroIndex].posY =
                        BattleScene.monsters[context.activeMonsterIndex].posY + 1;
                    context.heroActors[context.activeHeroIndex].setSequence(
                        skill != 3 && skill != 11 ? 5 : 7);
                    step = 0;
                }
                // A separate crit roll is made on every approach tick. Each success shows the
                // combatEntries[0] popup over the active hero.
                if (context.rollCrit())
                    context.heroPopups[context.activeHeroIndex]
                        .show(context.combatEntries[0]);
                return;
            case 3:  // skill start -- skill dispatched inside
                // Waits for the hero's current animation to finish. Switching to sequence 4 first
                // means the next tick goes to the resolve branch, even for skills this switch does
                // not handle.
                if (context.heroActors[context.activeHeroIndex]
                        .advanceFrame())
                {
                    context.heroActors[context.activeHeroIndex]
                        .setSequence(4);
                    // Each handled skill sets heroCursor and restarts skillAnim. Skills 0, 2, 5,
                    // 6, 8 and 10 then mark the target monster, skills 1, 9 and 14 mark every
                    // active monster, skill 7 marks every active hero and skill 12 marks none.
                    switch (skill)
                    {
                        case 0:
                            context.heroCursor = 0;
                            skillAnim.setSequence(0);
                            BattleScene.monsters[
                                context.activeMonsterIndex].selected = true;
                            // Without a crit this returns before the shared popup; with one, break
                            // leads to the combatEntries[4] popup below.
                            if (!context.rollCrit()) return;
                            break;
                        case 1:
                            context.heroCursor = 0;
                            skillAnim.setSequence(0);
                            for (int i = 0;
                                 i < BattleScene.monsters.length; ++i)
                                if (BattleScene.monsters[i].active)
                                    BattleScene.monsters[i].selected = true;
                            if (!context.rollCrit()) return;
                            break;
                        case 2:
                            context.heroCursor = 1;
                            skillAnim.setSequence(0);
                            BattleScene.monsters[
                                context.activeMonsterIndex].selected = true;
                            if (!context.rollCrit()) return;
                            break;
                        case 5:
                            context.heroCursor = 2;
                            skillAnim.setSequence(0);
                            BattleScene.monsters[
                                context.activeMonsterIndex].selected = true;
                            if (!context.rollCrit()) return;
                            break;
                        case 6:
                            context.heroCursor = 1;
                            skillAnim.setSequence(0);
                            BattleScene.monsters[
                                context.activeMonsterIndex].selected = true;
                            if (!context.rollCrit()) return;
                            break;
                        case 7:
                            context.heroCursor = 0;
                            skillAnim.setSequence(0);
                            for (int i = 0;
                                 i < context.heroActors.length; ++i)
                                if (context.heroActors[i].active)
                                    context.heroActors[i].selected = true;
                            // The party heal never rolls a crit and never shows the popup.
                            break dispatch;
                        case 8:
                            context.heroCursor = 3;
                            skillAnim.setSequence(0);
                            BattleScene.monsters[
                                context.activeMonsterIndex].selected = true;
                            if (!context.rollCrit()) return;
                            break;
                        case 9:
                            context.heroCursor = 0;
                            skillAnim.setSequence(0);
                            for (int i = 0;
                                 i < BattleScene.monsters.length; ++i)
                                if (BattleScene.monsters[i].active)
                                    BattleScene.monsters[i].selected = true;
                            if (!context.rollCrit()) return;
                            break;
                        case 10:
                            context.heroCursor = 1;
                            skillAnim.setSequence(0);
                            BattleScene.monsters[
                                context.activeMonsterIndex].selected = true;
                            // Same outcome as the other skills: the popup shows only when rollCrit
                            // is true, and the method ends either way.
                            if (context.rollCrit())
                                context.heroPopups[context.activeHeroIndex]
                                    .show(context.combatEntries[4]);
                            break dispatch;
                        case 12:
                            context.heroCursor = 1;
                            skillAnim.setSequence(0);
                            if (!context.rollCrit()) return;
                            break;
                        case 14:
                            context.heroCursor = 0;
                            skillAnim.setSequence(0);
                            for (int i = 0;
                                 i < BattleScene.monsters.length; ++i)
                                if (BattleScene.monsters[i].active)
                                    BattleScene.monsters[i].selected = true;
                            if (!context.rollCrit()) return;
                            break;
                        // Any skill id without a case returns here; the hero is already in
                        // sequence 4, but skillAnim was not restarted.
                        default:
                            return;
                    }
                    // Reached only through break from a case whose rollCrit returned true.
                    context.heroPopups[context.activeHeroIndex]
                        .show(context.combatEntries[4]);
                }
                break;
            case 4:  // skill resolve -- skill dispatched inside
                // The hero's animation advances alongside skillAnim. Each skill branch waits for
                // skillAnim to finish, then clears its target marks, returns targets to sequence 0
                // and calls resolveAttackTarget, and checks skillAnim.frameIndex for its hit
                // frames.
                context.heroActors[context.activeHeroIndex].advanceFrame();
                switch (skill)
                {
                    case 0:
                        if (skillAnim.advanceFrame())
                        {
                            BattleScene.monsters[
                                context.activeMonsterIndex
                            ].selected = false;
                            BattleScene.monsters[
                                context.activeMonsterIndex].setSequence(0);
                            resolveAttackTarget(hitDelay);
                        }
                        // Hits land on odd frames from 3 upward, and the frames that are also
                        // multiples of 3 add a flash. Example: frames 3, 5, 7, 9 and 11 hit,
                        // frames 3 and 9 flash, and even frames do nothing.
                        if (skillAnim.frameIndex >= 3)
                        {
                            if (skillAnim.frameIndex % 2 == 1)
                            {
                                applyDamage(context.activeMonsterIndex);
                                if (skillAnim.frameIndex % 3 == 0)
                                    startFlash();
                            }
                        }
                        return;
                    case 1:
                        if (skillAnim.advanceFrame())
                        {
                            for (int k = 0;
                                 k < BattleScene.monsters.length; ++k)
                            {
                                BattleScene.monsters[k].selected = false;
                                BattleScene.monsters[k].setSequence(0);
                            }
                            resolveAttackTarget(hitDelay);
                        }
                        // Frame 2 calls applyDamage for each entry of monsters, then flashes once
                        // for the whole sweep.
                        if (skillAnim.frameIndex == 2)
                        {
                            for (int k = 0;
                                 k < BattleScene.monsters.length; ++k)
                                applyDamage(k);
                            startFlash();
                            return;
                        }
                        return;
                    case 2:
                        if (skillAnim.advanceFrame())
                        {
                            BattleScene.monsters[
                                context.activeMonsterIndex
                            ].selected = false;
                            BattleScene.monsters[
                                context.activeMonsterIndex].setSequence(0);
                            resolveAttackTarget(hitDelay);
                        }
                        // One hit with a flash on frame 4; any other frame leaves through break
                        // dispatch before startFlash.
                        switch (skillAnim.frameIndex)
                        {
                            case 4:
                                applyDamage(context.activeMonsterIndex);
                                break;
                            default:
                                break dispatch;
                        }
                        startFlash();
                        break dispatch;
                    case 5:
                        if (skillAnim.advanceFrame())
                        {
                            BattleScene.monsters[
                                context.activeMonsterIndex
                            ].selected = false;
                            BattleScene.monsters[
                                context.activeMonsterIndex].setSequence(0);
                            resolveAttackTarget(hitDelay);
                        }
                        // Two hits, on frames 1 and 6, each with a flash.
                        switch (skillAnim.frameIndex)
                        {
                            case 1:
                                applyDamage(context.activeMonsterIndex);
                                break;
                            case 6:
                                applyDamage(context.activeMonsterIndex);
                                break;
                            default:
                                break dispatch;
                        }
                        startFlash();
                        break dispatch;
                    case 6:
                        if (skillAnim.advanceFrame())
                        {
                            BattleScene.monsters[
                                context.activeMonsterIndex
                            ].selected = false;
                            BattleScene.monsters[
                                context.activeMonsterIndex].setSequence(0);
                            resolveAttackTarget(hitDelay);
                        }
                        // Frame 4 flashes and then falls through into the hit, frames 6 and 8 hit
                        // without a flash, and frame 10 puts the target back into sequence 0.
                        switch (skillAnim.frameIndex)
                        {
                            case 4: startFlash();
                            case 6: case 8:
                                applyDamage(context.activeMonsterIndex);
                                return;
                            case 10:
                                BattleScene.monsters[
                                    context.activeMonsterIndex
                                ].setSequence(0);
                                break;
                        }
                        break dispatch;
                    case 7:
                        // When the heal animation ends, every hero loses its selected mark before
                        // resolveAttackTarget runs.
                        if (skillAnim.advanceFrame())
                        {
                            for (int k = 0;
                                 k < context.heroActors.length; ++k)
                                context.heroActors[k].selected = false;
                            context.heroActors[
                                context.activeHeroIndex].setSequence(0);
                            resolveAttackTarget(hitDelay);
                        }
                        switch (skillAnim.frameIndex)
                        {
                            // On frame 5 each active hero actor is healed, and break dispatch then
                            // ends the tick.
                            case 5:
                                for (int k = 0;
                                     k < context.heroActors.length; ++k)
                                {
                                    if (!context.heroActors[k].active)
                                        continue;
                                    // Heal = rawAttack of the hero in actor slot 2 ×
                                    // skillBaseValues[skill][selectedSkillLevel] / 100 + 30, using
                                    // integer division. Example: rawAttack 45 and base 150 give
                                    // 6750 / 100 = 67, plus 30 = 97.
                                    context.heroActors[k].pendingHeal =
                                        GameScreen.heroes[
                                            context.heroActors[2].heroIndex
                                        ].rawAttack
                                        * Hero.skillBaseValues[skill][
                                            context.selectedSkillLevel
                                        ] / 100 + 30;
                                    context.heroActors[k].applyPendingHeal();
                                    // Actor slot 2 is put into sequence 4 once for each healed
                                    // hero.
                                    context.heroActors[
                                        2].setSequence(4);
                                }
                                break dispatch;
                        }
                        break;
                    case 8:
                        // On the tick the animation ends, cleanup runs and the method leaves
                        // without checking hit frames.
                        if (skillAnim.advanceFrame())
                        {
                            BattleScene.monsters[
                                context.activeMonsterIndex
                            ].selected = false;
                            BattleScene.monsters[
                                context.activeMonsterIndex].setSequence(0);
                            resolveAttackTarget(hitDelay);
                            break dispatch;
                        }
                        // Four hits, on frames 3, 6, 9 and 11. Each one also puts the target back
                        // into sequence 0 on the same tick and flashes.
                        switch (skillAnim.frameIndex)
                        {
                            case 3:
                                applyDamage(context.activeMonsterIndex);
                                BattleScene.monsters[
                                    context.activeMonsterIndex].setSequence(0);
                                startFlash();
                                break dispatch;
                            case 6:
                                applyDamage(context.activeMonsterIndex);
                                BattleScene.monsters[
                                    context.activeMonsterIndex].setSequence(0);
                                startFlash();
                                break dispatch;
                            case 9:
                                applyDamage(context.activeMonsterIndex);
                                BattleScene.monsters[
                                    context.activeMonsterIndex].setSequence(0);
                                startFlash();
                                break dispatch;
                            case 11:
                                applyDamage(context.activeMonsterIndex);
                                BattleScene.monsters[
                                    context.activeMonsterIndex].setSequence(0);
                                startFlash();
                                break dispatch;
                        }
                        break dispatch;
                    case 9:
                        if (skillAnim.advanceFrame())
                        {
                            for (int k = 0;
                                 k < BattleScene.monsters.length; ++k)
                            {
                                BattleScene.monsters[k].selected = false;
                                BattleScene.monsters[k].setSequence(0);
                            }
                            resolveAttackTarget(hitDelay);
                        }
                        // Frame 4 flashes and falls into the hit on every monster, as do frames 5
                        // to 7. Every path ends at default's break dispatch, so control never
                        // reaches case 10.
                        switch (skillAnim.frameIndex)
                        {
                            case 4: startFlash();
                            case 5: case 6: case 7:
                                for (int k = 0;
                                     k < BattleScene.monsters.length; ++k)
                                    applyDamage(k);
                            default:
                                break dispatch;
                        }
                    case 10:
                        if (skillAnim.advanceFrame())
                        {
                            BattleScene.monsters[
                                context.activeMonsterIndex
                            ].selected = false;
                            BattleScene.monsters[
                                context.activeMonsterIndex].setSequence(0);
                            resolveAttackTarget(hitDelay);
                            break dispatch;
                        }
                        // Hits with a flash on frames 2, 6, 10 and 26; as with skill 8, the
                        // finishing tick skips the frame check.
                        switch (skillAnim.frameIndex)
                        {
                            case 2: case 6: case 10:
                                applyDamage(context.activeMonsterIndex);
                                BattleScene.monsters[
                                    context.activeMonsterIndex].setSequence(0);
                                startFlash();
                                break dispatch;
                            case 26:
                                applyDamage(context.activeMonsterIndex);
                                BattleScene.monsters[
                                    context.activeMonsterIndex].setSequence(0);
                                startFlash();
                                break dispatch;
                        }
                        break dispatch;
                    case 12:
                        // When the animation ends, every monster goes back to sequence 0. The
                        // selected flags are not touched, since the start branch set none for this
                        // skill.
                        if (skillAnim.advanceFrame())
                        {
                            for (int k = 0;
                                 k < BattleScene.monsters.length; ++k)
                                BattleScene.monsters[k].setSequence(0);
                            resolveAttackTarget(hitDelay);
                        }
                        // Frames 15 and 17 flash and fall into the hit on every monster, and
                        // frames 19, 21 and 23 hit without a flash. As with skill 9, every path
                        // ends at break dispatch, so control never falls into case 14.
                        switch (skillAnim.frameIndex)
                        {
                            case 15: case 17: startFlash();
                            case 19: case 21: case 23:
                                for (int k = 0;
                                     k < BattleScene.monsters.length; ++k)
                                    applyDamage(k);
                            default:
                                break dispatch;
                        }
                    case 14:
                        if (skillAnim.advanceFrame())
                        {
                            for (int k = 0;
                                 k < BattleScene.monsters.length; ++k)
                            {
                                BattleScene.monsters[k].selected = false;
                                BattleScene.monsters[k].setSequence(0);
                            }
                            resolveAttackTarget(hitDelay);
                        }
                        // Frame 2 flashes and falls into the hit on every monster, frames 12, 14
                        // and 16 hit without a flash, and each of these returns.
                        switch (skillAnim.frameIndex)
                        {
                            case 2:  startFlash();
                            case 12: case 14: case 16:
                                for (int k = 0;
                                     k < BattleScene.monsters.length; ++k)
                                    applyDamage(k);
                                return;
                        }
                        if (skillAnim.frameIndex == 2)
                        {
                            for (int k = 0;
                                 k < BattleScene.monsters.length; ++k)
                                applyDamage(k);
                            startFlash();
                            return;
                        }
                        return;
                }
                // Skills without a resolve case only advance the hero animation here.
                return;
            case 5:  // melee strike and return home
                // When the melee animation ends, the hero goes back to homeX and heroHomeY, hero
                // and target return to sequence 0, node 23 is queued and markActionDone is called.
                // The frame checks below still run on that same tick.
                if (context.heroActors[context.activeHeroIndex]
                        .advanceFrame())
                {
                    context.heroActors[context.activeHeroIndex].posX =
                        BattleScene.homeX;
                    context.heroActors[context.activeHeroIndex].posY =
                        context.heroHomeY;
                    context.heroActors[context.activeHeroIndex].setSequence(0);
                    BattleScene.monsters[
                        context.activeMonsterIndex].setSequence(0);
                    BattleScene.prependNode(23, context.pendingQueue);
                    context.markActionDone(hitDelay);
                }
                // Hit frames depend on heroIndex: hero 0 hits on frames 1 and 3, hero 1 on frame 5
                // and hero 2 on frames 2 and 6. The first calcPhysicalDamage argument is 2, 1 and
                // 2 for them. Any other heroIndex deals no damage.
                switch (context.heroActors[context.activeHeroIndex].heroIndex)
                {
                    case 0:
                        switch (context.heroActors[
                            context.activeHeroIndex].frameIndex)
                        {
                            case 1: case 3:
                                BattleScene.monsters[
                                    context.activeMonsterIndex
                                ].setSequence(2);
                                int atkDmg =
                                    context.calcPhysicalDamage(2,
                                        context.activeMonsterIndex);
                                BattleScene.monsters[
                                    context.activeMonsterIndex
                                ].pushTrail(atkDmg);
                                // Math.abs makes any signed damage lower hpChanges[0]. Example: 35
                                // and -35 both subtract 35, while pushTrail keeps the signed
                                // value.
                                BattleScene.monsters[
                                    context.activeMonsterIndex
                                ].hpChanges[0] -= Math.abs(atkDmg);
                                startFlash();
                        }
                        break;
                    case 1:
                        switch (context.heroActors[
                            context.activeHeroIndex].frameIndex)
                        {
                            case 5:
                                BattleScene.monsters[
                                    context.activeMonsterIndex
                                ].setSequence(2);
                                int atkDmg =
                                    context.calcPhysicalDamage(1,
                                        context.activeMonsterIndex);
                                BattleScene.monsters[
                                    context.activeMonsterIndex
                                ].pushTrail(atkDmg);
                                BattleScene.monsters[
                                    context.activeMonsterIndex
                                ].hpChanges[0] -= Math.abs(atkDmg);
                                startFlash();
                        }
                        break;
                    case 2:
                        switch (context.heroActors[
                            context.activeHeroIndex].frameIndex)
                        {
                            case 2: case 6:
                                BattleScene.monsters[
                                    context.activeMonsterIndex
                                ].setSequence(2);
                                int atkDmg =
                                    context.calcPhysicalDamage(2,
                                        context.activeMonsterIndex);
                                BattleScene.monsters[
                                    context.activeMonsterIndex
                                ].pushTrail(atkDmg);
                                BattleScene.monsters[
                                    context.activeMonsterIndex
                                ].hpChanges[0] -= Math.abs(atkDmg);
                                startFlash();
                        }
                        break;
                }
                return;
            case 7:  // steal (hero 0) / repeated strike on all enemies (hero 1)
                // For hero 0, the ending tick flashes and calls rollSteal, passing true only for
                // skill 11. It then sets actionType 23, queues node 4 and calls markActionDone.
                // heroIndex values other than 0 and 1 do nothing here.
                switch (context.heroActors[
                    context.activeHeroIndex].heroIndex)
                {
                    case 0:
                        if (context.heroActors[
                                context.activeHeroIndex
                            ].advanceFrame())
                        {
                            startFlash();
                            context.rollSteal(skill == 11);
                            context.actionType = 23;
                            BattleScene.prependNode(4, context.pendingQueue);
                            context.markActionDone(hitDelay);
                        }
                        break;
                    case 1:
                        if (context.heroActors[
                                context.activeHeroIndex
                            ].advanceFrame())
                        {
                            // The post-increment compares the old counter. With skill 4 the first
                            // finish matches 0, so the strike plays once. With other skills the
                            // finishes at 0 and 1 rewind to frame 0, and the finish at 2 ends the
                            // action after three plays.
                            if (counter++ ==
                                (skill == 4 ? 0 : 2))
                            {
                                counter = 0;
                                context.heroActors[
                                    context.activeHeroIndex].setSequence(0);
                                for (int k = 0;
                                     k < BattleScene.monsters.length; ++k)
                                {
                                    BattleScene.monsters[k].selected = false;
                                    BattleScene.monsters[k].setSequence(0);
                                }
                                BattleScene.prependNode(23, context.pendingQueue);
                                context.markActionDone(hitDelay);
                                // Clears the overlay colour, the screen buffer, the skill-name
                                // display and both shake values once the repeated strike is over.
                                resetState();
                            }
                            else
                                context.heroActors[
                                    context.activeHeroIndex].setFrame(0);
                        }
                        // Frames 5, 7 and 11 hit each entry of monsters and flash once, and these
                        // frames are checked again on every replay.
                        switch (context.heroActors[
                            context.activeHeroIndex].frameIndex)
                        {
                            case 5: case 7: case 11:
                                for (int k = 0;
                                     k < BattleScene.monsters.length; ++k)
                                    applyDamage(k);
                                startFlash();
                        }
                }
                return;
        }
    }

    // ── render() -- render hit-flash overlay ─────────────────────────────────
    public final void render(Graphics g)
    {
        g.setClip(0, 0,
            Screen.width, Screen.height);

        if (flashColor != -1)
        {
            g.setColor(flashColor);
            g.fillRect(0, 0,
                Screen.width, Screen.height);
        }

        // Only skill 12 draws its animation here, at monster slot 0's position, on top of the
        // fill; that slot must exist.
        switch (skill)
        {
            case 12:
                skillAnim.drawFrame(g,
                    BattleScene.monsters[0].posX,
                    BattleScene.monsters[0].posY);
                break;
        }

        // The flash effect is drawn last, at x 0 and y Screen.height, so it lies over both the
        // fill and the skill animation.
        if (flashing)
            context.flashEffect.drawFrame(g, 0, Screen.height);
    }

    // ── clipToScreen() -- reset clip to full screen ──────────────────────────
    public static void clipToScreen(Graphics g)
    {
        g.setClip(0, 0,
            Screen.width, Screen.height);
    }

    // ── processTurn() -- switch-based entry point for enemy turn ─────────────
    public final void processTurn(int hitDelay)
    {
        flashTick();

        switch (BattleScene.monsters[context.activeMonsterIndex].sequenceIndex)
        {
            case 0:  // position the enemy and start its attack
                // Each monsterType moves next to the target hero and picks its attack sequence.
                // Melee and skill moves use 30 px left of the hero, plain attacks of skill-capable
                // types use 50 px, and the monster always stands 1 px below.
                switch (BattleScene.monsters[
                    context.activeMonsterIndex].monsterType)
                {
                    case 4: case 9: case 18:
                        // This branch queues node 25 and calls markActionDone itself, then returns
                        // so the shared tail after the switch does not run them a second time.
                        if (skill != -1)
                        {
                            BattleScene.monsters[
                                context.activeMonsterIndex].posX =
                                context.heroActors[context.activeHeroIndex
                                ].posX - 30;
                            BattleScene.monsters[
                                context.activeMonsterIndex].posY =
                                context.heroActors[context.activeHeroIndex
                                ].posY + 1;
                            BattleScene.monsters[context.activeMonsterIndex
                            ].setSequence(1);
                            BattleScene.prependNode(25, context.pendingQueue);
                            context.markActionDone(hitDelay);
                            skillAnim.setSequence(0);
                            context.heroActors[
                                context.activeHeroIndex].selected = true;
                            return;
                        }
                        else
                        {
                            BattleScene.monsters[
                                context.activeMonsterIndex].posX =
                                context.heroActors[
                                    context.activeHeroIndex].posX - 50;
                            BattleScene.monsters[
                                context.activeMonsterIndex].posY =
                                context.heroActors[
                                    context.activeHeroIndex].posY + 1;
                            BattleScene.monsters[
                                context.activeMonsterIndex].setSequence(1);
                        }
                        break;
                    // Type 6 casts its skill from where it stands, without moving.
                    case 6:
                        if (skill != -1)
                        {
                            skillAnim.setSequence(0);
                            context.heroActors[
                                context.activeHeroIndex].selected = true;
                            BattleScene.monsters[
                                context.activeMonsterIndex].setSequence(1);
                        }
                        else
                        {
                            BattleScene.monsters[
                                context.activeMonsterIndex].posX =
                                context.heroActors[context.activeHeroIndex
                                ].posX - 50;
                            BattleScene.monsters[
                                context.activeMonsterIndex].posY =
                                context.heroActors[context.activeHeroIndex
                                ].posY + 1;
                            BattleScene.monsters[context.activeMonsterIndex
                            ].setSequence(1);
                        }
                        break;
                    // These types always use skillAnim, whatever skill holds.
                    case 10: case 11: case 12: case 15:
                        skillAnim.setSequence(0);
                        context.heroActors[
                            context.activeHeroIndex].selected = true;
                        BattleScene.monsters[
                            context.activeMonsterIndex].setSequence(1);
                        break;
                    // With a skill, type 14 marks the whole active party and uses sequence 4, the
                    // party-wide branch. Without one, a roll under 50 from randomBelow(100)
                    // chooses sequence 1, and any other roll chooses sequence 5.
                    case 14:
                        if (skill != -1)
                        {
                            skillAnim.setSequence(0);
                            for (int k = 0;
                                 k < context.heroActors.length; ++k)
                                if (context.heroActors[k].active)
                                    context.heroActors[k].selected = true;
                            BattleScene.monsters[
                                context.activeMonsterIndex].setSequence(4);
                        }
                        else
                        {
                            BattleScene.monsters[
                                context.activeMonsterIndex].posX =
                                context.heroActors[context.activeHeroIndex
                                ].posX - 50;
                            BattleScene.monsters[
                                context.activeMonsterIndex].posY =
                                context.heroActors[context.activeHeroIndex
                                ].posY + 1;
                            BattleScene.monsters[context.activeMonsterIndex
                            ].setSequence(
                                DrawUtil.randomBelow(100) < 50 ? 1 : 5);
                        }
                        break;
                    case 16:
                        // Type 16 marks the whole party but uses sequence 1; case 1 then resolves
                        // its hits by skill id 19 or 20.
                        if (skill != -1)
                        {
                            skillAnim.setSequence(0);
                            for (int k = 0;
                                 k < context.heroActors.length; ++k)
                                if (context.heroActors[k].active)
                                    context.heroActors[k].selected = true;
                            BattleScene.monsters[
                                context.activeMonsterIndex].setSequence(1);
                        }
                        else
                        {
                            BattleScene.monsters[
                                context.activeMonsterIndex].posX =
                                context.heroActors[context.activeHeroIndex
                                ].posX - 50;
                            BattleScene.monsters[
                                context.activeMonsterIndex].posY =
                                context.heroActors[context.activeHeroIndex
                                ].posY + 1;
                            BattleScene.monsters[context.activeMonsterIndex
                            ].setSequence(1);
                        }
                        break;
                    case 0: case 7: case 13:
                        BattleScene.monsters[
                            context.activeMonsterIndex].posX =
                            context.heroActors[
                                context.activeHeroIndex].posX - 30;
                        BattleScene.monsters[
                            context.activeMonsterIndex].posY =
                            context.heroActors[
                                context.activeHeroIndex].posY + 1;
                        BattleScene.monsters[
                            context.activeMonsterIndex].setSequence(1);
                        break;
                    case 1: case 2: case 3: case 5: case 8: case 17: case 19:
                        BattleScene.monsters[
                            context.activeMonsterIndex].posX =
                            context.heroActors[context.activeHeroIndex
                            ].posX - 30;
                        BattleScene.monsters[
                            context.activeMonsterIndex].posY =
                            context.heroActors[context.activeHeroIndex
                            ].posY + 1;
                        BattleScene.monsters[context.activeMonsterIndex
                        ].setSequence(1);
                        break;
                    case 20:
                        BattleScene.monsters[
                            context.activeMonsterIndex].posX =
                            context.heroActors[context.activeHeroIndex
                            ].posX - 30;
                        BattleScene.monsters[
                            context.activeMonsterIndex].posY =
                            context.heroActors[context.activeHeroIndex
                            ].posY + 1;
                        BattleScene.monsters[context.activeMonsterIndex
                        ].setSequence(1);
                        break;
                    // Unknown monster types return without queueing a node or calling
                    // markActionDone.
                    default:
                        return;
                }
                BattleScene.prependNode(25, context.pendingQueue);
                context.markActionDone(hitDelay);
                return;
            // Skill paths advance the monster and skillAnim together and end the turn when
            // skillAnim finishes. Plain paths check the hit frame before advancing the monster,
            // and end the turn when the monster's animation finishes.
            case 1:  // attack animation, damage lands on set frames
                switch (BattleScene.monsters[
                    context.activeMonsterIndex].monsterType)
                {
                    case 4: case 9: case 18:
                        if (skill != -1)
                        {
                            BattleScene.monsters[
                                context.activeMonsterIndex].advanceFrame();
                            if (skillAnim.advanceFrame())
                            {
                                finishEnemyTurn(hitDelay);
                                context.heroActors[context.activeHeroIndex
                                ].selected = false;
                            }
                            // The skill hits on every odd skillAnim frame, so frames 1, 3, 5 and
                            // so on each call applyPhysicalAttack(5, ...) on the target hero.
                            if (skillAnim.frameIndex % 2 == 1)
                                context.applyPhysicalAttack(5,
                                    context.activeHeroIndex);
                        }
                        else
                        {
                            // A plain attack lands once, on monster frame 2, with a one-tick
                            // shake.
                            if (BattleScene.monsters[
                                context.activeMonsterIndex].frameIndex == 2)
                            {
                                context.applyMagicAttack(1,
                                    context.activeHeroIndex);
                                context.shakeOffset = -1;
                            }
                            if (BattleScene.monsters[
                                context.activeMonsterIndex].advanceFrame())
                                finishEnemyTurn(hitDelay);
                        }
                        break;
                    case 6:
                        if (skill != -1)
                        {
                            BattleScene.monsters[
                                context.activeMonsterIndex].advanceFrame();
                            if (skillAnim.advanceFrame())
                            {
                                finishEnemyTurn(hitDelay);
                                context.heroActors[context.activeHeroIndex
                                ].selected = false;
                            }
                            if (skillAnim.frameIndex == 3)
                                context.applyPhysicalAttack(1,
                                    context.activeHeroIndex);
                        }
                        else
                        {
                            if (BattleScene.monsters[
                                context.activeMonsterIndex].frameIndex == 2)
                            {
                                context.applyMagicAttack(1,
                                    context.activeHeroIndex);
                                context.shakeOffset = -1;
                            }
                            if (BattleScene.monsters[
                                context.activeMonsterIndex].advanceFrame())
                                finishEnemyTurn(hitDelay);
                        }
                        break;
                    case 10: case 11: case 12: case 15:
                        BattleScene.monsters[
                            context.activeMonsterIndex].advanceFrame();
                        if (skillAnim.advanceFrame())
                        {
                            finishEnemyTurn(hitDelay);
                            context.heroActors[context.activeHeroIndex
                            ].selected = false;
                        }
                        // One skill hit, on skillAnim frame 3.
                        if (skillAnim.frameIndex == 3)
                            context.applyPhysicalAttack(1,
                                context.activeHeroIndex);
                        break;
                    case 16:
                        if (skill != -1)
                        {
                            // Skills 19 and 20 hit every active hero, on skillAnim frame 12 and
                            // frame 2 respectively. Other skill ids have no branch here.
                            switch (skill)
                            {
                                case 19:
                                    if (skillAnim.advanceFrame())
                                    {
                                        finishEnemyTurn(hitDelay);
                                        for (int k = 0;
                                             k < context.heroActors.length;
                                             ++k)
                                            context.heroActors[
                                                k].selected = false;
                                    }
                                    if (skillAnim.frameIndex == 12)
                                    {
                                        for (int k = 0;
                                             k <
                                             context.heroActors.length; ++k)
                                            if (context.heroActors[k].active)
                                                context.applyPhysicalAttack(1, k);
                                    }
                                    break;
                                case 20:
                                    if (skillAnim.advanceFrame())
                                    {
                                        finishEnemyTurn(hitDelay);
                                        for (int k = 0;
                                             k < context.heroActors.length;
                                             ++k)
                                            context.heroActors[
                                                k].selected = false;
                                    }
                                    if (skillAnim.frameIndex == 2)
                                    {
                                        for (int k = 0;
                                             k <
                                             context.heroActors.length; ++k)
                                            if (context.heroActors[k].active)
                                                context.applyPhysicalAttack(1, k);
                                    }
                                    break;
                            }
                        }
                        else
                        {
                            if (BattleScene.monsters[
                                context.activeMonsterIndex].frameIndex == 2)
                            {
                                context.applyMagicAttack(1,
                                    context.activeHeroIndex);
                                context.shakeOffset = -1;
                            }
                            if (BattleScene.monsters[
                                context.activeMonsterIndex].advanceFrame())
                                finishEnemyTurn(hitDelay);
                        }
                        break;
                    case 17: case 19:
                        // On monster frame 1 the screen shakes. A roll under 50 calls
                        // applyMagicAttack(2, ...) and sets the red fill directly, without
                        // startFlash, so no flash effect plays. Otherwise applyMagicAttack(1, ...)
                        // is used.
                        if (BattleScene.monsters[
                            context.activeMonsterIndex].frameIndex == 1)
                        {
                            context.shakeOffset = -1;
                            if (DrawUtil.randomBelow(100) < 50)
                            {
                                context.applyMagicAttack(2,
                                    context.activeHeroIndex);
                                flashColor = 0xFF0000;
                            }
                            else
                                context.applyMagicAttack(1,
                                    context.activeHeroIndex);
                        }
                        if (BattleScene.monsters[
                            context.activeMonsterIndex].advanceFrame())
                            finishEnemyTurn(hitDelay);
                        break;
                    default:
                        // Every other type uses the plain single hit on frame 2.
                        if (BattleScene.monsters[
                            context.activeMonsterIndex].frameIndex == 2)
                        {
                            context.applyMagicAttack(1,
                                context.activeHeroIndex);
                            context.shakeOffset = -1;
                        }
                        if (BattleScene.monsters[
                            context.activeMonsterIndex].advanceFrame())
                            finishEnemyTurn(hitDelay);
                }
                return;
            case 4:  // attack -- single enemy, all party
                // Party-wide attack: frame 3 hits each active hero and shakes once, and the ending
                // tick clears every hero's selected mark after finishing the turn.
                BattleScene.monsters[
                    context.activeMonsterIndex].advanceFrame();
                if (skillAnim.advanceFrame())
                {
                    finishEnemyTurn(hitDelay);
                    for (int k = 0; k < context.heroActors.length; ++k)
                        context.heroActors[k].selected = false;
                }
                if (skillAnim.frameIndex == 3)
                {
                    for (int k = 0; k < context.heroActors.length; ++k)
                        if (context.heroActors[k].active)
                            context.applyPhysicalAttack(1, k);
                    context.shakeOffset = -1;
                }
                return;
            case 5:  // alternate attack, hits on frames 13 and 15
                // Hits the target hero on monster frames 13 and 15, with a shake each time.
                if (BattleScene.monsters[
                    context.activeMonsterIndex].frameIndex == 13
                    || BattleScene.monsters[
                    context.activeMonsterIndex].frameIndex == 15)
                {
                    context.applyMagicAttack(1, context.activeHeroIndex);
                    context.shakeOffset = -1;
                }
                // Only the tick that ends the animation breaks out to the finishEnemyTurn call
                // below; other ticks return.
                if (BattleScene.monsters[
                    context.activeMonsterIndex].advanceFrame())
                    break;
                return;
            default:
                return;
        }
        // Reached only from case 5, since every other case returns.
        finishEnemyTurn(hitDelay);
    }

    // ── renderFlash() -- flash overlay only (for enemy turn phase) ───────────
    public final void renderFlash(Graphics g)
    {
        g.setClip(0, 0,
            Screen.width, Screen.height);

        if (flashColor != -1)
        {
            g.setColor(flashColor);
            g.fillRect(0, 0,
                Screen.width, Screen.height);
        }
    }

    // ── finishEnemyTurn() -- clear hero target marks and end the enemy turn ──
    private void finishEnemyTurn(int hitDelay)
    {
        for (int k = 0; k < context.heroActors.length; ++k)
            context.heroActors[k].isTargeted = false;
        context.targetCursor = -1;
        BattleScene.monsters[context.activeMonsterIndex].setSequence(0);
        BattleScene.prependNode(26, context.pendingQueue);
        context.markActionDone(hitDelay);
    }

    // ── resolveAttack() -- strike that hits every enemy for 9999 ─────────────
    public final void resolveAttack(int hitDelay)
    {
        switch (context.heroActors[context.activeHeroIndex].sequenceIndex)
        {
            case 3:
                context.heroActors[context.activeHeroIndex].setSequence(4);
                skillAnim.setSequence(0);
                return;
            case 4:
                // When the animation ends, monsters and hero are reset, node 23 is queued,
                // markActionDone is called, resetState runs and each monster's hpChanges[0] is
                // zeroed, before this tick's frame check.
                if (skillAnim.advanceFrame())
                {
                    for (int k = 0; k < BattleScene.monsters.length; ++k)
                        BattleScene.monsters[k].setSequence(0);
                    context.heroActors[
                        context.activeHeroIndex].setSequence(
                        context.heroActors[context.activeHeroIndex].idleSequence);
                    BattleScene.prependNode(23, context.pendingQueue);
                    context.markActionDone(hitDelay);
                    resetState();
                    for (int k = 0;
                         k < BattleScene.monsters.length; ++k)
                        BattleScene.monsters[k].hpChanges[0] = 0;
                }
                // Same frame pattern as skill 12: frames 15 and 17 flash and fall through, and
                // frames 19, 21 and 23 hit without a flash. Each hit frame puts every monster into
                // sequence 2, shows 9999 and lowers its hpChanges[0] by 9999.
                switch (skillAnim.frameIndex)
                {
                    case 15: case 17: startFlash();
                    case 19: case 21: case 23:
                        for (int k = 0;
                             k < BattleScene.monsters.length; ++k)
                        {
                            BattleScene.monsters[k].setSequence(2);
                            BattleScene.monsters[k].pushTrail(9999);
                            BattleScene.monsters[k].hpChanges[0] -=
                                Math.abs(9999);
                        }
                        return;
                }
                return;
        }
    }

    // ── drawSkillAnim() -- draw the skill animation at the first enemy's position ──
    public static void drawSkillAnim(Graphics g)
    {
        skillAnim.drawFrame(g,
            BattleScene.monsters[0].posX,
            BattleScene.monsters[0].posY);
    }

    // ── resetState() -- restore HUD to default state ─────────────────────────
    private void resetState()
    {
        BattleScene.overlayColor  = -1;
        context.screenBuffer      = null;
        BattleScene.showSkillName = false;
        context.shakeOffset  =
        context.shakeY  = 0;
    }

    // ── applyDamage() -- play the hit animation and apply skill damage to one target ─
    private void applyDamage(int targetIndex)
    {
        BattleScene.monsters[targetIndex].setSequence(2);
        int dmg = context.calcCritDamage(
            Hero.skillBaseValues[skill][context.selectedSkillLevel],
            targetIndex);
        BattleScene.monsters[targetIndex].pushTrail(dmg);
        BattleScene.monsters[targetIndex].hpChanges[0] -= Math.abs(dmg);
    }

    // ── resolveAttackTarget() -- apply skill to enemies or allies based on targeting params ─
    private void resolveAttackTarget(int hitDelay)
    {
        // Stops the flash effect at once; flashColor is left to flashTick.
        flashing = false;
        context.clearActionState();
        // Set to 1 when at least one roll succeeds.
        int hit = 0;
        resetState();
        for (int k = 0; k < BattleScene.monsters.length; ++k)
            BattleScene.monsters[k].isTargeted = false;
        context.heroActors[context.activeHeroIndex].setSequence(
            context.heroActors[context.activeHeroIndex].idleSequence);

        if (Hero.itemTable[skill][0] != -1)
        {
            if (Hero.itemTable[skill][4] == 0)   // targets enemies
            {
                if (Hero.itemTable[skill][1] == 0)   // AoE
                {
                    // Each active monster is rolled separately, so an area effect can land on any
                    // subset of them.
                    for (int k = 0; k < BattleScene.monsters.length; ++k)
                    {
                        if (!BattleScene.monsters[k].active) continue;
                        // The chance is read from skillBaseValues[skill] at column 10 plus the
                        // caster's getSkillLevel(skill), not selectedSkillLevel. Example: level 2
                        // reads column 12; if it holds 40, a roll under 40 succeeds.
                        if (DrawUtil.randomBelow(100) <
                                Hero.skillBaseValues[skill][
                                    GameScreen.heroes[
                                        context.heroActors[
                                            context.activeHeroIndex
                                        ].heroIndex
                                    ].getSkillLevel(skill) + 10])
                        {
                            hit = 1;
                            BattleScene.monsters[k].isTargeted = true;
                        }
                    }
                }
                else   // single target
                {
                    if (DrawUtil.randomBelow(100) <
                            Hero.skillBaseValues[skill][
                                GameScreen.heroes[
                                    context.heroActors[
                                        context.activeHeroIndex
                                    ].heroIndex
                                ].getSkillLevel(skill) + 10])
                    {
                        hit = 1;
                        BattleScene.monsters[
                            context.activeMonsterIndex].isTargeted = true;
                    }
                }
                // Queues node 33 when the effect landed on at least one monster, and node 23
                // otherwise.
                BattleScene.prependNode(hit != 0 ? 33 : 23, context.pendingQueue);
            }
            else if (Hero.itemTable[skill][4] == 1
                  || Hero.itemTable[skill][4] == 2)   // targets allies
            {
                if (Hero.itemTable[skill][1] == 0)   // AoE
                {
                    for (int k = 0; k < context.heroActors.length; ++k)
                    {
                        if (!context.heroActors[k].active) continue;
                        if (DrawUtil.randomBelow(100) <
                                Hero.skillBaseValues[skill][
                                    GameScreen.heroes[
                                        context.heroActors[
                                            context.activeHeroIndex
                                        ].heroIndex
                                    ].getSkillLevel(skill) + 10])
                        {
                            hit = 1;
                            context.heroActors[k].isTargeted = true;
                        }
                    }
                }
                else   // single target
                {
                    // The single-target ally roll marks the caster's own actor, at
                    // activeHeroIndex.
                    if (DrawUtil.randomBelow(100) <
                            Hero.skillBaseValues[skill][
                                GameScreen.heroes[
                                    context.heroActors[
                                        context.activeHeroIndex
                                    ].heroIndex
                                ].getSkillLevel(skill) + 10])
                    {
                        hit = 1;
                        context.heroActors[
                            context.activeHeroIndex].isTargeted = true;
                    }
                }
                // For allies, node 41 is prepended only on a hit, then node 23 always, in that
                // call order. A column-4 value other than 0, 1 or 2 runs neither branch and queues
                // nothing.
                if (hit != 0)
                    BattleScene.prependNode(41, context.pendingQueue);
                BattleScene.prependNode(23, context.pendingQueue);
            }
            if (hit != 0)
            {
                // The effect id becomes effectSkill, and skillAnim switches to the sequence in
                // column 5 of that id's Hero.skillTable row.
                context.effectSkill =
                    Hero.itemTable[skill][0];
                skillAnim.setSequence(
                    Hero.skillTable[
                        context.effectSkill][5]);
            }
        }
        else
            BattleScene.prependNode(23, context.pendingQueue);

        // markActionDone runs on every path, whether or not an effect was rolled.
        context.markActionDone(hitDelay);
    }
}
