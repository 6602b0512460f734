/*
 * Keeps the state of a scrollable task map: a background image, items joined by lines, a
 * highlighted current item with a follower window on it, and a countdown. fromStream builds an
 * instance from a server buffer, and load must run afterward, since it places the window and takes
 * the scroll bounds from the background that fromStream loaded. Each frame, update turns touch
 * press, move and release into dragging, taps and eased scrolling through offsetX/offsetY and
 * targetX/targetY, and sends a refresh request at most every five seconds; paint draws with the
 * same offsets. The static handlePacket applies server replies to MainCanvas.taskScene, and
 * handleAction sends item taps and quit requests.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 任务画面数据模型类。
 * 封装任务界面所需的完整数据集合，包括：
 * - 背景图片和偏移位置
 * - 任务方块的位置和状态
 * - 界面元素的锚点坐标
 * - 触摸交互状态
 * - 子窗口管理
 * - 任务计时与刷新
 */
public final class TaskBoard {
    // ==================== 公开字段 ====================
    /** 任务画面的 UI 面板 */
    public UiScreen dialog;
    /** 布局坐标：[0] 计时文字位置，[1] 方块点击区域尺寸，[2] 方块坐标原点 */
    public int[][] positions = new int[3][2];

    // ==================== 私有字段 ====================
    private String message;  // 待显示的任务奖励信息
    /**
     * Holds an item kind, not an array index: findItem matches it against each item's kind field.
     */
    private byte selectedIndex;     // 当前选中的任务方块索引
    private SpriteInfo[] items; // 所有任务方块数据
    private BitmapFont2 avatar;  // 方块绘制用的图像资源
    private MapNode window;   // 子窗口
    /**
     * Absolute time in milliseconds: the server sends the remaining milliseconds and they are
     * added to the current time.
     */
    private long expireTime;   // 任务倒计时结束时间
    private short taskId;    // 任务ID
    /**
     * update sends no refresh before this moment; resetRefreshTimer sets it to 0 to allow one on
     * the next frame.
     */
    private long refreshTime;   // 下次请求刷新时间
    private Image background; // 背景图片

    private int offsetX;   // 背景左上角 X 坐标
    private int offsetY;   // 背景左上角 Y 坐标
    /**
     * The 320 by 560 defaults stand until load replaces them with the background image size; they
     * bound both tap detection and scrolling.
     */
    private int width = 320;   // 背景宽度（用于点击检测和滚动边界）
    private int height = 560;   // 背景高度（用于点击检测和滚动边界）
    private int targetX;      // 滚动目标 X
    private int targetY;      // 滚动目标 Y
    /**
     * Negative only when the background is wider than the screen, e.g. a 240-pixel screen and a
     * 320-pixel background give -80; update only drags an axis whose limit is below zero.
     */
    private int maxX;   // 横向滚动下限（屏幕宽度减背景宽度）
    private int maxY;   // 纵向滚动下限（屏幕高度减背景高度）
    private int dragStartX;   // 上次触点 X
    private int dragStartY;   // 上次触点 Y
    /**
     * Sum of absolute x and y steps since the last press; a release counts as a tap only while
     * this stays under 30.
     */
    private int dragDistance; // 本次触摸累计移动距离

    /**
     * 初始化任务画面：播放音乐、创建面板、定位子窗口并计算滚动边界。
     */
    public final void load() {
        // Any exception during setup is caught and ignored, so a partly set up board can still be
        // painted and updated.
        try {
            // 随机播放背景音乐
            Audio.play((byte) Utils.randomRange(1, 5));
            dialog = UiScreen.createPanel(55);

            if (dialog != null) {
                Pager.create(dialog).setTrace(this);
                // 初始化精灵处理器
                dialog.initHandler();
                // 居中根节点
                dialog.centerRoot();
                // 应用布局
                MessageBoard.applyLayout(dialog, false);
                // 复制控件布局
                UiScreen.recordTracePositions(dialog, true);
            }
            // 选中方块的坐标
            int edgeX = getEdgeCoord(true);
            // Both coordinates are -1 when no item matches selectedIndex, and the window is then
            // placed at (-1, -1).
            int edgeY = getEdgeCoord(false);

            // 设置子窗口位置
            if (window != null) {
                window.setPixelPosition(edgeX, edgeY);
            }

            // 以背景图尺寸为准
            if (background != null) {
                // The image size must be read before setTarget and the bound calculation below,
                // which both use width and height.
                width = background.getWidth();
                height = background.getHeight();
            }
            // Not immediate, so the view eases toward the selected item over the following update
            // calls instead of jumping.
            this.setTarget(edgeX, edgeY, false);
            // 计算滚动边界
            maxX = MainCanvas.screenWidth - width;
            // Example: screen height 320 and background height 560 give maxY = -240, and update
            // passes -240 and 0 to clampValue as the drag range.
            maxY = MainCanvas.screenHeight - height;
        } catch (Exception ex) {
        }
    }

    /**
     * 从数据流解析任务画面
     * @param inputStream 数据输入流
     * @param windowInfo 子窗口使用的图层
     * @return 解析后的 TaskBoard 实例，失败返回 null
     */
    public static TaskBoard fromStream(DataBuffer inputStream, GameSprite windowInfo) {
        // Any exception, including a negative count byte making an array allocation throw, returns
        // null; player fields already read before the failure stay updated.
        try {
            // 更新玩家 HP 信息
            Unit player = GameController.player;
            if (player == null) return null;
            // Wire order: two ints for the player, selected kind byte, task id short,
            // remaining-time int, background id short, item count byte, the items, then a record
            // count byte followed by short pairs.
            player.hp = inputStream.readInt();
            player.birthId = inputStream.readInt();
            player.clampCapacity();

            byte initialSelectedIndex = inputStream.readByte();
            short initialTaskId = inputStream.readShort();
            long newExpireTime = System.currentTimeMillis() + inputStream.readInt();
            short backgroundId = inputStream.readShort();
            SpriteInfo[] newItems = new SpriteInfo[inputStream.readByte()];

            for (int i = 0; i < newItems.length; i++) {
                SpriteInfo item = new SpriteInfo();
                // Per item: kind byte, x and y shorts, width and height bytes, then a length byte
                // and that many bytes listing the kinds this item links to.
                item.kind = inputStream.readByte();
                item.posX = inputStream.readShort();
                item.posY = inputStream.readShort();
                item.width = inputStream.readByte();
                item.height = inputStream.readByte();

                item.data = new byte[inputStream.readByte()];
                // Only the position is scaled to the screen, after both raw shorts are read; paint
                // uses width as a flag and height as a frame index, not as sizes.
                item.posX = MainCanvas.scaleX(item.posX, false);
                item.posY = MainCanvas.scaleY(item.posY, false);

                for (int j = 0; j < item.data.length; j++) {
                    item.data[j] = inputStream.readByte();
                }

                newItems[i] = item;
            }

            // 更新玩家记录
            player.clearRecords();
            // Records were cleared just above, so the list holds only the pairs this buffer sends.
            byte recordCount = inputStream.readByte();
            for (int i = 0; i < recordCount; i++) {
                player.addRecord(inputStream.readShort(), inputStream.readShort());
            }


            // 创建 TaskBoard 实例
            TaskBoard board = new TaskBoard();
            board.items = newItems;
            board.selectedIndex = initialSelectedIndex;
            board.taskId = initialTaskId;

            // 加载子窗口
            board.window = new FriendInfo();
            board.window.setMode((byte) 0);
            board.window.setLayer(windowInfo);
            board.window.setLayerEnabled(false);

            // 加载方块图像资源
            board.avatar = BitmapFont2.load("/common/", (short) 5, true);

            // 加载背景图
            board.background = Formatter.loadImage(backgroundId);
            board.expireTime = newExpireTime;
            // The first periodic refresh request is held back five seconds from creation.
            board.refreshTime = System.currentTimeMillis() + 5000l;


            return board;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取选中方块的坐标
     * @param isX true 返回 X 坐标，false 返回 Y 坐标
     * @return 坐标值，未找到选中方块返回 -1
     */
    private int getEdgeCoord(boolean isX) {
        // The result is the point the tap test treats as the item's center, mapped through
        // positions[2]; for Y half the tap area height is added, e.g. a height of 40 puts it 20
        // pixels lower.
        SpriteInfo selectedItem = this.findItem(this.selectedIndex);
        if (selectedItem == null) return -1;

        int originX = this.positions[2][0];
        int originY = this.positions[2][1];
        if (isX) {
            return selectedItem.offsetX(originX);
        } else {
            return selectedItem.offsetY(originY) + this.positions[1][1] / 2;
        }
    }

    /**
     * 根据方块种类查找方块
     *
     * @param type 方块类型
     * @return 匹配的方块信息，未找到返回 null
     */
    private SpriteInfo findItem(int type) {
        // Returns the first item whose kind equals type; later items with the same kind are never
        // returned here.
        if (items == null) {
            return null;
        }

        for (int i = 0; i < this.items.length; i++) {
            SpriteInfo item = this.items[i];
            if (item != null && item.kind == type) {
                return item;
            }
        }

        return null;
    }

    // ==================== 绘制渲染 ====================

    /**
     * 渲染任务画面。
     * 按固定顺序叠加绘制背景、面板、连接线、方块和文字。
     * 叠加顺序：背景 → 遮罩 → 面板 → 连接线 → 方块 → 子窗口 → 倒计时
     *
     * @param g Graphics 上下文
     */
    public final void paint(Graphics g) {
        // 清屏
        UiRenderer.clearScreen(g);

        // 绘制背景
        Formatter.drawImage(g, background, offsetX, offsetY, 20);
        // Covers the whole screen after the background and before the panel, so only the
        // background lies beneath it.
        UiRenderer.fillColorRect(g, Integer.MIN_VALUE, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        if (dialog != null) {
            dialog.paint(g);
        }

        // 绘制连接线
        if (items != null && this.items.length > 0) {
            // Each item's data bytes are kinds; a line runs from the item to the first item of
            // each listed kind, and kinds with no item are skipped.
            int originX = this.positions[2][0];
            int originY = this.positions[2][1];

            for (int i = 0; i < this.items.length; i++) {
                SpriteInfo item = this.items[i];
                if (item != null) {
                    byte[] children = item.data;
                    if (children != null) {
                        for (int j = 0; j < children.length; j++) {
                            SpriteInfo followedItem = this.findItem(children[j]);
                            if (followedItem != null) {
                                // Lines are drawn before any item so the item images cover their
                                // ends.
                                Formatter.drawLine(
                                    offsetX + item.offsetX(originX),  // 父方块 X
                                    offsetY + item.offsetY(originY),  // 父方块 Y
                                    offsetX + followedItem.offsetX(originX),  // 子方块 X
                                    offsetY + followedItem.offsetY(originY),  // 子方块 Y
                                    0xFF0000,  // 红色
                                    g
                                );
                            }
                        }
                    }
                }
            }
        }

        // 绘制方块
        if (items != null && this.items.length > 0) {
            int originX = positions[2][0];
            int originY = positions[2][1];

            for (int i = 0; i < this.items.length; i++) {
                SpriteInfo item = this.items[i];
                if (item != null) {
                    // 计算方块的绘制坐标（含偏移）
                    int drawX = offsetX + item.offsetX(originX);
                    int drawY = offsetY + item.offsetY(originY);

                    // 状态为 0 时绘制第 0 帧，否则按 height 字段选帧
                    avatar.drawAligned(g, item.width == 0 ? 0 : (int) item.height, drawX, drawY, 0, 3);
                }
            }
        }


        // 绘制子窗口
        if (window != null && window.getLayer() != null) {
            // Window coordinates are in background space, so adding the scroll offset keeps it
            // over the selected item while scrolling.
            window.getLayer().draw(g, window.getPixelX() + offsetX, window.getPixelY() + offsetY);
        }

        // 绘制倒计时
        int timeX = positions[0][0];
        int timeY = positions[0][1];
        // Anchor 20 is TOP|LEFT; the time starts 5 pixels after the label's measured width.
        g.drawString("计时:", timeX, timeY, 20);
        Formatter.drawTime(g, expireTime, timeX + Formatter.font.stringWidth("计时:") + 5, timeY, 20);
    }

    // ==================== 交互与逻辑更新 ====================

    /**
     * 每帧逻辑更新。
     * 处理拖拽滚动、点击、平滑滚动、刷新请求和子窗口更新。
     */
    public final void update() {
        // 记录首个按下点
        int pressX = MainCanvas.unpackX(MainCanvas.pressX);
        // Both coordinates come from the single packed pressX value, which is set to
        // Integer.MIN_VALUE once handled.
        int pressY = MainCanvas.unpackY(MainCanvas.pressX);

        if (pressX != -1 && pressY != -1) {
            dragStartX = pressX;
            dragStartY = pressY;
            // A new press restarts the tap-or-drag measurement.
            dragDistance = 0;
            MainCanvas.pressX = Integer.MIN_VALUE;
        }

        // 处理拖拽滚动
        int dragX = MainCanvas.unpackX(MainCanvas.moveX);
        int dragY = MainCanvas.unpackY(MainCanvas.moveX);

        if (dragX != -1 && dragY != -1) {
            // Steps are measured from the previous move point, since dragStart is replaced after
            // each move. Example: moves of (5, 3) then (10, -4) add 8 and 14 for a distance of 22,
            // still a tap.
            int dragDx = dragX - dragStartX;
            int dragDy = dragY - dragStartY;

            // 累加拖拽距离用于区分点击和拖拽
            dragDistance += Math.abs(dragDx) + Math.abs(dragDy);

            // clampValue gets the offset, the step and the range maxX to 0; targetX follows so
            // smoothing does not pull the view back after the drag.
            if (maxX < 0) {
                offsetX = Utils.clampValue(offsetX, dragDx, this.maxX, 0);
                targetX = offsetX;
            }
            if (maxY < 0) {
                offsetY = Utils.clampValue(offsetY, dragDy, this.maxY, 0);
                targetY = offsetY;
            }

            // 更新起始点为当前点
            dragStartX = dragX;
            dragStartY = dragY;
            MainCanvas.moveX = Integer.MIN_VALUE;
        }

        // 拖拽距离小于 30 像素视为点击（处理面板点击和方块点击）
        int releaseX = MainCanvas.unpackX(MainCanvas.upX);
        int releaseY = MainCanvas.unpackY(MainCanvas.upX);

        // A release after 30 or more pixels of movement ends a drag and triggers nothing else.
        if (releaseX != -1 && releaseY != -1 && dragDistance < 30) {
            // 首先让面板处理点击
            boolean handled = false;
            if (dialog != null) {
                Component layout = dialog.getLayout();
                if (layout != null) {
                    // Panel controls take the tap first; if one is hit, the map below is not
                    // tested.
                    LayoutNode hitNode = layout.findNodeAt(releaseX, releaseY);
                    if (hitNode != null) {
                        dialog.setCurrentTarget(hitNode);
                        UiScreen.processScreenEvent(hitNode);
                        // Nodes with priority 99 go through processScreenEvent without firing
                        // handler 0.
                        if (hitNode.getPriority() != 99) {
                            dialog.fireHandler(0);
                        }
                        handled = true;
                    }
                }
            }
            if (!handled) {
                // 方块点击（将触点坐标减去背景偏移映射到背景局部坐标系）
                int localX = releaseX - offsetX;
                int localY = releaseY - offsetY;

                // Taps outside the background rectangle test no item.
                if (Utils.rectContains(0, 0, this.width, this.height, localX, localY)) {
                    int originX = this.positions[2][0];
                    int originY = this.positions[2][1];

                    int itemWidth = this.positions[1][0];
                    int itemHeight = this.positions[1][1];

                    for (int i = 0; i < this.items.length; i++) {
                        SpriteInfo item = this.items[i];
                        if (item != null) {
                            // Item positions are centers: with center x 100 and tap width 40 the
                            // test rectangle starts at 80 and is 40 wide.
                            int itemLeft = item.offsetX(originX) - itemWidth / 2;
                            int itemTop = item.offsetY(originY) - itemHeight / 2;

                            // 检测点击是否落在方块范围内
                            if (Utils.rectContains(itemLeft, itemTop, itemWidth, itemHeight, localX, localY)) {
                                // Only the first item containing the point is handled, and the
                                // view then jumps straight to the target computed from the tap
                                // point.
                                handleAction(5504, this, item);
                                this.setTarget(localX, localY, true);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // 平滑滚动
        if (targetX != offsetX || targetY != offsetY) {
            // Both axes are eased together through Utils.smooth until they reach targetX and
            // targetY.
            offsetX = Utils.smooth(offsetX, targetX, false);
            offsetY = Utils.smooth(offsetY, targetY, false);
        }

        // 处理待显示的奖励信息
        if (!Utils.isBlank(this.message)) {
            // Reward text stored by handlePacket is shown here on the next frame and then cleared
            // so it appears once.
            UiScreen.showMessage("任务奖励", this.message);
            this.message = null;
        }

        // 更新子窗口
        if (window != null) {
            window.update();
        }

        // 检查是否可以发送新请求（无 pending 请求且到达刷新时间）
        if (Network.pendingRequest != null && Network.pendingRequest.isBusy()) {
            return;
        }
        if (System.currentTimeMillis() < refreshTime) {
            return;
        }
        // 发送刷新请求，并设置 5 秒后再次刷新
        Network.sendPacket(Network.makeRequest(taskId));
        // The next refresh is timed from this send.
        refreshTime = System.currentTimeMillis() + 5000l;

    }

    /**
     * 将目标坐标限制在边界内并设为滚动目标
     *
     * @param targetX     目标 X
     * @param targetY     目标 Y
     * @param immediately 是否立即设置（跳过平滑滚动）
     */
    private void setTarget(int targetX, int targetY, boolean immediately) {
        // Both axes go through computeScrollOffset with background size, screen size and screen
        // center; immediately also copies the results to the offsets so no easing happens.
        this.targetX = Utils.computeScrollOffset(targetX, this.width, MainCanvas.screenWidth, MainCanvas.centerX);
        this.targetY = Utils.computeScrollOffset(targetY, this.height, MainCanvas.screenHeight, MainCanvas.centerY);
        if (immediately) {
            offsetX = this.targetX;
            offsetY = this.targetY;
        }
    }

    // ==================== 消息处理 ====================

    /**
     * 重置刷新计时，使下一次更新立即发送刷新请求。
     * @param taskBoard 任务画面实例，如果为 null 则跳过
     */
    public static void resetRefreshTimer(TaskBoard taskBoard) {
        if (taskBoard == null) {
            return;
        }

        // 立即触发刷新（忽略 refreshTime）
        taskBoard.refreshTime = 0;

    }

    /**
     * 处理任务系统网络响应。
     * 消息类型：-1 错误、0 方块更新、1 任务结束、2 结束等待。
     * 除 -1 和 2 外，先处理附带的奖励条目。
     *
     */
    public static void handlePacket(DataBuffer inputStream) {
        // Replies are ignored when no board is open.
        TaskBoard taskBoard = MainCanvas.taskScene;
        if (taskBoard == null) return;

        // Types 0 and 1 carry reward entries first; -1 and 2 return before reading any.
        byte responseType = inputStream.readByte();

        // -1 错误处理
        if (responseType == -1) {
            UiScreen.showWarning(inputStream.readString());
            // The error text is shown and the network state returns to idle.
            Network.state = Network.idleState;
            return;
        }

        // 2 结束等待
        if (responseType == 2) {
            Network.state = Network.idleState;
            return;
        }

        // 奖励条目
        byte helpTaskCount = inputStream.readByte();
        // Panels are cleared only when at least one entry follows.
        if (helpTaskCount > 0) {
            UiScreen.clearPanels();
        }
        for (int i = 0; i < helpTaskCount; i++) {
            Unit player = GameController.player;
            if (player == null) continue;
            Inventory inventory = player.skills;
            if (inventory == null) continue;

            // A negative index ends this entry with nothing more read; otherwise the fields below
            // follow in this fixed order.
            byte itemIndex = inputStream.readByte();
            if (itemIndex >= 0) {
                StringBuffer fullMessage = new StringBuffer();

                // 条目消息
                String itemMessage = inputStream.readString();
                if (!Utils.isBlank(itemMessage)) {
                    fullMessage.append(itemMessage + "\n");
                }

                // 物品消耗
                short itemKey = inputStream.readShort();
                // A non-negative key is followed by an int that is read and dropped, then the
                // quantity removed from the inventory.
                if (itemKey >= 0) {
                    inputStream.readInt();
                    byte itemQty = inputStream.readByte();
                    inventory.reduceCount(itemKey, itemQty);
                }

                // 效果描述
                short effectType = inputStream.readShort();
                // Types 22 and 23 are described in the text but, unlike other types, not added as
                // player records.
                if (effectType > 0) {
                    short effectValue = inputStream.readShort();
                    if (effectType == 22 || effectType == 23) {
                        fullMessage.append(GameDescriptions.describePowerEffect(effectType, effectValue) + "\n");
                    } else {
                        fullMessage.append(GameDescriptions.describePowerEffect(effectType, effectValue) + "\n");
                        player.addRecord(effectType, effectValue);
                    }
                }

                // HP 更新
                player.hp = inputStream.readInt();
                player.birthId = inputStream.readInt();
                player.clampCapacity();

                // 召唤兽 HP 更新
                int petHp = inputStream.readInt();
                int petMaxHp = inputStream.readInt();
                // getParent is cast to Pet; with no parent the two values are read and dropped.
                Pet pet = (Pet) player.getParent();
                if (pet != null) {
                    pet.hp = petHp;
                    pet.birthId = petMaxHp;
                    pet.clampCapacity();
                }

                // 能力值
                int wisdom = inputStream.readInt();
                // Three ints set stats 8, 9 and 10 in that order.
                player.applyStat(8, wisdom, null);
                int constitution = inputStream.readInt();
                player.applyStat(9, constitution, null);
                int dexterity = inputStream.readInt();
                player.applyStat(10, dexterity, null);

                // 附加结果
                boolean hasSkill = inputStream.readBoolean();
                if (hasSkill) {
                    // parseResult reads the result from the stream; the text taken by getFirst
                    // ends the message.
                    Network.parseResult(inputStream, 3);
                    String skillMsg = inputStream.getFirst();
                    fullMessage.append(skillMsg);
                }

                String helpText = fullMessage.toString();
                if (!Utils.isBlank(helpText)) {
                    if (taskBoard != null) {
                        // Each entry replaces the previous text, so after a multi-entry reply
                        // update shows only the last entry's message.
                        taskBoard.message = helpText;
                    }
                }

                // 打开帮助界面
                UiScreen.openHelpScreen();
            }
        }

        // 1 任务结束
        if (responseType == 1) {
            DataBuffer stream = inputStream;
            if (stream == null) return;
            UiScreen.clearPanels();

            boolean isSuccess = stream.readBoolean();
            String rewardMessage;
            // On success the result is applied to the player from the stream; on failure the
            // reason string becomes the message.
            if (isSuccess) {
                rewardMessage = "任务成功!";
                Network.applyResultTo(GameController.player, -1, stream);
            } else {
                rewardMessage = stream.readString();
            }

            byte remainingTimes = stream.readByte();
            String fullMessage = rewardMessage + "\n你还有" + remainingTimes + "次任务机会！";

            // The board is dropped and cached sprites cleared before the closing text is handed to
            // MainCanvas.
            MainCanvas.taskScene = null;
            UiRenderer.clearSpriteCache(true);
            Network.releaseResponse(stream);

            MainCanvas.setPendingDialog("任务结束", fullMessage);
            return;
        }

        // 0 方块更新
        if (responseType == 0) {
            // Type 0 moves the highlight: new selected kind, remaining time and task id, then the
            // window follows to the new item.
            taskBoard.selectedIndex = inputStream.readByte();         // 当前选中的方块索引
            taskBoard.expireTime = inputStream.readInt() + System.currentTimeMillis(); // 过期时间更新
            taskBoard.taskId = inputStream.readShort();  // 任务 ID

            MapNode window2 = taskBoard.window;
            if (window2 != null) {
                window2.setPixelPosition(
                    taskBoard.getEdgeCoord(true),
                    taskBoard.getEdgeCoord(false)
                );
            }

            SpriteInfo selectedItem = taskBoard.findItem(taskBoard.selectedIndex);
            if (selectedItem != null) {
                // width 1 makes paint draw frame height instead of frame 0.
                selectedItem.width = 1;  // 标记为选中状态
            }
            return;
        }
    }

    // ==================== 按钮动作处理 ====================

    /**
     * 处理任务画面按钮动作。
     *
     * @param actionId 按钮动作 ID
     * @param taskBoard 任务画面实例
     * @param selectedItem 当前选中的方块
     */
    public static void handleAction(int actionId, TaskBoard taskBoard, SpriteInfo selectedItem) {
        switch (actionId) {
            case 5504: {
                // 点击方块
                TaskBoard board = taskBoard;

                // 只有选中方块后才能发送请求
                if (board == null || selectedItem == null) {
                    return;
                }

                // 发送方块请求
                DataBuffer stream = Network.makeTaskRequest(selectedItem.kind);
                if (!Network.isSuccess(stream)) {
                    return;
                }

                // 检查响应数据
                DataBuffer response = Network.getResponse();
                if (response == null) {
                    return;
                }

                // 标记当前方块状态（width=2）
                selectedItem.width = 2;

                // 检查是否有任务选项
                byte taskCount = response.readByte();
                if (taskCount <= 0) {
                    // 没有任务选项，重置刷新计时器
                    resetRefreshTimer(board);
                    return;
                }

                // 读取对话框标题
                String dialogTitle = response.readString();
                // Options come as pairs of a short id and a name; ids are boxed into a Vector in
                // the same order as the names for the list dialog.
                int[] taskIds = new int[taskCount];
                String[] taskNames = new String[taskCount];
                for (int i = 0; i < taskCount; i++) {
                    taskIds[i] = response.readShort();
                    taskNames[i] = response.readString();
                }

                // 非战斗状态才显示对话框
                if (!MainCanvas.isBattleState()) {
                    Vector actions = new Vector();
                    for (int i = 0; i < taskIds.length; i++) {
                        actions.addElement(new Integer(taskIds[i]));
                    }

                    UiScreen dialog = UiScreen.createListDialog(dialogTitle, taskNames, actions, Action.getListener(), (byte) 58, null);
                    if (dialog != null) {
                        dialog.setFlagBit(false, 0x10);
                    }
                }
                return;
            }

            case 5503: {
                // 结束任务（退出按钮）
                byte userChoice = UiScreen.showConfirmWithTimeout("退出任务", "您确定要退出任务吗？", 3);

                if (userChoice == 1) {
                    DataBuffer request = Network.requestQuitTask();
                    if (Network.isSuccess(request)) {
                        DataBuffer response = Network.getResponse();
                        if (response == null) {
                            return;
                        }

                        // On success the board is dropped the same way as after a task-end reply.
                        MainCanvas.taskScene = null;
                        UiRenderer.clearSpriteCache(true);
                        Network.releaseResponse(response);
                        MainCanvas.setPendingDialog("退出任务", "成功退出任务。");
                        return;
                    }
                }
                return;
            }

            // These two ids are passed to Action.perform unchanged; any other id does nothing.
            case 21001:
            case 21013:
                Action.perform(actionId);
                return;
        }
    }
}
