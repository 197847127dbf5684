/*
 * Runs a trading game as a MIDlet and also holds its whole game model: days, health, reputation,
 * cash, savings, debt, inventory and the four market slots shown by the trading canvas. The
 * constructor shows the start menu, opens the record store and builds the trading canvas, which
 * must all exist before startGame either resets the model or reloads it from record 1. Each
 * advanceTurn ages the player, resolves an encounter, accrues debt, rolls a market event, refills
 * the slots and hands three stage texts and images to the canvas. The buy, sell and bank methods
 * mutate the shared fields the canvases read. The ranking uses record 2 as a five-byte header
 * (big-endian threshold score plus entry count) and record 3 for the entries.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Canvases call back into the public methods here, so this object is both the application
 * lifecycle and the single owner of game state.
 */
final public class MammothMidlet extends MIDlet implements CommandListener {

	private final Display display;
	/**
	 * Set by showHelp just before the help list is shown, and restored when that list's back
	 * command fires.
	 */
	private Displayable previousScreen;
	// 游戏主界面
	private TradeCanvas gameScreen;
	// 游戏开始界面
	private MenuCanvas startScreen;
	// 游戏记录
	private RecordStore recordStore;
	// 游戏暂停
	private boolean paused;
	// 声音
	private byte[] soundData = { 2, 74,58,64,4, 0,53, 30,-94,-88,44,-61,12,48,-62,-52,42,-62,108,42,-126,108,34,-60,-100,66,-120,-95,38,-112,89,6,-112,-94,40,34,-110,112,43,2,100, 0 };
	/**
	 * Played once by showIntro, and only when soundEnabled is true.
	 */
	private Sound sound = new Sound(soundData, Sound.FORMAT_TONE);

	public static boolean soundEnabled = true;

	// 公告
	private final String[][] eventTexts = {
		{
			"某恐怖组织正在高价收购汽车，制作炸弹。机会绝好，千年不遇！",
			"运动啦！运动啦！三十年一次运动啦。为了让人们走的更快，汽车便宜促销啦。"
		},
		{
			"睡觉不会打呼噜、说话不再吐脏字，纳米口罩高科技，价格上限摸不着。",
			"空气流通，疾病全无，口罩积压，白送一打。"
		},
		{
			"限制洋人软件垄断，打它丫的嚣张气焰，盗版光盘人人爱看，旺销！",
			"你盗我盗他也盗，人人争抢大蛋糕，光盘跌得不忍看，茶杯垫都卖不动。"
		},
		{
			"储蓄不如炒股赚，炒股不如赌彩发。彩票换洋房啦！",
			"通货膨胀，物价飞涨，中奖？等不及了！"
		},
		{
			"出租车上订机票，被窝里面玩游戏，远航软件一身兼，行情赛过超新星。",
			"酸雨蛙雨手机雨，瓜农菜农手机农，来路不明没关系，价钱便宜最要紧。"
		},
		{
			"电视节目不好看，肥皂剧也要玩完，人人晚上没事干，情趣店里人头攒。",
			"思想意识太保守，情趣用品没人睬，满屋堆着太不雅，不如处理换鸡蛋。"
		},
		{
			"打击走私狂潮掀，偏有顶风卖古玩，化石其中最捞钱，恐龙蛋你有几丸？",
			"科技进步快如电，基因随你心情转，母鸡也下恐龙蛋，价格这叫跌得惨。"
		},
		{
			"“海内存知己，天涯若比邻”，千年古梦今朝圆，网游点卡最赚钱。",
			"最新国务院令： 一手抓消灭四害，一手抓查封网吧，两手都要硬。点卡没戏喽。"
		},
		{
			"春节国庆离不开，婚丧嫁娶它全带，唐装世界最出名，引领时尚滚滚来。",
			"唐装出口遇难关，各国联合反倾销，被迫无奈窝里卖，崇洋媚外无人问。"
		},
	};

	// 商品底价与供应量数据
	private final int slotCount = 4;
	/**
	 * Goods codes are the indexes 0 to 8 into every per-goods table below and into goodsNames.
	 */
	private final int goodsCount = 9;
	/**
	 * Inclusive [min, max] purchase price per goods code, drawn uniformly by refreshSlots.
	 */
	private final int buyPriceRanges[][] = {
		{ 50000, 75000 },
		{ 5, 9 },
		{ 12, 20 },
		{ 6, 10 },
		{ 1200, 2000 },
		{ 250, 420 },
		{ 2000, 3800 },
		{ 25, 40 },
		{ 180, 300 }
	};
	/**
	 * Inclusive [min, max] market supply per goods code, drawn uniformly by refreshSlots.
	 */
	private final int quantityRanges[][] = {
		{ 1, 10 },
		{ 200, 500 },
		{ 50, 200 },
		{ 100, 500 },
		{ 10, 100 },
		{ 50, 200 },
		{ 5, 20 },
		{ 100, 1000 },
		{ 30, 200 }
	};
	/**
	 * Read only by applyEventPrice, where the max is added on a rising event and the min
	 * subtracted on a falling one.
	 */
	private final int sellPriceRanges[][] = {
		{ 30000, 100000 },
		{ 4, 8 },
		{ 8, 16 },
		{ 5, 12 },
		{ 1000, 2000 },
		{ 200, 400 },
		{ 1800, 4000 },
		{ 20, 40 },
		{ 150, 300 }
	};
	public static final String goodsNames[] = {
		"汽车", "口罩", "盗版光盘", "彩票", "水货手机", "情趣用品", "恐龙蛋", "网游点卡", "唐装"
	};
	/**
	 * Added to reputation on every successful buy and every successful sell of that goods code.
	 */
	private final int reputationDeltas[] = { -2, 0, -2, -1, -2, -1, -3, -1, 0 };
	/**
	 * Turns remaining before a rise (up) or a fall (down) may happen again, counted down at the
	 * start of each rollEvent.
	 */
	private int upCooldown, downCooldown;
	/**
	 * -1 means no market event this turn; otherwise the goods code chosen by rollEvent, read by
	 * refreshSlots and advanceTurn.
	 */
	private int eventGoodsIndex = -1;
	private boolean eventIsUp;
	private final Random random = new Random();
	/**
	 * Each row is {goods code, current price, remaining supply}; the same array is handed to the
	 * trading canvas through getSlots and setGoodsTable.
	 */
	private final int slots[][] = new int[slotCount][3];
	private final int capacity = 1000;
	private final int initialHealth = 100;
	private final int ratio = 10;
	private final int healthCap = 100;
	private final int maxReputation = 99;
	private final int minReputation = 0;
	/**
	 * Ordered best to worst; getRankTitle picks from the end for low reputation.
	 */
	private final static String[] rankTitles = {
		"人中之龙","栋梁之才","有为之士","普通公民","无耻之徒","民族败类","社会毒瘤"
	};

	// 游戏数据
	int daysLeft;
	int health;
	int reputation;
	int cash, savings, debt;
	/**
	 * Maps an Integer goods code to int[]{average buy price, quantity held}; an absent key means
	 * none held.
	 */
	final Hashtable inventory = new Hashtable();

	/**
	 * recordStore and gameScreen are both set here, before the user can pick anything on the start
	 * screen that leads to startGame.
	 */
	public MammothMidlet() {
		display = Display.getDisplay(this);

		// 初始化开始界面
		startScreen = new MenuCanvas(this);
		// 显示开始界面
		showIntro();

		// 打开游戏记录库
		openRecords();

		gameScreen = new TradeCanvas(this);
	}

	/**
	 * Only reloads after pauseApp has set paused; on the first launch the constructor has already
	 * shown the start screen.
	 */
	protected void startApp() throws MIDletStateChangeException {
		// 游戏被暂停,重新初始化后继续
		if (paused) {
			loadGame();			
		}
	}

	protected void pauseApp() {
		// Saves to record 1 so that startApp can restore the same turn after the pause.
		paused = true;
		saveGame();
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Command监听事件
	 */
	public void commandAction(Command command, Displayable screen) {
		// The help list is IMPLICIT, so a selection arrives as SELECT_COMMAND; the index picks the
		// message in the same order as showHelp's items.
		if (command == List.SELECT_COMMAND) {
			List helpMenu = (List) screen;
			int idx = helpMenu.getSelectedIndex();

			// icon
			Image icon = ImageUtil.loadImage("/people/mam-s.png");
			// message
			String message[] = {
"初出茅庐的阿曼来到北京闯荡，这里的一切对于阿曼是那么陌生和刺激。这里的高楼大厦和奇异设施，这里的激烈竞争和残酷现实，总之这里的生存环境与阿曼的生存环境迥然相反，不象阿曼天天吃几个香蕉就可以解饱，找个大芭蕉叶就可以席地而睡。这里需要阿曼不停的赚钱来维持生计，而且只有赚更多的钱才能巩固自己在这个环境的身份地位。好强的阿曼坚信自己可以在北京生存下去，同时可以进入富人排名的前十名，为了这个目标阿曼用恶霸借贷的10000元开始了自己北漂40天的第一天。。。。。。",
"本游戏目的是操纵主人公通过各种买卖活动，赚取财富，尽快还清贷款，并跻身富豪榜。同时如果健康值低于零，游戏将以失败结束。",
"2键和上键：向上移动菜单项\n8键和下键：向下移动菜单项\n4键和左键：向左移动菜单项\n6键和右键：向右移动菜单项\n5键、通话键和左功能键：选中菜单\n右功能键：返回\n交易时按1键可以查看交易帮助信息",
"云端网-中国手机娱乐第一门户\n中国地区独家发行:\nwww.publisher.example\n客服电话:000-00000000\nservice@publisher.example\n内容提供:\n远航软件\nwww.developer.example"
			};
			// FOREVER keeps the alert up until the user dismisses it.
			Alert alert = new Alert("游戏帮助", message[idx], icon, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert);
		} else if (command.getLabel().equals("返回")) {
			// Returns to whatever screen showHelp recorded before opening the list.
			display.setCurrent(previousScreen);
		}
	}

	/**
	 * 退出游戏
	 */
	public void exitGame() {
		// A failure to close is only printed, so the MIDlet still exits.
		try {
			// 关闭游戏记录库
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		destroyApp(false);
		notifyDestroyed();
	}

	public RecordStore getRecordStore() {
		return recordStore;
	}

	/**
	 * 打开游戏记录库，如果游戏记录库不存在则根据约定进行初始化。 分别用record1，record2，record3来存储游戏数据，
	 * 排行榜门槛分数与人数以及排行榜。
	 */
	private void openRecords() {
		// Opening without create first tells a fresh install apart; then the three records are
		// added in order so they get IDs 1, 2 and 3.
		try {
			// 打开游戏记录库
			recordStore = RecordStore.openRecordStore("mam", false);			
		} catch (RecordStoreNotFoundException e) {
			try {
				recordStore = RecordStore.openRecordStore("mam", true);
				// 初始化游戏记录库									
				// 游戏数据
				recordStore.addRecord(new byte[0], 0, 0);
				// 排行榜门槛分数与人数
				recordStore.addRecord(new byte[] { 0, 0, 0, 0, 0 }, 0, 5);
				// 排行榜
				recordStore.addRecord(new byte[0], 0, 0);							
			} catch (RecordStoreException e1) {
			}			
		} catch (RecordStoreFullException e) {
			// Error opening the record store
			}catch (RecordStoreException e) {
			// Error opening the record store
			}
		
	}

	/**
	 * 保存游戏数据
	 */
	public void saveGame() {
		// Record 1 layout: six ints (days, health, reputation, cash, savings, debt), a count byte,
		// then {code, price, quantity} ints per item, the canvas position, and slotCount NPC
		// indexes; loadGame reads in exactly this order.
		try {
			// 写入游戏数据
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeInt(daysLeft);
			dos.writeInt(health);
			dos.writeInt(reputation);
			dos.writeInt(cash);
			dos.writeInt(savings);
			dos.writeInt(debt);

			// 写入商品清单
			dos.writeByte(inventory.size());
			for (Enumeration e = inventory.keys(); e.hasMoreElements();) {
				Integer key = (Integer) e.nextElement();
				int[] itemData = (int[]) inventory.get(key);
				dos.writeInt(key.intValue());
				dos.writeInt(itemData[0]); // 进价
				dos.writeInt(itemData[1]); // 数量
			}

			// 写入交易屏幕相关数据
			dos.writeInt(gameScreen.getPosition());
			int npcIndices[] = gameScreen.getNpcIndices();
			for (int i = 0; i < slotCount; i++) {
				dos.writeInt(npcIndices[i]);
			}

			byte[] data = baos.toByteArray();
			// Replaces the whole of record 1 with the new bytes.
			recordStore.setRecord(1, data, 0, data.length);

			dos.close();
			baos.close();
		} catch (IOException e) {
		} catch (RecordStoreException e) {			
		}		
	}

	/**
	 * 恢复游戏
	 */
	private void loadGame() {
		// 读出游戏数据
		try {
			// Reads fields in the order saveGame wrote them; a short record ends in a caught
			// IOException, leaving the fields read so far updated.
			ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);
			daysLeft = dis.readInt();
			health = dis.readInt();
			reputation = dis.readInt();
			cash = dis.readInt();
			savings = dis.readInt();
			debt = dis.readInt();

			// 读出商品清单
			int numItems = dis.readByte();
			inventory.clear();
			for (int i = 0; i < numItems; i++) {
				// Java evaluates array initialisers left to right, so price is read before
				// quantity, matching the write order.
				inventory.put(new Integer(dis.readInt()), new int[] { dis.readInt(), dis.readInt() });
			}

			// 恢复交易屏幕相关数据
			gameScreen.setPosition(dis.readInt());
			int[] npcIndices = new int[slotCount];
			for (int i = 0; i < slotCount; i++) {
				npcIndices[i] = dis.readInt();
			}
			gameScreen.setNpcIndices(npcIndices);

			dis.close();
			bais.close();
		} catch (RecordStoreException e) {			
		}catch (IOException e) {
		}
	}

	/**
	 * 开始界面
	 */
	public void showIntro() {
		// 播放开始音乐
		if (soundEnabled && sound.getState() != Sound.SOUND_PLAYING)
			sound.play(1);
		// The not-playing check keeps a return to the menu from restarting the tune.
		display.setCurrent(startScreen);
	}

	/**
	 * 开始游戏
	 */
	public void startGame(boolean isNewGame) {
		// MIDP returns null for a record with no data, so a "continue" request with nothing saved
		// leaves the current screen unchanged.
		try {
			// 如果游戏记录库中没有保存的进度并且不是新游戏，则返回
			if (recordStore.getRecord(1) == null && !isNewGame) {
				return;
			}
		} catch (RecordStoreException e) {			
		}
		
		// The canvas is reset before the model so both start from the new-game values.
		if (isNewGame) {
			gameScreen.resetGame();
			// 初始化游戏
			resetGame();
		} else {
			// 恢复游戏进度
			loadGame();
		}

		// 切换到游戏屏幕
		display.setCurrent(gameScreen);
	}

	/**
	 * 显示帮助屏幕
	 */
	public void showHelp() {
		// 游戏帮助
		String helpMenuItems[] = { "游戏简介", "使用规则", "操作方法", "关于" };
		// IMPLICIT makes a selection fire List.SELECT_COMMAND to commandAction.
		List helpMenu = new List("", List.IMPLICIT, helpMenuItems, null);
		helpMenu.addCommand(new Command("返回", Command.BACK, 2));
		helpMenu.setCommandListener(this);

		// Captured before switching so the back command can return here.
		previousScreen = display.getCurrent();
		display.setCurrent(helpMenu);
	}

	/**
	 * 回合运算
	 * @param npc 遇到的NPC，4表示没有遇到。
	 */
	public void advanceTurn(int npc) {
		// All three stages start unvisited with null text and image; only stages that actually
		// happen are filled in.
		boolean stageVisited[] = new boolean[3];
		String texts[] = new String[3];
		Image images[] = new Image[3];
		// Savings earn 1 percent by integer division: 550 gains 5, while 99 gains nothing.
		daysLeft--;
		health--;
		savings += savings / 100;

		// The check comes before the encounter, so a doctor this turn cannot save a player already
		// at 0.
		if (health <= 0) {
			showEnding(false);
			return;
		}

		stageVisited[0] = true;
		switch (npc) {
		case 0: // 抢劫
			images[0] = createNpcImage(0);
			
			// Roughly half of nextInt values are positive: e.g. cash 9000 loses 4500, or otherwise
			// 3000 plus health 50 dropping by 10.
			if (random.nextInt() > 0) {
				int loss = cash / 2;
				texts[0] = "遇到强盗，现金损失" + loss + "元";
				cash -= loss;
			} else {
				int loss = cash / 3;
				int healthLoss = health / 5;
				texts[0] = "遇到强盗，现金损失" + loss + "元，健康损失" + healthLoss + "点";

				cash -= loss;
				health -= healthLoss;
			}

			break;

		case 1: // 小偷
			images[0] = createNpcImage(1);
			
			int loss = cash / 3;
			texts[0] = "遇到小偷，现金损失" + loss + "元";
			cash -= loss;
			break;

		case 2: // 找医生
			images[0] = createNpcImage(2);
			
			health = healthCap;
			texts[0] = "遇到神医，健康完全恢复";
			break;

		case 3: // 理财
			images[0] = createNpcImage(3);
			
			// The unsigned shift makes the value non-negative, so %10 gives 0 to 9 and the profit
			// ranges from 1000 to 10000.
			int profit = (((random.nextInt() >>> 1) % 10) + 1) * 1000;
			texts[0] = "遇到财神，获得意外收入" + profit + "元";
			cash += profit;
			break;
			
		// Any other npc value, such as 4, means no encounter.
		default: stageVisited[0] = false; break;
		}
		
		// From the starting 10000 the debt grows 11000, 12100 and so on up to 19486, then 21434
		// crosses into a new ten-thousand, returning 2 and costing 20 health.
		int newDebt = accrueDebt();
		if (newDebt != 0) {
			stageVisited[1] = true;
			images[1] = createNpcImage(0);
			
			int loss = newDebt * 10;
			texts[1] = "因欠债不还，被打成重伤，健康损失" + loss + "点";
			
			health -= loss;
		}

		if (rollEvent()) {
			stageVisited[2] = true;
			
			// The event image is chosen by the goods code set in rollEvent.
			images[2] = ImageUtil.loadImage("/goods/" + eventGoodsIndex + ".png");
			
			texts[2] = eventIsUp ? eventTexts[eventGoodsIndex][0] : eventTexts[eventGoodsIndex][1];
		}

		// Runs after rollEvent so the affected goods is guaranteed a slot this turn.
		refreshSlots();

		// The three stages are, in order: the encounter, the debt beating and the market event.
		gameScreen.setStageVisited(stageVisited);
		gameScreen.setStageTexts(texts);
		gameScreen.setStageImages(images);
		gameScreen.setMode(gameScreen.MODE_STAGES);
		gameScreen.setStage(0);
		display.setCurrent(gameScreen);
	}
	
	/**
	 * Paints a yellow 30×32 background and draws the NPC picture at its top-left, so any uncovered
	 * area stays yellow.
	 */
	private static Image createNpcImage(final int n) {
		Image im = Image.createImage(30, 32);
		Graphics g = im.getGraphics();
		g.setColor(0xffff00);
		g.fillRect(0, 0, im.getWidth(), im.getHeight());
		g.drawImage(ImageUtil.loadImage("/people/npc-" + n + ".png"), 0, 0, Graphics.TOP | Graphics.LEFT);
		return im; 
	}

	/**
	 * 显示结局。
	 * @param isWin 表示是否是通关。
	 */
	public void showEnding(boolean isWin) {
		// On a win, held goods are valued at their average buy price: 100 units averaging 25 add
		// 2500 to cash.
		gameScreen.resetGame();
		if (isWin) {
			for (Enumeration e = inventory.elements(); e.hasMoreElements();) {
				int[] itemData = (int[]) e.nextElement();
				cash += itemData[0] * itemData[1];
			}
			display.setCurrent(new TaskResultCanvas(true, this));
		} else {
			display.setCurrent(new TaskResultCanvas(false, this));
		}
	}

	/**
	 * 返回当前市场格子（物品代码、价格、供应量）的数组。
	 * @return 市场格子数组。
	 */
	public int[][] getSlots() {
		return slots;
	}

	/**
	 * 为市场受到冲击的物品留一个格子，其余格子由随机选出的物品填充。
	 */
	private void refreshSlots() {
		// Reserves the event goods, then draws random distinct codes until slotCount are marked;
		// with 9 goods and 4 slots the loop always finds enough.
		int numGoodsNeeded = slotCount;
		boolean[] needed = new boolean[goodsCount];

		if (eventGoodsIndex != -1) {
			needed[eventGoodsIndex] = true;
			numGoodsNeeded--;
		}

		while (numGoodsNeeded != 0) {
			int goodsIndex = ((random.nextInt() >>> 1) % goodsCount);
			if (!needed[goodsIndex]) {
				needed[goodsIndex] = true;
				numGoodsNeeded--;
			}
		}

		// Slots are filled in ascending goods code order, not in pick order; exactly slotCount
		// codes are marked, so k stays below goodsCount.
		for (int k = 0, i = 0; i < slotCount; k++) {
			if (!needed[k])
				continue;

			// 随机生成进价
			slots[i][0] = k;
			// Uniform in the inclusive range: for codes 1 (5 to 9) the span is 5, so the price is
			// 5 plus 0 to 4.
			slots[i][1] = (random.nextInt() >>> 1) % (buyPriceRanges[k][1] - buyPriceRanges[k][0] + 1) + buyPriceRanges[k][0];
			if (k == eventGoodsIndex)
				slots[i][1] = applyEventPrice(k, slots[i][1]);
			slots[i][2] = (random.nextInt() >>> 1) % (quantityRanges[k][1] - quantityRanges[k][0] + 1) + quantityRanges[k][0];
			i++;
		}
	}

	/**
	 * 加上或减去临时差价波幅。随机发生市场变动时调用此方法。
	 * @param goodsIndex 物品代码。
	 * @param price 随机生成的进价。
	 * @return 返回加上差价后的最新价格。
	 */
	private int applyEventPrice(int goodsIndex, int price) {
		// A rising car at 60000 becomes 160000; a falling one becomes 30000. With these tables a
		// falling price stays at least 1, e.g. 6 − 5 for code 3.
		if (eventIsUp)
			return price + sellPriceRanges[goodsIndex][1];
		return price - sellPriceRanges[goodsIndex][0];
	}

	/**
	 * 决定是否发生随机事件，以及价格是上涨还是下跌。
	 * 其中upCooldown和downCooldown的作用是防止价格连续的涨落。
	 */
	private boolean rollEvent() {
		// After a rise sets upCooldown to 3, the next two turns count it down to 2 and 1 and stay
		// blocked; the third turn reaches 0 and may rise again.
		if (upCooldown > 0)
			upCooldown--;
		if (downCooldown > 0)
			downCooldown--;
		// Bit 1 of roll decides whether an event is tried, and its sign decides the direction. When
		// roll is 0 or the cooldown blocks it, no event happens.
		int roll = random.nextInt();
		if ((roll >>> 1) % 2 == 0) {
			// The goods code is picked before the direction check and is reset to -1 below if the
			// cooldown blocks the event.
			eventGoodsIndex = (random.nextInt() >>> 1) % goodsCount;
			if (roll > 0 && upCooldown == 0) {
				eventIsUp = true;
				// Wait 3 turns before another rise can occur
				upCooldown = 3;
				return true;
			} else if (roll < 0 && downCooldown == 0) {
				eventIsUp = false;
				downCooldown = 3;
				return true;
			}
		}
		eventGoodsIndex = -1;
		return false;
	}

	/**
	 * 游戏的初始化，重新开始时调用此方法。
	 */
	private void resetGame() {
		// Starting cash equals starting debt, so the net worth used by the ranking begins at 0.
		daysLeft = 40;
		health = initialHealth;
		reputation = maxReputation;
		cash = 10000;
		savings = 0;
		debt = 10000;
		inventory.clear();
	}

	/**
	 * 根据声望返回市民称号，声望越高称号越好。
	 */
	public static String getRankTitle(final int reputation) {
		String title = null;
		// Uses the tens digit: 99 gives the best title, 35 gives rankTitles[4]. Values outside 0
		// to 99 return null; adjustReputation keeps reputation inside that range.
		switch (reputation / 10) {
		case 0:
			title = rankTitles[6];
			break;
		case 1:
			title = rankTitles[5];
			break;
		case 2:
		case 3:
			title = rankTitles[4];
			break;
		case 4:
		case 5:
			title = rankTitles[3];
			break;
		case 6:
		case 7:
			title = rankTitles[2];
			break;
		case 8:
			title = rankTitles[1];
			break;
		case 9:
			title = rankTitles[0];
			break;
		default:
			break;
		}
		return title;
	}

	/**
	 * 调整声望，同时要求声望只在区间[0，99]取值。
	 */
	private void adjustReputation(int repChange) {
		// Clamps to [0, 99]: a reputation of 1 after a -3 trade becomes 0.
		reputation += repChange;
		reputation = Math.min(maxReputation, reputation);
		reputation = Math.max(minReputation, reputation);
	}

	/**
	 * 债务每回合增长10%，每跨过一个万元整数位时返回新的万元数，否则返回0。
	 */
	private int accrueDebt() {
		// Integer 10 percent growth, so a debt under 10 stops growing; the return value is the new
		// count of whole ten-thousands, or 0 if it did not change.
		int oldTenThousands = debt / 10000;
		debt += debt / 10;
		int newTenThousands = debt / 10000;
		return oldTenThousands != newTenThousands ? newTenThousands : 0;
	}

	/**
	 * 偿还债务，现金不足时返回false。
	 */
	public boolean payDebt(int amount) {
		if (amount > cash)
			return false;

		// Overpaying charges only the remaining debt: cash 15000 paying 15000 on a debt of 12100
		// leaves 2900.
		if (amount >= debt) {
			cash -= debt;
			debt = 0;
		} else {
			cash -= amount;
			debt -= amount;
		}

		return true;
	}

	/**
	 * 花钱恢复健康，每点健康1000元，现金不足时返回false。
	 */
	public boolean buyHealth(int amount) {
		// Each health point costs 1000; buying 3 points needs at least 3000 cash.
		int left = cash - amount * 1000;
		if (left < 0)
			return false;
		cash = left;
		health += amount;
		return true;
	}

	/**
	 * 存钱，现金不足时返回false。
	 */
	public boolean deposit(int amount) {
		if (amount > cash)
			return false;
		cash -= amount;
		savings += amount;
		return true;
	}

	/**
	 * 提钱，存款不足时返回false。
	 */
	public boolean withdraw(int amount) {
		if (amount > savings)
			return false;
		savings -= amount;
		cash += amount;
		return true;
	}

	/**
	 * 购买物品，如果市场供应和现金都充足，则更新相应物品的信息。
	 */
	public void buyGoods(int goodsIndex, int price, int quantity) {
		// Rejects non-positive quantities, insufficient cash, or insufficient supply in the
		// matching slot; only then are cash and inventory changed.
		if (quantity <= 0)
			return;

		int total = price * quantity;
		if (cash < total)
			return;

		for (int i = 0; i < slots.length; i++) {
			// goodsIndex is compared with column 0 of each slot, not the row number.
			if (slots[i][0] == goodsIndex) {
				if (slots[i][2] < quantity)
					return;
				slots[i][2] -= quantity;
			}
		}

		cash -= total;

		Integer key = new Integer(goodsIndex);
		if (inventory.containsKey(key)) {
			int itemData[] = (int[]) inventory.get(key);
			// Keeps a weighted average buy price, truncated: 100 held at 6 plus 100 bought for
			// 1000 gives (600 + 1000) / 200 = 8.
			itemData[0] = (itemData[0] * itemData[1] + total) / (quantity + itemData[1]);
			itemData[1] += quantity;
			inventory.put(key, itemData);
		} else {
			inventory.put(key, new int[] {price, quantity});
		}

		gameScreen.setGoodsTable(slots);
		adjustReputation(reputationDeltas[goodsIndex]);
	}

	/**
	 * 卖出物品，如果持有数量足够，则更新现金、库存与市场供应。
	 */
	public void sellGoods(int goodsIndex, int price, int quantity) {
		if (quantity <= 0)
			return;

		Integer key = new Integer(goodsIndex);
		int itemData[] = (int[]) inventory.get(key);
		// getOwnedCount returns 0 for goods not held, so itemData is non-null past this check.
		if (getOwnedCount(goodsIndex) < quantity)
			return;

		cash += price * quantity;
		itemData[1] -= quantity;
		// Removing an emptied entry keeps "absent key" meaning none held, which getOwnedCount and
		// the save count rely on.
		if (itemData[1] == 0) {
			inventory.remove(key);
		} else {
			inventory.put(key, itemData);
		}

		for (int i = 0; i < slots.length; i++) {
			// Sold units are added back to the matching slot's supply.
			if (slots[i][0] == goodsIndex)
				slots[i][2] += quantity;
		}

		gameScreen.setGoodsTable(slots);
		adjustReputation(reputationDeltas[goodsIndex]);
	}
	
	/**
	 * 查看当前拥有物品的数量
	 */
	public int getOwnedCount(int goodsIndex) {
		Integer key = new Integer(goodsIndex);
		if (inventory.containsKey(key)) {
			return ((int[]) inventory.get(key))[1];
		}
		return 0;
	}
	
	public boolean canEnterRanking() {		
		byte[] header = null;
		try {
			header = recordStore.getRecord(2);
		} catch (RecordStoreException e1) {
		}
		
		// Decodes the big-endian threshold written by saveRanking.
		int threshold = ((header[0] & 0xff) << 24) + ((header[1] & 0xff) << 16) + ((header[2] & 0xff) << 8) + (header[3] & 0xff);
		int ranks = header[4];
		
		// Qualifies when fewer than five entries exist or the net worth (cash + savings − debt) is
		// strictly above the lowest stored score.
		if (ranks < 5 || threshold < cash + savings - debt)
			return true;
		return false;
	}

	/**
	 * 将玩家的成绩按分数插入排行榜，排行榜最多保留五名。
	 */
	public void saveRanking(String name) {
		try {
			// Each entry in record 3 is a UTF name followed by score, health and reputation ints.
			byte[] header = recordStore.getRecord(2);

			// 读取人数
			int ranks = header[4];
			ByteArrayInputStream bais = new ByteArrayInputStream(ranks != 0 ? recordStore.getRecord(3) : new byte[0]);
			DataInputStream dis = new DataInputStream(bais);
			String names[] = new String[ranks];
			int scores[] = new int[ranks];
			int healths[] = new int[ranks];
			int reputations[] = new int[ranks];
			for (int i = 0; i < ranks; i++) {
				names[i] = dis.readUTF();
				scores[i] = dis.readInt();
				healths[i] = dis.readInt();
				reputations[i] = dis.readInt();
			}
			bais.close();
			dis.close();

			// 计算排名
			int pos = 0;
			// pos is the first index with a lower score, so ties stay ahead of the new entry:
			// scores 900, 700, 500 with net worth 600 give pos 2.
			for (int i = 0; i < ranks; i++) {
				if (scores[i] < cash + savings - debt)
					break;
				pos++;
			}

			// 进入排行榜
			if (ranks < 5) {
				// A full list keeps five entries, so its last old entry drops off when the new one
				// is inserted.
				ranks++;
			}

			// 记录分数
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Entries before pos are copied as-is, the new entry is written at pos, and later ones
			// shift down by one: the example above writes 900, 700, 600, 500.
			for (int i = 0; i < ranks; i++) {
				if (i < pos) {
					dos.writeUTF(names[i]);
					dos.writeInt(scores[i]);
					dos.writeInt(healths[i]);
					dos.writeInt(reputations[i]);
				} else if (i > pos) {
					dos.writeUTF(names[i - 1]);
					dos.writeInt(scores[i - 1]);
					dos.writeInt(healths[i - 1]);
					dos.writeInt(reputations[i - 1]);
				} else {
					dos.writeUTF(name);
					dos.writeInt(cash + savings - debt);
					dos.writeInt(health);
					dos.writeInt(reputation);
				}
			}

			// Stores the lowest score left in the ranking, that of the last entry written above.
			int threshold = ranks - 1 < pos ? scores[ranks - 1] : ranks - 1 > pos ? scores[ranks - 2] : cash + savings - debt;
			// Stored big-endian to match the decoding in canEnterRanking.
			header[0] = (byte) (threshold >>> 24);
			header[1] = (byte) (threshold >>> 16);
			header[2] = (byte) (threshold >>> 8);
			header[3] = (byte) threshold;
			header[4] = (byte) ranks;

			byte[] data = baos.toByteArray();
			dos.close();
			baos.close();
			recordStore.setRecord(2, header, 0, 5);
			recordStore.setRecord(3, data, 0, data.length);
		} catch (RecordStoreException e) {			
		} catch (IOException e) {
		}

		// The inventory screen is shown even if saving the ranking failed.
		display.setCurrent(new InventoryCanvas(this));
	}

}
