package unnamed;

/**
 * One battle plan card of the siege's plan list (OP_PLAN_LIST, UiScreen.loadBattlePlans; panel 135
 * shows its title as rich text in cell 13503).
 */
public final class CardInfo {

    private String title;

    /** Layout: the card's text (String, may carry ColorText markup). */
    public static CardInfo read(DataBuffer r) {
        CardInfo card = new CardInfo();
        card.title = r.readString();
        return card;
    }

    public final String getTitle() {
        return title;
    }
}
