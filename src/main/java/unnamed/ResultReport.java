/*
 * Decodes server data for reports and shows their results. readFrom builds a report from a
 * DataBuffer, reading the fields in a fixed wire order. These include a count-prefixed list of
 * items and an optional required item. getTimeText turns the stored duration into display text.
 * applyResult sends the quest's id, reads eight ints from the reply and updates the player's
 * contribution. It builds a notice of the gains, clears the quest's production timer and posts the
 * notice to the message board.
 */
package unnamed;

public final class ResultReport {

    public short typeId;
    public String title;
    private short timeSeconds;
    public int population;
    public int prosperity;
    public int military;
    public int ingotCost;
    public int prestigeCost;
    public int copperCost;
    public String description;
    public int land;
    public int growthBonus;
    public int experienceBonus;
    public int strengthReward;
    public int contributionReward;
    public int territoryReward;
    public byte level;
    public Equipment[] subItems;
    public Equipment requiredItem;

    /**
     * Each read moves the buffer forward, so the order here must match the sender's layout
     * exactly. A single byte gives the number of sub-items that follow. A boolean then marks
     * whether a required item comes next; without it requiredItem stays null.
     */
    public static final ResultReport readFrom(final DataBuffer buffer) {
        final ResultReport report;
        final byte count;

        report = new ResultReport();
        report.typeId = buffer.readShort();
        report.title = buffer.readString();
        report.timeSeconds = buffer.readShort();
        report.population = buffer.readInt();
        report.prosperity = buffer.readInt();
        report.military = buffer.readInt();
        report.ingotCost = buffer.readInt();
        report.prestigeCost = buffer.readInt();
        report.copperCost = buffer.readInt();
        report.description = buffer.readString();
        report.land = buffer.readInt();
        report.growthBonus = buffer.readInt();
        report.experienceBonus = buffer.readInt();
        report.strengthReward = buffer.readInt();
        report.contributionReward = buffer.readInt();
        report.territoryReward = buffer.readInt();
        report.level = buffer.readByte();
        count = buffer.readByte();
        report.subItems = new Equipment[count];
        for (int i = 0; i < count; i++) {
            report.subItems[i] = Equipment.decodeBase(buffer);
        }
        if (buffer.readBoolean()) {
            report.requiredItem = Equipment.decodeBase(buffer);
        }
        return report;
    }

    /**
     * A positive duration gives a prefix plus Formatter.formatTime(timeSeconds, true); zero or a
     * negative value gives fixed text instead. Being a short, the duration is at most 32767
     * seconds.
     */
    public final String getTimeText() {
        if (timeSeconds > 0) {
            return new StringBuffer().append("\u8017\u65f6").append(Formatter.formatTime(timeSeconds, true)).toString();
        }
        return "\u9a6c\u4e0a\u5b8c\u6210";
    }

    /**
     * Returns false, changing nothing, when the quest is null, the request fails or no response is
     * available. Otherwise it always resets the quest and posts a notice, even when there is no
     * player.
     */
    public static final boolean applyResult(final Quest quest) {
        final DataBuffer request;
        final DataBuffer response;
        final Unit player;
        final StringBuffer notice;
        final int contribution;
        final int gold;
        final int resources;
        final int population;
        final int populationAfter;
        final int prosperityAfter;
        final int militaryAfter;
        final int landAfter;

        if (quest == null) {
            return false;
        }
        request = Network.request(quest.getId());
        if (!Network.isSuccess(request)) {
            return false;
        }
        response = Network.getResponse();
        if (response == null) {
            return false;
        }
        player = GameController.player;
        notice = new StringBuffer();
        // The eight ints are read in wire order: three cost values, the new contribution total,
        // then four gain values.
        gold = response.readInt();
        resources = response.readInt();
        population = response.readInt();
        contribution = response.readInt();
        populationAfter = response.readInt();
        prosperityAfter = response.readInt();
        militaryAfter = response.readInt();
        landAfter = response.readInt();
        // Player effects, the header skip and getFirst must follow this order to track the
        // response's remaining layout.
        Network.readPlayerEffects(response, player, notice);
        Network.skipHeader(response);
        notice.append(response.getFirst());
        if (player != null) {
            MapNode.applyCost(gold, resources, population, notice, false, 16777215);
            // Only an increase is reported as a difference. For example, 40 held and 55 received
            // adds a +15 line, while the stored value is overwritten in every case.
            if (contribution > player.contribution) {
                notice.append(new StringBuffer().append("\u8d21\u732e\u5ea6+").append(contribution - player.contribution).append("\n").toString());
            }
            player.contribution = contribution;
            // Each gain line is added only for a positive value.
            if (populationAfter > 0) {
                notice.append(new StringBuffer().append("\u6c11\u4f17+").append(populationAfter).append("\n").toString());
            }
            if (prosperityAfter > 0) {
                notice.append(new StringBuffer().append("\u7e41\u8363\u5ea6+").append(prosperityAfter).append("\n").toString());
            }
            if (militaryAfter > 0) {
                notice.append(new StringBuffer().append("\u519b\u529b\u503c+").append(militaryAfter).append("\n").toString());
            }
            if (landAfter > 0) {
                notice.append(new StringBuffer().append("\u571f\u5730+").append(landAfter).append("\n").toString());
            }
        }
        // Minus one in both fields marks the quest as no longer producing.
        quest.produceEndTime = -1L;
        quest.produceLeft = -1;
        MessageBoard.addNotice(notice.toString());
        return true;
    }
}
