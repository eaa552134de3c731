// Stand-in for Minecraft's class_2680 (BlockState).
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;
    private final boolean air;
    private final boolean opaqueFullCube;

    class_2680(class_2248 block, boolean air, boolean opaqueFullCube) {
        this.block = block;
        this.air = air;
        this.opaqueFullCube = opaqueFullCube;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_26215() {
        return air;
    }

    public boolean method_26234(class_1937 world, class_2338 pos) {
        // Ignores both arguments and gives a fixed flag; Minecraft works this out from the state's
        // shape.
        return opaqueFullCube;
    }
}
