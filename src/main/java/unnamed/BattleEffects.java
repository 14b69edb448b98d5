/*
 * Runs the timed buffs that skills put on heroes and monsters during a battle: it builds them from
 * the skill tables, applies and withdraws their stat changes, counts their timers down, replays
 * their per-turn effects and draws their icons and indicators. Add, remove and tick calls all end
 * by recomputing stat contributions, so actor stats always hold exactly the sum of the current
 * buffs. The per-turn and animation methods are stepped by the battle loop. They share cursor
 * state kept on the BattleScene (activeHeroIndex, activeMonsterIndex, buffIndex, effectSkill,
 * targetIndex) and report completion through markActionDone(step).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleEffects {
   /**
    * Icon sheet shared by every instance; entry 0 holds one 15-pixel-wide column per buff slot,
    * and the draw methods select a column by shifting the image under a 15x15 clip.
    */
   public static Image[] buffIcons = new Image[1];
   /**
    * Number of type-0 buffs on whichever monster was last passed to countEnemyBuffs;
    * drawEnemyBuffIcons prints it beside slot 2 icons for any monster.
    */
   public int buffCount = 0;
   /**
    * Scene whose cursor fields choose which hero, monster and buff each method acts on.
    */
   public BattleScene battle = null;

   /**
    * The constructor loads every icon sheet, so the static array is refilled each time an instance
    * is created.
    */
   public BattleEffects(BattleScene battle) {
      this.battle = battle;

      for(int i = 0; i < buffIcons.length; ++i) {
         buffIcons[i] = DrawUtil.loadImage("/animationFile/fight/" + "buffer" + i + ".png");
      }

   }

   /**
    * Builds a buff for a monster, with its strength taken from the active hero. For types 0 to 3
    * the value is the hero's rawAttack times the skill percentage in column 6, divided by 100; for
    * example 120 * 50 / 100 = 60. Type 4 gets the column-6 percentage unscaled. Duration comes
    * from column 2. Any other type returns null.
    */
   private Buff createBuff(int type, int slot, int itemIndex, int level) {
      Buff buff = null;
      switch (type) {
         case 0:
            buff = new DamageBuff(type, GameScreen.heroes[this.battle.heroActors[this.battle.activeHeroIndex].heroIndex].rawAttack * Hero.skillTable[Hero.itemTable[itemIndex][0]][6] / 100, Hero.skillTable[Hero.itemTable[itemIndex][0]][2], slot, itemIndex, level);
            break;
         case 1:
            buff = new StunBuff(type, GameScreen.heroes[this.battle.heroActors[this.battle.activeHeroIndex].heroIndex].rawAttack * Hero.skillTable[Hero.itemTable[itemIndex][0]][6] / 100, Hero.skillTable[Hero.itemTable[itemIndex][0]][2], slot, itemIndex, level);
            break;
         case 2:
            buff = new BoostBuff(type, GameScreen.heroes[this.battle.heroActors[this.battle.activeHeroIndex].heroIndex].rawAttack * Hero.skillTable[Hero.itemTable[itemIndex][0]][6] / 100, Hero.skillTable[Hero.itemTable[itemIndex][0]][2], slot, itemIndex, level);
            break;
         case 3:
            buff = new HealBuff(type, GameScreen.heroes[this.battle.heroActors[this.battle.activeHeroIndex].heroIndex].rawAttack * Hero.skillTable[Hero.itemTable[itemIndex][0]][6] / 100, Hero.skillTable[Hero.itemTable[itemIndex][0]][2], slot, itemIndex, level);
            break;
         case 4:
            buff = new ShieldBuff(type, Hero.skillTable[Hero.itemTable[itemIndex][0]][6], Hero.skillTable[Hero.itemTable[itemIndex][0]][2], slot, itemIndex, level);
      }

      return buff;
   }

   /**
    * Builds a buff for a hero, scaled from the active monster's stats[5] in the same way (stats[5]
    * * percent / 100). Type 3 is the exception and takes the column-6 value unscaled. Unknown
    * types return null.
    */
   private Buff createPlayerBuff(int type, int slot, int itemIndex, int level) {
      Buff buff = null;
      switch (type) {
         case 0:
            buff = new DamageBuff(type, BattleScene.monsters[this.battle.activeMonsterIndex].stats[5] * Hero.skillTable[Hero.itemTable[itemIndex][0]][6] / 100, Hero.skillTable[Hero.itemTable[itemIndex][0]][2], slot, itemIndex, level);
            break;
         case 1:
            buff = new StunBuff(type, BattleScene.monsters[this.battle.activeMonsterIndex].stats[5] * Hero.skillTable[Hero.itemTable[itemIndex][0]][6] / 100, Hero.skillTable[Hero.itemTable[itemIndex][0]][2], slot, itemIndex, level);
            break;
         case 2:
            buff = new BoostBuff(type, BattleScene.monsters[this.battle.activeMonsterIndex].stats[5] * Hero.skillTable[Hero.itemTable[itemIndex][0]][6] / 100, Hero.skillTable[Hero.itemTable[itemIndex][0]][2], slot, itemIndex, level);
            break;
         case 3:
            buff = new HealBuff(type, Hero.skillTable[Hero.itemTable[itemIndex][0]][6], Hero.skillTable[Hero.itemTable[itemIndex][0]][2], slot, itemIndex, level);
            break;
         case 4:
            buff = new ShieldBuff(type, BattleScene.monsters[this.battle.activeMonsterIndex].stats[5] * Hero.skillTable[Hero.itemTable[itemIndex][0]][6] / 100, Hero.skillTable[Hero.itemTable[itemIndex][0]][2], slot, itemIndex, level);
      }

      return buff;
   }

   /**
    * A type-3 buff already present in the same slot is refreshed rather than stacked, and
    * refreshing leaves its stat contribution untouched. Every other type is appended, so several
    * copies can coexist. The array is rebuilt one element larger on each append.
    */
   private void addPlayerBuff(HeroActor player, int type, int slot, int itemIndex, int level) {
      Buff buff = createPlayerBuff(type, slot, itemIndex, level);
      boolean refreshed = false;
      if (player.buffs == null) {
         player.buffs = new Buff[1];
         player.buffs[0] = buff;
      } else {
         // an existing buff of the same kind only gets its duration reset
         if (type == 3) {
            for(int i = 0; i < player.buffs.length; ++i) {
               if (player.buffs[i].type == type && player.buffs[i].slot == slot) {
                  refreshed = true;
                  player.buffs[i].timer = player.buffs[i].duration;
                  break;
               }
            }
         }

         if (!refreshed) {
            Buff[] expanded = new Buff[player.buffs.length + 1];

            for(int i = 0; i < player.buffs.length; ++i) {
               expanded[i] = player.buffs[i];
            }

            expanded[expanded.length - 1] = buff;
            player.buffs = null;
            player.buffs = expanded;
         }
      }

      // A type-3 buff in slot 5 clears every type 0, 1 and 4 buff from the hero. The new type-3
      // buff stays, so removePlayerBuff never nulls the array inside this loop. The index steps
      // back because removal shifts later entries down.
      if (type == 3 && slot == 5) {
         for(int i = 0; i < player.buffs.length; ++i) {
            if (player.buffs[i].type == 0 || player.buffs[i].type == 1 || player.buffs[i].type == 4) {
               this.removePlayerBuff(player, i);
               --i;
            }
         }
      }

      // Stats are recomputed only when the buff list changed; a refresh keeps the existing
      // contributions.
      if (!refreshed) {
         applyPlayerBuffStats(player);
      }

   }

   /**
    * Enemy counterpart of addPlayerBuff, but here type 4 is the kind that refreshes in place
    * instead of stacking. The type-0 count used by the icon display is updated after every add.
    */
   private void addEnemyBuff(EnemyActor enemy, int type, int slot, int itemIndex, int level) {
      Buff buff = this.createBuff(type, slot, itemIndex, level);
      boolean refreshed = false;
      if (enemy.buffs == null) {
         enemy.buffs = new Buff[1];
         enemy.buffs[0] = buff;
      } else {
         // an existing buff of the same kind only gets its duration reset
         if (type == 4) {
            for(int i = 0; i < enemy.buffs.length; ++i) {
               if (enemy.buffs[i].type == type && enemy.buffs[i].slot == slot) {
                  refreshed = true;
                  enemy.buffs[i].timer = enemy.buffs[i].duration;
                  break;
               }
            }
         }

         if (!refreshed) {
            Buff[] expanded = new Buff[enemy.buffs.length + 1];

            for(int i = 0; i < enemy.buffs.length; ++i) {
               expanded[i] = enemy.buffs[i];
            }

            expanded[expanded.length - 1] = buff;
            enemy.buffs = null;
            enemy.buffs = expanded;
         }
      }

      this.countEnemyBuffs(enemy);
      System.out.println("这个怪物的buff个数是" + enemy.buffs.length + "个");
      if (!refreshed) {
         applyEnemyBuffStats(enemy);
      }

   }

   /**
    * Recounts type-0 buffs into the shared buffCount; a null list gives 0.
    */
   private void countEnemyBuffs(EnemyActor enemy) {
      int count = 0;
      if (enemy.buffs != null) {
         for(int i = 0; i < enemy.buffs.length; ++i) {
            if (enemy.buffs[i].type == 0) {
               ++count;
            }
         }
      }

      this.buffCount = count;
   }

   /**
    * Removes every buff's recorded contribution from the hero before recomputing any of them, so
    * each bonus is computed from unbuffed base values and buffs never compound each other. Only
    * type-3 buffs in slots 0 and 5 produce contributions here; all other buffs are left at zero.
    */
   private static void applyPlayerBuffStats(HeroActor player) {
      if (player.buffs != null) {
         int i;
         // take back every bonus before recomputing it
         for(i = 0; i < player.buffs.length; ++i) {
            GameScreen.heroes[player.heroIndex].attackBonus -= player.buffs[i].stats[0];
            GameScreen.heroes[player.heroIndex].defenseBonus -= player.buffs[i].stats[1];
            GameScreen.heroes[player.heroIndex].defensePoints -= player.buffs[i].stats[2];
            GameScreen.heroes[player.heroIndex].attackPoints -= player.buffs[i].stats[3];
            GameScreen.heroes[player.heroIndex].rawAttack -= player.buffs[i].stats[4];
            GameScreen.heroes[player.heroIndex].rawDefense -= player.buffs[i].stats[5];

            for(int j = 0; j < 6; ++j) {
               player.buffs[i].stats[j] = 0;
            }
         }

         for(i = 0; i < player.buffs.length; ++i) {
            switch (player.buffs[i].type) {
               default:
                  break;
               case 3:
                  switch (player.buffs[i].slot) {
                     case 0:
                        // Slot 0 example: once the undo loop brings attackBonus to 50, a level-1
                        // buff gives 50 * 300 / 100 = 150, so attackBonus becomes 200. A rawAttack
                        // of 40 gains 80 and ends at 120.
                        player.buffs[i].stats[0] = GameScreen.heroes[player.heroIndex].attackBonus * (200 + 100 * player.buffs[i].level) / 100;
                        player.buffs[i].stats[4] = GameScreen.heroes[player.heroIndex].rawAttack * 200 / 100;
                        System.out.println((200 + 100 * player.buffs[i].level) / 100 + "倍");
                        GameScreen.heroes[player.heroIndex].attackBonus += player.buffs[i].stats[0];
                        System.out.println("攻击 = " + GameScreen.heroes[player.heroIndex].attackBonus);
                        GameScreen.heroes[player.heroIndex].rawAttack += player.buffs[i].stats[4];
                        System.out.println("魔攻 = " + GameScreen.heroes[player.heroIndex].rawAttack);
                        break;
                     case 5:
                        // Slot 5 adds three times the unbuffed value; a defenseBonus of 20 gains
                        // 60 and ends at 80, and rawDefense is handled the same way.
                        player.buffs[i].stats[1] = GameScreen.heroes[player.heroIndex].defenseBonus * 3;
                        player.buffs[i].stats[5] = GameScreen.heroes[player.heroIndex].rawDefense * 3;
                        GameScreen.heroes[player.heroIndex].defenseBonus += player.buffs[i].stats[1];
                        System.out.println("防御 = " + GameScreen.heroes[player.heroIndex].defenseBonus);
                        GameScreen.heroes[player.heroIndex].rawDefense += player.buffs[i].stats[5];
                        System.out.println("魔防 = " + GameScreen.heroes[player.heroIndex].rawDefense);
                  }
            }
         }
      }

   }

   /**
    * Buff stat j maps to monster stat j+1. All contributions are undone first, then each type-4
    * buff is reapplied from the reduced base.
    */
   private static void applyEnemyBuffStats(EnemyActor enemy) {
      if (enemy.buffs != null) {
         int i;
         // take back every bonus before recomputing it
         for(i = 0; i < enemy.buffs.length; ++i) {
            for(int j = 0; j < 6; ++j) {
               enemy.stats[j + 1] -= enemy.buffs[i].stats[j];
            }

            for(int j = 0; j < 6; ++j) {
               enemy.buffs[i].stats[j] = 0;
            }
         }

         for(i = 0; i < enemy.buffs.length; ++i) {
            switch (enemy.buffs[i].type) {
               case 4:
                  // Type 4 lowers stats[2] and stats[6] by the buff's value as a percentage; for
                  // example stats[2] = 80 with value 25 gives -20, leaving 60.
                  enemy.buffs[i].stats[1] = -enemy.stats[2] * enemy.buffs[i].value / 100;
                  enemy.buffs[i].stats[5] = -enemy.stats[6] * enemy.buffs[i].value / 100;
                  enemy.stats[2] += enemy.buffs[i].stats[1];
                  enemy.stats[6] += enemy.buffs[i].stats[5];
                  System.out.println("物防" + enemy.stats[2]);
                  System.out.println("魔防" + enemy.stats[6]);
                  break;
               default:
                  break;
            }
         }
      }

   }

   /**
    * Withdraws this buff's contribution, then rebuilds the array without the entry at index. The
    * array becomes null when the last buff goes. The remaining buffs are then recomputed so their
    * bonuses follow the new base values. The index must be valid for the current array.
    */
   public final void removePlayerBuff(HeroActor player, int index) {
      GameScreen.heroes[player.heroIndex].attackBonus -= player.buffs[index].stats[0];
      GameScreen.heroes[player.heroIndex].defenseBonus -= player.buffs[index].stats[1];
      GameScreen.heroes[player.heroIndex].defensePoints -= player.buffs[index].stats[2];
      GameScreen.heroes[player.heroIndex].attackPoints -= player.buffs[index].stats[3];
      GameScreen.heroes[player.heroIndex].rawAttack -= player.buffs[index].stats[4];
      GameScreen.heroes[player.heroIndex].rawDefense -= player.buffs[index].stats[5];
      if (player.buffs.length == 1) {
         player.buffs = null;
      } else {
         int count = 0;
         Buff[] remaining = new Buff[player.buffs.length - 1];

         for(int i = 0; i < player.buffs.length; ++i) {
            if (i != index) {
               remaining[count] = player.buffs[i];
               ++count;
            }
         }

         player.buffs = remaining;
      }

      applyPlayerBuffStats(player);
   }

   /**
    * Enemy counterpart of removePlayerBuff. It also refreshes buffCount, because the removed buff
    * may have been type 0.
    */
   private void removeEnemyBuff(EnemyActor enemy, int index) {
      enemy.stats[1] -= enemy.buffs[index].stats[0];
      enemy.stats[2] -= enemy.buffs[index].stats[1];
      enemy.stats[4] -= enemy.buffs[index].stats[2];
      enemy.stats[3] -= enemy.buffs[index].stats[3];
      enemy.stats[5] -= enemy.buffs[index].stats[4];
      enemy.stats[6] -= enemy.buffs[index].stats[5];
      if (enemy.buffs.length == 1) {
         enemy.buffs = null;
      } else {
         int count = 0;
         Buff[] remaining = new Buff[enemy.buffs.length - 1];

         for(int i = 0; i < enemy.buffs.length; ++i) {
            if (i != index) {
               remaining[count] = enemy.buffs[i];
               ++count;
            }
         }

         enemy.buffs = remaining;
      }

      applyEnemyBuffStats(enemy);
      this.countEnemyBuffs(enemy);
   }

   /**
    * Type 1 is the only kind checked; a hero with no buffs is never reported.
    */
   public static boolean hasPlayerStunBuff(HeroActor player) {
      if (player.buffs == null) {
         return false;
      } else {
         for(int i = 0; i < player.buffs.length; ++i) {
            if (player.buffs[i].type == 1) {
               return true;
            }
         }

         return false;
      }
   }

   public static boolean hasEnemyStunBuff(EnemyActor enemy) {
      if (enemy.buffs == null) {
         return false;
      } else {
         for(int i = 0; i < enemy.buffs.length; ++i) {
            if (enemy.buffs[i].type == 1) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Counts every buff on active actors down by one turn and clears its active flag, so the turn
    * handlers can fire it again. A buff whose timer reaches zero is removed. The loop re-reads the
    * array on each pass and steps j back, because removal shrinks the array or sets it to null.
    * Inactive actors keep their timers frozen.
    */
   public final void tickBuffs(EnemyActor[] enemies, HeroActor[] players) {
      int i;
      int j;
      for(i = 0; i < enemies.length; ++i) {
         if (enemies[i].active) {
            for(j = 0; enemies[i].buffs != null && j < enemies[i].buffs.length; ++j) {
               --enemies[i].buffs[j].timer;
               enemies[i].buffs[j].active = false;
               if (enemies[i].buffs[j].timer == 0) {
                  this.removeEnemyBuff(enemies[i], j);
                  --j;
               }
            }
         }
      }

      for(i = 0; i < players.length; ++i) {
         if (players[i].active) {
            for(j = 0; players[i].buffs != null && j < players[i].buffs.length; ++j) {
               --players[i].buffs[j].timer;
               players[i].buffs[j].active = false;
               if (players[i].buffs[j].timer == 0) {
                  this.removePlayerBuff(players[i], j);
                  --j;
               }
            }
         }
      }

   }

   /**
    * Resumable scan over monsters and their buffs, with the position held in
    * battle.activeMonsterIndex and battle.buffIndex. It stops at the first buff that deals damage
    * and has not fired yet, queues its effect and returns. The next call resumes at the same
    * position, and the buffs just fired are now flagged active, so the scan moves past them. When
    * the scan runs off the end, the action is completed and the monster cursor is rewound;
    * buffIndex was already reset on the last advance.
    */
   public final void runEnemyTurn(EnemyActor[] enemies, int step) {
      while(this.battle.activeMonsterIndex < enemies.length) {
         if (enemies[this.battle.activeMonsterIndex].active && enemies[this.battle.activeMonsterIndex].buffs != null) {
            while(this.battle.buffIndex < enemies[this.battle.activeMonsterIndex].buffs.length) {
               if (enemies[this.battle.activeMonsterIndex].buffs[this.battle.buffIndex].damagePerTurn() != 0 && !enemies[this.battle.activeMonsterIndex].buffs[this.battle.buffIndex].active) {
                  int type = enemies[this.battle.activeMonsterIndex].buffs[this.battle.buffIndex].type;
                  int slot = enemies[this.battle.activeMonsterIndex].buffs[this.battle.buffIndex].slot;
                  this.battle.loadSkillEffect(enemies[this.battle.activeMonsterIndex].buffs[this.battle.buffIndex].skillId);
                  // The damage total is rebuilt from zero so that only the buffs firing in this
                  // group are summed. updateDamageTurn later subtracts this total from the
                  // monster.
                  enemies[this.battle.activeMonsterIndex].damageTotal = 0;
                  this.battle.effectSkill = Hero.itemTable[enemies[this.battle.activeMonsterIndex].buffs[this.battle.buffIndex].skillId][0];

                  // all buffs of the same kind take effect together
                  for(int i = 0; i < enemies[this.battle.activeMonsterIndex].buffs.length; ++i) {
                     if (enemies[this.battle.activeMonsterIndex].buffs[i].type == type && enemies[this.battle.activeMonsterIndex].buffs[i].slot == slot) {
                        enemies[this.battle.activeMonsterIndex].buffs[i].active = true;
                        enemies[this.battle.activeMonsterIndex].damageTotal += enemies[this.battle.activeMonsterIndex].buffs[i].damagePerTurn();
                     }
                  }

                  // Skills 2 to 4 pick their animation sequence from column 5 of the skill table;
                  // other skills keep the current sequence.
                  switch (this.battle.effectSkill) {
                     case 2:
                     case 3:
                     case 4:
                        HudManager.skillAnim.setSequence(Hero.skillTable[this.battle.effectSkill][5]);
                  }

                  // The prepend must happen before markActionDone and the append after it; both
                  // calls work on the same pending queue.
                  BattleScene.prependNode(28, this.battle.pendingQueue);
                  this.battle.markActionDone(step);
                  BattleScene.appendNode(34, this.battle.pendingQueue);
                  return;
               }

               ++this.battle.buffIndex;
            }
         }

         this.battle.buffIndex = 0;
         ++this.battle.activeMonsterIndex;
      }

      this.battle.markActionDone(step);
      this.battle.activeMonsterIndex = 0;
   }

   /**
    * Hero mirror of runEnemyTurn, with its position held in battle.activeHeroIndex and
    * battle.buffIndex. updateSelection later applies damageTotal to the hero.
    */
   public final void runPlayerTurn(HeroActor[] players, int step) {
      while(this.battle.activeHeroIndex < players.length) {
         if (players[this.battle.activeHeroIndex].active && players[this.battle.activeHeroIndex].buffs != null) {
            while(this.battle.buffIndex < players[this.battle.activeHeroIndex].buffs.length) {
               if (players[this.battle.activeHeroIndex].buffs[this.battle.buffIndex].damagePerTurn() != 0 && !players[this.battle.activeHeroIndex].buffs[this.battle.buffIndex].active) {
                  int type = players[this.battle.activeHeroIndex].buffs[this.battle.buffIndex].type;
                  int slot = players[this.battle.activeHeroIndex].buffs[this.battle.buffIndex].slot;
                  players[this.battle.activeHeroIndex].damageTotal = 0;
                  this.battle.loadSkillEffect(players[this.battle.activeHeroIndex].buffs[this.battle.buffIndex].skillId);
                  this.battle.effectSkill = Hero.itemTable[players[this.battle.activeHeroIndex].buffs[this.battle.buffIndex].skillId][0];

                  // all buffs of the same kind take effect together
                  for(int i = 0; i < players[this.battle.activeHeroIndex].buffs.length; ++i) {
                     if (players[this.battle.activeHeroIndex].buffs[i].type == type && players[this.battle.activeHeroIndex].buffs[i].slot == slot) {
                        players[this.battle.activeHeroIndex].buffs[i].active = true;
                        players[this.battle.activeHeroIndex].damageTotal += players[this.battle.activeHeroIndex].buffs[i].damagePerTurn();
                     }
                  }

                  switch (this.battle.effectSkill) {
                     case 0:
                     case 12:
                        HudManager.skillAnim.setSequence(2);
                        break;
                     case 2:
                        HudManager.skillAnim.setSequence(1);
                  }

                  BattleScene.prependNode(29, this.battle.pendingQueue);
                  this.battle.markActionDone(step);
                  BattleScene.appendNode(35, this.battle.pendingQueue);
                  return;
               }

               ++this.battle.buffIndex;
            }
         }

         this.battle.buffIndex = 0;
         ++this.battle.activeHeroIndex;
      }

      this.battle.markActionDone(step);
      this.battle.activeHeroIndex = 0;
   }

   /**
    * Marks which of the six slots hold at least one buff, so stacked buffs share one icon. It then
    * draws the occupied slots left to right in 15-pixel cells. Each cell clips to its own position
    * and shifts the sheet by slot*15, which makes that slot's column appear. For example, with
    * slots 1 and 3 occupied, the second cell at posX-7 shows column 3. A slot outside 0 to 5
    * throws ArrayIndexOutOfBoundsException.
    */
   public static void drawPlayerBuffIcons(HeroActor player, Graphics graphics) {
      if (player.buffs != null) {
         boolean[][] shown = new boolean[1][6];

         int count;
         for(count = 0; count < player.buffs.length; ++count) {
            shown[0][player.buffs[count].slot] = true;
         }

         count = 0;

         for(int row = 0; row < shown.length; ++row) {
            for(int slot = 0; slot < shown[row].length; ++slot) {
               if (shown[row][slot]) {
                  graphics.setClip(player.posX - 22 + count * 15, player.posY + player.height - 75, 15, 15);
                  graphics.drawImage(buffIcons[row], player.posX - 22 + -slot * 15 + count * 15, player.posY + player.height - 75, 0);
                  ++count;
               }
            }
         }

      }
   }

   /**
    * Same layout as drawPlayerBuffIcons, but with four slots placed above the monster using
    * stats[9]. Slot 2 also gets the shared buffCount number overlaid.
    */
   public final void drawEnemyBuffIcons(EnemyActor enemy, Graphics graphics) {
      if (enemy.buffs != null) {
         boolean[][] shown = new boolean[1][4];

         int count;
         for(count = 0; count < enemy.buffs.length; ++count) {
            shown[0][enemy.buffs[count].slot] = true;
         }

         count = 0;

         for(int row = 0; row < shown.length; ++row) {
            for(int slot = 0; slot < shown[row].length; ++slot) {
               if (shown[row][slot]) {
                  graphics.setClip(enemy.posX - 22 + count * 15, enemy.posY - enemy.stats[9] - 22, 15, 15);
                  graphics.drawImage(buffIcons[row], enemy.posX - 22 + -slot * 15 + count * 15, enemy.posY - enemy.stats[9] - 22, 0);
                  if (row == 0 && slot == 2) {
                     DrawUtil.drawNumberSpacedRight(graphics, this.battle.fightImages[23], enemy.posX - 7 + count * 15, enemy.posY - enemy.stats[9] - 23, 5, 7, DrawUtil.digitCount(this.buffCount), this.buffCount, 4);
                  }

                  ++count;
               }
            }
         }

      }
   }

   /**
    * Advances the cast animation and completes the action once advanceFrame reports true. Buffs
    * land while frameIndex is 1. Skills 0 and 2 to 4 hit only the active monster; skills 5 to 7
    * hit every active monster marked as targeted. Column 0 of the skill table gives the buff type
    * and column 4 gives the slot.
    */
   public final void updateSkillTurn(int step) {
      if (HudManager.skillAnim.advanceFrame()) {
         System.out.println("魔法播放完毕");
         BattleScene.prependNode(23, this.battle.pendingQueue);
         this.battle.markActionDone(step);
      }

      if (HudManager.skillAnim.frameIndex == 1) {
         System.out.println("ok");
         switch (this.battle.effectSkill) {
            case 0:
            case 2:
            case 3:
            case 4:
               this.addEnemyBuff(BattleScene.monsters[this.battle.activeMonsterIndex], Hero.skillTable[Hero.itemTable[HudManager.skill][0]][0], Hero.skillTable[Hero.itemTable[HudManager.skill][0]][4], HudManager.skill, this.battle.selectedSkillLevel);
               break;
            case 5:
            case 6:
            case 7:
               for(int i = 0; i < BattleScene.monsters.length; ++i) {
                  if (BattleScene.monsters[i].active && BattleScene.monsters[i].isTargeted) {
                     this.addEnemyBuff(BattleScene.monsters[i], Hero.skillTable[Hero.itemTable[HudManager.skill][0]][0], Hero.skillTable[Hero.itemTable[HudManager.skill][0]][4], HudManager.skill, this.battle.selectedSkillLevel);
                  }
               }
         }
      }

   }

   /**
    * Chooses targets with the same skill groups as updateSkillTurn, and also draws for skills 1
    * and 8 across the targeted monsters. Any other skill draws nothing.
    */
   public final void drawSkillEffect(Graphics graphics) {
      int i;
      switch (this.battle.effectSkill) {
         case 0:
         case 2:
         case 3:
         case 4:
            drawEnemyIndicator(graphics, BattleScene.monsters[this.battle.activeMonsterIndex], Hero.skillTable[this.battle.effectSkill][4]);
            return;
         case 1:
         case 5:
         case 6:
         case 7:
         case 8:
            for(i = 0; i < BattleScene.monsters.length; ++i) {
               if (BattleScene.monsters[i].active && BattleScene.monsters[i].isTargeted) {
                  drawEnemyIndicator(graphics, BattleScene.monsters[i], Hero.skillTable[this.battle.effectSkill][4]);
               }
            }
            break;
         default:
            break;
      }

   }

   /**
    * Places the skill animation over the monster's icon for the given slot. The offset is the
    * number of occupied slots before it; for example, with slots 0, 1 and 3 occupied, slot 3 gets
    * offset 2. If the slot is not occupied, every occupied slot is counted, so the indicator sits
    * just past the last icon.
    */
   private static void drawEnemyIndicator(Graphics graphics, EnemyActor enemy, int slot) {
      int offset = 0;
      if (enemy.buffs != null) {
         boolean[] shown = new boolean[4];

         int i;
         for(i = 0; i < enemy.buffs.length; ++i) {
            shown[enemy.buffs[i].slot] = true;
         }

         // position of the slot among the icons drawn before it
         for(i = 0; i < shown.length; ++i) {
            if (shown[i]) {
               if (i == slot) {
                  break;
               }

               ++offset;
            }
         }
      }

      HudManager.skillAnim.drawFrame(graphics, enemy.posX - 15 + offset * 15, enemy.posY - enemy.stats[9] - 27);
   }

   /**
    * Hero version of drawEnemyIndicator, with six slots and the animation drawn relative to the
    * hero's height.
    */
   private static void drawPlayerIndicator(Graphics graphics, HeroActor player, int slot) {
      int offset = 0;
      if (player.buffs != null) {
         boolean[] shown = new boolean[6];

         int i;
         for(i = 0; i < player.buffs.length; ++i) {
            shown[player.buffs[i].slot] = true;
         }

         // position of the slot among the icons drawn before it
         for(i = 0; i < shown.length; ++i) {
            if (shown[i]) {
               if (i == slot) {
                  break;
               }

               ++offset;
            }
         }
      }

      HudManager.skillAnim.drawFrame(graphics, player.posX - 15 + offset * 15, player.posY + player.height - 60);
   }

   /**
    * Clearing pendingExit when the animation ends happens before the frame check below, so the
    * targeted-hero loop sees the cleared value on that call. Skill 1 buffs the hero at
    * targetIndex; skill 8 buffs each active targeted hero.
    */
   public final void updatePlayerTurn(int step) {
      if (HudManager.skillAnim.advanceFrame()) {
         this.battle.pendingExit = false;
         this.battle.markActionDone(step);
      }

      if (HudManager.skillAnim.frameIndex == 1) {
         switch (this.battle.effectSkill) {
            case 1:
               this.addPlayerBuff(this.battle.heroActors[this.battle.targetIndex], Hero.skillTable[Hero.itemTable[HudManager.skill][0]][0], Hero.skillTable[Hero.itemTable[HudManager.skill][0]][4], HudManager.skill, this.battle.selectedSkillLevel);
               break;
            case 8:
               for(int i = 0; i < this.battle.heroActors.length; ++i) {
                  if (this.battle.heroActors[i].active && this.battle.heroActors[i].isTargeted && !this.battle.pendingExit) {
                     this.addPlayerBuff(this.battle.heroActors[i], Hero.skillTable[Hero.itemTable[HudManager.skill][0]][0], Hero.skillTable[Hero.itemTable[HudManager.skill][0]][4], HudManager.skill, this.battle.selectedSkillLevel);
                  }
               }
         }
      }

   }

   /**
    * Draws the same targets that updatePlayerTurn chooses for skills 1 and 8.
    */
   public final void drawPlayerEffect(Graphics graphics) {
      int i;
      switch (this.battle.effectSkill) {
         case 1:
            drawPlayerIndicator(graphics, this.battle.heroActors[this.battle.targetIndex], Hero.skillTable[this.battle.effectSkill][4]);
            break;
         case 8:
            for(i = 0; i < this.battle.heroActors.length; ++i) {
               if (this.battle.heroActors[i].active && this.battle.heroActors[i].isTargeted && !this.battle.pendingExit) {
                  drawPlayerIndicator(graphics, this.battle.heroActors[i], Hero.skillTable[this.battle.effectSkill][4]);
               }
            }
      }

   }

   /**
    * Subtracts the summed damage from the active monster's stats[0] once the animation finishes. A
    * result of 0 or less deactivates the monster and queues node 31 for it.
    */
   public final void updateDamageTurn(int step) {
      if (HudManager.skillAnim.advanceFrame()) {
         BattleScene.monsters[this.battle.activeMonsterIndex].stats[0] -= BattleScene.monsters[this.battle.activeMonsterIndex].damageTotal;
         if (BattleScene.monsters[this.battle.activeMonsterIndex].stats[0] <= 0) {
            BattleScene.monsters[this.battle.activeMonsterIndex].active = false;
            BattleScene.monsters[this.battle.activeMonsterIndex].setSequence(3);
            BattleScene.prependNode(31, this.battle.pendingQueue);
         }

         this.battle.markActionDone(step);
      }

      switch (this.battle.effectSkill) {
         case 2:
         case 3:
         case 4:
            // Frame 5 shows the damage trail and the hit sequence, and frame 9 restores sequence
            // 0. These steps run only for skills 2 to 4.
            if (HudManager.skillAnim.frameIndex == 5) {
               BattleScene.monsters[this.battle.activeMonsterIndex].pushTrail(BattleScene.monsters[this.battle.activeMonsterIndex].damageTotal);
               BattleScene.monsters[this.battle.activeMonsterIndex].setSequence(2);
            } else if (HudManager.skillAnim.frameIndex == 9) {
               BattleScene.monsters[this.battle.activeMonsterIndex].setSequence(0);
            }
         default:
      }
   }

   /**
    * Places the damage animation over the slot given by the current skill's column 4.
    */
   public final void drawDamageEffect(Graphics graphics) {
      drawEnemyIndicator(graphics, BattleScene.monsters[this.battle.activeMonsterIndex], Hero.skillTable[this.battle.effectSkill][4]);
   }

   /**
    * When the animation finishes, the turn goes on unless team 1 is defeated. On defeat, a first
    * battle or a saved state marked 999 leads either to state 6, when purchase count 7 is nonzero,
    * or to the game-over screen. Any other defeat clears hero statuses, resets the turn phase and
    * starts loading step 6.
    */
   public final void updateSelection(int step) {
      if (HudManager.skillAnim.advanceFrame()) {
         if (!this.battle.isTeamDefeated(1)) {
            this.battle.markActionDone(step);
         } else {
            BattleScene.resultFlag = 1;
            if (BattleScene.firstBattle || BattleScene.pendingSaveState[0] == 999) {
               if (PaymentMenu.purchaseCounts[7] != 0) {
                  GameCanvas.gameState.open(6);
                  this.battle.pendingExit = true;
                  this.battle.markActionDone(step);
                  return;
               }

               this.battle.showGameOver();
               return;
            }

            this.battle.clearHeroStatuses();
            this.battle.turnPhase = 0;
            BattleScene.firstBattle = true;
            BattleScene.prependNode(-1, this.battle.pendingQueue);
            this.battle.markActionDone(step);
            GameScreen.loadingStep = 6;
            GameScreen.isLoading = true;
         }
      }

      switch (this.battle.effectSkill) {
         case 0:
         case 12:
            // Damage lands on frame 5 and the hero's idle sequence returns on frame 9. Skills 0,
            // 12 and 2 do the same here; they differ only in the animation chosen in
            // runPlayerTurn.
            if (HudManager.skillAnim.frameIndex == 5) {
               this.battle.heroActors[this.battle.activeHeroIndex].applyAttack(this.battle.heroActors[this.battle.activeHeroIndex].damageTotal, this.battle);
               this.battle.heroActors[this.battle.activeHeroIndex].setSequence(2);
            } else if (HudManager.skillAnim.frameIndex == 9) {
               HeroActor hero = this.battle.heroActors[this.battle.activeHeroIndex];
               int action = this.battle.heroActors[this.battle.activeHeroIndex].idleSequence;
               hero.setSequence(action);
            }
            break;
         case 2:
            if (HudManager.skillAnim.frameIndex == 5) {
               this.battle.heroActors[this.battle.activeHeroIndex].applyAttack(this.battle.heroActors[this.battle.activeHeroIndex].damageTotal, this.battle);
               this.battle.heroActors[this.battle.activeHeroIndex].setSequence(2);
            } else if (HudManager.skillAnim.frameIndex == 9) {
               HeroActor hero = this.battle.heroActors[this.battle.activeHeroIndex];
               int action = this.battle.heroActors[this.battle.activeHeroIndex].idleSequence;
               hero.setSequence(action);
            }
      }

   }

   /**
    * Draws the indicator over the active hero for the current skill's slot.
    */
   public final void drawSelection(Graphics graphics) {
      drawPlayerIndicator(graphics, this.battle.heroActors[this.battle.activeHeroIndex], Hero.skillTable[this.battle.effectSkill][4]);
   }
}
