/*
 * Holds one building level's upgrade requirements together with the player's matching current
 * amounts, and runs the build, upgrade and demolish flows over the network. Each network step
 * follows the same order: send a request, check isSuccess, take the buffer from getResponse, read
 * it, then release it. loadLevels fills the shared static levelList once. showUpgradeDialog reads
 * one requirement record plus current values and builds a message where each short amount is
 * marked in red. It then branches to startBuild or to a demolish request, depending on the dialog
 * result.
 */
package unnamed;

import java.util.Vector;

// 建筑升级数据类
public final class BuildingUpgrade {
    // 建筑升级等级列表
    public static Vector levelList = null;

    public int buildingType;   // 建筑类型
    private int level;          // 当前等级
    private String description; // 描述
    private int goldRequired;   // 升级所需元宝
    private int copperRequired; // 升级所需铜钱
    private int woodRequired;   // 升级所需木材
    private int stoneRequired;  // 升级所需石料
    private int ironRequired;   // 升级所需铁矿
    private int landRequired;   // 升级所需土地
    private int nationLevelRequired; // 要求国家等级
    private int prosperityRequired;  // 要求繁荣度

    // 当前资源状态
    private int currentGold;     // 当前元宝
    private int currentCopper;   // 当前铜钱
    private int currentWood;     // 当前木材
    private int currentStone;    // 当前石料
    private int currentIron;     // 当前铁矿
    private int currentLand;     // 当前土地
    private int currentNationLevel; // 当前国家等级
    private int currentProsperity;  // 当前繁荣度

    // 获取等级列表
    public static Vector getLevels() {
        // Returns null until loadLevels has succeeded at least once.
        return levelList;
    }

    // 从数据缓冲区读取升级信息
    private static BuildingUpgrade readLevel(DataBuffer buf) {
        // Field order here is the wire order: two bytes, six ints, a byte, an int, then the
        // description string. showUpgradeDialog keeps reading right after this record, so changing
        // the order shifts every later read.
        BuildingUpgrade chain = new BuildingUpgrade();
        chain.buildingType = buf.readByte();
        chain.level = buf.readByte();
        chain.goldRequired = buf.readInt();
        chain.copperRequired = buf.readInt();
        chain.woodRequired = buf.readInt();
        chain.stoneRequired = buf.readInt();
        chain.ironRequired = buf.readInt();
        chain.landRequired = buf.readInt();
        chain.nationLevelRequired = buf.readByte();
        chain.prosperityRequired = buf.readInt();
        chain.description = buf.readString();
        return chain;
    }

    // 格式化比较文本 (红色表示不足)
    private static String formatCompare(String prefix, String value, int required, int current) {
        String text;
        // Only the bracketed current value turns red, and only when current is strictly below
        // required; an equal amount counts as enough.
        if (current < required) {
            text = prefix + ColorText.colorize(value, 0xFF0000);
        } else {
            text = prefix + value;
        }
        return text;
    }

    // 加载升级等级列表
    public static void loadLevels() {
        // A non-empty list is kept as is. A null or empty one triggers a new request, so a failed
        // load is retried on the next call.
        if (levelList != null && levelList.size() > 0) {
            return;
        }
        DataBuffer response = Network.requestBuildingLevels();
        if (!Network.isSuccess(response)) {
            return;
        }
        // The request call's result is only checked for success; the payload is taken separately
        // with getResponse.
        DataBuffer data = Network.getResponse();
        if (data == null) {
            return;
        }
        // The count is a signed byte, so at most 127 levels are read. levelList is replaced only
        // once a response buffer has been obtained.
        byte count = data.readByte();
        levelList = new Vector();
        int i = 0;
        while (i < count) {
            BuildingUpgrade level = readLevel(data);
            levelList.addElement(level);
            i++;
        }
        Network.releaseResponse(data);
    }

    // 发送建筑请求并播放面板动画
    public static boolean startBuild(Quest task, int buildingKind, boolean isUpgrade) {
        if (task == null) {
            return false;
        }
        DataBuffer requestData = Network.requestStartBuild(task.getId(), buildingKind);
        if (!Network.isSuccess(requestData)) {
            return false;
        }
        DataBuffer data = Network.getResponse();
        if (data == null) {
            return false;
        }
        UiScreen.clearPanels();
        // Tile pixel position plus camera offset gives the screen point where the panel animation
        // appears.
        int screenX = task.getPixelX() + TileMap.cameraX;
        int screenY = task.getPixelY() + TileMap.cameraY;
        UiRenderer.showPanelAt(1236, screenX, screenY, 1, true);
        // Panel state 1 shows for 1000 ms. Then state 2 (upgrade) or 3 (otherwise) shows for 200
        // ms before the response is released.
        MainCanvas.waitWithMessage(1000);
        int panelType = isUpgrade ? 2 : 3;
        UiRenderer.showPanelAt(1236, screenX, screenY, panelType, true);
        MainCanvas.waitWithMessage(200);
        Network.releaseResponse(data);
        return true;
    }

    // 显示升级对话框
    public static void showUpgradeDialog(Quest task) {
        if (task == null) {
            return;
        }
        DataBuffer response = Network.requestBuildingInfo(task.getId());
        if (!Network.isSuccess(response)) {
            return;
        }
        DataBuffer data = Network.getResponse();
        if (data == null) {
            return;
        }
        // A negative status carries a warning string, which is shown instead of the dialog. Status
        // 2 means the top level is reached, and no requirement record is read.
        byte statusCode = data.readByte();
        if (statusCode < 0) {
            UiScreen.showWarning(data.readString());
            Network.releaseResponse(data);
            return;
        }
        boolean maxLevel = false;
        String title = null;
        String message = null;
        if (statusCode == 2) {
            title = "温馨提示";
            message = "该建筑已经是最高级！";
            maxLevel = true;
        } else {
            // The requirement record is followed by eight current values in the same order as the
            // requirements, with nation level read as a byte.
            BuildingUpgrade upgradeChain = readLevel(data);
            upgradeChain.currentGold = data.readInt();
            upgradeChain.currentCopper = data.readInt();
            upgradeChain.currentWood = data.readInt();
            upgradeChain.currentStone = data.readInt();
            upgradeChain.currentIron = data.readInt();
            upgradeChain.currentLand = data.readInt();
            upgradeChain.currentNationLevel = data.readByte();
            upgradeChain.currentProsperity = data.readInt();
            // The received nation level is raised by one before display and comparison: a received
            // 2 shows as level 3 and meets a requirement of 3.
            upgradeChain.currentNationLevel++;
            // Title is the building name, then the level number, then the level suffix; level 4
            // gives the name followed by "4级".
            title = GameDescriptions.getBuildingName(upgradeChain.buildingType)
                    + upgradeChain.level + "级";
            String msg = "";
            if (!Utils.isBlank(upgradeChain.description)) {
                msg = msg + upgradeChain.description + "\n";
            }
            msg = msg + "升级需求:\n";
            // Each line appears only when its requirement is above zero. For example, 500 gold
            // needed with 300 held renders the "(现有300)" part in red.
            if (upgradeChain.nationLevelRequired > 0) {
                msg = msg + formatCompare("国家等级:" + upgradeChain.nationLevelRequired,
                                          "(目前" + upgradeChain.currentNationLevel + "级)",
                                          upgradeChain.nationLevelRequired,
                                          upgradeChain.currentNationLevel) + "\n";
            }
            if (upgradeChain.goldRequired > 0) {
                msg = msg + formatCompare("元宝:" + upgradeChain.goldRequired,
                                          "(现有" + upgradeChain.currentGold + ")",
                                          upgradeChain.goldRequired,
                                          upgradeChain.currentGold) + "\n";
            }
            if (upgradeChain.copperRequired > 0) {
                msg = msg + formatCompare("铜钱:" + upgradeChain.copperRequired,
                                          "(现有" + upgradeChain.currentCopper + ")",
                                          upgradeChain.copperRequired,
                                          upgradeChain.currentCopper) + "\n";
            }
            if (upgradeChain.woodRequired > 0) {
                msg = msg + formatCompare("木材:" + upgradeChain.woodRequired,
                                          "(现有" + upgradeChain.currentWood + ")",
                                          upgradeChain.woodRequired,
                                          upgradeChain.currentWood) + "\n";
            }
            if (upgradeChain.stoneRequired > 0) {
                msg = msg + formatCompare("石材:" + upgradeChain.stoneRequired,
                                          "(现有" + upgradeChain.currentStone + ")",
                                          upgradeChain.stoneRequired,
                                          upgradeChain.currentStone) + "\n";
            }
            if (upgradeChain.ironRequired > 0) {
                msg = msg + formatCompare("铁矿:" + upgradeChain.ironRequired,
                                          "(现有" + upgradeChain.currentIron + ")",
                                          upgradeChain.ironRequired,
                                          upgradeChain.currentIron) + "\n";
            }
            if (upgradeChain.landRequired > 0) {
                msg = msg + formatCompare("土地:" + upgradeChain.landRequired,
                                          "(现有" + upgradeChain.currentLand + ")",
                                          upgradeChain.landRequired,
                                          upgradeChain.currentLand) + "\n";
            }
            if (upgradeChain.prosperityRequired > 0) {
                msg = msg + formatCompare("繁荣度:" + upgradeChain.prosperityRequired,
                                          "(现有" + upgradeChain.currentProsperity + ")",
                                          upgradeChain.prosperityRequired,
                                          upgradeChain.currentProsperity) + "\n";
            }
            message = msg;
        }
        // The buffer is released before the dialog opens, in both the top-level and the normal
        // branch.
        Network.releaseResponse(data);
        // At top level the upgrade button is null, leaving only demolish. Result 1 starts a build
        // with the task's productCount as kind; result 2 enters the demolish path.
        String leftBtn = maxLevel ? null : "升级";
        byte result = UiScreen.showChoiceDialog(title, message, leftBtn, "拆除", 6);
        if (result == 1) {
            // isUpgrade is passed as false here, so the second panel state shown is 3.
            startBuild(task, task.productCount, false);
        }
        if (result == 2 && task != null) {
            boolean canDemolish = true;
            byte buildingId = task.productCount;
            byte level = task.getWeight();
            // Building id 1 is never demolished; a reminder is shown instead.
            if (buildingId == 1) {
                canDemolish = false;
            }
            if (!canDemolish) {
                UiScreen.showReminder("该建筑不能拆除!");
            } else {
                // The confirmation shows the building name and level in red. Only choice 1 sends
                // the demolish request.
                byte userChoice = UiScreen.showConfirmWithTimeout("温馨提示",
                        "您确定要拆除" + ColorText.colorize(GameDescriptions.getBuildingName(buildingId)
                        + level + "级", 0xFF0000) + "吗？", 3);
                if (userChoice == 1) {
                    DataBuffer demolishResponse = Network.requestDemolish(task.getId());
                    if (!Network.isSuccess(demolishResponse)) {
                        // A failed demolish request returns with no message shown.
                        return;
                    }
                    DataBuffer demolishData = Network.getResponse();
                    if (demolishData == null) {
                        return;
                    }
                    UiScreen.clearPanels();
                    int screenX = task.getPixelX() + TileMap.cameraX;
                    int screenY = task.getPixelY() + TileMap.cameraY;
                    // Demolition plays only panel state 1, with no second state as in startBuild.
                    UiRenderer.showPanelAt(1236, screenX, screenY, 1, true);
                    MainCanvas.waitWithMessage(1000);
                    Network.releaseResponse(demolishData);
                }
            }
        }
    }

    // 获取升级摘要文本
    public final String getSummary() {
        // Unlike the dialog text, the summary puts nation level and prosperity first and shows no
        // current amounts or colours. Zero requirements are left out.
        StringBuffer summary = new StringBuffer();
        if (!Utils.isBlank(description)) {
            summary.append(description + "\n");
        }
        if (nationLevelRequired > 0) {
            summary.append(nationLevelRequired + "级国家\n");
        }
        if (prosperityRequired > 0) {
            summary.append("繁荣度:" + prosperityRequired + "\n");
        }
        if (goldRequired > 0) {
            summary.append("元宝:" + goldRequired + "\n");
        }
        if (copperRequired > 0) {
            summary.append("铜钱:" + copperRequired + "\n");
        }
        if (woodRequired > 0) {
            summary.append("木材:" + woodRequired + "\n");
        }
        if (stoneRequired > 0) {
            summary.append("石材:" + stoneRequired + "\n");
        }
        if (ironRequired > 0) {
            summary.append("铁矿:" + ironRequired + "\n");
        }
        if (landRequired > 0) {
            summary.append("空余土地:" + landRequired + "\n");
        }
        return summary.toString();
    }

    // 获取建筑类型对应的资源ID，未知类型返回 -1
    public static int toResourceId(int buildingType) {
        // Types outside 1 to 12 match no case and return -1.
        int resId = -1;
        switch (buildingType) {
            case 1: resId = 1238; break;
            case 2: resId = 1243; break;
            case 3: resId = 1242; break;
            case 4: resId = 1240; break;
            case 5: resId = 1248; break;
            case 6: resId = 1239; break;
            case 7: resId = 1241; break;
            case 8: resId = 1249; break;
            case 9: resId = 1246; break;
            case 10: resId = 1247; break;
            case 11: resId = 1245; break;
            case 12: resId = 1244; break;
        }
        return resId;
    }
}
