// Stand-in for Minecraft's class_761 (WorldRenderer): the host calls render once per frame; the mod's mixin adds to its end.
package net.minecraft;

import org.joml.Matrix4f;

public class class_761 {
    public void method_22710(class_9922 allocator, class_9779 tickCounter, boolean renderBlockOutline, class_4184 camera,
                             class_757 gameRenderer, Matrix4f positionMatrix, Matrix4f projectionMatrix) {
        // The stand-in world has no geometry to draw.
    }
}
