/*
 * Holds the app's remote settings as one flat Gson-mapped object, with each field bound to one
 * JSON key by @SerializedName. Every field is a String, so values that look numeric, such as
 * cost_per_vote or advertisement_frequency, must be parsed by whoever reads them. Gson reads a
 * JSON number or boolean at these keys as its text. A key missing from the JSON leaves its field
 * null.
 */
package pt.iol.likeme.config;

import com.google.gson.annotations.SerializedName;

public class AppConfig {
    @SerializedName(value = "shortcode_prefix")
    public String shortcodePrefix;

    @SerializedName(value = "shortcode_number")
    public String shortcodeNumber;

    /**
     * Gson matches the dotted name as one literal key and does not look inside a nested
     * privacy_policy object.
     */
    @SerializedName(value = "privacy_policy.link")
    public String privacyPolicyLink;

    @SerializedName(value = "terms_of_use.link")
    public String termsOfUseLink;

    @SerializedName(value = "about_app.link")
    public String aboutAppLink;

    @SerializedName(value = "coins_pack_gold")
    public String coinsPackGold;

    @SerializedName(value = "coins_pack_silver")
    public String coinsPackSilver;

    @SerializedName(value = "coins_pack_bronze")
    public String coinsPackBronze;

    @SerializedName(value = "cost_per_vote")
    public String costPerVote;

    @SerializedName(value = "android-min-version")
    public String androidMinVersion;

    @SerializedName(value = "android-version")
    public String androidVersion;

    @SerializedName(value = "vast_ima")
    public String vastIma;

    @SerializedName(value = "advertisement_pre_roll")
    public String advertisementPreRoll;

    @SerializedName(value = "advertisement_feed")
    public String advertisementFeed;

    @SerializedName(value = "advertisement_feed2")
    public String advertisementFeed2;

    @SerializedName(value = "advertisement_frequency")
    public String advertisementFrequency;

    @SerializedName(value = "app.tokens.version")
    public String appTokensVersion;

    @SerializedName(value = "feed_share_item.link")
    public String feedShareItemLink;

    @SerializedName(value = "limit_message_chat")
    public String limitMessageChat;

    @SerializedName(value = "home_list_order")
    public String homeListOrder;
}
