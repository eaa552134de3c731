package Melvoza.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Manages API endpoints for different versions
 */
@Environment(EnvType.CLIENT)
public class ApiEndpointManager {
    
    // Cloud API endpoints
    private static final String CLOUD_BASE_URL = System.getProperty("melvoza.api.url", "https://market-service.example/API");
    /**
     * Every URL getter below returns one of these Cloud constants, whatever apiVersion the config
     * holds.
     */
    private static final String CLOUD_UPDATE_CHECK = CLOUD_BASE_URL + "/latest.php";
    private static final String CLOUD_PRICE_SUBMIT = CLOUD_BASE_URL + "/submit_price.php";
    private static final String CLOUD_PRICE_FEEDBACK = CLOUD_BASE_URL + "/feedback.php";
    private static final String CLOUD_PRICE_QUALITY = CLOUD_BASE_URL + "/quality.php";
    private static final String CLOUD_PRICE_GET = CLOUD_BASE_URL + "/get_price.php";
    private static final String CLOUD_BDT_CREATE = CLOUD_BASE_URL + "/create_bdt.php";
    private static final String CLOUD_BDT_GET = CLOUD_BASE_URL + "/get_bdt.php";
    private static final String CLOUD_BDT_VOTE = CLOUD_BASE_URL + "/submit_bdt_vote.php";
    private static final String CLOUD_BDT_RESOLVE = CLOUD_BASE_URL + "/resolve_bdt.php";
    private static final String CLOUD_DISCORD_LINK = CLOUD_BASE_URL + "/link_discord.php";
    private static final String CLOUD_ACTIVITY_STATUS = CLOUD_BASE_URL + "/activity_status.php";
    
    // v1.8 API endpoints (local)
    private static final String V1_8_BASE_URL = "http://localhost:8080/api";
    private static final String V1_8_UPDATE_CHECK = V1_8_BASE_URL + "/latest";
    private static final String V1_8_PRICE_SUBMIT = V1_8_BASE_URL + "/submit_price";
    private static final String V1_8_PRICE_FEEDBACK = V1_8_BASE_URL + "/feedback";
    private static final String V1_8_PRICE_QUALITY = V1_8_BASE_URL + "/quality";
    private static final String V1_8_PRICE_GET = V1_8_BASE_URL + "/get_price";
    private static final String V1_8_BDT_CREATE = V1_8_BASE_URL + "/create_bdt";
    private static final String V1_8_BDT_GET = V1_8_BASE_URL + "/get_bdt";
    private static final String V1_8_BDT_VOTE = V1_8_BASE_URL + "/submit_bdt_vote";
    private static final String V1_8_BDT_RESOLVE = V1_8_BASE_URL + "/resolve_bdt";
    private static final String V1_8_DISCORD_LINK = V1_8_BASE_URL + "/link_discord";
    private static final String V1_8_ACTIVITY_STATUS = V1_8_BASE_URL + "/activity_status";
    
    @Environment(EnvType.CLIENT)
    public enum ApiVersion {
        /**
         * The display name is only a label; V1_8 shows as "1.8".
         */
        CLOUD("Cloud"),
        V1_8("1.8");
        
        private final String displayName;
        
        ApiVersion(String displayName) {
            this.displayName = displayName;
        }
        
        public String getDisplayName() {
            return displayName;
        }
    }
    
    /**
     * Gets the update check URL
     */
    public static String getUpdateCheckUrl() {
        return CLOUD_UPDATE_CHECK;
    }
    
    /**
     * Gets the price submit URL
     */
    public static String getPriceSubmitUrl() {
        return CLOUD_PRICE_SUBMIT;
    }
    
    /**
     * Gets the price feedback URL
     */
    public static String getPriceFeedbackUrl() {
        return CLOUD_PRICE_FEEDBACK;
    }
    
    /**
     * Gets the price quality URL
     */
    public static String getPriceQualityUrl() {
        return CLOUD_PRICE_QUALITY;
    }
    
    /**
     * Gets the price get URL
     */
    public static String getPriceGetUrl() {
        return CLOUD_PRICE_GET;
    }
    
    /**
     * Gets the BDT create URL
     */
    public static String getBdtCreateUrl() {
        return CLOUD_BDT_CREATE;
    }
    
    /**
     * Gets the BDT get URL
     */
    public static String getBdtGetUrl() {
        return CLOUD_BDT_GET;
    }
    
    /**
     * Gets the BDT vote URL
     */
    public static String getBdtVoteUrl() {
        return CLOUD_BDT_VOTE;
    }
    
    /**
     * Gets the BDT resolve URL
     */
    public static String getBdtResolveUrl() {
        return CLOUD_BDT_RESOLVE;
    }
    
    /**
     * Gets the Discord link URL
     */
    public static String getDiscordLinkUrl() {
        return CLOUD_DISCORD_LINK;
    }
    
    /**
     * Gets the activity status URL
     */
    public static String getActivityStatusUrl() {
        return CLOUD_ACTIVITY_STATUS;
    }
    
    /**
     * Gets the base URL
     */
    public static String getBaseUrl() {
        return CLOUD_BASE_URL;
    }
    
    /**
     * Gets the current API version
     */
    public static ApiVersion getCurrentApiVersion() {
        // Returns the loaded config's value as it stands, with no check against
        // isVersionAvailable.
        ModConfig config = ConfigManager.getConfig();
        return config.apiVersion;
    }
    
    /**
     * Sets the API version
     */
    public static void setApiVersion(ApiVersion version) {
        // Prevent setting to v1.8
        if (version == ApiVersion.V1_8) {
            // Selecting V1_8 does nothing here: the config keeps its previous value and nothing is
            // saved. ModConfig.setApiVersion instead turns V1_8 into CLOUD.
            return; // Ignore v1.8 selection
        }
        
        // Any value other than V1_8 is written straight to the shared config and saved at once.
        // That includes null, which passes the check above.
        ModConfig config = ConfigManager.getConfig();
        config.apiVersion = version;
        ConfigManager.saveConfig();
    }
    
    /**
     * Gets all available API versions
     */
    public static ApiVersion[] getAvailableVersions() {
        // Returns a new array on each call, so callers may change it. Keep it in step with
        // isVersionAvailable.
        return new ApiVersion[]{ApiVersion.CLOUD}; // Only allow Cloud
    }
    
    /**
     * Checks if a specific API version is available
     */
    public static boolean isVersionAvailable(ApiVersion version) {
        // Only the Cloud version is available
        return version == ApiVersion.CLOUD;
    }
}
