/*
 * Shows a purchase screen for one of nine paid items and runs the payment on a background thread.
 * open picks the item, resets the shared Screen.payStarted, payDone and payOk flags, and wraps the
 * item's name and description into messages. paint draws that text or the progress, success or
 * failure view according to those flags, and handleKey closes, retries or starts payment. On
 * success the thread grants the reward, raises the item's purchase count and saves counts and
 * flags as record 3; init must run first so the payment call has the midlet and screen.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import uc.payment.PayPlatform;

public final class PaymentMenu {
    /**
     * Index into items and purchaseCounts, 0..8. It is static, so open sets it for every instance,
     * and the payment thread reads it.
     */
    public static int selectedItem=0;
    /**
     * Drives the progress dots in paint, which take its value mod 5 as the dot count.
     */
    public int animTick = 0;
    /**
     * Wrapped lines for the pre-payment view: the lines of the item name, then those of the
     * description.
     */
    private static Vector messages = new Vector();
    public static Image payIcon = DrawUtil.loadImage("/gamemenu/19.png");
    /**
     * Saved next to purchaseCounts, one byte per item.
     */
    public static int unlockedFlags[] = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Nine rows of {name, description}, indexed by selectedItem; the description is shown and also
     * sent to the payment call.
     */
    public String items[][] = new String[][]{
            {"购买金钱", "获得10000金钱，用处多多，多多益善。"},
            {"双倍经验", "获得双倍升级经验，附赠3000金钱。"},
            {"怒气上限", "提提升怒气上限100，可以使用更多“绝”技能，附赠5000金钱。"},
            {"双倍金钱", "获得双倍怪物掉落金钱。"},
            {"连升3级", "全队等级提升3级，轻松战胜对手，附赠5000金钱。"},
            {"千里马", "骑上千里马小白菜，立刻获得地图不遇怪能力，同时附赠2000金钱。"},
            {"复活印", "全队满状态原地复活，并清除所有不良状态，附赠3000金钱。"},
            {"关卡", "是否继续亲吻小辣椒，好好教训这个不知天高地厚的小妮子？开启所有剧情，探究事情真相。"},
            {"秒杀", "立刻秒杀当前屏幕所有敌人，附赠3000金钱。"}
    };
    /**
     * Times each item was paid for; item 2 uses this count to pick the rage cap.
     */
    public static int purchaseCounts[] = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int offsets[] = new int[]{-1,1,3,1,-1,1,-1,1,-1};
    private static boolean paySuccess = false;
    /**
     * Set by open for the payment thread and read through getDescription.
     */
    private static String itemDescription = "";
    /**
     * Set by open and read through getDescriptionHeight when the payment is launched.
     */
    private static int descriptionHeight = 0;
    /**
     * midlet and screen are filled by init and handed to launchPay; they are static so the
     * anonymous thread can read them.
     */
    public static GameMIDlet midlet = null;
    public static GameCanvas screen = null;

    /**
     * this.midlet and this.screen assign the static fields, so the last init call wins for all
     * instances.
     */
    public final void init(GameMIDlet midlet,GameCanvas screen){
            this.midlet=midlet;
            this.screen=screen;
    }
    /**
     * Fixed layout: a two-tone divider at y 26 and 27, a filled box from y 30 and an outline from
     * y 40, all sized from Screen.width and Screen.height.
     */
    private static void drawBackground(Graphics g) {
        DrawUtil.drawPanel(g, 0, 0, Screen.width, Screen.height, null);
        g.setColor(0x00421708);
        g.drawLine(3, 26, Screen.width - 3, 26);
        g.setColor(0x00ECD45C);
        g.drawLine(3, 27, Screen.width - 3, 27);
        DrawUtil.drawFramedRect(g, 4, 30, Screen.width - 8, Screen.height - 35, 0x00004086, 0x00003377);
        DrawUtil.drawPanelCorners(g, 0, 0, Screen.width, Screen.height, payIcon);
        DrawUtil.drawOutlineBox(g, 8, 40, Screen.width - 16, Screen.height - 48, 0x002A);
    }


    /**
     * The three flags pick the view. Before payment it shows messages with confirm and cancel
     * labels; while payment runs it shows progress text, and when done it shows success or
     * failure.
     */
    public final void paint(Graphics g) {
        g.setFont(DrawUtil.font);
        drawBackground(g);
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0x00DDEEEE);
        String s = "进入中";
        int i = 0;
        if (Screen.payStarted == true) {
            if (Screen.payDone == false) {
                // Appends animTick % 5 dots, so 0 to 4; at animTick 7 the text gets two dots.
                for (i = 0; i < animTick % 5; i++) {
                    s = s + ".";
                }
                g.drawString(s, Screen.centerX - 30, Screen.centerY, 0);
            } else {
                if (Screen.payOk == true) {
                    // In MIDP Graphics, anchor 17 is HCENTER|TOP, 36 is LEFT|BOTTOM and 40 is
                    // RIGHT|BOTTOM, so the labels sit at the bottom corners.
                    g.drawString("发送成功", Screen.centerX, Screen.centerY - 10, 17);
                    g.drawString("请注意及时存档", Screen.centerX, Screen.centerY + 10, 17);
                    g.drawString("返回", Screen.width - 10, Screen.height - 9, 40);
                } else {
                    g.drawString("发送失败", Screen.centerX, Screen.centerY - 11, 17);
                    g.drawString("是否重新发送", Screen.centerX, Screen.centerY + 10, 17);
                    g.drawString("确定", 10, Screen.height - 9, 36);
                    g.drawString("取消", Screen.width - 10, Screen.height - 9, 40);
                }
            }
        } else {
            for (i = 0; i < messages.size(); i++) {
                if (i == 0) {
                    g.setColor(0x00D4B85B);
                    g.drawString((String) messages.elementAt(i), Screen.centerX, 4, 17);
                } else {
                    g.setColor(0x00DDEEEE);
                    g.drawString((String) messages.elementAt(i), Screen.centerX, 10 + i * 21, 17);
                }
            }
            if (selectedItem == 12) ;
            g.drawString("确定", 10, Screen.height - 9, 36);
            g.drawString("取消", Screen.width - 10, Screen.height - 9, 40);
        }
    }
    /**
     * Keys are ignored while payment runs (started and not done). After success, only -7 acts, and
     * it clears every flag. Before payment or after a failure, -6 starts or restarts payment and
     * -7 closes the menu.
     */
    public final void handleKey(int keyCode) {
        keyCode   = KeyMask.normalizeKey(keyCode);
        if(Screen.payStarted){
            if(Screen.payDone){
                if(Screen.payOk){
                    switch(keyCode){
                        case -7:
                            Screen.paymentOpen=false;
                            Screen.payStarted=false;
                            Screen.payDone=false;
                            Screen.payOk=false;
                    }
                }else{
                switch(keyCode){
                    case -7:
                        Screen.paymentOpen=false;
                        // Closing from item 6 also clears BattleScene.skipIntro.
                        switch(selectedItem){
                            case 6:
                                BattleScene.skipIntro=false;
                        }
                        break;
                    case -6:
                        startPayment();
                        break;
                }}
            }
        }else{
        switch(keyCode){
            case -7:
                Screen.paymentOpen = false;
                switch (selectedItem) {
                    case 6:
                        BattleScene.skipIntro = false;
                        break;
                }
                break;
            case -6:
                startPayment();
                break;
                
        }}
    }
    /**
     * Call this before showing a new item, since it resets the flags and rebuilds messages; the
     * prompt text is appended to the description before wrapping.
     */
    public final void open(int m) {
        this.selectedItem = m;
        Screen.paymentOpen = true;
        Screen.payStarted = false;
        Screen.payDone = false;
        Screen.payOk = false;
        itemDescription = items[selectedItem][1];
        // Value passed to launchPay and, as a string, to updatePaidMoney: 40 for item 7, 20 for
        // the rest.
        descriptionHeight = selectedItem == 7 ? 40 : 20;
        messages.removeAllElements();
        DrawUtil.wrapText(messages, items[selectedItem][0], Screen.width - 10, 0);
        DrawUtil.wrapText(messages, items[selectedItem][1] + "点击确定进入支付页面", Screen.width - 10, 0);
    }

    /**
     * Runs on its own thread so painting and key handling continue while launchPay blocks; the
     * result comes back only through the Screen flags.
     */
    private static void startPayment() {
        new Thread() {
            public final void run() {
                Screen.payStarted = true;
                Screen.payDone = false;
                try {
                    // The item code is "0" followed by selectedItem+1, so item 0 sends "01" and
                    // item 8 sends "09".
                    setPaySuccess(PayPlatform.launchPay(midlet, screen, getDescription(),
                            "YOUR_APP_ID", "YOUR_PAY_ID", ("0" + (selectedItem+1)), "01", getDescriptionHeight()));
                    // A false result shows the failure view, where -6 can retry.
                    if (!isPaySuccess()) {
                        Screen.payDone = true;
                        Screen.payOk = false;
                        return;
                    }

                    PayPlatform.updatePaidMoney(getDescriptionHeight() + "", 0);
                    Screen.payDone = true;
                    Screen.payOk = true;
                    // The count is raised before the rewards so that case 2 sees the new total.
                    purchaseCounts[selectedItem]++;
                    // Item 3 has no case here, so in this method its only effects are the raised
                    // count and the save.
                    switch (selectedItem) {
                        case 0:
                            GameMenu.gold += 10000;
                            break;
                        case 1:
                            GameMenu.gold += 3000;
                            break;
                        case 2:
                            // The first three purchases set every hero's maxRage to 500, 600 and
                            // 700. A fourth or later purchase leaves maxRage as it is but still
                            // adds the gold.
                            switch (purchaseCounts[selectedItem]) {
                                case 1:
                                    for (int i = 0; i < TitleMenu.heroes.length; i++) {
                                        TitleMenu.heroes[i].maxRage = 500;
                                    }
                                    break;
                                case 2:
                                    for (int i = 0; i < TitleMenu.heroes.length; i++) {
                                        TitleMenu.heroes[i].maxRage = 600;
                                    }
                                    break;
                                case 3:
                                    for (int i = 0; i < TitleMenu.heroes.length; i++) {
                                        TitleMenu.heroes[i].maxRage = 700;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            GameMenu.gold += 5000;
                            break;
                        case 4:
                            // Adds the current threshold and tries a level-up three times per
                            // hero. expThreshold is read again on each pass, so each step uses the
                            // threshold left by the previous level-up.
                            for (int i = 0; i < GameScreen.heroes.length; i++) {
                                for (int j = 0; j < 3; j++) {
                                    GameScreen.heroes[i].exp += GameScreen.heroes[i].expThreshold;
                                    GameScreen.heroes[i].tryLevelUp();
                                }
                            }
                            GameMenu.gold += 5000;
                            break;
                        case 5:
                            GameScreen.activatePower(1);
                            GameMenu.gold += 2000;
                            break;
                        case 6:
                            BattleScene.revivePending = true;
                            GameMenu.gold += 3000;
                            break;
                        case 7:
                            GameScreen.missionFlags[0] = 1;
                            break;
                        case 8:
                            BattleScene.pendingLevelUp = true;
                            GameMenu.gold += 3000;
                            break;
                    }

                    // persist purchase counts and unlock flags
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(stream);
                    // Writes nine byte pairs, count then flag, 18 bytes in all; writeByte keeps
                    // the low 8 bits, so a count of 256 saves as 0.
                    for (int i = 0; i < purchaseCounts.length; i++) {
                        try {
                            out.writeByte(purchaseCounts[i]);
                            out.writeByte(unlockedFlags[i]);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                    // The bytes are taken from memory before the stream is closed.
                    SaveStore.writeRecord(3, stream.toByteArray());
                    try {
                        out.close();

                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                } catch (Exception e) {
                    // Any exception, even one thrown after a successful payment, ends in the
                    // failure view.
                    Screen.payDone = true;
                    Screen.payOk = false;
                }
            }
        }.start();
    }

    /**
     * Stores the flag and returns the same value.
     */
    public static boolean setPaySuccess(boolean paySuccess) {
        return PaymentMenu.paySuccess = paySuccess;
    }

    public static String getDescription() {
        return itemDescription;
    }

    public static int getDescriptionHeight() {
        return descriptionHeight;
    }

    public static boolean isPaySuccess() {
        return paySuccess;
    }


}
