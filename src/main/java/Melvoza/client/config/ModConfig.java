/*
 * Holds the client's settings as public mutable fields set to their defaults, which other code
 * reads and assigns directly, plus one setter that filters the API version before storing it.
 */
package Melvoza.client.config;

import Melvoza.client.util.HighlightColorUtil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ModConfig {
    public boolean modEnabled = true;
    public boolean showOnShiftOnly = false;
    // API Version selection (defaults to Cloud)
    public ApiEndpointManager.ApiVersion apiVersion = ApiEndpointManager.ApiVersion.CLOUD;
    
    // Welcome message tracking
    public boolean welcomeShown = false;
    
    // Highlight settings
    public String highlightColorHex = HighlightColorUtil.DEFAULT_COLOR;
    public int highlightDistance = 32;
    public int highlightRescanSeconds = 10;
    public int highlightParticleAmount = 2;
    
    // Ensures v1.8 is never set
    public void setApiVersion(ApiEndpointManager.ApiVersion version) {
        // V1_8 is stored as CLOUD, and every other value, null included, is stored unchanged;
        // assigning the public field directly bypasses this check.
        if (version == ApiEndpointManager.ApiVersion.V1_8) {
            this.apiVersion = ApiEndpointManager.ApiVersion.CLOUD;
        } else {
            this.apiVersion = version;
        }
    }
}
