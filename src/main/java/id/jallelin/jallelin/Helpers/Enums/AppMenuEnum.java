/*
 * Menu entries of the app, each paired with a lowercase string key; HomeFragment writes CHAT's key
 * into MainActivity.selectedMenu to switch to the chat menu.
 */
package id.jallelin.jallelin.Helpers.Enums;

public enum AppMenuEnum {
    HOME("home"),
    CHAT("chat"),
    NEWSLETTER("newsletter"),
    OUR_LOCATION("our_locations"),
    FAQ_NEWS("faq_news"),
    TRAINING_SCHEDULE("training_schedule"),
    STARTER_KIT("starter_kit"),
    MARKETING_TOOL("marketing_tools"),
    NOTIFICATION("notifications"),
    REDEEM_YOUR_TICKET_NOW("redeem_your_ticket_now"),
    USER_AUTHENTICATION_STATUS("user_authentication_status"),
    SHARE_APP("share_app"),
    EVENT_BY_LEADER("event_by_leader"),
    AFFILIATE_PARTNER_SCHEDULE("affiliate_partner_schedule");

    /**
     * Key given to the constructor; it is protected and not final, so code in this package can
     * reassign it.
     */
    protected String value;

    private AppMenuEnum(String value) {
        this.value=value;
    }

    public String getValue() {
        return value;
    }
}
