/*
 * Holds one party member's position, stats, skills and progression, and reads and writes them as
 * binary data. The constructor builds an empty hero. initForClass or load then sizes skillLevels
 * and the class skill lists from id, and methods that read skillLevels need one of them to have
 * run first. Experience comes in through adjustStat, which calls tryLevelUp until it refuses, and
 * each level-up asks expForLevel for the next threshold. Screen placement combines worldX/worldY
 * with the static TileMap scroll, and the tables built in the static block back skill
 * descriptions.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Hero extends AnimatedSprite {
    public int worldX;
    public int worldY;
    public int maxHp;
    public int maxRage;
    public int maxMp;
    public int level;
    public int expThreshold;
    public int attackBonus;
    public int rawAttack;
    public int defenseBonus;
    public int rawDefense;
    /**
     * attackPoints and defensePoints are kept in hundredths: getAttackPoints and getDefensePoints
     * divide by 100, so a stored 500 reads as 5.
     */
    public int attackPoints;
    public int defensePoints;
    public int hp;
    public int mp;
    public int rage;
    public int exp;
    public int skillCount;
    /**
     * Two parallel rows of slots: row 0 holds the skill ids that findSlot searches, and row 1
     * holds a value paired with the same column; clearSlot, load and save always handle a column
     * as a pair.
     */
    public int[][] skillIds;
    public short[] equippedSkills;
    public boolean stepDone;
    public int stepIndex;
    /**
     * Four (dx, dy, dir) triples written by recordStep at stepIndex*3; stepDone turns true once
     * all four have been filled.
     */
    public int[] stepHistory;
    public static int[][] skillTable;
    public static String[][][] skillValues;
    public static String[][] skillTexts;
    /**
     * Per-skill upgrade levels, null until initForClass or load sizes it (7 entries for class 0, 4
     * for classes 1 and 2); getSkillLevel maps skill ids onto these entries.
     */
    public int[] skillLevels;
    public static int[][] skillBaseValues;
    public static int[][] itemTable;
    public static int[][] skillRequirements;
    public int[] classSkills;
    public int[] classSpecialSkills;

    /**
     * super receives id, but id is then overwritten with heroClass, so every later switch on id
     * (initForClass, tryLevelUp, load, save) reads the class.
     */
    public Hero(String name, int id, int heroClass) {
        super(name, id);
        this.worldX = 0;
        this.worldY = 0;
        this.maxHp = 0;
        this.maxRage = 100;
        this.maxMp = 0;
        this.level = 0;
        this.expThreshold = 0;
        this.attackBonus = 0;
        this.defenseBonus = 0;
        this.attackPoints = 0;
        this.defensePoints = 0;
        this.hp = 0;
        this.mp = 0;
        this.rage = 180;
        this.exp = 7777777;
        this.skillIds = new int[][]{{-1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1}};
        // Derived from the row length, so it is 5; it bounds findSlot and the slot loops in load
        // and save.
        this.skillCount = this.skillIds[0].length;
        this.equippedSkills = new short[]{-1, -1, -1, -1, -1, -1};
        this.stepDone = false;
        this.stepIndex = 0;
        this.stepHistory = new int[12];
        this.skillLevels = null;
        this.id = heroClass;
        super.active = true;
        super.health = 0;
    }

    /**
     * Linear scan of row 0 that returns the first matching column or -1; since empty columns hold
     * -1, passing -1 finds the first free slot.
     */
    public final int findSlot(int skillId) {
        for(int slot = 0; slot < this.skillCount; ++slot) {
            if(this.skillIds[0][slot] == skillId) {
                return slot;
            }
        }

        return -1;
    }

    /**
     * Accepts findSlot's -1 directly and reports false for it; any other slot must lie in
     * 0..skillCount-1. Both rows are reset to -1, so the column reads as empty again.
     */
    public final boolean clearSlot(int slot) {
        if(slot == -1) {
            return false;
        } else {
            this.skillIds[0][slot] = -1;
            this.skillIds[1][slot] = -1;
            return true;
        }
    }

    /**
     * Level 1 gives expThreshold = expForLevel(1) = 30. Each class case sets stats, the regular
     * and special skill id lists, and a skillLevels array sized to their total (4+3 = 7, or 3+1 =
     * 4). It also sets equippedSkills, whose first entry is 0, 10 or 20 by class. An id outside
     * 0–2 keeps the earlier stats and arrays. hp and mp are filled last, after the case has set
     * the new maxima.
     */
    public final void initForClass() {
        this.level = 1;
        this.exp = 0;
        this.expThreshold = expForLevel(this.level);
        switch(this.id) {
        case 0:
            this.maxHp = 150;
            this.maxMp = 500;
            this.maxRage = 400;
            this.attackBonus = 70;
            this.defenseBonus = 60;
            this.defensePoints = 0;
            this.attackPoints = 5 * 100;
            this.rawAttack = 70;
            this.rawDefense = 60;
            this.classSkills = new int[4];
            this.classSkills[0] = 0;
            this.classSkills[1] = 1;
            this.classSkills[2] = 2;
            this.classSkills[3] = 3;
            this.classSpecialSkills = new int[3];
            this.classSpecialSkills[0] = 10;
            this.classSpecialSkills[1] = 11;
            this.classSpecialSkills[2] = 12;
            this.skillLevels = new int[7];

            for(int i = 0; i < this.skillLevels.length; ++i) {
                this.skillLevels[i] = 0;
            }

            this.equippedSkills = new short[]{0, 30, 40, 50, 60, -1};
            break;
        case 1:
            this.classSkills = new int[3];
            this.classSkills[0] = 4;
            this.classSkills[1] = 5;
            this.classSkills[2] = 6;
            this.classSpecialSkills = new int[1];
            this.classSpecialSkills[0] = 13;
            this.maxHp = 140;
            this.maxMp = 500;
            this.maxRage = 400;
            // Classes 1 and 2 start rage at 100, while class 0 keeps whatever rage already holds
            // (180 after the constructor).
            this.rage = 100;
            this.attackBonus = 45;
            this.defenseBonus = 50;
            this.defensePoints = 0;
            this.attackPoints = 100;
            this.rawAttack = 50;
            this.rawDefense = 50;
            this.skillLevels = new int[4];

            for(int i = 0; i < this.skillLevels.length; ++i) {
                this.skillLevels[i] = 0;
            }

            this.equippedSkills = new short[]{10, 30, 40, 50, 60, -1};
            break;
        case 2:
            this.classSkills = new int[3];
            this.classSkills[0] = 7;
            this.classSkills[1] = 8;
            this.classSkills[2] = 9;
            this.classSpecialSkills = new int[1];
            this.classSpecialSkills[0] = 14;
            this.maxHp = 150;
            this.maxMp = 500;
            this.maxRage = 400;
            this.rage = 100;
            this.attackBonus = 80;
            this.defenseBonus = 60;
            this.defensePoints = 0;
            this.attackPoints = 100;
            this.rawAttack = 70;
            this.rawDefense = 60;
            this.skillLevels = new int[4];

            for(int i = 0; i < this.skillLevels.length; ++i) {
                this.skillLevels[i] = 0;
            }

            this.equippedSkills = new short[]{20, 30, 40, 50, 60, -1};
        }

        this.hp = this.maxHp;
        this.mp = this.maxMp;
    }

    /**
     * Negative codes pick what to change. Codes -15 to -10 and any code not listed, including -6,
     * are accepted and do nothing. -16 and -1 change the shared GameMenu totals rather than this
     * hero.
     */
    public final void adjustStat(int stat, int amount) {
        switch(stat) {
            case -16:
                GameMenu.crystals += amount;
                break;
            case -15:
                break;
            case -14:
                break;
            case -13:
                break;
            case -12:
                break;
            case -11:
                break;
            case -10:
                break;
            case -9:
                this.maxMp += amount;
                break;
            case -8:
                this.maxHp += amount;
                break;
            case -7:
                this.level += amount;
                // Setting level directly recomputes the threshold but applies no stat gains and no
                // level-up check.
                this.expThreshold = expForLevel(this.level);
                break;
            case -5:
                this.rawDefense += amount;
                break;
            case -4:
                this.attackPoints += amount;
                break;
            case -3:
                this.rawAttack += amount;
                break;
            case -2:
                // Example: level 1, exp 0, gaining 70. The first loop pass consumes 30 (level 2,
                // exp 40, threshold 40), the second consumes 40 (level 3, exp 0, threshold 50),
                // and the third returns false.
                this.exp += amount;

                // apply every level-up the gained experience allows
                while(this.tryLevelUp()) {
                    ;
                }
                break;
            case -1:
                GameMenu.gold += amount;
                break;
            default:
                break;
        }

    }

    /**
     * Linear curves from level 1. Codes 0, 1, 2, 5 and 6 reproduce the start values and per-level
     * gains that class 0 gets in initForClass and tryLevelUp for maxHp, attackBonus, defenseBonus,
     * rawAttack and rawDefense. Example: level 3, code 0 gives 150 + 2*30 = 210. Any other code is
     * returned unchanged.
     */
    public static int scaleByLevel(int level, int stat) {
        switch(stat) {
            case 0:
                return 150 + (level - 1) * 30;
            case 1:
                return 70 + (level - 1) * 10;
            case 2:
                return 60 + (level - 1) * 9;
            case 5:
                return 70 + (level - 1) * 9;
            case 6:
                return 60 + (level - 1) * 8;
            default:
                return stat;
        }
    }

    /**
     * Unlike initForClass, this ignores id and applies the class-0 base stats, with maxRage 200,
     * rage 0, attackPoints 0 and a sixth equipped entry of 70. It also empties the shared GameMenu
     * inventory, extra count and gold, and leaves skillLevels and the class skill lists as they
     * were.
     */
    public final void reset() {
        this.level = 1;
        this.exp = 0;
        this.expThreshold = expForLevel(this.level);
        this.maxHp = 150;
        this.maxMp = 500;
        this.maxRage = 200;
        this.attackBonus = 70;
        this.defenseBonus = 60;
        this.defensePoints = 0;
        this.attackPoints = 0;
        this.rawAttack = 70;
        this.rawDefense = 60;
        this.equippedSkills = new short[]{0, 30, 40, 50, 60, 70};
        GameMenu.itemCount = 0;
        GameMenu.itemSlots = null;
        GameMenu.itemSlots = new byte[10][2];
        GameMenu.extraCount = 0;
        GameMenu.gold = 0;
        this.hp = this.maxHp;
        this.mp = this.maxMp;
        this.rage = 0;
    }

    /**
     * Performs at most one level-up and returns whether it did, so callers loop on it. It does
     * nothing below the threshold or at level 99. Leftover experience carries over because the
     * threshold is subtracted rather than exp being zeroed. The threshold is then recomputed for
     * the new level, and hp and mp are refilled to the raised maxima.
     */
    public final boolean tryLevelUp() {
        if(this.exp < this.expThreshold || this.level >= 99) {
            return false;
        } else {
            switch(this.id) {
            case 0:
                this.maxHp += 30;
                this.maxMp += 0;
                this.attackBonus += 10;
                this.defenseBonus += 9;
                this.defensePoints += 10;
                this.attackPoints += 10;
                this.rawAttack += 9;
                this.rawDefense += 8;
                break;
            case 1:
                this.maxHp += 28;
                this.maxMp += 0;
                this.attackBonus += 5;
                this.defenseBonus += 7;
                this.defensePoints += 10;
                this.attackPoints += 10;
                this.rawAttack += 8;
                this.rawDefense += 8;
                break;
            case 2:
                this.maxHp += 35;
                this.maxMp += 0;
                this.attackBonus += 15;
                this.defenseBonus += 12;
                this.defensePoints += 10;
                this.attackPoints += 10;
                this.rawAttack += 8;
                this.rawDefense += 9;
                break;
            default:
                break;
            }

            ++this.level;
            this.hp = this.maxHp;
            this.mp = this.maxMp;
            if(this.level > 99) {
                this.level = 99;
            }

            // Cannot go negative here, because the entry check required exp >= expThreshold.
            this.exp -= this.expThreshold;
            this.expThreshold = expForLevel(this.level);
            this.hp = this.maxHp;
            this.mp = this.maxMp;
            return true;
        }
    }

    /**
     * The level is shifted up by one before a band is chosen, so the threshold for leaving level L
     * uses L+1. Examples: level 1 gives 10 + 2*10 = 30, level 9 gives 110, level 10 gives 200 +
     * 11*15 = 365, and level 79 gives 80*600 = 48000. Every level from 80 up returns 59400.
     */
    public static int expForLevel(int level) {
        ++level;
        if(level <= 10) {
            return 10 + level * 10;
        } else if(level <= 20) {
            return 200 + level * 15;
        } else if(level <= 30) {
            return 300 + level * 25;
        } else if(level <= 40) {
            return 500 + level * 50;
        } else if(level <= 50) {
            return 1000 + level * 100;
        } else if(level <= 60) {
            return level * 500;
        } else if(level <= 70) {
            return level * 500;
        } else if(level <= 80) {
            return level * 600;
        } else {
            return 59400;
        }
    }

    public final void setPosition(int x, int y) {
        this.worldX = x;
        this.worldY = y;
    }

    /**
     * Map pixel offset plus world position, minus the scrolled tiles at 24 pixels per column or
     * row. Example: worldX 100, offsetX 4, startCol 2 gives 100 + 4 - 48 = 56. The hero counts as
     * on screen only inside the screen widened by 2 pixels per side, and an invisible hero is
     * always marked off screen.
     */
    public final boolean updateOnScreen() {
        if(this.visible) {
            this.posX = this.worldX + TileMap.offsetX - TileMap.startCol * 24;
            this.posY = this.worldY + TileMap.offsetY - TileMap.startRow * 24;
            if(this.posX > -2 && this.posX < Screen.width + 2 && this.posY > -2 && this.posY < Screen.height + 2) {
                this.onScreen = true;
                return true;
            }
        }

        this.onScreen = false;
        return false;
    }

    /**
     * Codes 0 and 1 decrease and increase worldY, and 2 and 3 decrease and increase worldX; any
     * other code leaves the position unchanged.
     */
    public final void move(int direction, int distance) {
        switch(direction) {
            case 0:
                this.worldY -= distance;
                break;
            case 1:
                this.worldY += distance;
                break;
            case 2:
                this.worldX -= distance;
                break;
            case 3:
                this.worldX += distance;
                break;
            default:
        }

    }

    /**
     * The step is applied and logged only while visible. After the fourth step, stepIndex wraps to
     * 0 and stepDone is set. In this class only the constructor and load set stepDone back to
     * false, so the flag stays true through later cycles.
     */
    public final void recordStep(int dx, int dy, int dir) {
        if(this.visible) {
            this.worldX += dx;
            this.worldY += dy;
            this.stepHistory[this.stepIndex * 3] = dx;
            this.stepHistory[this.stepIndex * 3 + 1] = dy;
            this.stepHistory[this.stepIndex * 3 + 2] = dir;
            ++this.stepIndex;
            if(this.stepIndex >= 4) {
                this.stepIndex = 0;
                this.stepDone = true;
            }

        }
    }

    /**
     * Integer division drops the fraction. Class 1 starts at 100 (1 point) and each level-up adds
     * 10, so ten level-ups pass before this reads 2.
     */
    public final int getAttackPoints() {
        return this.attackPoints / 100;
    }

    public final int getDefensePoints() {
        return this.defensePoints / 100;
    }

    /**
     * Skill ids map to skillLevels indexes as follows: 0–3 to themselves, 4–9 to (skill-4)%3 (5 to
     * 1, 8 to 1), 10–12 to 4–6, and 13 or more to 3. This matches the class lists. Class 0's
     * skills 0–3 and 10–12 fill seven entries. Classes 1 and 2 use entries 0–2 for their three
     * regular skills and entry 3 for their special one.
     */
    public final int getSkillLevel(int skill) {
        if(skill < 10) {
            return skill < 4?this.skillLevels[skill]:this.skillLevels[(skill - 4) % 3];
        } else {
            return skill < 13?this.skillLevels[skill - 10 + 4]:this.skillLevels[3];
        }
    }

    /**
     * Returns 0, 1 or 2 from the next level. Skills 0, 4, 7, 10, 11 and 12 have a limit of 2, and
     * all others 3. At or past the limit the result is 2; below it, skills 0, 4 and 7 give 1 and
     * the rest give 0. Example: skill 5 at level 1 gives next 2 < 3, so 0; at level 2 it gives 2.
     * Skill 0 at level 0 gives 1.
     */
    public final int canUpgradeSkill(int skill) {
        int nextLevel = this.getSkillLevel(skill) + 1;
        byte unlockTier = 0;
        int levelLimit;
        switch(skill) {
            case 0:
            case 4:
            case 7:
            case 10:
            case 11:
            case 12:
                levelLimit = 2;
                break;
            default:
                levelLimit = 3;
        }

        int maxLevel = levelLimit;
        if(nextLevel < maxLevel) {
            switch(skill) {
                case 0:
                case 4:
                case 7:
                    unlockTier = 1;
            }

            return unlockTier;
        } else {
            return 2;
        }
    }

    /**
     * Reads back, in the same order and widths, the fields that save writes; id 3 reads nothing.
     * The class arrays are rebuilt first so that skillLevels has the length save used for that
     * class, since that length decides how many ints are read. equippedSkills keeps its current
     * length, and skillIds is read as one id/value pair per slot.
     */
    public final void load(DataInputStream stream) throws Exception {
        if(this.id == 3) {
            System.out.println("passread");
        } else {
            switch(this.id) {
                case 0:
                    this.skillLevels = new int[7];
                    this.classSkills = new int[4];
                    this.classSkills[0] = 0;
                    this.classSkills[1] = 1;
                    this.classSkills[2] = 2;
                    this.classSkills[3] = 3;
                    this.classSpecialSkills = new int[3];
                    this.classSpecialSkills[0] = 10;
                    this.classSpecialSkills[1] = 11;
                    this.classSpecialSkills[2] = 12;
                    break;
                case 1:
                    this.skillLevels = new int[4];
                    this.classSkills = new int[3];
                    this.classSkills[0] = 4;
                    this.classSkills[1] = 5;
                    this.classSkills[2] = 6;
                    this.classSpecialSkills = new int[1];
                    this.classSpecialSkills[0] = 13;
                    break;
                case 2:
                    this.skillLevels = new int[4];
                    this.classSkills = new int[3];
                    this.classSkills[0] = 7;
                    this.classSkills[1] = 8;
                    this.classSkills[2] = 9;
                    this.classSpecialSkills = new int[1];
                    this.classSpecialSkills[0] = 14;
            }

            byte offset = 0;
            this.worldX = stream.readInt();
            this.worldY = stream.readInt();
            this.setSequence(stream.readInt());
            this.setFrame(stream.readInt());
            this.hp = stream.readInt();
            this.mp = stream.readInt();
            this.level = stream.readInt();
            this.exp = stream.readInt();
            // The threshold is not stored; it is recomputed from the level just read, and it must
            // follow that read.
            this.expThreshold = expForLevel(this.level);
            this.maxHp = stream.readInt();
            this.maxMp = stream.readInt();
            this.attackBonus = stream.readInt();
            this.defenseBonus = stream.readInt();
            this.defensePoints = stream.readInt();
            this.attackPoints = stream.readInt();
            this.rawAttack = stream.readInt();
            this.rawDefense = stream.readInt();
            this.rage = stream.readInt();
            this.maxRage = stream.readInt();

            for(int i = 0; i < this.equippedSkills.length; ++i) {
                this.equippedSkills[i] = stream.readShort();
            }

            for(int i = 0; i < this.skillLevels.length; ++i) {
                this.skillLevels[i] = stream.readInt();
            }

            for(int i = 0; i < this.skillCount; ++i) {
                this.skillIds[0][i] = stream.readShort();
                this.skillIds[1][i] = stream.readShort();
            }

            // After reading, the hero is made active and visible and its step cycle restarts;
            // updateOnScreen then derives posX, posY and onScreen from the restored world
            // position.
            super.active = true;
            this.visible = true;
            this.stepDone = false;
            this.stepIndex = 0;
            this.updateOnScreen();
        }
    }

    /**
     * Writes exactly the layout load reads, so any field added or reordered here must change in
     * load too, or every later read shifts. id 3 writes nothing, matching load.
     */
    public final void save(DataOutputStream stream) throws Exception {
        if(this.id == 3) {
            System.out.println("passsave");
        } else {
            byte offset = 0;
            stream.writeInt(this.worldX);
            stream.writeInt(this.worldY);
            stream.writeInt(super.sequenceIndex);
            stream.writeInt(super.frameIndex);
            stream.writeInt(this.hp);
            stream.writeInt(this.mp);
            stream.writeInt(this.level);
            stream.writeInt(this.exp);
            stream.writeInt(this.maxHp);
            stream.writeInt(this.maxMp);
            stream.writeInt(this.attackBonus);
            stream.writeInt(this.defenseBonus);
            stream.writeInt(this.defensePoints);
            stream.writeInt(this.attackPoints);
            stream.writeInt(this.rawAttack);
            stream.writeInt(this.rawDefense);
            stream.writeInt(this.rage);
            stream.writeInt(this.maxRage);

            for(int i = 0; i < this.equippedSkills.length; ++i) {
                stream.writeShort(this.equippedSkills[i]);
            }

            for(int i = 0; i < this.skillLevels.length; ++i) {
                stream.writeInt(this.skillLevels[i]);
            }

            for(int i = 0; i < this.skillCount; ++i) {
                stream.writeShort(this.skillIds[0][i]);
                stream.writeShort(this.skillIds[1][i]);
            }

        }
    }

    // replaces each "v" placeholder in the description with the values for the given level
    public static String buildDescription(int skillId, int level) {
        // Only column 1 of skillTexts is read. The n-th v takes skillValues[skillId][level][n], so
        // that row needs at least as many entries as the text has v characters. Example: "x v y v"
        // with row {"20", "35"} becomes "x 20 y 35". Each pass rescans from the start, so an
        // inserted value containing v would be replaced in turn; the values given are digits only.
        String desc = skillTexts[skillId][1];
        int index = 0;

        while(desc.indexOf("v") != -1) {
            desc = desc.substring(0, desc.indexOf("v")) + skillValues[skillId][level][index] + desc.substring(desc.indexOf("v") + 1, desc.length());
            ++index;
        }

        return desc;
    }

    static {
        // buildDescription indexes skillValues as [skill][level][placeholder] and reads skillTexts
        // rows; the other tables are not read by the methods in this class.
        skillTable = new int[][]{{4, 100, 3, -1, 0, 14, 40}, {3, 100, 2, -1, 3, 17, 0}, {0, 100, 3, -1, 2, 12, 30}, {0, 100, 3, -1, 2, 12, 30}, {0, 100, 3, -1, 2, 12, 30}, {1, 100, 2, 3, 1, 13, 0}, {1, 100, 2, 3, 1, 13, 0}, {1, 100, 2, 3, 1, 13, 0}, {3, 100, 2, -1, 3, 17, 2}};
        skillValues = new String[][][]{{{"20", "35"}, {"40", "65"}}, {{"40", "30"}, {"60", "35"}, {"80", "45"}}, {{"220", "45"}, {"280", "55"}, {"320", "65"}}, {{"150", "50"}, {"180", "70"}, {"220", "90"}}, {{"100", "6", "20"}, {"150", "10", "45"}}, {{"80", "30"}, {"120", "35"}, {"160", "45"}}, {{"125", "50"}, {"155", "70"}, {"185", "90"}}, {{"50", "100"}, {"100", "100"}}, {{"50", "25"}, {"100", "30"}, {"150", "40"}}, {{"160", "40"}, {"190", "60"}, {"230", "80"}}, {{"200", "5"}, {"260", "10"}}, {{"80", "200"}, {"100", "100"}}, {{"2", "300"}, {"3", "200"}}, {{"400"}, {"200"}}, {{"300"}, {"500"}}, {{"150", "300"}, {"220", "200"}}, {{"160"}, {"240"}}, {{"400"}, {"200"}}};
        skillTexts = new String[][]{{"千把刀", "单体攻击，造成多次伤害，耗魔35"}, {"天罡火", "群体攻击，造成140%术的伤害，耗魔40"}, {"掌心雷", "单体攻击，造成220%术的伤害，耗魔60"}, {"顺手牵羊", "单体攻击，有一定几率偷取命，精，怒， 经验,和物品,耗魔50"}, {"横扫千军", "群体攻击, 造成多次伤害, 耗魔60"}, {"鞭刺", "单体攻击, 造成180%术的伤害, 耗魔50"}, {"画地为龙", "单体攻击, 造成多次伤害, 耗魔100"}, {"五气朝元", "群体增益, 群体回复, 耗魔80"}, {"地刺", "单体攻击, 造成多次伤害, 耗魔50"}, {"群星陨落", "群体攻击, 造成多次伤害, 耗魔100"}, {"玄冥咒", "单体攻击，造多次伤害，耗怒100"}, {"探囊取物", "单体攻击， 100%顺手牵羊成功，耗怒100"}, {"摄魂铃", "群体攻击，造多次伤害，耗怒300"}, {"乱舞", "群体攻击，造多次伤害，耗怒100"}, {"天雷地火", "群体攻击，造多次伤害，耗怒100"}};
        skillBaseValues = new int[][]{{30, 0, 0, 0, 0, 35, 65, 0, 0, 0, 100, 100, 100, 100, 100}, {140, 60, 80, 0, 0, 40, 35, 45, 0, 0, 100, 100, 100, 100, 100}, {220, 280, 320, 0, 0, 60, 55, 65, 0, 0, 100, 100, 100, 100, 100}, {50, 180, 220, 0, 0, 50, 70, 90, 0, 0, 100, 100, 100, 100, 100}, {50, 100, 0, 0, 0, 60, 100, 0, 0, 0, 30, 100, 100, 100, 100}, {180, 100, 150, 0, 0, 50, 35, 40, 0, 0, 0, 100, 100, 100, 100}, {50, 190, 230, 0, 0, 100, 60, 80, 0, 0, 60, 100, 100, 100, 100}, {100, 150, 0, 0, 0, 80, 45, 0, 0, 0, 100, 100, 100, 100, 100}, {50, 120, 160, 0, 0, 50, 35, 45, 0, 0, 0, 100, 100, 100, 100}, {50, 155, 185, 0, 0, 100, 70, 90, 0, 0, 100, 100, 100, 100, 100}, {200, 260, 0, 0, 0, 100, 100, 0, 0, 0, 100, 100, 100, 100, 100}, {20, 100, 0, 0, 0, 100, 100, 0, 0, 0, 100, 100, 100, 100, 100}, {300, 0, 0, 0, 0, 300, 200, 0, 0, 0, 100, 100, 100, 100, 100}, {100, 0, 0, 0, 0, 100, 200, 0, 0, 0, 100, 100, 100, 100, 100}, {150, 100, 0, 0, 0, 100, 100, 0, 0, 0, 100, 100, 100, 100, 100}};
        itemTable = new int[][]{{-1, 1, 25, 100, 0, 1}, {-1, 0, 50, 150, 0, 1}, {-1, 1, 25, 200, 0, 1}, {-1, 1, 100, 0, 0, 1}, {-1, 0, 100, 200, 0, 1}, {-1, 1, 100, 200, 0, 1}, {-1, 0, 100, 200, 0, 1}, {-1, 0, 20, 150, 1, 1}, {-1, 1, 30, 220, 0, 1}, {-1, 0, 30, 220, 0, 1}, {-1, 0, 100, 200, 0, 1}, {-1, 1, 200, 40, 0, 1}, {-1, 0, 300, 333, 0, 1}, {-1, 0, 300, 333, 0, 1}, {-1, 0, 300, 333, 0, 1}};
        skillRequirements = new int[][]{{0}, {800, 1600}, {2100, 6800}, {2500, 8000}, {5000}, {3000}, {5000}, {5000}, {0}, {900, 3000}, {2000, 9000}, {4000}, {4500}, {0}, {1200, 8000}, {2200, 6500}, {6500}, {5500}};
    }
}
