/*
 * Holds a process-wide ACTIVE/INACTIVE flag, starting at INACTIVE, and turns it into coloured text
 * reading Aktiv or Inaktiv. The field is volatile, so a status set on one thread is seen by
 * readers on another.
 */
package Melvoza.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public final class ActivityStatusManager {

    @Environment(EnvType.CLIENT)
    public enum Status {
        ACTIVE,
        INACTIVE
    }

    private static volatile Status currentStatus = Status.INACTIVE;

    private ActivityStatusManager() {
    }

    public static Status getStatus() {
        return currentStatus;
    }

    public static void setStatus(Status status) {
        // A null argument is ignored and keeps the previous status.
        if (status != null) {
            currentStatus = status;
        }
    }

    public static class_2561 getStatusText() {
        if (currentStatus == Status.ACTIVE) {
            return class_2561.method_43470("Aktiv").method_27692(class_124.field_1060);
        }
        return class_2561.method_43470("Inaktiv").method_27692(class_124.field_1061);
    }
}
