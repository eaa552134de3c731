// Stand-in for Minecraft's class_746 (ClientPlayerEntity): name, UUID, block position, an empty main hand; chat goes to the client's report.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1309 {
    private final String name;
    private final UUID uuid;
    private class_2338 blockPos = new class_2338(0, 0, 0);

    public class_746(String name, UUID uuid) {
        super(null);
        this.name = name;
        this.uuid = uuid;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_2338 method_24515() {
        return blockPos;
    }

    public class_1799 method_6047() {
        return class_1799.field_8037;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        class_310.method_1551().report("chat: " + message.getString());
    }

    // Host hooks
    public void setBlockPos(class_2338 pos) {
        blockPos = pos;
    }
}
