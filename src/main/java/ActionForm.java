/*
 * Builds a one-screen input form for the trading game in one of seven modes fixed at construction:
 * trading one kind of goods, depositing, withdrawing, repaying a loan, buying health points,
 * listing the inventory, or entering a name for the ranking. The constructor calls buildForm,
 * which adds the mode's items and a single confirm command with this form as its listener.
 * commandAction then reads the same items and passes the number to the matching MammothMidlet
 * method. Except in the name mode, it then shows again the TradeCanvas given at construction.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

final class ActionForm extends Form implements CommandListener {

    /**
     * Mode 0 needs args: args[0] is the goods index, args[1] the unit price, and args[2] a cap on
     * how many may be bought.
     */
    public ActionForm(MammothMidlet game, TradeCanvas canvas, int mode, int[] args) {
        super(null);
        this.returnCanvas = canvas;
        this.game = game;
        this.mode = mode;
        this.args = args;

        buildForm();
    }

    /**
     * For modes that read no args; args stays null, so mode 0 must not be built with this
     * constructor.
     */
    public ActionForm(MammothMidlet game, TradeCanvas canvas, int mode) {
        super(null);
        this.game = game;
        this.returnCanvas = canvas;
        this.mode = mode;

        buildForm();
    }

    /**
     * Every case from 0 to 6 assigns okCommand before the shared addCommand at the end. Mode 5
     * creates no text field, so only the other modes read one in commandAction.
     */
    private void buildForm() {
        switch (this.mode) {
            case 0:

                setTitle("交易 " + MammothMidlet.goodsNames[args[0]]);

                okCommand = new Command("确认", Command.BACK, 1);
                choiceGroup = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE);
                choiceGroup.append("买入", null);
                choiceGroup.append("全部买入", null);
                choiceGroup.append("卖出", null);
                choiceGroup.append("全部卖出", null);
                inputField = new TextField("请输入交易数量", null,
                        15, TextField.NUMERIC);

                // Computed once, when the form is built: with cash 1000 and price 30, 1000 / 30
                // gives 33, and a cap args[2] of 20 makes maxBuyCount 20. args[1] must be nonzero
                // because it is the divisor.
                int buyCount = game.cash / args[1];
                maxBuyCount = Math.min(buyCount, args[2]);


                this.append("单价:" + args[1] + " 可买入量:" + maxBuyCount
                        + " 库存量:" + game.getOwnedCount(args[0]));

                this.append(choiceGroup);
                this.append(inputField);

                break;

            case 1:
                this.setTitle("存款");
                okCommand = new Command("确认", Command.BACK, 1);
                inputField = new TextField("输入存款金额", null,
                        10, TextField.NUMERIC);
                this.append("存款利率是1%");
                this.append(inputField);
                break;

            case 2:
                this.setTitle("取款");
                okCommand = new Command("确认", Command.BACK, 1);
                inputField = new TextField("输入取款金额", null,
                        10, TextField.NUMERIC);
                this.append(inputField);
                break;

            case 3:
                this.setTitle("还贷");
                okCommand = new Command("确认", Command.BACK, 1);
                inputField = new TextField("输入还款金额", null,
                        10, TextField.NUMERIC);
                this.append("贷款利率是10%");
                this.append(inputField);
                break;

            case 4:
                this.setTitle("就医");
                okCommand = new Command("确认", Command.BACK, 1);
                inputField = new TextField("输入治愈点数", null,
                        10, TextField.NUMERIC);
                this.append("每治疗一点需要1000元");
                this.append(inputField);
                break;

            case 5:
                this.setTitle("库存");
                // Each value is an int pair of average cost and amount held, keyed by the goods
                // index, which also selects the item's picture and name.
                Hashtable inventory = game.inventory;
                Enumeration keys = inventory.keys();

                while (keys.hasMoreElements()) {
                    Integer type = (Integer)keys.nextElement();
                    int[] info = (int[])inventory.get(type);

                    Image image = ImageUtil.loadImage("/goods/" + type.intValue() + ".png");
                    this.append(new ImageItem("平均成本: " + info[0]
                            + "  库存量: " + info[1],
                            image, ImageItem.LAYOUT_NEWLINE_BEFORE, MammothMidlet.goodsNames[type.intValue()]));
                }

                // Runs after the loop, so the empty-store notice appears only when no entry was
                // added.
                if (this.size() == 0)
                    this.append("你的仓库里空空荡荡");

                okCommand = new Command("确认", Command.BACK, 1);
                break;

            case 6:
                this.setTitle("恭喜你！");
                okCommand = new Command("确认", Command.BACK, 1);
                inputField = new TextField("请输入您的姓名:", null,
                        3, TextField.ANY);
                this.append(inputField);

                break;
        }

        this.addCommand(okCommand);
        this.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Guard before the mode switch; this form adds only okCommand.
        if (command != okCommand)
            return;

        switch (this.mode) {
            case 0:
                // The index follows the append order: 0 buy, 1 buy all, 2 sell, 3 sell all. Empty
                // or non-numeric text leaves count at 0, and the two "all" options ignore the
                // field.
                int tradeMode = choiceGroup.getSelectedIndex();
                int count = 0;

                try {
                    count = Integer.parseInt(inputField.getString());
                } catch (NumberFormatException e) {
                }

                if (tradeMode == 0) {
                    game.buyGoods(args[0], args[1], count);
                } else if (tradeMode == 1) {
                    // Uses the limit captured when the form was built, not the current cash.
                    game.buyGoods(args[0], args[1], maxBuyCount);
                } else if (tradeMode == 2) {
                    game.sellGoods(args[0], args[1], count);
                } else {
                    // Sells the whole holding, read at confirm time.
                    game.sellGoods(args[0], args[1], game.getOwnedCount(args[0]));
                }

                Display.getDisplay(game).setCurrent(returnCanvas);
                break;

            case 1:
                // When the text does not parse, the game method is skipped but the form still
                // returns to the canvas; modes 2 to 4 follow the same pattern.
                try {
                    int money = Integer.parseInt(inputField.getString());
                    game.deposit(money);
                } catch (NumberFormatException e) {
                }

                Display.getDisplay(game).setCurrent(returnCanvas);
                break;

            case 2:
                try {
                    int money = Integer.parseInt(inputField.getString());
                    game.withdraw(money);
                } catch (NumberFormatException e) {

                }

                Display.getDisplay(game).setCurrent(returnCanvas);
                break;

            case 3:
                try {
                    int money = Integer.parseInt(inputField.getString());
                    game.payDebt(money);
                } catch (NumberFormatException e) {

                }
                Display.getDisplay(game).setCurrent(returnCanvas);
                break;

            case 4:
                try {
                    int point = Integer.parseInt(inputField.getString());
                    game.buyHealth(point);
                } catch (NumberFormatException e) {

                }

                Display.getDisplay(game).setCurrent(returnCanvas);
                break;

            case 5:
                Display.getDisplay(game).setCurrent(returnCanvas);
                break;

            case 6:
                // Passes the raw text, which may be empty; unlike the other modes, this branch
                // switches no screen itself.
                game.saveRanking(inputField.getString());
                break;

        }
    }

    private final MammothMidlet game;
    private final TradeCanvas returnCanvas;
    private Command okCommand;
    private ChoiceGroup choiceGroup;
    private TextField inputField;
    private int[] args;
    private final int mode;
    /**
     * Buy-all limit fixed by buildForm in mode 0.
     */
    private int maxBuyCount;

}
